/*
 * Maps one row of SINC_NUEVO_SERV_URB, a new service record with agency and service codes,
 * company, address parts, contact person, phone, creation time, creating-user code, kilometres,
 * notes and the GUID, for the Entidad base class. getAbstractValues and getAbstractFields must
 * list the same columns; the where clause selects rows by GUID. Every field is held as text except
 * the kilometres, which are a float.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class SincNuevoServUrb extends Entidad {

	
	public static final String TABLE="SINC_NUEVO_SERV_URB";
	
	public static final String V_COD_AGE="V_COD_AGE";
	public static final String V_COD_SERV="V_COD_SERV";
	public static final String V_EMPRESA="V_EMPRESA";
	public static final String V_DIR="V_DIR";
	public static final String V_POB="V_POB";
	public static final String V_PERS_CONTACTO="V_PERS_CONTACTO";
	public static final String V_TLF="V_TLF";
	public static final String D_FEC_HORA_ALTA="D_FEC_HORA_ALTA";
	public static final String V_COD_REP_ALTA="V_COD_REP_ALTA";
	public static final String V_CP="V_CP";
	public static final String V_TIPO_VIA="V_TIPO_VIA";
	public static final String V_NUM="V_NUM";
	public static final String V_PISO="V_PISO";
	public static final String F_KMS="F_KMS";
	public static final String V_OBS="V_OBS";
	
	private String vCodAge;
	private String vCodServ;
	private String vEmpresa;
	private String vDir;
	private String vPob;
	private String vPersContacto;
	private String vTlf;
	private String dFecHoraAlta;
	private String vCodRepAlta;
	private String vCP;
	private String vTipoVia;
	private String vNum;
	private String vPiso;
	/**
	 * A primitive float, so it defaults to 0 and is never null when written, unlike the String
	 * fields.
	 */
	private float fKms;
	private String vObs;
	
	/**
	 * Writes sixteen columns, the fifteen declared here plus the inherited U_GUID. A String field
	 * that was never set is stored as null.
	 */
	@Override
	protected ContentValues getAbstractValues() {

		ContentValues lValores = new ContentValues();
		lValores.put(V_COD_AGE, getvCodAge());
		lValores.put(V_COD_SERV, getvCodServ());
		lValores.put(V_EMPRESA, getvEmpresa());
		lValores.put(V_DIR, getvDir());
		lValores.put(V_POB, getvPob());
		lValores.put(V_PERS_CONTACTO, getvPersContacto());
		lValores.put(V_TLF, getvTlf());
		lValores.put(D_FEC_HORA_ALTA, getdFecHoraAlta());
		lValores.put(V_COD_REP_ALTA, getvCodRepAlta());
		lValores.put(V_CP, getvCP());
		lValores.put(U_GUID, getuGuid());
		lValores.put(V_TIPO_VIA, getvTipoVia());
		lValores.put(V_NUM, getvNum());
		lValores.put(V_PISO, getvPiso());
		// ContentValues keeps this as a Float, so the column receives a number such as 12.5 rather
		// than text.
		lValores.put(F_KMS, getfKms());
		lValores.put(V_OBS, getvObs());
		return lValores;
	}
	
	/**
	 * Keeps the same sixteen columns, in the same order, as getAbstractValues. A column added to
	 * one list must also be added to the other.
	 */
	@Override
	protected String[] getAbstractFields() {
		return new String []{V_COD_AGE,V_COD_SERV,V_EMPRESA,V_DIR,V_POB,V_PERS_CONTACTO,V_TLF,D_FEC_HORA_ALTA,
				V_COD_REP_ALTA, V_CP,U_GUID,V_TIPO_VIA,V_NUM,V_PISO,F_KMS,V_OBS};
	}

	@Override
	protected String getAbstractWhere() {
		// The % wildcards match any U_GUID containing the object's GUID.
		return U_GUID + " like '%" + getuGuid() + "%'";
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public String getdFecHoraAlta() {
		return dFecHoraAlta;
	}

	public float getfKms() {
		return fKms;
	}

	public String getvCP() {
		return vCP;
	}

	public String getvCodAge() {
		return vCodAge;
	}

	public String getvCodRepAlta() {
		return vCodRepAlta;
	}

	public String getvCodServ() {
		return vCodServ;
	}

	public String getvDir() {
		return vDir;
	}

	public String getvEmpresa() {
		return vEmpresa;
	}

	public String getvNum() {
		return vNum;
	}

	public String getvObs() {
		return vObs;
	}

	public String getvPersContacto() {
		return vPersContacto;
	}

	public String getvPiso() {
		return vPiso;
	}

	public String getvPob() {
		return vPob;
	}

	public String getvTipoVia() {
		return vTipoVia;
	}

	public String getvTlf() {
		return vTlf;
	}

	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
	}

	/**
	 * Takes a float, so a value such as 3.7 is kept to float precision before being stored.
	 */
	public void setfKms(float fKms) {
		this.fKms = fKms;
	}

	public void setvCP(String vCP) {
		this.vCP = vCP;
	}

	public void setvCodAge(String vCodAge) {
		this.vCodAge = vCodAge;
	}

	public void setvCodRepAlta(String vCodRepAlta) {
		this.vCodRepAlta = vCodRepAlta;
	}

	public void setvCodServ(String vCodServ) {
		this.vCodServ = vCodServ;
	}

	public void setvDir(String vDir) {
		this.vDir = vDir;
	}

	public void setvEmpresa(String vEmpresa) {
		this.vEmpresa = vEmpresa;
	}

	public void setvNum(String vNum) {
		this.vNum = vNum;
	}

	public void setvObs(String vObs) {
		this.vObs = vObs;
	}

	public void setvPersContacto(String vPersContacto) {
		this.vPersContacto = vPersContacto;
	}

	public void setvPiso(String vPiso) {
		this.vPiso = vPiso;
	}

	public void setvPob(String vPob) {
		this.vPob = vPob;
	}

	public void setvTipoVia(String vTipoVia) {
		this.vTipoVia = vTipoVia;
	}

	public void setvTlf(String vTlf) {
		this.vTlf = vTlf;
	}



}
