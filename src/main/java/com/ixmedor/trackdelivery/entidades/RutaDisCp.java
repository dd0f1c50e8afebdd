/*
 * Maps one row of RUTAS_DIS_CP, a V_COD_RUT_DIS value with its V_CP_INI and V_CP_FIN values, by
 * supplying the Entidad overrides for table, fields, content values and where clause. The row is
 * identified by U_GUID, which comes from Entidad.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class RutaDisCp extends Entidad
{
	public static final String TABLE = "RUTAS_DIS_CP";
	public static final String V_COD_RUT_DIS = "V_COD_RUT_DIS";
	public static final String V_CP_INI = "V_CP_INI";
	public static final String V_CP_FIN = "V_CP_FIN";
	
	private String vCodRutDis;
	private String vCpIni;
	private String vCpFin;
	
	@Override
	protected ContentValues getAbstractValues() 
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(V_COD_RUT_DIS, getvCodRutDis());
		contentValues.put(V_CP_INI, getvCpIni());
		contentValues.put(V_CP_FIN, getvCpFin());
		contentValues.put(U_GUID, getuGuid());
		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() 
	{
		// Same columns as the keys put in getAbstractValues, in the same order.
		return new String[]{V_COD_RUT_DIS, V_CP_INI, V_CP_FIN, U_GUID};
	}

	@Override
	protected String getAbstractWhere() 
	{
		// Quotes are doubled first, but LIKE still treats '%' and '_' in the GUID as wildcards
		// and, in SQLite, ignores ASCII case.
		return U_GUID + " like '" + escaparSql(getuGuid()) + "'";
	}
	
	// Doubles single quotes so the value can be embedded in a SQL literal; null stays null
	private static String escaparSql(String strValor)
	{
		return strValor == null ? null : strValor.replace("'", "''");
	}

	@Override
	protected String getAbstractTable() 
	{
		return TABLE;
	}

	public String getvCodRutDis() {
		return vCodRutDis;
	}

	public void setvCodRutDis(String vCodRutDis) {
		this.vCodRutDis = vCodRutDis;
	}

	public String getvCpIni() {
		return vCpIni;
	}

	public void setvCpIni(String vCpIni) {
		this.vCpIni = vCpIni;
	}

	public String getvCpFin() {
		return vCpFin;
	}

	public void setvCpFin(String vCpFin) {
		this.vCpFin = vCpFin;
	}
}
