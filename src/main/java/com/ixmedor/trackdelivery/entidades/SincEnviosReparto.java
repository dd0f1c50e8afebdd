/*
 * Maps a SINC_ENVIOS_REPARTO row holding a date, its own guid and a second guid in U_GUID_ENV, for
 * the Entidad base class.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincEnviosReparto extends Entidad{
	public static final String TABLE = "SINC_ENVIOS_REPARTO";
	public static final String D_FEC = "D_FEC";
	public static final String U_GUID_ENV=  "U_GUID_ENV";

	private String dFec;
	/**
	 * Goes to U_GUID_ENV, separate from the inherited U_GUID, which identifies this row and feeds
	 * the where clause.
	 */
	private String uGuidEnv;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(D_FEC, getdFec());
		values.put(U_GUID, getuGuid());
		values.put(U_GUID_ENV, getuGuidEnv());

		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] {D_FEC,U_GUID, U_GUID_ENV };
	}

	@Override
	protected String getAbstractWhere() {
		// Matches on this row's own guid, never on U_GUID_ENV. A guid x7 yields U_GUID like
		// '%x7%', a substring match.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	/**
	 * @return the dFec
	 */
	public String getdFec() {
		return dFec;
	}

	/**
	 * @return the uGuidEnv
	 */
	public String getuGuidEnv() {
		return uGuidEnv;
	}

	/**
	 * @param dFec the dFec to set
	 */
	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	/**
	 * @param uGuidEnv the uGuidEnv to set
	 */
	public void setuGuidEnv(String uGuidEnv) {
		this.uGuidEnv = uGuidEnv;
	}


}
