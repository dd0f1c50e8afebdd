/*
 * Models one pickup as a flat set of fields, each tied to a column-name constant of the RECOGIDAS
 * table, and converts it between three forms. The first is a ContentValues row built by
 * getAbstractValues. The second is an Android Parcel, written and read in one fixed order. The
 * third is display text for list cells and single-column lookups. The overridden getAbstract*
 * methods give the Entidad superclass the table name, the column list, the row values and a WHERE
 * clause built from the inherited uGuid. Static helpers build WHERE clauses for matching one
 * pickup by guid and for matching rows whose D_FEC_HORA_ASIG_REP is at least a day old or missing;
 * the nested RecogidasRef is a small Serializable holder for a pickup's guid, code, reference,
 * weight, count and flags.
 */
package com.ixmedor.trackdelivery.entidades;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmedor.trackdelivery.utils.Funciones;

import java.io.Serializable;

/**
 * Row entity for the RECOGIDAS table; it extends Entidad, which supplies the uGuid field and the
 * U_GUID constant used here, and implements Parcelable so an instance can be flattened into a
 * Parcel and rebuilt through CREATOR.
 */
public class Recogidas extends Entidad implements Parcelable {
    /**
     * Table name returned by getAbstractTable. The constants after it are column names, and most
     * of them serve as keys in getAbstractValues and as lookup keys in getValorCampo. Renaming one
     * changes both the stored column and the field it resolves to.
     */
    public static final String TABLE = "RECOGIDAS";
    /**
     * The trailing type notes give the Java type of the matching field, which decides how
     * getValorCampo formats it: booleans through Funciones.booleanToString, floats through
     * Float.toString, ints through Integer.toString, and strings returned unchanged.
     */
    public static final String B_AUT_KM = "B_AUT_KM";				                    //boolean
    public static final String B_SABADO = "B_SABADO";				                    //boolean
    public static final String D_FEC_HORA_ALTA = "D_FEC_HORA_ALTA";		            //String
    public static final String D_FEC_REC = "D_FEC_REC";				                    //String
    public static final String F_ANTICIPO = "F_ANTICIPO";					            //float
    public static final String F_COBRO = "F_COBRO";					                    //float
    public static final String F_PESO = "F_PESO";					                    //float
    public static final String F_VALOR = "F_VALOR";					                    //float
    public static final String I_BUL = "I_BUL";					                        //int
    public static final String U_GUID_REC_INC = "U_GUID_REC_INC";		                //String
    public static final String V_COD = "V_COD";					                        //String
    public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";		            //String
    public static final String V_COD_AGE_DES = "V_COD_AGE_DES";			            //String
    public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";			            //String
    public static final String V_COD_AGE_SOL = "V_COD_AGE_SOL";			            //String
    public static final String V_COD_CLI = "V_COD_CLI"; 				                //String
    public static final String V_COD_CLI_DEP = "V_COD_CLI_DEP";			            //String
    public static final String V_COD_REP = "V_COD_REP"; 				                //String
    public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";   	                //String
    public static final String V_COD_TIPO_EST = "V_COD_TIPO_EST";		                //String
    public static final String V_PERS_CONTACTO = "V_PERS_CONTACTO"; 	                //String
    public static final String V_COD_TIPO_SERV = "V_COD_TIPO_SERV"; 	                //String
    public static final String V_COD_VEH = "V_COD_VEH"; 				                //String
    public static final String V_CP_DES = "V_CP_DES";				                    //String
    public static final String V_CP_ORI = "V_CP_ORI";				                    //String
    public static final String V_DES_VEH = "V_DES_VEH";				                    //String
    public static final String V_DES_TIPO_SERV = "V_DES_TIPO_SERV";		                //String
    public static final String V_DIR_DES = "V_DIR_DES";				                    //String
    public static final String V_DIR_ORI = "V_DIR_ORI";				                    //String
    public static final String V_NOM_CLI = "V_NOM_CLI";				                    //String
    public static final String V_NOM_REP = "V_NOM_REP";				                    //String
    public static final String V_NOM_DES = "V_NOM_DES";				                    //String
    public static final String V_NOM_ORI = "V_NOM_ORI";				                    //String
    public static final String V_NUM_DES = "V_NUM_DES";				                    //String
    public static final String V_NUM_ORI = "V_NUM_ORI";				                    //String
    public static final String V_OBS = "V_OBS";					                        //String
    public static final String V_PISO_DES = "V_PISO_DES";				                //String
    public static final String V_PISO_ORI = "V_PISO_ORI";				                //String
    public static final String V_POB_DES = "V_POB_DES";				                    //String
    public static final String V_POB_ORI = "V_POB_ORI";				                    //String
    public static final String V_TIPO_VIA_DES = "V_TIPO_VIA_DES";		                //String
    public static final String V_TIPO_VIA_ORI = "V_TIPO_VIA_ORI";		                //String
    public static final String V_TLF_DES = "V_TLF_DES";				                    //String
    public static final String V_TLF_ORI = "V_TLF_ORI";				                    //String
    public static final String V_HORARIO = "V_HORARIO";				                    //String
    public static final String I_NUM_DES = "I_NUM_DES";				                    //int
    public static final String V_REF = "V_REF";					                        //String
    public static final String B_PERMITE_INCI_REP = "B_PERMITE_INCI_REP";	            //boolean
    public static final String V_COD_ENV = "V_COD_ENV";                                 //String
    public static final String V_COD_ENV_ORI = "V_COD_ENV_ORI";                         //String
    public static final String V_PIN_DNI = "V_PIN_DNI";                                 //String
    public static final String B_PIN_OBLIG = "B_PIN_OBLIG";                             //boolean
    public static final String B_DNI_OBLIG = "B_DNI_OBLIG";                             //boolean
    public static final String B_LLAMADA_VERIFICA = "B_LLAMADA_VERIFICA";

    public static final String B_VALIDA_DNI = "B_VALIDA_DNI";                           //boolean
    public static final String D_FEC_HORA_ASIG_REP = "D_FEC_HORA_ASIG_REP";             //String
    public static final String B_NOM_DNI_OBLIG= "B_NOM_DNI_OBLIG";                      //boolean
    public static final String V_COD_PUDO= "V_COD_PUDO";                                //String
    public static final String V_ID_PUDO= "V_ID_PUDO";                                  //String
    public static final String V_REM_DIR_EMAILS= "V_REM_DIR_EMAILS";                                  //String
    public static final String B_PERM_REC_REF= "B_PERM_REC_REF";                        //boolean




