/*
 * Maps one SERV_URB row onto plain fields and carries it between screens as a Parcelable. For the
 * database, it fills the Entidad base-class hooks: getAbstractValues builds the row,
 * getAbstractFields lists its columns, getAbstractWhere selects the row by the inherited uGuid,
 * and getAbstractTable names the table. For the Parcel, writeToParcel writes the inherited uGuid
 * first, then every own field, then vEstado, and readFromParcel consumes them in that same
 * sequence. vEstado therefore survives a trip through an Intent but is never stored in the table.
 * Two helpers sit outside that cycle: getWhereDelete builds the purge condition for old
 * deliveries, and getNumServicio builds the service number shown on screen.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmedor.trackdelivery.utils.Funciones;

/**
 * Servicio urbano (local): una fila de la tabla SERV_URB. Se pasa entre pantallas como Parcelable
 * (extra "servicio" de ComprobanteActivity). Un campo nuevo va en getAbstractValues,
 * getAbstractFields, readFromParcel y writeToParcel, en el mismo orden en los dos últimos.
 */
public class ServUrbanos extends Entidad implements Parcelable {
    /**
     * Returned by getAbstractTable, so every base-class operation on this entity targets this
     * table.
     */
    public static final String TABLE = "SERV_URB";

    /**
     * Each constant's value is exactly its column name, so the same string serves as the
     * ContentValues key and as the projection entry; U_GUID is not declared here and is used from
     * Entidad.
     */
    public static final String V_COD_AGE = "V_COD_AGE";
    public static final String V_COD_SERV = "V_COD_SERV";
    public static final String I_ID = "I_ID";
    public static final String V_EMPRESA = "V_EMPRESA";
    public static final String V_DIR = "V_DIR";
    public static final String V_TIPO_VIA = "V_TIPO_VIA";
    public static final String V_NUM = "V_NUM";
    public static final String V_PISO = "V_PISO";
    public static final String V_POB = "V_POB";
    public static final String V_PERS_CONTACTO = "V_PERS_CONTACTO";
    public static final String V_TLF = "V_TLF";
    public static final String F_KMS = "F_KMS";
    public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";
    public static final String V_COD_USU_ALTA = "V_COD_USU_ALTA";
    public static final String V_COD_CLI_ALTA = "V_COD_CLI_ALTA";
    public static final String V_COD_CLI_DEP_ALTA = "V_COD_CLI_DEP_ALTA";
    public static final String V_COD_REP = "V_COD_REP";
    public static final String V_OBS = "V_OBS";
    public static final String V_CP = "V_CP";
    public static final String V_OBS_INCI = "V_OBS_INCI";
    public static final String V_NOM_ENTR = "V_NOM_ENTR";
    public static final String V_DNI_ENTR = "V_DNI_ENTR";
    public static final String D_FEC_HORA_ENTR = "D_FEC_HORA_ENTR";
    public static final String V_OBS_ENTR = "V_OBS_ENTR";
    public static final String B_ACEPTADO_REP = "B_ACEPTADO_REP";
    public static final String V_COD_PRIOR = "V_COD_PRIOR";
    public static final String V_DES_PRIOR = "V_DES_PRIOR";
    public static final String I_TOTAL = "I_TOTAL";
    public static final String V_COD_CLI = "V_COD_CLI";
    public static final String V_COD_CLI_DEP = "V_COD_CLI_DEP";
    public static final String V_NOM_CLI = "V_NOM_CLI";
    public static final String V_NOM_CLI_DEP = "V_NOM_CLI_DEP";
    public static final String U_GUID_SERV = "U_GUID_SERV";
    public static final String V_NOM_COMPR_SERV = "V_NOM_COMPR_SERV";
    public static final String V_DNI_COMPR_SERV = "V_DNI_COMPR_SERV";
    public static final String V_COD_VEH = "V_COD_VEH";

