/*
 * Represents one row of the ENVIOS table as an object and converts it between three forms:
 * ContentValues written through the Entidad base class, an Android Parcel for passing between
 * components, and text for display. The Entidad hooks supply the table name, the column-to-value
 * map, a column list and a WHERE clause that finds the row by the inherited uGuid. The Parcel
 * writer and reader walk one fixed field order, so they must always change together. getValorCampo
 * turns a column name into printable text and getDireccionDestinatario builds a multi-line
 * recipient address from the destination fields. The static enviosBorrar runs the getWhereDelete
 * condition and returns light objects that hold only the fields getNumeroEnvio needs.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.ArrayList;

/**
 * Persistable, parcelable record. Each column constant below serves three roles: ContentValues
 * key, cursor column name and getValorCampo selector. Renaming one therefore changes all three
 * uses at once.
 */
public class Envios extends Entidad implements Parcelable{

    /**
     * Text columns. The d-prefixed dates are kept as strings, not Date objects. getValorCampo
     * parses them with the pattern MM/dd/yyyy HH:mm:ss, and getWhereDelete cuts dFecHoraAsigRep by
     * character position on the assumption that it uses that same layout.
     */
    private String uGuidEnvInc;
    private String dFecEntr;
    private String dFecHoraAsigRep;
    private String dFecha;
    private String vAlbaran;
    private String vCodAgeCargo;
    private String vCodAgeDes;
    private String vCodAgeOri;
    private String vCodCli;
    private String vCodCliDep;
    private String vCodSalRuta;
    private String vCodTipoEst;
    private String vCodTipoInc;
    private String vCodTipoServ;
    private String vCpDes;
    private String vCpOri;
    private String vDesSalRuta;
    private String vDesTipoServ;
    private String vDirDes;
    private String vDirOri;
    private String vNomCli;
    private String vNomCliDep;
    private String vNomDes;
    private String vNomOri;
    private String vNumDes;
    private String vNumOri;
    private String vObs;
    private String vPersContacto;
    private String vPisoDes;
    private String vPisoOri;
    private String vPobDes;
    private String vPobOri;
    private String vTipoViaDes;
    private String vTipoViaOri;
    private String vTlfDes;
    private String vTlfOri;
    private String vMensEntrPda;
    private String vHorario;
    private String vCampo3;
    private String vMensEntrMov;
    /**
     * vLatitudDirDes, vLongitudDirDes and vPrevision have no column constant, so getAbstractValues
     * never stores them. They move only through the constructors, the setters and the Parcel.
     */
    private String vLatitudDirDes;
    private String vLongitudDirDes;
    private String vPrevision;
    private String vRef;
    private String vRef2;
    private String vRef3;
    private String vFranjaHoraria;
    private String vPinDni;
    private String vCodPudo;
    private String vIdPudo;
    private String vDesDirEmails;

    /**
     * Flags. Each goes into ContentValues as a boolean, into the Parcel as one byte (1 or 0), and
     * through Funciones.booleanToString when getValorCampo shows it.
     */
    private boolean bAcuse;
    private boolean bGestDes;
    private boolean bRetorno;
    private boolean bSabado;
    private boolean bFirmaOblig;
    private boolean bDniOblig;
    private boolean bPermiteInciRep;
    private boolean bValidaDni;
    private boolean bEntrBuzonCli;
    private boolean bEntrBuzonCliDep;
    private boolean bDirDesModDes;
    /**
     * This is the only flag that the no-argument constructor starts as true.
     */
    private boolean bTodosBultosLeidos;
    private boolean bPinOblig;
    private boolean bNomDniOblig;
    private boolean bNomOblig;
    private boolean bNomPinOblig;
    private boolean bDniPinOblig;

    /**
     * Money and weight values as float. getValorCampo prints them with Float.toString, so 2.5f
     * reads as "2.5" and 3f as "3.0".
     */
    private float fAnticipo;
    private float fCobCli;
    private float fPeso;
    private float fPorteDeb;
    private float fReembolso;

    /**
     * Integer counters. Both are stored, parcelled and printed with Integer.toString, and nothing
     * in this class derives one from the other.
     */
    private int iBul;
    private int iBultosLeidos;

    /**
     * Table name returned to the base class by getAbstractTable. The enviosBorrar query text also
     * writes ENVIOS literally, so both must stay equal.
     */
    public static final String TABLE = "ENVIOS";

    /**
     * Column names. getAbstractValues writes every constant here, and the base class supplies
     * U_GUID, which is used alongside them.
     */
    public static final String B_ACUSE = "B_ACUSE";
    public static final String B_GEST_DES = "B_GEST_DES";
    public static final String B_RETORNO = "B_RETORNO";
    public static final String B_SABADO = "B_SABADO";
    public static final String D_FECHA = "D_FECHA";
    public static final String D_FEC_ENTR = "D_FEC_ENTR";
    public static final String D_FEC_HORA_ASIG_REP = "D_FEC_HORA_ASIG_REP";
    public static final String F_ANTICIPO = "F_ANTICIPO";
    public static final String F_COB_CLI = "F_COB_CLI";
    public static final String F_PESO = "F_PESO";
    public static final String F_PORTE_DEB = "F_PORTE_DEB";
    public static final String F_REEMBOLSO = "F_REEMBOLSO";
    public static final String I_BUL = "I_BUL";
    public static final String I_BULTOS_LEIDOS = "I_BULTOS_LEIDOS";
    public static final String U_GUID_ENV_INC = "U_GUID_ENV_INC";
    public static final String V_ALBARAN = "V_ALBARAN";
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
    public static final String V_COD_AGE_DES = "V_COD_AGE_DES";
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
    public static final String V_COD_CLI = "V_COD_CLI";
    public static final String V_COD_CLI_DEP = "V_COD_CLI_DEP";
    public static final String V_COD_SAL_RUTA = "V_COD_SAL_RUTA";
    public static final String V_COD_TIPO_EST = "V_COD_TIPO_EST";
    public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";
    public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
    public static final String V_CP_DES = "V_CP_DES";
    public static final String V_CP_ORI = "V_CP_ORI";
    public static final String V_DES_SAL_RUTA = "V_DES_SAL_RUTA";
    public static final String V_DES_TIPO_SERV = "V_DES_TIPO_SERV";
    public static final String V_DIR_DES = "V_DIR_DES";
    public static final String V_DIR_ORI = "V_DIR_ORI";
    public static final String V_NOM_CLI = "V_NOM_CLI";
    public static final String V_NOM_CLI_DEP = "V_NOM_CLI_DEP";
    public static final String V_NOM_DES = "V_NOM_DES";
    public static final String V_NOM_ORI = "V_NOM_ORI";
    public static final String V_NUM_DES = "V_NUM_DES";
    public static final String V_NUM_ORI = "V_NUM_ORI";
    public static final String V_OBS = "V_OBS";
    public static final String V_PERS_CONTACTO = "V_PERS_CONTACTO";
    public static final String V_PISO_DES = "V_PISO_DES";
    public static final String V_PISO_ORI = "V_PISO_ORI";
    public static final String V_POB_DES = "V_POB_DES";
    public static final String V_POB_ORI = "V_POB_ORI";
    public static final String V_TIPO_VIA_DES = "V_TIPO_VIA_DES";
    public static final String V_TIPO_VIA_ORI = "V_TIPO_VIA_ORI";
    public static final String V_TLF_DES = "V_TLF_DES";
    public static final String V_TLF_ORI = "V_TLF_ORI";
    public static final String V_MENS_ENTR_PDA = "V_MENS_ENTR_PDA";
    public static final String V_HORARIO = "V_HORARIO";
    public static final String B_FIRMA_OBLIG = "B_FIRMA_OBLIG";
    public static final String B_DNI_OBLIG = "B_DNI_OBLIG";
    public static final String B_PERMITE_INCI_REP = "B_PERMITE_INCI_REP";
    public static final String B_VALIDA_DNI = "B_VALIDA_DNI";
    public static final String V_CAMPO_3 = "V_CAMPO_3";
    public static final String V_MENS_ENTR_MOV = "V_MENS_ENTR_MOV";
    public static final String B_ENTR_BUZON_CLI = "B_ENTR_BUZON_CLI";
    public static final String B_ENTR_BUZON_CLI_DEP = "B_ENTR_BUZON_CLI_DEP";
    public static final String B_DIR_DES_MOD_DES = "B_DIR_DES_MOD_DES";
    public static final String B_TODOS_BULTOS_LEIDOS = "B_TODOS_BULTOS_LEIDOS";
    public static final String V_REF = "V_REF";
    public static final String V_REF_2 = "V_REF_2";
    public static final String V_REF_3 = "V_REF_3";
    public static final String V_FRANJA_HORARIA = "V_FRANJA_HORARIA";
    public static final String V_PIN_DNI = "V_PIN_DNI";
    public static final String B_PIN_OBLIG = "B_PIN_OBLIG";
    public static final String B_NOM_DNI_OBLIG = "B_NOM_DNI_OBLIG";
    public static final String V_COD_PUDO = "V_COD_PUDO";
    public static final String V_ID_PUDO = "V_ID_PUDO";
    public static final String V_DES_DIR_EMAILS = "V_DES_DIR_EMAILS";
    public static final String B_NOM_OBLIG = "B_NOM_OBLIG";
    public static final String B_NOM_PIN_OBLIG = "B_NOM_PIN_OBLIG";
    public static final String B_DNI_PIN_OBLIG = "B_DNI_PIN_OBLIG";

