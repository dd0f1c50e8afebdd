/*
 * Reads every row of the send-log entity's table and turns each row into a SINC_ENVIO_LOG element
 * with its GUID, timestamp and serial. abstractGetSincro joins the elements with a StringBuilder.
 * abstractGetNodos returns them as a list, one unwrapped element per row. Each row's values are
 * stored in this object's fields before getFormatXml is called, so afterwards the fields hold the
 * last row.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincEnvioLog;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEnvioLog extends TipoSincro {
	public static final String NODE = "SINC_ENVIO_LOG";
	/**
	 * Supplies the table name and column list used by both queries.
	 */
	private SincEnvioLog entidad;
	private String dFecHoraEnvioLog, vSerial;
	public SincroEnvioLog (DBAdapter dbAdapter){
		this.dbAdapter=dbAdapter;
		entidad = new SincEnvioLog();
	}
	protected String abstractGetSincro(){
		StringBuilder strBuilder = new StringBuilder();
		dbAdapter.openForThread(false);
		Cursor cursor;
		// Only the entity's table and columns are given, and every other query argument is null,
		// so every row the adapter returns is serialized; a null cursor goes straight to closing
		// the adapter.
		cursor=dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		if(cursor!=null){
			if (cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// All three values are escaped for XML before they are stored, including the
					// GUID, which abstractGetXml then also strips of braces.
					setdFecHoraEnvioLog(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ENVIO_LOG"))));
					setvSerial(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_SERIAL"))));
					setuGuid(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex(SincEnvioLog.U_GUID))));
					strBuilder.append(getFormatXml());
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		dbAdapter.close();
		return strBuilder.toString();
	}
	protected String abstractGetXml(){
		// Reads the current field values, so the output shows whichever row was loaded last; a
		// null date or serial is written as the text null by string concatenation.
		return "<SINC_ENVIO_LOG " 
					+ SincEnvioLog.U_GUID 
						+ "='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid()) 
					+ "' D_FEC_HORA_ENVIO_LOG='" + getdFecHoraEnvioLog()
					+ "' V_SERIAL='" + getvSerial()
			+ "' />";			
	}

    @Override
    protected List<String> abstractGetNodos() {
        List<String> listRet = new ArrayList<String>();
        // Uses the same query and per-row loading as abstractGetSincro, but adds each element as
        // its own list entry with no SINC_IMAGENES wrapper.
        dbAdapter.openForThread(false);
        Cursor cursor;
        cursor=dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if(cursor!=null){
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    setdFecHoraEnvioLog(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_ENVIO_LOG"))));
                    setvSerial(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_SERIAL"))));
                    setuGuid(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex(SincEnvioLog.U_GUID))));
                    listRet.add(getFormatXml());
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        dbAdapter.close();
        return listRet;
    }

    public String getdFecHoraEnvioLog() {
		return dFecHoraEnvioLog;
	}
	public String getvSerial() {
		return vSerial;
	}
	public void setdFecHoraEnvioLog(String dFecHoraEnvioLog) {
		this.dFecHoraEnvioLog = dFecHoraEnvioLog;
	}
	public void setvSerial(String vSerial) {
		this.vSerial = vSerial;
	}
}
