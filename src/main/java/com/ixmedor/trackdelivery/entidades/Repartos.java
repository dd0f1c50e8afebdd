/*
 * Holds one delivery or pickup stop as a plain data object and moves it between Android components
 * through the Parcelable mechanism. Four constructors each fill a different subset of the fields,
 * and any field a constructor skips stays at Java's default of 0, false or null. writeToParcel
 * flattens the fields in a fixed order. CREATOR rebuilds an instance through the Parcel
 * constructor, which hands off to readFromParcel, so both methods must list the same fields in the
 * same order with the same types, or every later value is read from the wrong bytes. The remaining
 * methods are getters and setters that store and return values without checks, except
 * getvFranjaHoraria, which maps short codes to text.
 */
package com.ixmedor.trackdelivery.entidades;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable needs both writeToParcel and a public static field named exactly CREATOR; without
 * that field Android cannot rebuild the object on the receiving side.
 */
public class Repartos implements Parcelable {

    /**
     * Values for the tipo field: the shipment constructor sets TIPO_ENVIO and the pickup
     * constructor sets TIPO_RECOGIDA, while setTipo and readFromParcel accept any int without
     * checking it against these values.
     */
    public static final int TIPO_ENVIO = 0;
    public static final int TIPO_RECOGIDA = 1;
    public static final int TIPO_SERV_URB = 2;

    /**
     * Each key's value is spelled exactly like the constant's own name in upper case, so any
     * lookup by these keys is exact, case-sensitive text.
     */
    public static final String U_GUID = "U_GUID";
    public static final String I_ORDEN = "I_ORDEN";
    public static final String I_TIPO = "I_TIPO";
    public static final String I_NUM_REG = "I_NUM_REG";
    public static final String I_TOTAL_REG = "I_TOTAL_REG";
    public static final String V_COD_SERVICIO = "V_COD_SERVICIO";
    public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
    public static final String V_DES_TIPO_SERV = "V_DES_TIPO_SERV";
    public static final String V_REMITENTE = "V_REMITENTE";
    public static final String V_NOMBRE = "V_NOMBRE";
    public static final String V_DIRECCION = "V_DIRECCION";
    public static final String V_NUM_DIR = "V_NUM_DIR";
    public static final String V_POBLACION = "V_POBLACION";
    public static final String V_C_POSTAL = "V_C_POSTAL";
    public static final String V_PISO = "V_PISO";
    public static final String V_TIPO_VIA = "V_TIPO_VIA";
    public static final String V_COD_TIPO_EST = "V_COD_TIPO_EST";
    public static final String I_BULTOS = "I_BULTOS";
    public static final String D_FECHA_HORA_ASIG = "D_FECHA_HORA_ASIG";
    public static final String V_HORARIO = "V_HORARIO";
    public static final String F_COBRO = "F_COBRO";
    public static final String I_NUM_DES = "I_NUM_DES";
    public static final String B_DNI_OBLIG = "B_DNI_OBLIG";
    public static final String B_FIRMA_OBLIG = "B_FIRMA_OBLIG";
    public static final String F_PEND_COBRAR = "F_PEND_COBRAR";
    public static final String B_RETORNO = "B_RETORNO";
    public static final String B_GEST_DES = "B_GEST_DES";
    public static final String B_ACUSE = "B_ACUSE";
    public static final String B_VALIDA_DNI = "B_VALIDA_DNI";
    public static final String B_DIR_DES_MOD_DES = "B_DIR_DES_MOD_DES";
    public static final String V_PREVISION = "V_PREVISION";
    public static final String V_LATITUD = "V_LATITUD";
    public static final String V_LONGITUD = "V_LONGITUD";
    public static final String F_PESO = "F_PESO";
    public static final String V_TLF = "V_TLF";
    public static final String V_OBS = "V_OBS";
    public static final String V_FRANJA_HORARIA = "V_FRANJA_HORARIA";
    public static final String V_COD_ENV_ORI = "V_COD_ENV_ORI";
    public static final String V_COD_ENV_ASOC = "V_COD_ENV_ASOC";
    public static final String B_TODOS_BULTOS_LEIDOS = "B_TODOS_BULTOS_LEIDOS";
    public static final String B_NOM_DNI_OBLIG = "B_NOM_DNI_OBLIG";
    public static final String V_PERS_CONTACTO = "V_PERS_CONTACTO";
    public static final String V_COD_PUDO = "V_COD_PUDO";
    public static final String V_ID_PUDO = "V_ID_PUDO";
    public static final String B_PIN_OBLIG = "B_PIN_OBLIG";
    public static final String B_NOM_OBLIG = "B_NOM_OBLIG";
    public static final String B_NOM_PIN_OBLIG = "B_NOM_PIN_OBLIG";
    public static final String B_DNI_PIN_OBLIG = "B_DNI_PIN_OBLIG";
    public static final String V_DIR_LIMP = "V_DIR_LIMP";
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_DES_INCI = "V_DES_INCI";

