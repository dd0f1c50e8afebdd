/*
 * Captures a weight and dimension reading for a shipment at a reading point, with its date and
 * time, as one row of SINC_CONTROL_KILOS. The overridden hooks give Entidad the eight columns,
 * their values and a GUID substring filter.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincControlKilos extends Entidad{

	public static final String TABLE="SINC_CONTROL_KILOS";
	public static final String V_ENVIO="V_ENVIO";
	public static final String F_PESO="F_PESO";
	public static final String F_ALTO="F_ALTO";
	public static final String F_ANCHO="F_ANCHO";
	public static final String F_LARGO="F_LARGO";
	public static final String V_COD_PUN_LEC="V_COD_PUN_LEC";
	public static final String D_FECHA_HORA="D_FECHA_HORA";
	
	private String vEnvio;
	/**
	 * The weight and the three sizes are floats that default to 0 until set, so an unset measure
	 * is saved as 0.
	 */
	private float fPeso;
	private float fAlto;
	private float fAncho;
	private float fLargo;
	private String vCodPunLec;
	/**
	 * Held as text, so its format is whatever the caller sets.
	 */
	private String dFechaHora;
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();
		
		valores.put(V_ENVIO,getvEnvio());
		valores.put(F_PESO,getfPeso());
		valores.put(F_ALTO,getfAlto());
		valores.put(F_ANCHO,getfAncho());
		valores.put(F_LARGO,getfLargo());
		valores.put(V_COD_PUN_LEC,getvCodPunLec());
		valores.put(D_FECHA_HORA,getdFechaHora());
		valores.put(U_GUID, getuGuid());
		
		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		// Eight names in the same order as the keys put by getAbstractValues; keep the two in step
		// when adding a column.
		String[] campos = new String[]{V_ENVIO,F_PESO,F_ALTO,
									   F_ANCHO,F_LARGO,V_COD_PUN_LEC,
									   D_FECHA_HORA,U_GUID};
		return campos;
	}

	@Override
	protected String getAbstractWhere() {
		// The % wildcards select any row whose GUID contains this one.
		return U_GUID + " like '%"+ getuGuid() +"%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFechaHora() {
		return dFechaHora;
	}

	public float getfAlto() {
		return fAlto;
	}

	public float getfAncho() {
		return fAncho;
	}

	public float getfLargo() {
		return fLargo;
	}

	public float getfPeso() {
		return fPeso;
	}

	public String getvCodPunLec() {
		return vCodPunLec;
	}

	public String getvEnvio() {
		return vEnvio;
	}

	public void setdFechaHora(String dFechaHora) {
		this.dFechaHora = dFechaHora;
	}

	public void setfAlto(float fAlto) {
		this.fAlto = fAlto;
	}

	public void setfAncho(float fAncho) {
		this.fAncho = fAncho;
	}

	public void setfLargo(float fLargo) {
		this.fLargo = fLargo;
	}

	public void setfPeso(float fPeso) {
		this.fPeso = fPeso;
	}

	public void setvCodPunLec(String vCodPunLec) {
		this.vCodPunLec = vCodPunLec;
	}

	public void setvEnvio(String vEnvio) {
		this.vEnvio = vEnvio;
	}

}