    //region Constructores

    public Envios(boolean bAcuse, boolean bGestDes, boolean bRetorno, boolean bSabado,
                  String dFecha, String dFecEntr, String dFecHoraAsigRep, float fAnticipo,
                  float fCobCli, float fPeso, float fPorteDeb, float fReembolso, int iBul,
                  String uGuid, String uGuidEnvInc, String vAlbaran, String vCodAgeCargo,
                  String vCodAgeDes, String vCodAgeOri, String vCodCli, String vCodCliDep,
                  String vCodSalRuta, String vCodTipoEst, String vCodTipoInc, String vCodTipoServ,
                  String vCpDes, String vCpOri, String vDesSalRuta, String vDesTipoServ,
                  String vDirDes, String vDirOri, String vNomCli, String vNomCliDep,
                  String vNomDes, String vNomOri, String vNumDes, String vNumOri,
                  String vObs, String vPersContacto, String vPisoDes, String vPisoOri,
                  String vPobDes, String vPobOri, String vTipoViaDes, String vTipoViaOri,
                  String vTlfDes, String vTlfOri, String vMensEntrPda, String vHorario,
                  boolean bFirmaOblig, boolean bDniOblig, boolean bPermiteInciRep,
                  boolean bValidaDni, String vCampo3, String vMensEntrMov, boolean bEntrBuzonCli,
                  boolean bEntrBuzonCliDep, boolean bDirDesModDes, boolean bTodosBultosLeidos,
                  String vLatitudDirDes, String vLongitudDirDes, String vPrevision,
                  String vRef, String vRef2, String vRef3, int iBultosLeidos,
                  String vFranjaHoraria, String vPinDni, boolean bPinOblig, boolean bNomDniOblig,
                  String vCodPudo, String vIdPudo, String vDesDirEmails, boolean bNomOblig,
                  boolean bNomPinOblig, boolean bDniPinOblig) {
        // Copies each argument into the field of the same name, including the inherited uGuid. The
        // parameter order matches neither the field declarations nor the Parcel order, so callers
        // must match it argument by argument. Many neighbouring parameters share a type, so a
        // swapped pair still compiles.
        super();
        this.uGuid = uGuid;
        this.bAcuse = bAcuse;
        this.bGestDes = bGestDes;
        this.bRetorno = bRetorno;
        this.bSabado = bSabado;
        this.dFecha = dFecha;
        this.dFecEntr = dFecEntr;
        this.dFecHoraAsigRep = dFecHoraAsigRep;
        this.fAnticipo = fAnticipo;
        this.fCobCli = fCobCli;
        this.fPeso = fPeso;
        this.fPorteDeb = fPorteDeb;
        this.fReembolso = fReembolso;
        this.iBul = iBul;
        this.uGuidEnvInc = uGuidEnvInc;
        this.vAlbaran = vAlbaran;
        this.vCodAgeCargo = vCodAgeCargo;
        this.vCodAgeDes = vCodAgeDes;
        this.vCodAgeOri = vCodAgeOri;
        this.vCodCli = vCodCli;
        this.vCodCliDep = vCodCliDep;
        this.vCodSalRuta = vCodSalRuta;
        this.vCodTipoEst = vCodTipoEst;
        this.vCodTipoInc = vCodTipoInc;
        this.vCodTipoServ = vCodTipoServ;
        this.vCpDes = vCpDes;
        this.vCpOri = vCpOri;
        this.vDesSalRuta = vDesSalRuta;
        this.vDesTipoServ = vDesTipoServ;
        this.vDirDes = vDirDes;
        this.vDirOri = vDirOri;
        this.vNomCli = vNomCli;
        this.vNomCliDep = vNomCliDep;
        this.vNomDes = vNomDes;
        this.vNomOri = vNomOri;
        this.vNumDes = vNumDes;
        this.vNumOri = vNumOri;
        this.vObs = vObs;
        this.vPersContacto = vPersContacto;
        this.vPisoDes = vPisoDes;
        this.vPisoOri = vPisoOri;
        this.vPobDes = vPobDes;
        this.vPobOri = vPobOri;
        this.vTipoViaDes = vTipoViaDes;
        this.vTipoViaOri = vTipoViaOri;
        this.vTlfDes = vTlfDes;
        this.vTlfOri = vTlfOri;
        this.vMensEntrPda = vMensEntrPda;
        this.vHorario = vHorario;
        this.bFirmaOblig = bFirmaOblig;
        this.bDniOblig = bDniOblig;
        this.bPermiteInciRep = bPermiteInciRep;
        this.bValidaDni = bValidaDni;
        this.vCampo3 = vCampo3;
        this.vMensEntrMov = vMensEntrMov;
        this.bEntrBuzonCli = bEntrBuzonCli;
        this.bEntrBuzonCliDep = bEntrBuzonCliDep;
        this.bDirDesModDes = bDirDesModDes;
        this.bTodosBultosLeidos = bTodosBultosLeidos;
        this.vLatitudDirDes = vLatitudDirDes;
        this.vLongitudDirDes = vLongitudDirDes;
        this.vPrevision = vPrevision;
        this.vRef = vRef;
        this.vRef2 = vRef2;
        this.vRef3 = vRef3;
        this.iBultosLeidos = iBultosLeidos;
        this.vFranjaHoraria = vFranjaHoraria;
        this.vPinDni = vPinDni;
        this.bPinOblig = bPinOblig;
        this.bNomDniOblig = bNomDniOblig;
        this.vCodPudo = vCodPudo;
        this.vIdPudo = vIdPudo;
        this.vDesDirEmails = vDesDirEmails;
        this.bNomOblig = bNomOblig;
        this.bNomPinOblig = bNomPinOblig;
        this.bDniPinOblig = bDniPinOblig;
    }

