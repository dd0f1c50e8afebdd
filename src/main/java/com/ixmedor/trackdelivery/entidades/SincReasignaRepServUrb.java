/*
 * Maps one row of SINC_REASIGNA_REP_SERV_URB, the GUID plus a V_COD_REP code, for the Entidad base
 * class. The overrides give the values, columns, table name and a GUID where clause.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincReasignaRepServUrb extends Entidad {

	public static final String TABLE="SINC_REASIGNA_REP_SERV_URB";
	public static final String V_COD_REP="V_COD_REP";

	private String vCodRep;

	@Override
	protected ContentValues getAbstractValues() {

		ContentValues lValores = new ContentValues();
		lValores.put(U_GUID, getuGuid());		
		lValores.put(V_COD_REP, getvCodRep());
		return lValores;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String []{U_GUID,V_COD_REP};
	}

	@Override
	protected String getAbstractWhere() {
		// The % wildcards match any U_GUID containing this object's GUID.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getvCodRep() {
		return vCodRep;
	}

	public void setvCodRep(String vCodRep) {
		this.vCodRep = vCodRep;
	}

}
