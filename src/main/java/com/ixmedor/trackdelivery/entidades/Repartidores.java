/*
 * Maps a row of REPARTIDORES (code, name, active flag, phone text) and supplies its values,
 * columns, table and guid filter to the base Entidad. Two static lookups each open the shared
 * database adapter, run a query, copy the cursor into entities and close the adapter again. One
 * lists active rows whose code starts with a given prefix, and the other loads a single row by
 * exact code.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;

public class Repartidores extends Entidad {

    public static final String TABLE = "REPARTIDORES";

    public static final String V_COD = "V_COD";
    public static final String V_NOM = "V_NOM";
    public static final String B_ACTIVO = "B_ACTIVO";
    public static final String V_TLFS = "V_TLFS";

    private String vCod = "";
    private String vNom = "";
    /**
     * No constructor sets this field, so it stays false unless setbActivo is called, and
     * getAbstractValues then writes false.
     */
    private boolean bActivo;
    private String vTlfs = "";

    public Repartidores() {

    }

    public Repartidores(String vCod, String vNom, String vTlfs) {
        this.vCod = vCod;
        this.vNom = vNom;
        this.vTlfs = vTlfs;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(V_COD, this.getvCod());
        contentValues.put(V_NOM, this.getvNom());
        contentValues.put(B_ACTIVO, this.isbActivo());
        contentValues.put(V_TLFS, this.getvTlfs());
        contentValues.put(U_GUID, this.getuGuid());
        return contentValues;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[] { V_COD, V_NOM, B_ACTIVO, V_TLFS, U_GUID };
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like '" + this.getuGuid() + "'";
    }

    public static ArrayList<Repartidores> getRepartidores(Context context, String vCod) {
        ArrayList<Repartidores> repartidores = new ArrayList<>();

        PDACliente.getInstanceDBAdapter(context).open(false);

        Cursor cursor;
        // sqlEscapeString quotes the prefix and doubles any single quote in it. The appended %
        // turns LIKE into a starts-with match: "12" matches codes 12, 120 and 12A, and an empty
        // prefix lists every active row, ordered by code.
        cursor = PDACliente.getInstanceDBAdapter(context).query("Select V_COD, V_NOM from "
                + Repartidores.TABLE + " where " + Repartidores.B_ACTIVO + " = 1 and "
                + Repartidores.V_COD + " like " + DatabaseUtils.sqlEscapeString(vCod + "%")
                + " order by " + Repartidores.V_COD + " asc ");

        if (cursor != null){
            if (cursor.getCount() > 0){
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Repartidores repartidor = new Repartidores();
                    // Only code and name are read, so on the returned objects the phone text stays
                    // empty and the active flag stays false.
                    repartidor.setvCod(cursor.getString(cursor.getColumnIndex(Repartidores.V_COD)));
                    repartidor.setvNom(cursor.getString(cursor.getColumnIndex(Repartidores.V_NOM)));
                    repartidores.add(repartidor);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Closed only after the cursor is released and its rows have been copied into the list.
        PDACliente.getInstanceDBAdapter(context).close();
        return repartidores;
    }

    public static Repartidores obtenerDatosRepartidor(Context context, String codigo) {
        PDACliente.getInstanceDBAdapter(context).open(false);

        Repartidores repartidores = null;

        // String.valueOf turns a null code into the text "null", so the query still runs and looks
        // for that literal code.
        String sSelect = "Select * from " + Repartidores.TABLE + " where "
                + Repartidores.V_COD + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(codigo));

        Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(sSelect);
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            // Only the first matching row is used, and the active flag is not read from it.
            repartidores = new Repartidores(
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex(Repartidores.V_COD)), ""),
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex(Repartidores.V_NOM)), ""),
                    Funciones.isNull(cursor.getString(cursor.getColumnIndex(Repartidores.V_TLFS)), ""));
        }
        if (cursor != null) {
            cursor.close();
        }

        PDACliente.getInstanceDBAdapter(context).close();

        // Returns null when no row has this code, so callers must check the result before using
        // it.
        return repartidores;
    }

    public String getvCod() {
        return vCod;
    }

    public String getvNom() {
        return vNom;
    }

    /** Texto que muestran los desplegables. */
    @Override
    public String toString() {
        return vNom;
    }

    public boolean isbActivo() {
        return bActivo;
    }

    public String getvTlfs() {
        return vTlfs;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    public void setbActivo(boolean bActivo) {
        this.bActivo = bActivo;
    }

    public void setvTlfs(String vTlfs) {
        this.vTlfs = vTlfs;
    }

}
