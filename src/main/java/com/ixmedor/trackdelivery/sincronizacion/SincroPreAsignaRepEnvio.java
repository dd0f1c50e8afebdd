/*
 * Converts every row of the table described by a SincPreAsignaRepEnvio entity into a
 * SINC_PRE_ASIGNA_REP_ENVIO element with four attributes. Both query methods open the adapter for
 * the thread, load each row's columns into the shared fields, ask getFormatXml for the element and
 * close the adapter before returning. abstractGetSincro appends the elements into one string,
 * while abstractGetNodos keeps one element per list entry.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincPreAsignaRepEnvio;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroPreAsignaRepEnvio extends TipoSincro {
	
	public final static String NODE = "SINC_PRE_ASIGNA_REP_ENVIO";
	
	/**
	 * Values of the row currently being converted, overwritten on each pass of the loops.
	 */
	private String vCodAgeCargo;
	private String vAlbaran;
	private String vCodRutaDis;
	/**
	 * Gives the table name and column list for both queries.
	 */
	private final SincPreAsignaRepEnvio entidad;
	
	/**
	 * Constructora de la clase. 
	 * @param dbAdapter Parámetro que contiene la información de la base de datos
	 */
	public SincroPreAsignaRepEnvio(DBAdapter dbAdapter) {
		super();
		
		this.dbAdapter = dbAdapter;
		this.entidad = new SincPreAsignaRepEnvio();
	}

	@Override
	protected String abstractGetSincro() {
		// StringBuilder appends each element without recopying earlier text; an empty table gives
		// an empty string.
		StringBuilder sb = new StringBuilder();
		
		dbAdapter.openForThread(false);
		Cursor cursorEntidad = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		
		// The null check also guards close, so a null cursor just yields empty output while the
		// adapter is still closed below.
		if(cursorEntidad!=null){
			if(cursorEntidad.getCount() > 0){
				cursorEntidad.moveToFirst();
				while (!cursorEntidad.isAfterLast()) {
	
					this.setvCodAgeCargo(Funciones.reemplazarCaracteresXml(cursorEntidad.getString(cursorEntidad.getColumnIndex("V_COD_AGE_CARGO"))));
					this.setvAlbaran(Funciones.reemplazarCaracteresXml(cursorEntidad.getString(cursorEntidad.getColumnIndex("V_ALBARAN"))));
					this.setvCodRutaDis(Funciones.reemplazarCaracteresXml(cursorEntidad.getString(cursorEntidad.getColumnIndex("V_COD_RUTA_DIS"))));
					// The GUID also passes through reemplazarCaracteresXml here, and no brace
					// stripping is applied to it when the element is built.
					this.setuGuid(Funciones.reemplazarCaracteresXml(cursorEntidad.getString(cursorEntidad.getColumnIndex(SincPreAsignaRepEnvio.U_GUID))));
	
					// Built only after all four setters, so the element describes this row alone.
					sb.append(this.getFormatXml());
					cursorEntidad.moveToNext();
				}
			}
			cursorEntidad.close();
		}
		
		// Closes the adapter opened at the start of this method, whether or not any rows were
		// found.
		dbAdapter.close();
		return sb.toString();
	}

	@Override
	protected String abstractGetXml() {
		// Values are inserted exactly as stored, since they were already transformed when read,
		// and U_GUID comes last.
		return "<"+NODE+" V_COD_AGE_CARGO='"+this.getvCodAgeCargo()+"' V_ALBARAN='"+this.getvAlbaran()+"' V_COD_RUTA_DIS='"+this.getvCodRutaDis()+"' "+SincPreAsignaRepEnvio.U_GUID+"='"+this.getuGuid()+"' />";
	}
	
	@Override
	protected List<String> abstractGetNodos() {
		// Mirrors abstractGetSincro but returns one element per row, or an empty list when nothing
		// is read.
		List<String> nodos = new ArrayList<>();

		dbAdapter.openForThread(false);
		Cursor cursorEntidad = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		
		if(cursorEntidad!=null){
			if(cursorEntidad.getCount() > 0){
				cursorEntidad.moveToFirst();
				while (!cursorEntidad.isAfterLast()) {
	
					this.setvCodAgeCargo(Funciones.reemplazarCaracteresXml(cursorEntidad.getString(cursorEntidad.getColumnIndex("V_COD_AGE_CARGO"))));
					this.setvAlbaran(Funciones.reemplazarCaracteresXml(cursorEntidad.getString(cursorEntidad.getColumnIndex("V_ALBARAN"))));
					this.setvCodRutaDis(Funciones.reemplazarCaracteresXml(cursorEntidad.getString(cursorEntidad.getColumnIndex("V_COD_RUTA_DIS"))));
					this.setuGuid(Funciones.reemplazarCaracteresXml(cursorEntidad.getString(cursorEntidad.getColumnIndex(SincPreAsignaRepEnvio.U_GUID))));

					nodos.add(this.getFormatXml());
					cursorEntidad.moveToNext();
				}
			}

			cursorEntidad.close();
		}
		
		dbAdapter.close();
		return nodos;
	}

	public String getvAlbaran() {
		return vAlbaran;
	}

	public String getvCodAgeCargo() {
		return vCodAgeCargo;
	}

	public String getvCodRutaDis() {
		return vCodRutaDis;
	}

	public void setvAlbaran(String vAlbaran) {
		this.vAlbaran = vAlbaran;
	}

	public void setvCodAgeCargo(String vCodAgeCargo) {
		this.vCodAgeCargo = vCodAgeCargo;
	}

	public void setvCodRutaDis(String vCodRutaDis) {
		this.vCodRutaDis = vCodRutaDis;
	}
}
