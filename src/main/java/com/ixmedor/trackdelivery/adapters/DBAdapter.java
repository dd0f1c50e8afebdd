/*
 * Wraps one SQLite database file of the app behind a small adapter: callers construct it with a
 * context and a file name, call open or openForThread, run update, delete, insert, query or
 * execSQL through it, and then call close. The schema lives in the SENTENCIAS array, whose length
 * is handed to SQLiteOpenHelper as the database version. A fresh install therefore runs every
 * statement, while an existing install runs only the statements appended since its stored version.
 * Each data method checks the SQLiteDatabase reference set by open and returns -1 or null, or does
 * nothing, when no handle could be obtained. A static counter shared by all instances goes up on
 * each open and down on close.
 */
package com.ixmedor.trackdelivery.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixmedor.trackdelivery.utils.LogManager;

/** Adaptador de base de datos de SQLite. */
public class DBAdapter
{
	/** Indica las sentencias que les tiene que realizar en la base de datos al actualizar el contenido.
	 * El número de sentencias es la versión de la base de datos; al actualizar se lanzan las sentencias a partir de la versión anterior. */
	private static final String[] SENTENCIAS = new String[]
	{
		"CREATE TABLE SIS_VAR ( I_ID int PRIMARY KEY, I_VER int )",
		"INSERT INTO SIS_VAR ( I_ID, I_VER ) VALUES ( '1' , '1' )",
		"CREATE TABLE MSG_PRED ( V_COD nvarchar( 3 ) PRIMARY KEY, V_DES nvarchar ( 250 ), U_GUID uniqueidentifier)",
		"CREATE TABLE SIS_VERSION ( V_NOM_TABLA nvarchar( 50 ) PRIMARY KEY, RV_VERSION bigint, RV_VERSION_ENV bigint, RV_VERSION_ENV_INC bigint, RV_VERSION_ENV_EST bigint, RV_VERSION_REC bigint, RV_VERSION_REC_INC bigint, RV_VERSION_REC_EST bigint , RV_VERSION_ENV_SEG_DIR bigint, RV_VERSION_REC_SEG_DIR bigint, V_FECHA nvarchar(8), RV_VERSION_SERV_URB bigint, RV_VERSION_REC_DES bigint, RV_VERSION_RUTA_DIS bigint, RV_VERSION_RUTA_DIS_GRUPO bigint)",
		"CREATE TABLE ENVIOS ( B_ACUSE bit not null default '0', B_GEST_DES bit not null default '0', B_RETORNO bit not null default '0', B_SABADO bit not null default '0', D_FEC_ENTR datetime not null, D_FECHA datetime not null, F_ANTICIPO float not null default '0', F_COB_CLI float not null default '0', F_PESO float not null default '0', F_PORTE_DEB float not null default '0', F_REEMBOLSO float not null default '0', I_BUL int not null default '1', V_ALBARAN nvarchar( 10 ) not null, V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_DES nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_COD_CLI nvarchar( 5 ), V_COD_CLI_DEP nvarchar( 40 ), V_COD_SAL_RUTA nvarchar( 1 ), V_COD_TIPO_EST nvarchar( 4 ), V_COD_TIPO_INC nvarchar ( 4 ), V_COD_TIPO_SERV nvarchar( 3 ) not null, V_CP_DES nvarchar( 5 ), V_CP_ORI nvarchar( 5 ), V_DES_SAL_RUTA nvarchar( 30 ), V_DES_TIPO_SERV nvarchar( 30 ), V_DIR_DES nvarchar( 60 ), V_DIR_ORI nvarchar( 60 ), V_NOM_CLI nvarchar( 60 ), V_NOM_CLI_DEP nvarchar( 60 ), V_NOM_DES nvarchar( 60 ), V_NOM_ORI nvarchar( 60 ), V_NUM_DES nvarchar( 10 ), V_NUM_ORI nvarchar( 10 ), V_OBS nvarchar( 250 ), V_PISO_DES nvarchar( 5 ), V_PISO_ORI nvarchar( 5 ), V_POB_DES nvarchar( 60 ), V_POB_ORI nvarchar( 60 ), V_TIPO_VIA_DES nvarchar( 5 ), V_TIPO_VIA_ORI nvarchar( 5 ), V_TLF_DES nvarchar( 15 ), V_TLF_ORI nvarchar( 15 ), U_GUID uniqueidentifier, U_GUID_ENV_INC uniqueidentifier, D_FEC_HORA_ASIG_REP datetime, V_PERS_CONTACTO nvarchar(60), V_MENS_ENTR_PDA nvarchar(250), V_HORARIO nvarchar(13), B_FIRMA_OBLIG bit, B_DNI_OBLIG bit, B_PERMITE_INCI_REP bit, B_DIR_DES_MOD_DES bit not null default '0', B_VALIDA_DNI bit not null default '0', V_CAMPO_3 nvarchar(30), V_MENS_ENTR_MOV nvarchar(250), B_ENTR_BUZON_CLI bit not null default '0', B_ENTR_BUZON_CLI_DEP bit not null default '0', B_TODOS_BULTOS_LEIDOS bit not null default '0', V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, constraint PK_ENVIOS primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN ))",
		"create index IDX_GUID_ENV ON ENVIOS (U_GUID ASC)",
		"CREATE TABLE RECOGIDAS ( B_AUT_KM bit not null default '0', B_SABADO bit not null default '0', D_FEC_HORA_ALTA datetime, D_FEC_REC datetime, F_ANTICIPO float default '0', F_PESO float not null default '0', F_VALOR float not null default '0', I_BUL int not null default '1', V_REF nvarchar(30), V_COD nvarchar( 10 ), V_COD_AGE_CARGO nvarchar( 6 ), V_COD_AGE_DES nvarchar( 6 ), V_COD_AGE_ORI nvarchar( 6 ), V_COD_AGE_SOL nvarchar( 6 ), V_COD_CLI nvarchar( 5 ), V_COD_REP nvarchar( 5 ), V_COD_TIPO_EST nvarchar ( 4 ), V_COD_TIPO_INC nvarchar ( 4 ), V_COD_TIPO_SERV nvarchar( 3 ), V_COD_VEH nvarchar( 3 ), V_CP_DES nvarchar( 5 ), V_CP_ORI nvarchar( 5 ), V_DES_TIPO_SERV nvarchar( 30 ), V_DES_VEH nvarchar( 60 ), V_DIR_DES nvarchar( 60 ), V_DIR_ORI nvarchar( 60 ), V_NOM_CLI nvarchar( 60 ), V_NOM_DES nvarchar( 60 ), V_NOM_ORI nvarchar( 60 ), V_NOM_REP nvarchar( 60 ), V_NUM_DES nvarchar( 10 ), V_NUM_ORI nvarchar( 10 ), V_OBS nvarchar( 250 ), V_PERS_CONTACTO nvarchar( 60 ), V_PISO_DES nvarchar( 5 ), V_PISO_ORI nvarchar( 5 ), V_POB_DES nvarchar( 60 ), V_POB_ORI nvarchar( 60 ), V_TIPO_VIA_DES nvarchar( 5 ), V_TIPO_VIA_ORI nvarchar( 5 ), V_COD_CLI_DEP nvarchar(40), I_NUM_DES int not null default '1', V_HORARIO nvarchar(28), V_TLF_DES nvarchar( 15 ), V_TLF_ORI nvarchar( 15 ), U_GUID uniqueidentifier, U_GUID_REC_INC uniqueidentifier, B_PERMITE_INCI_REP bit, V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, constraint PK_RECOGIDAS primary key ( V_COD ))",
		"create index IDX_GUID_REC ON RECOGIDAS (U_GUID ASC)",
		"CREATE TABLE SERV_URB (V_COD_AGE nvarchar(6) not null, V_COD_SERV nvarchar(7) not null, I_ID int not null, V_EMPRESA nvarchar(60), V_DIR nvarchar(60), V_TIPO_VIA nvarchar(5), V_NUM nvarchar(10), V_PISO nvarchar(5), V_POB nvarchar(60), V_PERS_CONTACTO nvarchar(60), V_TLF nvarchar(15) null, F_KMS float not null, D_FEC_HORA_ALTA datetime, V_COD_USU_ALTA nvarchar(5), V_COD_CLI_ALTA nvarchar(5), V_COD_CLI_DEP_ALTA nvarchar(40), U_GUID uniqueidentifier null, V_COD_REP nvarchar(5), V_OBS nvarchar(250), V_CP nvarchar(5) null, V_OBS_INCI nvarchar(250) null, V_NOM_ENTR nvarchar(60), V_DNI_ENTR nvarchar(15), D_FEC_HORA_ENTR datetime, V_OBS_ENTR nvarchar(250), B_ACEPTADO_REP bit not null, V_COD_PRIOR nvarchar(2), V_DES_PRIOR nvarchar(60), I_TOTAL int, V_COD_CLI varchar(5), V_COD_CLI_DEP varchar(40), V_NOM_CLI varchar(60), V_NOM_CLI_DEP varchar(60), U_GUID_SERV uniqueidentifier, V_NOM_COMPR_SERV nvarchar(60), V_DNI_COMPR_SERV nvarchar(15), V_COD_VEH nvarchar( 3 ), constraint PK_SERV_URB primary key ( V_COD_AGE, V_COD_SERV, I_ID ))",
		"CREATE TABLE ENVIOS_USU ( B_ACUSE bit not null default '0', B_GEST_DES bit not null default '0', B_RETORNO bit not null default '0', B_SABADO bit not null default '0', D_FEC_ENTR datetime not null, D_FECHA datetime not null, F_ANTICIPO float not null default '0', F_COB_CLI float not null default '0', F_PESO float not null default '0', F_PORTE_DEB float not null default '0', F_REEMBOLSO float not null default '0', I_BUL int not null default '1', V_ALBARAN nvarchar( 10 ) not null, V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_DES nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_COD_CLI nvarchar( 5 ), V_COD_CLI_DEP nvarchar( 40 ), V_COD_SAL_RUTA nvarchar( 1 ), V_COD_TIPO_EST nvarchar( 4 ), V_COD_TIPO_INC nvarchar ( 4 ), V_COD_TIPO_SERV nvarchar( 3 ) not null, V_CP_DES nvarchar( 5 ), V_CP_ORI nvarchar( 5 ), V_DES_SAL_RUTA nvarchar( 30 ), V_DES_TIPO_SERV nvarchar( 30 ), V_DIR_DES nvarchar( 60 ), V_DIR_ORI nvarchar( 60 ), V_NOM_CLI nvarchar( 60 ), V_NOM_CLI_DEP nvarchar( 60 ), V_NOM_DES nvarchar( 60 ), V_NOM_ORI nvarchar( 60 ), V_NUM_DES nvarchar( 10 ), V_NUM_ORI nvarchar( 10 ), V_OBS nvarchar( 250 ), V_PISO_DES nvarchar( 5 ), V_PISO_ORI nvarchar( 5 ), V_POB_DES nvarchar( 60 ), V_POB_ORI nvarchar( 60 ), V_TIPO_VIA_DES nvarchar( 5 ), V_TIPO_VIA_ORI nvarchar( 5 ), V_TLF_DES nvarchar( 15 ), V_TLF_ORI nvarchar( 15 ), U_GUID uniqueidentifier, U_GUID_ENV_INC uniqueidentifier, B_FIRMA_OBLIG bit, B_DNI_OBLIG bit, V_HORARIO nvarchar(13), D_FEC_HORA_ASIG_REP datetime, V_PERS_CONTACTO nvarchar(60), V_MENS_ENTR_PDA nvarchar(250), B_PERMITE_INCI_REP bit, B_DIR_DES_MOD_DES bit not null default '0', B_VALIDA_DNI bit not null default '0', V_CAMPO_3 nvarchar(30), V_MENS_ENTR_MOV nvarchar(250), B_ENTR_BUZON_CLI bit not null default '0', B_ENTR_BUZON_CLI_DEP bit not null default '0', B_TODOS_BULTOS_LEIDOS bit not null default '0', V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, constraint PK_ENVIOS_USU primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN ))",
		"CREATE TABLE ENV_PREASIGNACIONES ( V_COD_AGE_CARGO nvarchar( 6 ), V_COD_AGE_ORI nvarchar( 6 ), V_ALBARAN nvarchar ( 10 ), V_COD_RUTA_DIS nvarchar( 5 ), B_ASIGNADO bit not null default '0', U_GUID uniqueidentifier, constraint PK_ENV_PREASIGNACIONES primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN ))",
		"CREATE TABLE ENVIOS_RUTA_DIS_NO_ASIGNABLES ( V_COD_AGE_CARGO nvarchar( 6 ), V_ALBARAN nvarchar ( 10 ), D_FECHA datetime not null, constraint PK_ENVIOS_RUTA_DIS_NO_ASIGNABLES primary key ( V_COD_AGE_CARGO, V_ALBARAN ))",
		"CREATE TABLE REC_DESTINOS (V_COD_REC nvarchar(10), V_NOM nvarchar(60), V_POB nvarchar(60), V_TIPO_VIA nvarchar(5), V_DIR nvarchar(60), V_NUM nvarchar(10), V_PISO nvarchar(5), V_TLF nvarchar(15), V_COD_TIPO_SERV nvarchar(3), RV_VERSION_REC bigint, RV_VERSION_REC_DES bigint, U_GUID uniqueidentifier, I_ID int)",
		"CREATE TABLE AGENCIAS ( V_COD nvarchar( 6 ), V_NOM nvarchar( 60 ), V_RUTA_ENC nvarchar( 3 ), U_GUID uniqueidentifier, constraint PK_AGENCIAS primary key ( V_COD ))",
		"CREATE TABLE REPARTIDORES (V_COD nvarchar(5) PRIMARY KEY, V_NOM nvarchar(60), V_TLFS nvarchar(30), U_GUID uniqueidentifier , B_ACTIVO bit not null default '0')",
		"CREATE TABLE TIPO_SERV ( V_COD nvarchar( 3 ), V_DES nvarchar ( 30 ), B_PRIORITARIO bit not null default '0', U_GUID uniqueidentifier, constraint PK_TIPO_SERV primary key ( V_COD ))",
		"CREATE TABLE TIPO_ESTADOS ( V_COD nvarchar( 4 ) PRIMARY KEY, V_DES nvarchar ( 30 ), U_GUID uniqueidentifier)",
		"CREATE TABLE TIPO_INCIDENCIAS ( V_COD nvarchar( 4 ) PRIMARY KEY, V_DES nvarchar ( 100 ), B_ACTIVA bit,  V_APLICABLE nvarchar ( 1 ), U_GUID uniqueidentifier, B_MOVILIDAD bit, B_REQUIERE_OBS bit not null default '0', B_SOLO_ADMI_PLAT bit not null default '0')",
		"CREATE TABLE PUNTO_LECT ( V_COD nvarchar( 6 ) PRIMARY KEY, V_DES nvarchar( 60 ), B_ACTIVO bit, B_TRACKING bit, B_SOLO_ADMIN bit, U_GUID uniqueidentifier , B_MOVILIDAD bit, V_COD_GRUPO nvarchar( 5 ))",
		"CREATE TABLE VEHICULOS (V_COD nvarchar(3), V_DES nvarchar(60) PRIMARY KEY, U_GUID uniqueidentifier, V_COD_ARTI_1 nvarchar(4), V_COD_ARTI_2 nvarchar(4), V_COD_ARTI_3 nvarchar(4), V_COD_ARTI_4 nvarchar(4), V_COD_ARTI_5 nvarchar(4), V_COD_ARTI_6 nvarchar(4), V_COD_ARTI_7 nvarchar(4), V_COD_ARTI_8 nvarchar(4), V_COD_ARTI_9 nvarchar(4), V_COD_ARTI_10 nvarchar(4))",
		"CREATE TABLE REP_MENSAJES ( V_MENSAJE nvarchar( 250 ) , B_LEIDO bit, U_GUID uniqueidentifier PRIMARY KEY, D_FEC_HORA_ALTA datetime )",
		"CREATE TABLE REP_MENSAJES_CHAT ( V_MENSAJE nvarchar( 250 ) , B_LEIDO bit, U_GUID uniqueidentifier PRIMARY KEY, D_FEC_HORA_ALTA datetime, V_SENT nvarchar( 1 ) )",
		"CREATE TABLE SERV_ARTI_CONFORME_CLI (U_GUID uniqueidentifier, V_COD_AGE nvarchar(6), V_COD_SERV nvarchar(7), V_COD_ARTI nvarchar(4), F_UNIDADES float, constraint PK_SERV_ARTI_CONFORME_CLI primary key ( V_COD_AGE, V_COD_SERV, V_COD_ARTI ) )",
		"CREATE TABLE VAR_GEN ( V_NOM nvarchar( 15 ), V_VALOR nvarchar( 500 ), U_GUID uniqueidentifier, constraint PK_VAR_GEN primary key ( V_NOM ))",
		"CREATE TABLE VAR_GEN_DET_AMPL_ENVIOS ( V_CAMPO nvarchar( 30 ), V_DES nvarchar( 60 ), B_VISIBLE bit not null default '1', U_GUID uniqueidentifier, constraint PK_VAR_GEN_DET_AMPL_ENVIOS primary key ( V_CAMPO ))",
		"CREATE TABLE VAR_GEN_DET_AMPL_RECOGIDAS ( V_CAMPO nvarchar( 30 ), V_DES nvarchar( 60 ), B_VISIBLE bit not null default '1', U_GUID uniqueidentifier, constraint PK_VAR_GEN_DET_AMPL_RECOGIDAS primary key ( V_CAMPO ))",
		"CREATE TABLE VAR_GEN_TIPO_ACTU_TIPO_INCI ( V_COD_TIPO_ACTU nvarchar( 4 ), V_COD_TIPO_INC nvarchar( 4 ), B_NO_ENTREGAR bit not null default '0', U_GUID uniqueidentifier, constraint PK_VAR_GEN_TIPO_ACTU_TIPO_INCI primary key ( V_COD_TIPO_ACTU, V_COD_TIPO_INC ))",
		"CREATE TABLE ORDEN_REPARTO (U_GUID uniqueidentifier PRIMARY KEY, I_ORDEN int not null default '0', D_FECHA datetime)",
		"CREATE TABLE REP_PLAN_RUTA ( U_GUID_SERV uniqueidentifier, V_TIPO_SERV nvarchar( 1 ), I_ORDEN int not null default '0', V_LATITUD nvarchar( 15 ), V_LONGITUD nvarchar( 15 ), D_FEC_HORA_INI datetime, D_FEC_HORA_FIN datetime, constraint PK_REP_PLAN_RUTA primary key ( U_GUID_SERV, I_ORDEN ))",
		"CREATE TABLE REP_PLAN_RUTA_COOR ( I_ORDEN_RPR int not null default '0', I_ORDEN int not null default '0', V_LATITUD nvarchar( 15 ), V_LONGITUD nvarchar( 15 ), constraint PK_REP_PLAN_RUTA_COOR primary key ( I_ORDEN_RPR, I_ORDEN ))",
		"CREATE TABLE POBLA_TRACKING (V_CP nvarchar(6), V_COD_AGE nvarchar(6), constraint PK_POBLA_TRACKING primary key ( V_CP ))",
		"CREATE TABLE RUTAS_DISTRIBUCION ( V_COD nvarchar( 5 ), V_DES nvarchar ( 60 ), V_DES_2 nvarchar ( 60 ), V_COD_GRUPO_RUTA_DIS nvarchar ( 5 ), V_DES_GRUPO_RUTA_DIS nvarchar ( 60 ), U_GUID uniqueidentifier, V_COD_PUN_LEC nvarchar ( 6 ), constraint PK_RUTAS_DISTRIBUCION primary key ( V_COD ))",
		"CREATE TABLE RUTAS_DIS_CP ( V_COD_RUT_DIS nvarchar( 5 ), V_CP_INI nvarchar ( 5 ), V_CP_FIN nvarchar ( 5 ), U_GUID uniqueidentifier, constraint PK_RUTAS_DIS_CP primary key ( V_COD_RUT_DIS, V_CP_INI, V_CP_FIN ))",
		"CREATE TABLE RUTAS_DIS_TIPO_SERV ( V_COD_RUT_DIS nvarchar( 5 ), V_COD_TIPO_SERV nvarchar ( 3 ), U_GUID uniqueidentifier, constraint PK_RUTAS_DIS_TIPO_SERV primary key ( V_COD_RUT_DIS, V_COD_TIPO_SERV ))",
		"CREATE TABLE AGE_ZONAS_DISTRIBUCION ( V_COD_AGE_DES nvarchar( 6 ) PRIMARY KEY, V_ZONA nvarchar( 60 ), U_GUID uniqueidentifier )",
		"CREATE TABLE SINC_ENTREGA_ENVIOS ( V_NOM nvarchar( 60 ), V_DNI nvarchar ( 15 ), V_OBS nvarchar ( 100 ), U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime , V_TIPO_ENTR nvarchar( 1 ), V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, I_BUL int, F_PESO float not null default '0')",
		"CREATE TABLE SINC_ENTREGA_ENVIOS_PARCIAL ( V_NOM nvarchar( 60 ), V_DNI nvarchar ( 15 ), V_OBS nvarchar ( 100 ), U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime , V_TIPO_ENTR nvarchar( 1 ), V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, I_BUL int, F_PESO float not null default '0')",
		"CREATE TABLE SINC_ENTREGA_ENVIOS_USU ( V_NOM nvarchar( 60 ), V_DNI nvarchar ( 15 ), V_OBS nvarchar ( 100 ), U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime, V_TIPO_ENTR nvarchar( 1 ) , V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, I_BUL int, F_PESO float not null default '0')",
		"CREATE TABLE SINC_ENVIOS_REPARTO ( U_GUID uniqueidentifier PRIMARY KEY, U_GUID_ENV uniqueidentifier, D_FEC datetime)",
		"CREATE TABLE SINC_ENVIOS_INCIDENCIA ( U_GUID uniqueidentifier PRIMARY KEY, U_GUID_ENV uniqueidentifier, V_COD nvarchar( 4 ), D_FEC datetime, V_OBS nvarchar(1000), V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0)",
		"CREATE TABLE SINC_FIRMAS ( U_GUID uniqueidentifier PRIMARY KEY, T_FIRMA ntext )",
		"CREATE TABLE SINC_DOC_CAP ( U_GUID uniqueidentifier, constraint PK_SINC_DOC_CAP primary key ( U_GUID ))",
		"CREATE TABLE SINC_COMPROBANTES ( U_GUID uniqueidentifier, V_COD_USU nvarchar(5), V_COD_AGE nvarchar(6), constraint PK_SINC_COMPROBANTES primary key ( U_GUID ))",
		"CREATE TABLE SINC_GRABA_TRAZA_ENVIO ( U_GUID uniqueidentifier PRIMARY KEY, V_ENVIO nvarchar( 28 ), V_COD_PUN_LEC nvarchar ( 6 ), D_FECHA_HORA datetime , V_COD_USU_ALTA nvarchar(5))",
		"CREATE TABLE SINC_ASIGNA_REP_ENVIO ( U_GUID uniqueidentifier PRIMARY KEY, V_ENVIO nvarchar( 28 ), D_FEC_HORA_ASIG_REP datetime , V_COD_REP nvarchar(5), I_PROCESO int not null default '0')",
		"CREATE TABLE SINC_PRE_ASIGNA_REP_ENVIO ( U_GUID uniqueidentifier PRIMARY KEY, V_COD_AGE_CARGO nvarchar( 6 ), V_ALBARAN nvarchar( 10 ), V_COD_RUTA_DIS nvarchar( 5 ), D_FEC_HORA_ALTA datetime )",
		"CREATE TABLE SINC_RECOGIDAS_REPARTO ( U_GUID uniqueidentifier PRIMARY KEY, U_GUID_REC uniqueidentifier, D_FEC datetime)",
		"CREATE TABLE SINC_RECOGIDAS_INCIDENCIA ( U_GUID uniqueidentifier PRIMARY KEY, U_GUID_REC uniqueidentifier, V_COD nvarchar( 4 ), D_FEC datetime, V_OBS nvarchar(1000), V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0)",
		"CREATE TABLE SINC_RECOGIDAS_LEIDAS ( U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime)",
		"CREATE TABLE SINC_RECOGIDAS_REALIZADAS ( V_NOM nvarchar( 60 ), V_DNI nvarchar ( 15 ), V_OBS nvarchar ( 100 ), U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime, I_BUL int, F_PESO float not null default '0')",
		"CREATE TABLE SINC_FIRMAS_REC ( U_GUID uniqueidentifier PRIMARY KEY, T_FIRMA ntext )",
		"CREATE TABLE SINC_DOC_CAP_REC ( U_GUID uniqueidentifier, constraint PK_SINC_DOC_CAP_REC primary key ( U_GUID ))",
		"CREATE TABLE SINC_NUEVO_SERV_URB (V_EMPRESA nvarchar (60), V_CP nvarchar (5), V_POB nvarchar (60), V_DIR nvarchar(60), D_FEC_HORA_ALTA datetime not null, V_PERS_CONTACTO nvarchar(60), V_TLF nvarchar(15),V_COD_AGE nvarchar(6), I_ID_EMPR int, V_COD_SERV nvarchar(7), V_COD_REP_ALTA nvarchar(5), V_NUM nvarchar(10), V_TIPO_VIA nvarchar(5), F_KMS float, V_OBS nvarchar(250), V_PISO nvarchar(5), U_GUID uniqueidentifier, constraint PK_SINC_NUEVO_SERV_URB primary key ( U_GUID ))",
		"CREATE TABLE SINC_REASIGNA_REP_SERV_URB ( U_GUID uniqueidentifier PRIMARY KEY, V_COD_REP nvarchar(5))",
		"CREATE TABLE SINC_ENTREGA_SERV_URB ( V_NOM_ENTR nvarchar( 60 ), V_DNI_ENTR nvarchar ( 15 ), V_OBS_ENTR nvarchar ( 100 ), V_OBS_INCI nvarchar ( 100 ), U_GUID uniqueidentifier PRIMARY KEY, D_FEC_HORA_ENTR datetime )",
		"CREATE TABLE SINC_ACEPTA_SERV_URB ( U_GUID uniqueidentifier PRIMARY KEY)",
		"CREATE TABLE SINC_FIRMAS_SERV_URB ( U_GUID uniqueidentifier PRIMARY KEY, T_FIRMA ntext )",
		"CREATE TABLE SINC_SERV_URB_INCIDENCIA ( U_GUID uniqueidentifier PRIMARY KEY, V_OBS_INCI nvarchar( 250 ))",
		"CREATE TABLE SINC_FIRMAS_SERVICIOS ( U_GUID uniqueidentifier PRIMARY KEY, T_FIRMA ntext )",
		"CREATE TABLE SINC_SERV_COMPROBANTES ( U_GUID uniqueidentifier PRIMARY KEY, V_NOM nvarchar(60), V_DNI nvarchar(15))",
		"CREATE TABLE SINC_SERV_ARTI_CONFORME_CLI (V_COD_SERV nvarchar(7), V_COD_ARTI nvarchar(4), F_UNIDADES float, U_GUID uniqueidentifier PRIMARY KEY)",
		"CREATE TABLE DETALLE_INCIDENCIAS ( U_GUID_INCI uniqueidentifier, U_GUID_ENVREC uniqueidentifier, V_NOM_FIC nvarchar( 30 ), V_OBS nvarchar( 250 ), B_SINC bit, V_TABLA nvarchar( 20 ), constraint PK_DETALLE_INCIDENCIAS primary key ( U_GUID_ENVREC, V_NOM_FIC ))",
		"CREATE TABLE SINC_MENSAJES ( V_MENSAJE nvarchar( 250 ), D_FEC datetime PRIMARY KEY)",
		"CREATE TABLE SINC_MENSAJES_LEIDOS ( U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime)",
		"CREATE TABLE SINC_POSICION_GPS ( V_LATITUD nvarchar( 15 ) , V_LONGITUD nvarchar( 15 ), D_FEC datetime PRIMARY KEY)",
		"CREATE TABLE PUNTO_LECT_RUTA_ENC ( V_COD_PUN_LEC nvarchar( 6 ), V_RUTA_ENC nvarchar( 3 ), U_GUID uniqueidentifier, constraint PK_PUNTO_LECT_RUTA_ENC primary key ( V_COD_PUN_LEC, V_RUTA_ENC ))",
		"CREATE TABLE SINC_SACAS_LEIDAS ( V_COD_AGE nvarchar( 6 ), V_ID_SACA nvarchar( 3 ), V_COD_PUN_LEC nvarchar( 6 ), D_FEC_HORA_LEC datetime, U_GUID uniqueidentifier, constraint PK_SINC_SACAS_LEIDAS primary key ( V_COD_AGE, V_ID_SACA, V_COD_PUN_LEC, D_FEC_HORA_LEC ))",
		"ALTER TABLE SINC_ENVIOS_INCIDENCIA ADD D_FEC_HORA_CONCERT datetime ",
		"ALTER TABLE SINC_RECOGIDAS_INCIDENCIA ADD D_FEC_HORA_CONCERT datetime ",
		"ALTER TABLE SINC_ENTREGA_ENVIOS_PARCIAL ADD V_MOTIVO nvarchar( 15 ) ",
		"ALTER TABLE ENVIOS ADD V_REF nvarchar( 30 ) ",
		"ALTER TABLE ENVIOS ADD V_REF_2 nvarchar( 50 ) ",
		"ALTER TABLE ENVIOS ADD V_REF_3 nvarchar( 50 ) ",
		"ALTER TABLE ENVIOS_USU ADD V_REF nvarchar( 30 ) ",
		"ALTER TABLE ENVIOS_USU ADD V_REF_2 nvarchar( 50 ) ",
		"ALTER TABLE ENVIOS_USU ADD V_REF_3 nvarchar( 50 ) ",
		
		"CREATE TABLE SINC_CONTROL_KILOS ( U_GUID uniqueidentifier, V_ENVIO nvarchar ( 24 ), V_COD_PUN_LEC nvarchar ( 6 ), D_FECHA_HORA datetime, F_PESO float, F_ALTO float, F_ANCHO float, F_LARGO float " 
		+ ", constraint PK_SINC_CONTROL_KILOS primary key ( U_GUID ))",
		
		"ALTER TABLE TIPO_INCIDENCIAS ADD B_VERIFICA_LLAMADA bit not null default '0' ",
		"ALTER TABLE SINC_ENVIOS_INCIDENCIA ADD B_LLAMADA_VERIFICADA bit not null default '0' ",
		"ALTER TABLE SINC_RECOGIDAS_INCIDENCIA ADD B_LLAMADA_VERIFICADA bit not null default '0' ",
		
		"CREATE TABLE SINC_ENVIO_LOG ( U_GUID uniqueidentifier, D_FEC_HORA_ENVIO_LOG datetime, V_SERIAL nvarchar ( 128 ), constraint PK_SINC_ENVIO_LOG primary key ( U_GUID ))",
		
		// En esta tabla cargo variables generales de administración.
		"create table SIS_VAR_ADM ( V_NOM nvarchar( 15 ), V_VALOR nvarchar( 500 ), U_GUID uniqueidentifier, constraint PK_SIS_VAR_ADM primary key ( V_NOM ))",
		
		"ALTER TABLE ENVIOS ADD I_BULTOS_LEIDOS int not null default '0' ",
		"ALTER TABLE ENVIOS_USU ADD I_BULTOS_LEIDOS int not null default '0' ",
		
		// Envíos
		"ALTER TABLE ENVIOS ADD V_FRANJA_HORARIA nvarchar( 1 ) ",
		"ALTER TABLE ENVIOS_USU ADD V_FRANJA_HORARIA nvarchar( 1 ) ",
		// Recogidas
		"ALTER TABLE RECOGIDAS ADD V_COD_ENV nvarchar( 22 ) ",
		"create table VAR_GEN_MOT_INC_REC_FALLIDA ( I_ID int not null, V_MOTIVO nvarchar( 250 ), U_GUID uniqueidentifier, constraint PK_VAR_GEN_MOT_INC_REC_FALLIDA primary key ( I_ID ))",
		"ALTER TABLE PUNTO_LECT ADD V_TIPO nvarchar( 2 ) ",
		"ALTER TABLE ENVIOS ADD V_PIN_DNI nvarchar( 8 ) ",
		"ALTER TABLE ENVIOS ADD B_PIN_OBLIG bit not null default '0' ",
		"ALTER TABLE ENVIOS_USU ADD V_PIN_DNI nvarchar( 8 ) ",
		"ALTER TABLE ENVIOS_USU ADD B_PIN_OBLIG bit not null default '0' ",
		"ALTER TABLE RECOGIDAS ADD V_PIN_DNI nvarchar( 8 ) ",
		"ALTER TABLE RECOGIDAS ADD B_PIN_OBLIG bit not null default '0' ",
		"ALTER TABLE RECOGIDAS ADD B_DNI_OBLIG bit not null default '0' ",
		"ALTER TABLE RECOGIDAS ADD B_VALIDA_DNI bit not null default '0' ",
		"ALTER TABLE RECOGIDAS ADD D_FEC_HORA_ASIG_REP datetime ",
		"ALTER TABLE ENVIOS_USU ADD V_COD_USU_ALTA_EST nvarchar( 5 ) ",
		"ALTER TABLE SINC_RECOGIDAS_REALIZADAS ADD V_LATITUD nvarchar( 15 ) ",
		"ALTER TABLE SINC_RECOGIDAS_REALIZADAS ADD V_LONGITUD nvarchar( 15 ) ",
		"ALTER TABLE ENVIOS ADD B_NOM_DNI_OBLIG bit not null default '0' ",
		"ALTER TABLE ENVIOS_USU ADD B_NOM_DNI_OBLIG bit not null default '0' ",
		"ALTER TABLE RECOGIDAS ADD B_NOM_DNI_OBLIG bit not null default '0' ",
		"ALTER TABLE ENVIOS ADD V_COD_PUDO nvarchar(4)",
		"ALTER TABLE ENVIOS ADD V_ID_PUDO nvarchar(64)",
		"ALTER TABLE ENVIOS_USU ADD V_COD_PUDO nvarchar(4)",
		"ALTER TABLE ENVIOS_USU ADD V_ID_PUDO nvarchar(64)",
		"ALTER TABLE RECOGIDAS ADD V_COD_PUDO nvarchar(4)",
		"ALTER TABLE RECOGIDAS ADD V_ID_PUDO nvarchar(64)",
		"ALTER TABLE SINC_RECOGIDAS_REALIZADAS ADD V_TIPO_REC nvarchar(1)",
		"CREATE TABLE LIQ_DIARIA_REP (V_SERVICIO nvarchar(22) not null,V_TIPO nvarchar(1) not null, V_COD_TIPO_SERV nvarchar(3), V_DES_TIPO_SERV nvarchar(30), D_FECHA datetime not null, F_PRECIO float not null, V_NOM nvarchar(60), V_DIR nvarchar(60), V_NUM nvarchar(10), V_PISO nvarchar(5), V_POB nvarchar(60), V_CP nvarchar(5),"
        + " U_GUID uniqueidentifier, constraint PK_LIQ_DIARIA_REP primary key ( V_SERVICIO, D_FECHA ))",
		"CREATE TABLE CARGOS (V_COD nvarchar(10) not null,"
			+ " V_COD_TIPO_CAR nvarchar(4) not null,"
			+ " V_DES nvarchar(60), D_FECHA datetime,"
			+ " V_COD_ENVIO nvarchar(22), V_COD_REC nvarchar(10), F_PRECIO_REP float, F_PRECIO_REP_IMP float, F_PRECIO_SOP float, F_PRECIO_SOP_IMP float,"
			+ "  F_UNIDADES float, B_ANULADO bit not null default 0, U_GUID uniqueidentifier,"
			+ " constraint PK_CARGOS primary key ( U_GUID ))",
		"ALTER TABLE ENVIOS ADD V_DES_DIR_EMAILS nvarchar(150) ",
		"ALTER TABLE ENVIOS_USU ADD V_DES_DIR_EMAILS nvarchar(150) ",
		"ALTER TABLE RECOGIDAS ADD V_REM_DIR_EMAILS nvarchar(150) ",
		// Código del envío origen de la recogida de devolución.
		"ALTER TABLE RECOGIDAS ADD V_COD_ENV_ORI nvarchar( 22 ) ", 
		"ALTER TABLE ENVIOS ADD B_NOM_OBLIG bit not null default 0",
		"ALTER TABLE ENVIOS ADD B_NOM_PIN_OBLIG bit not null default 0",
		"ALTER TABLE ENVIOS ADD B_DNI_PIN_OBLIG not null default 0",
		"ALTER TABLE ENVIOS_USU ADD B_NOM_OBLIG bit not null default 0",
		"ALTER TABLE ENVIOS_USU ADD B_NOM_PIN_OBLIG bit not null default 0",
		"ALTER TABLE ENVIOS_USU ADD B_DNI_PIN_OBLIG not null default 0",
		"select 1",
		// Tabla de días festivos.
		"CREATE TABLE DIAS_FIESTA (D_FECHA datetime PRIMARY KEY)",
		"CREATE TABLE VAR_GEN_DNI_NO_VALIDOS (V_DNI nvarchar( 15 ) not null, U_GUID uniqueidentifier, constraint PK_VAR_GEN_DNI_NO_VALIDOS primary key ( V_DNI ))",
		"ALTER TABLE AGENCIAS ADD B_ACTIVA bit not null default '0' ",
		"CREATE TABLE CIERRE_CARGAS (V_COD_AGE  nvarchar(6) not null, D_FECHA datetime,D_FEC_HORA_ALTA datetime, V_COD_USU_ALTA nvarchar(5), U_GUID uniqueidentifier ,constraint PK_CIERRE_CARGAS primary key ( V_COD_AGE, D_FECHA))",
		"ALTER TABLE RECOGIDAS ADD B_PERM_REC_REF bit not null default 0",
		// Bultos leídos en la entrega del envío.
		"create table ENV_TRAZ_REP ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, V_BUL nvarchar(3), constraint PK_ENV_TRAZ_REP primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL ))",
	};

