/*
 * Maps ENV_TRAZ_REP rows of V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN and V_BUL, which together
 * locate a row. An instance can also be passed between Android components as a Parcelable. The
 * static counter reads distinct rows through the shared PDACliente adapter, counting either all
 * rows or only those of one key.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.LogManager;

public class EnvTrazRep extends Entidad implements Parcelable {
    public static final String TABLE = "ENV_TRAZ_REP";
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_ALBARAN = "V_ALBARAN";
    public static final String V_BUL = "V_BUL";
    /**
     * Empty defaults keep the where clause and the parcel writes free of null until a setter or a
     * parcel supplies a value.
     */
    private String vCodAgeCargo = "";
    private String vCodAgeOri = "";
    private String vAlbaran = "";
    private String vBul = "";

    /**
     * Android needs this static CREATOR to rebuild instances from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<EnvTrazRep> CREATOR
            = new Parcelable.Creator<EnvTrazRep>() {
        public EnvTrazRep createFromParcel(Parcel in) {
            return new EnvTrazRep(in);
        }

        public EnvTrazRep[] newArray(int size) {
            return new EnvTrazRep[size];
        }
    };

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();

        values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
        values.put(V_COD_AGE_ORI, getvCodAgeOri());
        values.put(V_ALBARAN, getvAlbaran());
        values.put(V_BUL, getvBul());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL};
    }

    @Override
    protected String getAbstractWhere() {
        return V_COD_AGE_CARGO + " = '" + getvCodAgeCargo() + "' and " + V_COD_AGE_ORI + " = '" + getvCodAgeOri()
                + "' and " + V_ALBARAN + " = '" + getvAlbaran() + "' and " + V_BUL + " = '" + getvBul() + "'";
    }

    public EnvTrazRep() {
        super();

    }

    /**
     * Reads in the exact order writeToParcel writes: V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN,
     * V_BUL. Changing one side alone shifts every field.
     */
    public void readFromParcel(Parcel in) {
        vCodAgeCargo = in.readString();
        vCodAgeOri = in.readString();
        vAlbaran = in.readString();
        vBul = in.readString();
    }

    public EnvTrazRep(Parcel pc) {
        readFromParcel(pc);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vCodAgeCargo);
        dest.writeString(vCodAgeOri);
        dest.writeString(vAlbaran);
        dest.writeString(vBul);
    }

    /**
     * devuelve el número de lecturas de envíos
     *
     * @param ctx
     * @return
     */
    public static int getLectDestinoBultosEnv(Context ctx) {
        // An empty clave means no where clause, so this counts all distinct rows.
        return getLectDestinoBultosEnv(ctx, "");
    }

    /**
     * devuelve el número de lecturas de envíos
     *
     * @param ctx
     * @param clave
     * @return
     */
    public static int getLectDestinoBultosEnv(Context ctx, String clave) {
        int cant = 0;
        try {
            String where = null;
            String[] args = null;
            // With a non-empty clave, cant starts at 1, so a key with no stored rows still reports
            // 1. A clave shorter than 16 characters throws after this assignment, and the method
            // also returns 1. Example: a key with three distinct V_BUL rows returns 3.
            if (!clave.isEmpty()) {
                // con clave se devuelve como mínimo 1
                cant = 1;
                where = V_COD_AGE_CARGO + " = ? and " + V_ALBARAN + " = ?";
                args = new String[]{clave.substring(0, 6), clave.substring(6, 16)};
            }
            // The first argument true asks for distinct rows, so repeated reads of the same four
            // values count once.
            Cursor cdo = PDACliente.getInstanceDBAdapter(ctx).query(true, EnvTrazRep.TABLE, new String[]{V_COD_AGE_CARGO,
                            V_COD_AGE_ORI, V_ALBARAN, V_BUL},
                    where, args, null, null, null, null);
            if (cdo != null) {
                if (cdo.getCount() > 0) {
                    cant = cdo.getCount();
                }
                cdo.close();
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("Error al obtener las lecturas de envíos", e);
        }

        return cant;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    public String getvAlbaran() {
        return vAlbaran;
    }

    public String getvBul() {
        return vBul;
    }

    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }

    public String getvCodAgeOri() {
        return vCodAgeOri;
    }

    public void setvAlbaran(String vAlbaran) {
        this.vAlbaran = vAlbaran;
    }

    public void setvBul(String vBul) {
        this.vBul = vBul;
    }

    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }

    public void setvCodAgeOri(String vCodAgeOri) {
        this.vCodAgeOri = vCodAgeOri;
    }
}
