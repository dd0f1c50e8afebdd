/*
 * Maps one row of the SINC_FIRMAS_SERV_URB table, a GUID paired with a signature string, for the
 * Entidad base class. The overrides give it the values, column list, table name and a where clause
 * keyed on the GUID.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincFirmasServUrb extends Entidad{

	public static final String TABLE="SINC_FIRMAS_SERV_URB";
    public static final String T_FIRMA = "T_FIRMA";

    private String tFirma;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues lValores = new ContentValues();
		lValores.put(U_GUID, getuGuid());
        lValores.put(T_FIRMA, gettFirma());
		return lValores;
	}

	@Override
	protected String[] getAbstractFields() {		
		return new String[]{U_GUID, T_FIRMA};
	}

	/**
	 * With the % wildcards on both sides, any U_GUID containing the object's GUID matches, not
	 * only an identical one.
	 */
	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	/**
	 * Static twin of getAbstractWhere that takes the GUID as an argument, so no instance is needed
	 * to build the delete clause.
	 */
	public static String getWhereDelete(String lUGuid) {
		return U_GUID + " like '%" + lUGuid + "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String gettFirma() {
		return tFirma;
	}

	public void settFirma(String tFirma) {
		this.tFirma = tFirma;
	}

}
