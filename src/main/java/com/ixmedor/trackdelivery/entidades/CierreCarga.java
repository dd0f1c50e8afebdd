/*
 * Maps the CIERRE_CARGAS table to an entity. Entidad's hooks supply the table name, the columns
 * and a GUID where clause that are used when rows are written. getCierreCarga reads the stored
 * closes, optionally filtered, and joins them to AGENCIAS to get the agency name. getWhereDelete
 * supplies a clause that picks rows dated up to yesterday. The agency name lives only in memory
 * and is filled only by that join query.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class CierreCarga extends Entidad {
    public static final String TABLE = "CIERRE_CARGAS";
    public static final String V_COD_AGE = "V_COD_AGE";
    public static final String D_FECHA = "D_FECHA";
    public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
    public static final String V_COD_USU_ALTA = "V_COD_USU_ALTA";
    public static final String U_GUID = "U_GUID";
    public static final String V_ERROR = "V_ERROR";

    //ATRIBUTOS NO SE SINCRONIZAN
    private String vNomAge; //NO SE GUARDA EN CIERRE_CARGAS

    // atributos extra VO
    private String vCodAge;
    private String dFecha;
    private String dFechaHoraAlta;
    private String vCodUsuAlta;
    private String vError;

    public String getdFecha() {
        return dFecha;
    }

    public String getdFechaHoraAlta() {
        return dFechaHoraAlta;
    }

    public String getvCodAge() {
        return vCodAge;
    }

    public String getvCodUsuAlta() {
        return vCodUsuAlta;
    }

    public String getvError() {
        return vError;
    }

    public String getvNomAge() {
        return vNomAge;
    }


    public void setdFecha(String dFecha) {
        this.dFecha = dFecha;
    }

    public void setdFechaHoraAlta(String dFechaHoraAlta) {
        this.dFechaHoraAlta = dFechaHoraAlta;
    }

    public void setvCodAge(String vCodAge) {
        this.vCodAge = vCodAge;
    }

    public void setvCodUsuAlta(String vCodUsuAlta) {
        this.vCodUsuAlta = vCodUsuAlta;
    }

    public void setvError(String vError) {
        this.vError = vError;
    }

    public void setvNomAge(String vNomAge) {
        this.vNomAge = vNomAge;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getAbstractValues() {
        // Writes the agency code, date, creation timestamp, creating user and GUID; the agency
        // name is left out because it is not a column of this table.
        ContentValues values = new ContentValues();

        values.put(V_COD_AGE, getvCodAge());
        values.put(D_FECHA, getdFecha());
        values.put(D_FEC_HORA_ALTA, getdFechaHoraAlta());
        values.put(V_COD_USU_ALTA, getvCodUsuAlta());
        values.put(U_GUID, getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{V_COD_AGE, D_FECHA, D_FEC_HORA_ALTA, V_COD_USU_ALTA, U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // Row identity is the inherited uGuid; with no wildcard in the pattern, the like acts as a
        // whole-value match that SQLite compares case-insensitively for ASCII.
        return U_GUID + " like '" + getuGuid() + "'";
    }

    /**
     * Opens the shared adapter, runs one query and closes the adapter again, returning an empty
     * list when nothing matches. filtro must not be null. An empty filtro drops the where clause
     * and returns every close; otherwise filtro is matched as a substring of either the agency
     * code or the agency name.
     */
    public static List<CierreCarga> getCierreCarga(Context ctx, String filtro) {
        LogManager.getInstance().logInfo("Cargando cierres de cargas realizados.");
        String sql = "";
        List<CierreCarga> cierreCargas = new ArrayList<CierreCarga>();

        // se escapan las comillas del filtro para no romper la consulta
        String filtroSql = filtro.replace("'", "''");
        // The left join keeps closes whose agency code has no AGENCIAS row; their V_NOM_AGE comes
        // back null, hence the empty-string default passed to Funciones.isNull below. Example:
        // filtro O'B is written as O''B so the quoted literal stays closed.
        sql = "Select C.*, A.V_NOM as V_NOM_AGE" +
                " from " + TABLE + " C left join AGENCIAS A on C." + V_COD_AGE + " = A.V_COD " + (!filtro.isEmpty() ? " where C." + V_COD_AGE + " like '%" + filtroSql + "%' or A.V_NOM like '%" + filtroSql + "%'" : "");
        PDACliente.getInstanceDBAdapter(ctx).open(false);
        Cursor cdo = PDACliente.getInstanceDBAdapter(ctx).query(sql);
        if (cdo != null) {
            if (cdo.getCount() > 0) {

                for (cdo.moveToFirst(); !cdo.isAfterLast(); cdo.moveToNext()) {
                    CierreCarga cierreCarga = new CierreCarga();
                    cierreCarga.setdFecha(cdo.getString(cdo.getColumnIndex(D_FECHA)));
                    cierreCarga.setvCodAge(cdo.getString(cdo.getColumnIndex(V_COD_AGE)));
                    cierreCarga.setvNomAge(Funciones.isNull(cdo.getString(cdo.getColumnIndex("V_NOM_AGE")), ""));
                    cierreCarga.setvCodUsuAlta(cdo.getString(cdo.getColumnIndex(V_COD_USU_ALTA)));
                    cierreCarga.setdFechaHoraAlta(cdo.getString(cdo.getColumnIndex(D_FEC_HORA_ALTA)));
                    cierreCargas.add(cierreCarga);
                }
            }
            cdo.close();
        }
        PDACliente.getInstanceDBAdapter(ctx).close();
        return cierreCargas;
    }

    /**
     * Reorders D_FECHA by character position: for a value shaped ab/cd/yyyy, characters 7-10, 1-2
     * and 4-5 give yyyy-ab-cd. That string is compared as text against SQLite's date('now','-1
     * day') in year-month-day form, so the first pair must be the month. Rows dated yesterday or
     * earlier match, and today's rows are kept.
     */
    public static String getWhereDelete() {
        //me guardo un día, investigar si al restar el día puede que salga una fecha mal formada.
        return "substr(" + D_FECHA + ",7,4)||'-'||substr(" + D_FECHA + ",1,2)||'-'||substr(" + D_FECHA + ",4,2)"  + " <= date('now','-1 day')";
    }
}