	/** Nombre de la base de datos. */
	private final String databaseName;
	/** Contador de aperturas de la base de datos. */
	private static int iContadorAperturas = 0;
	/** Indica si la base de datos se utiliza con el modo de bloqueo. */
	private boolean boModoLock;
	/** Controla la base de datos local. */
	private SQLiteDatabase db;
	/** Control de contexto. */
	private final Context context;
	/** Funcionalidad de base de datos. */
	private final DatabaseHelper dbHelper;
    
	/** Constructor de la clase.
	* @param context Contexto de la aplicación para la cual es necesario crear este control de base de datos.
	* @param databaseName Base de datos con la cual se crea el adaptador.
	*/
	public DBAdapter( Context context, String databaseName )
	{
		// Only the helper is built here; SQLiteOpenHelper does not open or create the file until
		// getWritableDatabase or getReadableDatabase is called from open, so constructing an
		// adapter leaves the file untouched.
		LogManager.getInstance().logDebug( "Creando nueva instancia de la base de datos " + databaseName + ".");
		// Kept so getContext can return it and the error logs in open can report it when a handle
		// cannot be obtained.
		this.context = context;
		this.databaseName = databaseName;
		// The helper is bound to databaseName, so adapters built with the same name work on the
		// same file, although each one builds its own helper instance.
		dbHelper = new DatabaseHelper( context, databaseName );
	}

