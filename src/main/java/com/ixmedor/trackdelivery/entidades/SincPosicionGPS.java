/*
 * Maps one row of SINC_POSICION_GPS, a date string with latitude and longitude kept as text, for
 * the Entidad base class. The values and column list cover only these three columns, while the
 * where clause selects by U_GUID with an exact LIKE and no wildcards.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincPosicionGPS extends Entidad{

	public static final String TABLE = "SINC_POSICION_GPS";
	
	public static final String D_FEC = "D_FEC";
	public static final String V_LATITUD = "V_LATITUD";
	public static final String V_LONGITUD = "V_LONGITUD";

	private String dFec;
	private String vLatitud;
	private String vLongitud;
	
	
	@Override
	protected ContentValues getAbstractValues() {

		// U_GUID is not written here, so only the date and the two coordinates go into the row.
		ContentValues lValores = new ContentValues();
		lValores.put(D_FEC, getdFec());
		lValores.put(V_LATITUD, getvLatitud());
		lValores.put(V_LONGITUD, getvLongitud());
		return lValores;
	}
	
	@Override
	protected String[] getAbstractFields() {
		return new String []{D_FEC,V_LATITUD,V_LONGITUD};
	}

	@Override
	protected String getAbstractWhere() {
		// Without % wildcards, LIKE matches the whole value, apart from any _ or % characters
		// inside the GUID itself.
		return U_GUID + " like '" + getuGuid() + "'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFec() {
		return dFec;
	}

	public String getvLatitud() {
		return vLatitud;
	}

	public String getvLongitud() {
		return vLongitud;
	}

	public void setdFec(String pDFec) {
		this.dFec = pDFec;
	}

	public void setvLatitud(String pVLatitud) {
		this.vLatitud = pVLatitud;
	}

	public void setvLongitud(String pVLongitud) {
		this.vLongitud = pVLongitud;
	}

}
