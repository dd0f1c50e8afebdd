/*
 * Reads every distinct row of the table described by SincSacasLeidas and turns each row into a
 * self-closing SINC_SACAS_LEIDAS XML element with five single-quoted attributes. Both read methods
 * walk the cursor the same way. Each row's columns are copied into this object's fields through
 * the setters, and then getFormatXml renders those fields. abstractGetSincro joins all elements
 * into one string, while abstractGetNodos returns one element per row. The database adapter is
 * opened at the start of each read and closed at its end.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincSacasLeidas;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroSacasLeidas extends TipoSincro {

    public static final String NODE = "SINC_SACAS_LEIDAS";

    /**
     * Supplies the table name and column list for the query; its values are never read here.
     */
    private SincSacasLeidas entidad;
    /**
     * Each of these fields holds only the row being rendered, and every loop iteration overwrites
     * it before getFormatXml reads it.
     */
    private String dFecHoraLec;
    private String vCodAge;
    private String vCodPunLec;
    private String vIdSaca;

    public SincroSacasLeidas(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincSacasLeidas();
    }

    @Override
    protected String abstractGetSincro() {
        String t = "";
        dbAdapter.openForThread(false);
        // Distinct query over the entity's columns, with no filter, grouping, order or limit, so
        // the whole table is read.
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Columns are looked up by name on every row, and each value goes through
                    // Funciones.reemplazarCaracteresXml before it is placed inside a quoted
                    // attribute.
                    setvCodAge(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_AGE"))));
                    setvIdSaca(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_ID_SACA"))));
                    setvCodPunLec(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_PUN_LEC"))));
                    setdFecHoraLec(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_LEC"))));
                    setuGuid(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex(SincSacasLeidas.U_GUID))));
                    // Must follow the five setters, because getFormatXml builds the element from
                    // the fields just set.
                    t += getFormatXml();
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        dbAdapter.close();
        return t;
    }

    @Override
    protected String abstractGetXml() {
        // For row values A1, S9, P2 and F this starts <SINC_SACAS_LEIDAS V_COD_AGE='A1'
        // V_ID_SACA='S9' V_COD_PUN_LEC='P2' D_FEC_HORA_LEC='F'. It ends with the attribute named
        // by SincSacasLeidas.U_GUID and then ' />'. Here the guid gets no reemplazarCadenas call.
        return "<" + NODE + " "
                + "V_COD_AGE" + "='" + getvCodAge()
                + "' " + "V_ID_SACA" + "='" + getvIdSaca()
                + "' " + "V_COD_PUN_LEC" + "='" + getvCodPunLec()
                + "' " + "D_FEC_HORA_LEC" + "='" + getdFecHoraLec()
                + "' " + SincSacasLeidas.U_GUID + "='" + getuGuid()
                + "' />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        // Walks the cursor the same way as abstractGetSincro but keeps each element separate; an
        // empty table yields an empty list, not null.
        List<String> t = new ArrayList<>();
        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    setvCodAge(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_AGE"))));
                    setvIdSaca(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_ID_SACA"))));
                    setvCodPunLec(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_COD_PUN_LEC"))));
                    setdFecHoraLec(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("D_FEC_HORA_LEC"))));
                    setuGuid(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex(SincSacasLeidas.U_GUID))));
                    t.add(getFormatXml());
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        dbAdapter.close();
        return t;
    }

    public String getdFecHoraLec() {
        return dFecHoraLec;
    }

    public String getvCodAge() {
        return vCodAge;
    }

    public String getvCodPunLec() {
        return vCodPunLec;
    }

    public String getvIdSaca() {
        return vIdSaca;
    }

    public void setdFecHoraLec(String dFecHoraLec) {
        this.dFecHoraLec = dFecHoraLec;
    }

    public void setvCodAge(String vCodAge) {
        this.vCodAge = vCodAge;
    }

    public void setvCodPunLec(String vCodPunLec) {
        this.vCodPunLec = vCodPunLec;
    }

    public void setvIdSaca(String vIdSaca) {
        this.vIdSaca = vIdSaca;
    }
}
