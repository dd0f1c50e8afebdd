/*
 * Represents ENVIOS_RUTA_DIS_NO_ASIGNABLES rows, which are matched on V_COD_AGE_CARGO and
 * V_ALBARAN rather than on a GUID. isEnvioAsignable splits a scanned envío code into that pair and
 * reports it as not assignable when the pair is already in the table. getWhereDelete supplies the
 * condition that selects rows dated before today.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;

public class RutaDisEnvNoAsig extends Entidad
{
	public static final String TABLE = "ENVIOS_RUTA_DIS_NO_ASIGNABLES";
	public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
	public static final String V_ALBARAN = "V_ALBARAN";
	public static final String D_FECHA = "D_FECHA";
	
	private String vCodAgeCargo;	
	private String vAlbaran;	
	private String dFecha;	
	
	public RutaDisEnvNoAsig()
	{		
	}
	
	/**
	 * D_FECHA is stored as dd/MM/yyyy. It is rearranged to yyyyMMdd, the form today is written in,
	 * so that the text comparison follows calendar order.
	 */
	public static String getWhereDelete() 
	{
		// The comparison is strict, so rows dated today are kept.
		return "substr(" + D_FECHA + ",7,4)||substr(" + D_FECHA + ",4,2)||substr(" + D_FECHA + ",1,2) < '"
				+ Funciones.dateToString(Funciones.getFechaHoy(), "yyyyMMdd") + "'";
	}	
	
	@Override
	protected ContentValues getAbstractValues() 
	{
		// No U_GUID is written here; getAbstractWhere finds the row by the two code columns
		// instead.
		ContentValues contentValues = new ContentValues();
		contentValues.put(V_COD_AGE_CARGO, getvCodAgeCargo());
		contentValues.put(V_ALBARAN, getvAlbaran());
		contentValues.put(D_FECHA, getdFecha());
		return contentValues;
	}

	@Override
	protected String[] getAbstractFields() 
	{
		return new String[]{V_COD_AGE_CARGO, V_ALBARAN, D_FECHA};
	}

	@Override
	protected String getAbstractWhere() 
	{
		return V_COD_AGE_CARGO + " = '" + escaparSql(getvCodAgeCargo()) + "' and " +
			   V_ALBARAN + " = '" + escaparSql(getvAlbaran()) + "'";
	}
	
	// Doubles single quotes so the value can be embedded in a SQL literal; null stays null
	private static String escaparSql(String strValor)
	{
		return strValor == null ? null : strValor.replace("'", "''");
	}
	
	/**
	 * The code must have at least 16 characters: characters 0–5 become the V_COD_AGE_CARGO value
	 * and 6–15 the V_ALBARAN value. For example, 'AAAAAA1234567890' looks up 'AAAAAA' and
	 * '1234567890'. A shorter or null code throws before the try block. A matching row gives
	 * false, and a query failure is logged and leaves the answer true.
	 */
	public static boolean isEnvioAsignable(Context context, String strEnvio)
	{
		boolean boAsignable = true;
		// Single quotes doubled so the scanned code cannot break out of the SQL literal
		String strAgeCargo = strEnvio.substring(0, 6).replace("'", "''");
		String strAlbaran = strEnvio.substring(6, 16).replace("'", "''");
		
		Cursor c = null;
	
		try
		{
			PDACliente.getInstanceDBAdapter(context).open(false);
			
			c = PDACliente.getInstanceDBAdapter(context).query("Select " + V_ALBARAN + " from " + TABLE + 
					   										   " where " + V_COD_AGE_CARGO + " = '" + strAgeCargo + "' and " +
					   										   V_ALBARAN + " = '" + strAlbaran + "'");
			
			if(c != null)
			{
				if(c.getCount() > 0)
				{
					boAsignable = false;
				}
				
				c.close();
			}
		}		
		catch(Exception e)
		{
			LogManager.getInstance().logError("No se ha podido obtener el envío no asignable", e);
		}
		finally
		{
			try 
			{
				// Runs whether or not the query failed; an error while closing is only logged and
				// does not change the result.
				PDACliente.getInstanceDBAdapter(context).close();
			}
			catch (Exception e) 
			{
				LogManager.getInstance().logError("", e);
			}		
		}
		
		return boAsignable;
	}

	@Override
	protected String getAbstractTable() 
	{
		return TABLE;
	}

	public String getvCodAgeCargo() {
		return vCodAgeCargo;
	}

	public void setvCodAgeCargo(String vCodAgeCargo) {
		this.vCodAgeCargo = vCodAgeCargo;
	}

	public String getvAlbaran() {
		return vAlbaran;
	}

	public void setvAlbaran(String vAlbaran) {
		this.vAlbaran = vAlbaran;
	}

	public String getdFecha() {
		return dFecha;
	}

	public void setdFecha(String dFecha) {
		this.dFecha = dFecha;
	}
}
