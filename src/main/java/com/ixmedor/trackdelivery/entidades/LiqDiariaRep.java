/*
 * Daily rider settlement line stored in LIQ_DIARIA_REP. Each row holds a service, a type, a dated
 * price and a destination address. getAbstractValues and getAbstractFields map the thirteen
 * columns in the same order, and getAbstractWhere selects a row by its GUID. The static queries
 * and the delete condition read the date stored as MM-DD-YYYY and rebuild it as YYYY-MM-DD with
 * substr, so ranges and ordering work as plain text comparisons. getLiqRep fills objects from a
 * date range, and getDireccion formats their address for display.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;

public class LiqDiariaRep extends Entidad{

	public static final String TABLE = "LIQ_DIARIA_REP";
	
	public static final String U_GUID = "U_GUID";
	public static final String V_SERVICIO = "V_SERVICIO";
	public static final String V_TIPO = "V_TIPO";
	public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
	public static final String V_DES_TIPO_SERV = "V_DES_TIPO_SERV";
	public static final String D_FECHA = "D_FECHA";
	public static final String F_PRECIO = "F_PRECIO";
	public static final String V_NOM = "V_NOM";
	public static final String V_DIR = "V_DIR";
	public static final String V_NUM = "V_NUM";
	public static final String V_PISO = "V_PISO";
	public static final String V_POB = "V_POB";
	public static final String V_CP = "V_CP";
	
	private String uGuid;
	private String vServicio;
	private String vTipo;
	private String vCodTipoServ;
	private String vDesTipoServ;
	private String dFecha;
	private float fPrecio;
	private String vNom;
	private String vDir;
	private String vNum;
	private String vPiso;
	private String vPob;
	private String vCp;

	/**
	 * Starts empty. getLiqRep does not fill it and getAbstractValues does not store it; only
	 * setCargos or callers of getCargos change it.
	 */
	private ArrayList<CargosRep> cargos = new ArrayList<CargosRep>();
	
	@Override
	protected ContentValues getAbstractValues() {
		// Thirteen entries, one per column constant, with the same names getAbstractFields lists.
		ContentValues values = new ContentValues();

		values.put(U_GUID, this.getuGuid());
		values.put(V_SERVICIO, this.getvServicio());
		values.put(V_TIPO, this.getvTipo());
		values.put(V_COD_TIPO_SERV, this.getvCodTipoServ());
		values.put(V_DES_TIPO_SERV, this.getvDesTipoServ());
		values.put(D_FECHA, this.getdFecha());
		values.put(F_PRECIO, this.getfPrecio());
		values.put(V_NOM, this.getvNom());
		values.put(V_DIR, this.getvDir());
		values.put(V_NUM, this.getvNum());
		values.put(V_PISO, this.getvPiso());
		values.put(V_POB, this.getvPob());
		values.put(V_CP, this.getvCp());

		return values;
	}
	
	@Override
	protected String[] getAbstractFields() {
		// Same thirteen columns, in the same order as getAbstractValues.
		String res[] = new String[13];
		res[0] = U_GUID;
		res[1] = V_SERVICIO;
		res[2] = V_TIPO;
		res[3] = V_COD_TIPO_SERV;
		res[4] = V_DES_TIPO_SERV;
		res[5] = D_FECHA;
		res[6] = F_PRECIO;
		res[7] = V_NOM;
		res[8] = V_DIR;
		res[9] = V_NUM;
		res[10] = V_PISO;
		res[11] = V_POB;
		res[12] = V_CP;
		return res;
	}
	
	@Override
	protected String getAbstractWhere() {
		// With no wildcards in the value, LIKE matches the GUID text exactly, except that SQLite
		// ignores ASCII letter case.
		return U_GUID+ " like '" + this.getuGuid() + "'";
	}
	
	public static String getWhereDelete(Context context) {
		// The day count comes from the VarGen setting "DiaMaxVisFactu". With a value of 30 the
		// cutoff is date('now','-30 day'), and rows whose rebuilt YYYY-MM-DD date is on or before
		// it match.
		return "substr(" + D_FECHA + ",7,4)||'-'||substr(" + D_FECHA + ",1,2)||'-'||substr(" + D_FECHA + ",4,2) <= date('now','-" + VarGen.getVarGenValue("DiaMaxVisFactu", context) + " day')";
	}
	
	public CharSequence getDireccion() {
		// Joins the non-empty parts, upper-cased. Each separator is ", " when the following part
		// is present and a line break otherwise. For example, nom "n", dir "d", num "5", empty
		// piso, cp "c" and pob "p" give "N\nD, 5\nC, P".
		String res = "";
		if (this.getvNom() != null && !this.getvNom().equals(""))
			res+=this.getvNom() + "\n";

		if (this.getvDir() != null && !this.getvDir().equals("")) {
			if (this.getvNum() != null && !this.getvNum().equals(""))
				res+=this.getvDir() + ", ";
			else
				res+=this.getvDir() + "\n";
		}
		if (this.getvNum() != null && !this.getvNum().equals("")) {
			if (this.getvPiso() != null && !this.getvPiso().equals(""))
				res+=this.getvNum() + ", ";
			else
				res+=this.getvNum() + "\n";
		}
		if (this.getvPiso() != null && !this.getvPiso().equals("")) {
			res+=this.getvPiso() + "\n";
		}

		// The postcode is shown only when a town follows it; without a town it is dropped.
		if (this.getvCp() != null && !this.getvCp().equals("")) {
			if (this.getvPob() != null && !this.getvPob().equals(""))
				res+=this.getvCp() + ", ";
		}

		if (this.getvPob() != null && !this.getvPob().equals(""))
			res+=this.getvPob();

		return res.toUpperCase();
	}

	public static ArrayList<LiqDiariaRep> getLiqRep(Context context, String desde, String hasta){
		ArrayList<LiqDiariaRep> liqReps = new ArrayList<LiqDiariaRep>();
		
		// sqlEscapeString wraps each bound in quotes and escapes embedded quotes; String.valueOf
		// turns a null argument into the text "null".
		String desdeSql = DatabaseUtils.sqlEscapeString(String.valueOf(desde));
		String hastaSql = DatabaseUtils.sqlEscapeString(String.valueOf(hasta));
		
		// Stored dates and both bounds are rebuilt as YYYY-MM-DD plus a time. The stored time
		// starts at character 12; desde gets 00:00:00 and hasta gets 23:59:59, so both whole days
		// are included. Results come newest first, then V_TIPO ascending, then V_SERVICIO
		// descending.
		String queryLiqRep ="select L.* " +
				"from LIQ_DIARIA_REP L " +
				"where strftime('%Y-%m-%d %H:%M:%S',substr("+ LiqDiariaRep.D_FECHA +", 7, 4) || '-' ||"+
				"substr("+ LiqDiariaRep.D_FECHA +", 1, 2) || '-' ||"+
				"substr("+ LiqDiariaRep.D_FECHA +", 4, 2) || ' ' ||"+
				"substr("+ LiqDiariaRep.D_FECHA +", 12)"+
				") between "+
				"strftime('%Y-%m-%d %H:%M:%S',substr("+ desdeSql +", 7, 4) || '-' ||"+
				"substr("+ desdeSql +", 1, 2) || '-' ||"+
				"substr("+ desdeSql +", 4, 2) || ' 00:00:00')"+
				" and "+
				"strftime('%Y-%m-%d %H:%M:%S',substr("+ hastaSql +", 7, 4) || '-' ||"+
				"substr("+ hastaSql +", 1, 2) || '-' ||"+
				"substr("+ hastaSql +", 4, 2) || ' 23:59:59')"+
				" order by substr(L." + LiqDiariaRep.D_FECHA + ",7,4)||substr(L." + LiqDiariaRep.D_FECHA + ",1,2)||substr(L." + LiqDiariaRep.D_FECHA + ",4,2)||substr(L." + LiqDiariaRep.D_FECHA + ",11) desc, L." + LiqDiariaRep.V_TIPO +", L." + LiqDiariaRep.V_SERVICIO + " desc";
		Cursor cursor;
		// The shared adapter is opened before querying; the same sequence appears in
		// obtenerUltimaFecha.
		PDACliente.getInstanceDBAdapter(context).open(false);
		
		cursor = PDACliente.getInstanceDBAdapter(context).query(queryLiqRep);
		if (cursor != null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// uGuid is not copied from the cursor, so it stays null on these objects.
					LiqDiariaRep liq = new LiqDiariaRep();
					
					liq.setvServicio(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.V_SERVICIO))));
					liq.setvCodTipoServ(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.V_COD_TIPO_SERV))));
					liq.setvDesTipoServ(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.V_DES_TIPO_SERV))));
					liq.setvTipo(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.V_TIPO))));
					liq.setdFecha(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.D_FECHA))));
					liq.setfPrecio(cursor.getFloat((cursor.getColumnIndex(LiqDiariaRep.F_PRECIO))));
					liq.setvNom(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.V_NOM))));
					liq.setvDir(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.V_DIR))));
					liq.setvNum(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.V_NUM))));
					liq.setvPiso(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.V_PISO))));
					liq.setvPob(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.V_POB))));
					liq.setvCp(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.V_CP))));
					
					liqReps.add(liq);
					
					cursor.moveToNext();
				}
			}
			// The cursor is closed whether or not it had rows; with no rows or a null cursor the
			// method returns an empty list.
			cursor.close();
		}
		
		return liqReps;
	}
	
	public static String obtenerUltimaFecha(Context context){
		String res="";
		
		// Takes the first ten characters (the date part) of the row whose rebuilt date is latest.
		// res stays "" when the table is empty.
		String queryLiq ="select substr("+ LiqDiariaRep.D_FECHA+",1,10) as "+ LiqDiariaRep.D_FECHA + " " +
				"from LIQ_DIARIA_REP " +
				"order by substr("+ LiqDiariaRep.D_FECHA +",7,4)||substr("+ LiqDiariaRep.D_FECHA +",1,2)||substr("+ LiqDiariaRep.D_FECHA +",4,2) desc limit 1";
		Cursor cursor;
		PDACliente.getInstanceDBAdapter(context).open(false);
		
		cursor = PDACliente.getInstanceDBAdapter(context).query(queryLiq);
		if (cursor != null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				res = Funciones.isNull(cursor.getString((cursor.getColumnIndex(LiqDiariaRep.D_FECHA))), "");
			}
			cursor.close();
		}
		
		return res;
	}
	
	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	public ArrayList<CargosRep> getCargos() {
		return cargos;
	}
	public String getdFecha() {
		return dFecha;
	}

	public float getfPrecio() {
		return fPrecio;
	}	

	public String getuGuid() {
		return uGuid;
	}

	public String getvCodTipoServ() {
		return vCodTipoServ;
	}

	public String getvCp() {
		return vCp;
	}

	public String getvDesTipoServ() {
		return vDesTipoServ;
	}

	public String getvDir() {
		return vDir;
	}

	public String getvNom() {
		return vNom;
	}

	public String getvNum() {
		return vNum;
	}

	public String getvPiso() {
		return vPiso;
	}

	public String getvPob() {
		return vPob;
	}

	public String getvServicio() {
		return vServicio;
	}

	public String getvTipo() {
		return vTipo;
	}

	/**
	 * Replaces the list reference; the previous list is no longer held.
	 */
	public void setCargos(ArrayList<CargosRep> cargos) {
		this.cargos = cargos;
	}

	public void setdFecha(String dFecha) {
		this.dFecha = dFecha;
	}

	public void setfPrecio(float fPrecio) {
		this.fPrecio = fPrecio;
	}

	public void setuGuid(String uGuid) {
		this.uGuid = uGuid;
	}

	public void setvCodTipoServ(String vCodTipoServ) {
		this.vCodTipoServ = vCodTipoServ;
	}

	public void setvCp(String vCp) {
		this.vCp = vCp;
	}

	public void setvDesTipoServ(String vDesTipoServ) {
		this.vDesTipoServ = vDesTipoServ;
	}

	public void setvDir(String vDir) {
		this.vDir = vDir;
	}

	public void setvNom(String vNom) {
		this.vNom = vNom;
	}

	public void setvNum(String vNum) {
		this.vNum = vNum;
	}

	public void setvPiso(String vPiso) {
		this.vPiso = vPiso;
	}

	public void setvPob(String vPob) {
		this.vPob = vPob;
	}

	public void setvServicio(String vServicio) {
		this.vServicio = vServicio;
	}

	public void setvTipo(String vTipo) {
		this.vTipo = vTipo;
	}
}
