/*
 * Models one stop of the route plan: a row of REP_PLAN_RUTA keyed by the guid of the delivery or
 * pickup it serves plus its order, handed to the base Entidad through the four overridden hooks.
 * Static helpers build filters for one service's stops and for stops that ended yesterday or
 * earlier. compruebaCambiosServPlanRuta compares an incoming delivery or pickup with its stored
 * version. When the address or status has changed, it drops that service's stops and resets its
 * stored coordinates to "0".
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.LogManager;

public class RepPlanRuta extends Entidad {


    public static final String TABLE = "REP_PLAN_RUTA";

    public static final String I_ORDEN = "I_ORDEN";
    public static final String V_LATITUD = "V_LATITUD";
    public static final String V_LONGITUD = "V_LONGITUD";
    public static final String D_FEC_HORA_INI = "D_FEC_HORA_INI"; // En formato MM/dd/yyyy
    public static final String D_FEC_HORA_FIN = "D_FEC_HORA_FIN"; // En formato MM/dd/yyyy
    public static final String V_TIPO_SERV = "V_TIPO_SERV"; // E - Entrega / R - Recogida
    public static final String U_GUID_SERV = "U_GUID_SERV"; // Guid de la tabla envios o recogidas

    private int iOrden = 0;
    private String vLatitud;
    private String vLongitud;
    private String dFecHoraIni;
    private String dFecHoraFin;
    private String vTipo;

    public RepPlanRuta() {

    }

    @Override
    protected ContentValues getAbstractValues() {

        ContentValues contentValues = new ContentValues();
        contentValues.put(I_ORDEN, this.getiOrden());
        contentValues.put(V_LATITUD, this.getvLatitud());
        contentValues.put(V_LONGITUD, this.getvLongitud());
        contentValues.put(D_FEC_HORA_INI, this.getdFecHoraIni());
        contentValues.put(D_FEC_HORA_FIN, this.getdFecHoraFin());
        contentValues.put(V_TIPO_SERV, this.getvTipo());
        // The inherited guid is written to U_GUID_SERV, so on this entity it holds the service
        // guid rather than a row guid of its own.
        contentValues.put(U_GUID_SERV, this.getuGuid());
        return contentValues;

    }

    @Override
    protected String[] getAbstractFields() {
        return new String[] { I_ORDEN, V_LATITUD, V_LONGITUD, D_FEC_HORA_INI, D_FEC_HORA_FIN, V_TIPO_SERV,
                U_GUID_SERV };
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String getAbstractWhere() {
        // Matches on service guid and order number together, so rows of the same service with
        // different order numbers are kept apart.
        return U_GUID_SERV + " like '" + this.getuGuid() + "' and " + I_ORDEN + " = " + this.getiOrden();
    }

    public static String getWhereServicio(String uGuidServ, String vTipoServ) {
        // Uses exact equality, unlike the LIKE in getAbstractWhere, and limits the match to one
        // service type, E or R.
        String whereEntrega = U_GUID_SERV + " = '" + uGuidServ + "' and "
                + V_TIPO_SERV + " = '" + vTipoServ + "'";
        return whereEntrega;
    }

    public static String getWhereDelete() {
        // Rebuilds D_FEC_HORA_FIN from MM/dd/yyyy into yyyy-MM-dd (year from position 7, month
        // from 1, day from 4), the text form SQLite's date() returns. The string comparison
        // against date('now','-1 day') therefore picks stops whose end day is yesterday or
        // earlier. date('now') works in UTC, so near midnight the cut-off can differ from the
        // device's local day.
        String wherePlanRuta = "substr(" + RepPlanRuta.D_FEC_HORA_FIN +",7,4)||'-'||" +
        "substr(" + RepPlanRuta.D_FEC_HORA_FIN +",1,2)||'-'||" +
                "substr(" + RepPlanRuta.D_FEC_HORA_FIN +",4,2) <= " +
        "date('now','-1 day')";

        return wherePlanRuta;
    }

    public static void compruebaCambiosServPlanRuta(Context context, ContentValues servicio, String tabla) {
        String vTipo = "";
        String vDir = "";
        String vNum = "";
        String vPob = "";
        String vCp = "";
        String uGuid = "";
        // The table name decides the kind of service: ENVIOS compares the destination address
        // columns and uses type E, while any other table compares the origin columns and uses type
        // R. The uGuid built here appears only in the log messages.
        if (tabla.equals("ENVIOS")) {
            vTipo = "E";
            vDir = "V_DIR_DES";
            vNum = "V_NUM_DES";
            vPob = "V_POB_DES";
            vCp = "V_CP_DES";
            uGuid = servicio.getAsString("V_COD_AGE_CARGO")
                    + servicio.getAsString("V_COD_AGE_ORI")
                    + servicio.getAsString("V_ALBARAN");
        } else {
            vTipo = "R";
            vDir = "V_DIR_ORI";
            vNum = "V_NUM_ORI";
            vPob = "V_POB_ORI";
            vCp = "V_CP_ORI";
            uGuid = servicio.getAsString("V_COD");
        }

        LogManager.getInstance().logInfo("Inicio 'compruebaCambiosServPlanRuta' servicio " + uGuid + " | " +  servicio.getAsString(U_GUID));

        Cursor cursor = null;
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            cursor = PDACliente.getInstanceDBAdapter(context)
                    .query("Select * from " + tabla + " where " +
                            U_GUID + " = '" + servicio.getAsString(U_GUID) + "'");

            if (cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();

                // Any difference in street, number, town, postcode or status code triggers the
                // reset, and a null stored column counts as a difference. A null incoming value
                // throws inside the try; the exception is only logged, and the plan and
                // coordinates stay as they were.
                if (!servicio.getAsString(vDir)
                        .equals(cursor.getString(cursor.getColumnIndex(vDir))) ||
                        !servicio.getAsString(vNum)
                                .equals(cursor.getString(cursor.getColumnIndex(vNum))) ||
                        !servicio.getAsString(vPob)
                                .equals(cursor.getString(cursor.getColumnIndex(vPob))) ||
                        !servicio.getAsString(vCp)
                                .equals(cursor.getString(cursor.getColumnIndex(vCp))) ||
                        !servicio.getAsString("V_COD_TIPO_EST")
                                .equals(cursor.getString(cursor.getColumnIndex("V_COD_TIPO_EST")))) {
                    // Deletes every plan stop of this service and type, then sets the service's
                    // V_LATITUD and V_LONGITUD to the text "0" in its own table.
                    PDACliente.getInstanceDBAdapter(context)
                            .delete(RepPlanRuta.TABLE, RepPlanRuta.getWhereServicio(servicio.getAsString(U_GUID), vTipo), null);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("V_LATITUD","0");
                    contentValues.put("V_LONGITUD","0");
                    PDACliente.getInstanceDBAdapter(context).update(
                            tabla, contentValues, U_GUID + " like '" + servicio.getAsString(U_GUID) + "'",
                            null);
                }
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("Error 'compruebaCambiosServPlanRuta' servicio " + uGuid + " | " +  servicio.getAsString(U_GUID), e);
        } finally {
            // Runs on success and on failure alike, releasing the cursor before closing the
            // adapter opened above.
            if (cursor != null) cursor.close();
            PDACliente.getInstanceDBAdapter(context).close();
            LogManager.getInstance().logInfo("Fin 'compruebaCambiosServPlanRuta' servicio " + uGuid + " | " + servicio.getAsString(U_GUID));
        }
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

    public String getdFecHoraIni() {
        return dFecHoraIni;
    }

    public String getdFecHoraFin() {
        return dFecHoraFin;
    }

    public String getvTipo() {
        return vTipo;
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

    public void setdFecHoraIni(String dFecHoraIni) {
        this.dFecHoraIni = dFecHoraIni;
    }

    public void setdFecHoraFin(String dFecHoraFin) {
        this.dFecHoraFin = dFecHoraFin;
    }

    public void setvTipo(String vTipo) {
        this.vTipo = vTipo;
    }
}