    /**
     * Gives every String field an empty string rather than null, so a fresh object passes the null
     * checks in getDireccionDestinatario and getNumeroEnvio. Numbers start at zero. Every flag
     * starts false except bTodosBultosLeidos, which starts true.
     */
    public Envios(){
        this.uGuid = "";
        this.bAcuse = false;
        this.bGestDes = false;
        this.bRetorno = false;
        this.bSabado = false;
        this.dFecha = "";
        this.dFecEntr = "";
        this.dFecHoraAsigRep = "";
        this.fAnticipo = 0;
        this.fCobCli = 0;
        this.fPeso = 0;
        this.fPorteDeb = 0;
        this.fReembolso = 0;
        this.iBul = 0;
        this.uGuidEnvInc = "";
        this.vAlbaran = "";
        this.vCodAgeCargo = "";
        this.vCodAgeDes = "";
        this.vCodAgeOri = "";
        this.vCodCli = "";
        this.vCodCliDep = "";
        this.vCodSalRuta = "";
        this.vCodTipoEst = "";
        this.vCodTipoInc = "";
        this.vCodTipoServ = "";
        this.vCpDes = "";
        this.vCpOri = "";
        this.vDesSalRuta = "";
        this.vDesTipoServ = "";
        this.vDirDes = "";
        this.vDirOri = "";
        this.vNomCli = "";
        this.vNomCliDep = "";
        this.vNomDes = "";
        this.vNomOri = "";
        this.vNumDes = "";
        this.vNumOri = "";
        this.vObs = "";
        this.vPersContacto = "";
        this.vPisoDes = "";
        this.vPisoOri = "";
        this.vPobDes = "";
        this.vPobOri = "";
        this.vTipoViaDes = "";
        this.vTipoViaOri = "";
        this.vTlfDes = "";
        this.vTlfOri = "";
        this.vMensEntrPda = "";
        this.vHorario = "";
        this.bFirmaOblig = false;
        this.bDniOblig = false;
        this.bPermiteInciRep = false;
        this.bValidaDni = false;
        this.vCampo3 = "";
        this.vMensEntrMov = "";
        this.bEntrBuzonCli = false;
        this.bEntrBuzonCliDep = false;
        this.bDirDesModDes = false;
        this.bTodosBultosLeidos = true;
        this.vLatitudDirDes = "";
        this.vLongitudDirDes = "";
        this.vPrevision = "";
        this.vRef = "";
        this.vRef2 = "";
        this.vRef3 = "";
        this.iBultosLeidos = 0;
        this.vFranjaHoraria = "";
        this.vPinDni = "";
        this.bPinOblig = false;
        this.bNomDniOblig = false;
        this.vCodPudo = "";
        this.vIdPudo = "";
        this.vDesDirEmails = "";
        this.bNomOblig = false;
        this.bNomPinOblig = false;
        this.bDniPinOblig = false;
    }
    //endregion

    //region Implementación de la clase Entidad
    @Override
    protected String getAbstractTable() {
        // Fixed table name handed to the Entidad base class; it is always ENVIOS.
        return TABLE;
    }

    @Override
    protected ContentValues getAbstractValues() {
        // Each put keys a value by its column constant and reads it through the matching getter.
        // Floats, ints and booleans are boxed by ContentValues, and a null String field is stored
        // as a null value under its key.
        ContentValues values = new ContentValues();
        values.put(B_ACUSE, isbAcuse());
        values.put(B_GEST_DES, isbGestDes());
        values.put(B_RETORNO, isbRetorno());
        values.put(B_SABADO, isbSabado());
        values.put(D_FECHA, getdFecha());
        values.put(D_FEC_ENTR, getdFecEntr());
        values.put(D_FEC_HORA_ASIG_REP, getdFecHoraAsigRep());
        values.put(F_ANTICIPO, getfAnticipo());
        values.put(F_COB_CLI, getfCobCli());
        values.put(F_PESO, getfPeso());
        values.put(F_PORTE_DEB, getfPorteDeb());
        values.put(F_REEMBOLSO, getfReembolso());
        values.put(I_BUL, getiBul());
        values.put(U_GUID, getuGuid());
        values.put(U_GUID_ENV_INC, getuGuidEnvInc());
        values.put(V_ALBARAN, getvAlbaran());
        values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
        values.put(V_COD_AGE_DES, getvCodAgeDes());
        values.put(V_COD_AGE_ORI, getvCodAgeOri());
        values.put(V_COD_CLI, getvCodCli());
        values.put(V_COD_CLI_DEP, getvCodCliDep());
        values.put(V_COD_SAL_RUTA, getvCodSalRuta());
        values.put(V_COD_TIPO_EST, getvCodTipoEst());
        values.put(V_COD_TIPO_INC, getvCodTipoInc());
        values.put(V_COD_TIPO_SERV, getvCodTipoServ());
        values.put(V_CP_DES, getvCpDes());
        values.put(V_CP_ORI, getvCpOri());
        values.put(V_DES_SAL_RUTA, getvDesSalRuta());
        values.put(V_DES_TIPO_SERV, getvDesTipoServ());
        values.put(V_DIR_DES, getvDirDes());
        values.put(V_DIR_ORI, getvDirOri());
        values.put(V_NOM_CLI, getvNomCli());
        values.put(V_NOM_CLI_DEP, getvNomCliDep());
        values.put(V_NOM_DES, getvNomDes());
        values.put(V_NOM_ORI, getvNomOri());
        values.put(V_NUM_DES, getvNumDes());
        values.put(V_NUM_ORI, getvNumOri());
        values.put(V_OBS, getvObs());
        values.put(V_PISO_DES, getvPisoDes());
        values.put(V_PISO_ORI, getvPisoOri());
        values.put(V_POB_DES, getvPobDes());
        values.put(V_POB_ORI, getvPobOri());
        values.put(V_TIPO_VIA_DES, getvTipoViaDes());
        values.put(V_TIPO_VIA_ORI, getvTipoViaOri());
        values.put(V_TLF_DES, getvTlfDes());
        values.put(V_TLF_ORI, getvTlfOri());
        // Put order does not matter, because ContentValues is keyed by name. A key put twice would
        // keep only its last value.
        values.put(V_PERS_CONTACTO,getvPersContacto());
        values.put(V_MENS_ENTR_PDA,getvMensEntrPda());
        values.put(V_HORARIO,getvHorario());
        values.put(B_FIRMA_OBLIG, isbFirmaOblig());
        values.put(B_DNI_OBLIG, isbDniOblig());
        values.put(B_PERMITE_INCI_REP, isbPermiteInciRep());
        values.put(B_VALIDA_DNI, isbValidaDni());
        values.put(V_CAMPO_3, getvCampo3());
        values.put(V_MENS_ENTR_MOV, getvMensEntrMov());
        values.put(B_ENTR_BUZON_CLI, isbEntrBuzonCli());
        values.put(B_ENTR_BUZON_CLI_DEP, isbEntrBuzonCliDep());
        values.put(B_DIR_DES_MOD_DES, isbDirDesModDes());
        values.put(B_TODOS_BULTOS_LEIDOS, isbTodosBultosLeidos());
        values.put(V_REF, getvRef());
        values.put(V_REF_2, getvRef2());
        values.put(V_REF_3, getvRef3());
        values.put(I_BULTOS_LEIDOS, getiBultosLeidos());
        values.put(V_FRANJA_HORARIA, getvFranjaHoraria());
        values.put(V_PIN_DNI, getvPinDni());
        values.put(B_PIN_OBLIG, isbPinOblig());
        values.put(B_NOM_DNI_OBLIG, isbNomDniOblig());
        values.put(V_COD_PUDO, getvCodPudo());
        values.put(V_ID_PUDO, getvIdPudo());
        values.put(V_DES_DIR_EMAILS, getvDesDirEmails());
        values.put(B_NOM_OBLIG, isbNomOblig());
        values.put(B_NOM_PIN_OBLIG, isbNomPinOblig());
        values.put(B_DNI_PIN_OBLIG, isbDniPinOblig());
        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        // Returns a new array on each call, listing column names for the base class. Its order is
        // independent of both getAbstractValues and the Parcel order.
        String[] campos = {B_ACUSE, B_GEST_DES, B_RETORNO, B_SABADO, D_FECHA,
                D_FEC_ENTR, F_ANTICIPO, F_COB_CLI, F_PESO, F_PORTE_DEB, F_REEMBOLSO, I_BUL,
                U_GUID, U_GUID_ENV_INC, V_ALBARAN, V_COD_AGE_CARGO, V_COD_AGE_DES, V_COD_AGE_ORI,
                V_COD_CLI, V_COD_CLI_DEP, V_COD_SAL_RUTA, V_COD_TIPO_EST, V_COD_TIPO_INC,
                V_COD_TIPO_SERV, V_CP_DES, V_CP_ORI, V_DES_SAL_RUTA, V_DES_TIPO_SERV,
                V_DES_TIPO_SERV, V_DIR_DES, V_DIR_ORI, V_NOM_CLI, V_NOM_CLI_DEP,
                V_NOM_DES, V_NOM_ORI, V_NUM_DES, V_NUM_ORI, V_OBS, V_PISO_DES, V_PISO_ORI,
                V_POB_DES, V_POB_ORI, V_TIPO_VIA_DES, V_TIPO_VIA_ORI, V_TIPO_VIA_ORI,
                V_TLF_DES, V_TLF_ORI, D_FEC_HORA_ASIG_REP, V_PERS_CONTACTO, V_MENS_ENTR_PDA,
                V_HORARIO, B_FIRMA_OBLIG, B_DNI_OBLIG, B_PERMITE_INCI_REP, B_VALIDA_DNI,
                V_CAMPO_3, V_MENS_ENTR_MOV, B_ENTR_BUZON_CLI, B_ENTR_BUZON_CLI_DEP,
                B_DIR_DES_MOD_DES, B_TODOS_BULTOS_LEIDOS, V_REF, V_REF_2, V_REF_3,
                I_BULTOS_LEIDOS, V_FRANJA_HORARIA, V_PIN_DNI, B_PIN_OBLIG, B_NOM_DNI_OBLIG,
                V_COD_PUDO, V_ID_PUDO, V_DES_DIR_EMAILS, B_NOM_OBLIG, B_NOM_PIN_OBLIG, B_DNI_PIN_OBLIG};
        return campos;
    }

