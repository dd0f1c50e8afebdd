package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

/**
 * Same columns as SincEntregaEnvios, in a table of its own. Each constant must be listed both in
 * getAbstractValues and in getAbstractFields. Their order differs without effect, because
 * ContentValues is a map.
 */
public class SincEntregaEnviosUsu extends Entidad{
	public static final String TABLE = "SINC_ENTREGA_ENVIOS_USU";
	public static final String D_FEC = "D_FEC";
	public static final String V_NOM = "V_NOM";
	public static final String V_DNI = "V_DNI";
	public static final String V_OBS = "V_OBS";
	public static final String V_TIPO_ENTR = "V_TIPO_ENTR";
	public static final String V_LATITUD = "V_LATITUD";
	public static final String V_LONGITUD= "V_LONGITUD";
	public static final String I_BUL = "I_BUL";
	public static final String F_PESO = "F_PESO";
	
	private String dFec;
	private String vNom;
	private String vDni;
	private String vObs;
	private String vTipoEntr;
	/**
	 * Coordinates are kept and stored as text, not as numbers.
	 */
	private String vLatitud;
	private String vLongitud;
	private int iBul;
	private float fPeso;


	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();



		// Null text fields stay as null entries, so their columns are written as NULL.
		values.put(V_NOM, getvNom());
		values.put(V_DNI, getvDni());
		values.put(V_OBS, getvObs());
		values.put(D_FEC, getdFec());
		values.put(V_TIPO_ENTR, getvTipoEntr());
		values.put(V_LATITUD, getvLatitud());
		values.put(V_LONGITUD, getvLongitud());
		// iBul and fPeso are primitives, so they are always written: 0 and 0.0 when never set.
		values.put(I_BUL, getiBul());
		values.put(F_PESO, getfPeso());
		values.put(U_GUID, getuGuid());

		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] {D_FEC, V_NOM, V_DNI, V_OBS, V_TIPO_ENTR, V_LATITUD, V_LONGITUD, I_BUL, F_PESO, U_GUID };
	}

	@Override
	protected String getAbstractWhere() {
		// Substring match on U_GUID. A null guid becomes the text "null" inside the pattern.
		return U_GUID + " like '%" + getuGuid() + "%'";	
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}


	/**
	 * @return the dFec
	 */
	public String getdFec() {
		return dFec;
	}

	/**
	 * @return the vNom
	 */
	public String getvNom() {
		return vNom;
	}

	/**
	 * @return the vDni
	 */
	public String getvDni() {
		return vDni;
	}

	/**
	 * @return the vObs
	 */
	public String getvObs() {
		return vObs;
	}

	/**
	 * @return the vTipoEntr
	 */
	public String getvTipoEntr() {
		return vTipoEntr;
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
	 * @return the iBul
	 */
	public int getiBul() {
		return iBul;
	}

	/**
	 * @return the fPeso
	 */
	public float getfPeso() {
		return fPeso;
	}

	/**
	 * @param dFec the dFec to set
	 */
	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	/**
	 * @param vNom the vNom to set
	 */
	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

	/**
	 * @param vDni the vDni to set
	 */
	public void setvDni(String vDni) {
		this.vDni = vDni;
	}

	/**
	 * @param vObs the vObs to set
	 */
	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	/**
	 * @param vTipoEntr the vTipoEntr to set
	 */
	public void setvTipoEntr(String vTipoEntr) {
		this.vTipoEntr = vTipoEntr;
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
	 * @param iBul the iBul to set
	 */
	public void setiBul(int iBul) {
		this.iBul = iBul;
	}

	/**
	 * @param fPeso the fPeso to set
	 */
	public void setfPeso(float fPeso) {
		this.fPeso = fPeso;
	}



}
