/*
 * Turns every row of the shipment-delivery entity table into a SINC_ENVIOS_REPARTO element that
 * links a shipment GUID to the row's own GUID and date. abstractGetSincro concatenates the
 * elements, and abstractGetNodos returns them one per list entry. Each row's values go into this
 * object's fields before getFormatXml reads them.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincEnviosReparto;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroEnviosReparto extends TipoSincro {
	public static final String  NODE = "SINC_ENVIOS_REPARTO";
	/**
	 * GUID of the shipment for the current row; the row's own GUID and date live in inherited
	 * fields.
	 */
	private String uGuidEnv;
	private final SincEnviosReparto entidad;
	public SincroEnviosReparto(DBAdapter dbAdapter){
		this.dbAdapter = dbAdapter;
		entidad = new SincEnviosReparto();
	}
	protected String abstractGetSincro(){
		String sql="";
		dbAdapter.openForThread(false);
		// There is no filter, so every returned row becomes an element, and no row is marked or
		// removed here.
		Cursor cursor=dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		if((cursor!=null) && (cursor.getCount()>0)){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
				setuGuid(cursor.getString(cursor.getColumnIndex(SincEnviosReparto.U_GUID)));
				setuGuidEnv(cursor.getString(cursor.getColumnIndex("U_GUID_ENV")));
                sql += getFormatXml();
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbAdapter.close();
		return sql;
	}
	protected String abstractGetXml(){
		// U_GUID_ENV comes first, ahead of the entity's GUID attribute; both are stripped of
		// braces, so {7C} becomes 7C, and D_FEC is written as read.
		return "<SINC_ENVIOS_REPARTO U_GUID_ENV='" + Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuidEnv()) + "' " 
					+ SincEnviosReparto.U_GUID
						+ "='"+ Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid())
					+ "' D_FEC='"+ getdFec()
					+ "'/>";
	}

    @Override
    protected List<String> abstractGetNodos() {
        // Loads the same three values as abstractGetSincro, each through its own setter, and adds
        // each element to the list without a wrapper.
        List<String> listRet = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor cursor=dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if((cursor!=null) && (cursor.getCount()>0)){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                setdFec(cursor.getString(cursor.getColumnIndex("D_FEC")));
                setuGuidEnv(cursor.getString(cursor.getColumnIndex("U_GUID_ENV")));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincEnviosReparto.U_GUID)));
                listRet.add(getFormatXml());
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        return listRet;
    }

    public String getuGuidEnv() {
		return uGuidEnv;
	}
	public void setuGuidEnv(String uGuidEnv) {
		this.uGuidEnv = uGuidEnv;
	}
}
