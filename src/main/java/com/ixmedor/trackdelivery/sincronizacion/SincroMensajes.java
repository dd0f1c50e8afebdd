/*
 * Serializes each row of the message table as a SINC_MENSAJES element holding the message text and
 * its date. abstractGetSincro and abstractGetNodos open the DBAdapter and, for each row, convert
 * the date, escape the text, and store both in the instance fields. They then call getFormatXml
 * and close the cursor and adapter at the end. The first returns one concatenated string; the
 * second returns one element per list entry.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincMensajes;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mensajes: V_MENSAJE*, D_FEC* (setdFec)
 */
public class SincroMensajes extends TipoSincro {

	public static final String NODE = "SINC_MENSAJES";

	private String vMensaje;

	private final SincMensajes entidad;

	public SincroMensajes(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		entidad = new SincMensajes();
	}

	public String getvMensaje() {
		// The field is shortened in place to 250 characters. The text was escaped with
		// reemplazarCaracteresXml before being stored, so the cut may split an entity. For
		// example, if the kept text ends in "&quo" at index 246, amp is 246, which is larger than
		// the last ';', so 246 characters remain.
		if (vMensaje != null && vMensaje.length() > 250) {
			vMensaje = vMensaje.substring(0, 250);
			int amp = vMensaje.lastIndexOf('&');
			if (amp > vMensaje.lastIndexOf(';'))
				vMensaje = vMensaje.substring(0, amp);
		}
		return vMensaje;
	}

	@Override
	protected String abstractGetSincro() {
		// Añadimos los hijos
		String xml = "";

		// Hay que recorrerse la tabla de mensajes
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null,
				null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// La fecha se guarda como MM/dd/yyyy y se envía como dd/MM/yyyy
				Date fecha = Funciones.stringToDate(
						c.getString(c.getColumnIndex("D_FEC")), "MM/dd/yyyy HH:mm:ss");
				// The time part keeps the same HH:mm:ss form; only the day and month swap places
				// in the stored D_FEC value.
				setdFec(Funciones.dateToString(fecha, "dd/MM/yyyy HH:mm:ss"));
				setvMensaje(Funciones.reemplazarCaracteresXml(c.getString(c
						.getColumnIndex(("V_MENSAJE")))));
				// The date and text are both set before this call, so the element describes the
				// current row. Each row's element is appended directly after the previous one.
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
		xml = "<" + NODE + " " + "V_MENSAJE" + "='" + getvMensaje() + "'" + " "
				+ "D_FEC" + "='" + getdFec() + "'" + " />";
		return xml;
	}

	@Override
	protected List<String> abstractGetNodos() {
		// Añadimos los hijos
		List<String> nodos = new ArrayList<String>();
		String xml = "";

		// Hay que recorrerse la tabla de mensajes
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null,
				null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Date fecha = Funciones.stringToDate(
						c.getString(c.getColumnIndex("D_FEC")), "MM/dd/yyyy HH:mm:ss");
				setdFec(Funciones.dateToString(fecha, "dd/MM/yyyy HH:mm:ss"));
				setvMensaje(Funciones.reemplazarCaracteresXml(c.getString(c
						.getColumnIndex(("V_MENSAJE")))));
				// Each entry is a bare SINC_MENSAJES element with no SINC_IMAGENES wrapper.
				xml = getFormatXml();
				nodos.add(xml);
				c.moveToNext();
			}
		}
		c.close();
		dbAdapter.close();
		return nodos;
	}

	public void setvMensaje(String vMensaje) {
		this.vMensaje = vMensaje;
	}

}
