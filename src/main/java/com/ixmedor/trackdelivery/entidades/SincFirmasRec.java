/*
 * Maps one row of the SINC_FIRMAS_REC table, a GUID paired with a signature string, for the
 * Entidad base class. The overrides supply the column values, the column list, the table name and
 * a where clause that picks rows by GUID.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincFirmasRec extends Entidad{

	public static final String TABLE="SINC_FIRMAS_REC";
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
	 * The clause wraps the GUID in % wildcards, so it matches every row whose U_GUID contains the
	 * value. A null GUID is concatenated as the text null.
	 */
	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	/**
	 * Builds the same clause as getAbstractWhere from a GUID passed in, so a caller can target
	 * rows without creating an instance.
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
