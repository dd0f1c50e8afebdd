/*
 * Persists a postal code and an agency code as one row of POBLA_TRACKING through the Entidad
 * overrides. Unlike the GUID-keyed entities, its update and delete clause matches rows by postal
 * code, so the postal code acts as the row's identity.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

/**
 * Población donde se controlara la ubicación del repartidor.
 */
public class PoblaTracking extends Entidad {

    private String vCp;
    private String vCodAge;

    /**
     * Leaves both fields null; getAbstractValues then puts nulls, and getAbstractWhere matches the
     * text 'null', because String.valueOf turns a null object into "null".
     */
    public PoblaTracking(){

    }

    public PoblaTracking(String vCp, String vCodAge, long lINTERVALOTracking, boolean bTrackingDesactivado){
        this.vCp = vCp;
        this.vCodAge = vCodAge;
    }

    public static final String TABLE = "POBLA_TRACKING";
    public static final String V_CP = "V_CP";
    public static final String V_COD_AGE = "V_COD_AGE";
    public static final String B_BORRADO = "B_BORRADO";

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues newValues = new ContentValues();
        newValues.put(V_CP, this.getvCp());
        newValues.put(V_COD_AGE, this.getvCodAge());

        return newValues;
    }

    @Override
    protected String[] getAbstractFields() {
        // Same two columns as getAbstractValues and no U_GUID, consistent with rows being
        // addressed by V_CP.
        return new String[] { V_CP, V_COD_AGE };
    }

    @Override
    protected String getAbstractWhere() {
        return V_CP + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getvCp()));
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    public String getvCodAge() {
        return vCodAge;
    }

    public String getvCp() {
        return vCp;
    }

    public void setvCodAge(String vCodAge) {
        this.vCodAge = vCodAge;
    }

    public void setvCp(String vCp) {
        this.vCp = vCp;
    }
}