    /**
     * createFromParcel delegates to the Parcel constructor, so the field-reading logic exists only
     * in readFromParcel and needs changing in one place.
     */
    public static final Creator<Repartos> CREATOR = new Creator<Repartos>() {
        @Override
        public Repartos createFromParcel(Parcel in) {
            return new Repartos(in);
        }

        @Override
        public Repartos[] newArray(int size) {
            // Only allocates the array; every slot is null until the caller fills it.
            return new Repartos[size];
        }
    };

    /**
     * These four flags are protected, not private, so subclasses and classes in the same package
     * can read and write them directly without going through the setters.
     */
    protected boolean bAcuse, bGestDes, bValidaDni, bDirDesModDes;

    private int orden; // Orden, un numero 0,1,2,3....
    private int tipo;  // Tipo: 0 -> Envio, 1 -> Recogida, 2 -> Servicio urbano
    private int numReg;  // Número del registro
    private int totalReg; // Total de registros
    private String guid;
    private String codigo; // Código ( Nº Bulto )
    private String codTipoServicio; // Código del Tipo de Servicio
    private String desTipoServicio; // Descripción del tipo de servicio
    private String remitente;
    private String nombre;
    private String direccion;
    private String numDir;
    private String poblacion;
    private String cPostal;
    private String piso;
    private String tipoVia;
    private String codTipoEst;
    private int bultos;
    private String fechaHoraAsig;
    private String horario;
    /**
     * Both amounts are floats, so a value such as 12.10 is held approximately; the parcel carries
     * the same float bits, so a round trip returns exactly the stored value.
     */
    private float cobro, fPendCobrar;
    private int numDes;
    /**
     * boDniOblig backs two getters, isBoDniOblig and isbDniOblig, so both always return the same
     * value.
     */
    private boolean boDniOblig, boFirmaOblig, bRetorno;

    /**
     * Coordinates are kept as Strings and never parsed in this class, so any text, or null, is
     * stored and passed through unchanged.
     */
    private String vPrevision, vLatitud, vLongitud;
    private float fPeso;
    /**
     * vFranjaHoraria holds the raw code; only its getter translates it, and writeToParcel writes
     * this raw field.
     */
    private String tlf, obs, vFranjaHoraria;

    private String vCodEnv, vCodEnvOri;
    private boolean bTodosBultosLeidos;

    private boolean bNomDniOblig;
    private String vCodCli;
    /**
     * The full constructor copies bultos into this count, the shipment and pickup constructors
     * take it as a separate argument, and setBultos leaves it unchanged afterwards.
     */
    private int iBultosLeidos;
    private String vPinDni, vPersContacto;
    private boolean bPinOblig;
    private boolean bNomOblig, bNomPinOblig, bDniPinOblig;

    /**
     * Neither field is a parameter of the full constructor, so instances built with it keep both
     * null until a setter or readFromParcel fills them.
     */
    private String vCodAgeCargo, vDirEmailsAviso;
    private String vCodPudo;
    private String vIdPudo;

