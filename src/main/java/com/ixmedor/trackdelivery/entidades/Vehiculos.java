/*
 * Maps a row of the VEHICULOS table, with a code, a description and ten V_COD_ARTI columns, for
 * the Entidad base class. The abstract overrides give that class the values, the column list, the
 * table name and a where clause on U_GUID. getVehiculo builds an instance from a service code by
 * joining SERV_URB to VEHICULOS. getDesArticulo reads a numbered label from VAR_GEN and falls back
 * to a fixed text. Both helpers go through the shared adapter from PDACliente.getInstanceDBAdapter
 * and close their cursor before returning.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;

public class Vehiculos extends Entidad {
	//region VEHICULOS
    public static final String TABLE = "VEHICULOS";

    public static final String V_COD = "V_COD";
    public static final String V_DES = "V_DES";
    /**
     * The ten slots are separate columns, not a list, so a new slot needs a constant, a field,
     * accessors and an entry in getAbstractValues, getAbstractFields and getVehiculo.
     */
    public static final String V_COD_ARTI_1 = "V_COD_ARTI_1";
    public static final String V_COD_ARTI_2 = "V_COD_ARTI_2";
    public static final String V_COD_ARTI_3 = "V_COD_ARTI_3";
    public static final String V_COD_ARTI_4 = "V_COD_ARTI_4";
    public static final String V_COD_ARTI_5 = "V_COD_ARTI_5";
    public static final String V_COD_ARTI_6 = "V_COD_ARTI_6";
    public static final String V_COD_ARTI_7 = "V_COD_ARTI_7";
    public static final String V_COD_ARTI_8 = "V_COD_ARTI_8";
    public static final String V_COD_ARTI_9 = "V_COD_ARTI_9";
    public static final String V_COD_ARTI_10 = "V_COD_ARTI_10";
    //endregion
    
    //Atributos
    private String vCod;
    private String vDes; 
    private String vCodArti1;
    private String vCodArti2;
    private String vCodArti3;
    private String vCodArti4;
    private String vCodArti5;
    private String vCodArti6;
    private String vCodArti7;
    private String vCodArti8;
    private String vCodArti9;
    private String vCodArti10;
    
    @Override
    protected ContentValues getAbstractValues() {
    	// All twelve columns go in together with U_GUID; a field left unset is written as a null
    	// value for its column.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(V_COD, getvCod());
        initialValues.put(V_DES, getvDes());        
        initialValues.put(V_COD_ARTI_1, getvCodArti1());
        initialValues.put(V_COD_ARTI_2, getvCodArti2());
        initialValues.put(V_COD_ARTI_3, getvCodArti3());
        initialValues.put(V_COD_ARTI_4, getvCodArti4());
        initialValues.put(V_COD_ARTI_5, getvCodArti5());
        initialValues.put(V_COD_ARTI_6, getvCodArti6());
        initialValues.put(V_COD_ARTI_7, getvCodArti7());
        initialValues.put(V_COD_ARTI_8, getvCodArti8());
        initialValues.put(V_COD_ARTI_9, getvCodArti9());
        initialValues.put(V_COD_ARTI_10, getvCodArti10());
        initialValues.put(U_GUID, getuGuid());
        
        return initialValues;
    }

    @Override
    protected String[] getAbstractFields() {
        // These are the same thirteen columns, in the same order, that getAbstractValues writes.
        return new String[] { 
        		V_COD,  
        		V_DES,
        		V_COD_ARTI_1,
        		V_COD_ARTI_2,
        		V_COD_ARTI_3,
        		V_COD_ARTI_4,
        		V_COD_ARTI_5,
        		V_COD_ARTI_6,
        		V_COD_ARTI_7,
        		V_COD_ARTI_8,
        		V_COD_ARTI_9,
        		V_COD_ARTI_10,
        		U_GUID };
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like '"+ getuGuid() +"'";
    }
    
    /**
     * Finds the vehicle assigned to service sCodServicio through the join S.V_COD_VEH = V.V_COD
     * and builds the object from the first matching row only. A null code becomes the text null
     * through String.valueOf, so it matches only a service whose code is literally that word. The
     * method returns null when the query yields no cursor or no rows.
     */
    public static Vehiculos getVehiculo(Context context, String sCodServicio){
		// Quotes are doubled so the service code cannot break out of the SQL literal
		Cursor cVehiculos = PDACliente.getInstanceDBAdapter(context).query("SELECT S.V_COD_SERV AS V_COD_SERV, " +
			"V_COD_VEH, " +
			"V." + Vehiculos.V_DES + ", " +
			"V." + Vehiculos.V_COD_ARTI_1 + ", " +
			"V." + Vehiculos.V_COD_ARTI_2 + ", " +
			"V." + Vehiculos.V_COD_ARTI_3 + ", " +
			"V." + Vehiculos.V_COD_ARTI_4 + ", " +
			"V." + Vehiculos.V_COD_ARTI_5 + ", " +
			"V." + Vehiculos.V_COD_ARTI_6 + ", " +
			"V." + Vehiculos.V_COD_ARTI_7 + ", " +
			"V." + Vehiculos.V_COD_ARTI_8 + ", " +
			"V." + Vehiculos.V_COD_ARTI_9 + ", " +
			"V." + Vehiculos.V_COD_ARTI_10 +
			" FROM SERV_URB S JOIN " + Vehiculos.TABLE + " V ON S.V_COD_VEH = V." + Vehiculos.V_COD +
			" WHERE S.V_COD_SERV = '" + String.valueOf(sCodServicio).replace("'", "''") + "' ");
		 
		// The cursor is closed on both branches before returning, so callers never receive or have
		// to manage an open cursor.
		if(cVehiculos != null && cVehiculos.getCount() > 0) {
			cVehiculos.moveToFirst();
			Vehiculos vehiculo = new Vehiculos();
			// vCod is filled from SERV_URB.V_COD_VEH, which the join makes equal to V.V_COD.
			// U_GUID is not set anywhere in this method.
			vehiculo.setvCod(cVehiculos.getString(cVehiculos.getColumnIndex("V_COD_VEH")));
			vehiculo.setvDes(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_DES)));
			vehiculo.setvCodArti1(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_COD_ARTI_1)));
			vehiculo.setvCodArti2(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_COD_ARTI_2)));
			vehiculo.setvCodArti3(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_COD_ARTI_3)));
			vehiculo.setvCodArti4(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_COD_ARTI_4)));
			vehiculo.setvCodArti5(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_COD_ARTI_5)));
			vehiculo.setvCodArti6(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_COD_ARTI_6)));
			vehiculo.setvCodArti7(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_COD_ARTI_7)));
			vehiculo.setvCodArti8(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_COD_ARTI_8)));
			vehiculo.setvCodArti9(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_COD_ARTI_9)));
			vehiculo.setvCodArti10(cVehiculos.getString(cVehiculos.getColumnIndex(Vehiculos.V_COD_ARTI_10)));
			cVehiculos.close();
			return vehiculo;
		}else{
			if(cVehiculos != null) cVehiculos.close();
			return null;
		}
	}
    
    /**
     * Returns the label for number iNumeroArti, read from VAR_GEN where V_NOM is 'SCCDesc'
     * followed by the number, so 3 looks up 'SCCDesc3'. It reads no field of this object.
     */
    public String getDesArticulo(Context context, int iNumeroArti){
    	String desArti;
    	
		Cursor cVarGen = PDACliente.getInstanceDBAdapter(context).query("Select V_VALOR from VAR_GEN where V_NOM = 'SCCDesc"+ iNumeroArti + "'");
		 
		if(cVarGen != null && cVarGen.getCount() > 0) {
			cVarGen.moveToFirst();
			desArti = cVarGen.getString(cVarGen.getColumnIndex("V_VALOR"));
			
			// A missing row and a null or blank value fall back to the same text, so 3 gives "Cód.
			// Serv. 3".
			if(desArti == null || desArti.trim().equals("")){
				desArti = "Cód. Serv. " + iNumeroArti;
			}
			
		}else{
			desArti = "Cód. Serv. " + iNumeroArti;
		}
		
		// Closed once after both branches, whereas getVehiculo closes inside each branch.
		if(cVarGen != null) cVarGen.close();
		return desArti;
	}

	public String getvCod() {
		return vCod;
	}

	public String getvCodArti1() {
		return vCodArti1;
	}

	public String getvCodArti10() {
		return vCodArti10;
	}

	public String getvCodArti2() {
		return vCodArti2;
	}

	public String getvCodArti3() {
		return vCodArti3;
	}

	public String getvCodArti4() {
		return vCodArti4;
	}

	public String getvCodArti5() {
		return vCodArti5;
	}

	public String getvCodArti6() {
		return vCodArti6;
	}

	public String getvCodArti7() {
		return vCodArti7;
	}

	public String getvCodArti8() {
		return vCodArti8;
	}

	public String getvCodArti9() {
		return vCodArti9;
	}

	public String getvDes() {
		return vDes;
	}

	public void setvCod(String vCod) {
		this.vCod = vCod;
	}

	public void setvCodArti1(String vCodArti1) {
		this.vCodArti1 = vCodArti1;
	}

	public void setvCodArti10(String vCodArti10) {
		this.vCodArti10 = vCodArti10;
	}

	public void setvCodArti2(String vCodArti2) {
		this.vCodArti2 = vCodArti2;
	}

	public void setvCodArti3(String vCodArti3) {
		this.vCodArti3 = vCodArti3;
	}

	public void setvCodArti4(String vCodArti4) {
		this.vCodArti4 = vCodArti4;
	}

	public void setvCodArti5(String vCodArti5) {
		this.vCodArti5 = vCodArti5;
	}

	public void setvCodArti6(String vCodArti6) {
		this.vCodArti6 = vCodArti6;
	}

	public void setvCodArti7(String vCodArti7) {
		this.vCodArti7 = vCodArti7;
	}

	public void setvCodArti8(String vCodArti8) {
		this.vCodArti8 = vCodArti8;
	}

	public void setvCodArti9(String vCodArti9) {
		this.vCodArti9 = vCodArti9;
	}

	public void setvDes(String vDes) {
		this.vDes = vDes;
	}
}