    /**
     * One field per column constant, plus fCobro, vLatitudDirOri, vLongitudDirOri and vPrevision,
     * which have no constant. Those four travel only through the constructors, accessors and the
     * Parcel methods and never appear in the ContentValues row.
     */
    private boolean bAutKm;				    //boolean
    private boolean bSabado;				//boolean
    private String dFecHoraAlta;			//String
    private String dFecRec;				    //String
    private float fAnticipo;                //float
    private float fCobro;                   //float
    private float fPeso;				    //float
    private float fValor;                 //float
    private int iBul;					    //int
    private String uGuidRecInc;			    //String
    private String vCod;					//String
    private String vCodAgeCargo;			//String
    private String vCodAgeDes;			    //String
    private String vCodAgeOri;			    //String
    private String vCodAgeSol;			    //String
    private String vCodCli;                 //String
    private String vCodCliDep;          	//String
    private String vCodRep;                 //String
    private String vCodTipoInc;              //String
    private String vCodTipoEst;             //String
    private String vPersContacto;             //String
    private String vCodTipoServ;            //String
    private String vCodVeh;                 //String
    private String vCpDes;				    //String
    private String vCpOri;				    //String
    private String vDesVeh;				    //String
    private String vDesTipoServ;		    //String
    private String vDirDes;				    //String
    private String vDirOri;				    //String
    private String vNomCli;				    //String
    private String vNomRep;  			    //String
    private String vNomDes;				    //String
    private String vNomOri;				    //String
    private String vNumDes;                 //String
    private String vNumOri;                 //String
    private String vObs;					//String
    private String vPisoDes;				//String
    private String vPisoOri;				//String
    private String vPobDes;				    //String
    private String vPobOri;				    //String
    private String vTipoViaDes;			    //String
    private String vTipoViaOri;			    //String
    private String vTlfDes;				    //String
    private String vTlfOri;				    //STring
    private String vHorario;                //String
    private int iNumDes;				    //int
    private String vRef;                    //String
    private boolean bPermiteInciRep;        //boolean
    private String vLatitudDirOri;          //String
    private String vLongitudDirOri;          //String
    private String vPrevision;
    private String vCodEnv;                    //String
    private String vCodEnvOri;                    //String
    private String vPinDni;                    //String
    private boolean bPinOblig;
    private boolean bDniOblig;
    private boolean bValidaDni;
    private String dFecHoraAsigRep;
    private boolean bNomDniOblig;
    private String vCodPudo;
    private String vIdPudo;
    private String vRemDirEmails;
    private boolean bPermRecRef;


    /**
     * Full constructor that assigns every argument to the field of the same name with no null
     * checks or defaults, so null strings stay null. The parameter order does not follow the field
     * order: uGuid comes after iBul, and fCobro comes after iNumDes. Positional callers must match
     * this signature exactly, because most neighbouring parameters share a type and a swap would
     * compile silently.
     */
    public Recogidas(boolean bAutKm, boolean bSabado, String dFecHoraAlta,
                     String dFecRec, float fAnticipo, float fPeso, float fValor,
                     int iBul, String uGuid, String uGuidRecInc, String vCod,
                     String vCodAgeCargo, String vCodAgeDes, String vCodAgeOri,
                     String vCodAgeSol, String vCodCli, String vCodCliDep,
                     String vCodRep, String vCodTipoEst, String vCodTipoInc,
                     String vCodTipoServ, String vCodVeh, String vCpDes,
                     String vCpOri, String vDesTipoServ, String vDesVeh, String vDirDes,
                     String vDirOri, String vNomCli, String vNomDes, String vNomOri,
                     String vNomRep, String vNumDes,
                     String vNumOri, String vObs, String vPersContacto, String vPisoDes,
                     String vPisoOri, String vPobDes, String vPobOri, String vTipoViaDes,
                     String vTipoViaOri, String vTlfDes, String vTlfOri, String vHorario, int iNumDes, float fCobro,
                     String vRef, boolean bPermiteInciRep, String vLatitudDirOri, String vLongitudDirOri,
                     String vPrevision, String vCodEnv, String vCodEnvOri, String vPinDni, boolean bPinOblig, boolean bDniOblig,
                     boolean bValidaDni, String dFecHoraAsigRep, boolean bNomDniOblig, String vCodPudo,String vIdPudo, String vRemDirEmails,
                     boolean bPermRecRef) {
        // uGuid is the inherited identifier that getAbstractWhere quotes into its WHERE clause and
        // that getAbstractValues writes under U_GUID.
        this.uGuid = uGuid;
        this.bAutKm = bAutKm;
        this.bSabado = bSabado;
        this.dFecHoraAlta = dFecHoraAlta;
        this.dFecRec = dFecRec;
        this.fAnticipo = fAnticipo;
        this.fPeso = fPeso;
        this.fValor = fValor;
        this.iBul = iBul;
        this.uGuidRecInc = uGuidRecInc;
        this.vCod = vCod;
        this.vCodAgeCargo = vCodAgeCargo;
        this.vCodAgeDes = vCodAgeDes;
        this.vCodAgeOri = vCodAgeOri;
        this.vCodAgeSol = vCodAgeSol;
        this.vCodCli = vCodCli;
        this.vCodCliDep = vCodCliDep;
        this.vCodRep = vCodRep;
        this.vCodTipoEst = vCodTipoEst;
        this.vCodTipoInc = vCodTipoInc;
        this.vCodTipoServ = vCodTipoServ;
        this.vCodVeh = vCodVeh;
        this.vCpDes = vCpDes;
        this.vCpOri = vCpOri;
        this.vDesTipoServ = vDesTipoServ;
        this.vDesVeh = vDesVeh;
        this.vDirDes = vDirDes;
        this.vDirOri = vDirOri;
        this.vNomCli = vNomCli;
        this.vNomDes = vNomDes;
        this.vNomOri = vNomOri;
        this.vNomRep = vNomRep;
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
        this.vHorario = vHorario;
        this.iNumDes = iNumDes;
        this.fCobro = fCobro;
        this.vRef = vRef;
        this.bPermiteInciRep = bPermiteInciRep;
        this.vLatitudDirOri = vLatitudDirOri;
        this.vLongitudDirOri = vLongitudDirOri;
        this.vPrevision = vPrevision;
        this.vCodEnv = vCodEnv;
        this.vCodEnvOri = vCodEnvOri;
        this.vPinDni = vPinDni;
        this.bPinOblig = bPinOblig;
        this.bDniOblig = bDniOblig;
        this.bValidaDni = bValidaDni;
        this.dFecHoraAsigRep = dFecHoraAsigRep;
        this.bNomDniOblig = bNomDniOblig;
        this.vCodPudo = vCodPudo;
        this.vIdPudo = vIdPudo;
        this.vRemDirEmails = vRemDirEmails;
        this.bPermRecRef = bPermRecRef;

    }

