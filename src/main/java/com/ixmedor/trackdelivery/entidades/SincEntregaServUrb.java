/*
 * Holds four text fields plus the inherited guid and maps them one-to-one onto the columns of
 * SINC_ENTREGA_SERV_URB for the Entidad base class. Values, column list and where clause all come
 * from this object's current field values.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincEntregaServUrb extends Entidad {
	public static final String TABLE = "SINC_ENTREGA_SERV_URB";
	public static final String V_NOM_ENTR = "V_NOM_ENTR";
	public static final String V_DNI_ENTR = "V_DNI_ENTR";
	public static final String V_OBS_ENTR = "V_OBS_ENTR";
	public static final String D_FEC_HORA_ENTR = "D_FEC_HORA_ENTR";

	private String vNomEntr;
	private String vDniEntr;
	private String vObsEntr;
	/**
	 * Stored under D_FEC_HORA_ENTR even though the field name lacks Hora, so match the getter to
	 * the column by the put in getAbstractValues, not by name.
	 */
	private String dFecEntr;

	@Override
	protected ContentValues getAbstractValues() {
		// Every value is a String, and a field that was never set is put as null.
		ContentValues values = new ContentValues();
		values.put(V_NOM_ENTR, getvNomEntr());
		values.put(V_DNI_ENTR, getvDniEntr());
		values.put(V_OBS_ENTR, getvObsEntr());
		values.put(D_FEC_HORA_ENTR, getdFecEntr());
		values.put(U_GUID, getuGuid());

		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		// Lists the same five columns that getAbstractValues fills, in the same order.
		return new String[] {V_NOM_ENTR, V_DNI_ENTR, V_OBS_ENTR, D_FEC_HORA_ENTR, U_GUID };
	}

	@Override
	protected String getAbstractWhere() {
		// A substring match on the guid: guid 7f gives U_GUID like '%7f%', so rows whose guid
		// merely contains 7f also match.
		return U_GUID + " like '%" + getuGuid() + "%'";	
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	/**
	 * @return the vNomEntr
	 */
	public String getvNomEntr() {
		return vNomEntr;
	}

	/**
	 * @return the vDniEntr
	 */
	public String getvDniEntr() {
		return vDniEntr;
	}

	/**
	 * @return the vObsEntr
	 */
	public String getvObsEntr() {
		return vObsEntr;
	}

	/**
	 * @return the dFecEntr
	 */
	public String getdFecEntr() {
		return dFecEntr;
	}

	/**
	 * @param vNomEntr the vNomEntr to set
	 */
	public void setvNomEntr(String vNomEntr) {
		this.vNomEntr = vNomEntr;
	}

	/**
	 * @param vDniEntr the vDniEntr to set
	 */
	public void setvDniEntr(String vDniEntr) {
		this.vDniEntr = vDniEntr;
	}

	/**
	 * @param vObsEntr the vObsEntr to set
	 */
	public void setvObsEntr(String vObsEntr) {
		this.vObsEntr = vObsEntr;
	}

	/**
	 * @param dFecEntr the dFecEntr to set
	 */
	public void setdFecEntr(String dFecEntr) {
		this.dFecEntr = dFecEntr;
	}





}
