/*
 * Stores and reads the app's settings and session data as key-value pairs in one private
 * SharedPreferences file, with a getter and setter for most keys. Each getter reads the file on
 * every call and returns a fixed default when the key is absent. Each setter opens an editor, puts
 * its value and applies it. getInstance hands out one shared object built from the first context
 * it receives. The public constructor still allows separate objects, but they read and write the
 * same named file. Received notifications are kept as one comma-separated string under a single
 * key, with methods to append, list, clear and look up entries.
 */
package com.ixmedor.trackdelivery.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuracion.java <br>
 * <p>
 * Clase para almacenar y obtener parametros de configuracion de la aplicación
 * <p>
 */
public class Configuracion {

    /**
     * Shared object created lazily by getInstance. Once set, it is never replaced, so the context
     * captured on the first call is the one used for the whole process.
     */
    private static Configuracion instance;

    /**
     * Context used only to open the preferences file; it is held for the object's lifetime.
     */
    private final Context contexto;

    /**
     * Builds an independent wrapper. Because every wrapper opens the same file by name, values
     * written through one are read by any other.
     */
    public Configuracion(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Lazy creation without synchronization: the first caller's context wins, and later context
     * arguments are ignored once instance is non-null.
     */
    public static Configuracion getInstance(Context context) {
        if (instance == null) {
            instance = new Configuracion(context);
        }
        return instance;
    }

    /**
     * Opens the preferences file on each call rather than caching it; Android keeps one in-memory
     * copy per file name in the process, so this is a lookup rather than a disk read each time.
     * MODE_PRIVATE limits the file to this app.
     */
    private SharedPreferences getSettings() {
        return contexto.getSharedPreferences("DinapaqPrefs", Context.MODE_PRIVATE);
    }

    public String getUrlConexion() {
        // Falls back to a built-in endpoint when no URL has been saved, so connection code always
        // gets a non-empty address.
        return getSettings().getString("url_conexion", "https://delivery.example/soap");
    }

    public void setUrlConexion(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("url_conexion", valor);
        // apply() updates the in-memory copy at once, so an immediate getUrlConexion returns the
        // new value, while the disk write happens in the background with no success result. The
        // same holds for every setter below.
        editor.apply();
    }

    public String getAgencia() {
        // String getters such as this one return "" when the key was never written, so callers
        // test for empty rather than null.
        return getSettings().getString("agencia", "");
    }

    public void setAgencia(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("agencia", valor);
        editor.apply();
    }

    public String getUsuario() {
        return getSettings().getString("usuario", "");
    }

    public void setUsuario(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("usuario", valor);
        editor.apply();
    }

    public String getCodUsu() {
        return getSettings().getString("cod_usu", "");
    }

    public void setCodUsu(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("cod_usu", valor);
        editor.apply();
    }

    public String getClave() {
        return getSettings().getString("pwd", "");
    }

    public void setClave(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("pwd", valor);
        editor.apply();
    }

    public boolean isUsuAdminPlataforma() {
        // The key string must stay exactly as written, since previously saved values are found
        // only under this literal spelling; the same applies to every key in this class.
        return getSettings().getBoolean("usu_administadror_plataforma", false);
    }

    public void setUsuAdminPlataforma(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("usu_administadror_plataforma", valor);
        editor.apply();
    }

    public boolean isLoginUsuario() {
        return getSettings().getBoolean("login_usuario", false);
    }

    public void setLoginUsuario(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("login_usuario", valor);
        editor.apply();
    }

    public boolean isRecordarClave() {
        return getSettings().getBoolean("recordar_pwd", false);
    }

    public void setRecordarClave(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("recordar_pwd", valor);
        editor.apply();
    }

    public String getPrefCampoOrdenReparto() {
        // Defaults to "1,2" and, with the direction getter below defaulting to "asc", gives a sort
        // order before the user picks one. The stored text is returned as is and not parsed here.
        return getSettings().getString("pref_campo_orden_reparto", "1,2");
    }

    public void setPrefCampoOrdenReparto(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("pref_campo_orden_reparto", valor);
        editor.apply();
    }

    public String getPrefDireccionOrdenReparto() {
        return getSettings().getString("pref_direccion_orden_reparto", "asc");
    }

    public void setPrefDireccionOrdenReparto(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("pref_direccion_orden_reparto", valor);
        editor.apply();
    }

    public String getPrefFiltrosInformes() {
        return getSettings().getString("pref_filtros_informes", "");
    }

    public void setPrefFiltrosInformes(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("pref_filtros_informes", valor);
        editor.apply();
    }

    public String getValorPrefFiltrosInformes() {
        return getSettings().getString("valor_pref_filtros_informes", "");
    }

    public void setValorPrefFiltrosInformes(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("valor_pref_filtros_informes", valor);
        editor.apply();
    }

    public String getPrefFiltrosIncidencias() {
        return getSettings().getString("pref_filtros_incidencias", "");
    }

    public void setPrefFiltrosIncidencias(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("pref_filtros_incidencias", valor);
        editor.apply();
    }

    public String getValorPrefFiltrosIncidencias() {
        return getSettings().getString("valor_pref_filtros_incidencias", "");
    }

    public void setValorPrefFiltrosIncidencias(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("valor_pref_filtros_incidencias", valor);
        editor.apply();
    }

    public long getDiferenciaTiempoAppYServer() {
        // Stored as a long and defaults to 0, meaning no offset between app time and server time
        // until one is saved.
        return getSettings().getLong("diferencia_tiempo_app_server", 0L);
    }

    public void setDiferenciaTiempoAppYServer(long valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putLong("diferencia_tiempo_app_server", valor);
        editor.apply();
    }

    public String getFechaUltimaSincro() {
        // Returned as the stored text; no date format is enforced here, so readers must parse
        // whatever the setter was given.
        return getSettings().getString("fecha_ultima_sincro", "");
    }

    public void setFechaUltimaSincro(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("fecha_ultima_sincro", valor);
        editor.apply();
    }

    public String getSessionId() {
        return getSettings().getString("session_id", "");
    }

    public void setSessionId(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("session_id", valor);
        editor.apply();
    }

    public String getNombreBd() {
        return getSettings().getString("nombre_bd", "");
    }

    public void setNombreBd(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("nombre_bd", valor);
        editor.apply();
    }

    public String getUrlDinaUpdater() {
        return getSettings().getString("url_dinaupdater", "");
    }

    public void setUrlDinaUpdater(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("url_dinaupdater", valor);
        editor.apply();
    }

    public String getPwdRepartidor() {
        return getSettings().getString("pwd_repartidor", "");
    }

    public void setPwdRepartidor(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("pwd_repartidor", valor);
        editor.apply();
    }

    public boolean isPermitidoHacerLlamadas() {
        return getSettings().getBoolean("permitir_hacer_llamadas", false);
    }

    public void setPermitidoHacerLlamadas(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("permitir_hacer_llamadas", valor);
        editor.apply();
    }

    public int getDiasPermitidosSinSincronizar() {
        // Defaults to 15 when no value was ever stored; the setter accepts any int, including zero
        // or negatives.
        return getSettings().getInt("dias_permitidos_sin_sincronizar", 15);
    }

    public void setDiasPermitidosSinSincronizar(int valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("dias_permitidos_sin_sincronizar", valor);
        editor.apply();
    }

    public String getIdRegistroFCM() {
        // Reads the key whose name ends in "gcm"; the setter below writes the same key, so the two
        // stay in step.
        return getSettings().getString("id_registro_gcm", "");
    }

    /**
     * Writes the registration id and both codes through one editor and a single apply, so all
     * three change together. This is the only writer for the two code keys read by
     * getCodAgeRegistroFCM and getCodRepRegistroFCM.
     */
    public void setIdRegistroFCM(String idRegistro, String codAge, String codRep) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("id_registro_gcm", idRegistro);
        editor.putString("id_registro_cod_age_gcm", codAge);
        editor.putString("id_registro_cod_rep_gcm", codRep);
        editor.apply();
    }

