/*
 * Renders each distinct row of the table described by SincServArtiConformeCli as a
 * SINC_SERV_ARTI_CONFORME_CLI XML element carrying the guid, service code, article code and unit
 * count. Each row is copied into this object's fields and then formatted by getFormatXml, so after
 * a read the fields hold only the last row. abstractGetSincro concatenates the elements, and
 * abstractGetNodos keeps them as a list.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincServArtiConformeCli;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroServArtiConformeCli extends TipoSincro{

    public static final String NODE = "SINC_SERV_ARTI_CONFORME_CLI";
    private final SincServArtiConformeCli entidad;

    private String vCodArti;
    private String vCodServ;
    /**
     * Read with getFloat and printed by Java's float-to-string conversion, so 3 units appear as
     * '3.0'.
     */
    private float fUnidades;

    public SincroServArtiConformeCli(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.entidad = new SincServArtiConformeCli();
    }

    @Override
    protected String abstractGetSincro() {
        String t = "";
        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        // An empty table skips the loop, and the method returns an empty string.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Values are copied as read, with no reemplazarCaracteresXml call, unlike the
                // other sync types in this package.
                setvCodServ(cursor.getString(cursor.getColumnIndex("V_COD_SERV")));
                setvCodArti(cursor.getString(cursor.getColumnIndex("V_COD_ARTI")));
                setfUnidades(cursor.getFloat(cursor.getColumnIndex("F_UNIDADES")));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincServArtiConformeCli.U_GUID)));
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
        // The guid comes first and is passed to reemplazarCadenas with the patterns for '{' and
        // '}' and an empty replacement. With service S1, article A2 and 3 units, the tail reads
        // V_COD_SERV='S1' V_COD_ARTI='A2' F_UNIDADES='3.0'/>.
        return "<" + NODE + " " + SincServArtiConformeCli.U_GUID + "='" + Funciones.reemplazarCadenas(new String[]{"\\{", "\\}"}, "", getuGuid())
                + "' " + "V_COD_SERV" + "='" + getvCodServ()
                + "' " + "V_COD_ARTI" + "='" + getvCodArti()
                + "' " + "F_UNIDADES" + "='" + getfUnidades()
                + "'/>";
    }

    @Override
    protected List<String> abstractGetNodos() {
        // Returns one element per row, or an empty list when the table has no rows.
        List<String> t = new ArrayList<>();
        dbAdapter.openForThread(false);
        Cursor cursor = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                setvCodServ(cursor.getString(cursor.getColumnIndex("V_COD_SERV")));
                setvCodArti(cursor.getString(cursor.getColumnIndex("V_COD_ARTI")));
                setfUnidades(cursor.getFloat(cursor.getColumnIndex("F_UNIDADES")));
                setuGuid(cursor.getString(cursor.getColumnIndex(SincServArtiConformeCli.U_GUID)));
                t.add(getFormatXml());
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbAdapter.close();
        return t;
    }

    public float getfUnidades() {
        return fUnidades;
    }

    public String getvCodArti() {
        return vCodArti;
    }

    public String getvCodServ() {
        return vCodServ;
    }

    public void setfUnidades(float fUnidades) {
        this.fUnidades = fUnidades;
    }

    public void setvCodArti(String vCodArti) {
        this.vCodArti = vCodArti;
    }

    public void setvCodServ(String vCodServ) {
        this.vCodServ = vCodServ;
    }
}
