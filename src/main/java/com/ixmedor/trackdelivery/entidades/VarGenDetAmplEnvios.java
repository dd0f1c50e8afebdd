/*
 * Holds one row of VAR_GEN_DET_AMPL_ENVIOS, which pairs a field name with a description and a
 * visibility value. Through the getAbstract methods it supplies the table, the GUID filter, the
 * values and the four column names in matching order.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class VarGenDetAmplEnvios extends Entidad {
	
	public static final String V_CAMPO = "V_CAMPO";
	public static final String V_DES = "V_DES";
	public static final String B_VISIBLE = "B_VISIBLE";
	public static final String TABLE = "VAR_GEN_DET_AMPL_ENVIOS";

	private String vCampo;
	private String vDes;
	/**
	 * Visibility is kept as a String, not a boolean.
	 */
	private String bVisible;

	protected String getAbstractTable() {
		return TABLE;
	}

	protected String getAbstractWhere() {
		String guid = this.getuGuid();
		return U_GUID + " like '" + (guid == null ? null : guid.replace("'", "''")) + "'";
	}
	
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(V_CAMPO, this.getvCampo());
		values.put(V_DES, this.getvDes());
		// Put as text, so the column receives whatever string was set, not a converted 1 or 0.
		values.put(B_VISIBLE, this.getbVisible());
		values.put(U_GUID, this.getuGuid());
		return values;
	}
	
	protected String[] getAbstractFields() {
		String[] fields = new String[4];
		fields[0] = V_CAMPO;
		fields[1] = V_DES;
		fields[2] = B_VISIBLE;
		fields[3] = U_GUID;
		// The GUID comes last here, just as it is the last value put in getAbstractValues.
		return fields;
	}

	public String getvCampo() {
		return vCampo;
	}

	public String getvDes() {
		return vDes;
	}

	public String getbVisible() {
		return bVisible;
	}

	public void setvCampo(String vCampo) {
		this.vCampo = vCampo;
	}

	public void setvDes(String vDes) {
		this.vDes = vDes;
	}

	public void setbVisible(String bVisible) {
		this.bVisible = bVisible;
	}
}
