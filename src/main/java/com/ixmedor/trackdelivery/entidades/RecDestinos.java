/*
 * Holds one destination address (name, street type, street, number, floor, town, phone, service
 * type) for a code that getWhereDelete matches against the V_COD column of RECOGIDAS. It is stored
 * in REC_DESTINOS through the Entidad overrides, keyed by GUID, and passed between components as a
 * Parcel. getDireccionDestinatario assembles a multi-line display address, and getValorCampo reads
 * a field by its column name. Parcel reading and writing share one field order, which differs from
 * the constructor's parameter order.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class RecDestinos extends Entidad implements Parcelable {

    private String vCodRec;
    private int iId;
    private String vNom;
    private String vDir;
    private String vPob;
    private String vTipoVia;
    private String vNum;
    private String vPiso;
    private String vTlf;
    private String vCodTipoServ;

    public static final String TABLE = "REC_DESTINOS";
    public static final String V_COD_REC = "V_COD_REC";
    public static final String I_ID = "I_ID";
    public static final String V_NOM = "V_NOM";
    public static final String V_DIR = "V_DIR";
    public static final String V_POB = "V_POB";
    public static final String V_TIPO_VIA = "V_TIPO_VIA";
    public static final String V_NUM = "V_NUM";
    public static final String V_PISO = "V_PISO";
    public static final String V_TLF = "V_TLF";
    public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";

    /**
     * Every string defaults to "" so getDireccionDestinatario and getValorCampo do not meet null
     * on a blank instance.
     */
    public RecDestinos() {
        this.vCodRec = "";
        this.iId = 0;
        this.vNom = "";
        this.vDir = "";
        this.vPob = "";
        this.vTipoVia = "";
        this.vNum = "";
        this.vPiso = "";
        this.vTlf = "";
        this.vCodTipoServ = "";
        this.uGuid = "";
    }

    public RecDestinos(String vCodRec, int iId, String vNom, String vDir,
                       String vPob, String vTipoVia, String vNum, String vPiso,
                       String vTlf, String vCodTipoServ, String uGuid) {
        this.vCodRec = vCodRec;
        this.iId = iId;
        this.vNom = vNom;
        this.vDir = vDir;
        this.vPob = vPob;
        this.vTipoVia = vTipoVia;
        this.vNum = vNum;
        this.vPiso = vPiso;
        this.vTlf = vTlf;
        this.vCodTipoServ = vCodTipoServ;
        this.uGuid = uGuid;
    }

    @Override
    protected ContentValues getAbstractValues() {
        ContentValues newValues = new ContentValues();
        newValues.put(V_COD_REC, this.getvCodRec());
        newValues.put(I_ID, this.getiId());
        newValues.put(V_COD_TIPO_SERV, this.getvCodTipoServ());
        newValues.put(V_DIR, this.getvDir());
        newValues.put(V_NOM, this.getvNom());
        newValues.put(V_NUM, this.getvNum());
        newValues.put(V_PISO, this.getvPiso());
        newValues.put(V_POB, this.getvPob());
        newValues.put(V_TIPO_VIA, this.getvTipoVia());
        newValues.put(V_TLF, this.getvTlf());
        newValues.put(U_GUID, this.getuGuid());

        return newValues;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{V_COD_REC, I_ID, V_COD_TIPO_SERV,
                V_DIR, V_NOM, V_NUM, V_PISO,
                V_POB, V_TIPO_VIA, V_TLF, U_GUID};
    }

    @Override
    protected String getAbstractWhere() {
        return Entidad.U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
    }

    /**
     * Builds the name line, then street type, street and number on one line, then town, a newline
     * and the phone. Each part ends with ", " when a later part of the same line is present,
     * otherwise with a newline. For example, type "Av", street "Sol", number "3", town "T" and
     * phone "600" give "Av, Sol, 3\nT\n600".
     */
    public CharSequence getDireccionDestinatario(){
        String direccionFinal = "";

        if(!(this.getvNom() == null || this.getvNom().equals(""))){
            direccionFinal=direccionFinal + this.getvNom()  + "\n";
        }

        if(!(this.getvTipoVia() == null || this.getvTipoVia().equals(""))){
            // The street type closes the line only when both street and number are empty; with no
            // street but a number, the result is "Av, 3\n".
            if((this.getvDir() == null || this.getvDir().equals(""))
                    && (this.getvNum() == null || this.getvNum().equals(""))) {
                direccionFinal=direccionFinal + this.getvTipoVia() + "\n";
            } else {
                direccionFinal=direccionFinal + this.getvTipoVia() + ", ";
            }
        }

        if(!(this.getvDir() == null || this.getvDir().equals(""))){
            if((this.getvNum() == null || this.getvNum().equals(""))) {
                direccionFinal=direccionFinal + this.getvDir() + "\n";
            } else {
                direccionFinal=direccionFinal + this.getvDir() + ", ";
            }
        }

        if(!(this.getvNum() == null || this.getvNum().equals(""))){
            direccionFinal=direccionFinal + this.getvNum() + "\n";
        }

        if(!(this.getvPob() == null || this.getvPob().equals(""))){
            direccionFinal=direccionFinal + this.getvPob();
        }

        // Added even when the town is empty, so the phone always starts its own line, and a fully
        // empty destination returns just "\n".
        direccionFinal=direccionFinal + "\n";

        if(!(this.getvTlf() == null || this.getvTlf().equals(""))){
            direccionFinal=direccionFinal + this.getvTlf();
        }

        return direccionFinal;
    }

    /**
     * Compares against the column-name constants; U_GUID and any unknown name return "", I_ID
     * comes back as decimal text, and a null sPropiedad throws NullPointerException.
     */
    public String getValorCampo(String sPropiedad){
        String sResult = "";

        if (sPropiedad.equals(V_COD_REC)) {
            sResult = this.getvCodRec();
        } else if (sPropiedad.equals(I_ID)) {
            sResult = this.getiId() + "";
        } else if (sPropiedad.equals(V_COD_TIPO_SERV)) {
            sResult = this.getvCodTipoServ();
        } else if (sPropiedad.equals(V_DIR)) {
            sResult = this.getvDir();
        } else if (sPropiedad.equals(V_NOM)) {
            sResult = this.getvNom();
        } else if (sPropiedad.equals(V_NUM)) {
            sResult = this.getvNum();
        } else if (sPropiedad.equals(V_PISO)) {
            sResult = this.getvPiso();
        } else if (sPropiedad.equals(V_POB)) {
            sResult = this.getvPob();
        } else if (sPropiedad.equals(V_TIPO_VIA)) {
            sResult = this.getvTipoVia();
        } else if (sPropiedad.equals(V_TLF)) {
            sResult = this.getvTlf();
        }

        return sResult;
    }

    /**
     * Reads in the same order writeToParcel writes, which is not the constructor's parameter
     * order, so any new field must be added at the same place in both methods.
     */
    public void readFromParcel(Parcel in) {
        this.vCodRec = in.readString();
        this.iId = in.readInt();
        this.vCodTipoServ = in.readString();
        this.vDir = in.readString();
        this.vNom = in.readString();
        this.vNum = in.readString();
        this.vPiso = in.readString();
        this.vPob = in.readString();
        this.vTipoVia = in.readString();
        this.vTlf = in.readString();
        this.uGuid = in.readString();
    }

    public RecDestinos(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.vCodRec);
        out.writeInt(this.iId);
        out.writeString(this.vCodTipoServ);
        out.writeString(this.vDir);
        out.writeString(this.vNom);
        out.writeString(this.vNum);
        out.writeString(this.vPiso);
        out.writeString(this.vPob);
        out.writeString(this.vTipoVia);
        out.writeString(this.vTlf);
        out.writeString(this.uGuid);
    }

    public static String getWhereDelete() {
        // The subquery keeps only destinations whose code no longer appears in RECOGIDAS.V_COD.
        // Under SQL rules, a NULL in that column makes "not in" match no rows, and rows with a
        // NULL V_COD_REC are never matched.
        String sRestriccionGlobal = V_COD_REC + " not in (select V_COD from RECOGIDAS) ";

        return sRestriccionGlobal;
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * The Android Parcelable framework looks up this static field to rebuild instances through the
     * Parcel constructor.
     */
    public static final Creator<RecDestinos> CREATOR = new Creator<RecDestinos>() {
        @Override
        public RecDestinos createFromParcel(Parcel source) {
            return new RecDestinos(source);
        }

        @Override
        public RecDestinos[] newArray(int size) {
            return new RecDestinos[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getiId() {
        return iId;
    }

    public String getvCodRec() {
        return vCodRec;
    }

    public String getvCodTipoServ() {
        return vCodTipoServ;
    }

    public String getvDir() {
        return vDir;
    }

    public String getvNom() {
        return vNom;
    }

    public String getvNum() {
        return vNum;
    }

    public String getvPiso() {
        return vPiso;
    }

    public String getvPob() {
        return vPob;
    }

    public String getvTipoVia() {
        return vTipoVia;
    }

    public String getvTlf() {
        return vTlf;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public void setvCodRec(String vCodRec) {
        this.vCodRec = vCodRec;
    }

    public void setvCodTipoServ(String vCodTipoServ) {
        this.vCodTipoServ = vCodTipoServ;
    }

    public void setvDir(String vDir) {
        this.vDir = vDir;
    }

    public void setvNom(String vNom) {
        this.vNom = vNom;
    }

    public void setvNum(String vNum) {
        this.vNum = vNum;
    }

    public void setvPiso(String vPiso) {
        this.vPiso = vPiso;
    }

    public void setvPob(String vPob) {
        this.vPob = vPob;
    }

    public void setvTipoVia(String vTipoVia) {
        this.vTipoVia = vTipoVia;
    }

    public void setvTlf(String vTlf) {
        this.vTlf = vTlf;
    }
}
