/*
 * Exports stored signatures from the signature entity table as SINC_FIRMAS elements, each holding
 * the row's GUID and its T_FIRMA value. abstractGetSincro returns all the elements concatenated.
 * abstractGetNodos wraps each element in its own SINC_IMAGENES node and returns a list. Row values
 * are kept in this object's fields between loading and serialization.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincFirmas;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroFirmas extends TipoSincro {
	public static final String NODE = "SINC_FIRMAS";
	private String tFirma;
	private final SincFirmas entidad;
	public SincroFirmas(DBAdapter dbAdapter){
		this.dbAdapter = dbAdapter;
		entidad = new SincFirmas();
	}
	protected String abstractGetSincro(){
		String sql="";
		dbAdapter.openForThread(false);
		Cursor cursor=dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
		if((cursor!=null) && (cursor.getCount()>0)){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				setuGuid(cursor.getString(cursor.getColumnIndex(SincFirmas.U_GUID)));
				// T_FIRMA is stored as read, with no XML escaping, and is copied straight into the
				// attribute.
				settFirma(cursor.getString(cursor.getColumnIndex("T_FIRMA")));
				sql += getFormatXml();
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbAdapter.close();
		return sql;
	}
	protected String abstractGetXml(){
		// Only the GUID is changed, by removing its braces; for example {B3} becomes B3.
		return "<SINC_FIRMAS " 
					+ SincFirmas.U_GUID
						+"='"+ Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid())
					+"' T_FIRMA='"+ gettFirma()						
					+ "' />";
	}

    @Override
    protected List<String> abstractGetNodos() {
        List<String> listRet = new ArrayList<String>();
        dbAdapter.openForThread(false);
        Cursor cursor=dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if((cursor!=null) && (cursor.getCount()>0)){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                setuGuid(cursor.getString(cursor.getColumnIndex(SincFirmas.U_GUID)));
                settFirma(cursor.getString(cursor.getColumnIndex("T_FIRMA")));
                // Unlike abstractGetSincro, each signature goes out inside a SINC_IMAGENES
                // wrapper, the same wrapper SincroEnvIncidencia.getNodos uses for incidence
                // images.
                listRet.add("<SINC_IMAGENES>" + getFormatXml() + "</SINC_IMAGENES>");
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        return listRet;
    }

    public String gettFirma() {
		return tFirma;
	}
	public void settFirma(String tFirma) {
		this.tFirma = tFirma;
	}
}
