/*
 * Maps DETALLE_INCIDENCIAS rows, each tying a U_GUID_INCI value to a U_GUID_ENVREC value together
 * with a file name, an observation, a table name and a B_SINC flag. Instances feed Entidad's write
 * hooks. The static helpers build delete clauses, either for one incident GUID or for the rows of
 * one U_GUID_ENVREC that have B_SINC set.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;

public class DetalleIncidencias extends Entidad {
    public static final String TABLE = "DETALLE_INCIDENCIAS";
    public static final String U_GUID_INCI = "U_GUID_INCI";
    public static final String U_GUID_ENVREC = "U_GUID_ENVREC";
    public static final String U_GUID_REC = "U_GUID_REC";
    public static final String V_NOM_FIC = "V_NOM_FIC";
    public static final String V_OBS = "V_OBS";
    public static final String V_TABLA = "V_TABLA";
    public static final String B_SINC = "B_SINC";
    public static final String U_GUID_ENV = "U_GUID_ENV";
    //atributos
    private String uGuidInci;
    private String uGuidEnvRec;
    private String vNomFic;
    private String vObs;
    private String vTabla;
    private int bSinc;


    public int getbSinc() {
        return bSinc;
    }

    public String getuGuidEnvRec() {
        return uGuidEnvRec;
    }

    public String getuGuidInci() {
        return uGuidInci;
    }

    public String getvNomFic() {
        return vNomFic;
    }

    public String getvObs() {
        return vObs;
    }

    public String getvTabla() {
        return vTabla;
    }

    public void setbSinc(int bSinc) {
        this.bSinc = bSinc;
    }

    public void setuGuidEnvRec(String uGuidEnvRec) {
        this.uGuidEnvRec = uGuidEnvRec;
    }

    public void setuGuidInci(String uGuidInci) {
        this.uGuidInci = uGuidInci;
    }

    public void setvNomFic(String vNomFic) {
        this.vNomFic = vNomFic;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public void setvTabla(String vTabla) {
        this.vTabla = vTabla;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();

        values.put(U_GUID_INCI, getuGuidInci());
        values.put(U_GUID_ENVREC, getuGuidEnvRec());
        values.put(V_NOM_FIC, getvNomFic());
        values.put(V_OBS, getvObs());
        values.put(V_TABLA, getvTabla());
        // bSinc is written as a plain int; getWhereDelete only selects rows where it equals 1.
        values.put(B_SINC, getbSinc());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{U_GUID_INCI, U_GUID_ENVREC, V_NOM_FIC, V_OBS, V_TABLA, B_SINC};
    }

    /**
     * conditions para deletes
     */
    public static String getWhereDelete(String uGuidEnv) {
        // Picks rows of the given U_GUID_ENVREC whose B_SINC is 1, so rows still at 0 survive the
        // delete.
        return U_GUID_ENVREC + " like '" + uGuidEnv + "' and " + B_SINC + " = 1 ";
    }

    /**
     * condition para parametro
     */
    @Override
    protected String getAbstractWhere() {
        // A detail row is identified by its pair of GUIDs rather than by the inherited uGuid,
        // which this class never writes.
        return U_GUID_INCI + " like '" + getuGuidInci() + "' and " + U_GUID_ENVREC + " like '" + getuGuidEnvRec() + "'";
    }

    /**
     * Condicion para borrado de parametros
     */
    public static String getWhereDeleteGuidInci(String uGuidInci) {
        // Matches every detail of one incident regardless of B_SINC, unlike getWhereDelete.
        return U_GUID_INCI + " like '" + uGuidInci + "' ";
    }
}