    @Override
    protected String getAbstractWhere() {
        // Row filter for the base class. It compares U_GUID using LIKE against this object's GUID,
        // escaped by DatabaseUtils.sqlEscapeString. That call wraps the value in single quotes and
        // doubles any inner quote, so ab'c becomes 'ab''c'. When the value contains no % or _,
        // LIKE matches the whole string, and SQLite's LIKE ignores ASCII letter case.
        String where = "";
        where += U_GUID + " like " + DatabaseUtils.sqlEscapeString(getuGuid());
        return where;
    }

    //endregion

    //WHERE que localiza un envío por su GUID.
    public static String getWhereUpdateEnvio(String uGuid) {
        // Builds the same kind of filter as getAbstractWhere, but for a GUID passed in and with =.
        // In SQLite, = compares text case-sensitively by default, so the GUID must match exactly.
        // For example, an input x1 yields U_GUID = 'x1'.
        String where = "";
        where += U_GUID + " = " + DatabaseUtils.sqlEscapeString(uGuid);
        return where;
    }

    /**
     * Builds the recipient address one part at a time and skips any part that is null or empty.
     * Each part ends with a space, a comma-space or a newline, chosen by which later parts are
     * present, so no separator is left dangling. With every part set, the result is: name,
     * newline, road type + space + street + comma-space + number + comma-space + floor, newline,
     * postcode + comma + town, newline, phone.
     */
    public CharSequence getDireccionDestinatario() {
        // Built with +=. Each piece appended carries its own trailing separator.
        String direccion = "";
        String salto = "\n";
        String espacio = " ";
        // Names as they stand: coma holds a comma followed by a space, and comaEspacio holds a
        // bare comma.
        String coma = ", ";
        String comaEspacio = ",";

        // The recipient name always sits on a line of its own.
        if (getvNomDes() != null && !getvNomDes().equals("")) {
            direccion += getvNomDes() + salto;
        }

        // The road type is followed by a space when a street or number comes after it on the same
        // line. Otherwise it ends the line itself.
        if (getvTipoViaDes() != null && !getvTipoViaDes().equals("")) {
            if ((getvDirDes() != null && !getvDirDes().equals("")) ||
                    (getvNumDes() != null && !getvNumDes().equals(""))) {
                direccion += getvTipoViaDes() + espacio;
            } else {
                direccion += getvTipoViaDes() + salto;
            }
        }

        // The street is followed by a comma-space when a number follows, and otherwise ends the
        // line. For example, with the street set and the number empty, the street stands alone on
        // its line.
        if (getvDirDes() != null && !getvDirDes().equals("")) {
            if (getvNumDes() != null && !getvNumDes().equals("")) {
                direccion += getvDirDes() + coma;
            } else {
                direccion += getvDirDes() + salto;
            }
        }

        // The number is followed by a comma-space when a floor follows, and otherwise ends the
        // line. A floor with no street or number still gets a line of its own below.
        if (getvNumDes() != null && !getvNumDes().equals("")) {
            if (getvPisoDes() != null && !getvPisoDes().equals("")) {
                direccion += getvNumDes() + coma;
            } else {
                direccion += getvNumDes() + salto;
            }
        }

        if (getvPisoDes() != null && !getvPisoDes().equals("")) {
            direccion += getvPisoDes() + salto;
        }

        // The postcode is written only when the town is also present, joined to it by a bare
        // comma. A postcode on its own is dropped entirely.
        if (getvCpDes() != null && !getvCpDes().equals("") &&
                getvPobDes() != null && !getvPobDes().equals("")) {
            direccion += getvCpDes() + comaEspacio;
        }

        if (getvPobDes() != null && !getvPobDes().equals("")) {
            direccion += getvPobDes();
        }

        // This newline is added in every case. Without a phone the text ends in a newline, and
        // with every part empty the result is a single newline.
        direccion += salto;

        // When present, the phone is the last line and has no trailing newline.
        if (getvTlfDes() != null && !getvTlfDes().equals("")) {
            direccion += getvTlfDes();
        }
        return direccion;
    }