    /**
     * Stores every argument as given, with no checks, so tipo may hold a value other than the TIPO
     * constants. Many neighbouring parameters share a type, so swapping two booleans or two
     * Strings still compiles and silently puts data in the wrong field. vCodCli, vPinDni,
     * vCodAgeCargo and vDirEmailsAviso are not parameters and stay null.
     */
    public Repartos(int orden, int tipo, int numReg, int totalReg, String codigo, String codTipoServicio, String desTipoServicio, String remitente
            , String nombre, String direccion, String numDir, String poblacion, String cPostal, String piso, String tipoVia, String codTipoEst
            , int bultos, String fechaHoraAsig, String horario, float cobro, int numDes, String guid, boolean boDniOblig, boolean boFirmaOblig
            , float fPendCobrar, boolean bRetorno, boolean bAcuse, boolean bGestDes, boolean bValidaDni, boolean bDirDesModDes
            , String vPrevision, String vLatitud, String vLongitud, float fPeso, String tlf, String obs, String vFranjaHoraria, String vCodEnv
            , String vCodEnvOri, boolean bTodosBultosLeidos, boolean bNomDniOblig, String vPersContacto, String vCodPudo, String vIdPudo
            , boolean bPinOblig
            , boolean bNomOblig, boolean bNomPinOblig, boolean bDniPinOblig
    ) {
        this.orden = orden;
        this.tipo = tipo;
        this.numReg = numReg;
        this.totalReg = totalReg;
        this.codigo = codigo;
        this.codTipoServicio = codTipoServicio;
        this.desTipoServicio = desTipoServicio;
        this.remitente = remitente;
        this.nombre = nombre;
        this.direccion = direccion;
        this.numDir = numDir;
        this.poblacion = poblacion;
        this.cPostal = cPostal;
        this.piso = piso;
        this.tipoVia = tipoVia;
        this.codTipoEst = codTipoEst;
        this.bultos = bultos;
        this.fechaHoraAsig = fechaHoraAsig;
        this.horario = horario;
        this.cobro = cobro;
        this.numDes = numDes;
        this.guid = guid;
        this.boDniOblig = boDniOblig;
        this.boFirmaOblig = boFirmaOblig;
        this.fPendCobrar = fPendCobrar;
        this.bRetorno = bRetorno;
        this.bAcuse = bAcuse;
        this.bGestDes = bGestDes;
        this.bValidaDni = bValidaDni;
        this.bDirDesModDes = bDirDesModDes;
        this.vPrevision = vPrevision;
        this.vLatitud = vLatitud;
        this.vLongitud = vLongitud;
        this.fPeso = fPeso;
        this.tlf = tlf;
        this.obs = obs;
        this.vFranjaHoraria = vFranjaHoraria;
        this.vCodEnv = vCodEnv;
        this.vCodEnvOri = vCodEnvOri;
        this.bTodosBultosLeidos = bTodosBultosLeidos;
        // The bTodosBultosLeidos flag comes from its own argument and is not derived from this
        // count, so the two can disagree, e.g. 3 of 3 packages counted as read while the flag is
        // false.
        this.iBultosLeidos = bultos;//Los bultos leidos se inicializan al total de bultos

        this.bNomDniOblig = bNomDniOblig;
        this.vPersContacto = vPersContacto;
        this.vCodPudo = vCodPudo;
        this.vIdPudo = vIdPudo;
        this.bPinOblig = bPinOblig;
        this.bNomOblig = bNomOblig;
        this.bNomPinOblig = bNomPinOblig;
        this.bDniPinOblig = bDniPinOblig;
    }

    /**
     * Only the coordinates are set; tipo stays 0, which equals TIPO_ENVIO, the other Strings stay
     * null, and getvFranjaHoraria returns null for such an instance.
     */
    public Repartos(String vLatitud, String vLongitud) {
        this.vLatitud = vLatitud;
        this.vLongitud = vLongitud;
    }

    /**
     * Builds a shipment record: address, service and schedule fields stay null, and orden, numReg
     * and totalReg stay 0. Here iBultosLeidos and bultos are separate arguments, so the read count
     * need not equal the total, e.g. 1 read out of 4.
     */
    public Repartos(String guid, String codigo, boolean bAcuse, boolean bRetorno
            , String vCodAgeCargo, String vCodCli
            , boolean boDniOblig,boolean bTodosBultosLeidos, int iBultosLeidos
            , String vPinDni, boolean bPinOblig
            , boolean bNomDniOblig
            , String vDirEmailsAviso
            , int bultos,float fPeso
            , boolean bNomOblig, boolean bNomPinOblig, boolean bDniPinOblig
    ) {
        this.guid = guid;
        this.codigo = codigo;
        this.bAcuse = bAcuse;
        this.bRetorno = bRetorno;

        this.vCodAgeCargo = vCodAgeCargo;
        this.vCodCli = vCodCli;
        this.boDniOblig = boDniOblig;
        this.bTodosBultosLeidos = bTodosBultosLeidos;
        this.iBultosLeidos = iBultosLeidos;

        this.vPinDni = vPinDni;
        this.bPinOblig = bPinOblig;
        this.bNomDniOblig = bNomDniOblig;
        this.vDirEmailsAviso = vDirEmailsAviso;

        // Assigned explicitly even though 0 is already the default, so this constructor keeps
        // producing the shipment type even if the value of TIPO_ENVIO changes.
        this.tipo = Repartos.TIPO_ENVIO;
        this.bultos = bultos;
        this.fPeso = fPeso;

        this.bNomOblig = bNomOblig;
        this.bNomPinOblig = bNomPinOblig;
        this.bDniPinOblig = bDniPinOblig;
    }


