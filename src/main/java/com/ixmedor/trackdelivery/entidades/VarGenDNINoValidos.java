/*
 * Represents one row of VAR_GEN_DNI_NO_VALIDOS: a single DNI string plus the inherited GUID. It
 * exposes the table name, GUID filter, value map and two-column list through the getAbstract
 * methods.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class VarGenDNINoValidos extends Entidad {
	
	public static final String V_DNI = "V_DNI";
	public static final String TABLE = "VAR_GEN_DNI_NO_VALIDOS";

	private String dni;
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	@Override
	protected String getAbstractWhere() {
		String guid = this.getuGuid();
		// Quotes are doubled, and a null GUID becomes the quoted text null.
		return U_GUID + " like '" + (guid == null ? null : guid.replace("'", "''")) + "'";
	}
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(V_DNI, this.getDni());
		values.put(U_GUID, this.getuGuid());
		return values;
	}
	
	protected String[] getAbstractFields() {
		String[] fields = new String[2];
		fields[0] = V_DNI;
		fields[1] = U_GUID;
		return fields;
	}

	public String getDni() {
		return dni;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}
	
}
