/*
 * Stores a message text, a read flag and a creation timestamp string in REP_MENSAJES through the
 * Entidad overrides, keyed by GUID. It also provides a static clause for deleting messages from
 * earlier days. Unlike OrdenReparto, it is not Parcelable, so it is only passed within a process.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.ixmedor.trackdelivery.utils.Funciones;

public class RepMensajes  extends Entidad {

    private String vMensaje;
    private boolean bLeido;
    private String dFecHoraAlta;

    public static final String TABLE = "REP_MENSAJES";
    public static final String V_MENSAJE = "V_MENSAJE";
    public static final String B_LEIDO = "B_LEIDO";
    public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";

    /**
     * Only the text and the flag get defaults; dFecHoraAlta stays null, so getAbstractValues puts
     * a null creation time for a blank message.
     */
    public RepMensajes(){
        this.vMensaje = "";
        this.bLeido = false;
    }

    public RepMensajes(String uGuid, String vMensaje, boolean bLeido, String dFecHoraAlta){
        this.vMensaje = vMensaje;
        this.bLeido = bLeido;
        this.dFecHoraAlta = dFecHoraAlta;
        this.uGuid = uGuid;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues newValues = new ContentValues();
        newValues.put(V_MENSAJE, this.getvMensaje());
        // The flag is put as a Boolean, which SQLite stores as 1 or 0.
        newValues.put(B_LEIDO, this.isbLeido());
        newValues.put(D_FEC_HORA_ALTA, this.getdFecHoraAlta());
        newValues.put(Entidad.U_GUID, this.getuGuid());

        return newValues;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{V_MENSAJE, B_LEIDO,
                D_FEC_HORA_ALTA, Entidad.U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        return Entidad.U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
    }

    /**
     * Matches messages created before today, reordering the stored MM/dd/yyyy date as yyyyMMdd
     * and comparing it as text against today written yyyyMMdd.
     * This is month first, unlike OrdenReparto's day-first pattern, so stored values must follow
     * this same pattern.
     */
    public static String getWhereDelete() {
        String sFechaPasadas;

        // Only characters 1-10 are read, so any time part after the date is ignored. The strict
        // "<" against today keeps every message created today, whatever its hour.
        sFechaPasadas = "substr(" + D_FEC_HORA_ALTA + ", 7, 4) || substr(" + D_FEC_HORA_ALTA
                + ", 1, 2) || substr(" + D_FEC_HORA_ALTA + ", 4, 2) < '"
                + Funciones.dateToString(Funciones.getFechaHoy(),
                "yyyyMMdd") + "'";

        return sFechaPasadas;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    public boolean isbLeido() {
        return bLeido;
    }

    public void setbLeido(boolean bLeido) {
        this.bLeido = bLeido;
    }

    public String getdFecHoraAlta() {
        return dFecHoraAlta;
    }

    public void setdFecHoraAlta(String dFecHoraAlta) {
        this.dFecHoraAlta = dFecHoraAlta;
    }

    public String getvMensaje() {
        return vMensaje;
    }

    public void setvMensaje(String vMensaje) {
        this.vMensaje = vMensaje;
    }
}