    public String getTokenTemp() {
        return getSettings().getString("token_temp", "");
    }

    public void setTokenTemp(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("token_temp", valor);
        editor.apply();
    }

    public String getCodAgeRegistroFCM() {
        return getSettings().getString("id_registro_cod_age_gcm", "");
    }

    public String getCodRepRegistroFCM() {
        return getSettings().getString("id_registro_cod_rep_gcm", "");
    }

    public String getUltimoRvVersionSincronizado() {
        // Sync version markers are kept as strings with default "0", so a device that never synced
        // reports version zero without any number conversion here.
        return getSettings().getString("ultimo_rvversion_sincronizado", "0");
    }

    public void setUltimoRvVersionSincronizado(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("ultimo_rvversion_sincronizado", valor);
        editor.apply();
    }

    public String getUltimoRvVersionSincronizadoBdSinc() {
        return getSettings().getString("ultimo_rvversion_sincronizado_bd_sinc", "0");
    }

    public void setUltimoRvVersionSincronizadoBdSinc(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("ultimo_rvversion_sincronizado_bd_sinc", valor);
        editor.apply();
    }

    public int getTotalLecturasTrazabilidad() {
        // Plain stored counter: there is no increment method, so callers read, add and write back.
        return getSettings().getInt("total_lecturas_trazabilidad", 0);
    }

