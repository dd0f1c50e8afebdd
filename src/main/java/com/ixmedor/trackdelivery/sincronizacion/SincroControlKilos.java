/*
 * Reads every row of the SincControlKilos table through the shared DBAdapter and turns each row
 * into a self-closing SINC_CONTROL_KILOS XML element with the V_ENVIO, F_PESO, F_ALTO, F_ANCHO,
 * F_LARGO, V_COD_PUN_LEC, D_FECHA_HORA and GUID values. abstractGetSincro joins the elements into
 * one string, and abstractGetNodos returns them as a list. Both methods load a row into this
 * object's fields and then call the inherited getFormatXml, so the instance holds only the latest
 * row at any moment. abstractGetXml builds one element from those fields.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.database.Cursor;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.SincControlKilos;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;
import java.util.List;

public class SincroControlKilos extends TipoSincro {

    public static final String NODE = "SINC_CONTROL_KILOS";
    /**
     * These fields hold the row currently being exported and are overwritten on every loop
     * iteration, so they are only meaningful right after the setters run.
     */
    private String vCodBarra, dFechaHora, vCodPunLec;
    private SincControlKilos entidad;
    private float fPeso, fAlto, fAncho, fLargo;

    public SincroControlKilos(DBAdapter adapter) {
        super.dbAdapter = adapter;
        entidad = new SincControlKilos();
    }

    @Override
    protected String abstractGetSincro() {
        final StringBuilder resultado = new StringBuilder();
        Cursor cur = null;
        // The adapter is opened here and closed at the end of the method, so each export call
        // opens and releases its own connection.
        dbAdapter.openForThread(false);
        // No selection, grouping, ordering or limit arguments are passed, so every row of the
        // entity's table is read, in cursor order.
        cur = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        // A null or empty cursor skips the loop, and the method returns an empty string after
        // closing the adapter.
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                for (; !cur.isAfterLast(); cur.moveToNext()) {
                    // Every setter runs before getFormatXml, so the XML built for this iteration
                    // sees only this row's values.
                    setvCodBarra(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("V_ENVIO"))));
                    // The text passes through reemplazarCaracteresXml before parsing, so "12.5"
                    // becomes 12.5f. A null or non-numeric value makes Float.parseFloat throw out
                    // of the method, because there is no catch here.
                    setfPeso(Float.parseFloat(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("F_PESO")))));
                    setfAlto(Float.parseFloat(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("F_ALTO")))));
                    setfAncho(Float.parseFloat(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("F_ANCHO")))));
                    setfLargo(Float.parseFloat(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("F_LARGO")))));
                    setvCodPunLec(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("V_COD_PUN_LEC"))));
                    setdFechaHora(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("D_FECHA_HORA"))));
                    setuGuid(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex(SincControlKilos.U_GUID))));

                    // Elements are concatenated with no separator or wrapper, so three rows give
                    // three adjacent elements.
                    resultado.append(getFormatXml());
                }
            }
            cur.close();
        }
        // The adapter is closed after the cursor, which releases the connection opened for this
        // thread.
        dbAdapter.close();
        return resultado.toString();
    }

    @Override
    protected String abstractGetXml() {
        final StringBuilder propiedades = new StringBuilder();

        propiedades.append("<");
        propiedades.append(NODE);
        propiedades.append(" V_ENVIO='");
        propiedades.append(getvCodBarra());
        propiedades.append("' F_PESO='");
        propiedades.append(getfPeso());
        propiedades.append("' F_ALTO='");
        propiedades.append(getfAlto());
        propiedades.append("' F_ANCHO='");
        propiedades.append(getfAncho());
        propiedades.append("' F_LARGO='");
        propiedades.append(getfLargo());
        propiedades.append("' V_COD_PUN_LEC='");
        propiedades.append(getvCodPunLec());
        propiedades.append("' D_FECHA_HORA='");
        propiedades.append(getdFechaHora());
        propiedades.append("' ");
        propiedades.append(SincControlKilos.U_GUID);
        propiedades.append("='");
        propiedades.append(getuGuid());
        propiedades.append("' />");

        return propiedades.toString();
    }

    @Override
    protected List<String> abstractGetNodos() {
        final List<String> resultado = new ArrayList<String>();
        Cursor cur = null;
        dbAdapter.openForThread(false);
        // This runs the same full-table query as abstractGetSincro, but it keeps one string per
        // row instead of concatenating them.
        cur = dbAdapter.query(true, entidad.getTable(), entidad.getFields(), null, null, null, null, null, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                for (; !cur.isAfterLast(); cur.moveToNext()) {
                    setvCodBarra(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("V_ENVIO"))));
                    setfPeso(Float.parseFloat(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("F_PESO")))));
                    setfAlto(Float.parseFloat(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("F_ALTO")))));
                    setfAncho(Float.parseFloat(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("F_ANCHO")))));
                    setfLargo(Float.parseFloat(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("F_LARGO")))));
                    setvCodPunLec(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("V_COD_PUN_LEC"))));
                    setdFechaHora(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex("D_FECHA_HORA"))));
                    setuGuid(Funciones.reemplazarCaracteresXml(cur.getString(cur.getColumnIndex(SincControlKilos.U_GUID))));

                    // Each list entry is one bare element, with no SINC_IMAGENES or other wrapper.
                    resultado.add(getFormatXml());
                }
            }
            cur.close();
        }
        dbAdapter.close();
        return resultado;
    }

    public String getdFechaHora() {
        return dFechaHora;
    }

    public float getfAlto() {
        return fAlto;
    }

    public float getfAncho() {
        return fAncho;
    }

    public float getfLargo() {
        return fLargo;
    }

    public float getfPeso() {
        return fPeso;
    }

    public String getvCodBarra() {
        return vCodBarra;
    }

    public String getvCodPunLec() {
        return vCodPunLec;
    }

    public void setdFechaHora(final String dFechaHora) {
        this.dFechaHora = dFechaHora;
    }

    public void setfAlto(final float fAlto) {
        this.fAlto = fAlto;
    }

    public void setfAncho(final float fAncho) {
        this.fAncho = fAncho;
    }

    public void setfLargo(final float fLargo) {
        this.fLargo = fLargo;
    }

    public void setfPeso(final float fPeso) {
        this.fPeso = fPeso;
    }

    public void setvCodBarra(final String vCodBarra) {
        this.vCodBarra = vCodBarra;
    }

    public void setvCodPunLec(final String vCodPunLec) {
        this.vCodPunLec = vCodPunLec;
    }
}
