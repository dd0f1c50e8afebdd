/*
 * Maps ENV_PREASIGNACIONES rows of V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN and V_COD_RUTA_DIS,
 * plus a B_ASIGNADO flag. Instance hooks serve Entidad's generic writes. The two static readers
 * look only at rows whose B_ASIGNADO is 0: one lists them as concatenated keys and the other tests
 * a single key. Both open the shared PDACliente adapter, close it in a finally block, and log any
 * exception instead of throwing it.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.ArrayList;

public class EnvPreasignados extends Entidad {

    public static final String TABLE = "ENV_PREASIGNACIONES";
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_ALBARAN = "V_ALBARAN";
    public static final String V_COD_RUTA_DIS = "V_COD_RUTA_DIS";
    public static final String B_ASIGNADO = "B_ASIGNADO";

    // Atributos VO
    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private String vCodRutaDis;
    private boolean boAsignado;

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();

        values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
        values.put(V_COD_AGE_ORI, getvCodAgeOri());
        values.put(V_ALBARAN, getvAlbaran());
        values.put(V_COD_RUTA_DIS, getvCodRutaDis());
        // ContentValues stores the boolean, which SQLite keeps as 1 or 0; the readers below test
        // B_ASIGNADO = 0, which matches rows saved with false.
        values.put(B_ASIGNADO, isBoAsignado());
        values.put(U_GUID, getuGuid());

        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_COD_RUTA_DIS, B_ASIGNADO, U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        // The % on both sides makes this match any U_GUID that contains the value, not only an
        // equal one.
        return U_GUID + " like '%" + getuGuid() + "%'";
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * Obtiene envios preasignados
     *
     * @param ctx
     * @return ArrayList<String> con el AgeCargo + AgeOri + albaran
     */
    public static ArrayList<String> obtenerEnvPreasignados(Context ctx) {
        ArrayList<String> envPreasignados = new ArrayList<String>();

        try {
            String sql = "";
            sql = "Select * from " + EnvPreasignados.TABLE + " where " + EnvPreasignados.B_ASIGNADO + " = 0 ";

            PDACliente.getInstanceDBAdapter(ctx).open(false);
            Cursor cdo = PDACliente.getInstanceDBAdapter(ctx).query(sql);
            if (cdo != null) {
                try {
                if (cdo.getCount() > 0) {
                    for (cdo.moveToFirst(); !cdo.isAfterLast(); cdo.moveToNext()) {
                        String vCodAgeCargo, vCodAgeOri, vAlbaran = "";
                        vCodAgeCargo = cdo.getString(cdo.getColumnIndex(V_COD_AGE_CARGO));
                        vCodAgeOri = cdo.getString(cdo.getColumnIndex(V_COD_AGE_ORI));
                        vAlbaran = cdo.getString(cdo.getColumnIndex(V_ALBARAN));

                        // concat throws if any of the three columns is null; the outer catch then
                        // ends the loop.
                        envPreasignados.add(vCodAgeCargo.concat(vCodAgeOri).concat(vAlbaran));

                    }
                }
                } finally {
                    cdo.close();
                }
            }

            // The adapter is closed here and again in finally; the second close also covers the
            // exception path.
            PDACliente.getInstanceDBAdapter(ctx).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener los envíos preasignados", e);
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(ctx).close();
            } catch (Exception e) {
                LogManager.getInstance().logError("", e);
            }
        }
        return envPreasignados;
    }


    /**
     * Si existe ese envio en esta tabla devuelve true, y si no existe devuelve false
     *
     * @param ctx
     * @param clave el formato es el siguiente: AgeCargo(6) + albaran(10)
     * @return
     */
    public static boolean isEnvPreasignado(Context ctx, String clave) {
        boolean validacion = false;
        try {
            String where = EnvPreasignados.V_COD_AGE_CARGO + " = ?" +
                    " and " + EnvPreasignados.V_ALBARAN + " = ? " +
                    "and " + EnvPreasignados.B_ASIGNADO + " = 0 ";
            // Example: for a 16-character clave, characters 0-5 bind V_COD_AGE_CARGO and
            // characters 6-15 bind V_ALBARAN; any characters beyond 16 are ignored.
            String[] args = new String[]{clave.substring(0, 6), clave.substring(6, 16)};


            PDACliente.getInstanceDBAdapter(ctx).open(false);

            Cursor cdo = PDACliente.getInstanceDBAdapter(ctx).query(false, EnvPreasignados.TABLE,
                    new String[]{EnvPreasignados.V_ALBARAN}, where, args, null, null, null, null);
            if (cdo != null) {
                // Any matching row with B_ASIGNADO 0 is enough; the selected column does not
                // matter.
                if (cdo.getCount() > 0) {
                    validacion = true;
                }
                cdo.close();
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido obtener el envío preasignado", e);
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(ctx).close();
            } catch (Exception e) {
                LogManager.getInstance().logError("", e);
            }
        }


        return validacion;
    }


    // Getters and Setters
    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }

    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }

    public String getvCodAgeOri() {
        return vCodAgeOri;
    }

    public void setvCodAgeOri(String vCodAgeOri) {
        this.vCodAgeOri = vCodAgeOri;
    }

    public String getvAlbaran() {
        return vAlbaran;
    }

    public void setvAlbaran(String vAlbaran) {
        this.vAlbaran = vAlbaran;
    }

    public String getvCodRutaDis() {
        return vCodRutaDis;
    }

    public void setvCodRutaDis(String vCodRutaDis) {
        this.vCodRutaDis = vCodRutaDis;
    }

    public boolean isBoAsignado() {
        return boAsignado;
    }

    public void setBoAsignado(boolean boAsignado) {
        this.boAsignado = boAsignado;
    }
}