    /**
     * One field per column constant above, with Java types matching what ContentValues.put
     * receives; the row key uGuid is inherited, which is why it is only referenced, never
     * declared, in this class.
     */
    private String vCodAge;
    private String vCodServ;
    private int iId;
    private String vEmpresa;
    private String vDir;
    private String vTipoVia;
    private String vNum;
    private String vPiso;
    private String vPob;
    private String vPersContacto;
    private String vTlf;
    /**
     * Stored through the float overload of ContentValues.put and carried in the Parcel with
     * writeFloat/readFloat, so the value keeps float precision both ways.
     */
    private float fKms;
    private String dFecHoraAlta;
    private String vCodUsuAlta;
    private String vCodCliAlta;
    private String vCodCliDepAlta;
    private String vCodRep;
    private String vObs;
    private String vCp;
    private String vObsInci;
    private String vNomEntr;
    private String vDniEntr;
    private String dFecHoraEntr;
    private String vObsEntr;
    /**
     * In ContentValues this goes in as a Boolean; in the Parcel it travels as a single byte, 1 for
     * true and 0 for false.
     */
    private boolean bAceptadoRep;
    private String vCodPrior;
    private String vDesPrior;
    /**
     * Together with iId this forms the "iId/iTotal" part of getNumServicio, both padded to two
     * digits.
     */
    private int iTotal;
    private String vCodCli;
    private String vCodCliDep;
    private String vNomCli;
    private String vNomCliDep;
    private String uGuidServ;
    private String vNomComprServ;
    private String vDniComprServ;
    private String vCodVeh;
    /**
     * Sin columna en SERV_URB: solo en memoria. Lo fijan quienes abren el mapa del servicio.
     */
    private String vEstado;

    public ServUrbanos() {
    }

