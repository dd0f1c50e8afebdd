/*
 * Keeps one shared object, built by getInstance, that schedules the app's recurring background
 * jobs on Android Handlers and runs manual and blocking data synchronizations against the server.
 * arrancarHilos creates the Handlers on the calling thread. It then queues the automatic sync and,
 * for repartidor logins (isLoginUsuario false), the periodic position capture. Each job is a
 * StopableRun that does its work, stops itself and reposts itself after a delay read from the
 * VAR_GEN table. Positions are written to SINC_POSICION_GPS, reConectar renews an expired session,
 * and comprobarSincronizacionPendiente scans the local SINC_* tables for rows still to send. The
 * Configuracion, Activity and Context fields are shared by the jobs, and finish tears the
 * scheduled jobs down.
 */
package com.ixmedor.trackdelivery.services;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixmedor.trackdelivery.DistribucionActivity;
import com.ixmedor.trackdelivery.LoginActivity;
import com.ixmedor.trackdelivery.MainActivity;
import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.PreasignadosActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.ResumenTrazasActivity;
import com.ixmedor.trackdelivery.TrazabilidadActivity;
import com.ixmedor.trackdelivery.TrazabilidadTC55Activity;
import com.ixmedor.trackdelivery.TrazarMenuActivity;
import com.ixmedor.trackdelivery.entidades.ResumenTrazas;
import com.ixmedor.trackdelivery.entidades.SincDocCap;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosParcial;
import com.ixmedor.trackdelivery.entidades.SincEnviosIncidencia;
import com.ixmedor.trackdelivery.entidades.SincFirmas;
import com.ixmedor.trackdelivery.entidades.SincFirmasRec;
import com.ixmedor.trackdelivery.entidades.SincMensajesLeidos;
import com.ixmedor.trackdelivery.entidades.SincRecogidasIncidencia;
import com.ixmedor.trackdelivery.entidades.SincRecogidasLeidas;
import com.ixmedor.trackdelivery.entidades.SincRecogidasRealizadas;
import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.DinaUpdater;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Servicio;
import com.ixmedor.trackdelivery.utils.SoapParser;
import com.ixmedor.trackdelivery.utils.TipoParametro;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * <p>
 * Contiene las distintas funcionalidades de las peticiones comunes a varios
 * tipos de vistas ({@link TrazarMenuActivity} y {@link MainActivity}): envío y
 * recepción de datos, comprobación de datos pendientes, reconexión de la sesión
 * del usuario en caso de expiración, obtención de la posición del usuario...
 * </p>
 * <p>
 * El objeto Services es único (patrón singleton). Al arrancar los hilos se
 * crean los objetos {@link Handler} para cada uno de los ámbitos (actualización
 * de la app, sincronización automática, obtención de la posición...).
 * </p>
 */
public class Services {

    // El objeto Services es único.
    private static Services service = null;

    /**
     * Created once in getInstance; the jobs read URLs, the session data and the app-to-server time
     * offset from it, and the sync paths write the last-sync date back into it.
     */
    private Configuracion cfg;
    /**
     * Replaced on every getInstance call, so dialogs, runOnUiThread calls and the screen-type
     * checks in sincronizaManual always target the Activity most recently passed in.
     */
    private Activity activity;
    /**
     * Also replaced on every getInstance call; used for the database adapters, system services and
     * permission checks.
     */
    private Context context;
    /**
     * Most recent task started by the automatic sync job; isIniciadaSincroAuto and
     * isEjecutandoseSincroAuto inspect only this one. It stays null until the first automatic run
     * fires.
     */
    private SincronizacionAuto sincroAuto;
    /**
     * Progress dialog shown by sincronizaManual or sincronizaSellos; their worker thread dismisses
     * it through this field when it finishes.
     */
    private ProgressDialog pd;
    private LocationManager manager;
    /**
     * No-op GPS listener kept so its update request can be removed before it is registered again
     * each cycle, and removed again in finish; null after finish.
     */
    private LocationListener listenerGps;
    /**
     * Network-provider counterpart of listenerGps, registered only when GPS has no last known fix,
     * and removed the same way.
     */
    private LocationListener listenerRed;

    // Tiempo transcurrido desde la última petición.
    private int tiempoTranscurridoEntrePeticiones;

    // Los handler son las clases que controlan los hilos que se ejecutarán en
    // cada ámbito, por ejemplo el de sincronización automática
    // (sincronizarAuto), para poder lanzar los hilos y pararlos.
    private Handler controladorActualizarApp;
    /**
     * Created anew by each arrancarHilos call; startControlPeticiones dereferences it without a
     * null check, so arrancarHilos must have run first.
     */
    private Handler controladorPeticiones;
    /**
     * Created by arrancarHilos only for repartidor logins; startObtenerPosicion dereferences it
     * without a null check.
     */
    private Handler controladorObtenerPosicion;

    /**
     * Created by arrancarHilos only when isIniciadaSincroAuto is false; the auto sync job
     * re-queues itself on this same Handler.
     */
    private Handler controladorSincronizacionAuto;

    /**
     * Hilo para la actualización de la app.
     */
    private final StopableRun actualizarApp = new StopableRun() {

        // One-shot job. startActualizarApp posts it with no delay, and it launches DinaUpdater
        // with the update URL that reConectar stores from the login response. It then stops itself
        // without re-queuing, so it runs again only when started again.
        @Override
        public void execute() {
            LogManager.getInstance().logDebug("Actualizando la aplicación...");
            new DinaUpdater(activity).execute(cfg.getUrlDinaUpdater());
            // Sets the stopped flag so the loop in StopableRun.run exits after this single pass;
            // without it run would call execute again straight away.
            stopActualizarApp();
        }
    };

