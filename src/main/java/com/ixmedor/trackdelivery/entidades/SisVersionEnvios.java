/*
 * Version record for shipments and the route list. It keeps the ENV, ENV_EST, ENV_INC and
 * ENV_SEG_DIR versions plus rvVersionEnvPlanRutas, and reuses the SisVersion table and name-based
 * where clause. getSincro emits the table name and the four ENV versions as one element, and
 * getAbstractValues stores those versions with the name and date.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

/**
 * Entidad que representa la versión de una tabla para envíos y lista de rutas.
 */
public class SisVersionEnvios extends SisVersion {

	private String rvVersionEnv;

	private String rvVersionEnvInc;

	private String rvVersionEnvEst;

	private String rvVersionEnvSegDir;

	private String rvVersionEnvPlanRutas;

	@Override
	public String getSincro() {
		// With name T and versions 1, 2, 3 and 4 for env, est, inc and seg_dir, the result is
		// <SIS_VERSION V_NOM_TABLA = 'T' RV_VERSION_ENV ='1' RV_VERSION_ENV_EST ='2'
		// RV_VERSION_ENV_INC ='3' RV_VERSION_ENV_SEG_DIR ='4' />.
		String result = "";
		result += "<" + TABLE + " ";
		result += V_NOM_TABLA + " = '" + this.getvNomTabla() + "' ";
		result += RV_VERSION_ENV + " ='" + this.getRvVersionEnv() + "' ";
		result += RV_VERSION_ENV_EST + " ='" + this.getRvVersionEnvEst() + "' ";
		result += RV_VERSION_ENV_INC + " ='" + this.getRvVersionEnvInc() + "' ";
		result += RV_VERSION_ENV_SEG_DIR + " ='" + this.getRvVersionEnvSegDir() + "' ";
		result += "/>";
		return result;
	}

	@Override
	protected ContentValues getAbstractValues() {
		// Writes the same four versions as getSincro, plus name and date; the inherited RV_VERSION
		// is not part of this row.
		ContentValues initialValues = new ContentValues();
		initialValues.put(V_NOM_TABLA, this.getvNomTabla());
		initialValues.put(RV_VERSION_ENV_EST, this.getRvVersionEnvEst());
		initialValues.put(RV_VERSION_ENV, this.getRvVersionEnv());
		initialValues.put(RV_VERSION_ENV_INC, this.getRvVersionEnvInc());
		initialValues.put(RV_VERSION_ENV_SEG_DIR, this.getRvVersionEnvSegDir());
		initialValues.put(V_FECHA, this.getvFecha());
		return initialValues;
	}

	public String getRvVersionEnv() {
		return rvVersionEnv;
	}

	public String getRvVersionEnvEst() {
		return rvVersionEnvEst;
	}

	public String getRvVersionEnvInc() {
		return rvVersionEnvInc;
	}

	public String getRvVersionEnvPlanRutas() {
		return rvVersionEnvPlanRutas;
	}

	public String getRvVersionEnvSegDir() {
		return rvVersionEnvSegDir;
	}

	public void setRvVersionEnv(String rvVersionEnv) {
		this.rvVersionEnv = rvVersionEnv;
	}

	public void setRvVersionEnvEst(String rvVersionEnvEst) {
		this.rvVersionEnvEst = rvVersionEnvEst;
	}

	public void setRvVersionEnvInc(String rvVersionEnvInc) {
		this.rvVersionEnvInc = rvVersionEnvInc;
	}

	public void setRvVersionEnvPlanRutas(String rvVersionEnvPlanRutas) {
		this.rvVersionEnvPlanRutas = rvVersionEnvPlanRutas;
	}

	public void setRvVersionEnvSegDir(String rvVersionEnvSegDir) {
		this.rvVersionEnvSegDir = rvVersionEnvSegDir;
	}

}
