/*
 * Maps one row of RUTAS_DIS_TIPO_SERV, a pair of V_COD_RUT_DIS and V_COD_TIPO_SERV values. It
 * supplies the Entidad overrides for table, fields, content values and a where clause that finds
 * the row by its U_GUID.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class RutaDisTipoServ extends Entidad
{
	public static final String TABLE = "RUTAS_DIS_TIPO_SERV";
	public static final String V_COD_RUT_DIS = "V_COD_RUT_DIS";
	public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
	
	private String vCodRutDis;
	private String vCodTipoServ;
	
	@Override
	protected ContentValues getAbstractValues() 
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(V_COD_RUT_DIS, getvCodRutDis());
		contentValues.put(V_COD_TIPO_SERV, getvCodTipoServ());
		contentValues.put(U_GUID, getuGuid());
		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() 
	{
		// The order matches the keys put in getAbstractValues.
		return new String[]{V_COD_RUT_DIS, V_COD_TIPO_SERV, U_GUID};
	}

	@Override
	protected String getAbstractWhere() 
	{
		// Quotes are doubled first; LIKE still treats '%' and '_' in the GUID as wildcards.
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

	public String getvCodTipoServ() {
		return vCodTipoServ;
	}

	public void setvCodTipoServ(String vCodTipoServ) {
		this.vCodTipoServ = vCodTipoServ;
	}
}