    /**
     * Builds a pickup record with tipo TIPO_RECOGIDA; bNomOblig, bNomPinOblig and bDniPinOblig are
     * not parameters and stay false. iBultosLeidos comes before bultos and both are int, so for 2
     * read out of 5 pass 2 and then 5; swapped arguments compile without error.
     */
    public Repartos(String guid, String codigo
                    , String vCodAgeCargo, String vCodCli, String vPinDni, boolean bPinOblig
                    , boolean boDniOblig ,boolean bNomDniOblig, String vDirEmailsAviso
                    , int iBultosLeidos, int bultos, float fPeso) {

        this.guid = guid;
        this.codigo = codigo;
        this.vCodAgeCargo = vCodAgeCargo;
        this.vCodCli = vCodCli;

        this.vPinDni = vPinDni;
        this.bPinOblig = bPinOblig;
        this.boDniOblig = boDniOblig;
        this.bNomDniOblig = bNomDniOblig;
        this.vDirEmailsAviso = vDirEmailsAviso;

        this.iBultosLeidos = iBultosLeidos;
        this.bTodosBultosLeidos = true; // Todos los bultos se marcan como leidos

        // Both assignments repeat the default false, so a pickup built here starts with neither
        // the return flag nor the acuse flag set, whatever earlier code did.
        this.bRetorno = false;
        this.bAcuse = false;

        this.bultos = bultos;
        this.fPeso = fPeso;

        this.tipo = TIPO_RECOGIDA;
    }




    /**
     * Turns the one-letter codes into display text: "M" gives "Mañana" and "T" gives "Tarde". Any
     * other value is returned unchanged, and the match is case-sensitive, so "m" is not converted.
     * Instances built by the shorter constructors leave it null, and null is returned.
     */
    public String getvFranjaHoraria() {
        String vFranjaHoraria = this.vFranjaHoraria;
        // Both checks test the field rather than the local copy, so the second check still sees
        // the original code after the first assignment, and putting the literal first avoids
        // calling equals on a null field.
        if( "M".equals(this.vFranjaHoraria)){vFranjaHoraria = "Mañana";}
        if( "T".equals(this.vFranjaHoraria)){vFranjaHoraria = "Tarde"; }
        return vFranjaHoraria;
    }

    /**
     * Overwrites every field from the parcel, in exactly the order writeToParcel used. Because it
     * is public, it can also reload an existing instance in place. A new field must be added at
     * the same position in both methods, or every value after it shifts, e.g. an int would be read
     * from the bytes of a String.
     */
    public void readFromParcel(Parcel in) {

        guid = in.readString();
        orden = in.readInt();
        tipo = in.readInt();
        numReg = in.readInt();
        totalReg = in.readInt();
        codigo = in.readString();
        codTipoServicio = in.readString();
        desTipoServicio = in.readString();
        remitente = in.readString();
        nombre = in.readString();
        direccion = in.readString();
        numDir = in.readString();
        poblacion = in.readString();
        cPostal = in.readString();
        piso = in.readString();
        tipoVia = in.readString();
        codTipoEst = in.readString();
        bultos = in.readInt();
        fechaHoraAsig = in.readString();
        horario = in.readString();
        cobro = in.readFloat();
        numDes = in.readInt();
        // Booleans travel as one byte each; only 1 becomes true, which matches the 1 or 0 that
        // writeToParcel writes.
        boDniOblig = in.readByte() == 1;
        boFirmaOblig = in.readByte() == 1;
        fPendCobrar = in.readFloat();
        bRetorno = in.readByte() == 1;
        bAcuse = in.readByte() == 1;
        bGestDes = in.readByte() == 1;
        bValidaDni = in.readByte() == 1;
        bDirDesModDes = in.readByte() == 1;
        vPrevision =in.readString();
        vLatitud =in.readString();
        vLongitud =in.readString();
        fPeso = in.readFloat();
        tlf =in.readString();
        obs = in.readString();
        // Reads back the raw code, so getvFranjaHoraria still converts "M" or "T" after
        // unparceling.
        vFranjaHoraria =in.readString();
        vCodEnv = in.readString();
        vCodEnvOri = in.readString();
        bTodosBultosLeidos = in.readByte() == 1;
        bNomDniOblig = in.readByte()  == 1;
        vCodCli =in.readString();
        iBultosLeidos = in.readInt();
        vPinDni = in.readString();
        bPinOblig = in.readByte() == 1;
        vDirEmailsAviso =in.readString();
        vCodAgeCargo = in.readString();
        vPersContacto = in.readString();
        bNomOblig = in.readByte() == 1;
        bNomPinOblig = in.readByte() == 1;
        bDniPinOblig = in.readByte() == 1;
        vCodPudo = in.readString();
        vIdPudo = in.readString();
    }

