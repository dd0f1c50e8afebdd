/*
 * Stores service types from TIPO_SERV and answers whether a code is a priority one. esPrioritario
 * opens the adapter, reads B_PRIORITARIO from the first matching row and closes in finally.
 * Instances provide the table name, GUID filter, values and column list for a single row.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;

public class TipoServ extends Entidad {
	
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	public static final String B_PRIORITARIO = "B_PRIORITARIO";
	public static final String TABLE = "TIPO_SERV";
	
	public static final String RED = "RED";
	public static final String H10 = "10";
	public static final String CC = "CC";

	private String vCod;
	private String vDes;
	private boolean bPrioritario;
	
	/**
	 * Starts false and stays false when no row matches or when an exception is caught and logged.
	 * Only a found row changes the result, through Funciones.stringToBoolean applied to the column
	 * read as text.
	 */
	public static boolean esPrioritario(Context context, String vCod) {
		boolean esPrioritario = false;
		Cursor cursor = null;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			// Quotes are doubled so the value stays inside the SQL literal
			String codEscapado = vCod == null ? null : vCod.replace("'", "''");
			String sql = "Select " + B_PRIORITARIO + " from " + TABLE + 
						" where " + V_COD + " like '" + codEscapado + "'";
			cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The column is read with getString, so a stored 1 or 0 reaches stringToBoolean as
				// the text "1" or "0".
				esPrioritario = Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(B_PRIORITARIO)));
			}
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la prioridad del tipo de estado.", e);
		} finally {
			try{
				if(cursor != null) {
					cursor.close();
				}
				PDACliente.getInstanceDBAdapter(context).close();
			}catch (Exception e) {
				LogManager.getInstance().logError("", e);
			}
		}
		
		return esPrioritario;
	}

	protected String getAbstractTable() {
		return TABLE;
	}

	protected String getAbstractWhere() {
		String guid = this.getuGuid();
		return U_GUID + " like '" + (guid == null ? null : guid.replace("'", "''")) + "'";
	}
	
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(V_COD, this.getvCod());
		values.put(V_DES, this.getvDes());
		// Stored by SQLite as 1 or 0; esPrioritario reads this column back as text.
		values.put(B_PRIORITARIO, this.isbPrioritario());
		values.put(U_GUID, this.getuGuid());
		return values;
	}
	
	protected String[] getAbstractFields() {
		String[] fields = new String[4];
		fields[0] = V_COD;
		fields[1] = V_DES;
		fields[2] = B_PRIORITARIO;
		fields[3] = U_GUID;
		return fields;
	}

	public String getvCod() {
		return vCod;
	}

	public String getvDes() {
		return vDes;
	}

	public boolean isbPrioritario() {
		return bPrioritario;
	}

	public void setbPrioritario(boolean bPrioritario) {
		this.bPrioritario = bPrioritario;
	}

	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	public void setvDes(String vDes) {
		this.vDes = vDes;
	}
}