    //region Implementación del Parcelable
    @Override
    public int describeContents() {
        // Returns zero because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Fills the object only from the Parcel. The no-argument constructor's defaults are not
     * applied, so every field takes exactly what readFromParcel reads.
     */
    public Envios(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The Android Parcelable contract requires this public static field named CREATOR. It rebuilds
     * an Envios through the Parcel constructor.
     */
    public static final Creator<Envios> CREATOR = new Creator<Envios>() {
        @Override
        public Envios createFromParcel(Parcel in) {
            return new Envios(in);
        }

        @Override
        public Envios[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new Envios[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel stores no field
     * names, so adding, removing or moving a field in only one of the two methods shifts every
     * later value into the wrong field. A boolean comes back true only when its byte is 1.
     */
    public void readFromParcel(Parcel in) {
        this.uGuid = in.readString();
        this.bAcuse = in.readByte() == 1;
        this.bGestDes = in.readByte() == 1;
        this.bRetorno = in.readByte() == 1;
        this.bSabado = in.readByte() == 1;
        this.dFecha = in.readString();
        this.dFecEntr = in.readString();
        this.dFecHoraAsigRep = in.readString();
        this.fAnticipo = in.readFloat();
        this.fCobCli = in.readFloat();
        this.fPeso = in.readFloat();
        this.fPorteDeb = in.readFloat();
        this.fReembolso = in.readFloat();
        this.iBul = in.readInt();
        this.uGuidEnvInc = in.readString();
        this.vAlbaran = in.readString();
        this.vCodAgeCargo = in.readString();
        this.vCodAgeDes = in.readString();
        this.vCodAgeOri = in.readString();
        this.vCodCli = in.readString();
        this.vCodCliDep = in.readString();
        this.vCodSalRuta = in.readString();
        this.vCodTipoEst = in.readString();
        this.vCodTipoInc = in.readString();
        this.vCodTipoServ = in.readString();
        this.vCpDes = in.readString();
        this.vCpOri = in.readString();
        this.vDesSalRuta = in.readString();
        this.vDesTipoServ = in.readString();
        this.vDirDes = in.readString();
        this.vDirOri = in.readString();
        this.vNomCli = in.readString();
        this.vNomCliDep = in.readString();
        this.vNomDes = in.readString();
        this.vNomOri = in.readString();
        this.vNumDes = in.readString();
        this.vNumOri = in.readString();
        this.vObs = in.readString();
        this.vPersContacto = in.readString();
        this.vPisoDes = in.readString();
        this.vPisoOri = in.readString();
        this.vPobDes = in.readString();
        this.vPobOri = in.readString();
        this.vTipoViaDes = in.readString();
        this.vTipoViaOri = in.readString();
        this.vTlfDes = in.readString();
        this.vTlfOri = in.readString();
        this.vMensEntrPda = in.readString();
        this.vHorario = in.readString();
        this.bFirmaOblig = in.readByte() == 1;
        this.bDniOblig   = in.readByte() == 1;
        this.bPermiteInciRep = in.readByte() == 1;
        this.bValidaDni    = in.readByte() == 1;
        this.vCampo3 = in.readString();
        this.vMensEntrMov = in.readString();
        this.bEntrBuzonCli = in.readByte() == 1;
        this.bEntrBuzonCliDep = in.readByte() == 1;
        this.bDirDesModDes = in.readByte() == 1;
        this.bTodosBultosLeidos = in.readByte() == 1;
        this.vLatitudDirDes = in.readString();
        this.vLongitudDirDes = in.readString();
        this.vPrevision = in.readString();
        this.vRef = in.readString();
        this.vRef2 = in.readString();
        this.vRef3 = in.readString();
        this.iBultosLeidos = in.readInt();
        this.vFranjaHoraria = in.readString();
        this.vPinDni = in.readString();
        this.bPinOblig = in.readByte() == 1;
        this.bNomDniOblig = in.readByte() == 1;
        this.vCodPudo = in.readString();
        this.vIdPudo = in.readString();
        this.vDesDirEmails = in.readString();
        this.bNomOblig = in.readByte() == 1;
        this.bNomPinOblig = in.readByte() == 1;
        this.bDniPinOblig = in.readByte() == 1;
    }

    /**
     * Writes uGuid first, then the other fields in the fixed order readFromParcel expects. Each
     * boolean becomes one byte, 1 for true and 0 for false, and flags is not used. Unlike
     * getAbstractValues, this includes latitude, longitude and vPrevision, so a parcelled copy
     * keeps them.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.uGuid);
        out.writeByte((byte) (this.bAcuse ? 1 : 0));
        out.writeByte((byte) (this.bGestDes ? 1 : 0));
        out.writeByte((byte) (this.bRetorno ? 1 : 0));
        out.writeByte((byte) (this.bSabado ? 1 : 0));
        out.writeString(this.dFecha);
        out.writeString(this.dFecEntr);
        out.writeString(this.dFecHoraAsigRep);
        out.writeFloat(this.fAnticipo);
        out.writeFloat(this.fCobCli);
        out.writeFloat(this.fPeso);
        out.writeFloat(this.fPorteDeb);
        out.writeFloat(this.fReembolso);
        out.writeInt(this.iBul);
        out.writeString(this.uGuidEnvInc);
        out.writeString(this.vAlbaran);
        out.writeString(this.vCodAgeCargo);
        out.writeString(this.vCodAgeDes);
        out.writeString(this.vCodAgeOri);
        out.writeString(this.vCodCli);
        out.writeString(this.vCodCliDep);
        out.writeString(this.vCodSalRuta);
        out.writeString(this.vCodTipoEst);
        out.writeString(this.vCodTipoInc);
        out.writeString(this.vCodTipoServ);
        out.writeString(this.vCpDes);
        out.writeString(this.vCpOri);
        out.writeString(this.vDesSalRuta);
        out.writeString(this.vDesTipoServ);
        out.writeString(this.vDirDes);
        out.writeString(this.vDirOri);
        out.writeString(this.vNomCli);
        out.writeString(this.vNomCliDep);
        out.writeString(this.vNomDes);
        out.writeString(this.vNomOri);
        out.writeString(this.vNumDes);
        out.writeString(this.vNumOri);
        out.writeString(this.vObs);
        out.writeString(this.vPersContacto);
        out.writeString(this.vPisoDes);
        out.writeString(this.vPisoOri);
        out.writeString(this.vPobDes);
        out.writeString(this.vPobOri);
        out.writeString(this.vTipoViaDes);
        out.writeString(this.vTipoViaOri);
        out.writeString(this.vTlfDes);
        out.writeString(this.vTlfOri);
        out.writeString(this.vMensEntrPda);
        out.writeString(this.vHorario);
        out.writeByte((byte) (this.bFirmaOblig ? 1 : 0));
        out.writeByte((byte) (this.bDniOblig ? 1 : 0));
        out.writeByte((byte) (this.bPermiteInciRep ? 1 : 0));
        out.writeByte((byte) (this.bValidaDni ? 1 : 0));
        out.writeString(this.vCampo3);
        out.writeString(this.vMensEntrMov);
        out.writeByte((byte) (this.bEntrBuzonCli ? 1 : 0));
        out.writeByte((byte) (this.bEntrBuzonCliDep ? 1 : 0));
        out.writeByte((byte) (this.bDirDesModDes ? 1 : 0));
        out.writeByte((byte) (this.bTodosBultosLeidos ? 1 : 0));
        out.writeString(this.vLatitudDirDes);
        out.writeString(this.vLongitudDirDes);
        out.writeString(this.vPrevision);
        out.writeString(this.vRef);
        out.writeString(this.vRef2);
        out.writeString(this.vRef3);
        out.writeInt(this.iBultosLeidos);
        out.writeString(this.vFranjaHoraria);
        out.writeString(this.vPinDni);
        out.writeByte((byte) (this.bPinOblig ? 1 : 0));
        out.writeByte((byte) (this.bNomDniOblig ? 1 : 0));
        out.writeString(this.vCodPudo);
        out.writeString(this.vIdPudo);
        out.writeString(this.vDesDirEmails);
        out.writeByte((byte) (this.bNomOblig ? 1 : 0));
        out.writeByte((byte) (this.bNomPinOblig ? 1 : 0));
        out.writeByte((byte) (this.bDniPinOblig ? 1 : 0));
    }

    //endregion

    //region Método para el personalizado

    public String getValorCampo(String campo){

        // Maps a column name to display text. A name with no branch, U_GUID among them, yields the
        // empty string. A null campo throws NullPointerException at the first equals. String
        // fields are returned as stored, so a field holding null returns null.
        String valor = "";

        // Compares campo against each constant in turn with equals; all the constant values
        // differ, so at most one branch runs. Booleans go through Funciones.booleanToString and
        // numbers through Float.toString or Integer.toString. The three date columns are parsed
        // with the pattern MM/dd/yyyy HH:mm:ss and reformatted as dd/MM/yyyy, so the day moves in
        // front of the month and the time of day is dropped.
        if(campo.equals(B_ACUSE))
            valor = Funciones.booleanToString(bAcuse);
        else if(campo.equals(B_SABADO))
            valor = Funciones.booleanToString(bSabado);
        else if(campo.equals(B_GEST_DES))
            valor = Funciones.booleanToString(bGestDes);
        else if(campo.equals(B_RETORNO))
            valor = Funciones.booleanToString(bRetorno);
        else if(campo.equals(D_FEC_ENTR))
            valor = Funciones.dateToString(Funciones.stringToDate(dFecEntr,"MM/dd/yyyy HH:mm:ss"),
                    "dd/MM/yyyy");
        else if(campo.equals(D_FEC_HORA_ASIG_REP))
            valor = Funciones.dateToString(Funciones.stringToDate(dFecHoraAsigRep,"MM/dd/yyyy HH:mm:ss"),
                    "dd/MM/yyyy");
        else if(campo.equals(D_FECHA))
            valor = Funciones.dateToString(Funciones.stringToDate(dFecha,"MM/dd/yyyy HH:mm:ss"),
                    "dd/MM/yyyy");
        else if(campo.equals(F_ANTICIPO))
            valor = Float.toString(fAnticipo);
        else if(campo.equals(F_PESO))
            valor = Float.toString(fPeso);
        else if(campo.equals(F_COB_CLI))
            valor = Float.toString(fCobCli);
        else if(campo.equals(F_PORTE_DEB))
            valor = Float.toString(fPorteDeb);
        else if(campo.equals(F_REEMBOLSO))
            valor = Float.toString(fReembolso);
        else if(campo.equals(I_BUL))
            valor = Integer.toString(iBul);
        else if(campo.equals(V_ALBARAN))
            valor = vAlbaran;
        else if(campo.equals(V_COD_AGE_CARGO))
            valor = vCodAgeCargo;
        else if(campo.equals(V_COD_AGE_DES))
            valor = vCodAgeDes;
        else if(campo.equals(V_COD_AGE_ORI))
            valor = vCodAgeOri;
        else if(campo.equals(V_COD_CLI))
            valor = vCodCli;
        else if(campo.equals(V_COD_CLI_DEP))
            valor = vCodCliDep;
        else if(campo.equals(V_COD_SAL_RUTA))
            valor = vCodSalRuta;
        else if(campo.equals(V_COD_TIPO_EST))
            valor = vCodTipoEst;
        else if(campo.equals(V_COD_TIPO_INC))
            valor = vCodTipoInc;
        else if(campo.equals(V_COD_TIPO_SERV))
            valor = vCodTipoServ;
        else if(campo.equals(V_CP_DES))
            valor = vCpDes;
        else if(campo.equals(V_CP_ORI))
            valor = vCpOri;
        else if(campo.equals(V_DES_TIPO_SERV))
            valor = vDesTipoServ;
        else if(campo.equals(V_DES_SAL_RUTA))
            valor = vDesSalRuta;
        else if(campo.equals(V_DIR_DES))
            valor = vDirDes;
        else if(campo.equals(V_DIR_ORI))
            valor = vDirOri;
        else if(campo.equals(V_NOM_CLI))
            valor = vNomCli;
        else if(campo.equals(V_NOM_DES))
            valor = vNomDes;
        else if(campo.equals(V_NOM_ORI))
            valor = vNomOri;
        else if(campo.equals(V_NUM_DES))
            valor = vNumDes;
        else if(campo.equals(V_NUM_ORI))
            valor = vNumOri;
        else if(campo.equals(V_OBS))
            valor = vObs;
        else if(campo.equals(V_PERS_CONTACTO))
            valor = vPersContacto;
        else if(campo.equals(V_PISO_DES))
            valor = vPisoDes;
        else if(campo.equals(V_PISO_ORI))
            valor = vPisoOri;
        else if(campo.equals(V_POB_DES))
            valor = vPobDes;
        else if(campo.equals(V_POB_ORI))
            valor = vPobOri;
        else if(campo.equals(V_TIPO_VIA_DES))
            valor = vTipoViaDes;
        else if(campo.equals(V_TIPO_VIA_ORI))
            valor = vTipoViaOri;
        else if(campo.equals(V_TLF_DES))
            valor = vTlfDes;
        else if(campo.equals(V_TLF_ORI))
            valor = vTlfOri;
        else if(campo.equals(V_MENS_ENTR_PDA))
            valor = vMensEntrPda;
        else if(campo.equals(V_HORARIO))
            valor = vHorario;
        else if(campo.equals(B_FIRMA_OBLIG))
            valor = Funciones.booleanToString(bFirmaOblig);
        else if(campo.equals(B_DNI_OBLIG))
            valor = Funciones.booleanToString(bDniOblig);
        else if(campo.equals(B_PERMITE_INCI_REP))
            valor = Funciones.booleanToString(bPermiteInciRep);
        else if(campo.equals(B_VALIDA_DNI))
            valor = Funciones.booleanToString(bValidaDni);
        else if(campo.equals(V_CAMPO_3))
            valor = vCampo3;
        else if(campo.equals(V_MENS_ENTR_MOV))
            valor = vMensEntrMov;
        else if(campo.equals(B_ENTR_BUZON_CLI))
            valor = Funciones.booleanToString(bEntrBuzonCli);
        else if(campo.equals(B_ENTR_BUZON_CLI_DEP))
            valor = Funciones.booleanToString(bEntrBuzonCliDep);
        else if(campo.equals(B_DIR_DES_MOD_DES))
            valor = Funciones.booleanToString(bDirDesModDes);
        else if(campo.equals(B_TODOS_BULTOS_LEIDOS))
            valor = Funciones.booleanToString(bTodosBultosLeidos);
        else if(campo.equals(V_REF))
            valor = vRef;
        else if(campo.equals(V_REF_2))
            valor = vRef2;
        else if(campo.equals(V_REF_3))
            valor = vRef3;
        else if(campo.equals(I_BULTOS_LEIDOS))
            valor = Integer.toString(iBultosLeidos);
        else if(campo.equals(V_FRANJA_HORARIA))
            valor = vFranjaHoraria;
        else if(campo.equals(V_PIN_DNI))
            valor = vPinDni;
        else if(campo.equals(B_PIN_OBLIG))
            valor = Funciones.booleanToString(bPinOblig);
        else if(campo.equals(B_NOM_DNI_OBLIG))
            valor = Funciones.booleanToString(bNomDniOblig);
        else if(campo.equals(V_COD_PUDO))
            valor = vCodPudo;
        else if(campo.equals(V_ID_PUDO))
            valor = vIdPudo;
        else if(campo.equals(V_DES_DIR_EMAILS))
            valor = vDesDirEmails;
        else if(campo.equals(B_NOM_OBLIG))
            valor = Funciones.booleanToString(bNomOblig);
        else if(campo.equals(B_NOM_PIN_OBLIG))
            valor = Funciones.booleanToString(bNomPinOblig);
        else if(campo.equals(B_DNI_PIN_OBLIG))
            valor = Funciones.booleanToString(bDniPinOblig);

        // Still the empty string set at the start when no branch matched.
        return valor;
    }

    //endregion

    //region Métodos para la gestión de borrado de envíos.

    public String getNumeroEnvio(){
        // Returns vCodAgeCargo with vAlbaran appended; for example, "01" and "2345" give "012345".
        // A null agency code returns the empty string. When the agency code is set, vAlbaran must
        // not be null, because String.concat throws NullPointerException on a null argument.
        String numeroEnvio = "";
        if(vCodAgeCargo != null){
            numeroEnvio = vCodAgeCargo.concat(vAlbaran);
        }
        return numeroEnvio;
    }

    //Método que obtiene los envíos con fecha de asignación inferior a la fecha actual y que podrá borrar.
    public static ArrayList<Envios> enviosBorrar(Context context){
        // Returns one partial Envios per matching row, holding only vCodAgeCargo, vCodAgeOri and
        // vAlbaran. Every other field keeps its no-argument constructor default. Any exception is
        // logged and the list built so far is returned, so a failure gives an empty or shorter
        // list instead of a throw.
        ArrayList<Envios> enviosBorrar = new ArrayList<Envios>();

        try{
            // The adapter is opened before the query, and close is called once the cursor has been
            // read.
            PDACliente.getInstanceDBAdapter(context).open(false);
            // These column names are written literally and must stay equal to V_COD_AGE_CARGO,
            // V_COD_AGE_ORI and V_ALBARAN, because the loop looks them up by those constants.
            String query = "select V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN from ENVIOS where " + getWhereDelete();
            Cursor cursorEnvios = PDACliente.getInstanceDBAdapter(context).query(query);
            // A null cursor is treated as no rows, and the adapter is still closed.
            if(cursorEnvios != null){
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                cursorEnvios.moveToFirst();
                while (!cursorEnvios.isAfterLast()){
                    Envios envioBorrar = new Envios();
                    // getColumnIndex finds each column by name, so the order of the select list
                    // does not matter.
                    envioBorrar.setvCodAgeCargo(cursorEnvios.getString(cursorEnvios.getColumnIndex(V_COD_AGE_CARGO)));
                    envioBorrar.setvCodAgeOri(cursorEnvios.getString(cursorEnvios.getColumnIndex(V_COD_AGE_ORI)));
                    envioBorrar.setvAlbaran(cursorEnvios.getString(cursorEnvios.getColumnIndex(V_ALBARAN)));
                    enviosBorrar.add(envioBorrar);
                    cursorEnvios.moveToNext();
                }
                // The cursor is closed before the adapter is.
                cursorEnvios.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        }catch (Exception ex) {
            // The failure is only logged, so callers cannot tell an error apart from having
            // nothing to delete.
            LogManager.getInstance().logError("Error localizando el envio a borrar.",ex);
        }

        // A new list is returned on every call, even when nothing matched.
        return enviosBorrar;
    }

    /**
     * Returns an SQL condition comparing D_FEC_HORA_ASIG_REP with yesterday. The stored text is
     * MM/dd/yyyy, so substr from position 7, length 4, gives the year; position 1, length 2, the
     * month; and position 4, length 2, the day. These are joined with '-' into yyyy-MM-dd, the
     * form SQLite's date() returns. Fixed-width text in that form sorts in date order, so <=
     * matches rows dated yesterday or earlier, with 'now' taken in UTC. Month and day must be two
     * digits for the positions to line up.
     */
    public static String getWhereDelete(){
        return "substr(D_FEC_HORA_ASIG_REP,7,4)||'-'||substr(D_FEC_HORA_ASIG_REP,1,2)||'-'||" +
                "substr(D_FEC_HORA_ASIG_REP,4,2) <= date('now','-1 day')";
    }

    //endregion

    //region Set/Get
    public String getdFecEntr() {
        // Raw text in MM/dd/yyyy HH:mm:ss form, as stored and as getValorCampo parses it; it is
        // not reformatted here.
        return dFecEntr;
    }

    public String getdFecHoraAsigRep() {
        // Raw stored text. getWhereDelete reads this column by fixed character positions.
        return dFecHoraAsigRep;
    }

    public String getdFecha() {
        return dFecha;
    }

    public float getfAnticipo() {
        return fAnticipo;
    }

    public float getfCobCli() {
        return fCobCli;
    }

    public float getfPeso() {
        return fPeso;
    }

    public float getfPorteDeb() {
        return fPorteDeb;
    }

    public float getfReembolso() {
        return fReembolso;
    }

    /**
     * The stored I_BUL value, which is not computed from iBultosLeidos.
     */
    public int getiBul() {
        return iBul;
    }

    public int getiBultosLeidos() {
        return iBultosLeidos;
    }

    public String getuGuidEnvInc() {
        return uGuidEnvInc;
    }

    /**
     * The second part of the number built by getNumeroEnvio.
     */
    public String getvAlbaran() {
        return vAlbaran;
    }

    public String getvCampo3() {
        return vCampo3;
    }

    /**
     * The first part of getNumeroEnvio's result. If this is null, that method returns an empty
     * string.
     */
    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }

    public String getvCodAgeDes() {
        return vCodAgeDes;
    }

    public String getvCodAgeOri() {
        return vCodAgeOri;
    }

    public String getvCodCli() {
        return vCodCli;
    }

    public String getvCodCliDep() {
        return vCodCliDep;
    }

    public String getvCodPudo() {
        return vCodPudo;
    }

    public String getvCodSalRuta() {
        return vCodSalRuta;
    }

    public String getvCodTipoEst() {
        return vCodTipoEst;
    }

    public String getvCodTipoInc() {
        return vCodTipoInc;
    }

    public String getvCodTipoServ() {
        return vCodTipoServ;
    }

    /**
     * getDireccionDestinatario shows this only when getvPobDes is also non-empty.
     */
    public String getvCpDes() {
        return vCpDes;
    }

    public String getvCpOri() {
        return vCpOri;
    }

    public String getvDesDirEmails() {
        return vDesDirEmails;
    }

    public String getvDesSalRuta() {
        return vDesSalRuta;
    }

    public String getvDesTipoServ() {
        return vDesTipoServ;
    }

    public String getvDirDes() {
        return vDirDes;
    }

    public String getvDirOri() {
        return vDirOri;
    }

    public String getvFranjaHoraria() {
        return vFranjaHoraria;
    }

    public String getvHorario() {
        return vHorario;
    }

    public String getvIdPudo() {
        return vIdPudo;
    }

    /**
     * getAbstractValues does not write this value. It lives only in memory and in the Parcel.
     */
    public String getvLatitudDirDes() {
        return vLatitudDirDes;
    }

    public String getvLongitudDirDes() {
        return vLongitudDirDes;
    }

    public String getvMensEntrMov() {
        return vMensEntrMov;
    }

    public String getvMensEntrPda() {
        return vMensEntrPda;
    }

    public String getvNomCli() {
        return vNomCli;
    }

    public String getvNomCliDep() {
        return vNomCliDep;
    }

    public String getvNomDes() {
        return vNomDes;
    }

    public String getvNomOri() {
        return vNomOri;
    }

    public String getvNumDes() {
        return vNumDes;
    }

    public String getvNumOri() {
        return vNumOri;
    }

    public String getvObs() {
        return vObs;
    }

    public String getvPersContacto() {
        return vPersContacto;
    }

    public String getvPinDni() {
        return vPinDni;
    }

    public String getvPisoDes() {
        return vPisoDes;
    }

    public String getvPisoOri() {
        return vPisoOri;
    }

    public String getvPobDes() {
        return vPobDes;
    }

    public String getvPobOri() {
        return vPobOri;
    }

    /**
     * Like the coordinates, this is kept in memory and in the Parcel but never put into
     * ContentValues.
     */
    public String getvPrevision() {
        return vPrevision;
    }

    public String getvRef() {
        return vRef;
    }

    public String getvRef2() {
        return vRef2;
    }

    public String getvRef3() {
        return vRef3;
    }

    public String getvTipoViaDes() {
        return vTipoViaDes;
    }

    public String getvTipoViaOri() {
        return vTipoViaOri;
    }

    /**
     * When non-empty, this is the last line of getDireccionDestinatario.
     */
    public String getvTlfDes() {
        return vTlfDes;
    }

    public String getvTlfOri() {
        return vTlfOri;
    }

    public boolean isbAcuse() {
        return bAcuse;
    }

    public boolean isbDirDesModDes() {
        return bDirDesModDes;
    }

    public boolean isbDniOblig() {
        return bDniOblig;
    }

    public boolean isbDniPinOblig() {
        return bDniPinOblig;
    }

    public boolean isbEntrBuzonCli() {
        return bEntrBuzonCli;
    }

    public boolean isbEntrBuzonCliDep() {
        return bEntrBuzonCliDep;
    }

    public boolean isbFirmaOblig() {
        return bFirmaOblig;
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

    public boolean isbPermiteInciRep() {
        return bPermiteInciRep;
    }

    public boolean isbPinOblig() {
        return bPinOblig;
    }

    public boolean isbRetorno() {
        return bRetorno;
    }

    public boolean isbSabado() {
        return bSabado;
    }

    /**
     * True by default in the no-argument constructor. Nothing in this class compares it with
     * iBultosLeidos or iBul.
     */
    public boolean isbTodosBultosLeidos() {
        return bTodosBultosLeidos;
    }

    public boolean isbValidaDni() {
        return bValidaDni;
    }

    public void setbAcuse(boolean bAcuse) {
        this.bAcuse = bAcuse;
    }

    public void setbDirDesModDes(boolean bDirDesModDes) {
        this.bDirDesModDes = bDirDesModDes;
    }

    public void setbDniOblig(boolean bDniOblig) {
        this.bDniOblig = bDniOblig;
    }

    public void setbDniPinOblig(boolean bDniPinOblig) {
        this.bDniPinOblig = bDniPinOblig;
    }

    public void setbEntrBuzonCli(boolean bEntrBuzonCli) {
        this.bEntrBuzonCli = bEntrBuzonCli;
    }

    public void setbEntrBuzonCliDep(boolean bEntrBuzonCliDep) {
        this.bEntrBuzonCliDep = bEntrBuzonCliDep;
    }

    public void setbFirmaOblig(boolean bFirmaOblig) {
        this.bFirmaOblig = bFirmaOblig;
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

    public void setbPermiteInciRep(boolean bPermiteInciRep) {
        this.bPermiteInciRep = bPermiteInciRep;
    }

    public void setbPinOblig(boolean bPinOblig) {
        this.bPinOblig = bPinOblig;
    }

    public void setbRetorno(boolean bRetorno) {
        this.bRetorno = bRetorno;
    }

    public void setbSabado(boolean bSabado) {
        this.bSabado = bSabado;
    }

    /**
     * Stored as given. Nothing here ties it to iBultosLeidos or iBul.
     */
    public void setbTodosBultosLeidos(boolean bTodosBultosLeidos) {
        this.bTodosBultosLeidos = bTodosBultosLeidos;
    }

    public void setbValidaDni(boolean bValidaDni) {
        this.bValidaDni = bValidaDni;
    }

    /**
     * The value must keep the MM/dd/yyyy HH:mm:ss layout for getValorCampo to parse it.
     */
    public void setdFecEntr(String dFecEntr) {
        this.dFecEntr = dFecEntr;
    }

    /**
     * The value must keep the MM/dd/yyyy HH:mm:ss layout, with two-digit month and day, so that
     * getWhereDelete's fixed substr positions and getValorCampo's parser both read it correctly.
     */
    public void setdFecHoraAsigRep(String dFecHoraAsigRep) {
        this.dFecHoraAsigRep = dFecHoraAsigRep;
    }

    /**
     * Same layout rule as the other date setters, since getValorCampo parses this field with the
     * same pattern.
     */
    public void setdFecha(String dFecha) {
        this.dFecha = dFecha;
    }

    public void setfAnticipo(float fAnticipo) {
        this.fAnticipo = fAnticipo;
    }

    public void setfCobCli(float fCobCli) {
        this.fCobCli = fCobCli;
    }

    public void setfPeso(float fPeso) {
        this.fPeso = fPeso;
    }

    public void setfPorteDeb(float fPorteDeb) {
        this.fPorteDeb = fPorteDeb;
    }

    public void setfReembolso(float fReembolso) {
        this.fReembolso = fReembolso;
    }

    public void setiBul(int iBul) {
        this.iBul = iBul;
    }

    public void setiBultosLeidos(int iBultosLeidos) {
        this.iBultosLeidos = iBultosLeidos;
    }

    public void setuGuidEnvInc(String uGuidEnvInc) {
        this.uGuidEnvInc = uGuidEnvInc;
    }

    /**
     * Setting null while vCodAgeCargo is non-null makes getNumeroEnvio throw.
     */
    public void setvAlbaran(String vAlbaran) {
        this.vAlbaran = vAlbaran;
    }

    public void setvCampo3(String vCampo3) {
        this.vCampo3 = vCampo3;
    }

    /**
     * Setting null makes getNumeroEnvio return an empty string, whatever vAlbaran holds.
     */
    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }

    public void setvCodAgeDes(String vCodAgeDes) {
        this.vCodAgeDes = vCodAgeDes;
    }

    public void setvCodAgeOri(String vCodAgeOri) {
        this.vCodAgeOri = vCodAgeOri;
    }

    public void setvCodCli(String vCodCli) {
        this.vCodCli = vCodCli;
    }

    public void setvCodCliDep(String vCodCliDep) {
        this.vCodCliDep = vCodCliDep;
    }

    public void setvCodPudo(String vCodPudo) {
        this.vCodPudo = vCodPudo;
    }

    public void setvCodSalRuta(String vCodSalRuta) {
        this.vCodSalRuta = vCodSalRuta;
    }

    public void setvCodTipoEst(String vCodTipoEst) {
        this.vCodTipoEst = vCodTipoEst;
    }

    public void setvCodTipoInc(String vCodTipoInc) {
        this.vCodTipoInc = vCodTipoInc;
    }

    public void setvCodTipoServ(String vCodTipoServ) {
        this.vCodTipoServ = vCodTipoServ;
    }

    /**
     * Shown in getDireccionDestinatario only when the town is also set; empty or null hides it.
     */
    public void setvCpDes(String vCpDes) {
        this.vCpDes = vCpDes;
    }

    public void setvCpOri(String vCpOri) {
        this.vCpOri = vCpOri;
    }

    public void setvDesDirEmails(String vDesDirEmails) {
        this.vDesDirEmails = vDesDirEmails;
    }

    public void setvDesSalRuta(String vDesSalRuta) {
        this.vDesSalRuta = vDesSalRuta;
    }

    public void setvDesTipoServ(String vDesTipoServ) {
        this.vDesTipoServ = vDesTipoServ;
    }

    public void setvDirDes(String vDirDes) {
        this.vDirDes = vDirDes;
    }

    public void setvDirOri(String vDirOri) {
        this.vDirOri = vDirOri;
    }

    public void setvFranjaHoraria(String vFranjaHoraria) {
        this.vFranjaHoraria = vFranjaHoraria;
    }

    public void setvHorario(String vHorario) {
        this.vHorario = vHorario;
    }

    public void setvIdPudo(String vIdPudo) {
        this.vIdPudo = vIdPudo;
    }

    /**
     * getAbstractValues does not persist this value. Only the Parcel carries it.
     */
    public void setvLatitudDirDes(String vLatitudDirDes) {
        this.vLatitudDirDes = vLatitudDirDes;
    }

    public void setvLongitudDirDes(String vLongitudDirDes) {
        this.vLongitudDirDes = vLongitudDirDes;
    }

    public void setvMensEntrMov(String vMensEntrMov) {
        this.vMensEntrMov = vMensEntrMov;
    }

    public void setvMensEntrPda(String vMensEntrPda) {
        this.vMensEntrPda = vMensEntrPda;
    }

    public void setvNomCli(String vNomCli) {
        this.vNomCli = vNomCli;
    }

    public void setvNomCliDep(String vNomCliDep) {
        this.vNomCliDep = vNomCliDep;
    }

    public void setvNomDes(String vNomDes) {
        this.vNomDes = vNomDes;
    }

    public void setvNomOri(String vNomOri) {
        this.vNomOri = vNomOri;
    }

    /**
     * A non-empty number changes the separators on both sides of it in getDireccionDestinatario.
     */
    public void setvNumDes(String vNumDes) {
        this.vNumDes = vNumDes;
    }

    public void setvNumOri(String vNumOri) {
        this.vNumOri = vNumOri;
    }

    public void setvObs(String vObs) {
        this.vObs = vObs;
    }

    public void setvPersContacto(String vPersContacto) {
        this.vPersContacto = vPersContacto;
    }

    public void setvPinDni(String vPinDni) {
        this.vPinDni = vPinDni;
    }

    /**
     * A non-empty floor makes the number end with a comma-space instead of a newline in the
     * address.
     */
    public void setvPisoDes(String vPisoDes) {
        this.vPisoDes = vPisoDes;
    }

    public void setvPisoOri(String vPisoOri) {
        this.vPisoOri = vPisoOri;
    }

    /**
     * The town must be set for the postcode to appear in the address.
     */
    public void setvPobDes(String vPobDes) {
        this.vPobDes = vPobDes;
    }

    public void setvPobOri(String vPobOri) {
        this.vPobOri = vPobOri;
    }

    public void setvPrevision(String vPrevision) {
        this.vPrevision = vPrevision;
    }

    public void setvRef(String vRef) {
        this.vRef = vRef;
    }

    public void setvRef2(String vRef2) {
        this.vRef2 = vRef2;
    }

    public void setvRef3(String vRef3) {
        this.vRef3 = vRef3;
    }

    /**
     * Whether a space or a newline follows it in the address depends on whether vDirDes or vNumDes
     * is set.
     */
    public void setvTipoViaDes(String vTipoViaDes) {
        this.vTipoViaDes = vTipoViaDes;
    }

    public void setvTipoViaOri(String vTipoViaOri) {
        this.vTipoViaOri = vTipoViaOri;
    }

    public void setvTlfDes(String vTlfDes) {
        this.vTlfDes = vTlfDes;
    }

    /**
     * This is an origin field, and getDireccionDestinatario reads only destination fields, so it
     * never appears in that address.
     */
    public void setvTlfOri(String vTlfOri) {
        this.vTlfOri = vTlfOri;
    }
    //endregion
}
