/*
 * Holds one row of VAR_GEN_DET_AMPL_RECOGIDAS, built the same way as the shipments detail class: a
 * field name, a description and a visibility text for each row. The four getAbstract overrides
 * supply the table, GUID filter, values and column list.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class VarGenDetAmplRecogidas extends Entidad {
	
	public static final String V_CAMPO = "V_CAMPO";
	public static final String V_DES = "V_DES";
	public static final String B_VISIBLE = "B_VISIBLE";
	public static final String TABLE = "VAR_GEN_DET_AMPL_RECOGIDAS";

	private String vCampo;
	private String vDes;
	/**
	 * Held as text like the other two columns, so no boolean parsing happens on set or on write.
	 */
	private String bVisible;

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		String guid = this.getuGuid();
		return U_GUID + " like '" + (guid == null ? null : guid.replace("'", "''")) + "'";
	}
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(V_CAMPO, this.getvCampo());
		values.put(V_DES, this.getvDes());
		values.put(B_VISIBLE, this.getbVisible());
		values.put(U_GUID, this.getuGuid());
		return values;
	}
	
	@Override
	protected String[] getAbstractFields() {
		// The four names follow the same order as the puts in getAbstractValues: field,
		// description, visibility, then GUID.
		String[] fields = new String[4];
		fields[0] = V_CAMPO;
		fields[1] = V_DES;
		fields[2] = B_VISIBLE;
		fields[3] = U_GUID;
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
