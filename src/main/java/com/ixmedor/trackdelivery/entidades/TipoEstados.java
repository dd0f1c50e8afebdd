/*
 * Maps state codes to their descriptions in TIPO_ESTADOS. The static getDescripcion opens the
 * database adapter, runs one query, reads the first row and then closes the cursor and the adapter
 * in finally. Instances supply the table name, GUID filter, value map and column list through the
 * getAbstract methods.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.LogManager;

public class TipoEstados extends Entidad {
	
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	public static final String TABLE = "TIPO_ESTADOS";

	private String vCod;
	private String vDes;
	
	/**
	 * Returns V_DES from the first row whose V_COD matches, or "" when no row matches or an
	 * exception is caught and logged. SQLite's LIKE ignores ASCII case, so a1 also finds A1.
	 */
	public static String getDescripcion(String vCodEstado, Context context) {
		Cursor cursor = null;
		String vDes = "";
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			// Quotes are doubled so the value stays inside the SQL literal
			String codEscapado = vCodEstado == null ? null : vCodEstado.replace("'", "''");
			String sql = "Select " + V_DES + " from " + TABLE + 
						" where " + V_COD + " like '" + codEscapado + "'";
			cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				vDes = cursor.getString(cursor.getColumnIndex(V_DES));
			}
			else {vDes = "";}
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la descripcion del tipo de estado.", e);
		} finally {
			try{
				if (cursor != null) cursor.close();
				// Running in finally releases the adapter even when open or query threw; errors
				// while closing are logged, not rethrown.
				PDACliente.getInstanceDBAdapter(context).close();
			}catch (Exception e) {
				LogManager.getInstance().logError("", e);
			}
		}
		
		return vDes;
	}

	protected String getAbstractTable() {
		return TABLE;
	}

	/**
	 * Quotes in the GUID are doubled, e.g. ab'c gives U_GUID like 'ab''c'.
	 */
	protected String getAbstractWhere() {
		String guid = this.getuGuid();
		return U_GUID + " like '" + (guid == null ? null : guid.replace("'", "''")) + "'";
	}
	
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(V_COD, this.getvCod());
		values.put(V_DES, this.getvDes());
		values.put(U_GUID, this.getuGuid());
		return values;
	}
	
	protected String[] getAbstractFields() {
		String[] fields = new String[3];
		fields[0] = V_COD;
		fields[1] = V_DES;
		fields[2] = U_GUID;
		return fields;
	}

	public String getvCod() {
		return vCod;
	}

	public String getvDes() {
		return vDes;
	}

	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	public void setvDes(String vDes) {
		this.vDes = vDes;
	}
}