    /**
     * Called through CREATOR; the new instance starts with all fields at their defaults, and
     * readFromParcel then replaces each of them.
     */
    public Repartos(Parcel in) {
        readFromParcel(in);
    }

    /**
     * flags is not used, so the output is the same whether or not the parcel is a return value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeInt(orden);
        dest.writeInt(tipo);
        dest.writeInt(numReg);
        dest.writeInt(totalReg);
        dest.writeString(codigo);
        dest.writeString(codTipoServicio);
        dest.writeString(desTipoServicio);
        dest.writeString(remitente);
        dest.writeString(nombre);
        dest.writeString(direccion);
        dest.writeString(numDir);
        dest.writeString(poblacion);
        dest.writeString(cPostal);
        dest.writeString(piso);
        dest.writeString(tipoVia);
        dest.writeString(codTipoEst);
        dest.writeInt(bultos);
        dest.writeString(fechaHoraAsig);
        dest.writeString(horario);
        dest.writeFloat(cobro);
        dest.writeInt(numDes);
        // Each boolean is written as one byte, 1 for true and 0 for false, and readFromParcel
        // turns it back into a boolean with a comparison to 1.
        dest.writeByte((byte) (boDniOblig ? 1 : 0));
        dest.writeByte((byte) (boFirmaOblig ? 1 : 0));
        dest.writeFloat(fPendCobrar);
        dest.writeByte((byte) (bRetorno ? 1 : 0));
        dest.writeByte((byte) (bAcuse ? 1 : 0));
        dest.writeByte((byte) (bGestDes ? 1 : 0));
        dest.writeByte((byte) (bValidaDni ? 1 : 0));
        dest.writeByte((byte) (bDirDesModDes ? 1 : 0));
        dest.writeString(vPrevision);
        dest.writeString(vLatitud);
        dest.writeString(vLongitud);
        dest.writeFloat(fPeso);
        dest.writeString(tlf);
        dest.writeString(obs);
        // Writes the raw field, not the getter's result, so "M" is sent as "M" and not as
        // "Mañana", and the receiving side converts it again on read.
        dest.writeString(vFranjaHoraria);
        dest.writeString(vCodEnv);
        dest.writeString(vCodEnvOri);
        dest.writeByte((byte) (bTodosBultosLeidos ? 1 : 0));
        dest.writeByte((byte) (bNomDniOblig ? 1 : 0));
        dest.writeString(vCodCli);
        dest.writeInt(iBultosLeidos);
        dest.writeString(vPinDni);
        dest.writeByte((byte) (bPinOblig ? 1 : 0));
        dest.writeString(vDirEmailsAviso);
        dest.writeString(vCodAgeCargo);
        dest.writeString(vPersContacto);
        dest.writeByte((byte) (bNomOblig ? 1 : 0));
        dest.writeByte((byte) (bNomPinOblig ? 1 : 0));
        dest.writeByte((byte) (bDniPinOblig ? 1 : 0));
        dest.writeString(vCodPudo);
        dest.writeString(vIdPudo);
    }

    /**
     * 0 means the parcel holds no file descriptors; every field written is a primitive or a
     * String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The total package count; the number of packages read comes from getiBultosLeidos.
     */
    public int getBultos() {
        return bultos;
    }

    public float getCobro() {
        return cobro;
    }

    public String getCodTipoEst() {
        return codTipoEst;
    }

