/*
 * For each row of the SincDocCap table, this class loads the JPEG named after the row's GUID,
 * Base64-encodes it and emits a SINC_DOC_CAP element carrying the GUID and the encoded image. It
 * looks first in SincDocCap.getDirImagenes() and then in the docCap subfolder of the public
 * external folder. abstractGetSincro concatenates the elements and skips rows whose image is
 * missing from both places. abstractGetNodos wraps each element in SINC_IMAGENES and deletes the
 * row when neither lookup yields an image. The GUID and the image are kept in fields that
 * getFormatXml reads after they are set.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincDocCap;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.Image2Base64;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroDocCap extends TipoSincro {

    public static final String NODE = "SINC_DOC_CAP";
    private static final String T_IMAGEN = "T_IMAGEN";
    private String tImagen;
    private final SincDocCap entidad;

    public SincroDocCap(DBAdapter adapter) {
        super.dbAdapter = adapter;
        entidad = new SincDocCap();
    }

    @Override
    protected String abstractGetSincro() {
    	Cursor cur = null;
        dbAdapter.openForThread(false);
        cur = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        // The result is built by repeated string concatenation, one element per row that has an
        // image.
        String resultado = "";
        // When the cursor is null or empty the loop is skipped, and the method returns an empty
        // string.
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            for (; !cur.isAfterLast(); cur.moveToNext()) {
            	// The GUID is set before the image is read, so the catch below can log which row
            	// failed.
            	setuGuid(cur.getString(cur.getColumnIndex(SincDocCap.U_GUID)));
            	
            	String cImagen="";
				try {
					// The file looked up is the raw GUID column value plus ".jpeg".
					cImagen = Image2Base64.encodeTobase64(SincDocCap.getDirImagenes(),cur.getString(cur.getColumnIndex(SincDocCap.U_GUID))+".jpeg");
					// Both a null result and an empty encoding count as "no image here", which
					// triggers the public-folder fallback.
					if(cImagen==null || cImagen.equals("")){
						//intentamos recuperar de la carpeta pública
						cImagen = Image2Base64.encodeTobase64(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"),"docCap"),cur.getString(cur.getColumnIndex(SincDocCap.U_GUID))+".jpeg");
						if(cImagen!=null && !cImagen.equals("")){
							settImagen(cImagen);
							resultado += getFormatXml();
						}
						
					}else{
						settImagen(cImagen);
						resultado += getFormatXml();
					}
								
				} catch (Exception e) {
					LogManager.getInstance().logError("No se ha podido recuperar el sello: "+getuGuid(),e);
				}
            	
            }
        }
        cur.close();
        dbAdapter.close();
        LogManager.getInstance().logDebug("Xml: " + resultado);
        return resultado;
    }

    @Override
    protected String abstractGetXml() {
        final StringBuilder propiedades = new StringBuilder();

        propiedades.append("<");
        propiedades.append(NODE);
        propiedades.append(" ");
        propiedades.append(SincDocCap.U_GUID);
        propiedades.append("='");
        // The two escaped-brace patterns are replaced with an empty string, so a GUID such as {A1}
        // is written as A1, while the file name above keeps the braces.
        propiedades.append(Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid()));
        propiedades.append("' ");
        propiedades.append(T_IMAGEN);
        propiedades.append("='");
        propiedades.append(gettImagen());
        // The element is self-closing, with the Base64 text inline as the T_IMAGEN attribute
        // value.
        propiedades.append("'/>");

        return propiedades.toString();
    }

    @Override
    protected List<String> abstractGetNodos() {
    	final List<String> resultado = new ArrayList<String>();
    	Cursor cur = null;
        dbAdapter.openForThread(false);
        cur = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            for (; !cur.isAfterLast(); cur.moveToNext()) {
            	setuGuid(cur.getString(cur.getColumnIndex(SincDocCap.U_GUID)));
            	
            	String cImagen="";
				try {
					cImagen = Image2Base64.encodeTobase64(SincDocCap.getDirImagenes(),cur.getString(cur.getColumnIndex(SincDocCap.U_GUID))+".jpeg");
					if(cImagen==null || cImagen.equals("")){
						//intentamos recuperar de la carpeta pública
						cImagen = Image2Base64.encodeTobase64(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"),"docCap"),cur.getString(cur.getColumnIndex(SincDocCap.U_GUID))+".jpeg");
						if(cImagen!=null && !cImagen.equals("")){
							settImagen(cImagen);
							// Each entry is wrapped in its own SINC_IMAGENES element, unlike the
							// concatenated string form.
							resultado.add("<SINC_IMAGENES>"+getFormatXml()+"</SINC_IMAGENES>");
						}else if(dbAdapter.delete(NODE, SincDocCap.getWhereDelete(getuGuid()), null)>0){
							LogManager.getInstance().logInfo("SincDocCap "+getuGuid()+" eliminada");
						}
						
					}else{
						settImagen(cImagen);
						resultado.add("<SINC_IMAGENES>"+getFormatXml()+"</SINC_IMAGENES>");
					}
								
				} catch (Exception e) {
					LogManager.getInstance().logError("No se ha podido recuperar el sello: "+getuGuid(),e);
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
