/*
 * Maps one row of SINC_PRE_ASIGNA_REP_ENVIO, made of an agency code, a delivery-note number, a
 * distribution route code, a creation time and the GUID, for the Entidad base class. The overrides
 * give the values, the matching column list, the table name and a GUID where clause.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincPreAsignaRepEnvio extends Entidad {

	public static final String TABLE="SINC_PRE_ASIGNA_REP_ENVIO";
	
	public static final String V_COD_AGE_CARGO="V_COD_AGE_CARGO";
	public static final String V_ALBARAN="V_ALBARAN";
	public static final String V_COD_RUTA_DIS="V_COD_RUTA_DIS";
	public static final String D_FEC_HORA_ALTA="D_FEC_HORA_ALTA";
	
	private String vCodAgeCargo;
	private String vAlbaran;
	private String vCodRutaDis;
	private String dFecHoraAlta;
	
	@Override
	protected ContentValues getAbstractValues() {

		// Puts the five columns in the order that getAbstractFields lists them. The GUID comes
		// from the inherited getter.
		ContentValues lValores = new ContentValues();
		lValores.put(V_COD_AGE_CARGO, getvCodAgeCargo());
		lValores.put(V_ALBARAN, getvAlbaran());
		lValores.put(V_COD_RUTA_DIS, getvCodRutaDis());
		lValores.put(D_FEC_HORA_ALTA, getdFecHoraAlta());
		lValores.put(U_GUID, getuGuid());		
		return lValores;
	}
	
	@Override
	protected String[] getAbstractFields() {
		// Must name the same five columns as getAbstractValues, or the two lists disagree.
		return new String []{V_COD_AGE_CARGO, V_ALBARAN, V_COD_RUTA_DIS,D_FEC_HORA_ALTA,U_GUID};
	}

	@Override
	protected String getAbstractWhere() {
		// The % wildcards make this a substring match on U_GUID.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}

	public String getvAlbaran() {
		return vAlbaran;
	}

	public String getvCodAgeCargo() {
		return vCodAgeCargo;
	}

	public String getvCodRutaDis() {
		return vCodRutaDis;
	}

	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
	}

	public void setvAlbaran(String vAlbaran) {
		this.vAlbaran = vAlbaran;
	}

	public void setvCodAgeCargo(String vCodAgeCargo) {
		this.vCodAgeCargo = vCodAgeCargo;
	}

	public void setvCodRutaDis(String vCodRutaDis) {
		this.vCodRutaDis = vCodRutaDis;
	}
}
