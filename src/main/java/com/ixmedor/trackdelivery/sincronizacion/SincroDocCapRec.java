/*
 * Mirrors the SINC_DOC_CAP export for the SincDocCapRec table. For each row it Base64-encodes the
 * JPEG named after the GUID, looking first in SincDocCapRec.getDirImagenes() and then in the
 * public docCap folder, and emits a SINC_DOC_CAP_REC element. In both abstractGetSincro and
 * abstractGetNodos, a row whose image is found in neither place is deleted from the table. The
 * string form concatenates the elements, and the list form wraps each one in SINC_IMAGENES. The
 * GUID and the image are kept in fields that getFormatXml reads after they are set.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincDocCap;
import com.ixmedor.trackdelivery.entidades.SincDocCapRec;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.Image2Base64;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroDocCapRec extends TipoSincro {

    public static final String NODE = "SINC_DOC_CAP_REC";
    private static final String T_IMAGEN = "T_IMAGEN";
    private String tImagen;
    private final SincDocCapRec entidad;

    public SincroDocCapRec(DBAdapter adapter) {
        super.dbAdapter = adapter;
        entidad = new SincDocCapRec();
    }

    @Override
    protected String abstractGetSincro() {
    	Cursor cur = null;
        dbAdapter.openForThread(false);
        cur = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        String resultado = "";
        // A null or empty cursor skips the loop, giving an empty string.
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            for (; !cur.isAfterLast(); cur.moveToNext()) {
            	setuGuid(cur.getString(cur.getColumnIndex(SincDocCapRec.U_GUID)));
            	
            	String cImagen="";
				try {
					// The primary lookup uses SincDocCapRec's own image directory and the GUID
					// plus ".jpeg".
					cImagen = Image2Base64.encodeTobase64(SincDocCapRec.getDirImagenes(),cur.getString(cur.getColumnIndex(SincDocCapRec.U_GUID))+".jpeg");
					
					if(cImagen==null || cImagen.equals("")) {
						//intentamos recuperar de la carpeta pública
						cImagen = Image2Base64.encodeTobase64(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"),"docCap"),cur.getString(cur.getColumnIndex(SincDocCap.U_GUID))+".jpeg");
						if(cImagen==null || cImagen.equals("")){
							// Removal happens while the cursor over the same table is still open.
							// The log line appears only when the delete reports at least one row.
							if(dbAdapter.delete(SincroDocCapRec.NODE, SincDocCapRec.getWhereDelete(getuGuid()), null)>0)
    							LogManager.getInstance().logInfo("DocCap recogida "+getuGuid()+" eliminada");	
						}else{
							settImagen(cImagen);
							resultado += getFormatXml();
						}
						
					}else{
						settImagen(cImagen);
						resultado += getFormatXml();
					}
								
				} catch (Exception e) {
					// The GUID for the log message is read from the cursor again rather than from
					// the field.
					LogManager.getInstance().logError("No se ha podido recuperar el sello recogida: "+cur.getString(cur.getColumnIndex(SincDocCap.U_GUID)),e);
				}
            	
            }
        }
        // The cursor is closed before the adapter, matching the open order in reverse.
        cur.close();
        dbAdapter.close();
        LogManager.getInstance().logDebug("Xml: " + resultado);
        return resultado;
    }

    @Override
    protected String abstractGetXml() {
        final StringBuilder propiedades = new StringBuilder();

        propiedades.append("<");
        propiedades.append(SincroDocCapRec.NODE);
        propiedades.append(" ");
        propiedades.append(SincDocCapRec.U_GUID);
        propiedades.append("='");
        // Braces are stripped from the GUID in the XML only, so {A1} is sent as A1.
        propiedades.append(Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid()));
        propiedades.append("' ");
        propiedades.append(T_IMAGEN);
        propiedades.append("='");
        propiedades.append(gettImagen());
        propiedades.append("'/>");

        return propiedades.toString();
    }

    @Override
    protected List<String> abstractGetNodos() {
    	final List<String> resultado = new ArrayList<String>();
    	Cursor cur = null;
        dbAdapter.openForThread(false);
        cur = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        // This uses the same full-table query and null/empty guard as abstractGetSincro, but it
        // collects one entry per row.
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            for (; !cur.isAfterLast(); cur.moveToNext()) {
            	setuGuid(cur.getString(cur.getColumnIndex(SincDocCapRec.U_GUID)));
            	
            	String cImagen="";
				try {
					cImagen = Image2Base64.encodeTobase64(SincDocCapRec.getDirImagenes(),cur.getString(cur.getColumnIndex(SincDocCapRec.U_GUID))+".jpeg");
					
					if(cImagen==null || cImagen.equals("")) {
						//intentamos recuperar de la carpeta pública
						cImagen = Image2Base64.encodeTobase64(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"),"docCap"),cur.getString(cur.getColumnIndex(SincDocCap.U_GUID))+".jpeg");
						if(cImagen==null || cImagen.equals("")){
							// The deletion rule is the same as in the string form: a row with no
							// image in either folder is removed.
							if(dbAdapter.delete(SincroDocCapRec.NODE, SincDocCapRec.getWhereDelete(getuGuid()), null)>0)
    							LogManager.getInstance().logInfo("SincDocCapRec "+getuGuid()+" eliminada");	
						}else{
							settImagen(cImagen);
							// Each element is wrapped in its own SINC_IMAGENES element, so the
							// list holds one wrapped image per entry.
							resultado.add("<SINC_IMAGENES>"+getFormatXml()+"</SINC_IMAGENES>");
						}
						
					}else{
						settImagen(cImagen);
						resultado.add("<SINC_IMAGENES>"+getFormatXml()+"</SINC_IMAGENES>");
					}
								
				} catch (Exception e) {
					LogManager.getInstance().logError("No se ha podido recuperar el sello recogida: "+cur.getString(cur.getColumnIndex(SincDocCap.U_GUID)),e);
				}
            	
            }
        }
        cur.close();
        dbAdapter.close();
        LogManager.getInstance().logDebug("Xml: " + resultado);
        return resultado;
    }

	public String gettImagen() {
		return tImagen;
	}

	public void settImagen(String tImagen) {
		this.tImagen = tImagen;
	}

}