    /**
     * Hilo para controlar el tiempo transcurrido entre peticiones.
     */
    private final StopableRun controlarPeticion = new StopableRun() {

        // Ticks once a second, adding 1000 ms to tiempoTranscurridoEntrePeticiones until the total
        // exceeds LapsoMinSincr (30000 ms by default). At that point it stops and resets the
        // counter. With the default, the 30th tick reaches 30000, which is not over the limit, and
        // the 31st reaches 31000, so the counter returns to 0 and no further tick is queued.
        @Override
        public void execute() {
            // The increment assumes consecutive ticks are 1000 ms apart, the delay used when
            // reposting below. The VAR_GEN lookup on the next line runs a database query on every
            // tick.
            tiempoTranscurridoEntrePeticiones += 1000;
            // Si se supera el lapso mínimo entre sincronizaciones se detiene
            // el control y se reinicia el contador.
            if (tiempoTranscurridoEntrePeticiones > getTiempoVarGenConf("LapsoMinSincr", 30000L)) {
                stopControlPeticiones();
                tiempoTranscurridoEntrePeticiones = 0;
            } else {
                // Stop comes before the repost on purpose. stop ends the current run loop and
                // removeCallbacks clears any queued copy, and only then is the next tick queued;
                // in the reverse order removeCallbacks would drop the tick just posted.
                stopControlPeticiones();
                startControlPeticiones(1000);
            }
        }
    };

    /**
     * Hilo para la sincronización automática.
     */
    private final StopableRun sincronizarAuto = new StopableRun() {

        // Each time it fires, it starts a fresh SincronizacionAuto task with the connection URL
        // and keeps it in sincroAuto. It then re-queues itself after TSincrAuto ms (300000, five
        // minutes, by default). The next run is scheduled right after the task is launched, so the
        // interval is measured between launches.
        @Override
        public void execute() {
            LogManager.getInstance().logDebug("Ejecutamos el servicio de sincro auto.");

            // A new task object each run, because an AsyncTask instance can be executed only once.
            sincroAuto = new SincronizacionAuto(activity, context);
            sincroAuto.execute(cfg.getUrlConexion());

            LogManager.getInstance().logDebug("Reiniciamos el servicio de sincronización automática.");
            // Stop and then start, in that order, so the loop in run exits and a single delayed
            // run stays queued on this Handler.
            stopSincronizacionAuto();
            startSincronizacionAuto(getTiempoVarGenConf("TSincrAuto", 300000L));
        }

    };

    /**
     * Hilo para la obtención de la posición del usuario.
     */
    private final StopableRun obtenerPosicion = new StopableRun() {

        // Each cycle does one of three things. With GPS off it sends the user to the location
        // settings. Without location permission it logs a warning. Otherwise it samples a
        // position: it takes the last known GPS fix, falls back to the network provider's last
        // fix, and inserts it with a server-adjusted timestamp into SINC_POSICION_GPS. Whatever
        // branch runs, the job re-queues itself after FrecLocGPS ms (60000 by default), so while
        // GPS stays off the settings screen is opened again every cycle.
        @Override
        public void execute() {
            LocationManager manager = (LocationManager) Services.this.context
                    .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Si el localizador no está activo se lanza un intent al usuario
            // para que lo active.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                LogManager.getInstance().logWarning("No está activada la localización de GPS.");

                Intent myIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity,
                // such as the application context.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);

            } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without location permission no position is recorded until it is granted.
                LogManager.getInstance().logWarning("Sin permiso de localización.");
            } else {

                // Solicitamos actualizaciones de posición al GPS
                if (listenerGps != null) {
                    // Removing the previous listener first keeps a single GPS registration,
                    // however many cycles have run.
                    manager.removeUpdates(listenerGps);
                }
                // Requests GPS updates at most every 30000 ms or 20 m. The listener ignores every
                // callback, so the position that is stored comes from getLastKnownLocation below.
                manager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        30000L,
                        20.0F,
                        listenerGps = new LocationListener() {

                            @Override
                            public void onStatusChanged(String provider,
                                                        int status, Bundle extras) {
                                // dummy

                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                                // dummy

                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                                // dummy

                            }

                            @Override
                            public void onLocationChanged(Location location) {
                                // dummy

                            }
                        });

