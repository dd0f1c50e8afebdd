/*
 * Turns each row of the SincAsignaRepEnvio entity's table into a SINC_ASIGNA_REP_ENVIO element.
 * The element carries the envio, repartidor, assignment time, process number and GUID. For each
 * row the loop first copies the columns into this object's fields, then builds the element, which
 * reads those same fields. The fields therefore only ever hold the row currently being processed.
 * abstractGetSincro joins the elements into one string, and abstractGetNodos keeps them as
 * separate list entries.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincAsignaRepEnvio;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroAsignaRepEnvio extends TipoSincro {

	/** Etiqueta de la sincronización para asignar el usuario repartidor al envio. */
	public static final String		NODE	= "SINC_ASIGNA_REP_ENVIO";

	/**
	 * Supplies the table name and column list used by both queries.
	 */
	private final SincAsignaRepEnvio	entidad;

	/** Identificador del envio. */
	private String vEnvio;
	
	/** Identificador del repartidor. */
	private String vCodRep; 

	/** Fecha y hora de asignacion del envio al repartidor. */
	private String dFecHoraAsigRep; 

	/** Identificador del proceso. */
	private int iProceso; 
	
	public SincroAsignaRepEnvio(DBAdapter p_dbAdapter) {
		dbAdapter = p_dbAdapter;
		entidad = new SincAsignaRepEnvio();
	}

	@Override
	protected String abstractGetSincro() {
		String xml = "";

		dbAdapter.openForThread(false);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// The envio, repartidor and GUID values go through reemplazarCaracteresXml before
				// being placed in attribute values. The assignment date is copied as read, and
				// I_PROCESO is read as an int.
				setvEnvio(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_ENVIO"))));
				setvCodRep(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_REP"))));
				setdFecHoraAsigRep(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ASIG_REP")));
				setiProceso(cursor.getInt(cursor.getColumnIndex("I_PROCESO")));
				setuGuid(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex(SincAsignaRepEnvio
                        .U_GUID))));

				// getFormatXml runs after all five setters, so the element reflects only the
				// current row.
				xml = xml + getFormatXml();

			}
		}
		cursor.close();
		dbAdapter.close();

		return xml;
	}

	@Override
	protected String abstractGetXml() {
		// Attributes are written in the order V_ENVIO, V_COD_REP, D_FEC_HORA_ASIG_REP, I_PROCESO,
		// GUID. For example, envio E1, repartidor R7 and process 3 give V_ENVIO='E1'
		// V_COD_REP='R7' … I_PROCESO='3'.
		return "<" + NODE + " V_ENVIO='" + getvEnvio() + "' V_COD_REP='"
				+ getvCodRep() + "' D_FEC_HORA_ASIG_REP='" + getdFecHoraAsigRep() + "' I_PROCESO='"
				+ getiProceso() + "' " + SincAsignaRepEnvio.U_GUID + "='" + getuGuid() + "' />";
	}

	@Override
	protected List<String> abstractGetNodos() {
		// Runs the same query and per-row loading as abstractGetSincro, but adds each element to
		// the list instead of appending it to a string.
		List<String> xml = new ArrayList<>();

		dbAdapter.openForThread(false);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				setvEnvio(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_ENVIO"))));
				setvCodRep(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_REP"))));
				setdFecHoraAsigRep(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ASIG_REP")));
				setiProceso(cursor.getInt(cursor.getColumnIndex("I_PROCESO")));
				setuGuid(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex(SincAsignaRepEnvio
                        .U_GUID))));

				xml.add(getFormatXml());
			}
		}
		cursor.close();
		dbAdapter.close();

		return xml;
	}

	/* ******************************************************************** */
	/* ********************** SETTER and GETTER *************************** */
	/* ******************************************************************** */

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