    /**
     * Empty constructor that sets the string fields it names, including the inherited uGuid, to
     * "", the numbers to 0 and the flags to false. Display code and SQL then see empty values for
     * those fields instead of null.
     */
    public Recogidas() {
        this.uGuid = "";
        this.bAutKm = false;
        this.bSabado = false;
        this.dFecHoraAlta = "";
        this.dFecRec = "";
        this.fAnticipo = 0;
        this.fPeso = 0;
        this.fValor = 0;
        this.iBul = 0;
        this.uGuidRecInc = "";
        this.vCod = "";
        this.vCodAgeCargo = "";
        this.vCodAgeDes = "";
        this.vCodAgeOri = "";
        this.vCodAgeSol = "";
        this.vCodCli = "";
        this.vCodRep = "";
        this.vCodTipoEst = "";
        this.vCodTipoInc = "";
        this.vCodTipoServ = "";
        this.vCodVeh = "";
        this.vCpDes = "";
        this.vCpOri = "";
        this.vDesTipoServ = "";
        this.vDesVeh = "";
        this.vDirDes = "";
        this.vDirOri = "";
        this.vNomCli = "";
        this.vNomRep = "";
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
        this.vHorario = "";
        this.iNumDes = 0;
        this.fCobro = 0;
        this.vRef = "";
        this.bPermiteInciRep = false;
        this.vLatitudDirOri = "";
        this.vLongitudDirOri = "";
        this.vPrevision = "";
        this.vCodEnv = "";
        this.vCodEnvOri = "";
        this.vPinDni = "";
        this.bPinOblig = false;
        this.bDniOblig = false;
        this.bValidaDni = false;
        this.dFecHoraAsigRep ="";
        this.bNomDniOblig = false;
        this.vCodPudo = "";
        this.vIdPudo = "";
        this.vRemDirEmails = "";
        this.bPermRecRef = false;

    }

    // The last argument is ignored; incidences by the driver are always disabled here
    public Recogidas(String vCod, String vCodTipoServ, String vNomOri, String vDirOri, String vPobOri, String vCpOri,
                     int iBul, String vHorario, int iNumDes, float fCobro, boolean bFlag) {
        // Only vCod, vCodTipoServ, the five sender fields, iBul, vHorario, iNumDes, fCobro and
        // bPermiteInciRep are set. Every other field declared in this class keeps its Java default
        // of null, 0 or false, unlike the empty constructor, which uses "". getValorCampo and
        // getAbstractValues can therefore see null strings on an object built this way.
        this.vCod = vCod;
        this.vCodTipoServ = vCodTipoServ;
        this.vNomOri = vNomOri;
        this.vDirOri = vDirOri;
        this.vPobOri = vPobOri;
        this.vCpOri = vCpOri;
        this.iBul = iBul;
        this.vHorario = vHorario;
        this.iNumDes = iNumDes;
        this.fCobro = fCobro;
        this.bPermiteInciRep = false;
    }

    /**
     * Builds the row written to RECOGIDAS by reading each value through its getter. Because of
     * that, a null vehicle code is stored as "" (see getvCodVeh), while other null strings go in
     * as null. fCobro, vLatitudDirOri, vLongitudDirOri and vPrevision are not put, so this map
     * never carries them. A new column needs a constant, a put here, an entry in
     * getAbstractFields, a branch in getValorCampo and matching Parcel lines to stay consistent.
     */
    @Override
    protected ContentValues getAbstractValues()    {
        ContentValues values = new ContentValues();
        // ContentValues is keyed by column name, so the order of these puts has no effect. This is
        // unlike the Parcel methods, where order is everything.
        values.put(B_AUT_KM, isbAutKm());
        values.put(B_SABADO, isbSabado());
        values.put(D_FEC_HORA_ALTA, getdFecHoraAlta());
        values.put(D_FEC_REC, getdFecRec());
        values.put(F_ANTICIPO, getfAnticipo());
        values.put(F_VALOR, getfValor());
        values.put(F_PESO, getfPeso());
        values.put(I_BUL, getiBul());
        // The guid is part of the row itself, so an insert carries the identifier that
        // getAbstractWhere later matches on.
        values.put(U_GUID, getuGuid());
        values.put(U_GUID_REC_INC, getuGuidRecInc());
        values.put(V_COD, getvCod());
        values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
        values.put(V_COD_AGE_DES, getvCodAgeDes());
        values.put(V_COD_AGE_ORI, getvCodAgeOri());
        values.put(V_COD_AGE_SOL, getvCodAgeSol());
        values.put(V_COD_CLI, getvCodCli());
        values.put(V_COD_CLI_DEP, getvCodCliDep());
        values.put(V_COD_REP, getvCodRep());
        values.put(V_COD_VEH, getvCodVeh());
        values.put(V_COD_TIPO_EST, getvCodTipoEst());
        values.put(V_COD_TIPO_INC, getvCodTipoInc());
        values.put(V_COD_TIPO_SERV, getvCodTipoServ());
        values.put(V_CP_DES, getvCpDes());
        values.put(V_CP_ORI, getvCpOri());
        values.put(V_DES_VEH, getvDesVeh());
        values.put(V_DES_TIPO_SERV, getvDesTipoServ());
        values.put(V_DIR_DES, getvDirDes());
        values.put(V_DIR_ORI, getvDirOri());
        values.put(V_NOM_CLI, getvNomCli());
        values.put(V_NOM_DES, getvNomDes());
        values.put(V_NOM_ORI, getvNomOri());
        values.put(V_NOM_REP, getvNomRep());
        values.put(V_NUM_DES, getvNumDes());
        values.put(V_NUM_ORI, getvNumOri());
        values.put(V_OBS, getvObs());
        values.put(V_PERS_CONTACTO, getvPersContacto());
        values.put(V_PISO_DES, getvPisoDes());
        values.put(V_PISO_ORI, getvPisoOri());
        values.put(V_POB_DES, getvPobDes());
        values.put(V_POB_ORI, getvPobOri());
        values.put(V_TIPO_VIA_DES, getvTipoViaDes());
        values.put(V_TIPO_VIA_ORI, getvTipoViaOri());
        values.put(V_TLF_DES, getvTlfDes());
        values.put(V_TLF_ORI, getvTlfOri());
        values.put(V_HORARIO, getvHorario());
        values.put(I_NUM_DES, getiNumDes());
        values.put(V_REF, getvRef());
        values.put(B_PERMITE_INCI_REP, isbPermiteInciRep());
        values.put(V_COD_ENV, getvCodEnv());
        values.put(V_COD_ENV_ORI, getvCodEnvOri());
        values.put(V_PIN_DNI, getvPinDni());
        values.put(B_PIN_OBLIG, isbPinOblig());
        values.put(B_DNI_OBLIG, isbDniOblig());
        values.put(B_VALIDA_DNI, isbValidaDni());
        values.put(D_FEC_HORA_ASIG_REP, getdFecHoraAsigRep());
        values.put(B_NOM_DNI_OBLIG, isbNomDniOblig());
        values.put(V_COD_PUDO, getvCodPudo());
        values.put(V_ID_PUDO, getvIdPudo());
        values.put(V_REM_DIR_EMAILS, getvRemDirEmails());
        values.put(B_PERM_REC_REF, isbPermRecRef());

        return values;
    }

