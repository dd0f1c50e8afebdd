package com.ixmedor.trackdelivery.utils;

/**
 * Fichero de constantes de la aplicación.
 * 
 */

public class Constantes {

	/**
	 * Tamaño del texto por defecto, sólo se usa si no se modifica explícitamente 
	 * 
	 */
	public static final int TEXT_SIZE_DEFAULT = 12;


	/**
	 * Constantes de logs
	 */
	public static final String TAG_LOG = "IxmeDorTrack&Delivery";
	@SuppressWarnings("SpellCheckingInspection")
	public static final String NOMBRE_ARCHIVO_LOG = "IxmeDorTrack&Delivery.log";

	
	/**
	 * Niveles de log
	 */
	public static final int NIVEL_LOG = 0;
	public static final int DEBUG = 0;
	public static final int INFO = 1;
	public static final int WARN = 2;
	public static final int ERROR = 3;
	

	/**
	 * Códigos de resultado para el intercambio entre actividades
	 * 
	 */
	public static final int RESULT_REPARTOS = 1;
	public static final int RESULT_REPARTOS_PENDIENTES = 2;
	public static final int RESULT_MENSAJES = 3;
	public static final int RESULT_INFORMES = 4;
	public static final int RESULT_SCAN = 5;
	public static final int RESULT_TRAZABILIDAD = 6;
	public static final int RESULT_REASIGNAR_REPARTIDOR = 7;
	public static final int RESULT_CONTROL_ALMACEN = 8;
	public static final int RESULT_RESUMEN_REPARTIDOR = 9;
	public static final int RESULT_LOCALIZAR = 10;
	public static final int RESULT_DETALLE_REPARTO = 11;
	public static final int RESULT_DETALLE_PENDIENTE = 12;
	public static final int RESULT_BEPUDO = 13;

	public static final int RESULT_ASIG_REC_REF = 14;
	public static final int RESULT_REALIZ_REC_REF = 19;

	public static final int RESULT_INFORMES_REALIZADOS = 41;
	public static final int RESULT_INFORMES_INCIDENCIAS = 42;

	public static final int RESULT_INCIDENTAR_ENVIOS = 111;
	public static final int RESULT_INCIDENTAR_RECOGIDAS = 211;
	public static final int RESULT_REALIZAR_RECOGIDAS = 411;
	public static final int RESULT_MAPA_RUTA = 113;
	public static final int RESULT_COMPROBANTES = 114;
	public static final int RESULT_DISTRIBUCION = 115;
	public static final int RESULT_PREASIGNADOS = 116;
	public static final int RESULT_ENTREGAR_REPARTOS = 311;
	
	// Servicios locales
	public static final int RESULT_INCIDENTAR_SERVICIO_LOCAL = 131;
	public static final int RESULT_DETALLE_SERVICIO_LOCAL = 13;
	public static final int RESULT_ENTREGAR_SERVICIO_LOCAL = 911;
	
	public static final int RESULT_FIRMAR_REPARTO = 611;
	public static final int RESULT_FIRMA_AGRUPADA = 811;
	public static final int RESULT_CAPTURAR_SELLO = 511;
	public static final int RESULT_CAPTURAR_SELLO_MARCAS = 10000;
	public static final int RESULT_CAPTURAR_IMAGEN = 711;

	public static final int RESULT_INCIDENTAR_HACER_FOTO = 1011;

	/**
	 * Red
	 */
	public static final int TIMEOUT_SERVER = 180000; //Milisegundos
   	
   	public static final int TIEMPO_ESPERA_ENTRE_PETICIONES = 1000; //Milisegundos

	public static final String URL_CONEXION = "https://app.mensajeria.example/soap";
	public static final String URL_PRODUCCION = "https://app.mensajeria.example/soap";

	/**
	 * Resolución de impresión asignada a las imágenes de los documentos de captura
	 * y los albaranes electrónicos
	 */
	public static final int RESOLUCION_IMAGENES = 750; //valor por defecto

	public static final int RESOLUCION_IMAGENES_X = 480;
	public static final int RESOLUCION_IMAGENES_Y = 320;

	public static final int RESOLUCION_IMAGENES_CAPTURAS_X = 750;

