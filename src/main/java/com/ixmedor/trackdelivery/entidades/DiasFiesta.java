/*
 * Single-column entity for DIAS_FIESTA: each instance is one stored date string, written through
 * Entidad's hooks and found again by that same date, because the inherited uGuid is neither
 * written nor used to locate the row.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class DiasFiesta extends Entidad {

    public static final String TABLE = "DIAS_FIESTA";
    public static final String D_FECHA = "D_FECHA";

    private String dFecha;

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();

        values.put(D_FECHA, getdFecha());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{D_FECHA};
    }

    @Override
    protected String getAbstractWhere() {
        return D_FECHA + " like '" + getdFecha() + "'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }


    /////// Getters and Setters ///////
    public String getdFecha() {
        return dFecha;
    }

    public void setdFecha(String dFecha) {
        this.dFecha = dFecha;
    }
}
