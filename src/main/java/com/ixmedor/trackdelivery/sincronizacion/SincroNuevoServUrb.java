/*
 * Turns each row of the table described by a SincNuevoServUrb entity into one self-closing
 * SINC_NUEVO_SERV_URB XML element for synchronisation. Both query methods run the same query on
 * that table. For each row they load every column into this object's fields through the setters,
 * then ask the inherited getFormatXml for the element, which abstractGetXml builds from those same
 * fields. abstractGetSincro joins the elements into one string, while abstractGetNodos returns one
 * element per list entry. Because the row values live on the instance and are overwritten row by
 * row, the per-row order of setters before getFormatXml must be kept.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincNuevoServUrb;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroNuevoServUrb extends TipoSincro {
	
	/**
	 * Element name that opens every tag abstractGetXml returns.
	 */
	public final static String NODE = "SINC_NUEVO_SERV_URB";
	
	/**
	 * Each of these fields holds one column of the row being converted. They are filled just
	 * before the element is built and keep the last row's values afterwards.
	 */
	private String dFecHoraAlta;
	private String vCodAge;
	private String vCodRepAlta;
	private String vCodServ;
	private String vCP;
	private String vDir;
	private String vEmpresa;
	private String vPersContacto;
	private String vPob;
	private String vTlf;
	private String vTipoVia;
	private String vNum;
	private String vPiso;
	private float fKms;
	private String vObs;
	/**
	 * Supplies the table name and column list for both queries. It is created fresh in the
	 * constructor and can be replaced through setEntidad.
	 */
	private SincNuevoServUrb entidad;	

	public SincroNuevoServUrb(DBAdapter dbAdapter) {
		super();
		
		// dbAdapter is inherited from TipoSincro and both query methods use it, so it has to be
		// set here before either runs.
		this.dbAdapter = dbAdapter;
		this.entidad = new SincNuevoServUrb();
	}

	@Override
	protected String abstractGetSincro() {
		// Starts empty so that a table without rows yields an empty string.
		String sincronizacion = "";
		String xmlServUrb;

		dbAdapter.open(true);
		// Only the entity's table name and column list are passed, with every later argument null.
		// The order in which the cursor returns rows is the order of the elements.
		Cursor cursorServUrb = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

		// A null or empty cursor skips the loop and leaves the result empty.
		if(cursorServUrb != null && cursorServUrb.getCount() > 0){
			cursorServUrb.moveToFirst();
			while (!cursorServUrb.isAfterLast()) {

				// Every text column goes through Funciones.reemplazarCaracteresXml before being
				// stored, because the value is later placed between single quotes in an attribute;
				// the GUID and F_KMS are stored as read. Each column name must be among
				// entidad.getFields(), otherwise getColumnIndex returns -1 and the read fails.
				setdFecHoraAlta(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("D_FEC_HORA_ALTA"))));
				setvCodAge(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_COD_AGE"))));
				setvCodRepAlta(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_COD_REP_ALTA"))));
				setvCodServ(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_COD_SERV"))));
				setvCP(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_CP"))));
				setvDir(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_DIR"))));
				setvEmpresa(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_EMPRESA"))));
				setvPersContacto(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_PERS_CONTACTO"))));
				setvPob(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_POB"))));
				setvTlf(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_TLF"))));
				setuGuid(cursorServUrb.getString(cursorServUrb.getColumnIndex(SincNuevoServUrb.U_GUID)));
				setvTipoVia(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_TIPO_VIA"))));
				setvNum(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_NUM"))));
				setvPiso(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_PISO"))));
				// F_KMS is read as a float, so it appears in the element in Java's float text
				// form, for example 12.5 or 3.0.
				setfKms(cursorServUrb.getFloat(cursorServUrb.getColumnIndex("F_KMS")));
				setvObs(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_OBS"))));

				// Called only after all sixteen setters, so the element reflects this row alone.
				// Calling it earlier would mix in the previous row's values.
				xmlServUrb = getFormatXml();
				// Elements follow one another with no separator, and each concatenation copies all
				// the text accumulated so far.
				sincronizacion += xmlServUrb;
				cursorServUrb.moveToNext();
			}
		}
		
		cursorServUrb.close();
		return sincronizacion;
	}
	
	@Override
	protected List<String> abstractGetNodos() {
		// Same reading as abstractGetSincro, but each element is kept as its own list entry; a
		// table with no rows gives an empty list.
		List<String> nodos = new ArrayList<>();
		String xmlServUrb;

		dbAdapter.open(true);
		Cursor cursorServUrb = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);

		if(cursorServUrb != null && cursorServUrb.getCount() > 0){
			cursorServUrb.moveToFirst();
			while (!cursorServUrb.isAfterLast()) {

				// Field loading here must stay identical to abstractGetSincro so that both outputs
				// describe a row the same way.
				setdFecHoraAlta(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("D_FEC_HORA_ALTA"))));
				setvCodAge(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_COD_AGE"))));
				setvCodRepAlta(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_COD_REP_ALTA"))));
				setvCodServ(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_COD_SERV"))));
				setvCP(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_CP"))));
				setvDir(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_DIR"))));
				setvEmpresa(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_EMPRESA"))));
				setvPersContacto(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_PERS_CONTACTO"))));
				setvPob(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_POB"))));
				setvTlf(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_TLF"))));
				setuGuid(cursorServUrb.getString(cursorServUrb.getColumnIndex(SincNuevoServUrb.U_GUID)));
				setvTipoVia(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_TIPO_VIA"))));
				setvNum(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_NUM"))));
				setvPiso(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_PISO"))));
				setfKms(cursorServUrb.getFloat(cursorServUrb.getColumnIndex("F_KMS")));
				setvObs(Funciones.reemplazarCaracteresXml(cursorServUrb.getString(cursorServUrb.getColumnIndex("V_OBS"))));

				xmlServUrb = getFormatXml();
				// One entry per row, in cursor order.
				nodos.add(xmlServUrb);
				cursorServUrb.moveToNext();
			}
		}
		
		cursorServUrb.close();
		return nodos;
	}

	@Override
	protected String abstractGetXml() {
		// Regex patterns for literal braces. Replacing them with the empty string strips the
		// braces from the GUID, so {A1B2-C3} is sent as A1B2-C3.
		String[] patronesAEliminar = new String[]{"\\{", "\\}"};
		// Only the GUID is stripped here, because the other text attributes were already passed
		// through reemplazarCaracteresXml when read. The attribute order differs from the column
		// read order and puts F_KMS and V_TLF last.
		return "<"+NODE+" "+SincNuevoServUrb.U_GUID+"='"+Funciones.reemplazarCadenas(patronesAEliminar, "", this.getuGuid())+"' D_FEC_HORA_ALTA='"+this.getdFecHoraAlta()+
				"' V_COD_AGE='"+this.getvCodAge()+"' V_COD_REP_ALTA='"+this.getvCodRepAlta()+"' V_COD_SERV='"+this.getvCodServ()+"' V_CP='"+this.getvCP()+
				"' V_DIR='"+this.getvDir()+"' V_EMPRESA='"+this.getvEmpresa()+"' V_PERS_CONTACTO='"+this.getvPersContacto()+"' V_POB='"+this.getvPob()+
				"' V_TIPO_VIA='"+this.getvTipoVia()+"' V_NUM='"+this.getvNum()+"' V_PISO='"+this.getvPiso()+"' V_OBS='"+this.getvObs()+"' F_KMS='"+this.getfKms()+"' V_TLF='"+this.getvTlf()+"' />";
	}

	public SincNuevoServUrb getEntidad() {
		return entidad;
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

	/**
	 * Replacing the entity changes the table and columns read by both query methods, and the
	 * column names read in the loops must still exist in the new column list.
	 */
	public void setEntidad(SincNuevoServUrb entidad) {
		this.entidad = entidad;
	}

	public void setdFecHoraAlta(String dFecHoraAlta) {
		this.dFecHoraAlta = dFecHoraAlta;
	}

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
