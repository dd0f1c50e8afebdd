/*
 * Carries one article line of a customer's service acknowledgement to be transmitted: service
 * code, article code and units. Each line is keyed by U_GUID in SINC_SERV_ARTI_CONFORME_CLI. The
 * Entidad hooks return the table name, the four columns with U_GUID first, the matching
 * ContentValues row and a where clause that finds rows by guid substring.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

/**
 * Conformes de servicio que se deben transmitir.
 */
public class SincServArtiConformeCli extends Entidad {
	public static final String TABLE = "SINC_SERV_ARTI_CONFORME_CLI";

	public static final String V_COD_SERV = "V_COD_SERV";
	public static final String V_COD_ARTI = "V_COD_ARTI";
	public static final String F_UNIDADES = "F_UNIDADES";

	private String vCodServ;
	private String vCodArti;
	/**
	 * Units are a float, so fractional quantities can be stored; an unset value is written as 0.
	 */
	private float fUnidades;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(U_GUID, this.getuGuid());
		initialValues.put(V_COD_SERV, this.getvCodServ());
		initialValues.put(V_COD_ARTI, this.getvCodArti());
		initialValues.put(F_UNIDADES, this.getfUnidades());
		return initialValues;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { U_GUID, V_COD_SERV, V_COD_ARTI, F_UNIDADES };
	}

	@Override
	protected String getAbstractWhere() {
		// Rows are located by U_GUID alone; V_COD_SERV and V_COD_ARTI are not part of the
		// condition.
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString("%" + this.getuGuid() + "%");
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public float getfUnidades() {
		return fUnidades;
	}

	public String getvCodArti() {
		return vCodArti;
	}

	public String getvCodServ() {
		return vCodServ;
	}

	public void setfUnidades(float fUnidades) {
		this.fUnidades = fUnidades;
	}

	public void setvCodArti(String vCodArti) {
		this.vCodArti = vCodArti;
	}

	public void setvCodServ(String vCodServ) {
		this.vCodServ = vCodServ;
	}

}
