/*
 * Reads every row of the table named by a SincEntregaEnvios entity and turns each row into one
 * self-closing SINC_ENTREGA_ENVIOS XML element. abstractGetSincro joins the elements into one
 * string, and abstractGetNodos keeps them as a list. Each reader opens the adapter and walks a
 * cursor. For each row it copies the columns into the instance fields through the setters, then
 * calls the inherited getFormatXml before moving to the next row. abstractGetXml builds the
 * element only from those fields, so the fields act as shared per-row state. Two reads running at
 * once on one instance would overwrite each other's values.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEntregaEnvios extends TipoSincro {

	/**
	 * Element name written first by abstractGetXml. It is static and not final, so any code can
	 * reassign it for every instance at once.
	 */
	public static String NODE = "SINC_ENTREGA_ENVIOS";
	/**
	 * Supplies the table name and the column list used by both queries. It is set by the
	 * constructor through setEntidad.
	 */
	protected SincEntregaEnvios entidad;
	
	/**
	 * These per-row values are overwritten for each cursor row, so after a read they still hold
	 * the last row's data.
	 */
	private String vNom;
	private String vDni;
	private String vObs;
	private String vTipoEntr;
	private String vLatitud;
	private String vLongitud;
	private int iBul;
	private float fPeso;

	public SincroEntregaEnvios(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		setEntidad(new SincEntregaEnvios());
	}

	@Override
	protected String abstractGetSincro() {
		// Stays empty when the query returns no rows, so an empty table yields an empty string.
		String sincro = "";

		// The adapter is opened here and closed at the end of the method, after the cursor has
		// been closed.
		dbAdapter.openForThread(true);
		// The where, grouping, having, ordering and limit arguments are all null, so every row is
		// read in no guaranteed order.
		Cursor c=dbAdapter.query(true,entidad.getTable(),entidad.getFields(),
									  null, //where
									  null,
									  null, //groupby
									  null, //having
									  null, //orderby
									  null);//limit
		if (c != null && c.getCount()>0) {
			c.moveToFirst();
			while(!c.isAfterLast()){
				// The date and GUID are stored as read. The text columns below pass through
				// reemplazarCaracteresXml before abstractGetXml places them inside single-quoted
				// attributes. The bundle count and weight are read as numbers.
				setdFec(c.getString(c.getColumnIndex("D_FEC")));
				setuGuid(c.getString(c.getColumnIndex(SincEntregaEnvios.U_GUID)));
				setvDni(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI"))));
				setvNom(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM"))));
				setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));
				setvTipoEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_ENTR"))));
				setvLatitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LATITUD"))));
				setvLongitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LONGITUD"))));
				setiBul(c.getInt(c.getColumnIndex("I_BUL")));
				setfPeso(c.getFloat(c.getColumnIndex("F_PESO")));
				
				// Every setter for this row must run before this call, because the element is
				// built from the fields as they stand at this moment.
				sincro += getFormatXml();
				c.moveToNext();
			}
		}
		
		c.close();
		dbAdapter.close();
		
		return sincro;
	}
	
	@Override
	protected List<String> abstractGetNodos() {
		// Holds one entry per row, in cursor order, and is returned empty when the table has no
		// rows.
		List<String> nodos=new ArrayList<String>();
		// Uses the same open, query and column mapping as abstractGetSincro; only the way each
		// element is collected differs.
		dbAdapter.openForThread(true);
		Cursor c=dbAdapter.query(true,entidad.getTable(),entidad.getFields(),
								  null, //where
								  null,
								  null, //groupby
								  null, //having
								  null, //orderby
								  null);//limit
		if (c != null && c.getCount()>0) {
			c.moveToFirst();
			while(!c.isAfterLast()){
				setdFec(c.getString(c.getColumnIndex("D_FEC")));
				setuGuid(c.getString(c.getColumnIndex(SincEntregaEnvios.U_GUID)));
				setvDni(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI"))));
				setvNom(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM"))));
				setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));
				setvTipoEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_ENTR"))));
				setvLatitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LATITUD"))));
				setvLongitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LONGITUD"))));
				setiBul(c.getInt(c.getColumnIndex("I_BUL")));
				setfPeso(c.getFloat(c.getColumnIndex("F_PESO")));
				
				nodos.add(getFormatXml());
				c.moveToNext();
			}
		}
		
		c.close();
		dbAdapter.close();
		
		return nodos;
	}

	@Override
	protected String abstractGetXml() {
		// Each value is concatenated between single quotes, so a null String field appears as the
		// text null. For example, iBul 3 and fPeso 2.5 give I_BUL='3' F_PESO='2.5', and a GUID of
		// {AB12} is written as AB12.
		String nodo = "<"+SincroEntregaEnvios.NODE
				
				// GUID without braces
				+" "+SincEntregaEnvios.U_GUID
				+"='"+Funciones.reemplazarCadenas(
						new String[] {"\\{", "\\}"},
						"",
						getuGuid()) +"'"
			
				+" V_NOM"
				+"='"+getvNom()+"'"
				
				+" V_DNI"
				+"='"+getvDni()+"'"
				
				+" V_OBS"
				+"='"+getvObs()+"'"
				
				+" V_TIPO_ENTR"
				+"='"+getvTipoEntr()+"'"
				
				+" V_LATITUD"
				+"='"+getvLatitud()+"'"
				
				+" V_LONGITUD"
				+"='"+getvLongitud()+"'"
				
				+" D_FEC"
				+"='"+getdFec()+"'"
				
				+" I_BUL"
				+"='"+getiBul()+"'"
				
				+" F_PESO"
				+"='"+getfPeso()+"'"
				
				+" />";
		
		return nodo;
	}

	public float getfPeso() {
		return fPeso;
	}

	public int getiBul() {
		return iBul;
	}

	public String getvDni() {
		return vDni;
	}

	public String getvLatitud() {
		return vLatitud;
	}

	public String getvLongitud() {
		return vLongitud;
	}

	public String getvNom() {
		return vNom;
	}

	public String getvObs() {
		return vObs;
	}

	public String getvTipoEntr() {
		return vTipoEntr;
	}

	/**
	 * Both queries take their table and column list from whatever entity is set here.
	 */
	protected void setEntidad(SincEntregaEnvios entidad) {
		this.entidad = entidad;
	}

	public void setfPeso(float fPeso) {
		this.fPeso = fPeso;
	}

	public void setiBul(int iBul) {
		this.iBul = iBul;
	}

	public void setvDni(String vDni) {
		this.vDni = vDni;
	}

	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}
	
	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}
	
	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	public void setvTipoEntr(String vTipoEntr) {
		this.vTipoEntr = vTipoEntr;
	}
}