                // Null when the provider has no fix yet; in that case the flow moves to the
                // network provider.
                Location location = manager
                        .getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);

                if (location != null) {
                    String latitud = location.getLatitude() + "";
                    String longitud = location.getLongitude() + "";

                    cfg.setUltLatitudRep(Double.toString(location.getLatitude()));
                    // The string kept in cfg is cut to 14 characters when it has 15 or more, for
                    // example 40.41677540012345 (17 characters) becomes 40.41677540012. The
                    // database row below still gets the full latitud string.
                    if (cfg.getUltLatitudRep().length() >= 15) {
                        cfg.setUltLatitudRep(cfg.getUltLatitudRep()
                                .substring(0, 14));
                    }
                    // Same 14-character cut for the longitude kept in cfg.
                    cfg.setUltLongitudRep(Double.toString(location.getLongitude()));
                    if (cfg.getUltLongitudRep().length() >= 15) {
                        cfg.setUltLongitudRep(cfg.getUltLongitudRep()
                                .substring(0, 14));
                    }
                    ContentValues cConMax = new ContentValues();
                    cConMax.put("V_LATITUD", latitud);
                    cConMax.put("V_LONGITUD", longitud);
                    // Timestamp is device time plus the app-to-server offset from cfg, formatted
                    // dd/MM/yyyy HH:mm:ss, so rows carry server-relative time.
                    cConMax.put("D_FEC", Funciones.dateToString(
                            new Date(System.currentTimeMillis()
                                    + cfg.getDiferenciaTiempoAppYServer()),
                            "dd/MM/yyyy HH:mm:ss"));
                    // Opens the positions adapter for this single insert and closes it right
                    // after; getTiempoVarGenConf uses the same open-use-close pattern on this
                    // adapter.
                    PDACliente.getInstanceDBAdapterPosicionesGPS(context).openForThread(true);
                    long resultado = PDACliente.getInstanceDBAdapterPosicionesGPS(context).insert(
                            "SINC_POSICION_GPS", null, cConMax);
                    PDACliente.getInstanceDBAdapterPosicionesGPS(context).close();
                    // An insert result of -1 marks a failed write; the position is then only
                    // logged as lost and is not retried.
                    if (resultado == -1) {
                        LogManager.getInstance().logError("No se han guardado la posicion del repartidor.");
                    }
                } else {
                    // Fallback path: registers a network-provider request the same way as for GPS,
                    // replacing any earlier network listener.
                    if (listenerRed != null) {
                        manager.removeUpdates(listenerRed);
                    }
                    manager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            30000L,
                            20.0F,
                            listenerRed = new LocationListener() {

                                @Override
                                public void onStatusChanged(String provider,
                                                            int status, Bundle extras) {
                                    // dummy

                                }

                                @Override
                                public void onProviderEnabled(String provider) {
                                    // dummy

                                }

                                @Override
                                public void onProviderDisabled(String provider) {
                                    // dummy

                                }

                                @Override
                                public void onLocationChanged(Location location) {
                                    // dummy

                                }
                            });

                    location = manager
                            .getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        String latitud = location.getLatitude() + "";
                        String longitud = location.getLongitude() + "";

                        LogManager.getInstance().logDebug("Posición obtenida: " + latitud + ", " + longitud + ".");

                        // Unlike the GPS branch, the network values are stored in cfg without
                        // truncation.
                        cfg.setUltLatitudRep(latitud);
                        cfg.setUltLongitudRep(longitud);
                        ContentValues cConMax = new ContentValues();
                        cConMax.put("V_LATITUD", latitud);
                        cConMax.put("V_LONGITUD", longitud);
                        cConMax.put("D_FEC", Funciones.dateToString(
                                new Date(System.currentTimeMillis()
                                        + cfg.getDiferenciaTiempoAppYServer()),
                                "dd/MM/yyyy HH:mm:ss"));
                        PDACliente.getInstanceDBAdapterPosicionesGPS(context).openForThread(true);
                        long resultado = PDACliente.getInstanceDBAdapterPosicionesGPS(context)
                                .insert("SINC_POSICION_GPS", null, cConMax);
                        PDACliente.getInstanceDBAdapterPosicionesGPS(context).close();
                        if (resultado == -1) {
                            LogManager.getInstance().logError("No se han guardado la posicion del repartidor.");
                        }
                    } else {
                        // Neither provider has a last known fix, so nothing is stored this cycle.
                        LogManager.getInstance().logError("No se ha obtenido la geolocalización.");
                    }
                }
            }
            // Reached from every branch above, so the cycle keeps going without GPS, without
            // permission or without a fix.
            stopObtenerPosicion();
            startObtenerPosicion(getTiempoVarGenConf("FrecLocGPS", 60000L));
        }
    };

    /**
     * Arranca el hilo de actualización de la app.
     */
    public void startActualizarApp() {
        // Creates the Handler lazily on the calling thread's Looper when arrancarHilos has not set
        // one yet.
        if (controladorActualizarApp == null) {
            controladorActualizarApp = new Handler();
        }
        // post with no delay: the update runs as soon as the Handler's thread is free.
        controladorActualizarApp.post(actualizarApp);
    }

    /**
     * Para el hilo de actualización de la app.
     */
    public void stopActualizarApp() {
        // The null checks let this be called before any Handler exists. removeCallbacks cancels a
        // queued run, while stop only ends a run loop already in progress.
        if (actualizarApp != null && controladorActualizarApp != null) {
            actualizarApp.stop();
            controladorActualizarApp.removeCallbacks(actualizarApp);

        }
    }

    /**
     * Arranca el hilo de control de peticiones y el tiempo establecido para la
     * ejecución del hilo.
     *
     * @param tiempo
     */
    public void startControlPeticiones(long tiempo) {
        // The tick fires after tiempo ms; controlarPeticion then keeps re-queuing itself every
        // 1000 ms until the limit is passed.
        controladorPeticiones.postDelayed(controlarPeticion, tiempo);
    }

    /**
     * Finaliza el hilo de control de peticiones.
     */
    public void stopControlPeticiones() {
        // Does nothing when the Handler has not been created yet.
        if (controlarPeticion != null && controladorPeticiones != null) {
            controlarPeticion.stop();
            controladorPeticiones.removeCallbacks(controlarPeticion);
        }
    }

    /**
     * Finaliza el hilo de sincronización automática.
     */
    public void stopSincronizacionAuto() {
        if (sincronizarAuto != null && controladorSincronizacionAuto != null) {
            LogManager.getInstance().logDebug("Detenemos el servicio de sincronización automática.");
            sincronizarAuto.stop();
            controladorSincronizacionAuto.removeCallbacks(sincronizarAuto);
        }
    }

    /**
     * Arranca el hilo de sincronización automática y el tiempo en el que se
     * realizará.
     *
     * @param tiempo
     */
    public void startSincronizacionAuto(long tiempo) {
        LogManager.getInstance().logDebug("Arrancamos el servicio de sincronización automática que se lanzará en " + tiempo + " ms.");
        // Requires controladorSincronizacionAuto, which only arrancarHilos sets.
        controladorSincronizacionAuto.postDelayed(sincronizarAuto, tiempo);
    }

    /**
     * Arranca el hilo de obtención de posición y el tiempo en el que se
     * realizará.
     *
     * @param tiempo
     */
    public void startObtenerPosicion(long tiempo) {
        // Requires controladorObtenerPosicion, which arrancarHilos sets only for repartidor
        // logins.
        controladorObtenerPosicion.postDelayed(obtenerPosicion, tiempo);
    }

    /**
     * Finaliza el hilo de obtención de posición.
     */
    public void stopObtenerPosicion() {
        if (obtenerPosicion != null && controladorObtenerPosicion != null) {
            obtenerPosicion.stop();
            controladorObtenerPosicion.removeCallbacks(obtenerPosicion);
        }
    }

    /**
     * Devuelve el objeto Services en caso de que exista, en caso
     * contrario crea un nuevo objeto {@link Services}.
     *
     * @return
     */
    public static Services getInstance(Context context, Activity activity) {
        // The first call builds the instance and its Configuracion. Later calls only swap in the
        // new Context and Activity and keep cfg, the Handlers and the listeners.
        if (service == null) {
            LogManager.getInstance().logDebug("Creamos una nueva instancia de Services.");
            service = new Services();
            service.setContext(context);
            service.setActivity(activity);
            service.setCfg(new Configuracion(context));
            LogManager.getInstance().logDebug("Terminamos de crear la nueva instancia de Services.");
        } else {
            // Repoints the shared instance at the caller's screen, so every job already queued now
            // works against it.
            service.setContext(context);
            service.setActivity(activity);
        }
        return service;
    }

    /**
     * Inicia cada uno de los hilos de la app: actualización, sincronización
     * automática y obtención de la posición.
     */
    public void arrancarHilos() {
        // A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
        // that has one, normally the main thread, where all the jobs then execute. Calling it
        // again replaces these two Handlers.
        service.setControladorActualizarApp(new Handler());
        service.setControladorPeticiones(new Handler());

        // Skips rebuilding the auto sync schedule while the latest SincronizacionAuto task is
        // pending or running. When it is started, the first run comes after TSincrAuto ms, not
        // immediately.
        if (!isIniciadaSincroAuto()) {
            LogManager.getInstance().logWarning("Iniciando sincronización automática.");
            service.setControladorSincronizacionAuto(new Handler());
            startSincronizacionAuto(getTiempoVarGenConf("TSincrAuto", 300000L));
        } else {
            LogManager.getInstance().logWarning("Sincronización automática ejecutandose.");
        }
        // Position capture starts only for repartidor logins; with isLoginUsuario true no position
        // Handler is created.
        if (service.getCfg().isLoginUsuario()) {
            LogManager.getInstance().logWarning("No activamos el localizador gps.");
        } else {
            service.setControladorObtenerPosicion(new Handler());
            service.startObtenerPosicion(service.getTiempoVarGenConf("FrecLocGPS", 60000L));
        }


    }

    /**
     * Obtiene de la tabla de variables generales el tiempo configurado con el
     * nombre indicado, o el tiempo por defecto si no hay valor.
     *
     * @param nombreTag
     * @return
     */
    public long getTiempoVarGenConf(String nombreTag, long tiempoPorDefecto) {

        // Reads V_VALOR from the VAR_GEN row whose V_NOM equals nombreTag, in the positions
        // database, and returns it as a long. A missing row, a stored 0 or any exception yields
        // tiempoPorDefecto, so 0 cannot be configured as a value. For example, with TSincrAuto
        // stored as 120000 the auto sync waits two minutes; with no row it waits the 300000
        // default.
        long valor = 0;

        try {
            PDACliente.getInstanceDBAdapterPosicionesGPS(context).openForThread(false);
            Cursor cVarGen = PDACliente.getInstanceDBAdapterPosicionesGPS(context).query(true,
                    "VAR_GEN", new String[]{"V_VALOR"}, "V_NOM = ?",
                    new String[]{nombreTag}, null, null, null, null);
            if (cVarGen != null && cVarGen.getCount() > 0) {
                // If several rows match, only the first one is read.
                cVarGen.moveToFirst();
                valor = cVarGen.getLong(cVarGen
                        .getColumnIndex("V_VALOR"));
                cVarGen.close();
            } else {
                valor = 0;
                if (cVarGen != null) {
                    cVarGen.close();
                }
            }

            // A zero read from the row is treated the same as a missing value.
            if (valor == 0) {
                valor = tiempoPorDefecto;
            }
        } catch (Exception er) {
            // On an exception the default is returned.
            return tiempoPorDefecto;
        } finally {
            // Runs on both the normal and the exception path, so the adapter is also closed before
            // the default is returned from the catch.
            PDACliente.getInstanceDBAdapterPosicionesGPS(context).close();
        }

        return valor;
    }

    /**
     * Finaliza los distintos hilos (sincronización automática, control de
     * peticiones y obtención de la posición).
     */
    public void finish() {
        // Stops position capture, automatic sync and request control, cancels the app's
        // notifications, removes both location listeners and resets the elapsed-time counter
        // before calling PDACliente.finish. The update job and the singleton reference are left as
        // they are; removeInstance clears the singleton.
        LogManager.getInstance().logInfo("Finalizando hilos.");

        LogManager.getInstance().logInfo("Finalizando notificaciones.");
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();

        LogManager.getInstance().logInfo("Finalizando localización GPS.");
        stopObtenerPosicion();
        LocationManager lm = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Listeners are nulled after removal, so a later cycle or finish call does not remove them
        // again.
        if (listenerGps != null) {
            lm.removeUpdates(listenerGps);
            listenerGps = null;
        }
        if (listenerRed != null) {
            lm.removeUpdates(listenerRed);
            listenerRed = null;
        }
        LogManager.getInstance().logInfo("Finalizando sincronización automática.");
        stopSincronizacionAuto();
        LogManager.getInstance().logInfo("Finalizando control de peticiones.");
        stopControlPeticiones();

        // Reset so that a later request-control cycle starts counting from 0.
        tiempoTranscurridoEntrePeticiones = 0;

        PDACliente.finish();
        LogManager.getInstance().logInfo("Finalizado correctamente.");
    }

    /**
     * Reconecta al usuario. Al expirar la sesión debe volver a conectarse al
     * usuario para que pueda ejecutar las distintas funcionalidades.
     *
     * @throws DinaException si falla la conexión.
     */
    public void reConectar() throws DinaException {
        // Logs in again on the calling thread with the stored credentials, choosing
        // LoginUsuMovilidad or LoginMovilidad by isLoginUsuario. On success it saves the new
        // session id and update URL. With server version 0.18.02 a full synchronization follows;
        // with any other version the session is logged out and the app returns to LoginActivity. A
        // rejected login throws DinaException with a localized message for error codes 1 to 3.
        LogManager.getInstance().logInfo("Reconectando...");

        // A fresh Configuracion, separate from the cfg field. The login parameters below still
        // come from the field, while the results are written through this local object.
        Configuracion cfg = new Configuracion(context);

        Servicio serv;
        if (cfg.isLoginUsuario()) {
            serv = new Servicio(activity, cfg.getUrlConexion(), "LoginUsuMovilidad", cargarParametrosLoginUsu());
        } else {
            serv = new Servicio(activity, cfg.getUrlConexion(), "LoginMovilidad", cargarParametrosLogin());
        }

        // No session id is passed, since this call creates a new session.
        ConexionSw conexion = new ConexionSw(serv, null);
        SoapObject resultado = conexion.execute();

        // A null response means the call itself failed; serv.getError carries the reason into the
        // exception message.
        if (resultado == null)
            throw new DinaException("No se ha podido realizar la conexión. " + serv.getError());

        if (SoapParser.getString(resultado, "Result").equals("true")) {

            LogManager.getInstance().logWarning("NUEVO SESSION_ID");
            cfg.setSessionId(SoapParser.getString(resultado, "strSesion"));
            cfg.setUrlDinaUpdater(SoapParser.getString(resultado, "strURLApkTMobA"));
            // Defaults for a usuario login; the repartidor branch below overwrites both with
            // values from the response.
            cfg.setRepartoCerrado(false);
            cfg.setPermiteAsignar(true);

            String strVersionTMobA = SoapParser.getString(resultado, "strVersionTMobA");

            // Sólo en el login de repartidor se leen estos permisos de la respuesta.
            if (!cfg.isLoginUsuario()) {
                cfg.setPermitidoHacerLlamadas(Funciones.stringToBoolean(SoapParser.getString(resultado, "boLlamarPDA")));
                cfg.setRepartoCerrado(Funciones.stringToBoolean(SoapParser.getString(resultado, "boRepartoCerrado")));
                cfg.setPermiteAsignar(Funciones.stringToBoolean(SoapParser.getString(resultado, "boPermiteAsignar")));
                cfg.setLiqDiariaRep(Funciones.stringToBoolean(SoapParser.getString(resultado, "boLiqDiariaRep")));
            }

            // The version string decides the outcome. Only an exact match with 0.18.02 keeps the
            // session and synchronizes; any other value forces a fresh login through
            // LoginActivity.
            if ("0.18.02".equals(strVersionTMobA)) {
                int strIntNumDiasUltSinc = SoapParser.getInt(resultado, "intNumDiasUltSinc");
                // A day count of 0 or less leaves the previous setting in place.
                if (strIntNumDiasUltSinc > 0) {
                    cfg.setDiasPermitidosSinSincronizar(strIntNumDiasUltSinc);
                }

                // A failed synchronization aborts the reconnection before the last-sync date is
                // updated.
                if (!PDACliente.getInstanceSincronizacion(context, activity).execute(cfg.getUrlConexion())) {
                    throw new DinaException("No se ha podido realizar la sincronización.");
                }

                cfg.setFechaUltimaSincro(Funciones.dateToString(
                        new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()),
                        "dd/MM/yyyy HH:mm:ss"));

            } else {
                LogManager.getInstance().logInfo(" #reConectar: Finalizando sincronización automática.");
                // Stops the auto sync first so that no further automatic run is queued while the
                // app goes back to the login screen.
                Services.getInstance(context, activity).stopSincronizacionAuto();
                try {
                    LogManager.getInstance().logInfo(" #reConectar: Finalizando sesion. " + cfg.getNombreBd());
                    // Logs out with the session id just stored in this local cfg. The three caught
                    // failures are only logged, so the app still reaches the login screen.
                    ConexionSw conexionFacade = new ConexionSw(new Servicio(activity, cfg.getUrlConexion(), "Logout", new ArrayList<TipoParametro>()), cfg.getSessionId());
                    conexionFacade.execute();
                } catch (ActivityNotFoundException e) {
                    LogManager.getInstance().logInfo("#reConectar: Sesion no finalizada. Activity no encontrada.");
                } catch (NullPointerException e) {
                    LogManager.getInstance().logInfo("#reConectar: Sesion no finalizada. Null pointer");
                } catch (DinaException e) {
                    LogManager.getInstance().logInfo("#reConectar: Sesion no finalizada. " + e.getMessage());
                }
                Intent intentLogin = new Intent(activity, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK starts LoginActivity in a fresh task and
                // removes the existing screens from the back stack.
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intentLogin);
                activity.finish();

            }
        } else {
            // strError must be numeric; otherwise parseInt throws NumberFormatException, which is
            // not a DinaException. Codes other than 1, 2 and 3 fall through, and the method
            // returns without an exception and without a new session.
            int codError = Integer.parseInt(SoapParser.getString(resultado, "strError"));
            if (codError == 1) {
                throw new DinaException(context.getResources().getString(R.string.error_usuario_clave));
            } else if (codError == 2) {
                throw new DinaException(context.getResources().getString(R.string.error_repartidor_activo));
            } else if (codError == 3) {
                throw new DinaException(context.getResources().getString(R.string.error_repartidor_acceso));
            }

        }
    }

    /**
     * Parameters for LoginUsuMovilidad: user name and password, read from the cfg field.
     */
    private List<TipoParametro> cargarParametrosLoginUsu() {
        List<TipoParametro> parametros = new ArrayList<TipoParametro>();
        parametros.add(new TipoParametro("strUsuario", cfg
                .getUsuario()));
        parametros.add(new TipoParametro("strPass", cfg
                .getPwdRepartidor()));
        return parametros;
    }

    /**
     * Parameters for LoginMovilidad: the repartidor code taken from getUsuario, the agency code
     * and the password.
     */
    private List<TipoParametro> cargarParametrosLogin() {

        List<TipoParametro> parametros = new ArrayList<TipoParametro>();
        parametros.add(new TipoParametro("strCodRep", cfg
                .getUsuario()));
        parametros.add(new TipoParametro("strCodAge", cfg
                .getAgencia()));
        parametros.add(new TipoParametro("strPass", cfg
                .getPwdRepartidor()));
        return parametros;
    }

    /**
     * <p>
     * Acciones opcionales tras la sincronización manual.
     * <li>ABRE_INFORME: Abre los informes tras la sincronización.
     * </p>
     */
    public enum ACCIONES {
        /**
         * Handled only by MainActivity; the sync worker casts the activity to MainActivity to act
         * on it.
         */
        ABRE_INFORME
    }

    /**
     * Sincroniza de forma manual.
     *
     * @param boMuestraPD flag para mostrar el ProgressDialog.
     */
    public void sincronizaManual(final boolean boMuestraPD) {
        // Same as passing no follow-up action.
        sincronizaManual(boMuestraPD, null);
    }

    /**
     * Runs the full synchronization on a new thread, optionally behind a progress dialog created
     * on the calling thread. Errors are routed by the exact DinaException message: session expiry
     * triggers reConectar, while sync failure and any other error show an error message. Changing
     * the text a thrower uses therefore changes which branch runs.
     */
    public void sincronizaManual(final boolean boMuestraPD, final ACCIONES accion) {
        LogManager.getInstance().logInfo("Sincronizando datos...");

        if (boMuestraPD) {
            // Created before the thread starts so the worker can dismiss it through pd.
            pd = Funciones.showProgressDialog(activity, activity.getResources().getString(
                    R.string.sincronizar_datos));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute throws on failure, so this path dismisses the dialog and refreshes
                    // the screen only after a successful sync; the catch branches dismiss it
                    // otherwise.
                    execute();
                    finaliza(boMuestraPD);

                    // Only these two screens carry the pending label and the last-sync date.
                    if (activity instanceof MainActivity || activity instanceof TrazarMenuActivity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Returns early when either view is missing from the current
                                // layout, so neither cast below runs on null.
                                if (activity.findViewById(R.id.tv_sinc_pendiente) == null || activity.findViewById(R.id.tv_fecha_hora_ultima_sinc) == null) {
                                    return;
                                }
                                if (Constantes.AVISA_SINC_PEND) {
                                    ((TextView) activity.findViewById(R.id.tv_sinc_pendiente)).setVisibility(TextView.VISIBLE);
                                } else {
                                    ((TextView) activity.findViewById(R.id.tv_sinc_pendiente)).setVisibility(TextView.GONE);
                                }
                                ((TextView) activity.findViewById(R.id.tv_fecha_hora_ultima_sinc)).setText(context.getResources().getString(R.string.ultima_sincronizacion) + " " + cfg.getFechaUltimaSincro());
                            }

                        });
                    }
                } catch (DinaException e) {
                    LogManager.getInstance().logError("Error sincronizando datos. ", e);
                    // Exact text match; it must be identical to the message used when an expired
                    // session is reported.
                    if (e.getMessage().equals("La sesion ha expirado.")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (boMuestraPD) {
                                    // Touches the dialog only when one was created.
                                    pd.setMessage("Sesión expirada. Reconectando...");
                                }
                            }

                        });
                        try {
                            // Runs on this worker thread. On success the synchronization is not
                            // retried here; only reConectar's own follow-up (a sync for version
                            // 0.18.02, or the login screen otherwise) takes place.
                            reConectar();
                        } catch (DinaException e1) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogManager.getInstance().logInfo("No se ha podido reconectar.");
                                    FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "No se ha podido reconectar. "
                                            + e1.getMessage(), Toast.LENGTH_LONG);
                                }

                            });
                        }
                        // Dismisses the dialog whether or not reconnecting succeeded.
                        finaliza(boMuestraPD);
                    } else if (e.getMessage().equals("No se ha podido realizar la sincronización.")) {
                        finaliza(boMuestraPD);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogManager.getInstance().logInfo("No se ha podido realizar la sincronización.");
                                FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "No se ha podido realizar la sincronización.", Toast.LENGTH_LONG);
                            }

                        });
                    } else {
                        finaliza(boMuestraPD);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogManager.getInstance().logInfo("No se ha podido sincronizar los datos.");
                                FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "No se ha podido sincronizar los datos. "
                                        + e.getMessage(), Toast.LENGTH_LONG);
                            }

                        });
                    }
                }

            }

            private void finaliza(boolean boMuestraPD) {
                if (boMuestraPD) {
                    pd.dismiss();
                }
            }

            // The synchronization itself. On success it records the server-adjusted time of the
            // sync, then queues the screen-specific follow-ups on the UI thread.
            private void execute() throws DinaException {

                if (!PDACliente.getInstanceSincronizacion(context, activity).execute(cfg.getUrlConexion())) {
                    throw new DinaException("No se ha podido realizar la sincronización.");
                }

                cfg.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                // Reloads the preassigned list so it shows the data from this sync.
                if (activity instanceof PreasignadosActivity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((PreasignadosActivity) activity).cargaListEnvPreasignados();
                        }
                    });
                }

                // The trace-reading screens show the errors and missing parcels the sync brought.
                final ResumenTrazas resumen = getResumenTrazas();
                // Opens the summary screen only from the three trace screens, and only when the
                // summary has errors or missing items; both lists are passed as parcelable extras.
                if ((activity instanceof TrazabilidadActivity || activity instanceof TrazabilidadTC55Activity || activity instanceof DistribucionActivity)
                        && resumen != null && (!resumen.getListaErrores().isEmpty() || !resumen.getListaFaltas().isEmpty())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intentResumen = new Intent(activity, ResumenTrazasActivity.class);
                            intentResumen.putParcelableArrayListExtra("lista_errores", resumen.getListaErrores());
                            intentResumen.putParcelableArrayListExtra("lista_faltas", resumen.getListaFaltas());
                            activity.startActivity(intentResumen);
                        }
                    });
                }

                // ABRE_INFORME casts the activity to MainActivity, so callers must pass it only
                // while that screen is the current activity.
                if (accion != null && accion == ACCIONES.ABRE_INFORME) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) activity).abreInformes();
                        }
                    });
                }

            }

        }).start();
    }


    /**
     * Sincroniza de forma manual los sellos.
     *
     */
    public void sincronizaSellos() {
        // Same pattern as sincronizaManual, but it always shows the dialog and calls
        // executeSellos. Every DinaException is shown to the user, and there is no session-expiry
        // retry.
        LogManager.getInstance().logInfo("Sincronizando sellos...");
        pd = Funciones.showProgressDialog(activity, activity.getResources().getString(
                R.string.sincronizar_datos));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                    // The dialog is dismissed on both paths before any message is shown.
                    pd.dismiss();
                } catch (DinaException e) {
                    pd.dismiss();

                    LogManager.getInstance().logError("Error sincronizando sellos. ", e);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogManager.getInstance().logError("No se ha podido sincronizar los sellos.");
                            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context), "No se ha podido enviar los sellos. "
                                    + e.getMessage(), Toast.LENGTH_LONG);
                        }

                    });
                }

            }


            private void execute() throws DinaException {

                if (!PDACliente.getInstanceSincronizacion(context, activity).executeSellos(cfg.getUrlConexion())) {
                    throw new DinaException("No se ha podido realizar la sincronización.");
                }

                // A seals-only sync also updates the shared last-sync date.
                cfg.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
            }

        }).start();
    }

    /**
     * Devuelve el resumen de las trazas.
     *
     * @return un {@link ResumenTrazas}.
     */
    public ResumenTrazas getResumenTrazas() {
        // Delegates to PDACliente; sincronizaManual calls it right after a sync and treats a null
        // result as nothing to show.
        return PDACliente.getResumenTrazas();
    }


    /**
     * Sincroniza los datos esperando a que termine la sincronización.
     *
     */
    public void sincroniza() {
        // Runs the synchronization on a new thread and joins it, so the caller blocks until it
        // ends. Failures are only logged, and nothing tells the caller whether the sync worked.
        LogManager.getInstance().logInfo("Sincronizando datos...");

        Thread sincro = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (DinaException e) {
                    LogManager.getInstance().logError("Error sincronizando datos. ", e);
                }

            }


            private void execute() throws DinaException {

                if (!PDACliente.getInstanceSincronizacion(context, activity).execute(cfg.getUrlConexion())) {
                    throw new DinaException("No se ha podido realizar la sincronización.");
                }

                cfg.setFechaUltimaSincro(Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
            }

        });
        sincro.start();
        try {
            // If the waiting thread is interrupted, this method returns early while the worker
            // keeps running.
            sincro.join();
        } catch (InterruptedException e) {
            LogManager.getInstance().logError("Error sincronizando datos. ", e);
        }
    }

    /**
     * Comprueba si ha quedado algún dato pendiente de sincronizar a causa
     * de algún incidente.
     *
     * @return verdadero si hay datos pendientes de sincronizar.
     */
    public boolean comprobarSincronizacionPendiente() {

        // Checks twelve local tables in a fixed order and stops at the first one that has any row,
        // returning true. A SQLException on a table is logged and that table counts as empty. For
        // example, if only SINC_FIRMAS has rows, the seven earlier tables are queried and found
        // empty, SINC_FIRMAS sets the flag, and the last four checks are skipped.
        LogManager.getInstance().logDebug("Comprobamos si la sincronizacion sigue pendiente por algún tipo de error...");


        boolean boSincronizacionPendiente = false;

        // Each check opens the adapter and closes it again after its query, so no connection stays
        // open between checks.
        PDACliente.getInstanceDBAdapter(context).openForThread(false);
        try {
            // Distinct query on a single column; only whether any row exists matters.
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_ENTREGA_ENVIOS", new String[]{SincEntregaEnvios.U_GUID}, null, null, null, null, null, null);
            cursor.moveToFirst();

            if (cursor != null && cursor.getCount() > 0) {
                LogManager.getInstance().logDebug("Hay envios entregados pendientes de sincronizar.");

                boSincronizacionPendiente = true;
            }
            cursor.close();
        } catch (SQLException e) {
            LogManager.getInstance().logError("No se ha podido consultar SincEntregaEnvios. ", e);
        }

        LogManager.getInstance().logDebug("Encontrado SincEntregaEnviosParcial: " + boSincronizacionPendiente);

        PDACliente.getInstanceDBAdapter(context).close();

        // Each later block runs only while nothing pending has been found.
        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_ENTREGA_ENVIOS_PARCIAL", new String[]{SincEntregaEnviosParcial.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay envios entregados parcialmente pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincEntregaEnviosParcial. ", e);
            }

            LogManager.getInstance().logDebug("Encontrado SincEntregaEnviosParcial: " + boSincronizacionPendiente);

            PDACliente.getInstanceDBAdapter(context).close();

        }
        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_ENVIOS_INCIDENCIA", new String[]{SincEnviosIncidencia.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay envios con incidencia pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincEnviosIncidencia. ", e);
            }

            PDACliente.getInstanceDBAdapter(context).close();

            LogManager.getInstance().logDebug("Encontrado SincEnviosIncidencia: " + boSincronizacionPendiente);
        }

        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_RECOGIDAS_INCIDENCIA", new String[]{SincRecogidasIncidencia.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay recogidas con incidencia pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincRecogidasIncidencia. ", e);
            }

            PDACliente.getInstanceDBAdapter(context).close();

            LogManager.getInstance().logDebug("Encontrado SincRecogidasIncidencia: " + boSincronizacionPendiente + ".");
        }

        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_RECOGIDAS_LEIDAS", new String[]{SincRecogidasLeidas.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay recogidas leidas pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincRecogidasLeidas. ", e);
            }

            PDACliente.getInstanceDBAdapter(context).close();

            LogManager.getInstance().logDebug("Encontrado SincRecogidasLeidas: " + boSincronizacionPendiente + ".");
        }

        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_RECOGIDAS_REALIZADAS", new String[]{SincRecogidasRealizadas.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay recogidas realizadas pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincRecogidasRealizadas. ", e);
            }

            PDACliente.getInstanceDBAdapter(context).close();

            LogManager.getInstance().logDebug("Encontrado SincRecogidasRealizadas: " + boSincronizacionPendiente + ".");
        }

        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_DOC_CAP", new String[]{SincDocCap.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay capturas de sellos pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincDocCap. ", e);
            }

            PDACliente.getInstanceDBAdapter(context).close();

            LogManager.getInstance().logDebug("Encontrado SincDocCap: " + boSincronizacionPendiente + ".");
        }

        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_FIRMAS", new String[]{SincFirmas.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay firmas pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincFirmas. ", e);
            }

            PDACliente.getInstanceDBAdapter(context).close();

            LogManager.getInstance().logDebug("Encontrado SincFirmas: " + boSincronizacionPendiente + ".");
        }


        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_FIRMAS_REC", new String[]{SincFirmasRec.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay firmas pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincFirmasRec. ", e);
            }

            PDACliente.getInstanceDBAdapter(context).close();

            LogManager.getInstance().logDebug("Encontrado SincFirmasRec: " + boSincronizacionPendiente + ".");
        }

        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                // Messages are detected through V_MENSAJE rather than a U_GUID column.
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_MENSAJES", new String[]{"V_MENSAJE"}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay mensajes pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincMensajes. ", e);
            }

            PDACliente.getInstanceDBAdapter(context).close();

            LogManager.getInstance().logDebug("Encontrado SincMensajes: " + boSincronizacionPendiente + ".");
        }

        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_MENSAJES_LEIDOS", new String[]{SincMensajesLeidos.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay mensajes leidos pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincMensajesLeidos. ", e);
            }

            PDACliente.getInstanceDBAdapter(context).close();

            LogManager.getInstance().logDebug("Encontrado SincMensajesLeidos: " + boSincronizacionPendiente + ".");
        }

        if (!boSincronizacionPendiente) {

            PDACliente.getInstanceDBAdapter(context).openForThread(false);
            try {
                // Position rows are detected through V_LATITUD.
                Cursor cursor = PDACliente.getInstanceDBAdapter(context).query(true, "SINC_POSICION_GPS", new String[]{"V_LATITUD"}, null, null, null, null, null, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug("Hay posiciones gps pendientes de sincronizar.");

                    boSincronizacionPendiente = true;
                }

                cursor.close();
            } catch (SQLException e) {
                LogManager.getInstance().logError("No se ha podido consultar SincPosicionGPS. ", e);
            }

            PDACliente.getInstanceDBAdapter(context).close();

            LogManager.getInstance().logDebug("Encontrado SincPosicionGPS: " + boSincronizacionPendiente + ".");
        }

        LogManager.getInstance().logDebug("Sincronización pendiente: " + boSincronizacionPendiente + ".");

        return boSincronizacionPendiente;
    }

    /**
     * Comprueba si está iniciada la Sincronización Automática.
     *
     * @return
     */
    public final boolean isIniciadaSincroAuto() {
        // True only when a task exists, is not cancelled and is PENDING or RUNNING; a null,
        // cancelled or FINISHED task gives false. It reflects only the last task, not whether a
        // delayed run is queued on the Handler.
        boolean bool = false;
        if (sincroAuto != null) {
            if (sincroAuto.isCancelled()) {
                LogManager.getInstance().logWarning("La sincronizacion automatica ha sido cancelada.");
            } else {
                LogManager.getInstance().logInfo("Comprobando estado sincronizacion automatica...");
                if (sincroAuto.getStatus() == AsyncTask.Status.PENDING) {
                    bool = true;
                    LogManager.getInstance().logWarning("SincroAuto pendiente ");
                } else if (sincroAuto.getStatus() == AsyncTask.Status.RUNNING) {
                    bool = true;
                    LogManager.getInstance().logWarning("SincroAuto ejecutandose ");
                } else if (sincroAuto.getStatus() == AsyncTask.Status.FINISHED) {
                    bool = false;
                    LogManager.getInstance().logWarning("SincroAuto finalizada ");
                } else {
                    bool = false;
                    LogManager.getInstance().logWarning("SincroAuto estado desconocido ");
                }
            }
        }

        return bool;
    }

    /**
     * Comprueba si se está ejecutando la Sincronización automática
     *
     * @return boolean
     */
    public final boolean isEjecutandoseSincroAuto() {

        // Unlike isIniciadaSincroAuto, this ignores cancellation and counts only RUNNING; a
        // PENDING task gives false.
        if (sincroAuto != null) {

            if (sincroAuto.getStatus() == AsyncTask.Status.RUNNING) {
                LogManager.getInstance().logWarning("SincroAuto ejecutandose...");
                return true;
            }

            LogManager.getInstance().logWarning("SincroAuto no ejecutandose " + sincroAuto.getStatus() + ".");

            return false;
        }

        LogManager.getInstance().logError("SincroAuto null.");
        return false;
    }

    /**
     * Elimina el objeto actual.
     */
    public static void removeInstance() {
        // Drops the shared reference, so the next getInstance builds a new object with a new
        // Configuracion. Jobs already queued on the old instance's Handlers are not stopped here.
        service = null;
    }

    public Activity getActivity() {
        return activity;
    }

    public Configuracion getCfg() {
        return cfg;
    }

    public Context getContext() {
        return context;
    }

    public Handler getControladorActualizarApp() {
        return controladorActualizarApp;
    }

    public Handler getControladorObtenerPosicion() {
        return controladorObtenerPosicion;
    }

    public Handler getControladorPeticiones() {
        return controladorPeticiones;
    }

    public Handler getControladorSincronizacionAuto() {
        return controladorSincronizacionAuto;
    }

    /**
     * Milliseconds counted by the request-control job since its last reset; 0 after it passes
     * LapsoMinSincr or after finish.
     */
    public int getTiempoTranscurridoUltPeticion() {
        return tiempoTranscurridoEntrePeticiones;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCfg(Configuracion cfg) {
        this.cfg = cfg;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setControladorActualizarApp(Handler controladorActualizarApp) {
        this.controladorActualizarApp = controladorActualizarApp;
    }

    public void setControladorObtenerPosicion(Handler controladorObtenerPosicion) {
        this.controladorObtenerPosicion = controladorObtenerPosicion;
    }

    public void setControladorPeticiones(Handler controladorPeticiones) {
        this.controladorPeticiones = controladorPeticiones;
    }

    public void setControladorSincronizacionAuto(
            Handler controladorSincronizacionAuto) {
        this.controladorSincronizacionAuto = controladorSincronizacionAuto;
    }

    /**
     * Clase Runnable que se puede parar. Contiene los métodos para parar el
     * hilo, ejecutar la función y comprobar si está parado. El método
     * run() llama al método execute(), abstracto, hasta que el hilo se para
     * mediante el método stop().
     *
     */
    private abstract class StopableRun implements Runnable {
        /**
         * run clears this flag and calls execute in a loop until stop sets it. Each execute must
         * therefore call stop, directly or through a stopX method, or run never returns and blocks
         * the Handler's thread. Because run clears the flag on entry, calling stop before a queued
         * run starts does not prevent that run; only removeCallbacks does.
         */
        private volatile boolean mIsStopped = false;

        @Override
        public void run() {
            // Clears the stop left over from the previous pass, so a reposted run loops again.
            setStopped(false);
            while (!mIsStopped) {
                execute();
            }
        }

        public abstract void execute();

        public void stop() {
            setStopped(true);
        }

        private void setStopped(boolean b) {
            if (mIsStopped != b) {
                mIsStopped = b;
            }
        }

        public boolean isStopped() {
            return mIsStopped;
        }
    }

}
