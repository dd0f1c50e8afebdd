/*
 * Maps one SINC_DOC_CAP_NO_ASOC row for the Entidad base class, with the guid as its only column.
 * It also resolves the docCap image folder under the app's external directory.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

import com.ixmedor.trackdelivery.DinaActivity;

import java.io.File;

public class SincDocCapNoAsoc extends Entidad{
	public static final String TABLE = "SINC_DOC_CAP_NO_ASOC";

	/**
	 * Held only on the object: it is in neither getAbstractValues nor getAbstractFields, so this
	 * class does not store it with the row.
	 */
	private String tImagen;//Nombre del campo donde se almacena el path del fichero de la imagen.

	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		values.put(U_GUID, getuGuid());

		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { U_GUID};
	}

	@Override
	protected String getAbstractWhere() {		
		// The guid sits between % wildcards, so the match is by substring. For example, guid ab12
		// gives U_GUID like '%ab12%', which also matches any longer guid that contains ab12.
		return U_GUID + " like '%" + getuGuid() + "%'";	
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public static File getDirImagenes(){

		File dirApp = new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"), "docCap");
		return dirApp;
	}

	/**
	 * Builds the same substring pattern from text the caller passes instead of from this row's
	 * guid.
	 */
	public static String getWhereDelete(String extraWhere){
		return U_GUID + " like '%" + extraWhere + "%'";
	}

	/**
	 * @return the tImagen
	 */
	public String gettImagen() {
		return tImagen;
	}

	/**
	 * @param m_tImagen the tImagen to set
	 */
	public void settImagen(String m_tImagen) {
		this.tImagen = m_tImagen;
	}



}