    /**
     * Column names handed to the superclass; they name the same columns that getAbstractValues
     * writes, so the two lists need to be edited together when a column is added or removed.
     */
    @Override
    protected String[] getAbstractFields() {
        return new String[] {B_AUT_KM, B_SABADO, D_FEC_HORA_ALTA, D_FEC_REC, F_ANTICIPO, F_VALOR, F_PESO, I_BUL, U_GUID,
                U_GUID_REC_INC, V_COD, V_COD_AGE_CARGO, V_COD_AGE_DES, V_COD_AGE_ORI, V_COD_AGE_SOL, V_COD_CLI,
                V_COD_CLI_DEP, V_COD_REP, V_COD_VEH, V_COD_TIPO_EST, V_COD_TIPO_INC, V_COD_TIPO_SERV, V_CP_DES, V_CP_ORI,
                V_DES_VEH, V_DES_TIPO_SERV, V_DES_TIPO_SERV, V_DIR_DES, V_DIR_ORI, V_NOM_CLI, V_NOM_DES, V_NOM_ORI,
                V_NOM_REP, V_NUM_DES, V_NUM_ORI, V_OBS, V_PERS_CONTACTO, V_PISO_DES, V_PISO_ORI, V_POB_DES, V_POB_ORI,
                V_TIPO_VIA_DES, V_TIPO_VIA_ORI, V_TIPO_VIA_ORI, V_TLF_DES, V_TLF_ORI, V_HORARIO, I_NUM_DES, V_REF,
                B_PERMITE_INCI_REP, V_COD_ENV, V_COD_ENV_ORI, V_PIN_DNI, B_PIN_OBLIG, B_DNI_OBLIG, B_VALIDA_DNI, D_FEC_HORA_ASIG_REP,
                B_NOM_DNI_OBLIG, V_COD_PUDO, V_ID_PUDO, V_REM_DIR_EMAILS, B_PERM_REC_REF};
    }

    /**
     * Table name the superclass uses when it reads or writes this entity.
     */
    @Override
    protected String getAbstractTable() {
        return TABLE;
    }

    @Override
    protected String getAbstractWhere() {
        // Quotes are doubled so the value cannot break out of the SQL literal
        String guid = getuGuid() == null ? null : getuGuid().replace("'", "''");
        // Produces U_GUID like '<guid>' with no % or _ added by the code; for example, the guid
        // a'b becomes U_GUID like 'a''b'. A null guid is concatenated as the text null, which
        // gives U_GUID like 'null'.
        return U_GUID + " like '" + guid + "'";
    }

    /**
     * Static variant for callers that hold only a guid string. It applies the same quote doubling
     * as getAbstractWhere but compares with = instead of LIKE, so x'y gives U_GUID = 'x''y'. A
     * null argument yields U_GUID = 'null'.
     */
    public static String getWhereUpdateRecogida(String uGuidRec) {
        String guid = uGuidRec == null ? null : uGuidRec.replace("'", "''");
        return U_GUID + " = '" + guid + "'";
    }

    //Estos métodos sirven para representar la recogida en una celda de lista en este caso nombre,
    //la dirección, la población y código postal
    public CharSequence getDireccionRemitente() {
        // Builds the sender block by appending each part that is neither null nor empty, choosing
        // its separator from what follows it: a space or ", " keeps street type, street, number
        // and floor on one line, and "\n" ends the line when the next part is missing. Trace: name
        // N, type T, street D, number 5, empty floor, postcode C, town P and empty phone give
        // "N\nT D, 5\nC,P\n".
        CharSequence cs = "";
        // The name, when present, always takes a line of its own.
        if (getvNomOri()!=null && !getvNomOri().equals("")) cs = cs + getvNomOri() + "\n";
        // The street type is followed by a space only when a street name or number will follow it
        // on the same line; otherwise it ends the line alone.
        if (getvTipoViaOri()!=null && !getvTipoViaOri().equals(""))
            if ((getvDirOri()!=null && !getvDirOri().equals("")) || (getvNumOri()!= null && !getvNumOri().equals("")))
                cs = cs + getvTipoViaOri() + " ";
            else
                cs = cs + getvTipoViaOri() + "\n";
        // The street name gets ", " only when a number follows; without a number the line ends
        // after the street.
        if (getvDirOri()!=null && !getvDirOri().equals(""))
            if (getvNumOri()!= null && !getvNumOri().equals(""))
                cs = cs + getvDirOri() + ", ";
            else
                cs = cs + getvDirOri() + "\n";
        // The number gets ", " when a floor follows and "\n" otherwise; for example, number 12
        // with floor 3 reads "12, 3\n".
        if (getvNumOri()!= null && !getvNumOri().equals(""))
            if (getvPisoOri()!=null && !getvPisoOri().equals(""))
                cs = cs + getvNumOri() + ", ";
            else
                cs = cs + getvNumOri()+ "\n";
        // The floor, when present, always closes the street line.
        if (getvPisoOri()!=null && !getvPisoOri().equals(""))
            cs = cs + getvPisoOri() + "\n";
        // The postcode is printed only when a town follows, joined by a bare comma with no space,
        // so a postcode without a town is dropped.
        if (getvCpOri() != null && !getvCpOri().equals("") && getvPobOri() != null && !getvPobOri().equals(""))
            cs = cs + getvCpOri() + ",";
        if (getvPobOri() != null && !getvPobOri().equals(""))
            cs = cs + getvPobOri();
        // This newline is added unconditionally, so an empty town still leaves a line break before
        // the phone, and an object with every part empty returns just "\n".
        cs = cs + "\n";
        // The phone, if present, ends the text with no trailing newline.
        if (getvTlfOri() != null && !getvTlfOri().equals(""))
            cs = cs + getvTlfOri();
        return cs;
    }