	/**
	 * Abre la base de datos en modo bloqueante.
	 *
	 * @param modoEscritura true para abrir la base en modo escritura y false en otro caso.
	 * @return Base de datos local con el modificador de acceso.
	 * @throws SQLException Excepción ocurrida en el tratamiento de la base de datos.
	 */
	public DBAdapter openForThread( boolean modoEscritura ) throws SQLException 
	{
		// Follows the same path as open(boolean); the only difference is that boModoLock ends up
		// true, which the private open records before it asks the helper for a handle.
		return this.open( modoEscritura, true );
	}

	/**
	 * Abre la base de datos en modo no bloqueante.
	 *
	 * @param modoEscritura true si se quiere abrir la base de datos en modo escritura y false en otro caso.
	 * @return Base de datos local con el modificador de acceso.
	 * @throws SQLException Excepción ocurrida en el tratamiento de la base de datos.
	 */
	public DBAdapter open( boolean modoEscritura ) throws SQLException 
	{
		// Passes false for modoBloqueante; see the private open for how the handle is obtained and
		// how the shared counter moves.
		return this.open( modoEscritura, false );
	}

	/**
	 * @param modoEscritura true si se quiere abrir la base de datos en modo escritura y false en otro caso.
	 * @param modoBloqueante Indica si es necesario abrir la base de datos en modo bloqueante.
	 * @return La propia base de datos.
	 * @throws SQLException Excepción ocurrida al tratar la base de datos.
	 */
	private DBAdapter open( boolean modoEscritura, boolean modoBloqueante ) throws SQLException 
	{
		// Si la base de datos está abierta y bloqueada por este hilo se cierra antes de volver a abrirla.
		if ( this.db != null )
		{
			// A handle that is open and held by the calling thread is closed first and its earlier
			// increment undone, so this reopen path leaves the counter where it was. Example: with
			// the counter at 3 and this thread reopening its own locked handle, it drops to 2 here
			// and returns to 3 below. A handle that is already closed, or held by another thread,
			// is left alone and the counter is not lowered.
			if ( this.db.isOpen() && this.db.isDbLockedByCurrentThread() )
			{
				this.db.close();
				iContadorAperturas--;
			}
		}

		// Raised on every call, including when the helper call below fails and db stays null or
		// keeps its earlier value. iContadorAperturas is static, so it counts across all adapters
		// and all database names.
		iContadorAperturas++;
		
		// Recorded before the attempt, so it reflects the last request even when the handle cannot
		// be obtained.
		this.boModoLock = modoBloqueante;		
		
		try 
		{ 
			if ( dbHelper == null )
			{
				LogManager.getInstance().logError( "dbHelper = " + dbHelper + "." );		
				LogManager.getInstance().logError( "this.context: " + this.context + "." );
				LogManager.getInstance().logError( "this.databaseName: " + this.databaseName + "." );
				return this;
			}
			
			// Both branches below make the same helper calls; which call is made depends only on
			// modoEscritura. The first getWritableDatabase or getReadableDatabase may create the
			// file and run onCreate or onUpgrade, so all schema work happens inside this call, on
			// the calling thread.
			if ( this.boModoLock )
			{
				if ( modoEscritura )
				{
					try
					{
						// On failure the exception is only logged. this.db keeps whatever it held
						// before, which is null on the first open, so later data calls take their
						// "Base de datos no existente" branch.
						this.db = this.dbHelper.getWritableDatabase();
					}
					catch ( Exception e )
					{
						LogManager.getInstance().logError( "Error abriendo la base de datos en modo escritura." );
					}
				}
				else
				{
					try
					{
						// Under standard SQLiteOpenHelper behaviour, getReadableDatabase returns a
						// writable handle when one can be opened. Read mode therefore does not by
						// itself stop update or insert from writing.
						this.db = this.dbHelper.getReadableDatabase();
					}
					catch ( Exception e )
					{
						LogManager.getInstance().logError( "Error abriendo la base de datos en modo lectura." );
					}
				}
			}
			else
			{
				if ( modoEscritura )
				{
					try
					{
						this.db = this.dbHelper.getWritableDatabase();
					}
					catch ( Exception e )
					{
						LogManager.getInstance().logError( "Error abriendo la base de datos en modo escritura." );
					}
				}
				else
				{
					try
					{
						this.db = this.dbHelper.getReadableDatabase();
					}
					catch ( Exception e )
					{
						LogManager.getInstance().logError( "Error abriendo la base de datos en modo lectura." );
					}
				}
			}
		}
		catch ( Exception e )
		{
			// Catches anything thrown outside the inner try blocks. The adapter is returned either
			// way, so callers cannot tell success from failure by the return value and must rely
			// on the null and -1 results of the data methods.
			LogManager.getInstance().logError( "Error al abrir la base de datos " + getDatabaseName() + ".", e );
			LogManager.getInstance().logError( "Context: " + this.context + "." );
		}
		
		// Returning this allows chaining, e.g. new DBAdapter(ctx, name).open(true), and the
		// chained result is the same instance.
		return this;
	}

