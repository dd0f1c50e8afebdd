/*
 * Reads the shipment trace table and renders each row as a SINC_GRABA_TRAZA_ENVIO element with
 * shipment, reading-point code, date-time and GUID attributes. Both query methods follow one
 * pattern: open the DBAdapter, copy each cursor row into the instance fields, call getFormatXml,
 * and close the cursor and adapter at the end. abstractGetSincro returns the elements as one
 * string. abstractGetNodos returns them as a list, each entry a bare element without a wrapper.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincGrabaTrazaEnvio;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

/**
 * SINC_GRABA_TRAZA_ENVIO: V_ENVIO, V_COD_PUN_LEC, D_FECHA_HORA, U_GUID
 */
public class SincroGrabaTrazaEnvio extends TipoSincro {

	public static final String NODE = "SINC_GRABA_TRAZA_ENVIO";

	/**
	 * These three fields, together with the inherited GUID, form the current-row buffer that
	 * abstractGetXml reads. Each later row overwrites them.
	 */
	private String vEnvio;
	private String vCodPunLec;
	private String dFechaHora;

	private final SincGrabaTrazaEnvio entidad;

	public SincroGrabaTrazaEnvio(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		entidad = new SincGrabaTrazaEnvio();
	}

	@Override
	protected String abstractGetSincro() {
		// Añadimos los hijos
		String xml = "";

		// Hay que recorrerse la tabla de trazas de envíos
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null,
				null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// V_ENVIO, V_COD_PUN_LEC and U_GUID go through reemplazarCaracteresXml before
				// being stored, because abstractGetXml places them unchanged inside single-quoted
				// attributes. D_FECHA_HORA is stored as read.
				setvEnvio(Funciones.reemplazarCaracteresXml(c.getString(c
						.getColumnIndex("V_ENVIO"))));
				setvCodPunLec(Funciones.reemplazarCaracteresXml(c.getString(c
						.getColumnIndex("V_COD_PUN_LEC"))));
				setdFechaHora(c.getString(c.getColumnIndex("D_FECHA_HORA")));
				setuGuid(Funciones.reemplazarCaracteresXml(c.getString(c
						.getColumnIndex(SincGrabaTrazaEnvio.U_GUID))));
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
		// Attributes are always written in the order V_ENVIO, V_COD_PUN_LEC, D_FECHA_HORA, U_GUID,
		// each value between single quotes.
		xml = "<" + NODE + " " + "V_ENVIO" + "='" + getvEnvio() + "' "
				+ "V_COD_PUN_LEC" + "='" + getvCodPunLec() + "' "
				+ "D_FECHA_HORA" + "='" + getdFechaHora() + "' "
				+ SincGrabaTrazaEnvio.U_GUID + "='" + getuGuid() + "'" + " />";
		return xml;
	}

	@Override
	protected List<String> abstractGetNodos() {
		List<String> nodos = new ArrayList<String>();
		// Añadimos los hijos
		String xml = "";

		// Hay que recorrerse la tabla de trazas de envíos
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null,
				null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				setvEnvio(Funciones.reemplazarCaracteresXml(c.getString(c
						.getColumnIndex("V_ENVIO"))));
				setvCodPunLec(Funciones.reemplazarCaracteresXml(c.getString(c
						.getColumnIndex("V_COD_PUN_LEC"))));
				setdFechaHora(c.getString(c.getColumnIndex("D_FECHA_HORA")));
				setuGuid(Funciones.reemplazarCaracteresXml(c.getString(c
						.getColumnIndex(SincGrabaTrazaEnvio.U_GUID))));
				// Unlike the signature synchronizers, the element is added without a SINC_IMAGENES
				// wrapper, so two rows produce two bare SINC_GRABA_TRAZA_ENVIO entries.
				xml = getFormatXml();
				nodos.add(xml);
				c.moveToNext();
			}
		}
		c.close();
		dbAdapter.close();
		return nodos;
	}

	public String getdFechaHora() {
		return dFechaHora;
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

	public void setvCodPunLec(String vCodPunLec) {
		this.vCodPunLec = vCodPunLec;
	}

	public void setvEnvio(String vEnvio) {
		this.vEnvio = vEnvio;
	}

}
