package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincPosicionGPS;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que se utiliza para obtener las posiciones en formato XML. Es una clase especial ya que no necesita un GUID en las tablas. 
 * La tabla tiene únicamente la información de la posición (Latitud y longitud) así como en qué fecha se produjo la misma.
 *
 */
public class SincroPosicionesGPS extends TipoSincro {
	
	/**
	 * Element name written by getFormatXml. These rows carry no GUID attribute.
	 */
	public final static String NODE = "SINC_POSICION_GPS";
	
	private String vLatitud;
	private String vLongitud;
	private final SincPosicionGPS entidad;
	private String dFec;

	/**
	 * Clase constructora con parámetros
	 * @param dbAdapter Clase con la que se accede a la base de datos
	 */
	public SincroPosicionesGPS(DBAdapter dbAdapter) {
		super();
		
		this.dbAdapter = dbAdapter;
		this.entidad = new SincPosicionGPS();	
	}

	/**
	 * Función que devuelva la latitud. 
	 * @return Devuelve la información contenida en la latitud. Si supera los 15 caracteres se recorta a 14. 
	 */
	public String getvLatitud() {
		// The getter writes the shortened value back to the field, so the cut persists after the
		// first call. A 15-character value is kept whole, while a 16-character value drops to 14.
		if(this.vLatitud != null && this.vLatitud.length() > 15){
			this.vLatitud = this.vLatitud.substring(0, 14);
		}
		return vLatitud;
	}

	/**
	 * Función que devuelve la longitud. Si supera los 15 caracteres se recorta a 14. 
	 * @return Devuelve la información contenida en la longitud
	 */
	public String getvLongitud() {
		if(this.vLongitud != null && this.vLongitud.length() > 15){
			this.vLongitud = this.vLongitud.substring(0, 14);
		}
		return vLongitud;
	}
	
	/**
	 * Overrides getSincro itself, so abstractGetSincro below is never the source of this class's
	 * output.
	 */
	@Override
	public String getSincro(){
		String sincronizacion = "";
		String xmlPosicion;

		// Opens with openForThread(false) and closes the adapter once the cursor is done.
		// abstractGetNodos follows the same pattern.
		dbAdapter.openForThread(false);
		Cursor cursorPosiciones = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), "", null, null, null, null, null);

		if(cursorPosiciones != null && cursorPosiciones.getCount() > 0){
			cursorPosiciones.moveToFirst();
			while (!cursorPosiciones.isAfterLast()) {

				// Positions are stored without reemplazarCaracteresXml, unlike the text fields of
				// the other sync classes.
				this.setvLatitud(cursorPosiciones.getString(cursorPosiciones.getColumnIndex("V_LATITUD")));
				this.setvLongitud(cursorPosiciones.getString(cursorPosiciones.getColumnIndex("V_LONGITUD")));
				this.setdFec(cursorPosiciones.getString(cursorPosiciones.getColumnIndex("D_FEC")));
				
				xmlPosicion = this.getFormatXml();
				sincronizacion += xmlPosicion;
				cursorPosiciones.moveToNext();
			}
		}
		
		cursorPosiciones.close();

		// The cursor is closed before the adapter it was read from.
		dbAdapter.close();
		return sincronizacion;
	}

	@Override
	public String getFormatXml() {
		return "<"+NODE+" V_LATITUD='"+this.getvLatitud()+"' V_LONGITUD='"+this.getvLongitud()+"' D_FEC='"+this.getdFec()+"' />";
	}
	
	@Override
	protected String abstractGetSincro() {
		//En este caso no se hará nada ya que getSincro se ha sobreescrito
		return null;
	}
	
	@Override
	protected String abstractGetXml() {
		//En este caso no se hará nada ya que getFormatXml se ha sobreescrito
		return null;
	}

	@Override
	protected List<String> abstractGetNodos() {
		List<String> nodos = new ArrayList<>();
		String xmlPosicion;

		dbAdapter.openForThread(false);
		Cursor cursorPosiciones = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), "", null, null, null, null, null);

		if(cursorPosiciones != null && cursorPosiciones.getCount() > 0){
			cursorPosiciones.moveToFirst();
			while (!cursorPosiciones.isAfterLast()) {

				this.setvLatitud(cursorPosiciones.getString(cursorPosiciones.getColumnIndex("V_LATITUD")));
				this.setvLongitud(cursorPosiciones.getString(cursorPosiciones.getColumnIndex("V_LONGITUD")));
				this.setdFec(cursorPosiciones.getString(cursorPosiciones.getColumnIndex("D_FEC")));
				
				xmlPosicion = this.getFormatXml();
				nodos.add(xmlPosicion);
				cursorPosiciones.moveToNext();
			}
		}
		
		cursorPosiciones.close();

		dbAdapter.close();
		return nodos;
	}
	
	@Override
	public String getdFec() {
		return dFec;
	}

	@Override
	public void setdFec(String dFec) {
		this.dFec = dFec;
	}

	
	/**
	 * Set para almacenar la información en latitud. 
	 * @param vLatitud Información a establecer
	 */
	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}

	/**
	 * Set para almacenar la información en longitud. 
	 * @param vLongitud Información a establecer
	 */
	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}
}
