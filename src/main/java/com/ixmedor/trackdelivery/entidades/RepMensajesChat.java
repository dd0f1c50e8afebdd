/*
 * Maps one chat message to a row of REP_MENSAJES_CHAT. It gives the base Entidad the column
 * values, the column list, the table name and the row filter through the four overridden hooks.
 * The inherited guid identifies each message row, and a static helper builds a filter that picks
 * messages whose creation date falls before today.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

import com.ixmedor.trackdelivery.utils.Funciones;

public class RepMensajesChat extends Entidad {


    public static final String TABLE = "REP_MENSAJES_CHAT";
    public static final String ENVIADO = "2";
    public static final String RECIBIDO = "3";

    public static final String V_MENSAJE = "V_MENSAJE";
    public static final String B_LEIDO = "B_LEIDO";
    public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
    public static final String V_SENT = "V_SENT";

    private String vMensaje = "";
    private boolean bLeido = false;
    private String dFecHoraAlta;
    private String vSent;

    public RepMensajesChat() {
        
    }

    /**
     * The guid argument goes into the inherited uGuid field; getAbstractValues writes that field
     * to U_GUID and getAbstractWhere uses it to find the row.
     */
    public RepMensajesChat(String uGuid, String vMensaje, boolean bLeido, String dFecHoraAlta, String vSent) {
        this.vMensaje = vMensaje;
        this.bLeido = bLeido;
        this.dFecHoraAlta = dFecHoraAlta;
        this.uGuid = uGuid;
        this.vSent = vSent;
    }
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(V_MENSAJE, this.getvMensaje());
        contentValues.put(B_LEIDO, this.isbLeido());
        contentValues.put(D_FEC_HORA_ALTA, this.getdFecHoraAlta());
        contentValues.put(U_GUID, this.getuGuid());
        contentValues.put(V_SENT, this.getvSent());
        return contentValues;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[] { V_MENSAJE, B_LEIDO, D_FEC_HORA_ALTA, U_GUID, V_SENT };
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String getAbstractWhere() {
        // With no wildcard characters, LIKE matches the guid text itself, and SQLite compares
        // ASCII letters without regard to case.
        return U_GUID + " like '" + this.getuGuid() + "'";
    }

    public static String getWhereDelete() {
        // Reads the stored text as MM/dd/yyyy: substr from position 7 for 4 gives the year, from 1
        // for 2 the month and from 4 for 2 the day. Joined as yyyyMMdd, a plain string comparison
        // against today's yyyyMMdd follows date order, so rows from earlier days match and today's
        // rows do not.
        String whereDelete = "substr(" + D_FEC_HORA_ALTA + ",7,4) || substr(" +
                D_FEC_HORA_ALTA + ",1,2) || substr(" + D_FEC_HORA_ALTA + ",4,2) < '" +
                Funciones.dateToString(Funciones.getFechaHoy(),
                        "yyyyMMdd") + "'" ;
        return whereDelete;
    }

    public String getvMensaje() {
        return vMensaje;
    }

    public boolean isbLeido() {
        return bLeido;
    }

    public String getdFecHoraAlta() {
        return dFecHoraAlta;
    }

    public String getvSent() {
        return vSent;
    }

    public void setvMensaje(String vMensaje) {
        this.vMensaje = vMensaje;
    }

    public void setbLeido(boolean bLeido) {
        this.bLeido = bLeido;
    }

    public void setdFecHoraAlta(String dFecHoraAlta) {
        this.dFecHoraAlta = dFecHoraAlta;
    }

    public void setvSent(String vSent) {
        this.vSent = vSent;
    }
}
