/*
 * Stores one coordinate pair per service in REP_PLAN_RUTA_ACTU_COOR, keyed by the guid of the
 * delivery or pickup and tagged with its type. The overridden hooks hand the values, columns,
 * table and filter to the base Entidad.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class RepPlanRutaSin extends Entidad {


    public static final String TABLE = "REP_PLAN_RUTA_ACTU_COOR";

    public static final String V_TIPO_SERV = "V_TIPO_SERV"; // E - Entrega / R - Recogida
    public static final String U_GUID_SERV = "U_GUID_SERV"; // Guid de la tabla envios o recogidas
    public static final String V_LATITUD = "V_LATITUD";
    public static final String V_LONGITUD = "V_LONGITUD";

    private String vTipoServ;
    private String vLatitud;
    private String vLongitud;

    public RepPlanRutaSin() {

    }

    @Override
    protected ContentValues getAbstractValues() {

        ContentValues contentValues = new ContentValues();
        contentValues.put(V_TIPO_SERV, this.getvTipoServ());
        contentValues.put(V_LATITUD, this.getvLatitud());
        contentValues.put(V_LONGITUD, this.getvLongitud());
        // As in RepPlanRuta, the inherited guid goes into U_GUID_SERV, so it has to hold the
        // service guid before the row is written or looked up.
        contentValues.put(U_GUID_SERV, this.getuGuid());
        return contentValues;

    }

    @Override
    protected String[] getAbstractFields() {
        return new String[] { U_GUID_SERV, V_TIPO_SERV, V_LATITUD, V_LONGITUD };
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String getAbstractWhere() {
        // Filters on the service guid alone; the service type plays no part in locating the row.
        return U_GUID_SERV + " like '" + this.getuGuid() + "'";
    }

    public String getvTipoServ() {
        return vTipoServ;
    }

    public String getvLatitud() {
        return vLatitud;
    }

    public String getvLongitud() {
        return vLongitud;
    }

    public void setvTipoServ(String vTipoServ) {
        this.vTipoServ = vTipoServ;
    }

    public void setvLatitud(String vLatitud) {
        this.vLatitud = vLatitud;
    }

    public void setvLongitud(String vLongitud) {
        this.vLongitud = vLongitud;
    }
}
