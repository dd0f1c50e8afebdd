/*
 * Holds one ordering record (a GUID, an integer order and a date string) that can cross Android
 * component boundaries as a Parcel and be stored in the ORDEN_REPARTO table through the Entidad
 * overrides. The Parcel constructor and CREATOR rebuild an object by reading the fields in the
 * exact order writeToParcel wrote them. getAbstractValues, getAbstractFields and getAbstractWhere
 * give the column values, the column list and a GUID match clause. getWhereDelete is a static
 * clause for purging rows dated before today.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmedor.trackdelivery.utils.Funciones;

public class OrdenReparto extends Entidad implements Parcelable {

    private int iOrden;
    private String dFecha;

    public static final String TABLE = "ORDEN_REPARTO";
    public static final String I_ORDEN = "I_ORDEN";
    public static final String D_FECHA = "D_FECHA";

    public OrdenReparto(String uGuid, int iOrden, String dFecha) {
        this.uGuid = uGuid;
        this.iOrden = iOrden;
        this.dFecha = dFecha;
    }

    /**
     * Empty strings and zero are the defaults, so a blank instance yields non-null column values
     * and a where clause that matches the empty GUID.
     */
    public OrdenReparto() {
        this.uGuid = "";
        this.iOrden = 0;
        this.dFecha = "";
    }

    /**
     * Reads the int, then the GUID, then the date; this must follow writeToParcel field for field,
     * or values land in the wrong fields or the read runs past the data.
     */
    public void readFromParcel(Parcel in) {
        this.iOrden = in.readInt();
        this.uGuid = in.readString();
        this.dFecha = in.readString();
    }

    public OrdenReparto(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.iOrden);
        out.writeString(this.uGuid);
        out.writeString(this.dFecha);
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues newValues = new ContentValues();
        newValues.put(I_ORDEN, this.getiOrden());
        newValues.put(Entidad.U_GUID, this.getuGuid());
        newValues.put(D_FECHA, this.getdFecha());
        return newValues;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{I_ORDEN, Entidad.U_GUID, D_FECHA};
    }

    @Override
    protected String getAbstractWhere() {
        // sqlEscapeString wraps the GUID in single quotes and doubles any quote inside it; in
        // SQLite, "like" without wildcards matches the whole value, ignoring case for ASCII
        // letters.
        return Entidad.U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
    }

    /**
     * Clause matching rows whose D_FECHA comes before today. Stored dates use dd/MM/yyyy and are
     * rearranged to yyyyMMdd so they compare as text against today in that same order.
     */
    public static String getWhereDelete() {
        String sFechaPasadas;

        // Characters 7-10 of the stored dd/MM/yyyy value give the year, 4-5 the month and 1-2 the
        // day, so the rebuilt text sorts in date order; the strict "<" keeps rows dated today.
        sFechaPasadas = "substr(" + D_FECHA + ",7,4) || substr(" + D_FECHA + ",4,2) || substr("
                + D_FECHA + ",1,2) < '"
                + Funciones.dateToString(Funciones.getFechaHoy(),
                "yyyyMMdd") + "'";

        return sFechaPasadas;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * The Android Parcelable framework looks up this static CREATOR field to rebuild instances,
     * and it delegates to the Parcel constructor.
     */
    public static final Creator<OrdenReparto> CREATOR = new Creator<OrdenReparto>() {
        @Override
        public OrdenReparto createFromParcel(Parcel source) {
            return new OrdenReparto(source);
        }

        @Override
        public OrdenReparto[] newArray(int size) {
            return new OrdenReparto[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the flattened data holds only an int and strings, with no file
        // descriptors.
        return 0;
    }

    public String getdFecha() {
        return dFecha;
    }

    public int getiOrden() {
        return iOrden;
    }

    public void setdFecha(String dFecha) {
        this.dFecha = dFecha;
    }

    public void setiOrden(int iOrden) {
        this.iOrden = iOrden;
    }
}