	public static final String SUFIJO_JPG = ".jpg";
	public static final String SUFIJO_JPEG = ".jpeg";

	public static final String NOMBRE_ALBUM_DOC_CAP = "docCap";

	public static final String NOMBRE_ALBUM_INCIDENCIAS = "incidenciasRepartos";
	public static final String NOMBRE_ALBUM_INCIDENCIAS_RECOGIDAS = "incidenciasRecogidas";


	/**
	 * APLICACIÓN
	 * 
	 */
   	public static final String KEY_LOGIN_USUARIO = "login_usuario"; //Usuario para el login
   	public static final String KEY_PWD = "pwd"; //Contraseña para el login

	public static final String KEY_USUARIO = "usuario"; //Usuario para mostrar
	public static final String KEY_PWD_REPARTIDOR = "pwd_repartidor"; //Contraseña de los repartidores para el control de almacén

   	public static final String KEY_AGENCIA = "agencia"; //Agencia
   	public static final String KEY_OCULTA_AYUDA_SELLO = "oculta_ayuda_sello";
   	  	
	// Indica si está permitido hacer llamadas
	public static final String KEY_PERMITIR_HACER_LLAMADA = "permitir_hacer_llamadas";
	public static final String KEY_DIFERENCIA_TIEMPO_APP_Y_SERVER = "diferencia_tiempo_app_server";
	
   	// Entorno de ejecución
   	public static final String KEY_ENTORNO = "entorno";
   	public static final String KEY_URL_CONEXION = "url_conexion";
	public final static String KEY_URL_DINAUPDATER = "url_dinaupdater";

	// Está en proceso la descarga del plan de la ruta
	public static final String KEY__PLAN_RUTA_EN_PROCESO = "plan_ruta_en_proceso";

	// Registro en los servicios PUSH
	@SuppressWarnings("SpellCheckingInspection")
	public static final String KEY_REG_ID = "id_registro_gcm";
	public static final String KEY_REG_COD_AGE = "id_registro_cod_age_gcm";
	public static final String KEY_REG_COD_REP = "id_registro_cod_rep_gcm";

	public static final String KEY_TOKEN_TEMP = "token_temp"; //Token para la sesión de autenticación

	public static final String KEY_SESSION_ID = "session_id";

	public static final String KEY_USU_ADMINISTRADOR_PLATAFORMA = "usu_administadror_plataforma";

	public static final String KEY_ACCESO_USUARIO_DISTRIBUCION = "acceso_usuario_distribucion";


	// Lista de incidencias grupales del reparto
	public static final String KEY_PREF_FILTROS_INF_INCIDENCIAS = "pref_filtros_incidencias";
	public static final String KEY_VALOR_PREF_FILTROS_INF_INCIDENCIAS = "valor_pref_filtros_incidencias";
	// Lista de informes de repartos
	public static final String KEY_PREF_FILTROS_INF_INFORMES = "pref_filtros_informes";
	public static final String KEY_VALOR_PREF_FILTROS_INF_INFORMES = "valor_pref_filtros_informes";


	public static final String KEY_RECORDAR_PWD = "recordar_pwd"; //Para guardar la preferencia de recordar contraseña
	
	/**
	 * Cierre de cargas
	 * 
	 */
	public static final String KEY_CIERRE_CARGAS = "cierre_cargas";

	public static final String KEY_REPARTO_CERRADO = "reparto_cerrado";

	// Última sincronización
	public static final String KEY_FECHA_ULTIMA_SINCRO="fecha_ultima_sincro";
	// Último rvversion sincronizado
	public static final String KEY_ULTIMO_RV_VERSION_SINCRONIZADO = "ultimo_rvversion_sincronizado";

	public static final String KEY_ULTIMO_RV_VERSION_SINCRONIZADO_BD_SINC = "ultimo_rvversion_sincronizado_bd_sinc"; //Último rvversion sincronizado en la BD de sincronización

	public static final String KEY_TOTAL_LECTURAS_TRAZABILIDAD = "total_lecturas_trazabilidad";

	/**
	 * Búsqueda
	 */
	public final static String KEY_LATITUD_ENVIO = "latitud_envio";
	public final static String KEY_LONGITUD_ENVIO = "longitud_envio";
	
