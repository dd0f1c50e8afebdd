/*
 * Links a pickup to a delivery run for synchronisation in SINC_RECOGIDAS_REPARTO. It stores a
 * date, this row's own U_GUID and the guid of the related pickup in U_GUID_REC. The Entidad hooks
 * expose the three columns both as a field list and as a ContentValues row, in the same order.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

/**
 * Entidad que representa la sincronizaci√≥n de datos de las recogidas que se hayan realizado en un reparto.
 */
public class SincRecogidasReparto extends Entidad {
	public static final String TABLE = "SINC_RECOGIDAS_REPARTO";

	public static final String D_FEC = "D_FEC";
	/**
	 * Guid of the related pickup. It is kept apart from the inherited U_GUID, which identifies
	 * this row and is the only column used in the where clause.
	 */
	public static final String U_GUID_REC = "U_GUID_REC";

	private String dFec;
	private String uGuidRec;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(D_FEC, this.getdFec());
		initialValues.put(U_GUID, this.getuGuid());
		initialValues.put(U_GUID_REC, this.getuGuidRec());
		return initialValues;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { D_FEC, U_GUID, U_GUID_REC };
	}

	@Override
	protected String getAbstractWhere() {
		// Rows are found by a substring match on U_GUID only; U_GUID_REC plays no part in locating
		// the row.
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString("%" + this.getuGuid() + "%");
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFec() {
		return dFec;
	}

	public String getuGuidRec() {
		return uGuidRec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	public void setuGuidRec(String uGuidRec) {
		this.uGuidRec = uGuidRec;
	}

}
