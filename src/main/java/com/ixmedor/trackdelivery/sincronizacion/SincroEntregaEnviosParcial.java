/*
 * Reads every row of the table named by a SincEntregaEnviosParcial entity and turns each row into
 * one self-closing SINC_ENTREGA_ENVIOS_PARCIAL XML element. abstractGetSincro concatenates the
 * elements, and abstractGetNodos returns them as a list. Both readers open the adapter, step
 * through a cursor and copy each column into the instance fields. They then call the inherited
 * getFormatXml, whose output abstractGetXml builds from those fields. Because the fields hold only
 * the current row, all setters for a row must run before its element is produced.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosParcial;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEntregaEnviosParcial extends TipoSincro {

	/**
	 * Final, so the element name written by abstractGetXml cannot be changed at run time.
	 */
	public static final String NODE = "SINC_ENTREGA_ENVIOS_PARCIAL";
	/**
	 * Final and assigned once in the constructor. Its table name and field list drive both
	 * queries.
	 */
	private final SincEntregaEnviosParcial entidad;
	
	/**
	 * Per-row values; each cursor row overwrites them, and after a read they keep the last row's
	 * data.
	 */
	private String vNom;
	private String vDni;
	private String vObs;
	private String vTipoEntr;
	private String vLatitud;
	private String vLongitud;
	/**
	 * Filled from the V_MOTIVO column and written as the last attribute of each element.
	 */
	private String vMotivo;
	private int iBul;
	private float fPeso;

	public SincroEntregaEnviosParcial(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		entidad = new SincEntregaEnviosParcial();
	}

	@Override
	protected String abstractGetSincro() {
		// Returned empty when the query finds no rows.
		String sincro = "";

		// Opened here and closed once the cursor has been closed at the end of the method.
		dbAdapter.openForThread(true);
		// Null selection, grouping, having, ordering and limit arguments read every row, with no
		// guaranteed order.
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
				// The date and GUID are kept as read. Every other text column, including V_MOTIVO,
				// passes through reemplazarCaracteresXml before it lands inside a single-quoted
				// attribute. The bundle count and weight are read as int and float.
				setdFec(c.getString(c.getColumnIndex("D_FEC")));
				setuGuid(c.getString(c.getColumnIndex(SincEntregaEnviosParcial.U_GUID)));
				setvDni(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI"))));
				setvNom(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM"))));
				setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));
				setvTipoEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_ENTR"))));
				setvLatitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LATITUD"))));
				setvLongitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LONGITUD"))));
				setiBul(c.getInt(c.getColumnIndex("I_BUL")));
				setfPeso(c.getFloat(c.getColumnIndex("F_PESO")));
				setvMotivo(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_MOTIVO"))));
				
				// Must follow all setters for the current row, because the element reflects the
				// fields at this moment.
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
		// One element per row, in cursor order; an empty table gives an empty list.
		List<String> nodos=new ArrayList<String>();
		// Uses the same opening, query and column mapping as abstractGetSincro.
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
				setuGuid(c.getString(c.getColumnIndex(SincEntregaEnviosParcial.U_GUID)));
				setvDni(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_DNI"))));
				setvNom(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_NOM"))));
				setvObs(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_OBS"))));
				setvTipoEntr(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_TIPO_ENTR"))));
				setvLatitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LATITUD"))));
				setvLongitud(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_LONGITUD"))));
				setiBul(c.getInt(c.getColumnIndex("I_BUL")));
				setfPeso(c.getFloat(c.getColumnIndex("F_PESO")));
				setvMotivo(Funciones.reemplazarCaracteresXml(c.getString(c.getColumnIndex("V_MOTIVO"))));
				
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
		// Values are joined between single quotes, so a null String field becomes the text null.
		// For example, iBul 2 and fPeso 1.5 produce I_BUL='2' F_PESO='1.5', and a GUID of {X1}
		// becomes X1.
		String nodo = "<"+SincroEntregaEnviosParcial.NODE
				
				// GUID without braces
				+" "+SincEntregaEnviosParcial.U_GUID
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
				
				+" V_MOTIVO"
				+"='"+getvMotivo()+"'"
				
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

	public String getvMotivo() {
		return vMotivo;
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

	public void setvMotivo(String vMotivo) {
		this.vMotivo = vMotivo;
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