	/**
	 * Cierra la base de datos.
	 */
	public void close()
	{
		try
		{
			// Only the shared counter changes here. The SQLiteDatabase reference is neither closed
			// nor cleared, so data calls made on this adapter after close still reach the same
			// handle.
			if ( this.db != null )
			{
				iContadorAperturas--;
			}
		}
		catch ( Exception e )
		{
			LogManager.getInstance().logError( "Error al cerrar la base de datos " + getDatabaseName() + ".", e );
		}
	}

	/** Actualiza registros sobre la base de datos.
	 * @param table Nombre de la tabla.
	 * @param valores Nuevos valores.
	 * @param clausula Cláusula de aplicación.
	 * @param argumentos Argumentos de la cláusula.
	 */
	public int update( String table, ContentValues valores, String clausula, String[] argumentos )
	{
		// update runs outside any try block, so SQL errors such as an unknown column propagate to
		// the caller; -1 means only that no handle exists. On success the result is the number of
		// rows changed, which is 0 when the clause matches nothing.
		if ( db != null )
		{
			return db.update( table, valores, clausula, argumentos );
		}
		
		LogManager.getInstance().logWarning( "Base de datos no existente." );
	
		return -1;
	}

	/** Borra los datos de la base de datos para la cláusula especificada.
	 * @param table Nombre de la tabla.
	 * @param clausula Cláusula.
	 * @param argumentos Argumentos.
	 * @return Número de filas afectado.
	 */
	public int delete( String table, String clausula, String[] argumentos )
	{	
		// Unlike update and insert, errors here are caught and reported as -1, the same value as
		// the no-handle case, so a caller cannot tell the two apart. As SQLiteDatabase.delete
		// defines, a null clausula removes every row of the table.
		if ( db != null )
		{
			try 
			{
				return db.delete( table, clausula, argumentos );
			} 
			catch (Exception e) 
			{
				LogManager.getInstance().logError( "Error borrando registros.", e );
				return -1;
			}
		}
		
		LogManager.getInstance().logWarning( "Base de datos no existente." );
	
		return -1;
	}

