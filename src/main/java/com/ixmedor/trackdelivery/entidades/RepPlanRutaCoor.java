/*
 * Holds the points of the route line in REP_PLAN_RUTA_COOR. Each point is identified by its order
 * in REP_PLAN_RUTA (I_ORDEN_RPR) and its order within that group (I_ORDEN). The overridden hooks
 * let the base Entidad write and locate single points, and getRepPlanRutaCoor reads every point
 * back as Google Maps LatLng values in route order.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RepPlanRutaCoor extends Entidad {


    public static final String TABLE = "REP_PLAN_RUTA_COOR";

    public static final String I_ORDEN_RPR = "I_ORDEN_RPR"; // Orden en la tabla REP_PLAN_RUTA
    public static final String I_ORDEN = "I_ORDEN"; // Orden dentro de la propia tabla
    public static final String V_LATITUD = "V_LATITUD";
    public static final String V_LONGITUD = "V_LONGITUD";

    private int iOrdenRPR;
    private int iOrden;
    private String vLatitud;
    private String vLongitud;

    public RepPlanRutaCoor() {

    }

    @Override
    protected ContentValues getAbstractValues() {

        ContentValues contentValues = new ContentValues();
        contentValues.put(I_ORDEN_RPR, this.getiOrdenRPR());
        contentValues.put(I_ORDEN, this.getiOrden());
        contentValues.put(V_LATITUD, this.getvLatitud());
        contentValues.put(V_LONGITUD, this.getvLongitud());
        return contentValues;

    }

    @Override
    protected String[] getAbstractFields() {
        return new String[] { I_ORDEN_RPR, I_ORDEN, V_LATITUD, V_LONGITUD };
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String getAbstractWhere() {
        // Both orders are integers, so they go into the filter unquoted, and a point is located
        // only by the two together.
        String where = I_ORDEN_RPR + " = " + this.getiOrdenRPR() + " and " + I_ORDEN + " = " + this.getiOrden();

        return where;
    }

    public static ArrayList<LatLng> getRepPlanRutaCoor(Context context) {
        ArrayList<LatLng> planRuta = new ArrayList<>();
        PDACliente.getInstanceDBAdapter(context).open(false);
        // Sorting by I_ORDEN_RPR first and I_ORDEN second keeps each group's points together and
        // in sequence. The trailing asc applies only to I_ORDEN, but ascending is SQLite's default
        // for both columns.
        Cursor cursor = PDACliente.getInstanceDBAdapter(context)
                .query("select " + V_LATITUD + ", " + V_LONGITUD + " from " + TABLE +
                        " order by " + I_ORDEN_RPR +", " + I_ORDEN + " asc");

        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                // Coordinates are stored as text and parsed here; a null or non-numeric value
                // makes Double.parseDouble throw, which ends the read.
                planRuta.add(new LatLng(
                        Double.parseDouble(cursor.getString(cursor.getColumnIndex(V_LATITUD))),
                        Double.parseDouble(cursor.getString(cursor.getColumnIndex(V_LONGITUD)))));
                cursor.moveToNext();
            }
        }
        if (cursor != null){
            cursor.close();
        }

        // The list is empty when the table has no rows or the query returns null.
        return planRuta;
    }

    public int getiOrdenRPR() {
        return iOrdenRPR;
    }

    public int getiOrden() {
        return iOrden;
    }

    public String getvLatitud() {
        return vLatitud;
    }

    public String getvLongitud() {
        return vLongitud;
    }

    public void setiOrdenRPR(int iOrdenRPR) {
        this.iOrdenRPR = iOrdenRPR;
    }

    public void setiOrden(int iOrden) {
        this.iOrden = iOrden;
    }

    public void setvLatitud(String vLatitud) {
        this.vLatitud = vLatitud;
    }

    public void setvLongitud(String vLongitud) {
        this.vLongitud = vLongitud;
    }
}
