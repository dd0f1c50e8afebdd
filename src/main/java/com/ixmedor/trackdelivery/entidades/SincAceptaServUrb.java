/*
 * Entity for SINC_ACEPTA_SERV_URB whose only column is the inherited GUID, supplied to Entidad
 * through the overridden hooks.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincAceptaServUrb extends Entidad{

	public static final String TABLE ="SINC_ACEPTA_SERV_URB";

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues(); 

		valores.put(U_GUID, getuGuid());

		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[]{U_GUID};
	}

	@Override
	protected String getAbstractWhere() {
		// The % wildcards match any row whose GUID contains this one as a substring.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
	
}
