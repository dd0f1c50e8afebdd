/*
 * Version record holding RV_VERSION_REC and RV_VERSION_REC_DES for a table name in SIS_VERSION.
 * getSincro sends both versions with the name, and getAbstractValues stores them with the date.
 * The table and the name-based where clause come from SisVersion.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

/**
 * Entidad que representa la versión de una tabla para REPARTOS.
 */
public class SisVersionRecDestinos extends SisVersion {
	private String rvVersionRec;
	private String rvVersionRecDes;

	@Override
	public String getSincro() {
		// With name T, rec version 7 and des version 8, the result is <SIS_VERSION V_NOM_TABLA =
		// 'T' RV_VERSION_REC ='7' RV_VERSION_REC_DES ='8' />.
		String result = "";
		result += "<" + TABLE + " ";
		result += V_NOM_TABLA + " = '" + this.getvNomTabla() + "' ";
		result += RV_VERSION_REC + " ='" + this.getRvVersionRec() + "' ";
		result += RV_VERSION_REC_DES + " ='" + this.getRvVersionRecDes() + "' ";
		result += "/>";

		return result;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		// Only the name, the two REC versions and the date go into the row; RV_VERSION is left
		// out.
		initialValues.put(V_NOM_TABLA, this.getvNomTabla());
		initialValues.put(RV_VERSION_REC, this.getRvVersionRec());
		initialValues.put(RV_VERSION_REC_DES, this.getRvVersionRecDes());
		initialValues.put(V_FECHA, this.getvFecha());
		return initialValues;
	}

	public String getRvVersionRec() {
		return rvVersionRec;
	}

	public String getRvVersionRecDes() {
		return rvVersionRecDes;
	}

	public void setRvVersionRec(String rvVersionRec) {
		this.rvVersionRec = rvVersionRec;
	}

	public void setRvVersionRecDes(String rvVersionRecDes) {
		this.rvVersionRecDes = rvVersionRecDes;
	}

}