    public void setTotalLecturasTrazabilidad(int valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("total_lecturas_trazabilidad", valor);
        editor.apply();
    }

    /**
     * Appends to the stored list with a comma separator. Example: an empty store plus "a" gives
     * "a"; then adding "b" gives "a,b". No duplicate check is made, and a value containing a comma
     * is later read back as two entries.
     */
    public void putNotificacionRecibida(String notificacion) {
        // Read and write are separate steps with no lock, so two appends running at the same time
        // can each start from the same old string.
        String notificaciones = getSettings().getString("notificaciones_recibidas", "");
        if (!notificaciones.equals("")) {
            notificaciones = notificaciones.concat(",").concat(notificacion);
        } else {
            notificaciones = notificacion;
        }
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("notificaciones_recibidas", notificaciones);
        editor.apply();
    }

    public List<String> getNotificacionesRecibidas() {
        String notificaciones = getSettings().getString("notificaciones_recibidas", "");
        // split drops trailing empty strings but keeps a single empty one for an empty input: ""
        // gives [""], so a cleared store yields a list with one empty entry, not an empty list.
        String[] aNotificaciones = notificaciones.split(",");
        List<String> notificacionesList = new ArrayList<>();
        for (int i = 0; i < aNotificaciones.length; i++) {
            notificacionesList.add(aNotificaciones[i]);
        }
        return notificacionesList;
    }

    public void borraNotificacionesRecibidas() {
        SharedPreferences.Editor editor = getSettings().edit();
        // Clears by storing "" instead of removing the key; readers default to "" anyway, so both
        // states look the same.
        editor.putString("notificaciones_recibidas", "");
        editor.apply();
    }

    /**
     * Throws NullPointerException on a null argument at the replace call.
     */
    public boolean notificacionRecibida(String notificacion) {
        boolean recibida = false;
        // Braces are stripped before comparing, so "{id7}" and "id7" are matched the same way
        // against stored entries.
        notificacion = notificacion.replace("{", "").replace("}", "");
        String notificaciones = getSettings().getString("notificaciones_recibidas", "");
        String[] aNotificaciones = notificaciones.split(",");
        // Walks the entries and keeps the result of the last comparison made. A match sets false
        // and stops; each non-match sets true. Example: store "x1,y2", query "y2": x1 gives true,
        // y2 matches and gives false. Query "z9" on the same store gives true.
        for (String aNotificacion : aNotificaciones) {
            // Comparison is a substring test on the trimmed entry, so query "12" also matches a
            // stored "512". With an empty store the single "" entry matches only an empty query.
            if (aNotificacion.trim().contains(notificacion)) {
                recibida = false;
                break;
            } else {
                recibida = true;
            }
        }
        return recibida;
    }

