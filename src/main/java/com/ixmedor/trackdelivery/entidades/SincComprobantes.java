/*
 * Entity for SINC_COMPROBANTES holding a GUID with user and agency codes, and these three are the
 * only columns handed to Entidad. The image text in tImagen stays on the object only.
 * getDirImagenes points at the same docCap folder used by SincDocCap.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

import com.ixmedor.trackdelivery.DinaActivity;

import java.io.File;

public class SincComprobantes extends Entidad{

	public static final String TABLE = "SINC_COMPROBANTES";
	public static final String V_COD_USU = "V_COD_USU";
	public static final String V_COD_AGE = "V_COD_AGE";
	
	private String vCodUsu;
	private String vCodAge;
	private String tImagen;
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues(); 
		
		valores.put(U_GUID, getuGuid());
		valores.put(V_COD_USU, getvCodUsu());
		valores.put(V_COD_AGE, getvCodAge());

		return valores;
	}
	
	@Override
	protected String[] getAbstractFields() {
		return new String[]{U_GUID,V_COD_USU,V_COD_AGE};
	}

	@Override
	protected String getAbstractWhere() {
	
		return U_GUID + " like '%" + getuGuid()+"%'";
	}
	
	/**Obtiene el directorio de las imagenes.*/
	public static File getDirImagenes(){
		// new File only builds the path to a docCap subfolder under the directory from
		// DinaActivity.getDirExternal; it does not create the folder.
		File dir= new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"),"docCap");
		return dir;
	}
	
	/**
	 * Where para borrar.
	 */
	public static String getWhereDelete(String uGuid){
		// Static counterpart of getAbstractWhere, for a GUID known without an instance.
		return U_GUID + " like '%" + uGuid+"%'";
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String gettImagen() {
		return tImagen;
	}

	public String getvCodAge() {
		return vCodAge;
	}

	public String getvCodUsu() {
		return vCodUsu;
	}

	public void settImagen(String tImagen) {
		this.tImagen = tImagen;
	}

	public void setvCodAge(String vCodAge) {
		this.vCodAge = vCodAge;
	}

	public void setvCodUsu(String vCodUsu) {
		this.vCodUsu = vCodUsu;
	}

}