	/** Inserta registros sobre la base de datos.
	 * @param table Nombre de la tabla.
	 * @param nullColumnHack Campo que si es nulo lo sustituye por ese valor.
	 * @param datos Datos a insertar.
	 */
	public long insert( String table, String nullColumnHack, ContentValues datos )
	{
		if ( db != null )
		{
			// SQLiteDatabase.insert returns the new row ID, or -1 when the row is rejected, for
			// example a duplicate primary key in ENVIOS. Here -1 therefore covers both a rejected
			// row and a missing handle.
			return db.insert( table, nullColumnHack, datos );
		}
		
		LogManager.getInstance().logWarning( "Base de datos no existente." );
	
		return -1;
	}

	/** Permite realizar una consulta sobre la base de datos.
	 * @param contenido Indica si el contenido debe ser distinto o son duplicados.
	 * @param table Tabla sobre la cual se quiere hacer la consulta.
	 * @param columnas Columnas solicitadas.
	 * @param clausula Cláusula de la consulta.
	 * @param argumentos Argumentos de la cláusula.
	 * @param grupo Agrupación de los datos.
	 * @param condicion Críterio de agrupación.
	 * @param orden Orden resultante
	 * @param limite Número de filas a devolver.
	 */
	public Cursor query( boolean contenido, String table, String[] columnas, String clausula, String[] argumentos, String grupo, String condicion, String orden, String limite )
	{
		if ( this.db != null )
		{
			// A closed handle is replaced by one obtained in read mode before querying. That
			// reopen goes through open, so it raises the shared counter. When no handle was ever
			// obtained (db null), nothing is reopened and the method returns null.
			if ( !this.db.isOpen() )
			{
				this.open( false );
			}
						
			// The returned Cursor belongs to the caller, who must close it. contenido maps to
			// SELECT DISTINCT, and limite is passed as a string such as "1", or null for no limit.
			return this.db.query( contenido, table, columnas, clausula, argumentos, grupo, condicion, orden, limite );
		}
		
		LogManager.getInstance().logWarning( "Base de datos no existente." );
	
		return null;
	}
	