	/**
	 * Preferencias
	 */
	// Nombre del archivo de preferencias
	public final static String NOMBRE_ARCHIVO_PREFERENCIAS = "DinapaqPrefs";

	// Preferencia que define el criterio por el cual se desea reordenar el reparto
	public final static String KEY_PREF_CAMPO_ORDEN_REPARTO = "pref_campo_orden_reparto";
	// Preferencia que define sentido en el que se desea reordenar el reparto
	public final static String KEY_PREF_DIRECCION_ORDEN_REPARTO = "pref_direccion_orden_reparto";
	
	// GEOLOCALIZACIÓN
	// Última localización del repartidor
	public final static String KEY_ULT_LATITUD_REP = "ult_latitud_rep";
	public final static String KEY_ULT_LONGITUD_REP = "ult_longitud_rep";
	
	public final static String KEY_GEOCODING_GOOGLE = "geocoding_goole";

	// Utilización del flash en los lectores
	public final static String KEY_FLASH_ACTIVADO = "flash_activado";

	public final static String KEY_NOMBRE_BD = "nombre_bd";

	public static final String DIRECTORIO_DATABASE = "//data//com.ixmedor.trackdelivery//databases//";

	public final static String KEY_PERMITE_ASIGNAR = "permite_asginar";

	// Liquidación diaria del repartidor
	public final static String KEY_LIQ_DIARIA_REP = "liq_diaria_rep";

	// DINAUPDATER
	public final static long TIEMPO_SINCRONIZACION_AUTOMATICA= (1000 * 60 * 5); // 5 minutos

	public final static long TIEMPO_RECUPERACION_COORDENADAS = (1000 * 60 * 1); // 1 minutos
	public final static long TIEMPO_ESPERA_ENTRE_SINCRONIZACIONES = (1000 * 30); // 30 segundos

	// DINABACKUP - Permitir hacer backup de dinapaq sin tener que hacerlo desde el dinaupdater
	public final static boolean MODO_BACK_UP = true;
	public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Directorio raíz para la aplicación
	 */
	public static final String NOMBRE_DIRECTORIO_MIREPARTO = "IxmeDorTrack&Delivery";
	public static final String NOMBRE_CARPETA_LOG = "log";

	public static final String NOMBRE_CARPETA_BACK_UP = "database";

	/**
	 *  Subdirectorios
	 */
	public static final String NOMBRE_CARPETA_LIQ_REP = "liqRep";

	@SuppressWarnings("SpellCheckingInspection")
	public static final String NOMBRE_CARPETA_DESCARGA = "downloads";

	public static final String NOMBRE_ARCHIVO_ZIP = NOMBRE_DIRECTORIO_MIREPARTO + ".zip";

	public static final String NOMBRE_ARCHIVO_APK = NOMBRE_DIRECTORIO_MIREPARTO + ".apk";

	public static final String SUBJECT_EMAIL = "Logs " + NOMBRE_DIRECTORIO_MIREPARTO;
	public static final String BODY_EMAIL = "Envio de los logs de la aplicación " + NOMBRE_DIRECTORIO_MIREPARTO + ".";

	/**
	 * Tipos de servicio
	 * 
	 */
	public static final String SERV_TIPO_RECOGIDA = "R";
	public static final String SERV_TIPO_ENVIO = "E";

	public static final String VERSION_ACTUAL = "0.18.02";

	// Códigos de los permisos
	public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
	public static final int REQUEST_READ_EXTERNAL_STORAGE = 2;
	public static final int REQUEST_CALL_PHONE = 3;
	public static final int REQUEST_RECEIVE_BOOT_COMPLETED = 4;
	public static final int REQUEST_ACCESS_FINE_LOCATION = 5;
	public static final int REQUEST_CAMERA = 6;
	public static final int REQUEST_ACCESS_COARSE_LOCATION = 7;
	public static final int REQUEST_READ_CALL_LOG = 8;
	public static final int REQUEST_READ_PHONE_STATE = 9;

	public static final int ZOOM_MAPA = 15;

	public static final double PROPORCION_ETIQUETA = 0.3;

	public static final String VAR_COD_GRUPO_CK = "CodGrupoKilos";

