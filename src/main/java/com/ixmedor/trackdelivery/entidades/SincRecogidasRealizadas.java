/*
 * Holds one pickup made on a route, queued for synchronisation in SINC_RECOGIDAS_REALIZADAS: date,
 * name, DNI, observations, package count, weight, coordinates and pickup type. The overridden
 * Entidad hooks supply the table name, the column list, a ContentValues row and a where clause.
 * The column list and the row carry the same ten columns, U_GUID included, so adding a field means
 * updating both in step.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

/**
 * Entidad que representa la sincronizaci√≥n de datos de las recogidas que se hayan realizado en una ruta.
 */
public class SincRecogidasRealizadas extends Entidad {
	/**
	 * Table name returned by getAbstractTable; each column constant below must match a column of
	 * this table.
	 */
	public static final String TABLE = "SINC_RECOGIDAS_REALIZADAS";

	public static final String D_FEC = "D_FEC";
	public static final String V_NOM = "V_NOM";
	public static final String V_DNI = "V_DNI";
	public static final String V_OBS = "V_OBS";
	public static final String I_BUL = "I_BUL";
	public static final String F_PESO = "F_PESO";
	public static final String V_LATITUD = "V_LATITUD";
	public static final String V_LONGITUD = "V_LONGITUD";
	public static final String V_TIPO_REC = "V_TIPO_REC";

	private String dFec;
	private String vNom;
	private String vDni;
	private String vObs;
	/**
	 * Package count and weight (fPeso) are primitives, so when never set they default to 0 and the
	 * row stores 0 rather than null.
	 */
	private int iBul;
	private float fPeso;
	private String vLatitud;
	private String vLongitud;
	private String vTipoRec;

	@Override
	protected ContentValues getAbstractValues() {
		// The keys are the column constants, so the map can serve directly as a row; String fields
		// left null are put as null values.
		ContentValues initialValues = new ContentValues();
		initialValues.put(D_FEC, this.getdFec());
		initialValues.put(V_NOM, this.getvNom());
		initialValues.put(V_DNI, this.getvDni());
		initialValues.put(V_OBS, this.getvObs());
		initialValues.put(I_BUL, this.getiBul());
		initialValues.put(F_PESO, this.getfPeso());
		initialValues.put(V_LATITUD, this.getvLatitud());
		initialValues.put(V_LONGITUD, this.getvLongitud());
		initialValues.put(V_TIPO_REC, this.getvTipoRec());
		initialValues.put(U_GUID, this.getuGuid());
		return initialValues;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { D_FEC, V_NOM, V_DNI, V_OBS, I_BUL, F_PESO, V_LATITUD, V_LONGITUD, V_TIPO_REC, U_GUID };
	}

	@Override
	protected String getAbstractWhere() {
		// Matches any row whose U_GUID contains this object's guid. sqlEscapeString wraps the
		// pattern in single quotes and doubles any inner quotes, so guid abc gives U_GUID like
		// '%abc%'. A null guid becomes the text null inside the pattern.
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString("%" + this.getuGuid() + "%");
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFec() {
		return dFec;
	}

	public float getfPeso() {
		return fPeso;
	}

	public int getiBul() {
		return iBul;
	}

	public String getvDni() {
		return vDni;
	}

	public String getvLatitud() {
		return vLatitud;
	}

	public String getvLongitud() {
		return vLongitud;
	}

	public String getvNom() {
		return vNom;
	}

	public String getvObs() {
		return vObs;
	}

	public String getvTipoRec() {
		return vTipoRec;
	}

	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	public void setfPeso(float fPeso) {
		this.fPeso = fPeso;
	}

	public void setiBul(int iBul) {
		this.iBul = iBul;
	}

	public void setvDni(String vDni) {
		this.vDni = vDni;
	}

	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}

	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}

	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	public void setvTipoRec(String vTipoRec) {
		this.vTipoRec = vTipoRec;
	}

}