	/** Permite ejecutar una sentencia SQL.
	 * @param sQuery Sentencia SQL.
	 */
	public Cursor query( String sQuery )
	{
		if ( this.db != null )
		{
			// Runs sQuery as given, with no bound arguments, so any values must already be written
			// into the string. The caller owns and closes the Cursor and must handle null when no
			// handle exists.
			return this.db.rawQuery( sQuery, null );
		}
		
		LogManager.getInstance().logWarning( "Base de datos no existente." );

		return null;
	}
    
	/** Permite ejecutar una sentencia SQL que no nos devuelva registros.
	 * @param sQuery Sentencia SQL.
	 */
	public void execSQL( String sQuery )
	{
		// Nothing is logged or returned when no handle exists, so the statement is skipped without
		// notice. SQL errors from execSQL are not caught here and reach the caller.
		if ( this.db != null )
		{
			this.db.execSQL( sQuery );
		}
	}

	/** Indica el contexto de la base de datos.
	 * @return Contexto.
	 */
	public Context getContext()
	{
		return context;
	}

	/** Nombre de la base de datos.
	 * @return Nombre de la base de datos.
	 */
	public String getDatabaseName() 
	{
		// Used in the error messages of open and close to identify which file failed.
		return this.databaseName;
	}
	 
	/** Clase necesaria para atender el evento sobre la base de datos. */
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		/**
		 * The null cursor factory makes queries through this helper return the platform's default
		 * cursors.
		 */
		DatabaseHelper( Context context, String databaseName ) 
		{
			// The version is SENTENCIAS.length, so appending one statement raises the version by
			// one and makes SQLiteOpenHelper call onUpgrade on existing files. Statements may only
			// be appended. onUpgrade uses the stored version as the index of the first statement
			// to run, so inserting or removing an entry in the middle would shift which statements
			// existing installs skip or repeat.
			super( context, databaseName, null, SENTENCIAS.length );
		}

