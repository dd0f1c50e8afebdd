/*
 * Version record for shipment trace loading. Alongside the table name it holds a shipment version
 * (RV_VERSION_ENV) and a general version. It writes both into SIS_VERSION with the date and emits
 * them through getSincro. The table and the name-based where clause are inherited from SisVersion.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

/**
 * Entidad que representa los datos de la "SIS_VERSION" para REPARTOS en los ENVIOS para cargar trazas de un envío.
 */
public class SisVersionEnvTrazRep extends SisVersion {

	private String rvVersionEnv;

	private String rvVersion;

	@Override
	public String getSincro() {
		String result = "";
		result += "<" + TABLE + " ";
		result += V_NOM_TABLA + " = '" + this.getvNomTabla() + "' ";
		// Attribute order in the fragment is name, then shipment version, then general version:
		// <SIS_VERSION V_NOM_TABLA = 'T' RV_VERSION_ENV ='1' RV_VERSION ='2' />.
		result += RV_VERSION_ENV + " ='" + this.getRvVersionEnv() + "' ";
		result += RV_VERSION + " ='" + this.getRvVersion() + "' ";
		result += "/>";
		return result;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(V_NOM_TABLA, this.getvNomTabla());
		initialValues.put(RV_VERSION_ENV, this.getRvVersionEnv());
		initialValues.put(RV_VERSION, this.getRvVersion());
		initialValues.put(V_FECHA, this.getvFecha());
		return initialValues;
	}

	@Override
	public String getRvVersion() {
		return rvVersion;
	}

	public String getRvVersionEnv() {
		return rvVersionEnv;
	}

	@Override
	public void setRvVersion(String rvVersion) {
		this.rvVersion = rvVersion;
	}

	public void setRvVersionEnv(String rvVersionEnv) {
		this.rvVersionEnv = rvVersionEnv;
	}

}
