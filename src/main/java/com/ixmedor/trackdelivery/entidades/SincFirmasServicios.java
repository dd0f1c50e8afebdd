/*
 * Maps one row of the SINC_FIRMAS_SERVICIOS table, a GUID and a signature string, for the Entidad
 * base class. The overrides supply values, columns, table name and a GUID-based where clause.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincFirmasServicios extends Entidad{

	public static final String TABLE="SINC_FIRMAS_SERVICIOS";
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
	 * The % wildcards make this a substring match. For example, GUID ab would match a stored xaby.
	 */
	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	/**
	 * Produces the same substring clause from a given GUID, letting callers build a delete
	 * condition without an instance.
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