    /**
     * Applies exactly the layout rules of getDireccionRemitente to the destination fields vNomDes,
     * vTipoViaDes, vDirDes, vNumDes, vPisoDes, vCpDes, vPobDes and vTlfDes. A change to the
     * separator logic in one method needs the same change in the other for the two cells to look
     * alike.
     */
    public CharSequence getDireccionDestinatario() {
        CharSequence cs = "";
        if (getvNomDes()!=null && !getvNomDes().equals("")) cs = cs + getvNomDes() + "\n";
        // The destination street type is followed by a space only if a destination street or
        // number continues the line.
        if (getvTipoViaDes()!=null && !getvTipoViaDes().equals(""))
            if ((getvDirDes()!=null && !getvDirDes().equals("")) || (getvNumDes()!= null && !getvNumDes().equals("")))
                cs = cs + getvTipoViaDes() + " ";
            else
                cs = cs + getvTipoViaDes() + "\n";
        if (getvDirDes()!=null && !getvDirDes().equals(""))
            if (getvNumDes()!= null && !getvNumDes().equals(""))
                cs = cs + getvDirDes() + ", ";
            else
                cs = cs + getvDirDes() + "\n";
        // Destination number 12 with no floor reads "12\n"; with floor 3 it reads "12, 3\n".
        if (getvNumDes()!= null && !getvNumDes().equals(""))
            if (getvPisoDes()!=null && !getvPisoDes().equals(""))
                cs = cs + getvNumDes() + ", ";
            else
                cs = cs + getvNumDes()+ "\n";
        if (getvPisoDes()!=null && !getvPisoDes().equals(""))
            cs = cs + getvPisoDes() + "\n";
        // As on the sender side, the destination postcode appears only when the destination town
        // is also present.
        if (getvCpDes() != null && !getvCpDes().equals("") && getvPobDes() != null && !getvPobDes().equals(""))
            cs = cs + getvCpDes() + ",";
        if (getvPobDes() != null && !getvPobDes().equals(""))
            cs = cs + getvPobDes();
        // This line break is always appended, so the destination phone, when present, always
        // starts on a new line.
        cs = cs + "\n";
        if (getvTlfDes() != null && !getvTlfDes().equals(""))
            cs = cs + getvTlfDes();
        return cs;
    }