    public String getCodTipoServicio() {
        return codTipoServicio;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDesTipoServicio() {
        return desTipoServicio;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getFechaHoraAsig() {
        return fechaHoraAsig;
    }

    public String getGuid() {
        return guid;
    }

    public String getHorario() {
        return horario;
    }

    public String getNombre() {
        return nombre;
    }

    public int getNumDes() {
        return numDes;
    }

    public String getNumDir() {
        return numDir;
    }

    public int getNumReg() {
        return numReg;
    }

    public String getObs() {
        return obs;
    }

    public int getOrden() {
        return orden;
    }

    public String getPiso() {
        return piso;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public String getRemitente() {
        return remitente;
    }

    /**
     * Returns the stored int as it is; setTipo or a parcel can leave a value outside the range 0
     * to 2.
     */
    public int getTipo() {
        return tipo;
    }

    public String getTipoVia() {
        return tipoVia;
    }

    public String getTlf() {
        return tlf;
    }

    public int getTotalReg() {
        return totalReg;
    }

    public String getcPostal() {
        return cPostal;
    }

    public float getfPendCobrar() {
        return fPendCobrar;
    }

    public float getfPeso() {
        return fPeso;
    }

    /**
     * For instances from the full constructor this starts equal to getBultos; the other
     * constructors take it from a separate argument.
     */
    public int getiBultosLeidos() {
        return iBultosLeidos;
    }

    /**
     * Null for instances from the full or coordinates-only constructors unless it is set later.
     */
    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }

    public String getvCodCli() {
        return vCodCli;
    }

    public String getvCodEnv() {
        return vCodEnv;
    }

    public String getvCodEnvOri() {
        return vCodEnvOri;
    }

    public String getvCodPudo() {
        return vCodPudo;
    }

    public String getvDirEmailsAviso() {
        return vDirEmailsAviso;
    }

    public String getvIdPudo() {
        return vIdPudo;
    }

    /**
     * Returned as stored text; callers that need a number must parse it and handle null
     * themselves.
     */
    public String getvLatitud() {
        return vLatitud;
    }

    public String getvLongitud() {
        return vLongitud;
    }

    public String getvPersContacto() {
        return vPersContacto;
    }

    public String getvPinDni() {
        return vPinDni;
    }

    public String getvPrevision() {
        return vPrevision;
    }

    /**
     * Returns the same field as isbDniOblig, so the two getters can never disagree.
     */
    public boolean isBoDniOblig() {
        return boDniOblig;
    }

    public boolean isBoFirmaOblig() {
        return boFirmaOblig;
    }

    public boolean isbAcuse() {
        return bAcuse;
    }

    public boolean isbDirDesModDes() {
        return bDirDesModDes;
    }

    /**
     * Returns boDniOblig, the same value as isBoDniOblig; setBoDniOblig changes what both return.
     */
    public boolean isbDniOblig() {
        return boDniOblig;
    }

    public boolean isbDniPinOblig() {
        return bDniPinOblig;
    }

    public boolean isbGestDes() {
        return bGestDes;
    }

    public boolean isbNomDniOblig() {
        return bNomDniOblig;
    }


    public boolean isbNomOblig() {
        return bNomOblig;
    }

    public boolean isbNomPinOblig() {
        return bNomPinOblig;
    }

    public boolean isbPinOblig() {
        return bPinOblig;
    }

    public boolean isbRetorno() {
        return bRetorno;
    }

    public boolean isbTodosBultosLeidos() {
        return bTodosBultosLeidos;
    }

    public boolean isbValidaDni() {
        return bValidaDni;
    }

    public void setBoDniOblig(boolean boDniOblig) {
        this.boDniOblig = boDniOblig;
    }

    public void setBoFirmaOblig(boolean boFirmaOblig) {
        this.boFirmaOblig = boFirmaOblig;
    }

    /**
     * Changes only the total; iBultosLeidos and bTodosBultosLeidos keep their old values and need
     * their own setters.
     */
    public void setBultos(int bultos) {
        this.bultos = bultos;
    }

    public void setCobro(float cobro) {
        this.cobro = cobro;
    }

    public void setCodTipoEst(String codTipoEst) {
        this.codTipoEst = codTipoEst;
    }

    public void setCodTipoServicio(String codTipoServicio) {
        this.codTipoServicio = codTipoServicio;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDesTipoServicio(String desTipoServicio) {
        this.desTipoServicio = desTipoServicio;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setFechaHoraAsig(String fechaHoraAsig) {
        this.fechaHoraAsig = fechaHoraAsig;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNumDes(int numDes) {
        this.numDes = numDes;
    }

    public void setNumDir(String numDir) {
        this.numDir = numDir;
    }

    public void setNumReg(int numReg) {
        this.numReg = numReg;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public void setPiso(String piso) {
        this.piso = piso;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public void setRemitente(String remitente) {
        this.remitente = remitente;
    }

    /**
     * No range check: any int is stored, including values that match none of the TIPO constants.
     */
    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public void setTipoVia(String tipoVia) {
        this.tipoVia = tipoVia;
    }

    public void setTlf(String tlf) {
        this.tlf = tlf;
    }

    public void setTotalReg(int totalReg) {
        this.totalReg = totalReg;
    }

    public void setbAcuse(boolean bAcuse) {
        this.bAcuse = bAcuse;
    }

    public void setbDirDesModDes(boolean bDirDesModDes) {
        this.bDirDesModDes = bDirDesModDes;
    }

    public void setbDniPinOblig(boolean bDniPinOblig) {
        this.bDniPinOblig = bDniPinOblig;
    }

    public void setbGestDes(boolean bGestDes) {
        this.bGestDes = bGestDes;
    }

    public void setbNomDniOblig(boolean bNomDniOblig) {
        this.bNomDniOblig = bNomDniOblig;
    }

    public void setbNomOblig(boolean bNomOblig) {
        this.bNomOblig = bNomOblig;
    }

    public void setbNomPinOblig(boolean bNomPinOblig) {
        this.bNomPinOblig = bNomPinOblig;
    }

    public void setbPinOblig(boolean bPinOblig) {
        this.bPinOblig = bPinOblig;
    }

    public void setbRetorno(boolean bRetorno) {
        this.bRetorno = bRetorno;
    }

    /**
     * Independent of the count, so setting it to true does not make iBultosLeidos equal to bultos.
     */
    public void setbTodosBultosLeidos(boolean bTodosBultosLeidos) {
        this.bTodosBultosLeidos = bTodosBultosLeidos;
    }

    public void setbValidaDni(boolean bValidaDni) {
        this.bValidaDni = bValidaDni;
    }

    public void setcPostal(String cPostal) {
        this.cPostal = cPostal;
    }

    public void setfPendCobrar(float fPendCobrar) {
        this.fPendCobrar = fPendCobrar;
    }

    public void setfPeso(float fPeso) {
        this.fPeso = fPeso;
    }

    /**
     * Not checked against bultos, so a count above the total, e.g. 6 of 5, is stored as given.
     */
    public void setiBultosLeidos(int iBultosLeidos) {
        this.iBultosLeidos = iBultosLeidos;
    }

    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }

    public void setvCodCli(String vCodCli) {
        this.vCodCli = vCodCli;
    }

    public void setvCodEnv(String vCodEnv) {
        this.vCodEnv = vCodEnv;
    }

    public void setvCodEnvOri(String vCodEnvOri) {
        this.vCodEnvOri = vCodEnvOri;
    }

    public void setvCodPudo(String vCodPudo) {
        this.vCodPudo = vCodPudo;
    }

    /**
     * Stores the raw value; "M" and "T" are converted on read, and any other text, including an
     * already converted "Mañana", is returned unchanged.
     */
    public void setvFranjaHoraria(String vFranjaHoraria) {
        this.vFranjaHoraria = vFranjaHoraria;
    }

    public void setvIdPudo(String vIdPudo) {
        this.vIdPudo = vIdPudo;
    }

    public void setvLatitud(String vLatitud) {
        this.vLatitud = vLatitud;
    }

    public void setvLongitud(String vLongitud) {
        this.vLongitud = vLongitud;
    }

    public void setvPersContacto(String vPersContacto) {
        this.vPersContacto = vPersContacto;
    }

    public void setvPinDni(String vPinDni) {
        this.vPinDni = vPinDni;
    }

    public void setvPrevision(String vPrevision) {
        this.vPrevision = vPrevision;
    }

    /**
     * The only setter for vDirEmailsAviso, the field returned by getvDirEmailsAviso and written to
     * the parcel.
     */
    public void setvvDirEmailsAviso(String vDirEmailsAviso) {
        this.vDirEmailsAviso = vDirEmailsAviso;
    }

}
