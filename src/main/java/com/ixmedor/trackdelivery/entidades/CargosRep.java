/*
 * Maps CARGOS rows onto Entidad; each row carries codes, a description, unit count, four prices, a
 * text date, sending and receiving service codes and a cancelled flag. Static queries rebuild
 * CargosRep lists from raw SQL. The queries read D_FECHA with the month in characters 1–2, the day
 * in 4–5, the year in 7–10 and the time after that. Every query rearranges these with substr into
 * year-month-day order so SQLite can compare and sort the dates as text. Both list queries leave
 * out rows with B_ANULADO = 1 and put the newest first, then order by V_COD_TIPO_CAR.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;

import java.util.ArrayList;

public class CargosRep extends Entidad {

    public static final String TABLE = "CARGOS";
    /**
     * These redeclarations hide the inherited U_GUID constant.
     */
    public static final String U_GUID = "U_GUID";
    public static final String V_COD = "V_COD";
    public static final String V_COD_TIPO_CAR = "V_COD_TIPO_CAR";
    public static final String V_DES = "V_DES";
    public static final String F_PRECIO_REP = "F_PRECIO_REP";
    public static final String F_PRECIO_SOP = "F_PRECIO_SOP";
    public static final String F_UNIDADES = "F_UNIDADES";
    public static final String D_FECHA = "D_FECHA";
    public static final String V_COD_ENVIO = "V_COD_ENVIO";
    public static final String V_COD_REC = "V_COD_REC";
    public static final String F_PRECIO_REP_IMP = "F_PRECIO_REP_IMP";
    public static final String F_PRECIO_SOP_IMP = "F_PRECIO_SOP_IMP";
    public static final String B_ANULADO = "B_ANULADO";

    /**
     * The overridden getuGuid and setuGuid use this field, so getAbstractValues and
     * getAbstractWhere read the GUID from here rather than from Entidad.
     */
    private String uGuid;
    private String vCod;
    private String vCodTipoCar;
    private String vDes;
    private float fPrecioRep;
    private float fPrecioSop;
    private float fUnidades;
    private String dFecha;
    private String vCodEnvio;
    private String vCodRec;
    private float fPrecioRepImp;
    private float fPrecioSopImp;
    private boolean bAnulado;

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(U_GUID, getuGuid());
        values.put(V_COD, getvCod());
        values.put(V_COD_TIPO_CAR, getvCodTipoCar());
        values.put(V_DES, getvDes());
        values.put(F_PRECIO_REP, getfPrecioRep());
        values.put(F_PRECIO_SOP, getfPrecioSop());
        values.put(F_UNIDADES, getfUnidades());
        values.put(D_FECHA, getdFecha());
        values.put(V_COD_ENVIO, getvCodEnvio());
        values.put(V_COD_REC, getvCodRec());
        values.put(F_PRECIO_REP_IMP, getfPrecioRepImp());
        values.put(F_PRECIO_SOP_IMP, getfPrecioSopImp());
        values.put(B_ANULADO, isbAnulado());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // Thirteen columns, in the same order as the keys put by getAbstractValues.
        String[] campos = new String[13];
        campos[0] = U_GUID;
        campos[1] = V_COD;
        campos[2] = V_COD_TIPO_CAR;
        campos[3] = V_DES;
        campos[4] = F_PRECIO_REP;
        campos[5] = F_PRECIO_SOP;
        campos[6] = F_UNIDADES;
        campos[7] = D_FECHA;
        campos[8] = V_COD_ENVIO;
        campos[9] = V_COD_REC;
        campos[10] = F_PRECIO_REP_IMP;
        campos[11] = F_PRECIO_SOP_IMP;
        campos[12] = B_ANULADO;
        return campos;
    }

    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like '" + getuGuid() + "'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * Builds a condition that is true when D_FECHA, rebuilt as YYYY-MM-DD from characters 7–10,
     * 1–2 and 4–5, is on or before today minus the number of days VarGen returns for
     * DiaMaxVisFactu. For example, a setting of 30 compares against date('now','-30 day'). The
     * setting is inserted as is; a non-numeric value makes date() return NULL and no row match.
     */
    public static String getWhereDelete(Context ctx) {
        return "substr(" + D_FECHA + ",7,4)||'-'||substr(" + D_FECHA + ",1,2)||'-'||substr(" + D_FECHA + ",4,2)" +
                " <= date('now','-" + VarGen.getVarGenValue("DiaMaxVisFactu", ctx) + " day')";
    }

    /**
     * Devuelve una lista de los cargos no anulados del servicio enviado o recibido cuya fecha empieza por la proporcionada.
     *
     * @return lista con los cargos existentes.
     */
    public static ArrayList<CargosRep> obtenerCargosSegunServicio(Context context, String codServicio, String fechaVisado) {
        // A row matches when codServicio is either its sending or its receiving service code.
        // fechaVisado is a LIKE prefix of D_FECHA: a full month/day/year text selects one day, and
        // a shorter prefix selects more. The sort key joins year, month, day and everything from
        // character 11 onward, so desc puts the latest date and time first.
        ArrayList<CargosRep> cargos = new ArrayList<>();
        String sql = "select C.* from CARGOS C " +
                "where (C.V_COD_ENVIO = '" + escapaComillas(codServicio) + "' or C.V_COD_REC = '" + escapaComillas(codServicio) + "') " +
                "and C.D_FECHA like '" + escapaComillas(fechaVisado) + "%' " +
                "and C.B_ANULADO = 0 " +
                "order by substr(C.D_FECHA,7,4)||substr(C.D_FECHA,1,2)||substr(C.D_FECHA,4,2)||substr(C.D_FECHA,11) desc, C.V_COD_TIPO_CAR";
        Cursor cCargos;

        PDACliente.getInstanceDBAdapter(context).open(false);
        cCargos = PDACliente.getInstanceDBAdapter(context).query(sql);

        // A null cursor or an empty result gives an empty list; the empty cursor is closed before
        // returning.
        if (cCargos == null) return cargos;
        if (cCargos.getCount() <= 0) {
            cCargos.close();
            return cargos;
        }

        cCargos.moveToFirst();
        while (!cCargos.isAfterLast()) {
            CargosRep cargo = new CargosRep();

            cargo.setvCod(cCargos.getString(cCargos.getColumnIndex(V_COD)));
            cargo.setvCodTipoCar(cCargos.getString(cCargos.getColumnIndex(V_COD_TIPO_CAR)));
            cargo.setfPrecioRep(cCargos.getFloat(cCargos.getColumnIndex(F_PRECIO_REP)));
            cargo.setfPrecioSop(cCargos.getFloat(cCargos.getColumnIndex(F_PRECIO_SOP)));
            cargo.setfUnidades(cCargos.getFloat(cCargos.getColumnIndex(F_UNIDADES)));
            cargo.setdFecha(cCargos.getString(cCargos.getColumnIndex(D_FECHA)));
            cargo.setvCodEnvio(cCargos.getString(cCargos.getColumnIndex(V_COD_ENVIO)));
            cargo.setvCodRec(cCargos.getString(cCargos.getColumnIndex(V_COD_REC)));
            cargo.setfPrecioRepImp(cCargos.getFloat(cCargos.getColumnIndex(F_PRECIO_REP_IMP)));
            cargo.setfPrecioSopImp(cCargos.getFloat(cCargos.getColumnIndex(F_PRECIO_SOP_IMP)));
            // B_ANULADO is read as text and turned into a boolean by Funciones.stringToBoolean.
            cargo.setbAnulado(Funciones.stringToBoolean(cCargos.getString(cCargos.getColumnIndex(B_ANULADO))));
            cargo.setvDes(cCargos.getString(cCargos.getColumnIndex(V_DES)));

            cargos.add(cargo);
            cCargos.moveToNext();

        }
        cCargos.close();

        return cargos;

    }

    /**
     * Same quote doubling as in Agencia: a'b becomes a''b, and null becomes the text "null".
     */
    private static String escapaComillas(String valor) {
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Returns rows with B_ANULADO = 0 whose D_FECHA falls between the start of fechaInicio's day
     * (00:00:00) and the end of fechaFin's day (23:59:59), both inclusive. Both bounds must use
     * the month-first layout of D_FECHA; only their first ten characters are read.
     */
    public static ArrayList<CargosRep> cargosSinLiqAsignada(Context context, String fechaInicio, String fechaFin) {
        ArrayList<CargosRep> lCargos = new ArrayList<>();
        CargosRep cargo;
        Cursor cursor = null;

        // strftime turns each side into 'YYYY-MM-DD HH:MM:SS' so that between compares them as
        // text in time order. The stored time is taken from character 12 onward. If the rebuilt
        // text is not a valid date and time, strftime yields NULL and the row is left out.
        String sql = "select C.* from CARGOS C " +
                "where strftime('%Y-%m-%d %H:%M:%S'," +
                "substr(" + D_FECHA + ", 7, 4) || '-' ||" +
                "substr(" + D_FECHA + ", 1, 2) || '-' ||" +
                "substr(" + D_FECHA + ", 4, 2) || ' ' ||" +
                "substr(" + D_FECHA + ", 12)) between " +
                "strftime('%Y-%m-%d %H:%M:%S'," +
                "substr('" + escapaComillas(fechaInicio) + "', 7, 4) || '-' ||" +
                "substr('" + escapaComillas(fechaInicio) + "', 1, 2) || '-' ||" +
                "substr('" + escapaComillas(fechaInicio) + "', 4, 2) || ' 00:00:00')" +
                " and " +
                "strftime('%Y-%m-%d %H:%M:%S'," +
                "substr('" + escapaComillas(fechaFin) + "', 7, 4) || '-' ||" +
                "substr('" + escapaComillas(fechaFin) + "', 1, 2) || '-' ||" +
                "substr('" + escapaComillas(fechaFin) + "', 4, 2) || ' 23:59:59') " +
                "and C.B_ANULADO = 0 " +
                "order by substr(C.D_FECHA,7,4)||substr(C.D_FECHA,1,2)||substr(C.D_FECHA,4,2)||substr(C.D_FECHA,11) desc, C.V_COD_TIPO_CAR";

        PDACliente.getInstanceDBAdapter(context).open(false);
        cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
        // A null cursor gives an empty list. Otherwise the cursor is closed whether or not it had
        // rows.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cargo = new CargosRep();

                    cargo.setvCod(cursor.getString(cursor.getColumnIndex(V_COD)));
                    cargo.setvCodTipoCar(cursor.getString(cursor.getColumnIndex(V_COD_TIPO_CAR)));
                    cargo.setfPrecioRep(cursor.getFloat(cursor.getColumnIndex(F_PRECIO_REP)));
                    cargo.setfPrecioSop(cursor.getFloat(cursor.getColumnIndex(F_PRECIO_SOP)));
                    cargo.setfUnidades(cursor.getFloat(cursor.getColumnIndex(F_UNIDADES)));
                    cargo.setdFecha(cursor.getString(cursor.getColumnIndex(D_FECHA)));
                    cargo.setvCodEnvio(cursor.getString(cursor.getColumnIndex(V_COD_ENVIO)));
                    cargo.setvCodRec(cursor.getString(cursor.getColumnIndex(V_COD_REC)));
                    cargo.setfPrecioRepImp(cursor.getFloat(cursor.getColumnIndex(F_PRECIO_REP_IMP)));
                    cargo.setfPrecioSopImp(cursor.getFloat(cursor.getColumnIndex(F_PRECIO_SOP_IMP)));
                    cargo.setbAnulado(Funciones.stringToBoolean(cursor.getString(cursor.getColumnIndex(B_ANULADO))));
                    cargo.setvDes(cursor.getString(cursor.getColumnIndex(V_DES)));

                    lCargos.add(cargo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return lCargos;
    }

    public String getdFecha() {
        return dFecha;
    }

    public float getfPrecioRep() {
        return fPrecioRep;
    }

    public float getfPrecioRepImp() {
        return fPrecioRepImp;
    }

    public float getfPrecioSop() {
        return fPrecioSop;
    }

    public float getfPrecioSopImp() {
        return fPrecioSopImp;
    }

    public float getfUnidades() {
        return fUnidades;
    }

    /**
     * Overrides the Entidad getter so the persistence hooks see this class's uGuid field.
     */
    @Override
    public String getuGuid() {
        return uGuid;
    }

    public String getvCod() {
        return vCod;
    }

    public String getvCodEnvio() {
        return vCodEnvio;
    }

    public String getvCodRec() {
        return vCodRec;
    }

    public String getvCodTipoCar() {
        return vCodTipoCar;
    }

    public String getvDes() {
        return vDes;
    }

    public boolean isbAnulado() {
        return bAnulado;
    }

    public void setbAnulado(boolean bAnulado) {
        this.bAnulado = bAnulado;
    }

    public void setdFecha(String dFecha) {
        this.dFecha = dFecha;
    }

    public void setfPrecioRep(float fPrecioRep) {
        this.fPrecioRep = fPrecioRep;
    }

    public void setfPrecioRepImp(float fPrecioRepImp) {
        this.fPrecioRepImp = fPrecioRepImp;
    }

    public void setfPrecioSop(float fPrecioSop) {
        this.fPrecioSop = fPrecioSop;
    }

    public void setfPrecioSopImp(float fPrecioSopImp) {
        this.fPrecioSopImp = fPrecioSopImp;
    }

    public void setfUnidades(float fUnidades) {
        this.fUnidades = fUnidades;
    }

    @Override
    public void setuGuid(String uGuid) {
        this.uGuid = uGuid;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public void setvCodEnvio(String vCodEnvio) {
        this.vCodEnvio = vCodEnvio;
    }

    public void setvCodRec(String vCodRec) {
        this.vCodRec = vCodRec;
    }

    public void setvCodTipoCar(String vCodTipoCar) {
        this.vCodTipoCar = vCodTipoCar;
    }

    public void setvDes(String vDes) {
        this.vDes = vDes;
    }
}
