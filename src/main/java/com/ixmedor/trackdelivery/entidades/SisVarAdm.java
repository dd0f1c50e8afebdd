/*
 * Represents a named general application variable (V_NOM, V_VALOR) in SIS_VAR_ADM and provides a
 * static lookup of its value by name. The lookup opens the shared PDACliente database adapter,
 * runs a query and reads the first row. It closes the cursor and the adapter in finally, and logs
 * failures through LogManager instead of throwing.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.LogManager;

/**
 * Variables generales de la aplicaci√≥n.
 */
public class SisVarAdm extends Entidad {
	public static final String TABLE = "SIS_VAR_ADM";

	public static final String V_NOM = "V_NOM";
	public static final String V_VALOR = "V_VALOR";

	private String vNom;
	private String vValor;

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(V_NOM, this.getvNom());
		initialValues.put(V_VALOR, this.getvValor());
		initialValues.put(U_GUID, this.getuGuid());
		return initialValues;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { V_NOM, V_VALOR, U_GUID };
	}

	@Override
	protected String getAbstractWhere() {
		// Unlike the sync entities, the pattern has no % wildcards, so the guid must match the
		// whole value; String.valueOf turns a null guid into the text null.
		return "U_GUID like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
	}

	/**
	 * Obtiene el valor de una variable general.
	 * @param variableGeneral	Nombre de la variable general.
	 * @return	El valor de la variable general.
	 */
	public static String getSisVarAdmValue(String variableGeneral, Context context) {
		// Returned unchanged when no row has that name or the query fails, so in those cases
		// callers get an empty string rather than null.
		String valor = "";
		Cursor cursor = null;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			// Se escapan las comillas simples para no romper la sentencia SQL
			String nombreEscapado = variableGeneral == null ? null : variableGeneral.replace("'", "''");
			// A name such as it's becomes 'it''s' in the query; a null name is concatenated as the
			// text null.
			cursor = PDACliente.getInstanceDBAdapter(context).query("Select V_VALOR from SIS_VAR_ADM where V_NOM = '" + nombreEscapado + "'");
			// If several rows share the name, only the first returned row is read.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				valor = cursor.getString(cursor.getColumnIndex("V_VALOR"));
			}
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener el valor de la variable general: " + variableGeneral + ". ");
		} finally {
			// Closed in finally so the cursor is released on both the success path and the error
			// path.
			if (cursor != null) {
				cursor.close();
			}
			try {
				PDACliente.getInstanceDBAdapter(context).close();
			} catch (Exception e) {
				LogManager.getInstance().logError("", e);
			}
		}
		return valor;
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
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