	public static final String VAR_COD_GRUPO_RUTA = "CodGrupoRuta";
	public static final String VAR_COD_GRUPO_PUNTO_LECT = "CodGrupPuntLect";

	public static final int LONGITUD_CB = 24;
	public static final int LONGITUD_CELERITAS = 23;
	public static final int LONGITUD_REF = 30;

	// Longitud máxima del tracking
	public static final int LONGITUD_TRACKING =  16;

	public static final long TIEMPO_DURACION_VIBRACION = 15;

	// Modo de trabajo normal, en el que se lee todos los paquetes
	public static final String MODO_LEER_BULTOS = "MODO_LECTURA_NORMAL";

	// Lectura de las rutas
	public static final String MODO_LEER_RUTAS = "MODO_LEER_RUTAS";

	// Lectura irregular para controlar el kilaje
	public static final String MODO_CONTROL_DE_KILOS = "MODO_LECTURA_IRREGULAR";

	public static final String CON_ACCESO_OPC_DISTRIBUCION = "C";
	public static final String UNI_ACCESO_OPC_DISTRIBUCION = "U";

	public static final int TOTAL_PUNTOS_RUTAS = 10;

	// Permisos solicitados y su código de petición
	public static String[][] PERMISOS = {{"android.permission.WRITE_EXTERNAL_STORAGE", String.valueOf(Constantes.REQUEST_WRITE_EXTERNAL_STORAGE)},
			{"android.permission.READ_EXTERNAL_STORAGE", String.valueOf(Constantes.REQUEST_READ_EXTERNAL_STORAGE)},
			{"android.permission.ACCESS_FINE_LOCATION", String.valueOf(Constantes.REQUEST_ACCESS_FINE_LOCATION)},
			{"android.permission.CAMERA", String.valueOf(Constantes.REQUEST_CAMERA)},
			{"android.permission.ACCESS_COARSE_LOCATION", String.valueOf(Constantes.REQUEST_ACCESS_COARSE_LOCATION)},
			{"android.permission.RECEIVE_BOOT_COMPLETED", String.valueOf(Constantes.REQUEST_RECEIVE_BOOT_COMPLETED)},
			{"android.permission.CALL_PHONE", String.valueOf(Constantes.REQUEST_CALL_PHONE)}};

	public static String[][] PERMISOS_33 = {{"android.permission.ACCESS_FINE_LOCATION", String.valueOf(Constantes.REQUEST_ACCESS_FINE_LOCATION)},
			{"android.permission.CAMERA", String.valueOf(Constantes.REQUEST_CAMERA)},
			{"android.permission.ACCESS_COARSE_LOCATION", String.valueOf(Constantes.REQUEST_ACCESS_COARSE_LOCATION)},
			{"android.permission.RECEIVE_BOOT_COMPLETED", String.valueOf(Constantes.REQUEST_RECEIVE_BOOT_COMPLETED)},
			{"android.permission.CALL_PHONE", String.valueOf(Constantes.REQUEST_CALL_PHONE)}};

	// Flag para la muestra del mensaje de aviso de sincronización pendiente
	public static boolean AVISA_SINC_PEND;

	// Días no lectivos
	public static final String KEY_DIAS_FIESTA = "dias_fiesta";

	// Indica los días que como mucho se puede estar sin sincronizar
	public static final String KEY_DIAS_PERMITIDOS_SIN_SINCRONIZAR = "dias_permitidos_sin_sincronizar";
	public static boolean TRAZAS_REALIZADA = false;
	public static final String KEY_LISTA_NOTIFICACIONES_RECIBIDAS = "notificaciones_recibidas";

	// Códigos para el escaneo de marcas en las imágenes, de momento, sólo de Celeritas
	public static final String INICIO_ALBARAN_CELERITAS = "7";
	public static final String FIN_ETIQUETA_CELERITAS = "U";

	public static final String INICIO_ETIQUETA_CELERITAS = "PK";

	public static final String INICIO_CARGO_CELERITAS = "000000";

	public static final String TIPO_BLOQUEO_NO_ENTREGAR = "N";
	public static final String TIPO_BLOQUEO_DEVOLUCION = "D";
	public final static String ID_CANAL_NOTIFICACIONES = "ixmedor_channel";

	public static final boolean MODO_DEBUG = true;
}