		/**
		 * SQLiteOpenHelper calls this only for a file that has no version yet. It runs inside a
		 * transaction that the helper commits after this method returns, together with the new
		 * version number.
		 */
		public void onCreate( SQLiteDatabase database ) 
		{
			LogManager.getInstance().logWarning( "Creando base de datos " + database.getPath() + "." );
			LogManager.getInstance().logDebug( "La base de datos esta abierta: " + database.isOpen() + " y en sólo lectura: " + database.isReadOnly() + "." );
				
			int i;
			
			// Runs every statement in order, including the ALTER TABLE entries, so a new file ends
			// up with the same columns as one upgraded step by step. i is declared outside the
			// loop so that it equals SENTENCIAS.length once the loop ends.
			for ( i = 0; i < SENTENCIAS.length; i++ )
			{
				LogManager.getInstance().logWarning( "Sentencia de la version actual: " + SENTENCIAS[ i ] + "." );
				
				// Una sentencia que falla se registra y se sigue con las demás.
				try 
				{
					// A failing statement leaves the schema without that table or column, but the
					// later statements and the version write below still run.
					database.execSQL( SENTENCIAS[ i ] );
				}
				catch ( Exception e )
				{
					LogManager.getInstance().logError( "No se ha podido lanzar la sentencia: " + SENTENCIAS[ i ] + ".", e );
				}
			}
			
        	// The statement at index 1 inserted the SIS_VAR row with I_ID 1 and I_VER 1, and this
        	// update overwrites I_VER with the loop count. Example: with N statements the loop
        	// leaves i = N, so SIS_VAR.I_VER becomes N, matching the version given to
        	// SQLiteOpenHelper. If that insert had failed, the update changes zero rows.
        	ContentValues valores = new ContentValues();
        	valores.put( "I_VER", new Integer( i ) );
			database.update( "SIS_VAR", valores, "I_ID = 1", null );
				
			LogManager.getInstance().logWarning( "La base de datos se creo con la version " + i + "." );
		}
		
