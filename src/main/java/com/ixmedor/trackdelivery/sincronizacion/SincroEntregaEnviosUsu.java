/*
 * Reads every row of the table named by a SincEntregaEnviosUsu entity and emits one self-closing
 * SINC_ENTREGA_ENVIOS_USU XML element per row. Output comes either as one concatenated string from
 * abstractGetSincro or as a list from abstractGetNodos. Each reader opens the adapter and walks a
 * cursor, loading each row into the instance fields through the setters. It then calls the
 * inherited getFormatXml, and abstractGetXml builds the element from those fields. The fields are
 * overwritten row by row, so one instance serves one read at a time.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosUsu;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEntregaEnviosUsu extends TipoSincro {

	/**
	 * Static and not final, so any assignment changes the element name for every instance.
	 */
	public static String NODE = "SINC_ENTREGA_ENVIOS_USU";
	/**
	 * Provides the table and column list for both queries; it is set through setEntidad in the
	 * constructor.
	 */
	protected SincEntregaEnviosUsu entidad;
	
	/**
	 * Per-row values, overwritten for each row; after a read they hold the last row.
	 */
	private String vNom;
	private String vDni;
	private String vObs;
	private String vTipoEntr;
	private String vLatitud;
	private String vLongitud;
	private int iBul;
	private float fPeso;

	public SincroEntregaEnviosUsu(DBAdapter dbAdapter) {
		super();
		this.dbAdapter = dbAdapter;
		setEntidad(new SincEntregaEnviosUsu());
	}

	@Override
	protected String abstractGetSincro() {
		// An empty table leaves this as an empty string.
		String sincro = "";

		// The adapter stays open for the whole cursor walk and is closed after the cursor.
		dbAdapter.openForThread(true);
		// All the trailing query arguments are null, so every row is returned with no set order.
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
				// The GUID column name comes from SincEntregaEnvios.U_GUID, not from the
				// SincEntregaEnviosUsu entity whose table is queried. The text columns that follow
				// pass through reemplazarCaracteresXml, while the date and GUID do not.
				setuGuid(c.getString(c.getColumnIndex(SincEntregaEnvios.U_GUID)));
				setvDni(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI"))));
				setvNom(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM"))));
				setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));
				setvTipoEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_ENTR"))));
				setvLatitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LATITUD"))));
				setvLongitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LONGITUD"))));
				setiBul(c.getInt(c.getColumnIndex("I_BUL")));
				setfPeso(c.getFloat(c.getColumnIndex("F_PESO")));
				
				// Runs only after every setter for this row, since the element is built from the
				// current field values.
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
		// One element per row in cursor order; empty when there are no rows.
		List<String> nodos=new ArrayList<String>();
		// Uses the same open, query and mapping as abstractGetSincro.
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
		// The GUID attribute is also named from SincEntregaEnvios.U_GUID. Each value sits between
		// single quotes, so a null String field prints as null. For example, iBul 4 and fPeso 3.0
		// give I_BUL='4' F_PESO='3.0'.
		String nodo = "<"+SincroEntregaEnviosUsu.NODE
				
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
	 * Both queries read their table name and fields from the entity set here.
	 */
	protected void setEntidad(SincEntregaEnviosUsu entidad) {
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
