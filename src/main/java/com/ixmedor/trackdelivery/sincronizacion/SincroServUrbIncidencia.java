/*
 * Turns each distinct row of the table described by SincServUrbIncidencia into a
 * SINC_SERV_URB_INCIDENCIA element with a guid and the V_OBS_INCI text. The class keeps its own
 * uGuid field and overrides its getter and setter. So the guid set during the loop is stored here
 * rather than in TipoSincro, and getFormatXml reads it back through the override.
 * abstractGetSincro joins the elements, and abstractGetNodos lists them.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincServUrbIncidencia;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroServUrbIncidencia extends TipoSincro {
    public static final String NODE = "SINC_SERV_URB_INCIDENCIA";
    private final SincServUrbIncidencia entidad;


    private String vObsInci;
    /**
     * Hides the private field of the same name in TipoSincro; only the overriding accessors below
     * reach this one.
     */
    private String uGuid;

    public SincroServUrbIncidencia(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        entidad = new SincServUrbIncidencia();
    }

    @Override
    protected String abstractGetSincro() {
        String t = "";
        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                setuGuid(cursor.getString(cursor.getColumnIndex(SincServUrbIncidencia.U_GUID)));
                // The observation text gets two passes: reemplazarCaracteresXml here, then
                // reemplazarCadenas with the brace patterns in abstractGetXml.
                setvObsInci(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS_INCI"))));
                t += getFormatXml();
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        return t;
    }

    @Override
    protected String abstractGetXml() {
        // With a plain observation such as 'no answer', the element is <SINC_SERV_URB_INCIDENCIA,
        // then the guid attribute, then V_OBS_INCI='no answer' />.
        return "<" + NODE + " " + SincServUrbIncidencia.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid())
                + "' " + "V_OBS_INCI" + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getvObsInci())
                + "' />";
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> t = new ArrayList<>();
        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                setuGuid(cursor.getString(cursor.getColumnIndex(SincServUrbIncidencia.U_GUID)));
                setvObsInci(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_OBS_INCI"))));
                t.add(getFormatXml());
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        return t;
    }

    @Override
    public String getuGuid() {
        return uGuid;
    }

    public String getvObsInci() {
        return vObsInci;
    }

    @Override
    public void setuGuid(String uGuid) {
        this.uGuid = uGuid;
    }

    public void setvObsInci(String vObsInci) {
        this.vObsInci = vObsInci;
    }
}
