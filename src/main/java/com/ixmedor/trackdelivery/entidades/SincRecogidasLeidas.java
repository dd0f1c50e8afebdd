/*
 * Maps one row of SINC_RECOGIDAS_LEIDAS, a date string plus the GUID, for the Entidad base class.
 * The overrides supply values, columns, table name and a GUID where clause.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincRecogidasLeidas extends Entidad{

	public static final String TABLE = "SINC_RECOGIDAS_LEIDAS";

	public static final String D_FEC = "D_FEC";
	
	private String dFec;
	
	
	@Override
	protected ContentValues getAbstractValues() {

		ContentValues lValores = new ContentValues();
		lValores.put(D_FEC, getdFec());
		lValores.put(U_GUID, getuGuid());
		return lValores;
	}
	
	@Override
	protected String[] getAbstractFields() {
		return new String []{D_FEC,U_GUID};
	}

	@Override
	protected String getAbstractWhere() {
		// The % wildcards make this a substring match. A null GUID becomes the text null.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFec() {
		return dFec;
	}
	
	public void setdFec(String pDFec) {
		this.dFec = pDFec;
	}
}
