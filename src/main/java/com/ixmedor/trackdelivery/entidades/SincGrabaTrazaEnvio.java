/*
 * Maps one row of SINC_GRABA_TRAZA_ENVIO: a shipment code, a reading-point code, a date-time
 * string and the GUID, handed to the Entidad base class through the overrides. It also offers a
 * static count of the rows currently stored, which opens the shared adapter from PDACliente, runs
 * a query and closes the adapter again.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;

public class SincGrabaTrazaEnvio extends Entidad{
	public static final String TABLE = "SINC_GRABA_TRAZA_ENVIO";
	
	public static final String V_ENVIO = "V_ENVIO";
	public static final String V_COD_PUN_LEC = "V_COD_PUN_LEC";
	public static final String D_FECHA_HORA = "D_FECHA_HORA";

	private String vEnvio;
	private String vCodPunLec;
	private String dFechaHora;
	
	@Override
	protected ContentValues getAbstractValues() {

		ContentValues lValores = new ContentValues();
		lValores.put(V_ENVIO, getvEnvio());
		lValores.put(V_COD_PUN_LEC, getvCodPunLec());
		lValores.put(D_FECHA_HORA, getdFechaHora());
		lValores.put(U_GUID, getuGuid());
		return lValores;
	}
	
	@Override
	protected String[] getAbstractFields() {
		// Lists the same four columns, in the same order, as getAbstractValues puts into the
		// ContentValues.
		return new String []{V_ENVIO,V_COD_PUN_LEC,D_FECHA_HORA,U_GUID};
	}

	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	/**
	 * Returns the number of rows in the table. The adapter must be opened before the query and is
	 * closed in the finally block whatever happens.
	 */
	public static int getBultosLeidos(Context pActivity) {
		Cursor lCursor = null;
		int lCount = 0;
		try {
			PDACliente.getInstanceDBAdapter(pActivity).open(false);

			// Only one column is selected, because the result is used just for its row count.
			String lQuery = "Select " + V_COD_PUN_LEC + " from " + TABLE;

			lCursor = PDACliente.getInstanceDBAdapter(pActivity).query(
					lQuery);
			lCount = lCursor.getCount();
			
		} catch (Exception e) {
			// Any failure, including from open or query, is rethrown unchecked, so callers get no
			// zero result on error.
			throw new RuntimeException(e);
		} finally {
			// The cursor is null if open or query threw, hence the check before closing it.
			if (lCursor != null) {
				lCursor.close();
			}
			// Errors from closing the adapter are swallowed, so they cannot hide the count or the
			// original exception.
			try {
				PDACliente.getInstanceDBAdapter(pActivity).close();
			} catch (Exception e) {
			}
		}
		return lCount;
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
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
