/*
 * Records the reparto code a shipment was assigned to, with the assignment time and a process
 * value, as one row of SINC_ASIGNA_REP_ENVIO. The overridden hooks describe that row to Entidad.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

/**
 * Servicios que han sido asignados a un reparto concreto.
 */
public class SincAsignaRepEnvio extends Entidad {

	public static final String TABLE = "SINC_ASIGNA_REP_ENVIO";
	public static final String V_ENVIO = "V_ENVIO";
	public static final String V_COD_REP = "V_COD_REP";
	public static final String D_FEC_HORA_ASIG_REP = "D_FEC_HORA_ASIG_REP";
	public static final String I_PROCESO = "I_PROCESO";

	private String vEnvio;
	private String vCodRep;
	/**
	 * The assignment date and time is held as text, so its format is whatever the caller sets.
	 */
	private String dFecHoraAsigRep;
	private int iProceso;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();

		valores.put(V_ENVIO, getvEnvio());
		valores.put(V_COD_REP, getvCodRep());
		valores.put(D_FEC_HORA_ASIG_REP, getdFecHoraAsigRep());
		valores.put(I_PROCESO, getiProceso());
		valores.put(U_GUID, getuGuid());

		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		// Lists the same five columns, in the same order, as getAbstractValues puts them.
		String[] campos = new String[] { V_ENVIO, V_COD_REP, D_FEC_HORA_ASIG_REP, I_PROCESO, U_GUID };

		return campos;
	}

	@Override
	protected String getAbstractWhere() {
		// Substring LIKE on the GUID, so a row is selected whenever its GUID contains this one.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFecHoraAsigRep() {
		return dFecHoraAsigRep;
	}

	public int getiProceso() {
		return iProceso;
	}

	public String getvCodRep() {
		return vCodRep;
	}

	public String getvEnvio() {
		return vEnvio;
	}

	public void setdFecHoraAsigRep(String dFecHoraAsigRep) {
		this.dFecHoraAsigRep = dFecHoraAsigRep;
	}

	public void setiProceso(int iProceso) {
		this.iProceso = iProceso;
	}

	public void setvCodRep(String vCodRep) {
		this.vCodRep = vCodRep;
	}

	public void setvEnvio(String vEnvio) {
		this.vEnvio = vEnvio;
	}

}