		/**
		 * SQLiteOpenHelper calls this when the file's stored version is below SENTENCIAS.length,
		 * inside the same kind of transaction as onCreate. A stored version above the array length
		 * leads to onDowngrade instead, which this helper does not override, so the base class
		 * behaviour applies.
		 */
		public void onUpgrade( SQLiteDatabase database, int originalVersion, int newVersion ) 
		{
			LogManager.getInstance().logWarning( "Actualizando base de datos desde " + originalVersion + " a " + newVersion + "." );
			LogManager.getInstance().logDebug( "La base de datos esta abierta: " + database.isOpen() + " y en sólo lectura: " + database.isReadOnly() + "." );
			// dbVersion is used only in the final log message. The statements to run are chosen
			// from originalVersion, the version SQLiteOpenHelper keeps in the file, not from
			// SIS_VAR.
			int dbVersion = 0;
			
			// First of all, check if a previously stored version exists for the database.
			try
			{
				// I_ID is the primary key, so at most one row matches. The loop still walks the
				// whole cursor and keeps the last value read, and with no row dbVersion stays 0.
				Cursor cur = database.query( true, "SIS_VAR", new String[] { "I_VER" }, "I_ID = 1", null, null, null, null, null );
				cur.moveToFirst();
			
				while ( !cur.isAfterLast() )
				{
					dbVersion = cur.getInt( cur.getColumnIndex( "I_VER" ) );
					cur.moveToNext();
				}
		
				cur.close();
			}
			catch ( SQLiteException e )
			{
				// A failed read, for instance when SIS_VAR does not exist, affects only the log
				// message; the upgrade continues with the statements below.
				LogManager.getInstance().logError( "No se ha podido consultar la versión de la base de datos.", e );
			}

			// Statement k (zero-based) belongs to version k+1, so a file at originalVersion
			// already holds statements 0 to originalVersion-1. Example: a file at version 100 with
			// 130 statements in the array runs indices 100 to 129, the 30 newest. The loop bound
			// is the array length, not newVersion, and the two are equal because the constructor
			// passes that length.
			for ( int i = originalVersion; i < SENTENCIAS.length; i++ )
			{
				LogManager.getInstance().logInfo( "Sentencia de la version actual: " + SENTENCIAS[ i ] + "." );
   					
				try 
				{
					// Errors are logged and skipped as in onCreate. An ALTER TABLE that adds a
					// column the table already has, for example, fails here without stopping the
					// remaining statements.
					database.execSQL( SENTENCIAS[ i ] );
				}
				catch ( Exception e )
				{
					LogManager.getInstance().logError( "No se ha podido lanzar la sentencia: " + SENTENCIAS[ i ] + ".", e );
				}
			}
				
        	ContentValues valores = new ContentValues();
        	// SIS_VAR.I_VER is set to the array length however many statements failed, which keeps
        	// it in step with the version SQLiteOpenHelper writes after this method returns.
        	valores.put( "I_VER", new Integer( SENTENCIAS.length ) );
			database.update( "SIS_VAR", valores, "I_ID = 1", null );
	
			LogManager.getInstance().logWarning( "La base de datos se actualizó desde la versión " + dbVersion + " a la versión " + SENTENCIAS.length + "." );
		}
	}
}
