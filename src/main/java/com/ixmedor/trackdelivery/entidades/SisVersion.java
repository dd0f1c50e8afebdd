/*
 * Stores a version string and a date per table name in SIS_VERSION, and builds the XML-like
 * fragment used in synchronisation. Rows are found by V_NOM_TABLA rather than by guid, and
 * getuGuid is redirected to the version value. Subclasses reuse the same table and where clause
 * but keep their own version fields, and override getSincro and getAbstractValues to emit and
 * store them.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

/**
 * Entidad que representa la versión de una tabla.
 */
public class SisVersion extends Entidad {
	public static final String TABLE = "SIS_VERSION";

	public static final String V_NOM_TABLA = "V_NOM_TABLA";
	public static final String V_FECHA = "V_FECHA";

	/**
	 * getAbstractValues here writes only RV_VERSION, V_NOM_TABLA and V_FECHA; the per-feature
	 * version columns below are listed in getAbstractFields, and some are written by subclasses.
	 */
	public static final String RV_VERSION = "RV_VERSION";
	public static final String RV_VERSION_ENV = "RV_VERSION_ENV";
	public static final String RV_VERSION_ENV_INC = "RV_VERSION_ENV_INC";
	public static final String RV_VERSION_ENV_EST = "RV_VERSION_ENV_EST";
	public static final String RV_VERSION_REC = "RV_VERSION_REC";
	public static final String RV_VERSION_REC_INC = "RV_VERSION_REC_INC";
	public static final String RV_VERSION_REC_EST = "RV_VERSION_REC_EST";
	public static final String RV_VERSION_REC_DES = "RV_VERSION_REC_DES";
	public static final String RV_VERSION_RUTA_DIS = "RV_VERSION_RUTA_DIS";
	public static final String RV_VERSION_RUTA_DIS_GRUPO = "RV_VERSION_RUTA_DIS_GRUPO";
	public static final String RV_VERSION_ENV_SEG_DIR = "RV_VERSION_ENV_SEG_DIR";
	public static final String RV_VERSION_REC_SEG_DIR = "RV_VERSION_REC_SEG_DIR";

	private String rvVersion;
	private String vNomTabla;
	private String vFecha;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(RV_VERSION, this.getRvVersion());
		initialValues.put(V_NOM_TABLA, this.getvNomTabla());
		initialValues.put(V_FECHA, this.getvFecha());
		return initialValues;
	}

	@Override
	protected String[] getAbstractFields() {
		// Lists every version column of the table, which is more than this class puts into
		// getAbstractValues.
		return new String[] { RV_VERSION, V_NOM_TABLA, RV_VERSION_ENV, RV_VERSION_ENV_INC, RV_VERSION_ENV_EST, RV_VERSION_ENV_SEG_DIR, RV_VERSION_REC, RV_VERSION_REC_INC, RV_VERSION_REC_EST,
				RV_VERSION_REC_SEG_DIR, RV_VERSION_REC_DES, RV_VERSION_RUTA_DIS, RV_VERSION_RUTA_DIS_GRUPO, V_FECHA };
	}

	@Override
	protected String getAbstractWhere() {
		// Matches on the table name with no wildcards: name T gives V_NOM_TABLA like 'T'. A null
		// name becomes the text null.
		return V_NOM_TABLA + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getvNomTabla()));
	}

	/**
	 * Builds an element from the current fields, such as <SIS_VERSION V_NOM_TABLA='T'
	 * RV_VERSION='5' />. Values are inserted as they are, and a null field appears as 'null'.
	 */
	public String getSincro() {
		String result = "";
		result += "<" + TABLE + " ";
		result += V_NOM_TABLA + "='" + this.getvNomTabla() + "' ";
		result += RV_VERSION + "='" + this.getRvVersion() + "' ";
		result += "/>";
		return result;
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getRvVersion() {
		return rvVersion;
	}

	@Override
	public String getuGuid() {
		return rvVersion;
	}

	public String getvFecha() {
		return vFecha;
	}

	public String getvNomTabla() {
		return vNomTabla;
	}

	public void setRvVersion(String rvVersion) {
		this.rvVersion = rvVersion;
	}

	public void setvFecha(String vFecha) {
		this.vFecha = vFecha;
	}

	public void setvNomTabla(String vNomTabla) {
		this.vNomTabla = vNomTabla;
	}

}