    /**
     * Maps a column name to display text by testing it against each constant in turn and returning
     * on the first match. A name with no branch, such as U_GUID or U_GUID_REC_INC, falls through
     * to "". A null campoBD throws NullPointerException from campoBD.equals before any branch is
     * tried.
     */
    public String getValorCampo(String campoBD) {

        // Boolean columns are converted by Funciones.booleanToString, so their text form is
        // whatever that helper produces for true and false.
        if (campoBD.equals(B_AUT_KM))
            return Funciones.booleanToString(bAutKm);
        if (campoBD.equals(B_SABADO))
            return Funciones.booleanToString(bSabado);
        // Date columns are read as MM/dd/yyyy HH:mm:ss and re-emitted day-first through Funciones.
        // The alta and assignment timestamps keep the time part, while D_FEC_REC drops it and
        // returns only dd/MM/yyyy.
        if (campoBD.equals(D_FEC_HORA_ALTA))
            return (Funciones.dateToString(Funciones.stringToDate(dFecHoraAlta, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm:ss"));
        if (campoBD.equals(D_FEC_REC))
            return (Funciones.dateToString(Funciones.stringToDate(dFecRec, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy"));
        // Floats use Float.toString, so 2.5 gives "2.5" and a whole weight of 3 gives "3.0", not
        // "3".
        if (campoBD.equals(F_ANTICIPO))
            return Float.toString(fAnticipo);
        if (campoBD.equals(F_PESO))
            return Float.toString(fPeso);
        if (campoBD.equals(F_VALOR))
            return Float.toString(fValor);
        if (campoBD.equals(I_BUL))
            return Integer.toString(iBul);
        // String columns return the field itself, so an unset field built by the short constructor
        // comes back as null rather than "".
        if (campoBD.equals(V_COD))
            return vCod;
        if (campoBD.equals(V_COD_AGE_CARGO))
            return vCodAgeCargo;
        if (campoBD.equals(V_COD_AGE_DES))
            return vCodAgeDes;
        if (campoBD.equals(V_COD_AGE_ORI))
            return vCodAgeOri;
        if (campoBD.equals(V_COD_AGE_SOL))
            return vCodAgeSol;
        if (campoBD.equals(V_COD_CLI))
            return vCodCli;
        if (campoBD.equals(V_COD_CLI_DEP))
            return vCodCliDep;
        if (campoBD.equals(V_COD_REP))
            return vCodRep;
        if (campoBD.equals(V_COD_TIPO_EST))
            return vCodTipoEst;
        if (campoBD.equals(V_COD_TIPO_INC))
            return vCodTipoInc;
        if (campoBD.equals(V_COD_TIPO_SERV))
            return vCodTipoServ;
        if (campoBD.equals(V_COD_VEH))
            return vCodVeh;
        if (campoBD.equals(V_CP_DES))
            return vCpDes;
        if (campoBD.equals(V_CP_ORI))
            return vCpOri;
        if (campoBD.equals(V_DES_TIPO_SERV))
            return vDesTipoServ;
        if (campoBD.equals(V_DES_VEH))
            return vDesVeh;
        if (campoBD.equals(V_DIR_DES))
            return vDirDes;
        if (campoBD.equals(V_DIR_ORI))
            return vDirOri;
        if (campoBD.equals(V_NOM_CLI))
            return vNomCli;
        if (campoBD.equals(V_NOM_REP))
            return vNomRep;
        if (campoBD.equals(V_NOM_DES))
            return vNomDes;
        if (campoBD.equals(V_NOM_ORI))
            return vNomOri;
        if (campoBD.equals(V_NUM_DES))
            return vNumDes;
        if (campoBD.equals(V_NUM_ORI))
            return vNumOri;
        if (campoBD.equals(V_OBS))
            return vObs;
        if (campoBD.equals(V_PERS_CONTACTO))
            return vPersContacto;
        if (campoBD.equals(V_PISO_DES))
            return vPisoDes;
        if (campoBD.equals(V_PISO_ORI))
            return vPisoOri;
        if (campoBD.equals(V_POB_DES))
            return vPobDes;
        if (campoBD.equals(V_POB_ORI))
            return vPobOri;
        if (campoBD.equals(V_TIPO_VIA_DES))
            return vTipoViaDes;
        if (campoBD.equals(V_TIPO_VIA_ORI))
            return vTipoViaOri;
        if (campoBD.equals(V_TLF_DES))
            return vTlfDes;
        if (campoBD.equals(V_TLF_ORI))
            return vTlfOri;
        if (campoBD.equals(V_HORARIO))
            return vHorario;
        // Integer counts use Integer.toString, so iNumDes 4 gives "4".
        if (campoBD.equals(I_NUM_DES))
            return Integer.toString(iNumDes);
        if (campoBD.equals(V_REF))
            return vRef;
        if (campoBD.equals(B_PERMITE_INCI_REP))
            return Funciones.booleanToString(bPermiteInciRep);
        if (campoBD.equals(V_COD_ENV))
            return vCodEnv;
        if (campoBD.equals(V_COD_ENV_ORI))
            return vCodEnvOri;
        if (campoBD.equals(V_PIN_DNI))
            return vPinDni;
        if (campoBD.equals(B_PIN_OBLIG))
            return Funciones.booleanToString(bPinOblig);
        if (campoBD.equals(B_DNI_OBLIG))
            return Funciones.booleanToString(bDniOblig);
        if (campoBD.equals(B_VALIDA_DNI))
            return Funciones.booleanToString(bValidaDni);
        if (campoBD.equals(D_FEC_HORA_ASIG_REP))
            return (Funciones.dateToString(Funciones.stringToDate(dFecHoraAsigRep, "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm:ss"));
        if (campoBD.equals(B_NOM_DNI_OBLIG))
            return Funciones.booleanToString(bNomDniOblig);
        if (campoBD.equals(V_COD_PUDO))
            return vCodPudo;
        if (campoBD.equals(V_ID_PUDO))
            return vIdPudo;
        if (campoBD.equals(V_REM_DIR_EMAILS))
            return vRemDirEmails;
        if (campoBD.equals(B_PERM_REC_REF))
            return Funciones.booleanToString(bPermRecRef);
        // Reached for any name without a branch; callers cannot tell an unknown column from an
        // empty value by the result alone.
        return "";
    }

    /**
     * Restores fields in exactly the order writeToParcel wrote them, because a Parcel stores
     * values without names. Reading one value out of order shifts every later value into the wrong
     * field, or into a read of the wrong type. uGuid is first in both methods, and fCobro, vCodRep
     * and vNomRep are last.
     */
    public void readFromParcel(Parcel in ) {
        this.uGuid = in.readString();
        // Flags were written as one byte each, and only a byte equal to 1 is read back as true.
        this.bAutKm = (in.readByte()==1);
        this.bSabado = (in.readByte()==1);
        this.dFecHoraAlta = in.readString();
        this.dFecRec = in.readString();
        // The three floats are read in the order fAnticipo, fPeso, fValor, matching the three
        // writeFloat calls.
        this.fAnticipo = in.readFloat();
        this.fPeso = in.readFloat();
        this.fValor = in.readFloat();
        this.iBul = in.readInt();
        this.uGuidRecInc = in.readString();
        this.vCod = in.readString();
        this.vCodAgeCargo = in.readString();
        this.vCodAgeDes = in.readString();
        this.vCodAgeOri = in.readString();
        this.vCodAgeSol = in.readString();
        this.vCodCli = in.readString();
        this.vCodCliDep = in.readString();
        this.vCodTipoEst = in.readString();
        this.vCodTipoInc = in.readString();
        this.vCodTipoServ = in.readString();
        this.vCodVeh = in.readString();
        this.vCpDes = in.readString();
        this.vCpOri = in.readString();
        this.vDesTipoServ = in.readString();
        this.vDesVeh = in.readString();
        this.vDirDes = in.readString();
        this.vDirOri = in.readString();
        this.vNomCli = in.readString();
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
        this.vHorario = in.readString();
        this.iNumDes = in.readInt();
        this.vRef = in.readString();
        // This flag sits between vRef and the coordinates in the stream, so moving it on either
        // side breaks every later read.
        this.bPermiteInciRep = (in.readByte()==1);
        this.vLatitudDirOri = in.readString();
        this.vLongitudDirOri = in.readString();
        this.vPrevision = in.readString();
        this.vCodEnv = in.readString();
        this.vCodEnvOri = in.readString();
        this.vPinDni = in.readString();
        this.bPinOblig = (in.readByte()==1);
        this.bDniOblig = (in.readByte()==1);
        this.bValidaDni = (in.readByte()==1);
        this.dFecHoraAsigRep = in.readString();
        this.bNomDniOblig = (in.readByte()==1);
        this.vCodPudo = in.readString();
        this.vIdPudo = in.readString();
        this.vRemDirEmails = in.readString();
        this.bPermRecRef = (in.readByte()==1);
        // These three trailing values must stay last and in this order to match the tail of
        // writeToParcel.
        this.fCobro = in.readFloat();
        this.vCodRep = in.readString();
        this.vNomRep = in.readString();
    }

    /**
     * Used by CREATOR. The implicit superclass constructor runs first, then readFromParcel
     * overwrites every field declared here and the inherited uGuid from the Parcel.
     */
    public Recogidas( Parcel in ) {
        readFromParcel(in);
    }

    /**
     * Flattens every field declared in this class plus the inherited uGuid, including fCobro, the
     * coordinates and vPrevision, which getAbstractValues leaves out. Each boolean goes in as one
     * byte, 1 or 0, which readFromParcel compares with 1. The flags argument is not consulted. A
     * field added here must be read at the same position in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uGuid);
        dest.writeByte((byte)(bAutKm?1:0));
        dest.writeByte((byte)(bSabado?1:0));
        dest.writeString(dFecHoraAlta);
        dest.writeString(dFecRec);
        dest.writeFloat(fAnticipo);
        dest.writeFloat(fPeso);
        dest.writeFloat(fValor);
        dest.writeInt(iBul);
        dest.writeString(uGuidRecInc);
        dest.writeString(vCod);
        dest.writeString(vCodAgeCargo);
        dest.writeString(vCodAgeDes);
        dest.writeString(vCodAgeOri);
        dest.writeString(vCodAgeSol);
        dest.writeString(vCodCli);
        dest.writeString(vCodCliDep);
        dest.writeString(vCodTipoEst);
        dest.writeString(vCodTipoInc);
        dest.writeString(vCodTipoServ);
        dest.writeString(vCodVeh);
        dest.writeString(vCpDes);
        dest.writeString(vCpOri);
        dest.writeString(vDesTipoServ);
        dest.writeString(vDesVeh);
        dest.writeString(vDirDes);
        dest.writeString(vDirOri);
        dest.writeString(vNomCli);
        dest.writeString(vNomDes);
        dest.writeString(vNomOri);
        dest.writeString(vNumDes);
        dest.writeString(vNumOri);
        dest.writeString(vObs);
        dest.writeString(vPersContacto);
        dest.writeString(vPisoDes);
        dest.writeString(vPisoOri);
        dest.writeString(vPobDes);
        dest.writeString(vPobOri);
        dest.writeString(vTipoViaDes);
        dest.writeString(vTipoViaOri);
        dest.writeString(vTlfDes);
        dest.writeString(vTlfOri);
        dest.writeString(vHorario);
        dest.writeInt(iNumDes);
        dest.writeString(vRef);
        dest.writeByte((byte)(bPermiteInciRep ?1:0));
        dest.writeString(vLatitudDirOri);
        dest.writeString(vLongitudDirOri);
        dest.writeString(vPrevision);
        dest.writeString(vCodEnv);
        dest.writeString(vCodEnvOri);
        dest.writeString(vPinDni);
        dest.writeByte((byte)(bPinOblig ?1:0));
        dest.writeByte((byte)(bDniOblig ?1:0));
        dest.writeByte((byte)(bValidaDni ?1:0));
        dest.writeString(dFecHoraAsigRep);
        dest.writeByte((byte)(bNomDniOblig ?1:0));
        dest.writeString(vCodPudo);
        dest.writeString(vIdPudo);
        dest.writeString(vRemDirEmails);
        dest.writeByte((byte)(bPermRecRef ?1:0));
        // fCobro, vCodRep and vNomRep are written after all other fields; readFromParcel reads
        // them in this same order at its end.
        dest.writeFloat(fCobro);
        dest.writeString(vCodRep);
        dest.writeString(vNomRep);
    }

    /**
     * Builds a SQLite WHERE clause for rows whose D_FEC_HORA_ASIG_REP falls on yesterday or
     * earlier, or that have no such value. The stored text follows MM/dd/yyyy HH:mm:ss, so
     * characters 7 to 10 are the year, 1 to 2 the month and 4 to 5 the day. Joined with '-' they
     * form yyyy-MM-dd, which compares as plain text in date order.
     */
    public static String getWhereDelete(){
        String strWhere;
        strWhere = "substr(" + Recogidas.D_FEC_HORA_ASIG_REP +",7,4)||'-'||substr(" + Recogidas.D_FEC_HORA_ASIG_REP +",1,2)||'-'||substr(" +
                Recogidas.D_FEC_HORA_ASIG_REP +",4,2)";
        // date('now','-1 day') is computed by SQLite in UTC and has the same yyyy-MM-dd form. With
        // <=, rows from yesterday and earlier match, and rows from today do not.
        strWhere += " <= date('now','-1 day')";
        // ifNull turns NULL into '', so both missing and empty assignment times match. Without it,
        // a NULL column would make the date test NULL and the row would never match.
        strWhere+= " or ifNull(" + Recogidas.D_FEC_HORA_ASIG_REP + ",'') = ''";
        return strWhere;
    }
    /**
     * Returning 0 tells the Parcelable framework that the flattened data contains no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android Parcelable contract looks up this static CREATOR field by name to rebuild
     * instances. createFromParcel delegates to the Parcel constructor, and newArray returns an
     * array of the requested size whose slots are all null.
     */
    public static final Parcelable.Creator<Recogidas> CREATOR = new Parcelable.Creator<Recogidas>() {
        public Recogidas createFromParcel(Parcel in) {
            return new Recogidas(in);
        }

        public Recogidas[] newArray(int size) {
            return new Recogidas[size];
        }
    };


    /**
     * Plain accessors follow, returning each field as stored with no checks. getvCodVeh is the one
     * getter that substitutes a value.
     */
    public String getdFecHoraAlta() {
        return dFecHoraAlta;
    }
    public String getdFecHoraAsigRep() {
        return dFecHoraAsigRep;
    }
    public String getdFecRec() {
        return dFecRec;
    }
    public float getfAnticipo() {
        return fAnticipo;
    }
    public float getfCobro() {
        return fCobro;
    }
    public float getfPeso() {
        return fPeso;
    }
    public float getfValor() {
        return fValor;
    }
    public int getiBul() {
        return iBul;
    }
    public int getiNumDes() {
        return iNumDes;
    }
    public String getuGuidRecInc() {
        return uGuidRecInc;
    }
    public String getvCod() {
        return vCod;
    }
    public String getvCodAgeCargo() {
        return vCodAgeCargo;
    }
    public String getvCodAgeDes() {
        return vCodAgeDes;
    }
    public String getvCodAgeOri() {
        return vCodAgeOri;
    }
    public String getvCodAgeSol() {
        return vCodAgeSol;
    }
    public String getvCodCli() {
        return vCodCli;
    }
    public String getvCodCliDep() {
        return vCodCliDep;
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

    public String getvCodRep() {
        return vCodRep;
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
     * Returns "" for a null vehicle code, so getAbstractValues stores an empty string in V_COD_VEH
     * rather than NULL. getValorCampo reads the field directly and can still return null for it.
     */
    public String getvCodVeh() {
        if(vCodVeh == null)
            return "";
        return vCodVeh;
    }
    public String getvCpDes() {
        return vCpDes;
    }
    public String getvCpOri() {
        return vCpOri;
    }
    public String getvDesTipoServ() {
        return vDesTipoServ;
    }
    public String getvDesVeh() {
        return vDesVeh;
    }
    public String getvDirDes() {
        return vDirDes;
    }
    public String getvDirOri() {
        return vDirOri;
    }
    public String getvHorario() {
        return vHorario;
    }
    public String getvIdPudo() {
        return vIdPudo;
    }
    public String getvLatitudDirOri() {
        return vLatitudDirOri;
    }
    public String getvLongitudDirOri() {
        return vLongitudDirOri;
    }
    public String getvNomCli() {
        return vNomCli;
    }
    public String getvNomDes() {
        return vNomDes;
    }
    public String getvNomOri() {
        return vNomOri;
    }
    public String getvNomRep() {
        return vNomRep;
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
    public String getvPrevision() {
        return vPrevision;
    }
    public String getvRef() {
        return vRef;
    }
    public String getvRemDirEmails() {
        return vRemDirEmails;
    }
    public String getvTipoViaDes() {
        return vTipoViaDes;
    }
    public String getvTipoViaOri() {
        return vTipoViaOri;
    }
    public String getvTlfDes() {
        return vTlfDes;
    }
    public String getvTlfOri() {
        return vTlfOri;
    }
    public boolean isbAutKm() {
        return bAutKm;
    }
    public boolean isbDniOblig() {
        return bDniOblig;
    }
    public boolean isbNomDniOblig() {
        return bNomDniOblig;
    }
    public boolean isbPermRecRef() {
        return bPermRecRef;
    }
    public boolean isbPermiteInciRep() {
        return bPermiteInciRep;
    }
    public boolean isbPinOblig() {
        return bPinOblig;
    }

    public boolean isbSabado() {
        return bSabado;
    }
    public boolean isbValidaDni() {
        return bValidaDni;
    }
    /**
     * Setters store the argument as given, with no trimming, validation or null handling. A null
     * string set here is written as NULL by getAbstractValues, except for the vehicle code, and is
     * returned as null by getValorCampo.
     */
    public void setbAutKm(boolean bAutKm) {
        this.bAutKm = bAutKm;
    }
    public void setbDniOblig(boolean bDniOblig) {
        this.bDniOblig = bDniOblig;
    }
    public void setbNomDniOblig(boolean bNomDniOblig) {
        this.bNomDniOblig = bNomDniOblig;
    }
    public void setbPermRecRef(boolean bPermRecRef) {
        this.bPermRecRef = bPermRecRef;
    }
    public void setbPermiteInciRep(boolean bPermiteInciRep) {
        this.bPermiteInciRep = bPermiteInciRep;
    }
    public void setbPinOblig(boolean bPinOblig) {
        this.bPinOblig = bPinOblig;
    }
    public void setbSabado(boolean bSabado) {
        this.bSabado = bSabado;
    }
    public void setbValidaDni(boolean bValidaDni) {
        this.bValidaDni = bValidaDni;
    }
    public void setdFecHoraAlta(String dFecHoraAlta) {
        this.dFecHoraAlta = dFecHoraAlta;
    }
    public void setdFecHoraAsigRep(String dFecHoraAsigRep) {
        this.dFecHoraAsigRep = dFecHoraAsigRep;
    }
    public void setdFecRec(String dFecRec) {
        this.dFecRec = dFecRec;
    }
    public void setfAnticipo(float fAnticipo) {
        this.fAnticipo = fAnticipo;
    }
    public void setfCobro(float fCobro) {
        this.fCobro = fCobro;
    }
    public void setfPeso(float fPeso) {
        this.fPeso = fPeso;
    }
    public void setfValor(float fValor) {
        this.fValor = fValor;
    }
    public void setiBul(int iBul) {
        this.iBul = iBul;
    }
    public void setiNumDes(int iNumDes) {
        this.iNumDes = iNumDes;
    }
    public void setuGuidRecInc(String uGuidRecInc) {
        this.uGuidRecInc = uGuidRecInc;
    }
    public void setvCod(String vCod) {
        this.vCod = vCod;
    }
    public void setvCodAgeCargo(String vCodAgeCargo) {
        this.vCodAgeCargo = vCodAgeCargo;
    }
    public void setvCodAgeDes(String vCodAgeDes) {
        this.vCodAgeDes = vCodAgeDes;
    }
    public void setvCodAgeOri(String vCodAgeOri) {
        this.vCodAgeOri = vCodAgeOri;
    }
    public void setvCodAgeSol(String vCodAgeSol) {
        this.vCodAgeSol = vCodAgeSol;
    }
    public void setvCodCli(String vCodCli) {
        this.vCodCli = vCodCli;
    }
    public void setvCodCliDep(String vCodCliDep) {
        this.vCodCliDep = vCodCliDep;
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
    public void setvCodRep(String vCodRep) {
        this.vCodRep = vCodRep;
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
     * The vehicle code is stored as given, even null; the substitution with "" happens only when
     * reading through getvCodVeh.
     */
    public void setvCodVeh(String vCodVeh) {
        this.vCodVeh = vCodVeh;
    }
    public void setvCpDes(String vCpDes) {
        this.vCpDes = vCpDes;
    }
    public void setvCpOri(String vCpOri) {
        this.vCpOri = vCpOri;
    }
    public void setvDesTipoServ(String vDesTipoServ) {
        this.vDesTipoServ = vDesTipoServ;
    }
    public void setvDesVeh(String vDesVeh) {
        this.vDesVeh = vDesVeh;
    }
    public void setvDirDes(String vDirDes) {
        this.vDirDes = vDirDes;
    }
    public void setvDirOri(String vDirOri) {
        this.vDirOri = vDirOri;
    }
    public void setvHorario(String vHorario) {
        this.vHorario = vHorario;
    }
    public void setvIdPudo(String vIdPudo) {
        this.vIdPudo = vIdPudo;
    }
    public void setvLatitudDirOri(String vLatitudDirOri) {
        this.vLatitudDirOri = vLatitudDirOri;
    }
    public void setvLongitudDirOri(String vLongitudDirOri) {
        this.vLongitudDirOri = vLongitudDirOri;
    }
    public void setvNomCli(String vNomCli) {
        this.vNomCli = vNomCli;
    }
    public void setvNomDes(String vNomDes) {
        this.vNomDes = vNomDes;
    }
    public void setvNomOri(String vNomOri) {
        this.vNomOri = vNomOri;
    }
    public void setvNomRep(String vNomRep) {
        this.vNomRep = vNomRep;
    }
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
    public void setvPisoDes(String vPisoDes) {
        this.vPisoDes = vPisoDes;
    }
    public void setvPisoOri(String vPisoOri) {
        this.vPisoOri = vPisoOri;
    }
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
    public void setvRemDirEmails(String vRemDirEmails) {
        this.vRemDirEmails = vRemDirEmails;
    }
    public void setvTipoViaDes(String vTipoViaDes) {
        this.vTipoViaDes = vTipoViaDes;
    }
    public void setvTipoViaOri(String vTipoViaOri) {
        this.vTipoViaOri = vTipoViaOri;
    }
    public void setvTlfDes(String vTlfDes) {
        this.vTlfDes = vTlfDes;
    }
    public void setvTlfOri(String vTlfOri) {
        this.vTlfOri = vTlfOri;
    }

    /**
     * Static nested Serializable record of one pickup's guid, code, reference, weight, count,
     * fAnticipo and two flags. It needs no outer Recogidas instance and can go wherever
     * Serializable is required. Its fields are package-private, so code in this package can reach
     * them without the accessors.
     */
    public static class RecogidasRef implements Serializable {

        String strGuid;
        String strRef;
        String strCod;
        float fPeso;
        int iBul;
        /**
         * Not filled from any constructor argument, so a new instance reports false until
         * setRealizada is called.
         */
        boolean bRealizada;
        boolean bPermRecRef;
        float fAnticipo;

        /**
         * fPeso and iBul arrive boxed and are unboxed on assignment, so a null Float or Integer
         * throws NullPointerException here. The argument order is strGuid, strCod, strRef, which
         * differs from the field declaration order, where strRef comes before strCod.
         */
        public RecogidasRef(String strGuid, String strCod, String strRef, Float fPeso, Integer iBul, boolean bPermRecRef, float fAnticipo) {
            this.strGuid = strGuid;
            this.strRef= strRef;
            this.fPeso= fPeso;
            this.iBul=iBul;
            this.bPermRecRef=bPermRecRef;
            this.strCod=strCod;
            this.bRealizada= bRealizada;
            this.fAnticipo = fAnticipo;
        }
        public String getStrCod() {
            return strCod;
        }
        public String getStrGuid() {
            return strGuid;
        }
        public String getStrRef() {
            return strRef;
        }
        public float getfAnticipo() {
            return fAnticipo;
        }

        public float getfPeso() {
            return fPeso;
        }
        public int getiBul() {
            return iBul;
        }
        public boolean isRealizada() {
            return bRealizada;
        }
        public boolean isbPermRecRef() {
            return bPermRecRef;
        }
        /**
         * The only place in this class that changes bRealizada after construction.
         */
        public void setRealizada(boolean realizada) {
            this.bRealizada = realizada;
        }
        public void setStrCod(String strCod) {
            this.strCod = strCod;
        }
        public void setStrGuid(String strGuid) {
            this.strGuid = strGuid;
        }
        public void setStrRef(String strRef) {
            this.strRef = strRef;
        }
        public void setbPermRecRef(boolean bPermRecRef) {
            this.bPermRecRef = bPermRecRef;
        }
        public void setfAnticipo(float fAnticipo) {
            this.fAnticipo = fAnticipo;
        }
        public void setfPeso(float fPeso) {
            this.fPeso = fPeso;
        }
        public void setiBul(int iBul) {
            this.iBul = iBul;
        }
    }
}
