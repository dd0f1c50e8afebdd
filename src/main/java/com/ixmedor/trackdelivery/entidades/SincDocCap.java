/*
 * Entity for SINC_DOC_CAP whose only persisted column is the GUID; the captured image in tImagen
 * lives only on the object. The static helpers give the docCap image folder and a GUID delete
 * filter.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

import com.ixmedor.trackdelivery.DinaActivity;

import java.io.File;

/**
 *Tabla que almacena los documentos capturados.
 *
 */
public class SincDocCap extends Entidad{

	public static final String TABLE = "SINC_DOC_CAP";
	private String tImagen;
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues(); 
		
		valores.put(U_GUID, getuGuid());

		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[]{U_GUID};
	}

	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like '%" +getuGuid()+"%'";
	}
	
	/**Obtiene el directorio de las imagenes.*/
	public static File getDirImagenes(){
		// Same path as SincComprobantes.getDirImagenes, so both classes share one folder.
		File dir= new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"),"docCap");
		return dir;
	}
	
	/**
	 * Where para borrar.
	 */
	public static String getWhereDelete(String uGuid){
		return U_GUID + " like '%" + uGuid+"%'";
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
	public String gettImagen() {
		return tImagen;
	}
	public void settImagen(String tImagen) {
		this.tImagen = tImagen;
	}
	
}
