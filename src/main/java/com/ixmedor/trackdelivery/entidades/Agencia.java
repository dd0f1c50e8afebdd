/*
 * Maps an AGENCIAS row (code, name, V_RUTA_ENC, active flag) onto Entidad and offers static
 * lookups that read it. Each lookup opens the shared PDACliente database adapter, runs raw SQL,
 * copies the cursor into plain values and closes the adapter in finally. buscaDatosAgencia adds
 * the zone through a left join with AGE_ZONAS_DISTRIBUCION, and buscaAgenciaCP resolves an agency
 * from a postal code through POBLA_TRACKING. buscaRutaAgencia returns only the route, and
 * buscaAgenciasActivas lists active agencies. Query errors are logged and the caller gets empty
 * strings or an empty list instead of an exception.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.ArrayList;

public class Agencia extends Entidad {
    public static final String TABLE = "AGENCIAS";

    public static final String V_COD = "V_COD";
    public static final String V_NOM = "V_NOM";
    public static final String V_RUTA_ENC = "V_RUTA_ENC";
    public static final String B_ACTIVA = "B_ACTIVA";

    private String vCod;
    private String vNom;
    private String vRutaEnc;
    private boolean bActiva;
    /**
     * Kept only in memory: it has no column in getAbstractFields or getAbstractValues, so it is
     * never persisted.
     */
    private boolean bSeleccionada;

    public Agencia() {
    }

    /**
     * Builds an unselected agency; no GUID is assigned here.
     */
    public Agencia(String codigo, String nombre, String rutaEnc, boolean activa) {
        this.vCod = codigo;
        this.vNom = nombre;
        this.vRutaEnc = rutaEnc;
        this.bActiva = activa;
        this.bSeleccionada = false;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(V_COD, getvCod());
        values.put(V_NOM, getvNom());
        values.put(V_RUTA_ENC, getvRutaEnc());
        // B_ACTIVA is the column that buscaAgenciasActivas filters with B_ACTIVA = 1.
        values.put(B_ACTIVA, isbActiva());
        values.put(U_GUID, getuGuid());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        String[] campos = new String[5];
        campos[0] = V_COD;
        campos[1] = V_NOM;
        campos[2] = V_RUTA_ENC;
        campos[3] = B_ACTIVA;
        campos[4] = U_GUID;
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

    public String getvCod() {
        return vCod;
    }

    public String getvNom() {
        return vNom;
    }

    public String getvRutaEnc() {
        return vRutaEnc;
    }

    public boolean isbActiva() {
        return bActiva;
    }

    public boolean isbSeleccionada() {
        return bSeleccionada;
    }

    public void setbActiva(boolean bActiva) {
        this.bActiva = bActiva;
    }

    public void setbSeleccionada(boolean bSeleccionada) {
        this.bSeleccionada = bSeleccionada;
    }

    public void setvCod(String vCod) {
        this.vCod = vCod;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    public void setvRutaEnc(String vRutaEnc) {
        this.vRutaEnc = vRutaEnc;
    }

    /**
     * Returns {code, name, route, zone}; a slot stays "" when no row matches, the column is NULL
     * or the query fails. The left join lets an agency with no zone row still fill its first three
     * slots and leave the zone empty. When several zone rows match, only the first row read is
     * used.
     */
    public static String[] buscaDatosAgencia(Context ctx, String codAgencia) {
        Cursor cursor = null;
        String[] datosAgencia = new String[]{"", "", "", ""};

        try {
            // The adapter is a shared instance; finally closes it even when the query throws, and
            // any error from close is ignored.
            PDACliente.getInstanceDBAdapter(ctx).open(false);

            cursor = PDACliente.getInstanceDBAdapter(ctx).
                    query("Select A.V_COD, A.V_NOM, A.V_RUTA_ENC, Z.V_ZONA from AGENCIAS A " +
                            " left join AGE_ZONAS_DISTRIBUCION Z " +
                            " on Z.V_COD_AGE_DES = A.V_COD " +
                            "where A.V_COD = '" + escapaComillas(codAgencia) + "'");

            if (cursor != null) {
                if (cursor.getCount() > 0) {

                    // Cargar datos de la agencia.
                    cursor.moveToFirst();
                    // Columns are looked up by bare name because SQLite labels A.V_COD, A.V_NOM,
                    // A.V_RUTA_ENC and Z.V_ZONA in the result by their column names alone.
                    datosAgencia[0] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_COD)), "");
                    datosAgencia[1] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_NOM)), "");
                    datosAgencia[2] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(V_RUTA_ENC)), "");
                    datosAgencia[3] = Funciones.isNull(cursor.getString(cursor.getColumnIndex(AgeZonaDistribucion.V_ZONA)), "");
                }

                cursor.close();
            }
        } catch (Exception error) {
            LogManager.getInstance().logError("No se ha podido obtener la agencia y la ruta de encaminamiento.", error);
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(ctx).close();
            } catch (Exception ignored) {
            }
        }
        return datosAgencia;
    }

    /**
     * Returns {agency code, agency name} for postal code cp. The loop reads every matching row and
     * keeps the last one, so with several matches the result follows row order. With no match both
     * stay "". Because of the left join, a code with no AGENCIAS row gives its V_COD_AGE and a
     * null name, since the values are not passed through Funciones.isNull.
     */
    public static String[] buscaAgenciaCP(Context ctx, String cp) {
        String codAgencia = "";
        String nomAgencia = "";
        Cursor cursor = null;
        try {
            PDACliente.getInstanceDBAdapter(ctx).open(false);
            cursor = PDACliente.getInstanceDBAdapter(ctx)
                    .query("Select V_COD_AGE, V_NOM from POBLA_TRACKING PT " +
                            "left join AGENCIAS A on PT.V_COD_AGE = A.V_COD " +
                            "where PT.V_CP = '" + escapaComillas(cp) + "'");

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    codAgencia = cursor.getString(cursor.getColumnIndex("V_COD_AGE"));
                    nomAgencia = cursor.getString(cursor.getColumnIndex("V_NOM"));
                    cursor.moveToNext();
                }

            }
        } catch (Exception error) {
            LogManager.getInstance().logError("No se ha podido obtener la agencia.", error);
        } finally {
            if (cursor != null) cursor.close();
            try {
                PDACliente.getInstanceDBAdapter(ctx).close();
            } catch (Exception ignored) {
            }
        }
        return new String[]{codAgencia, nomAgencia};
    }

    /**
     * Returns V_RUTA_ENC for the agency code, or "" when nothing matches or the query fails. With
     * several rows for the same code, the last one read wins; a NULL column gives null.
     */
    public static String buscaRutaAgencia(Context ctx, String codAgencia) {
        String rutaEnc = "";
        Cursor cursor = null;
        try {
            PDACliente.getInstanceDBAdapter(ctx).open(false);
            cursor = PDACliente.getInstanceDBAdapter(ctx)
                    .query("Select V_RUTA_ENC from AGENCIAS where V_COD = '" + escapaComillas(codAgencia) + "'");


            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    rutaEnc = cursor.getString(cursor.getColumnIndex("V_RUTA_ENC"));
                    cursor.moveToNext();
                }

            }
        } catch (Exception error) {
            LogManager.getInstance().logError("No se ha podido obtener la agencia y la ruta de encaminamiento.", error);
        } finally {
            if (cursor != null) cursor.close();
            try {
                PDACliente.getInstanceDBAdapter(ctx).close();
            } catch (Exception ignored) {
            }
        }
        return rutaEnc;
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal, e.g. a'b becomes
     * a''b. String.valueOf turns a null argument into the text "null" instead of throwing.
     */
    private static String escapaComillas(String valor) {
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Lists agencies with B_ACTIVA = 1, narrowed when filtro is not empty to those whose code or
     * name contains it. Only code and name are set on each Agencia. filtro must not be null
     * because isEmpty is called on it. Any % or _ in it acts as a LIKE wildcard, e.g. "a_c" also
     * matches "abc".
     */
    public static ArrayList<Agencia> buscaAgenciasActivas(Context ctx, String filtro) {
        ArrayList<Agencia> agencias = new ArrayList<>();

        String where;
        if (!filtro.isEmpty()) {
            // Comillas simples duplicadas para que el filtro no rompa la consulta.
            String filtroSql = filtro.replace("'", "''");
            where = "where B_ACTIVA = 1 and (V_COD like '%" + filtroSql + "%' or V_NOM like '%" + filtroSql + "%')";
        } else {
            where = "where B_ACTIVA = 1 ";
        }

        Cursor cursor = null;

        try {
            PDACliente.getInstanceDBAdapter(ctx).open(false);
            cursor = PDACliente.getInstanceDBAdapter(ctx)
                    .query("select V_COD, V_NOM from AGENCIAS " + where);

            // moveToFirst returns false on an empty result, so the do-while body only runs while
            // there is a current row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Agencia agencia = new Agencia();
                    // getColumnIndexOrThrow throws when the column is missing; the catch below
                    // logs it and the agencies read so far are returned.
                    agencia.setvCod(Funciones.isNull(cursor.getString(cursor.getColumnIndexOrThrow(V_COD)), ""));
                    agencia.setvNom(Funciones.isNull(cursor.getString(cursor.getColumnIndexOrThrow(V_NOM)), ""));
                    agencias.add(agencia);
                } while (cursor.moveToNext());
            }
        } catch (Exception error) {
            LogManager.getInstance().logError("No se han podido obtener las agencias.", error);
        } finally {
            if (cursor != null) cursor.close();
            // This close is not inside its own try, so an exception thrown by it reaches the
            // caller.
            PDACliente.getInstanceDBAdapter(ctx).close();
        }

        return agencias;
    }
}
