/*
 * Holds one routing entry of a reading point from PUNTO_LECT_RUTA_ENC, and the Entidad hooks
 * describe its columns and its GUID filter. selectRutasEnc loads every entry for one reading-point
 * code into a list. It opens the PDACliente adapter before the query and closes the cursor and the
 * adapter in finally.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.ArrayList;

/**
 * Rutas de encaminamiento de los diferentes puntos.
 */
public class RutaEnc extends Entidad {

	public static final String TABLE = "PUNTO_LECT_RUTA_ENC";
	public static final String V_COD_PUN_LEC = "V_COD_PUN_LEC";
	public static final String V_RUTA_ENC = "V_RUTA_ENC";

	private String vCodPunLec;
	private String vRutaEnc;

	public RutaEnc() {
	}

	/**
	 * Used only by selectRutasEnc to build one entity per cursor row; the GUID is not set here.
	 */
	private RutaEnc(String vCodPuntoLect, String vRutaEnc) {
		this.vCodPunLec = vCodPuntoLect;
		this.vRutaEnc = vRutaEnc;
	}

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();

		valores.put(V_COD_PUN_LEC, getvCodPunLec());
		valores.put(V_RUTA_ENC, getvRutaEnc());
		valores.put(U_GUID, getuGuid());

		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { V_COD_PUN_LEC, V_RUTA_ENC, U_GUID };
	}

	@Override
	protected String getAbstractWhere() {
		// Whole-value LIKE on the GUID, with no wildcards.
		return "U_GUID like '" + getuGuid() + "'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	/** Duplica las comillas simples para poder incluir el valor en un literal SQL. */
	private static String escaparComillas(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Obtiene las rutas de encaminamiento asociadas a un punto de lectura.
	 * 
	 * @param codPuntoLect Código del punto de lectura.
	 */
	public static ArrayList<RutaEnc> selectRutasEnc(Context ctx, String codPuntoLect) {
		// Returned even on failure, so callers get an empty list when no row matches and a partial
		// list if an error occurs midway through the rows.
		ArrayList<RutaEnc> arrayAux = new ArrayList<RutaEnc>();

		Cursor cursor = null;

		try {
			PDACliente.getInstanceDBAdapter(ctx).open(false);
			String query = "Select " + V_COD_PUN_LEC + ", " + V_RUTA_ENC + " from " + TABLE + " where "
					+ V_COD_PUN_LEC + " = '" + escaparComillas(codPuntoLect) + "'";

			// A null cursor throws on the next call and ends in the catch, leaving the list empty.
			cursor = PDACliente.getInstanceDBAdapter(ctx).query(query);
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				// Walks the rows in cursor order, one RutaEnc per row, with no de-duplication.
				while (!cursor.isAfterLast()) {
					arrayAux.add(new RutaEnc(cursor.getString(cursor.getColumnIndex(V_COD_PUN_LEC)),
							cursor.getString(cursor.getColumnIndex(V_RUTA_ENC))));

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la ruta de encaminamiento.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Failures while closing the adapter are silently ignored, unlike a query failure,
			// which is logged.
			try {
				PDACliente.getInstanceDBAdapter(ctx).close();
			} catch (Exception ex) {
			}
		}
		return arrayAux;
	}

	public String getvCodPunLec() {
		return vCodPunLec;
	}

	public String getvRutaEnc() {
		return vRutaEnc;
	}

	public void setvCodPunLec(String vPuntoLect) {
		this.vCodPunLec = vPuntoLect;
	}

	public void setvRutaEnc(String vRutaEnc) {
		this.vRutaEnc = vRutaEnc;
	}

}
