/*
 * Builds synchronization XML from every row of the SincAceptaServUrb entity's table, one
 * self-closing SINC_ACEPTA_SERV_URB element per row. Each element carries only the row's GUID,
 * with its curly braces removed. abstractGetSincro joins the elements into one string, while
 * abstractGetNodos returns them as a list. Both open the database for the current thread and close
 * it when done.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincAceptaServUrb;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroAceptaServUrb extends TipoSincro {

	/** Etiqueta del sincronización de servicio aceptado. */
	public static final String		NODE	= "SINC_ACEPTA_SERV_URB";

	private final SincAceptaServUrb	entidad;

	public SincroAceptaServUrb(DBAdapter p_dbAdapter) {
		dbAdapter = p_dbAdapter;
		entidad = new SincAceptaServUrb();
	}

	@Override
	protected String abstractGetSincro() {
		String xml = "";

		dbAdapter.openForThread(false);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// The GUID lives in inherited state that abstractGetXml reads through getuGuid, so
				// it has to be set before getFormatXml is called for the row.
				setuGuid(cursor.getString(cursor.getColumnIndex(SincAceptaServUrb.U_GUID)));

				xml = xml + getFormatXml();

			}
		}
		cursor.close();
		dbAdapter.close();

		return xml;
	}

	@Override
	protected String abstractGetXml() {
		// Strips the escaped { and } patterns from the GUID, so {A1B2} is written as A1B2.
		return "<" + NODE + " " + SincAceptaServUrb.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{ "\\{",
				"\\}" }, "", getuGuid()) + "' />";
	}

	@Override
	protected List<String> abstractGetNodos() {
		List<String> xml = new ArrayList<String>();

		dbAdapter.openForThread(false);
		Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				setuGuid(cursor.getString(cursor.getColumnIndex(SincAceptaServUrb.U_GUID)));

				xml.add(getFormatXml());
			}
		}
		cursor.close();
		dbAdapter.close();

		return xml;
	}

}
