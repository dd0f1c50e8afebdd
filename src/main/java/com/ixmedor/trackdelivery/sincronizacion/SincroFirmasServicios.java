/*
 * Serializes every row of the service signature table as a SINC_FIRMAS_SERVICIOS element with the
 * row's GUID and signature. abstractGetSincro and abstractGetNodos each open the DBAdapter, copy
 * each cursor row into uGuid and tFirma, call getFormatXml, and close the cursor and adapter
 * before returning. The first returns all elements concatenated; the second returns a list with
 * one entry per row.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincFirmasServicios;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * SINC_FIRMAS_SERVICIOS: U_GUID, T_FIRMA
 */
public class SincroFirmasServicios extends TipoSincro {

	public static final String NODE = "SINC_FIRMAS_SERVICIOS";

	/**
	 * Per-row buffer read by abstractGetXml. It reflects a row only while the cursor loop is
	 * positioned on it, so one instance cannot run both query methods at once.
	 */
	private String tFirma;

	private final SincFirmasServicios entidad;

	public SincroFirmasServicios(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		entidad = new SincFirmasServicios();
	}

	@Override
	protected String abstractGetSincro() {
		// Añadimos los hijos
		String xml = "";

		// Hay que recorrerse la tabla de firmas de servicios
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null,
				null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				setuGuid(c.getString(c.getColumnIndex(SincFirmasServicios.U_GUID)));
				settFirma(c.getString(c.getColumnIndex("T_FIRMA")));				
				xml = xml + getFormatXml();
				c.moveToNext();
			}
		}
		c.close();
		dbAdapter.close();
		return xml;
	}

	@Override
	protected String abstractGetXml() {
		String xml = "";
		xml = "<" + NODE + " " + SincFirmasServicios.U_GUID + "='"
				+ Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid()) + "'"
				+ " T_FIRMA='" + gettFirma() + "'" + " />";
		return xml;
	}

	@Override
	protected List<String> abstractGetNodos() {
		List<String> nodos = new ArrayList<String>();
		// Añadimos los hijos
		String xml = "";

		// Hay que recorrerse la tabla de firmas de servicios
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null,
				null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				setuGuid(c.getString(c.getColumnIndex(SincFirmasServicios.U_GUID)));
				settFirma(c.getString(c.getColumnIndex("T_FIRMA")));				
				xml = getFormatXml();
				// Cada firma se envía dentro de su propio nodo de imágenes
				xml = "<SINC_IMAGENES>" + xml + "</SINC_IMAGENES>";
				// Each entry carries its own SINC_IMAGENES wrapper, so three signature rows give
				// three independent list entries, each a complete element.
				nodos.add(xml);
				c.moveToNext();
			}
		}
		c.close();
		dbAdapter.close();
		return nodos;
	}

	public String gettFirma() {
		return tFirma;
	}

	public void settFirma(String tFirma) {
		this.tFirma = tFirma;
	}

}
