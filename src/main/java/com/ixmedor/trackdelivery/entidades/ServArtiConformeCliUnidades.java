/*
 * Holds in memory an article, its description, its service and a whole number of units being
 * added. It does not extend Entidad, so none of this is written to the database. The GUID starts
 * as an empty string and changes only through setuGuid.
 */
package com.ixmedor.trackdelivery.entidades;

/**
 * Clase que almacena el artículo y las unidades que se añaden. No se guarda en BBDD.
 */
public class ServArtiConformeCliUnidades {

	private String vCodArti;
	private String vCodServ;
	private String vDesArti;
	private String uGuid;
	/**
	 * An int here, unlike the float column of ServArtiConformeCli.
	 */
	private int fUnidades;
	
	public ServArtiConformeCliUnidades(String vCodArti, String vDesArti, String vCodServ, int fUnidades) {
		super();
		this.vCodArti = vCodArti;
		this.vCodServ = vCodServ;
		this.vDesArti = vDesArti;
		this.uGuid = "";
		this.fUnidades = fUnidades;
	}

	public int getfUnidades() {
		return fUnidades;
	}

	public String getuGuid() {
		return uGuid;
	}

	public String getvCodArti() {
		return vCodArti;
	}

	public String getvCodServ() {
		return vCodServ;
	}

	public String getvDesArti() {
		return vDesArti;
	}

	public void setfUnidades(int fUnidades) {
		this.fUnidades = fUnidades;
	}

	public void setuGuid(String uGuid) {
		this.uGuid = uGuid;
	}

	public void setvCodArti(String vCodArti) {
		this.vCodArti = vCodArti;
	}

	public void setvCodServ(String vCodServ) {
		this.vCodServ = vCodServ;
	}

	public void setvDesArti(String vDesArti) {
		this.vDesArti = vDesArti;
	}
	
}
