/*
 * Records the units of an article for a service and agency in SERV_ARTI_CONFORME_CLI, and the
 * overridden hooks expose its columns and filters to Entidad. Rows are identified by service and
 * article codes rather than by GUID. getWhereDelete gives a filter for rows left without a service
 * in SERV_URB.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class ServArtiConformeCli extends Entidad{

	public static final String TABLE = "SERV_ARTI_CONFORME_CLI";
	public static final String V_COD_AGE = "V_COD_AGE";
	public static final String V_COD_SERV = "V_COD_SERV";
	public static final String V_COD_ARTI = "V_COD_ARTI";
	public static final String F_UNIDADES ="F_UNIDADES";
	
	private String vCodAge; 
	private String vCodServ; 
	private String vCodArti; 
	/**
	 * Stored as a float, while ServArtiConformeCliUnidades counts units as an int.
	 */
	private float fUnidades;
	
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues valores = new ContentValues();

		valores.put(U_GUID, getuGuid());
		valores.put(V_COD_AGE, getvCodAge());
		valores.put(V_COD_SERV, getvCodServ());
		valores.put(V_COD_ARTI, getvCodArti());
		valores.put(F_UNIDADES, getfUnidades());

		return valores;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] campos = new String[]{U_GUID,V_COD_AGE,V_COD_SERV,V_COD_ARTI,F_UNIDADES};
		return campos;
	}

	@Override
	protected String getAbstractWhere() {
		// Matches on the service and article pair, so rows sharing both codes are selected
		// together whatever their GUIDs.
		return V_COD_SERV + " = '" +escaparComillas(getvCodServ())+"' and "+V_COD_ARTI+" = '"+ escaparComillas(getvCodArti())+"'";
	}

	/** Duplica las comillas simples para poder incluir el valor en un literal SQL. */
	private static String escaparComillas(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}
	
	public static String getWhereDelete(){
		// Selects rows whose service code appears nowhere in SERV_URB; it takes no parameters.
		String where =  V_COD_SERV + " NOT IN (select distinct V_COD_SERV from SERV_URB)";
		return where;
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public float getfUnidades() {
		return fUnidades;
	}

	public String getvCodAge() {
		return vCodAge;
	}

	public String getvCodArti() {
		return vCodArti;
	}

	public String getvCodServ() {
		return vCodServ;
	}

	public void setfUnidades(float fUnidades) {
		this.fUnidades = fUnidades;
	}

	public void setvCodAge(String vCodAge) {
		this.vCodAge = vCodAge;
	}

	public void setvCodArti(String vCodArti) {
		this.vCodArti = vCodArti;
	}

	public void setvCodServ(String vCodServ) {
		this.vCodServ = vCodServ;
	}

	
	
}
