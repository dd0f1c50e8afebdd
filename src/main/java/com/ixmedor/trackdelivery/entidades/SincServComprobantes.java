/*
 * Holds the name and DNI recorded for a service receipt waiting to be sent, stored in
 * SINC_SERV_COMPROBANTES under its U_GUID. The Entidad hooks give the table, the three columns,
 * the matching ContentValues row and a guid substring where clause.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

/**
 * Entidad que representa la relación de comprobantes que se deben enviar.
 */
public class SincServComprobantes extends Entidad {
	public static final String TABLE = "SINC_SERV_COMPROBANTES";

	public static final String V_NOM = "V_NOM";
	public static final String V_DNI = "V_DNI";

	private String vNom;
	private String vDni;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(V_NOM, this.getvNom());
		initialValues.put(V_DNI, this.getvDni());
		initialValues.put(U_GUID, this.getuGuid());
		return initialValues;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { V_NOM, V_DNI, U_GUID };
	}

	@Override
	protected String getAbstractWhere() {
		// A guid such as g7 yields U_GUID like '%g7%', so any longer guid that contains g7 also
		// matches.
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString("%" + this.getuGuid() + "%");
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getvDni() {
		return vDni;
	}

	public String getvNom() {
		return vNom;
	}

	public void setvDni(String vDni) {
		this.vDni = vDni;
	}

	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

}
