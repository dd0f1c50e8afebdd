/*
 * Maps incident codes to descriptions and flags held in TIPO_INCIDENCIAS. getDescripcion is a
 * static one-shot lookup: it opens the adapter, reads the first matching row and closes everything
 * in finally. An instance carries one row, made of five boolean flags, the applicability code, the
 * code, the description and the GUID. getAbstractValues writes that row, and getAbstractFields
 * names the same nine columns in the same order.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.LogManager;

public class TipoIncidencias extends Entidad {
	
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	public static final String B_ACTIVA = "B_ACTIVA";
	public static final String V_APLICABLE = "V_APLICABLE";
	public static final String B_MOVILIDAD = "B_MOVILIDAD";
	public static final String B_REQUIERE_OBS = "B_REQUIERE_OBS";
	public static final String B_SOLO_ADMI_PLAT = "B_SOLO_ADMI_PLAT";
	public static final String B_VERIFICA_LLAMADA = "B_VERIFICA_LLAMADA";
	
	/**
	 * One-letter codes kept as constants; vAplicable is stored as free text and is not checked
	 * against them here.
	 */
	public static final String TIPO_ENVIOS = "E";
	public static final String TIPO_RECOGIDAS = "R";
	public static final String TIPO_AMBOS = "A";
	
	public static final String TABLE = "TIPO_INCIDENCIAS";

	private String vCod;
	private String vDes;
	private boolean bActiva;
	private String vAplicable;
	private boolean bMovilidad;
	private boolean bRequiereObs;
	private boolean bSoloAdmiPlat;
	private boolean bVerifacaLlamada;
	
	/**
	 * Returns the description from the first row whose V_COD matches under SQLite LIKE. It returns
	 * "" when nothing matches or when an exception is caught and logged. A null code becomes the
	 * quoted text null, so it matches only a row whose code is that word.
	 */
	public static String getDescripcion(String vCodIncidencia, Context context) {
		Cursor cursor = null;
		String vDes = "";
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			// Quotes are doubled so the value stays inside the SQL literal
			String codEscapado = vCodIncidencia == null ? null : vCodIncidencia.replace("'", "''");
			String sql = "Select " + V_DES + " from " + TABLE + 
						" where " + V_COD + " like '" + codEscapado + "'";
			cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				vDes = cursor.getString(cursor.getColumnIndex(V_DES));
			}
			else {vDes = "";}
		} catch (Exception e) {
			LogManager.getInstance().logError("No se ha podido obtener la descripcion del tipo de incidencia.", e);
		} finally {
			try{
				// The cursor is closed before the adapter, and any error while closing is logged
				// instead of reaching the caller.
				if(cursor != null) {cursor.close();}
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

	protected String getAbstractWhere() {
		String guid = this.getuGuid();
		return U_GUID + " like '" + (guid == null ? null : guid.replace("'", "''")) + "'";
	}
	
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(V_COD, this.getvCod());
		values.put(V_DES, this.getvDes());
		// The flags are put as Boolean objects, which Android's SQLite binding stores as 1 or 0.
		values.put(B_ACTIVA, this.isbActiva());
		values.put(V_APLICABLE, this.getvAplicable());
		values.put(B_MOVILIDAD, this.isbMovilidad());
		values.put(B_REQUIERE_OBS, this.isbRequiereObs());
		values.put(B_SOLO_ADMI_PLAT, this.isbSoloAdmiPlat());
		values.put(B_VERIFICA_LLAMADA, this.isbVerifacaLlamada());
		values.put(U_GUID, this.getuGuid());
		return values;
	}
	
	protected String[] getAbstractFields() {
		// Nine columns, matching getAbstractValues entry for entry. Adding a column means growing
		// this array and putting the value there as well.
		String[] fields = new String[9];
		fields[0] = V_COD;
		fields[1] = V_DES;
		fields[2] = B_ACTIVA;
		fields[3] = V_APLICABLE;
		fields[4] = B_MOVILIDAD;
		fields[5] = B_REQUIERE_OBS;
		fields[6] = B_SOLO_ADMI_PLAT;
		fields[7] = B_VERIFICA_LLAMADA;
		fields[8] = U_GUID;
		return fields;
	}

	public String getvAplicable() {
		return vAplicable;
	}

	public void setvAplicable(String vAplicable) {
		this.vAplicable = vAplicable;
	}

	public boolean isbActiva() {
		return bActiva;
	}

	public boolean isbMovilidad() {
		return bMovilidad;
	}

	public boolean isbRequiereObs() {
		return bRequiereObs;
	}

	public boolean isbSoloAdmiPlat() {
		return bSoloAdmiPlat;
	}

	public boolean isbVerifacaLlamada() {
		return bVerifacaLlamada;
	}

	public void setbActiva(boolean bActiva) {
		this.bActiva = bActiva;
	}

	public void setbMovilidad(boolean bMovilidad) {
		this.bMovilidad = bMovilidad;
	}

	public void setbRequiereObs(boolean bRequiereObs) {
		this.bRequiereObs = bRequiereObs;
	}

	public void setbSoloAdmiPlat(boolean bSoloAdmiPlat) {
		this.bSoloAdmiPlat = bSoloAdmiPlat;
	}

	public void setbVerifacaLlamada(boolean bVerifacaLlamada) {
		this.bVerifacaLlamada = bVerifacaLlamada;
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
