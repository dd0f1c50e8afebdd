/*
 * Describes one AGE_ZONAS_DISTRIBUCION row by overriding the Entidad hooks for table name, column
 * list, column/value pairs and GUID match condition. The row pairs the code that
 * Agencia.buscaDatosAgencia joins against AGENCIAS.V_COD with a zone.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class AgeZonaDistribucion extends Entidad {

    public static final String TABLE = "AGE_ZONAS_DISTRIBUCION";

    public static final String V_COD_AGE_DES = "V_COD_AGE_DES";
    public static final String V_ZONA = "V_ZONA";

    private String vCodAgeDes;
    private String vZona;

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(V_COD_AGE_DES, getvCodAgeDes());
        values.put(V_ZONA, getvZona());
        values.put(U_GUID, getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // Same three columns, in the same order, as the keys put by getAbstractValues; U_GUID is
        // inherited from Entidad.
        String[] campos = new String[3];
        campos[0] = V_COD_AGE_DES;
        campos[1] = V_ZONA;
        campos[2] = U_GUID;
        return campos;
    }

    @Override
    protected String getAbstractWhere() {
        // When the GUID holds no % or _ characters, this like works as an equality test on U_GUID.
        return U_GUID + " like '" + getuGuid() + "'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }


    public String getvCodAgeDes() {
        return vCodAgeDes;
    }

    public String getvZona() {
        return vZona;
    }

    public void setvCodAgeDes(String vCodAgeDes) {
        this.vCodAgeDes = vCodAgeDes;
    }

    public void setvZona(String vZona) {
        this.vZona = vZona;
    }
}