    /**
     * Used by CREATOR; the Parcel must have been written by writeToParcel, because readFromParcel
     * reads positionally with no field tags.
     */
    public ServUrbanos(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Puts 37 keys, the 36 own column constants plus U_GUID (inserted after V_COD_CLI_DEP_ALTA),
     * and leaves out vEstado because it has no column; a null String field is put as null, which
     * the database stores as NULL.
     */
    @Override
    protected ContentValues getAbstractValues() {
        ContentValues values = new ContentValues();
        values.put(V_COD_AGE, getvCodAge());
        values.put(V_COD_SERV, getvCodServ());
        values.put(I_ID, getiId());
        values.put(V_EMPRESA, getvEmpresa());
        values.put(V_DIR, getvDir());
        values.put(V_TIPO_VIA, getvTipoVia());
        values.put(V_NUM, getvNum());
        values.put(V_PISO, getvPiso());
        values.put(V_POB, getvPob());
        values.put(V_PERS_CONTACTO, getvPersContacto());
        values.put(V_TLF, getvTlf());
        values.put(F_KMS, getfKms());
        values.put(D_FEC_HORA_ALTA, getdFecHoraAlta());
        values.put(V_COD_USU_ALTA, getvCodUsuAlta());
        values.put(V_COD_CLI_ALTA, getvCodCliAlta());
        values.put(V_COD_CLI_DEP_ALTA, getvCodCliDepAlta());
        values.put(U_GUID, getuGuid());
        values.put(V_COD_REP, getvCodRep());
        values.put(V_OBS, getvObs());
        values.put(V_CP, getvCp());
        values.put(V_OBS_INCI, getvObsInci());
        values.put(V_NOM_ENTR, getvNomEntr());
        values.put(V_DNI_ENTR, getvDniEntr());
        values.put(D_FEC_HORA_ENTR, getdFecHoraEntr());
        values.put(V_OBS_ENTR, getvObsEntr());
        values.put(B_ACEPTADO_REP, isbAceptadoRep());
        values.put(V_COD_PRIOR, getvCodPrior());
        values.put(V_DES_PRIOR, getvDesPrior());
        values.put(I_TOTAL, getiTotal());
        values.put(V_COD_CLI, getvCodCli());
        values.put(V_COD_CLI_DEP, getvCodCliDep());
        values.put(V_NOM_CLI, getvNomCli());
        values.put(V_NOM_CLI_DEP, getvNomCliDep());
        values.put(U_GUID_SERV, getuGuidServ());
        values.put(V_NOM_COMPR_SERV, getvNomComprServ());
        values.put(V_DNI_COMPR_SERV, getvDniComprServ());
        values.put(V_COD_VEH, getvCodVeh());
        return values;
    }

    /**
     * Same 37 columns in the same order as getAbstractValues; a column added in one list and not
     * the other would be written but not read back, or read but never written.
     */
    @Override
    protected String[] getAbstractFields() {
        return new String[] {V_COD_AGE, V_COD_SERV, I_ID, V_EMPRESA, V_DIR, V_TIPO_VIA, V_NUM, V_PISO, V_POB,
                V_PERS_CONTACTO, V_TLF, F_KMS, D_FEC_HORA_ALTA, V_COD_USU_ALTA, V_COD_CLI_ALTA,
                V_COD_CLI_DEP_ALTA, U_GUID, V_COD_REP, V_OBS, V_CP, V_OBS_INCI, V_NOM_ENTR, V_DNI_ENTR,
                D_FEC_HORA_ENTR, V_OBS_ENTR, B_ACEPTADO_REP, V_COD_PRIOR, V_DES_PRIOR, I_TOTAL, V_COD_CLI,
                V_COD_CLI_DEP, V_NOM_CLI, V_NOM_CLI_DEP, U_GUID_SERV, V_NOM_COMPR_SERV, V_DNI_COMPR_SERV,
                V_COD_VEH};
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any quote inside it, e.g. uGuid
     * abc gives "U_GUID like 'abc'"; with no % or _ in the value, LIKE behaves as an equality
     * match, case-insensitive for ASCII letters in SQLite.
     */
    @Override
    protected String getAbstractWhere() {
        return U_GUID + " like " + DatabaseUtils.sqlEscapeString(getuGuid());
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    /**
     * Condición (sin WHERE) de los servicios ya entregados el día anterior o antes. D_FEC_HORA_ENTR
     * llega del servidor como MM/dd/yyyy HH:mm:ss y se reordena a yyyy-MM-dd para compararla con
     * date() de SQLite. Los servicios sin entregar (fecha NULL o vacía) no se borran.
     */
    public static String getWhereDelete() {
        // substr picks characters 7–10 (year), 1–2 (month) and 4–5 (day), which assumes
        // zero-padded month and day; the rebuilt yyyy-MM-dd text is compared as a string against
        // date('now','-1 day'), which orders correctly only in that format. A NULL date makes the
        // "<> ''" test NULL, so such rows never match.
        return D_FEC_HORA_ENTR + " <> '' and substr(" + D_FEC_HORA_ENTR + ",7,4)||'-'||substr(" + D_FEC_HORA_ENTR +
                ",1,2)||'-'||substr(" + D_FEC_HORA_ENTR + ",4,2) <= date('now','-1 day')";
    }

    /**
     * Número que se muestra: código, registro y total, p. ej. "C000123-03/12".
     */
    public String getNumServicio() {
        // completarCerosIzq pads iId and iTotal to two digits; a null vCodServ would appear as the
        // text "null" through Java string concatenation.
        return vCodServ + "-" + Funciones.completarCerosIzq(2, iId) + "/" + Funciones.completarCerosIzq(2, iTotal);
    }

    /**
     * Public so an existing instance can be refilled; the read sequence must match writeToParcel
     * exactly, since a single swapped or missing read shifts every later value into the wrong
     * field.
     */
    public void readFromParcel(Parcel in) {
        // uGuid comes first because writeToParcel writes it first; it is the inherited key used by
        // getAbstractWhere.
        this.uGuid = in.readString();
        this.vCodAge = in.readString();
        this.vCodServ = in.readString();
        this.iId = in.readInt();
        this.vEmpresa = in.readString();
        this.vDir = in.readString();
        this.vTipoVia = in.readString();
        this.vNum = in.readString();
        this.vPiso = in.readString();
        this.vPob = in.readString();
        this.vPersContacto = in.readString();
        this.vTlf = in.readString();
        this.fKms = in.readFloat();
        this.dFecHoraAlta = in.readString();
        this.vCodUsuAlta = in.readString();
        this.vCodCliAlta = in.readString();
        this.vCodCliDepAlta = in.readString();
        this.vCodRep = in.readString();
        this.vObs = in.readString();
        this.vCp = in.readString();
        this.vObsInci = in.readString();
        this.vNomEntr = in.readString();
        this.vDniEntr = in.readString();
        this.dFecHoraEntr = in.readString();
        this.vObsEntr = in.readString();
        // Any byte other than 1 becomes false, matching the 1/0 written by writeToParcel.
        this.bAceptadoRep = (in.readByte() == 1);
        this.vCodPrior = in.readString();
        this.vDesPrior = in.readString();
        this.iTotal = in.readInt();
        this.vCodCli = in.readString();
        this.vCodCliDep = in.readString();
        this.vNomCli = in.readString();
        this.vNomCliDep = in.readString();
        this.uGuidServ = in.readString();
        this.vNomComprServ = in.readString();
        this.vDniComprServ = in.readString();
        this.vCodVeh = in.readString();
        // Read last to mirror its position at the end of writeToParcel; this is the only path by
        // which vEstado survives between screens.
        this.vEstado = in.readString();
    }

    /**
     * flags is ignored, so the output is the same whether or not the Parcel is a return value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uGuid);
        dest.writeString(vCodAge);
        dest.writeString(vCodServ);
        dest.writeInt(iId);
        dest.writeString(vEmpresa);
        dest.writeString(vDir);
        dest.writeString(vTipoVia);
        dest.writeString(vNum);
        dest.writeString(vPiso);
        dest.writeString(vPob);
        dest.writeString(vPersContacto);
        dest.writeString(vTlf);
        dest.writeFloat(fKms);
        dest.writeString(dFecHoraAlta);
        dest.writeString(vCodUsuAlta);
        dest.writeString(vCodCliAlta);
        dest.writeString(vCodCliDepAlta);
        dest.writeString(vCodRep);
        dest.writeString(vObs);
        dest.writeString(vCp);
        dest.writeString(vObsInci);
        dest.writeString(vNomEntr);
        dest.writeString(vDniEntr);
        dest.writeString(dFecHoraEntr);
        dest.writeString(vObsEntr);
        // Parcel has no boolean writer used here, so the flag is encoded as one byte and decoded
        // in readFromParcel by comparing with 1.
        dest.writeByte((byte) (bAceptadoRep ? 1 : 0));
        dest.writeString(vCodPrior);
        dest.writeString(vDesPrior);
        dest.writeInt(iTotal);
        dest.writeString(vCodCli);
        dest.writeString(vCodCliDep);
        dest.writeString(vNomCli);
        dest.writeString(vNomCliDep);
        dest.writeString(uGuidServ);
        dest.writeString(vNomComprServ);
        dest.writeString(vDniComprServ);
        dest.writeString(vCodVeh);
        dest.writeString(vEstado);
    }

    /**
     * Zero declares that the Parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild the object from an Intent extra or a
     * Bundle; newArray only allocates the array, leaving its slots null.
     */
    public static final Parcelable.Creator<ServUrbanos> CREATOR = new Parcelable.Creator<ServUrbanos>() {
        public ServUrbanos createFromParcel(Parcel in) {
            return new ServUrbanos(in);
        }

        public ServUrbanos[] newArray(int size) {
            return new ServUrbanos[size];
        }
    };

    public String getvCodAge() {
        return vCodAge;
    }

    public void setvCodAge(String vCodAge) {
        this.vCodAge = vCodAge;
    }

    public String getvCodServ() {
        return vCodServ;
    }

    public void setvCodServ(String vCodServ) {
        this.vCodServ = vCodServ;
    }

    public int getiId() {
        return iId;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public String getvEmpresa() {
        return vEmpresa;
    }

    public void setvEmpresa(String vEmpresa) {
        this.vEmpresa = vEmpresa;
    }

    public String getvDir() {
        return vDir;
    }

    public void setvDir(String vDir) {
        this.vDir = vDir;
    }

    public String getvTipoVia() {
        return vTipoVia;
    }

    public void setvTipoVia(String vTipoVia) {
        this.vTipoVia = vTipoVia;
    }

    public String getvNum() {
        return vNum;
    }

    public void setvNum(String vNum) {
        this.vNum = vNum;
    }

    public String getvPiso() {
        return vPiso;
    }

    public void setvPiso(String vPiso) {
        this.vPiso = vPiso;
    }

    public String getvPob() {
        return vPob;
    }

    public void setvPob(String vPob) {
        this.vPob = vPob;
    }

    public String getvPersContacto() {
        return vPersContacto;
    }

    public void setvPersContacto(String vPersContacto) {
        this.vPersContacto = vPersContacto;
    }

    public String getvTlf() {
        return vTlf;
    }

    public void setvTlf(String vTlf) {
        this.vTlf = vTlf;
    }

    public float getfKms() {
        return fKms;
    }

    public void setfKms(float fKms) {
        this.fKms = fKms;
    }

    public String getdFecHoraAlta() {
        return dFecHoraAlta;
    }

    public void setdFecHoraAlta(String dFecHoraAlta) {
        this.dFecHoraAlta = dFecHoraAlta;
    }

    public String getvCodUsuAlta() {
        return vCodUsuAlta;
    }

    public void setvCodUsuAlta(String vCodUsuAlta) {
        this.vCodUsuAlta = vCodUsuAlta;
    }

    public String getvCodCliAlta() {
        return vCodCliAlta;
    }

    public void setvCodCliAlta(String vCodCliAlta) {
        this.vCodCliAlta = vCodCliAlta;
    }

    public String getvCodCliDepAlta() {
        return vCodCliDepAlta;
    }

    public void setvCodCliDepAlta(String vCodCliDepAlta) {
        this.vCodCliDepAlta = vCodCliDepAlta;
    }

    public String getvCodRep() {
        return vCodRep;
    }

    public void setvCodRep(String vCodRep) {
        this.vCodRep = vCodRep;
    }

    public String getvObs() {
        return vObs;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public String getvCp() {
        return vCp;
    }

    public void setvCp(String vCp) {
        this.vCp = vCp;
    }

    public String getvObsInci() {
        return vObsInci;
    }

    public void setvObsInci(String vObsInci) {
        this.vObsInci = vObsInci;
    }

    public String getvNomEntr() {
        return vNomEntr;
    }

    public void setvNomEntr(String vNomEntr) {
        this.vNomEntr = vNomEntr;
    }

    public String getvDniEntr() {
        return vDniEntr;
    }

    public void setvDniEntr(String vDniEntr) {
        this.vDniEntr = vDniEntr;
    }

    public String getdFecHoraEntr() {
        return dFecHoraEntr;
    }

    public void setdFecHoraEntr(String dFecHoraEntr) {
        this.dFecHoraEntr = dFecHoraEntr;
    }

    public String getvObsEntr() {
        return vObsEntr;
    }

    public void setvObsEntr(String vObsEntr) {
        this.vObsEntr = vObsEntr;
    }

    public boolean isbAceptadoRep() {
        return bAceptadoRep;
    }

    public void setbAceptadoRep(boolean bAceptadoRep) {
        this.bAceptadoRep = bAceptadoRep;
    }

    public String getvCodPrior() {
        return vCodPrior;
    }

    public void setvCodPrior(String vCodPrior) {
        this.vCodPrior = vCodPrior;
    }

    public String getvDesPrior() {
        return vDesPrior;
    }

    public void setvDesPrior(String vDesPrior) {
        this.vDesPrior = vDesPrior;
    }

    public int getiTotal() {
        return iTotal;
    }

    public void setiTotal(int iTotal) {
        this.iTotal = iTotal;
    }

    public String getvCodCli() {
        return vCodCli;
    }

    public void setvCodCli(String vCodCli) {
        this.vCodCli = vCodCli;
    }

    public String getvCodCliDep() {
        return vCodCliDep;
    }

    public void setvCodCliDep(String vCodCliDep) {
        this.vCodCliDep = vCodCliDep;
    }

    public String getvNomCli() {
        return vNomCli;
    }

    public void setvNomCli(String vNomCli) {
        this.vNomCli = vNomCli;
    }

    public String getvNomCliDep() {
        return vNomCliDep;
    }

    public void setvNomCliDep(String vNomCliDep) {
        this.vNomCliDep = vNomCliDep;
    }

    public String getuGuidServ() {
        return uGuidServ;
    }

    public void setuGuidServ(String uGuidServ) {
        this.uGuidServ = uGuidServ;
    }

    public String getvNomComprServ() {
        return vNomComprServ;
    }

    public void setvNomComprServ(String vNomComprServ) {
        this.vNomComprServ = vNomComprServ;
    }

    public String getvDniComprServ() {
        return vDniComprServ;
    }

    public void setvDniComprServ(String vDniComprServ) {
        this.vDniComprServ = vDniComprServ;
    }

    public String getvCodVeh() {
        return vCodVeh;
    }

    public void setvCodVeh(String vCodVeh) {
        this.vCodVeh = vCodVeh;
    }

    public String getvEstado() {
        return vEstado;
    }

    /**
     * Because it has no column, a value set here is lost when the service is reloaded from
     * SERV_URB, but it is kept when the object is passed through a Parcel.
     */
    public void setvEstado(String vEstado) {
        this.vEstado = vEstado;
    }
}