    public boolean isFlashActivado() {
        // The one boolean here whose default is true, so the flash is on until explicitly switched
        // off.
        return getSettings().getBoolean("flash_activado", true);
    }

    public void setFlashActivado(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("flash_activado", valor);
        editor.apply();
    }

    public boolean isOcultaSugerenciaSello() {
        return getSettings().getBoolean("oculta_ayuda_sello", false);
    }

    public void setOcultaSugerenciaSello(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("oculta_ayuda_sello", valor);
        editor.apply();
    }

    public float getLatitudEnvio() {
        // Coordinates of the send position are floats with default 0.0, so an unset value reads as
        // latitude 0 rather than as missing.
        return getSettings().getFloat("latitud_envio", 0.0F);
    }

    public void setLatitudEnvio(float valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putFloat("latitud_envio", valor);
        editor.apply();
    }

    /**
     * Setter and getter share the key "dias_fiesta", with default false.
     */
    public void setDescargarDiasFiesta(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("dias_fiesta", valor);
        editor.apply();
    }

    public boolean isDescargarDiasFiesta() {
        return getSettings().getBoolean("dias_fiesta", false);
    }

    public float getLongitudEnvio() {
        return getSettings().getFloat("longitud_envio", 0.0F);
    }

    public void setLongitudEnvio(float valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putFloat("longitud_envio", valor);
        editor.apply();
    }

    public String getEntorno() {
        // Returns "" when never set; no set of allowed values is enforced here.
        return getSettings().getString("entorno", "");
    }

    public void setEntorno(String entorno) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("entorno", entorno);
        editor.apply();
    }

    public boolean isPlanRutaEnProceso() {
        // Persisted flag, so its value survives process restarts until cleared explicitly through
        // the setter.
        return getSettings().getBoolean("plan_ruta_en_proceso", false);
    }

    public void setPlanRutaEnProceso(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("plan_ruta_en_proceso", valor);
        editor.apply();
    }

    public boolean isGeoGoogleFin() {
        return getSettings().getBoolean("geocoding_goole", false);
    }

    public void setGeoGoogleFin(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("geocoding_goole", valor);
        editor.apply();
    }

    public String getUltLatitudRep() {
        // Unlike the send coordinates, the courier's last position is kept as text with default
        // "0", so callers must parse it into a number themselves.
        return getSettings().getString("ult_latitud_rep", "0");
    }

    public void setUltLatitudRep(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("ult_latitud_rep", valor);
        editor.apply();
    }

    public String getUltLongitudRep() {
        return getSettings().getString("ult_longitud_rep", "0");
    }

    public void setUltLongitudRep(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("ult_longitud_rep", valor);
        editor.apply();
    }

    public String getAccesoUsuDistribucion() {
        // Stored as free text with default ""; its format is left to the code that writes it.
        return getSettings().getString("acceso_usuario_distribucion", "");
    }

    public void setAccesoUsuDistribucion(String valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("acceso_usuario_distribucion", valor);
        editor.apply();
    }

    public boolean isRepartoCerrado() {
        // This and the following boolean flags all default to false, so an empty preferences file
        // reports every one as not set.
        return getSettings().getBoolean("reparto_cerrado", false);
    }

    public void setRepartoCerrado(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("reparto_cerrado", valor);
        editor.apply();
    }

    public boolean isPermiteAsignar() {
        // Setter and getter share this literal key spelling, which must be kept so that stored
        // values are still found.
        return getSettings().getBoolean("permite_asginar", false);
    }

    public void setPermiteAsignar(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("permite_asginar", valor);
        editor.apply();
    }

    public boolean isLiqDiariaRep() {
        return getSettings().getBoolean("liq_diaria_rep", false);
    }

    public void setLiqDiariaRep(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("liq_diaria_rep", valor);
        editor.apply();
    }

    public boolean isCierreCargas() {
        return getSettings().getBoolean("cierre_cargas", false);
    }

    public void setCierreCargas(boolean valor) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean("cierre_cargas", valor);
        editor.apply();
    }
}
