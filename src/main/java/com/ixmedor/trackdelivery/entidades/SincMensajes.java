/*
 * Maps one row of SINC_MENSAJES, a message text and a date string, for the Entidad base class.
 * Values and the column list hold only these two columns; the where clause compares D_FEC with the
 * GUID held by the object.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincMensajes extends Entidad{
	public static final String TABLE = "SINC_MENSAJES";
	
	public static final String V_MENSAJE = "V_MENSAJE";
	public static final String D_FEC = "D_FEC";

	private String vMensaje;
	private String dFec;
	
	@Override
	protected ContentValues getAbstractValues() {

		// U_GUID is not among the written values, so only V_MENSAJE and D_FEC go into the row.
		ContentValues lValores = new ContentValues();
		lValores.put(V_MENSAJE, getvMensaje());
		lValores.put(D_FEC, getdFec());
		return lValores;
	}
	
	@Override
	protected String[] getAbstractFields() {
		return new String []{V_MENSAJE,D_FEC};
	}

	@Override
	protected String getAbstractWhere() {
		// No wildcards are added here, so the comparison matches the whole D_FEC value against the
		// GUID string.
		return D_FEC + " like '" + getuGuid() + "'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFec() {
		return dFec;
	}

	public String getvMensaje() {
		return vMensaje;
	}

	public void setdFec(String pDFec) {
		this.dFec = pDFec;
	}

	public void setvMensaje(String pVMensaje) {
		this.vMensaje = pVMensaje;
	}

}
