/*
 * Reads and stores named general settings kept as name/value rows in VAR_GEN. getVarGenValue
 * fetches any setting by name. estaRecogidaAsignada and estaEnvioAsignado each read one fixed
 * setting and compare it with a state passed in. All three open the adapter, read only the first
 * row, and close the cursor and adapter in finally, logging errors instead of throwing them.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.LogManager;

public class VarGen extends Entidad {
	
	public static final String V_NOM = "V_NOM";
	public static final String V_VALOR = "V_VALOR";
	public static final String TABLE = "VAR_GEN";

	private String vNom;
	private String vValor;
	
	/**
	 * True only when the value of setting EstAsigRepR equals ultimoEstadoRecogida. For example, a
	 * stored X with argument X gives true, and argument Y or null gives false. A missing row, a
	 * NULL value or a caught exception also gives false.
	 */
	public static boolean estaRecogidaAsignada(String ultimoEstadoRecogida, Context context) {
		Cursor cursor = null;
		String vValor = "";
		boolean recogidaAsignada = false;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			String sql = "Select " + V_VALOR + " from " + TABLE + 
						" where " + V_NOM + " = 'EstAsigRepR'";
			cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				vValor = cursor.getString(cursor.getColumnIndex(V_VALOR));
			}
			else {vValor = "";}
			
			// String.equals is used, so case and surrounding spaces must match exactly.
			if(vValor != null && vValor.equals(ultimoEstadoRecogida)) recogidaAsignada = true;
			else recogidaAsignada = false;
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la descripcion del tipo de estado de la recogida.", e);
		} finally {
			// The cursor is closed before the inner try, and closing the adapter is attempted
			// whether or not the query succeeded.
			if(cursor != null) cursor.close();
			try{
				PDACliente.getInstanceDBAdapter(context).close();
			}catch (Exception e) {
				LogManager.getInstance().logError("", e);
			}
		}
		
		return recogidaAsignada;
	}
	
	/**
	 * Same check against the setting EstAsigRep: true only on an exact match with
	 * ultimoEstadoEnvio, false otherwise or on error.
	 */
	public static boolean estaEnvioAsignado(String ultimoEstadoEnvio, Context context) {
		Cursor cursor = null;
		String vValor = "";
		boolean envioAsignado = false;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			String sql = "Select " + V_VALOR + " from " + TABLE + 
						" where " + V_NOM + " = 'EstAsigRep'";
			cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				vValor = cursor.getString(cursor.getColumnIndex(V_VALOR));
			}
			else {vValor = "";}
			
			if(vValor != null && vValor.equals(ultimoEstadoEnvio)) envioAsignado = true;
			else envioAsignado = false;
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la descripcion del tipo de estado del envío.", e);
		} finally {
			if(cursor != null) cursor.close();
			try{
				PDACliente.getInstanceDBAdapter(context).close();
			}catch (Exception e) {
				LogManager.getInstance().logError("", e);
			}
		}
		
		return envioAsignado;
	}
	
	
	/**
	 * Returns the value of the named setting, or "" when there is no row or an error is caught. It
	 * returns null when the row exists but its value is NULL.
	 */
	public static String getVarGenValue(String vNom, Context context) {
		Cursor cursor = null;
		String vValor = "";
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			// Quotes are doubled so the value stays inside the SQL literal
			String nomEscapado = vNom == null ? null : vNom.replace("'", "''");
			// Matching uses = rather than LIKE, so % and _ in the name are plain characters.
			String sql = "Select " + V_VALOR + " from " + TABLE + 
						" where " + V_NOM + " = '" + nomEscapado + "'";
			cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				vValor = cursor.getString(cursor.getColumnIndex(V_VALOR));
			}
			else {vValor = "";}
		} catch (Exception e) {
			// The name is put in the log message so a failed lookup shows which setting it was.
			LogManager.getInstance().logError("No se ha podido obtener el valor de la variable general: " + vNom + ". ", e);
		} finally {
			if(cursor != null) cursor.close();
			try{
				PDACliente.getInstanceDBAdapter(context).close();
			}catch (Exception e) {
				LogManager.getInstance().logError("", e);
			}
		}
		
		return vValor;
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
		values.put(V_NOM, this.getvNom());
		values.put(V_VALOR, this.getvValor());
		values.put(U_GUID, this.getuGuid());
		return values;
	}
	
	protected String[] getAbstractFields() {
		String[] fields = new String[3];
		fields[0] = V_NOM;
		fields[1] = V_VALOR;
		fields[2] = U_GUID;
		return fields;
	}

	public String getvNom() {
		return vNom;
	}

	public String getvValor() {
		return vValor;
	}

	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

	public void setvValor(String vValor) {
		this.vValor = vValor;
	}
}
