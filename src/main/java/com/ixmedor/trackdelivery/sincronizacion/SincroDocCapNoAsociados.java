/*
 * Finds stamp images on external storage that have no matching row in either SINC_DOC_CAP or
 * SINC_DOC_CAP_REC, and sends them as SINC_DOC_CAP_NO_ASOC elements. It lists the docCap folder
 * under DinaActivity.getDirExternal and falls back to the public external folder only when that
 * listing is null or empty. It strips the extension from each file name to get a GUID, checks that
 * GUID with existeArchivoBD, and Base64-encodes each unmatched file. abstractGetSincro
 * concatenates the elements, while abstractGetNodos wraps each one in SINC_IMAGENES. The file
 * listing, not a table query, decides which images are considered.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;
import android.os.Environment;

import com.ixmedor.trackdelivery.DinaActivity;
import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincDocCap;
import com.ixmedor.trackdelivery.entidades.SincDocCapRec;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.Image2Base64;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SincroDocCapNoAsociados extends TipoSincro {
	
	private String tImagen;
	
	public SincroDocCapNoAsociados(DBAdapter adapter) {
        super.dbAdapter = adapter;
    }

    @Override
    protected String abstractGetSincro() {
    	LogManager.getInstance().logDebug("Obtenemos las capturas de sello para montar el xml de sellos sin registros en bd...");
    	String cImagen="";
    	String resultado = "";
    	// File.listFiles returns null when the path is not a readable directory, which the checks
    	// below handle.
    	File[] fs = new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"),"docCap").listFiles();
    	if(fs==null || fs.length==0){//Recogemos de la ruta pública
    		fs = new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"),"docCap").listFiles();
    	}
    	// Replacing null with an empty array lets the loop run zero times, so the method returns
    	// an empty string.
    	if(fs==null){
    		fs = new File[0];
    	}
    	for (File archivo : fs) {
    		// "abc.jpeg" becomes "abc". String.replace removes every occurrence, not just a
    		// trailing one, and other extensions such as .png stay in the name.
    		String nombreArchivo = archivo.getName().replace(".jpeg", "").replace(".jpg", "");
    		// Each file costs up to two database lookups, because existeArchivoBD opens and closes
    		// the adapter every time it is called.
    		if(!existeArchivoBD(nombreArchivo)){//Obviamos las imagenes de sellos con registros asociados en bd
    			setuGuid(nombreArchivo);
    			try {
    				// This overload encodes the listed File directly, so there is no
    				// folder-plus-name lookup as in the table-driven classes.
    				cImagen = Image2Base64.encodeTobase64(archivo);
    				if(cImagen!=null && !cImagen.equals("")){
    					settImagen(cImagen);
    					resultado += getFormatXml();
    				}
    			} catch (Exception e) {
    				LogManager.getInstance().logError("No se ha podido recuperar el sello sin registro en bd: "+getuGuid(),e);
    			}
    		}
    	}
        LogManager.getInstance().logDebug("Xml: " + resultado);
        return resultado;
    }

    @Override
    protected String abstractGetXml() {
        final StringBuilder propiedades = new StringBuilder();
        propiedades.append("<");
        propiedades.append("SINC_DOC_CAP_NO_ASOC");
        // The attribute names are hard-coded here with a space before '=', rather than taken from
        // entity constants.
        propiedades.append(" U_GUID ='");
        propiedades.append(Funciones.reemplazarCadenas(new String[]{"\\{","\\}"}, "", getuGuid()));
        propiedades.append("' T_IMAGEN ='");
        propiedades.append(gettImagen());
        propiedades.append("'/>");

        return propiedades.toString();
    }

    @Override
    protected List<String> abstractGetNodos() {
    	LogManager.getInstance().logDebug("Obtenemos las capturas de sello para montar el xml de sellos sin registros en bd...");
    	String cImagen="";
    	final List<String> resultado = new ArrayList<String>();
    	File[] fs = new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"),"docCap").listFiles();
    	if(fs==null || fs.length==0){//Recogemos de la ruta pública
    		fs = new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"),"docCap").listFiles();
    	}
    	if(fs==null){
    		fs = new File[0];
    	}
    	for (File archivo : fs) {
    		String nombreArchivo = archivo.getName().replace(".jpeg", "").replace(".jpg", "");
    		if(!existeArchivoBD(nombreArchivo)){//Obviamos las imagenes de sellos con registros asociados en bd
    			setuGuid(nombreArchivo);
    			try {
    				cImagen = Image2Base64.encodeTobase64(archivo);
    				if(cImagen!=null && !cImagen.equals("")){
    					settImagen(cImagen);
    					resultado.add("<SINC_IMAGENES>"+getFormatXml()+"</SINC_IMAGENES>");
    				}
    			} catch (Exception e) {
    				LogManager.getInstance().logError("No se ha podido recuperar el sello sin registro en bd: "+getuGuid(),e);
    			}
    		}
    	}
        LogManager.getInstance().logDebug("Xml: " + resultado);
        return resultado;
    }

	public String gettImagen() {
		return tImagen;
	}

	public void settImagen(String tImagen) {
		this.tImagen = tImagen;
	}
	
	/**
	 * Returns true as soon as SINC_DOC_CAP has a row with this GUID; otherwise it checks
	 * SINC_DOC_CAP_REC. A null cursor counts as no match.
	 */
	private boolean existeArchivoBD(String uGuid){
		boolean resultado = false;
		//Escapamos las comillas simples del nombre de archivo para el literal SQL
		String uGuidSql = uGuid.replace("'", "''");
		dbAdapter.openForThread(false);
		Cursor c = dbAdapter.query("SELECT * FROM SINC_DOC_CAP WHERE "+SincDocCap.U_GUID+" = '"+uGuidSql+"'");
		if(c!=null && c.getCount() > 0){
			LogManager.getInstance().logInfo("Encontrada imagen como SINC_DOC_CAP");
			resultado = true;//Recuperado de sellos
		}else{
			// The first cursor is closed before the variable is reused for the second query. When
			// the first query matches, it is closed by the final block instead.
			if(c!=null){
				c.close();
			}
			c = dbAdapter.query("SELECT * FROM SINC_DOC_CAP_REC WHERE "+SincDocCapRec.U_GUID+" = '"+uGuidSql+"'");
			if(c!=null && c.getCount() > 0){
				LogManager.getInstance().logInfo("Encontrada imagen como SINC_DOC_CAP_REC");
				resultado = true;//Recuperado de sello de recogida
			}
		}
		if(c!=null){
			c.close();
		}
		// The adapter is closed on every path, so each call is self-contained.
		dbAdapter.close();
		return resultado;
	}

}
