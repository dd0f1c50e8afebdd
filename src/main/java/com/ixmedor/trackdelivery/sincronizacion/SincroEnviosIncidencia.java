/*
 * Serializes every row of the shipment-incidence entity table into SINC_ENVIOS_INCIDENCIA elements
 * with code, date, observations, coordinates, a call-verified flag and an arranged date-time.
 * abstractGetSincro concatenates all the elements into one string, and abstractGetNodos returns
 * one list entry per row. Both copy each column into this object's fields, plus the inherited GUID
 * and date, and then call getFormatXml. The fields therefore act as per-row working state shared
 * between loading and serialization.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincEnviosIncidencia;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEnviosIncidencia extends TipoSincro {
	public static final String  NODE = "SINC_ENVIOS_INCIDENCIA";
	/**
	 * Values of the row currently being serialized; each loop pass overwrites them.
	 */
	private  String vCod,uGuidEnv,vObs,vLatitud,vLongitud,dFecHoraConcert;
	/**
	 * Parsed from the text column B_LLAMADA_VERIFICADA with Funciones.stringToBoolean and written
	 * to the XML as true or false.
	 */
	private  boolean bLLamadaVerificada;
	/**
	 * Supplies the table name and column list for both queries.
	 */
	private final SincEnviosIncidencia entidad;
	public SincroEnviosIncidencia(DBAdapter dbAdapter){
		this.dbAdapter = dbAdapter;
		entidad = new SincEnviosIncidencia();
	}
	protected String abstractGetSincro(){
		String sql="";
		dbAdapter.openForThread(false);
		Cursor cursor=dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		// A cursor with no rows leaves the result as the empty string.
		if((cursor!=null) && (cursor.getCount()>0)){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				setvCod(cursor.getString(cursor.getColumnIndex("V_COD")));
				setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
				setuGuidEnv(cursor.getString(cursor.getColumnIndex("U_GUID_ENV")));
				setuGuid(cursor.getString(cursor.getColumnIndex(SincEnviosIncidencia.U_GUID)));
				// Only the observations are escaped for XML; code, dates and coordinates are
				// stored exactly as read.
				setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS"))));
				setvLatitud(cursor.getString(cursor.getColumnIndex("V_LATITUD")));
				setvLongitud(cursor.getString(cursor.getColumnIndex("V_LONGITUD")));
				setvLatitud(cursor.getString(cursor.getColumnIndex("V_LATITUD")));
				setdFecHoraConcert(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_CONCERT")));
				setbLLamadaVerificada(Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_LLAMADA_VERIFICADA"))));
				sql+=getFormatXml();
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbAdapter.close();
		return sql;
	}
	protected String abstractGetXml(){
		// Both GUIDs lose their braces, so {9F-01} becomes 9F-01. Java concatenation writes the
		// boolean as true or false, and any null string field appears as the text null.
		return "<SINC_ENVIOS_INCIDENCIA "
									+ SincEnviosIncidencia.U_GUID
									+ "='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid())
									+ "' U_GUID_ENV='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuidEnv())
									+ "' V_COD='" + getvCod()
									+ "' D_FEC='" + getdFec()
									+ "' V_OBS='" + getvObs()
									+ "' V_LATITUD='" + getvLatitud()
									+ "' V_LONGITUD='" + getvLongitud()
									+ "' B_LLAMADA_VERIFICADA='" + isbLLamadaVerificada()
									+ "' D_FEC_HORA_CONCERT='" + getdFecHoraConcert()
									+ "'/>";
	}

    @Override
    protected List<String> abstractGetNodos() {
        // Loads each row the same way as abstractGetSincro but returns every element separately
        // and unwrapped, one string per database row.
        List<String> listRet = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor cursor=dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if((cursor!=null) && (cursor.getCount()>0)){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                setvCod(cursor.getString(cursor.getColumnIndex("V_COD")));
                setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                setuGuidEnv(cursor.getString(cursor.getColumnIndex("U_GUID_ENV")));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincEnviosIncidencia.U_GUID)));
                setvObs(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS"))));
                setvLatitud(cursor.getString(cursor.getColumnIndex("V_LATITUD")));
                setvLongitud(cursor.getString(cursor.getColumnIndex("V_LONGITUD")));
                setdFecHoraConcert(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_CONCERT")));
                // The flag is converted before getFormatXml runs, so the element always carries
                // true or false.
                setbLLamadaVerificada(Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex("B_LLAMADA_VERIFICADA"))));
                listRet.add(getFormatXml());
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        return listRet;
    }

    public String getdFecHoraConcert() {
		return dFecHoraConcert;
	}
	public String getuGuidEnv() {
		return uGuidEnv;
	}
	public String getvCod() {
		return vCod;
	}
	public String getvLatitud() {
		return vLatitud;
	}
	public String getvLongitud() {
		return vLongitud;
	}
	public String getvObs() {
		return vObs;
	}
	public boolean isbLLamadaVerificada() {
		return bLLamadaVerificada;
	}
	public void setbLLamadaVerificada(boolean bLLamadaVerificada) {
		this.bLLamadaVerificada = bLLamadaVerificada;
	}
	public void setdFecHoraConcert(String dFecHoraConcert) {
		this.dFecHoraConcert = dFecHoraConcert;
	}
	public void setuGuidEnv(String uGuidEnv) {
		this.uGuidEnv = uGuidEnv;
	}
	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	public void setvLatitud(String vLatitud) {
		this.vLatitud = vLatitud;
	}
	public void setvLongitud(String vLongitud) {
		this.vLongitud = vLongitud;
	}
	public void setvObs(String vObs) {
		this.vObs = vObs;
	}
	
}
