/*
 * Maps a SINC_FIRMAS row of a guid and a T_FIRMA text for the Entidad base class, and builds
 * guid-substring where clauses.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincFirmas extends Entidad{
	public static final String TABLE = "SINC_FIRMAS";
	public static final String T_FIRMA = "T_FIRMA";

	/**
	 * Unlike tImagen in the document classes, this text is part of the stored values and field
	 * list.
	 */
	private String tFirma;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(U_GUID, getuGuid());
		values.put(T_FIRMA, gettFirma());

		return values;

	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] {U_GUID, T_FIRMA};

	}

	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like '%" + getuGuid() + "%'";

	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public static String getWhereDelete(String extraWhere){
		// extraWhere goes between % wildcards, so a7 gives U_GUID like '%a7%' and matches every
		// guid containing a7.
		return U_GUID + " like '%" + extraWhere + "%'";
	}


	/**
	 * @return the tFirma
	 */
	public String gettFirma() {
		return tFirma;
	}

	/**
	 * @param tFirma the tFirma to set
	 */
	public void settFirma(String tFirma) {
		this.tFirma = tFirma;
	}




}
