package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

import com.ixmedor.trackdelivery.DinaActivity;

import java.io.File;

/**
 * Each column constant must be listed in both getAbstractValues and getAbstractFields. U_GUID_ENV
 * holds a second GUID, separate from this row's own U_GUID.
 */
public class SincEnviosIncidencia extends Entidad{
	public static final String TABLE = "SINC_ENVIOS_INCIDENCIA";
	public static final String V_COD = "V_COD";
	public static final String D_FEC = "D_FEC";
	public static final String U_GUID_ENV=  "U_GUID_ENV";
	public static final String V_OBS = "V_OBS";
	public static final String V_LATITUD = "V_LATITUD";
	public static final String V_LONGITUD = "V_LONGITUD";
	public static final String D_FEC_HORA_CONCERT = "D_FEC_HORA_CONCERT";
	public static final String B_LLAMADA_VERIFICADA = "B_LLAMADA_VERIFICADA";

	private String vCod;
	private String dFec;

	private String uGuidEnv;
	private String vObs;
	/**
	 * Coordinates are kept and stored as text.
	 */
	private String vLatitud;
	private String vLongitud;
	/**
	 * Stored as text in whatever format the caller set; this class does not parse it.
	 */
	private String dFecHoraConcert;
	/**
	 * Primitive, so it defaults to false and is always written, never NULL.
	 */
	private boolean bLlamadaVerificada;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(V_COD, getvCod());
		values.put(D_FEC, getdFec());
		values.put(U_GUID_ENV, getuGuidEnv());
		values.put(U_GUID, getuGuid());
		values.put(V_OBS, getvObs());
		values.put(V_LATITUD, getvLatitud());
		values.put(V_LONGITUD, getvLongitud());
		values.put(D_FEC_HORA_CONCERT, getdFecHoraConcert());
		values.put(B_LLAMADA_VERIFICADA, isbLlamadaVerificada());

		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] {V_COD, D_FEC, U_GUID_ENV,  U_GUID, V_OBS, V_LATITUD, V_LONGITUD, D_FEC_HORA_CONCERT, B_LLAMADA_VERIFICADA };
	}

	@Override
	protected String getAbstractWhere() {
		// Substring match on U_GUID only; U_GUID_ENV plays no part in selecting the row.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public static File getDirImagenes(){

		// Images for this table go in their own folder, apart from the docCap folder used by the
		// SincDocCap classes.
		File dirApp = new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"), "incidenciasRepartos");
		return dirApp;
	}

	/**
	 * Builds the same substring pattern for any value. A delete using it removes every row whose
	 * U_GUID contains that value.
	 */
	public static String getWhereDelete(String extraWhere){
		return U_GUID + " like '%" + extraWhere + "%'";
	}

	/**
	 * @return the vCod
	 */
	public String getvCod() {
		return vCod;
	}

	/**
	 * @return the dFec
	 */
	public String getdFec() {
		return dFec;
	}

	/**
	 * @return the uGuidEnv
	 */
	public String getuGuidEnv() {
		return uGuidEnv;
	}

	/**
	 * @return the vObs
	 */
	public String getvObs() {
		return vObs;
	}

	/**
	 * @return the vLatitud
	 */
	public String getvLatitud() {
		return vLatitud;
	}

	/**
	 * @return the vLongitud
	 */
	public String getvLongitud() {
		return vLongitud;
	}

	/**
	 * @param vCod the vCod to set
	 */
	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	/**
	 * @param dFec the dFec to set
	 */
	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	/**
	 * @param uGuidEnv the uGuidEnv to set
	 */
	public void setuGuidEnv(String uGuidEnv) {
		this.uGuidEnv = uGuidEnv;
	}

	/**
	 * @param vObs the vObs to set
	 */
	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	/**
	 * @param vLatitud the vLatitud to set
	 */
	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}

	/**
	 * @param vLongitud the vLongitud to set
	 */
	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}

	/**
	 * @return the dFecHoraConcert
	 */
	public String getdFecHoraConcert() {
		return dFecHoraConcert;
	}

	/**
	 * @return the bLlamadaVerificada
	 */
	public boolean isbLlamadaVerificada() {
		return bLlamadaVerificada;
	}

	/**
	 * @param dFecHoraConcert the dFecHoraConcert to set
	 */
	public void setdFecHoraConcert(String dFecHoraConcert) {
		this.dFecHoraConcert = dFecHoraConcert;
	}

	/**
	 * @param bLlamadaVerificada the bLlamadaVerificada to set
	 */
	public void setbLlamadaVerificada(boolean bLlamadaVerificada) {
		this.bLlamadaVerificada = bLlamadaVerificada;
	}


}
