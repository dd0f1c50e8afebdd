/*
 * Holds the version strings of the pickup-related tables for one SIS_VERSION row and gives them
 * two forms. getSincro builds one self-closing SIS_VERSION element whose attributes carry the
 * inherited table name and the four versions. getAbstractValues builds the column map for the
 * local row and also adds the inherited V_FECHA. Both read through the getters, so a field set
 * before either call appears in both outputs.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SisVersionRecogidas extends SisVersion {
	
	private String rvVersionRec;
	private String rvVersionRecEst;
	private String rvVersionRecInc;
	private String rvVersionRecSegDir;
	
	@Override
	public String getSincro() {
		StringBuilder sb = new StringBuilder();
		// Each value is concatenated between single quotes exactly as it stands, so a null field
		// prints as the text null.
		sb.append("<SIS_VERSION V_NOM_TABLA = '" + this.getvNomTabla() + "' " +
				"RV_VERSION_REC ='" + this.getRvVersionRec() + "' " +
				"RV_VERSION_REC_EST ='" + this.getRvVersionRecEst() + "' " +
				"RV_VERSION_REC_INC ='" + this.getRvVersionRecInc() + "' " +
				"RV_VERSION_REC_SEG_DIR ='" + this.getRvVersionRecSegDir() + "' />");
		return sb.toString();
	}
	
	public String getRvVersionRec() {
		return rvVersionRec;
	}
	
	public String getRvVersionRecEst() {
		return rvVersionRecEst;
	}
	
	public String getRvVersionRecInc() {
		return rvVersionRecInc;
	}
	
	public String getRvVersionRecSegDir() {
		return rvVersionRecSegDir;
	}
	
	public void setRvVersionRec(String rvVersionRec) {
		this.rvVersionRec = rvVersionRec;
	}
	
	public void setRvVersionRecEst(String rvVersionRecEst) {
		this.rvVersionRecEst = rvVersionRecEst;
	}
	
	public void setRvVersionRecInc(String rvVersionRecInc) {
		this.rvVersionRecInc = rvVersionRecInc;
	}
	
	public void setRvVersionRecSegDir(String rvVersionRecSegDir) {
		this.rvVersionRecSegDir = rvVersionRecSegDir;
	}
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put("V_NOM_TABLA", this.getvNomTabla());
		values.put("RV_VERSION_REC", this.getRvVersionRec());
		values.put("RV_VERSION_REC_EST", this.getRvVersionRecEst());
		values.put("RV_VERSION_REC_INC", this.getRvVersionRecInc());
		values.put("RV_VERSION_REC_SEG_DIR", this.getRvVersionRecSegDir());
		// V_FECHA goes only into the stored row, never into the getSincro element.
		values.put("V_FECHA", this.getvFecha());
		return values;
	}
}
