/*
 * Stores an observation text for a service incident under its U_GUID in SINC_SERV_URB_INCIDENCIA.
 * The two columns are exposed through the Entidad hooks for table, fields, values and a guid
 * substring where clause.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

/**
 * Entidad que representa la incidencia de un servicio.
 */
public class SincServUrbIncidencia extends Entidad {
	public static final String TABLE = "SINC_SERV_URB_INCIDENCIA";

	public static final String V_OBS_INCI = "V_OBS_INCI";

	/**
	 * Free-text observation; a null value is written as a null column.
	 */
	private String vObsInci;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(U_GUID, this.getuGuid());
		initialValues.put(V_OBS_INCI, this.getvObsInci());
		return initialValues;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { U_GUID, V_OBS_INCI };
	}

	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString("%" + this.getuGuid() + "%");
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getvObsInci() {
		return vObsInci;
	}

	public void setvObsInci(String vObsInci) {
		this.vObsInci = vObsInci;
	}

}
