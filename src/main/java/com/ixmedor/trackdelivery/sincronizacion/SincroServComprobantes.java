/*
 * Builds SINC_SERV_COMPROBANTES XML elements, one per distinct row of the table described by
 * SincServComprobantes, each with the guid, V_NOM and V_DNI values. Rows are loaded into this
 * object's fields and formatted by getFormatXml. abstractGetSincro returns all elements joined,
 * and abstractGetNodos returns them as a list. Unlike the other sync types here, it opens the
 * adapter with openForThread(true).
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincServComprobantes;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroServComprobantes extends TipoSincro {

    public static final String NODE = "SINC_SERV_COMPROBANTES";
    private final SincServComprobantes entidad;

    /**
     * Holds only the row currently being rendered.
     */
    private String vNom;
    private String vDni;

    public SincroServComprobantes(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        entidad = new SincServComprobantes();
    }

    @Override
    protected String abstractGetSincro() {
        String t = "";
        dbAdapter.openForThread(true);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // V_DNI and V_NOM pass through reemplazarCaracteresXml, but the guid is stored as
                // read and only gets reemplazarCadenas inside abstractGetXml.
                setvDni(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_DNI"))));
                setvNom(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_NOM"))));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincServComprobantes.U_GUID)));
                t += getFormatXml();
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        return t;
    }

    @Override
    protected List<String> abstractGetNodos() {
        List<String> t = new ArrayList<>();
        dbAdapter.openForThread(true);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Setter order differs from abstractGetSincro but has no effect, since all three
                // fields are set before getFormatXml runs.
                setuGuid(cursor.getString(cursor.getColumnIndex(SincServComprobantes.U_GUID)));
                setvDni(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_DNI"))));
                setvNom(Funciones.reemplazarCaracteresXml(cursor.getString(cursor.getColumnIndex("V_NOM"))));
                t.add(getFormatXml());
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        return t;
    }

    @Override
    protected String abstractGetXml() {
        // Attribute order is guid, V_NOM, V_DNI; for name Ana and DNI 123 the tail is V_NOM='Ana'
        // V_DNI='123' />.
        return "<" + NODE + " " + SincServComprobantes.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid())
                + "' " + "V_NOM" + "='" + getvNom()
                + "' " + "V_DNI" + "='" + getvDni()
                + "' />";
    }

    public String getvDni() {
        return vDni;
    }

    public String getvNom() {
        return vNom;
    }

    public void setvDni(String vDni) {
        this.vDni = vDni;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }
}
