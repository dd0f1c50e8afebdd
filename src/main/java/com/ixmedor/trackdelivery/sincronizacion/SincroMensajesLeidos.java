package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincMensajesLeidos;

import java.util.ArrayList;
import java.util.List;

/**
 * Mensajes: Mensajes_leidos, esta variable indica los mensajes leídos por el
 * usuario y que hay que sincronizar
 * 
 * U_GUID* D_FEC* (setdFec)
 */
public class SincroMensajesLeidos extends TipoSincro {

	public static final String NODE = "SINC_MENSAJES_LEIDOS";

	private final SincMensajesLeidos entidad;

	public SincroMensajesLeidos(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		entidad = new SincMensajesLeidos();
	}

	/**
	 * Joins one SINC_MENSAJES_LEIDOS node per row of the read-messages table, with no wrapper. An
	 * empty table gives an empty string.
	 */
	@Override
	protected String abstractGetSincro() {
		// Añadimos los hijos
		String xml = "";

		// Hay que recorrerse la tabla de mensajes leídos
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null,
				null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				setuGuid(c.getString(c.getColumnIndex((SincMensajesLeidos.U_GUID))));
				// D_FEC is sent exactly as stored, without the month and day swap that
				// SincroMensajes applies.
				setdFec(c.getString(c.getColumnIndex(("D_FEC"))));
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
		xml = "<" + NODE + " " + SincMensajesLeidos.U_GUID + "='" + getuGuid() + "'" + " "
				+ "D_FEC" + "='" + getdFec() + "'" + " />";
		return xml;
	}

	/**
	 * Reads the same rows as abstractGetSincro, one list entry each, with no wrapper. An empty
	 * table gives an empty list.
	 */
	@Override
	protected List<String> abstractGetNodos() {
		// Añadimos los hijos
		List<String> nodos = new ArrayList<String>();
		String xml = "";

		// Hay que recorrerse la tabla de mensajes leídos
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null,
				null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Both fields are set on this instance before formatting, because each row
				// overwrites them.
				setuGuid(c.getString(c.getColumnIndex((SincMensajesLeidos.U_GUID))));
				setdFec(c.getString(c.getColumnIndex(("D_FEC"))));
				xml = getFormatXml();
				nodos.add(xml);
				c.moveToNext();
			}
		}
		c.close();
		dbAdapter.close();
		return nodos;
	}

}
