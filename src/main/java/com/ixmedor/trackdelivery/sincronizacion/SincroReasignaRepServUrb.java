/*
 * Converts each row of the table described by a SincReasignaRepServUrb entity into a
 * SINC_REASIGNA_REP_SERV_URB element carrying the GUID and V_COD_REP. Each query method opens the
 * adapter for the thread, fills uGuid and vCodRep from the current row, asks getFormatXml for the
 * element and closes the adapter. abstractGetSincro concatenates the elements, while
 * abstractGetNodos lists them one per row.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincReasignaRepServUrb;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroReasignaRepServUrb extends TipoSincro {

	public final static String NODE = "SINC_REASIGNA_REP_SERV_URB";

	/**
	 * Column value of the row being converted, overwritten on each pass of the loops.
	 */
	private String vCodRep;
	/**
	 * Supplies the table name and column list for both queries.
	 */
	private final SincReasignaRepServUrb entidad;

	/**
	 * Constructora de la clase
	 * @param dbAdapter Adapter con la conexión a la base de datos
	 */
	public SincroReasignaRepServUrb(DBAdapter dbAdapter) {
		super();
		
		this.dbAdapter = dbAdapter;
		this.entidad = new SincReasignaRepServUrb();
	}

	@Override
	protected String abstractGetSincro() {
		String sincronizacion = "";
		String xmlReasigna;

		dbAdapter.openForThread(false);
		Cursor cursorReasignacion = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

		// A null or empty cursor skips the loop, giving an empty string here and an empty list in
		// abstractGetNodos.
		if(cursorReasignacion != null && cursorReasignacion.getCount() > 0){
			cursorReasignacion.moveToFirst();
			while (!cursorReasignacion.isAfterLast()) {

				// Both values are stored as read, with no call to reemplazarCaracteresXml. Braces
				// are removed only when the element is built.
				this.setuGuid(cursorReasignacion.getString(cursorReasignacion.getColumnIndex(SincReasignaRepServUrb.U_GUID)));
				this.setvCodRep(cursorReasignacion.getString(cursorReasignacion.getColumnIndex("V_COD_REP")));
				xmlReasigna = this.getFormatXml();
				sincronizacion += xmlReasigna;
				cursorReasignacion.moveToNext();
			}
		}

		cursorReasignacion.close();
		// Closes the adapter opened for this thread at the start of the method.
		dbAdapter.close();
		return sincronizacion;
	}

	@Override
	protected String abstractGetXml() {
		// The brace patterns are applied to both values, so a GUID {7F-2A} and a code {R1} give
		// U_GUID='7F-2A' and V_COD_REP='R1'.
		String[] patronesAEliminar = new String[]{"\\{", "\\}"};
		return "<"+NODE+" "+SincReasignaRepServUrb.U_GUID+"='" + Funciones.reemplazarCadenas(patronesAEliminar, "", this.getuGuid()) + "' V_COD_REP= '" + Funciones.reemplazarCadenas(patronesAEliminar, "", this.getvCodRep()) + "' />";
	}
	
	@Override
	protected List<String> abstractGetNodos() {
		// Same reading as abstractGetSincro, but each row's element becomes its own list entry.
		List<String> nodos = new ArrayList<>();
		String xmlReasigna;

		dbAdapter.openForThread(false);
		Cursor cursorReasignacion = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

		if(cursorReasignacion != null && cursorReasignacion.getCount() > 0){
			cursorReasignacion.moveToFirst();
			while (!cursorReasignacion.isAfterLast()) {

				this.setuGuid(cursorReasignacion.getString(cursorReasignacion.getColumnIndex(SincReasignaRepServUrb.U_GUID)));
				this.setvCodRep(cursorReasignacion.getString(cursorReasignacion.getColumnIndex("V_COD_REP")));
				xmlReasigna = this.getFormatXml();
				nodos.add(xmlReasigna);
				cursorReasignacion.moveToNext();
			}
		}

		cursorReasignacion.close();
		dbAdapter.close();
		return nodos;
	}

	public String getvCodRep() {
		return vCodRep;
	}

	public void setvCodRep(String vCodRep) {
		this.vCodRep = vCodRep;
	}
}
