/*
 * Runs a synchronisation round between the local database and the SincPDA SOAP service, pushing
 * pending local changes and applying the server's. execute fixes the order: a possible wipe after
 * too many days without syncing, a clock offset from the server, pruning of old rows, one data
 * request (repeated while more than 200 nodes wait), then one request per image. crearXml builds
 * each request from change nodes plus the table versions stored in SIS_VERSION. parseXml fills
 * xmlHandler, whose deletions and upserts realizarOperaciones then applies. Fields carry state
 * from each request to its reply, and every step opens and closes the adapter itself.
 */
package com.ixmedor.trackdelivery.sincronizacion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.Toast;

import com.ixmedor.trackdelivery.Busqueda;
import com.ixmedor.trackdelivery.DinaActivity;
import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.ResumenLiqRepActivity;
import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.CargosRep;
import com.ixmedor.trackdelivery.entidades.CierreCarga;
import com.ixmedor.trackdelivery.entidades.Entidad;
import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.EnviosUsu;
import com.ixmedor.trackdelivery.entidades.LiqDiariaRep;
import com.ixmedor.trackdelivery.entidades.OrdenReparto;
import com.ixmedor.trackdelivery.entidades.RecDestinos;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.entidades.RepMensajesChat;
import com.ixmedor.trackdelivery.entidades.RepPlanRuta;
import com.ixmedor.trackdelivery.entidades.ResumenTrazas;
import com.ixmedor.trackdelivery.entidades.RutaDisEnvNoAsig;
import com.ixmedor.trackdelivery.entidades.ServArtiConformeCli;
import com.ixmedor.trackdelivery.entidades.ServUrbanos;
import com.ixmedor.trackdelivery.entidades.SincComprobantes;
import com.ixmedor.trackdelivery.entidades.SincDocCap;
import com.ixmedor.trackdelivery.entidades.SincDocCapNoAsoc;
import com.ixmedor.trackdelivery.entidades.SincDocCapRec;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosParcial;
import com.ixmedor.trackdelivery.entidades.SincEnviosIncidencia;
import com.ixmedor.trackdelivery.entidades.SincFirmas;
import com.ixmedor.trackdelivery.entidades.SincFirmasRec;
import com.ixmedor.trackdelivery.entidades.SincFirmasServicios;
import com.ixmedor.trackdelivery.entidades.SincMensajesLeidos;
import com.ixmedor.trackdelivery.entidades.SincNuevoServUrb;
import com.ixmedor.trackdelivery.entidades.SincRecogidasIncidencia;
import com.ixmedor.trackdelivery.entidades.SincRecogidasLeidas;
import com.ixmedor.trackdelivery.entidades.SincRecogidasRealizadas;
import com.ixmedor.trackdelivery.entidades.SincServArtiConformeCli;
import com.ixmedor.trackdelivery.entidades.SincServComprobantes;
import com.ixmedor.trackdelivery.entidades.SisVersion;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.notificaciones.Notificaciones;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Servicio;
import com.ixmedor.trackdelivery.utils.SoapParser;
import com.ixmedor.trackdelivery.utils.TipoParametro;
import com.ixmedor.trackdelivery.utils.XMLHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Sincronizacion {
	/**
	 * Upper bound on change nodes per request. crearXml appends only the first 200 nodes of its
	 * list, and sincronizarDatos calls itself again when it gathered more. With 450 pending nodes
	 * the first request carries nodes 0 to 199, and the rest wait for the nested rounds, which
	 * gather the nodes again after the reply has been applied.
	 */
	public static final int NUMERO_MAXIMO_REGISTROS_A_SINCRONIZAR = 200;
    /**
     * Handler of the last parsed reply, replaced by every parseXml call. comprobarRegistrosBorrar,
     * comprobarRegistrosActualizar, actualizaPoblaTracking, realizarOperaciones and
     * getResumenTrazas all read it, so they see only the reply parsed most recently. It is null
     * until the first parse.
     */
    private XMLHandler xmlHandler;
    /**
     * Notifications gathered while replies are applied. execute replaces it with an empty list at
     * the start of each round, and ForegroundCheckTask posts its entries once the round ends.
     */
    private List<Notificaciones.MensajeNotificacion> mensajesNotificaciones;
    /**
     * Shared adapter. Each step opens it with openForThread and closes it in a finally block, so
     * no method here expects it to be open on entry.
     */
    private final DBAdapter dbAdapter;
    private final Context context;
    /**
     * May be null. execute checks it before posting error messages to the UI thread, and Servicio
     * receives it as given.
     */
    private final Activity activity;
    /**
     * Settings read and written during the round, such as the session id, the last sync date, the
     * holiday flag and the clock offset to the server.
     */
    private final Configuracion cfg;
    /**
     * Battery bucket sent as intNivelBateria. It holds 1 to 5 as set by batteryLevelReceiver, -1
     * when the broadcast has no usable level, and 0 before any broadcast has been received.
     */
    private int iNivelBateria;
    /** Messages and GPS positions that went in the last request, deleted once it is answered. */
    private int iMensajesEnviados, iPosicionesEnviadas;

    /**
     * Keeps the given collaborators and builds the Configuracion from the context, so every method
     * shares one settings object.
     */
    public Sincronizacion(Context context, DBAdapter dbAdapter,
                          Activity activity) {
        this.context = context;
        this.dbAdapter = dbAdapter;
        this.activity = activity;
        cfg = new Configuracion(context);
    }

    /**
     * Sends each pending non-associated captured document as a separate SincPDA request and
     * applies only the deletions from each reply, not inserts, updates or the other post-sync
     * steps. It returns false at the first empty answer or DinaException, leaving the remaining
     * documents for a later call. It returns true once all were sent, including when there were
     * none. The battery value sent is whatever iNivelBateria already holds, because this method
     * does not register the receiver.
     */
    public boolean executeSellos(String url) {
        String xmlImagen = "";
        // The node list comes from SincroDocCapNoAsociados.
        TipoSincro sincro = new SincroDocCapNoAsociados(dbAdapter);
        List<String> xmls = new ArrayList<>();
        xmls.addAll(sincro.getNodos());
        LogManager.getInstance().logInfo(cfg.getSessionId() + " Preparando xml...");
        for (int i = 0; i < xmls.size(); i++) {
            try {
                // The holiday flag comes from the settings as execute last left them, so the
                // DIAS_FIESTA element is present here whenever it was in the last full sync.
                xmlImagen = crearXml(xmls.get(i), cfg.isDescargarDiasFiesta());
                // Logs the request with its middle cut out. It keeps the text up to 20 characters
                // past the T_IMAGEN marker and resumes at the closing tag, so the log does not
                // hold the whole value after the marker.
                String xmlLog = xmlImagen.substring(0, xmlImagen.indexOf("T_IMAGEN") + 20) + "..."
                        + xmlImagen.substring(xmlImagen.indexOf("'/></SINC_IMAGENES>"));
                LogManager.getInstance().logInfo("XML enviado: " + xmlLog);

                // The request carries the XML plus the battery bucket and device identifiers, in
                // the order cargarParametrosSincronizacion builds them.
                Servicio servicio = new Servicio(activity, url, "SincPDA", cargarParametrosSincronizacion(xmlImagen, iNivelBateria));
                ConexionSw conexionSw = new ConexionSw(servicio, cfg.getSessionId());
                SoapObject resultado = conexionSw.execute();

                // A null result counts as no answer from the server and ends the loop with false.
                if (resultado != null) {
                    String xmlResultado = SoapParser.getString(resultado, "strServ");
                    LogManager.getInstance().logInfo("XML recibido: " + xmlResultado);

                    // parseXml logs bad XML rather than throwing, so a malformed reply still
                    // reaches the deletion step with whatever the handler read before the error.
                    parseXml(xmlResultado);

                    // Only the server's deletion list is applied. For SincDocCapNoAsoc entries,
                    // comprobarRegistrosBorrar removes the image file and keeps the row.
                    comprobarRegistrosBorrar();

                    LogManager.getInstance().logDebug("Hecho.");
                } else {
                    LogManager.getInstance().logWarning("El servidor no devolvió resultados.");
                    return false;
                }
            } catch (DinaException e) {
                LogManager.getInstance().logError("No se ha podido sincronizar las imágenes. XML: ", e);
                LogManager.getInstance().logInfo(xmlImagen);
                return false;
            }
        }
        // Reached after every node was sent and answered, or straight away when there were no
        // nodes.
        return true;
    }


    /**
     * Runs a full round and returns the outcome of the data request. The steps run in a fixed
     * order: drift check and possible wipe, first-of-day holiday handling, server time offset,
     * pruning, data, images and notifications. An image failure is logged and shown but leaves the
     * returned value as the data step set it. Every exception inside the try is handled here, so
     * only the steps before the try can propagate. The pending-data flag is recomputed in the
     * finally block whatever happened.
     */
    public boolean execute(String url) throws DinaException {
        // Clears the global pending flag and starts an empty notification list before anything can
        // add to them.
        reiniciarVariables();

        boolean boResul = false;
        // Registering for the battery broadcast hands the current level to batteryLevelReceiver,
        // which stores the bucket and unregisters itself after that first delivery.
        setNivelBateria();

        // Uses the FecUltSinc value kept in VAR_GEN, not the one in the settings, and may empty
        // every local table before the rest of the round runs.
        comprobarFechaHora(url);

        try {
            // On the first sync of the day the local holiday table is emptied, and every request
            // of the round asks for holidays through an empty DIAS_FIESTA element, so the reply
            // can refill the table. On later syncs the element is left out.
            if (Funciones.esPrimeraSincronizacionDia(cfg.getFechaUltimaSincro())) {
                cfg.setDescargarDiasFiesta(true);
                borraDiasFestivos();
            } else
                cfg.setDescargarDiasFiesta(false);

            // The offset is stored before any data is sent, because
            // actualizarFechaYHoraUltimaSincro adds it to the device time when it stamps the sync.
            // A failure here throws and skips both data and images.
            sincronizarFechaYHora(url);
            // Old rows are removed before the request is built, so the nodes and versions sent
            // describe only what is kept.
            borrarDatosAnteriores();

            // Data go before images. sincronizarDatos throws rather than returning false on
            // failure, so a failed data request skips the image step as well.
            boResul = sincronizarDatos(url);
            // sincronizarImagenes either returns true or throws, so this line never changes
            // boResul. An image failure jumps to the catch with boResul still holding the data
            // result.
            if (sincronizarImagenes(url) && boResul)
                boResul = true;
            // Posts the notifications gathered while the replies were applied. The posting runs
            // from an AsyncTask, so it happens on the main thread.
            mostrarAvisos();
        } catch (Exception e) {
            // An expired session only triggers a reconnection; the round is not retried. The user
            // sees a message only when reconnecting fails as well.
            if (e.getMessage().equals("La sesion ha expirado.")) {
                try {
                    Services.getInstance(context, activity).reConectar();
                } catch (DinaException e1) {
                    if (activity != null) {
                        // The toast has to be shown from the UI thread, and this method makes
                        // network calls, so it runs off that thread and posts the message instead.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogManager.getInstance().logInfo("La sessión ha expirado y no se ha podido volver a conectar.");
                                FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context),
                                        "La sessión ha expirado y no se ha podido volver a conectar.", Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            } else {
                LogManager.getInstance().logError("Error al realizar la sincronización. ", e);
                // Any other failure is logged and its message shown to the user, when there is an
                // activity to show it on.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogManager.getInstance().logInfo("El servicio no responde.");
                            FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(context),
                                    e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        } finally {
            try {
                // Recomputed even after a failure, so the pending-data flag reflects what is still
                // waiting in the outbound tables.
                comprobarSincronizacionPendiente();
            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido comprobar si si hay datos pendientes de sincronizar. ", e);
            }
        }

        // False when the data step failed or never ran. True once the data request and its reply
        // were handled, even if images failed afterwards.
        return boResul;
    }

    /**
     * A failure to start the task is only logged, so this round's notifications are not posted,
     * and the next execute replaces the list.
     */
    private void mostrarAvisos() {
        try {
            ForegroundCheckTask foreground = new ForegroundCheckTask();
            foreground.execute(context);
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido comprobar si la app está en segundo plano. ", e);
        }
    }

    /**
     * Reset at the start of each round; comprobarSincronizacionPendiente sets the flag again at
     * the end.
     */
    private void reiniciarVariables() {
        Constantes.AVISA_SINC_PEND = false;
        mensajesNotificaciones = new ArrayList<>();
    }

    private void setNivelBateria() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last known
        // battery state without waiting for a change.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryLevelReceiver, ifilter);
    }

    /**
     * A missing or blank FecUltSinc, as after VAR_GEN has been emptied, skips the check, so the
     * round carries on with the tables as they are.
     */
    private void comprobarFechaHora(String url) throws DinaException {
        // Read with the MM/dd/yyyy HH:mm:ss pattern that actualizarFechaYHoraUltimaSincro writes.
        String strFecUltSinc = getFechaUltimaSincronizacion();
        if (strFecUltSinc != null && !strFecUltSinc.trim().equals(""))
            comprobarDiasSinSincronizar(Funciones.stringToDate(strFecUltSinc, "MM/dd/yyyy HH:mm:ss"));

        LogManager.getInstance().logInfo("fecha y hora comprobadas.");
    }

    /**
     * Returns the raw V_VALOR of the FecUltSinc row in VAR_GEN, or an empty string when the row is
     * missing or the query fails. Errors are logged, not thrown.
     */
    private String getFechaUltimaSincronizacion() throws DinaException {
        String result = "";

        try {
            dbAdapter.openForThread(false);
            Cursor cursor = dbAdapter.query(true, "VAR_GEN", new String[]{"V_VALOR"}, "V_NOM = 'FecUltSinc'", null, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // When several rows share the name, only the first one is read.
                    result = cursor.getString(cursor.getColumnIndex("V_VALOR"));
                }
                cursor.close();
            }

            LogManager.getInstance().logInfo("obtenida fecha de la ultima sincronización.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha obtenido la fecha de la ultima sincronizacion. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }

        return result;
    }

    /**
     * Empties local data when the days from the last sync to today exceed the allowed limit. With
     * a limit of 3, a last sync 5 days ago gives 5 > 3 and empties the tables; exactly 3 days
     * keeps the data.
     */
    private void comprobarDiasSinSincronizar(Date dtFecLastSinc) {
        int dias = Funciones.restarFechas(dtFecLastSinc, Funciones.getFechaHoy());
        LogManager.getInstance().logDebug(dias + " dias, permitidos " + cfg.getDiasPermitidosSinSincronizar() + ".");
        if (dias > cfg.getDiasPermitidosSinSincronizar())
            borrarTablasLocales();

        LogManager.getInstance().logInfo("comprobado días sin sincronizar.");
    }

    /**
     * Empties every listed table in one open session. The deletes share one try, so the first
     * failure leaves the remaining tables untouched and is only logged. Outbound tables such as
     * SINC_ENTREGA_ENVIOS are emptied too, so changes not yet sent are discarded. Emptying VAR_GEN
     * removes FecUltSinc, and emptying SIS_VERSION means the next request reports no stored
     * versions.
     */
    private void borrarTablasLocales() {
        LogManager.getInstance().logInfo("Borrando tablas locales...");

        try {
            dbAdapter.openForThread(true);
            dbAdapter.delete("DETALLE_INCIDENCIAS", null, null);
            dbAdapter.delete("ENVIOS", null, null);
            dbAdapter.delete("ENVIOS_USU", null, null);
            dbAdapter.delete("MSG_PRED", null, null);
            dbAdapter.delete("REP_MENSAJES_CHAT", null, null);
            dbAdapter.delete("RECOGIDAS", null, null);
            dbAdapter.delete("SINC_FIRMAS", null, null);
            dbAdapter.delete("SINC_FIRMAS_REC", null, null);
            dbAdapter.delete("SINC_ENTREGA_ENVIOS", null, null);
            dbAdapter.delete("SINC_ENTREGA_ENVIOS_USU", null, null);
            dbAdapter.delete("SINC_ENTREGA_ENVIOS_PARCIAL", null, null);
            dbAdapter.delete("SINC_ENVIOS_INCIDENCIA", null, null);
            dbAdapter.delete("SINC_RECOGIDAS_INCIDENCIA", null, null);
            dbAdapter.delete("SINC_RECOGIDAS_LEIDAS", null, null);
            dbAdapter.delete("SINC_RECOGIDAS_REALIZADAS", null, null);
            dbAdapter.delete("SINC_MENSAJES", null, null);
            dbAdapter.delete("SINC_MENSAJES_LEIDOS", null, null);
            dbAdapter.delete("SINC_POSICION_GPS", null, null);
            dbAdapter.delete("SINC_DOC_CAP", null, null);
            dbAdapter.delete("SINC_DOC_CAP_REC", null, null);
            dbAdapter.delete("SINC_COMPROBANTES", null, null);
            dbAdapter.delete("SIS_VAR", null, null);
            dbAdapter.delete("SIS_VAR_ADM", null, null);
            dbAdapter.delete("SIS_VERSION", null, null);
            dbAdapter.delete("TIPO_ESTADOS", null, null);
            dbAdapter.delete("TIPO_INCIDENCIAS", null, null);
            dbAdapter.delete("VAR_GEN", null, null);
            dbAdapter.delete("SERV_URB", null, null);
            dbAdapter.delete("SINC_ACEPTA_SERV_URB", null, null);
            dbAdapter.delete("SINC_ENTREGA_SERV_URB", null, null);
            dbAdapter.delete("SINC_SERV_URB_INCIDENCIA", null, null);
            dbAdapter.delete("REC_DESTINOS", null, null);

            dbAdapter.delete("SINC_SERV_COMPROBANTES", null, null);
            dbAdapter.delete("SINC_SERV_ARTI_CONFORME_CLI", null, null);
            dbAdapter.delete("SINC_FIRMAS_SERVICIOS", null, null);
            dbAdapter.delete("VEHICULOS", null, null);
            dbAdapter.delete("SINC_NUEVO_SERV_URB", null, null);

            // rutas de distribución
            dbAdapter.delete("SINC_ENVIOS_REPARTO", null, null);
            dbAdapter.delete("SINC_RECOGIDAS_REPARTO", null, null);
            dbAdapter.delete("CIERRE_CARGAS", null, null);
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido borrar todas las tablas. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }

        LogManager.getInstance().logInfo("Hecho, borradas tablas locales.");
    }

    /**
     * Asks the server for its time and stores the difference from the device clock in
     * milliseconds. actualizarFechaYHoraUltimaSincro later adds that value to the device time to
     * obtain server time, so a server five seconds ahead should yield 5000. Every failure,
     * including an empty answer or an unparsable date, surfaces as a DinaException.
     */
    private void sincronizarFechaYHora(String url) throws DinaException {
        LogManager.getInstance().logInfo(cfg.getSessionId() + " Sincronizando la fecha y la hora con la del servidor...");

        // The call carries no parameters of its own; only the session id goes with it, through
        // ConexionSw.
        Servicio servicio = new Servicio(activity, url, "SincFechaHora");
        ConexionSw conexionSw = new ConexionSw(servicio, cfg.getSessionId());

        try {
            SoapObject response = conexionSw.execute();
            if (response != null) {
                String fechaServer = SoapParser.getString(response, "Result");
                // The pattern has no zone, so the server time is read in the device's default
                // zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date dtToday = dateFormat.parse(fechaServer);
                Date fechaApp = new Date(System.currentTimeMillis());

                // The arguments are device time first and server time second.
                cfg.setDiferenciaTiempoAppYServer(Funciones.restarFechasMiliSegundos(fechaApp, dtToday));

                LogManager.getInstance().logInfo("sincronizada la fecha y la hora con el servidor.");
            } else
                throw new DinaException("No se ha obtenido respuesta al sincronizar la fecha y hora. " + servicio.getError());
        } catch (ParseException e) {
            LogManager.getInstance().logError("Error parseando la fecha de sincronizacion. " + servicio.getError(), e);
            throw new DinaException("Se ha producido un error al interpretar el xml. " + servicio.getError());
        } catch (DinaException e) {
            LogManager.getInstance().logError("Error ejecutando el servicio. ", e);
            // Rethrown with only the message, so the original cause is dropped here after being
            // logged.
            throw new DinaException(e.getMessage());
        } catch (Exception e) {
            LogManager.getInstance().logError("Error obteniendo la fecha de sincronizacion. ", e);
            throw new DinaException("No se ha podido realizar la sincronización de fecha y hora. " + servicio.getError());
        }
    }

    /**
     * Each step opens and closes the adapter and catches its own errors, so a failure on one table
     * does not stop the others. Which rows count as old is decided by each entity's getWhereDelete
     * clause.
     */
    private void borrarDatosAnteriores() {
        // ENVIOS first, then ENVIOS_USU with the same clause.
        borrarEnvios(false);
        borrarEnvios(true);
        borrarRecogidas();
        borrarServLocales();
        borrarArticulosServicios();
        borrarMensajesRep();
        borrarOrdenReparto();
        borrarRecDestinos();
        borrarPlanRuta();
        borrarEnvNoAsig();
        borrarLiqDiariaRep();
        borrarCargosRep();
        borrarCierreCarga();
        LogManager.getInstance().logInfo("Borrado de datos anteriores realizado.");
    }

    /**
     * With false it removes old ENVIOS rows, first deleting the ENV_TRAZ_REP traces of each
     * shipment Envios.enviosBorrar lists. With true it removes old ENVIOS_USU rows and no traces.
     * The list is fetched before anything is deleted, and each trace delete is caught on its own,
     * so one failure does not stop the rest.
     */
    private void borrarEnvios(boolean bEnviosUsu) {
        String table = "ENVIOS";
        List<Envios> listaEnvios = new ArrayList<>();
        if (bEnviosUsu) {
            table = "ENVIOS_USU";
        } else {
            // Only the ENVIOS pass fetches a list; for ENVIOS_USU the loop below has nothing to
            // do.
            listaEnvios = Envios.enviosBorrar(context);
        }
        try {
            dbAdapter.openForThread(true);

            for (Envios envio : listaEnvios
                    ) {
                try {
                    // Traces are matched on V_COD_AGE_CARGO, V_COD_AGE_ORI and V_ALBARAN of the
                    // listed shipment.
                    dbAdapter.delete("ENV_TRAZ_REP", "V_COD_AGE_CARGO = ? and V_COD_AGE_ORI = ? and V_ALBARAN = ?",
                            new String[]{envio.getvCodAgeCargo(), envio.getvCodAgeOri(), envio.getvAlbaran()});

                } catch (Exception e) {
                    LogManager.getInstance().logError(String.format("No se han podido eliminar la traza del envio %s",
                            envio.getNumeroEnvio()), e);
                }
            }
            // The clause comes from Envios for both tables, so ENVIOS_USU must have the columns it
            // names.
            int affectedRows = dbAdapter.delete(table, Envios.getWhereDelete(), null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " envios.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * Removes old LIQ_DIARIA_REP rows using a clause that LiqDiariaRep builds from the context.
     * Removals are logged at warning level.
     */
    private void borrarLiqDiariaRep() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("LIQ_DIARIA_REP", LiqDiariaRep.getWhereDelete(context), null);
            if (affectedRows > 0) {
                String mensaje = "Se han eliminado " + affectedRows + " LiqDiariaRep.";
                LogManager.getInstance().logWarning(mensaje);
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar LiqDiariaRep. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    private void borrarCargosRep() {
        try {
            dbAdapter.openForThread(true);
            // Rows of CARGOS, selected by the clause that CargosRep builds from the context.
            int affectedRows = dbAdapter.delete("CARGOS", CargosRep.getWhereDelete(context), null);
            if (affectedRows > 0) {
                String mensaje = "Se han eliminado " + affectedRows + " CargosRep.";
                LogManager.getInstance().logWarning(mensaje);
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar CargosRep. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * Old RECOGIDAS rows selected by the Recogidas clause; errors are logged and the round
     * continues.
     */
    private void borrarRecogidas() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("RECOGIDAS", Recogidas.getWhereDelete(), null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " recogidas.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * REC_DESTINOS rows selected by the RecDestinos clause.
     */
    private void borrarRecDestinos() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("REC_DESTINOS", RecDestinos.getWhereDelete(), null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " destinos.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * SERV_URB rows selected by the ServUrbanos clause.
     */
    private void borrarServLocales() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("SERV_URB", ServUrbanos.getWhereDelete(), null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " servicios locales.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * SERV_ARTI_CONFORME_CLI rows selected by the ServArtiConformeCli clause.
     */
    private void borrarArticulosServicios() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("SERV_ARTI_CONFORME_CLI", ServArtiConformeCli.getWhereDelete(), null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " servicios locales.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * Deletes incident image files older than the last sync date. Each of the two image folders
     * falls back to its public-storage folder when the internal one is empty or missing. The part
     * of the file name before its first dot is read as yyyyMMddHHmmss. Paths are only collected
     * during the scan and deleted afterwards, so any exception while scanning ends the method with
     * nothing deleted and is only logged.
     */
    private void borrarImagenesIncidencias() {
        int iContEliminadas = 0;
        int iContTotal = 0;

        try {
            // 1 - Buscamos la fecha DESDE la que guardamos imagenes
            Date dtFechaKeep = Funciones.stringToDate(cfg.getFechaUltimaSincro());
            // realizarOperaciones stores the new sync date just before calling this, so the keep
            // date is normally the moment of the current round.
            LogManager.getInstance().logInfo("Borramos las imagenes anteriores a " + Funciones.dateToString(dtFechaKeep, "dd/MM/yyyy"));
            List<String> fotosBorrar = new ArrayList<>();

            // 2 - Buscamos las imagenes de las incidencias de repartos
            File dir = SincEnviosIncidencia.getDirImagenes();
            File[] files = dir.listFiles();

            // Si no existe la ruta en la memoria interna buscamos en la Publica que se usaba anteriormente
            if (files == null || files.length == 0) {
                // The internal folder gave no files, so the public folder is scanned instead. Only
                // one of the two folders is scanned for each kind.
                dir = new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"), "incidenciasRepartos");
                files = dir.listFiles();
            }

            if (files != null && files.length > 0) {
                for (File file : files) {
                    Date dtModif = new Date(file.lastModified());
                    LogManager.getInstance().logInfo("FechaModificacion " + Funciones.dateToString(dtModif, "dd/MM/yyyy"));

                    // The time in the file name decides; the modification time is logged but plays
                    // no part in the decision.
                    String strFecFich = file.getName().substring(0, file.getName().indexOf('.'));
                    Date dtFechaFich = Funciones.stringToDate(strFecFich, "yyyyMMddHHmmss");
                    LogManager.getInstance().logInfo("FechaArchivo " + Funciones.dateToString(dtFechaFich, "dd/MM/yyyy"));

                    // A file whose name time lies two days before the keep date gives -2 and is
                    // deleted; one from the same day gives 0 and is kept.
                    int iDias = Funciones.restarFechas(dtFechaKeep, dtFechaFich);
                    LogManager.getInstance().logInfo("Diferencia de dias " + iDias);
                    if (iDias < 0) {
                        // Si la imagen es mas vieja que dtFechaKeep la borramos.
                        fotosBorrar.add(file.getPath());
                    }
                }
            }


            // 3 - Buscamos las imagenes de las incidencias de recogidas
            File dirRec = SincRecogidasIncidencia.getDirImagenes();
            // Same scan for the recogidas images, with the same fallback to the public folder.
            File[] filesRec = dirRec.listFiles();

            // Si no existe la ruta en la memoria interna buscamos en la Publica que se usaba anteriormente
            if (filesRec == null || filesRec.length == 0) {
                dirRec = new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"), "incidenciasRecogidas");
                filesRec = dirRec.listFiles();
            }

            if (filesRec != null && filesRec.length > 0) {
                for (File file : filesRec) {
                    Date dtModif = new Date(file.lastModified());
                    LogManager.getInstance().logInfo("FechaModificacion " + Funciones.dateToString(dtModif, "dd/MM/yyyy"));

                    String strFecFich = file.getName().substring(0, file.getName().indexOf('.'));
                    Date dtFechaFich = Funciones.stringToDate(strFecFich, "yyyyMMddHHmmss");
                    LogManager.getInstance().logInfo("FechaArchivo " + Funciones.dateToString(dtFechaFich, "dd/MM/yyyy"));

                    int iDias = Funciones.restarFechas(dtFechaKeep, dtFechaFich);
                    LogManager.getInstance().logInfo("Diferencia de dias " + iDias);
                    if (iDias < 0) {
                        // Si la imagen es mas vieja que dtFechaKeep la borramos.
                        fotosBorrar.add(file.getPath());
                    }
                }
            }

            if (fotosBorrar.size() > 0) {
                for (String foto : fotosBorrar) {
                    File imagen = new File(foto);
                    // Counted as deleted once it exists, whatever delete returns; iContTotal
                    // counts every collected path.
                    if (imagen.exists()) {
                        imagen.delete();
                        iContEliminadas++;
                    }

                    iContTotal++;
                }
            }

            if (iContEliminadas > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + iContEliminadas + " imagenes de incidencias de un total de " + iContTotal + ".");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar las imagenes de incidencias. ", e);
        }
    }

    /**
     * REP_MENSAJES_CHAT rows selected by the RepMensajesChat clause.
     */
    private void borrarMensajesRep() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("REP_MENSAJES_CHAT", RepMensajesChat.getWhereDelete(), null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " mensajes.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * ORDEN_REPARTO rows selected by the OrdenReparto clause.
     */
    private void borrarOrdenReparto() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("ORDEN_REPARTO", OrdenReparto.getWhereDelete(), null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " ordenes de reparto.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar los envios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }


    /**
     * REP_PLAN_RUTA rows selected by the RepPlanRuta clause.
     */
    private void borrarPlanRuta() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("REP_PLAN_RUTA", RepPlanRuta.getWhereDelete(), null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " servicios de la planificación.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar la planificación. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * ENVIOS_RUTA_DIS_NO_ASIGNABLES rows selected by the RutaDisEnvNoAsig clause.
     */
    private void borrarEnvNoAsig() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("ENVIOS_RUTA_DIS_NO_ASIGNABLES", RutaDisEnvNoAsig.getWhereDelete(), null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " envios no asignables.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar los envios no asignables. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * Sends each pending image node as its own SincPDA request and applies each reply with the
     * image steps turned on. The first failure, either an empty answer or a DinaException, throws
     * and leaves the remaining nodes for the next round. Otherwise it returns true, also when
     * there was nothing to send.
     */
    private boolean sincronizarImagenes(String url) throws DinaException {
        String xmlImagen = "";

        LogManager.getInstance().logInfo("Sincronizando imagenes...");
        // The node list comes from SincroImagenes; the logging below tells T_FIRMA nodes apart
        // from SINC_DOC_CAP nodes.
        TipoSincro sincro = new SincroImagenes(dbAdapter);
        List<String> xmls = new ArrayList<>();
        xmls.addAll(sincro.getNodos());

        LogManager.getInstance().logDebug(cfg.getSessionId() + " Preparando xml...");
        for (int i = 0; i < xmls.size(); i++) {
            try {
                // One node per request keeps each message to a single image node.
                xmlImagen = crearXml(xmls.get(i), cfg.isDescargarDiasFiesta());
                String xmlLog;
                // The two node kinds close differently: "' />" after T_FIRMA and "'/>" after
                // SINC_DOC_CAP. Each is trimmed with its own closing text, and anything else is
                // logged whole.
                if (xmlImagen.indexOf("T_FIRMA") >= 0)
                    xmlLog = xmlImagen.substring(0, xmlImagen.indexOf("T_FIRMA") + 20) + "..."
                            + xmlImagen.substring(xmlImagen.indexOf("' /></SINC_IMAGENES>"));
                else if (xmlImagen.indexOf("SINC_DOC_CAP") >= 0)
                    xmlLog = xmlImagen.substring(0, xmlImagen.indexOf("T_IMAGEN") + 20) + "..."
                            + xmlImagen.substring(xmlImagen.indexOf("'/></SINC_IMAGENES>"));
                else
                    xmlLog = xmlImagen;
                LogManager.getInstance().logDebug("XML enviado: " + xmlLog);

                Servicio servicio = new Servicio(activity, url, "SincPDA", cargarParametrosSincronizacion(xmlImagen, iNivelBateria));
                ConexionSw conexionSw = new ConexionSw(servicio, cfg.getSessionId());
                SoapObject resultado = conexionSw.execute();

                if (resultado != null) {
                    String xmlResultado = SoapParser.getString(resultado, "strServ");
                    LogManager.getInstance().logDebug("XML recibido: " + xmlResultado);

                    parseXml(xmlResultado);

                    // Each reply runs the whole apply sequence with images marked synced. The
                    // message and GPS counts were zeroed after the data reply, so these calls
                    // delete no messages or positions.
                    realizarOperaciones(true);

                    LogManager.getInstance().logDebug("Hecho.");
                } else {
                    LogManager.getInstance().logWarning("El servidor no devolvió resultados.");
                    // Thrown inside the try, so the catch below logs the XML before throwing the
                    // generic image error.
                    throw new DinaException("No se ha podido realizar la sincronización de imágenes.");
                }
            } catch (DinaException e) {
                LogManager.getInstance().logError("No se ha podido sincronizar las imágenes. XML: ", e);
                LogManager.getInstance().logError(xmlImagen);
                // The original message is replaced, so callers see one generic text for every
                // image failure.
                throw new DinaException("No se ha podido realizar la sincronización de imágenes.");
            }
        }
        return true;
    }

    /**
     * CIERRE_CARGAS rows selected by the CierreCarga clause.
     */
    private void borrarCierreCarga() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("CIERRE_CARGAS", CierreCarga.getWhereDelete(), null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " cierre.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar los cierres. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * Gathers the pending change nodes of every outbound kind in a fixed order, sends the first
     * 200 in one SincPDA request and applies the reply. The order decides what goes first when
     * more than 200 are pending, because crearXml cuts the list at that size. When more were
     * gathered, it calls itself after the reply is applied. Every failure, its own or a nested
     * call's, ends in a DinaException.
     */
    private boolean sincronizarDatos(String url) throws DinaException {
        boolean gran_conjunto = false;
        // SincroEntregaEnvios nodes lead the list, so they are the last to be pushed out by the
        // 200 cap.
        TipoSincro sincro = new SincroEntregaEnvios(dbAdapter);
        List<String> xmls = new ArrayList<>();
        xmls.addAll(sincro.getNodos());
        sincro = new SincroEntregaEnviosUsu(dbAdapter);
        xmls.addAll(sincro.getNodos());
        sincro = new SincroEntregaEnviosParcial(dbAdapter);
        xmls.addAll(sincro.getNodos());
        sincro = new SincroRecogidasLeidas(dbAdapter);
        xmls.addAll(sincro.getNodos());
        sincro = new SincroRecogidasIncidencia(dbAdapter);
        xmls.addAll(sincro.getNodos());
        sincro = new SincroRecogidasRealizadas(dbAdapter);
        xmls.addAll(sincro.getNodos());
        sincro = new SincroEnviosIncidencia(dbAdapter);
        xmls.addAll(sincro.getNodos());
        sincro = new SincroMensajesLeidos(dbAdapter);
        xmls.addAll(sincro.getNodos());
        sincro = new SincroMensajes(dbAdapter);
        // Index of the first message node, used to count how many messages fit under the cap.
        int iPrimerMensaje = xmls.size();
        xmls.addAll(sincro.getNodos());
        // Messages that fit in this request. With 190 earlier nodes and 30 messages the list holds
        // 220, so min(220, 200) - 190 = 10 go now and 20 wait. With 250 earlier nodes the result
        // is negative and clamped to 0.
        iMensajesEnviados = Math.max(0, Math.min(xmls.size(), NUMERO_MAXIMO_REGISTROS_A_SINCRONIZAR) - iPrimerMensaje);
        sincro = new SincroPosicionesGPS(dbAdapter);
        int iPrimeraPosicion = xmls.size();
        xmls.addAll(sincro.getNodos());
        // Same count for GPS positions, which follow the messages. If 220 nodes come before them,
        // none fit, the count is 0, and borrarPosicionesGPS deletes nothing.
        iPosicionesEnviadas = Math.max(0, Math.min(xmls.size(), NUMERO_MAXIMO_REGISTROS_A_SINCRONIZAR) - iPrimeraPosicion);

        // Nodes gathered from here on are not counted; any that fall past the cap simply wait for
        // the nested call.
        sincro = new SincroAsignaRepEnvio(dbAdapter);
        xmls.addAll(sincro.getNodos());
        sincro = new SincroPreAsignaRepEnvio(dbAdapter);
        xmls.addAll(sincro.getNodos());
        sincro = new SincroGrabaTrazaEnvio(dbAdapter);
        xmls.addAll(sincro.getNodos());

        sincro = new SincroSacasLeidas(dbAdapter);
        xmls.addAll(sincro.getNodos());

        //Services nuevos
        sincro = new SincroServComprobantes(dbAdapter);
        // SincroServComprobantes and SincroServArtiConformeCli add their nodes after the trace and
        // bag nodes.
        xmls.addAll(sincro.getNodos());
        sincro = new SincroServArtiConformeCli(dbAdapter);
        xmls.addAll(sincro.getNodos());

        //Rutas Repartos
        sincro = new SincroEnviosReparto(dbAdapter);
        // The route kinds follow, and the log nodes come last, so these are the first to wait when
        // the cap is reached.
        xmls.addAll(sincro.getNodos());
        sincro = new SincroRecogidasReparto(dbAdapter);
        xmls.addAll(sincro.getNodos());
        sincro = new SincroControlKilos(dbAdapter);
        xmls.addAll(sincro.getNodos());

        sincro = new SincroEnvioLog(dbAdapter);
        xmls.addAll(sincro.getNodos());

        boolean boResul = false;
        String xmlCompleto = "";
        try {
            // Exactly 200 nodes fit in one request and do not recurse; 201 trigger a second call
            // after this reply is applied.
            if (xmls.size() > NUMERO_MAXIMO_REGISTROS_A_SINCRONIZAR) {
                gran_conjunto = true;
            } else gran_conjunto = false;


            // The whole list is passed; crearXml keeps only the first 200.
            xmlCompleto = crearXml(xmls, cfg.isDescargarDiasFiesta());
            LogManager.getInstance().logInfo("XML enviado: " + xmlCompleto);

            // The XML goes out as strPDA together with the battery bucket and device identifiers.
            Servicio servicio = new Servicio(activity, url, "SincPDA", cargarParametrosSincronizacion(xmlCompleto, iNivelBateria));
            ConexionSw conexionSw = new ConexionSw(servicio, cfg.getSessionId());
            SoapObject resultado = conexionSw.execute();

            if (resultado != null) {
                String xmlResultado = SoapParser.getString(resultado, "strServ");
                LogManager.getInstance().logInfo("XML recibido: " + xmlResultado);

                parseXml(xmlResultado);

                // The data reply is applied without the image steps.
                realizarOperaciones(false);

                if (gran_conjunto) {
                    // The nested call gathers nodes afresh and uses the URL from the settings, not
                    // the url this call received.
                    sincronizarDatos(cfg.getUrlConexion()); // sincroniza la siguiente tanda de registros.
                    LogManager.getInstance().logDebug("Hecho.");
                }

                boResul = true;
            } else {
                LogManager.getInstance().logWarning("El servidor no devolvió resultados.");
                // Thrown inside the try, so the catch below logs the XML and throws again with the
                // same text.
                throw new DinaException("No se ha podido realizar la sincronización de datos.");
            }

        } catch (DinaException e) {
            LogManager.getInstance().logError("No se ha podido sincronizar los datos. XML: ", e);
            LogManager.getInstance().logError(xmlCompleto);
            throw new DinaException("No se ha podido realizar la sincronización de datos.");
        }

        return boResul;
    }


    /**
     * Builds the SincPDA arguments in a fixed order: the request XML, the battery bucket, the
     * platform tag ANDROID, the device brand, model and serial, and the value of
     * cfg.getIdRegistroFCM under the name strIdRegistroGCM.
     */
    private List<TipoParametro> cargarParametrosSincronizacion(String xmlImagen, int iNivelBateria) {
        List<TipoParametro> parametros = new ArrayList<>();
        TipoParametro tipoParametro = new TipoParametro("strPDA", xmlImagen);
        parametros.add(tipoParametro);
        tipoParametro = new TipoParametro("intNivelBateria", iNivelBateria);
        parametros.add(tipoParametro);
        tipoParametro = new TipoParametro("strTipo", "ANDROID");
        parametros.add(tipoParametro);
        tipoParametro = new TipoParametro("strMarca", FuncionesAndroid.getMarcaDispositivo());
        parametros.add(tipoParametro);
        tipoParametro = new TipoParametro("strModelo", FuncionesAndroid.getModeloDispositivo());
        parametros.add(tipoParametro);
        tipoParametro = new TipoParametro("strSerie", FuncionesAndroid.getSerialDispositivo(context));
        parametros.add(tipoParametro);
        tipoParametro = new TipoParametro("strIdRegistroGCM", cfg.getIdRegistroFCM());
        parametros.add(tipoParametro);
        return parametros;
    }

    /**
     * Wraps one node in a list, so single-image requests share the same builder and cap.
     */
    private String crearXml(String xmlDiferencial, Boolean diasFiesta) {
        List<String> xmlsDiferenciales = new ArrayList<String>();
        xmlsDiferenciales.add(xmlDiferencial);

        return crearXml(xmlsDiferenciales, diasFiesta);
    }

    /**
     * Builds the request text. MOD holds up to 200 change nodes, an empty DIAS_FIESTA element is
     * added when holidays are wanted, and CONS lists one SIS_VERSION element per stored table. For
     * the day-scoped tables, versions go as 0 unless the stored V_FECHA equals today as dd/MM/yy,
     * so a new day asks for everything again. A database error is logged and the XML is still
     * closed, so the request then carries a partial CONS list.
     */
    private String crearXml(List<String> xmlsDiferenciales, boolean descargarDiasFiesta) {
        LogManager.getInstance().logDebug("Creando xml...");
        StringBuilder xmlCompleto = new StringBuilder();

        // A null or empty list gives an empty MOD element, so the request still asks for server
        // changes.
        xmlCompleto.append("<SINCRONIZACION><MOD>");
        if (xmlsDiferenciales != null) {
            if (xmlsDiferenciales.size() > 0) {
                int TamanioLista = xmlsDiferenciales.size();
                // Only the first 200 nodes are appended; the rest are left to the caller.
                if (TamanioLista > NUMERO_MAXIMO_REGISTROS_A_SINCRONIZAR)
                    TamanioLista = NUMERO_MAXIMO_REGISTROS_A_SINCRONIZAR;
                for (int i = 0; i < TamanioLista; i++) {
                    xmlCompleto.append(xmlsDiferenciales.get(i));
                }
            }

        }
        xmlCompleto.append("</MOD>");

        // The element has no content; its presence alone is the request.
        if (descargarDiasFiesta) {
            xmlCompleto.append("<DIAS_FIESTA>");
            xmlCompleto.append("</DIAS_FIESTA>");
        }

        xmlCompleto.append("<CONS>");

        // Anonymous subclass instance, used only for the table name and field list of SIS_VERSION.
        SisVersion sisVersion = new SisVersion() {
        };
        try {
            dbAdapter.openForThread(false);
            // Every SIS_VERSION row is read, with the fields the entity declares.
            Cursor cursor = dbAdapter.query(true, sisVersion.getTable(), sisVersion.getFields(), null, null, null, null, null, null);
            if (cursor != null) {
                // Rows are read one by one; a row with a blank V_NOM_TABLA adds nothing.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String nomTabla = cursor.getString(cursor
                            .getColumnIndex("V_NOM_TABLA"));

                    if (nomTabla != null && !nomTabla.trim().equals("")) {
                        String ultFecha = "";
                        String ultVersion = "0";
                        String ultVersionInc = "0";
                        String ultVersionEst = "0";
                        String ultVersionSegDir = "0";

                        if (nomTabla.equals("ENVIOS") || nomTabla.equals("ENVIOS_USU")) {
                            // If V_FECHA holds another day's dd/MM/yy text or is null, all four
                            // versions go as 0. Only an exact match with today's text sends the
                            // stored values, each defaulting to 0 when null.
                            ultFecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            // Si se cambia de día se pide la versión de 0 para todo.
                            if (!(ultFecha != null && ultFecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy")))) {
                                ultVersion = "0";
                                ultVersionInc = "0";
                                ultVersionEst = "0";
                                ultVersionSegDir = "0";
                            } else {
                                ultVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV")), "0");
                                ultVersionInc = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_INC")), "0");
                                ultVersionEst = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_EST")), "0");
                                ultVersionSegDir = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV_SEG_DIR")), "0");
                            }

                            // Attributes are written as RV_VERSION_ENV, RV_VERSION_ENV_EST,
                            // RV_VERSION_ENV_INC and RV_VERSION_ENV_SEG_DIR, each in single
                            // quotes.
                            xmlCompleto.append("<SIS_VERSION");
                            xmlCompleto.append(" V_NOM_TABLA = '");
                            xmlCompleto.append(nomTabla);
                            xmlCompleto.append("' ");

                            xmlCompleto.append("RV_VERSION_ENV");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersion);
                            xmlCompleto.append("' ");
                            xmlCompleto.append("RV_VERSION_ENV_EST");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersionEst);
                            xmlCompleto.append("' ");

                            xmlCompleto.append("RV_VERSION_ENV_INC");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersionInc);
                            xmlCompleto.append("' ");

                            xmlCompleto.append("RV_VERSION_ENV_SEG_DIR");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersionSegDir);
                            xmlCompleto.append("'/>");
                        } else if (nomTabla.equals("RECOGIDAS")) {
                            ultFecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (!(ultFecha != null && ultFecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy")))) {
                                ultVersion = "0";
                                ultVersionInc = "0";
                                ultVersionEst = "0";
                                ultVersionSegDir = "0";
                            } else {
                                ultVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC")), "0");
                                ultVersionInc = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC_INC")), "0");
                                ultVersionEst = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC_EST")), "0");
                                ultVersionSegDir = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC_SEG_DIR")), "0");
                            }

                            xmlCompleto.append("<SIS_VERSION");
                            xmlCompleto.append(" V_NOM_TABLA = '");
                            xmlCompleto.append(nomTabla);
                            xmlCompleto.append("' ");

                            xmlCompleto.append("RV_VERSION_REC");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersion);
                            xmlCompleto.append("' ");
                            xmlCompleto.append("RV_VERSION_REC_EST");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersionEst);
                            xmlCompleto.append("' ");

                            xmlCompleto.append("RV_VERSION_REC_INC");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersionInc);
                            xmlCompleto.append("' ");

                            xmlCompleto.append("RV_VERSION_REC_SEG_DIR");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersionSegDir);
                            xmlCompleto.append("'/>");
                        } else if (nomTabla.equals("REC_DESTINOS")) {
                            ultFecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (!(ultFecha != null && ultFecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy")))) {
                                ultVersion = "0";
                                ultVersionInc = "0";
                            } else {
                                ultVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC")), "0");
                                ultVersionInc = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_REC_DES")), "0");
                            }

                            xmlCompleto.append("<SIS_VERSION");
                            xmlCompleto.append(" V_NOM_TABLA = '");
                            xmlCompleto.append(nomTabla);
                            xmlCompleto.append("' ");

                            xmlCompleto.append("RV_VERSION_REC");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersion);
                            xmlCompleto.append("' ");
                            xmlCompleto.append("RV_VERSION_REC_DES");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersionInc);
                            xmlCompleto.append("'/>");
                        } else if (nomTabla.equals("RUTAS_DISTRIBUCION")) {
                            ultFecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            if (!(ultFecha != null && ultFecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy")))) {
                                ultVersion = "0";
                                ultVersionInc = "0";
                            } else {
                                ultVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_RUTA_DIS")), "0");
                                ultVersionInc = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION_RUTA_DIS_GRUPO")), "0");
                            }

                            xmlCompleto.append("<SIS_VERSION");
                            xmlCompleto.append(" V_NOM_TABLA = '");
                            xmlCompleto.append(nomTabla);
                            xmlCompleto.append("' ");

                            xmlCompleto.append("RV_VERSION_RUTA_DIS");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersion);
                            xmlCompleto.append("' ");
                            xmlCompleto.append("RV_VERSION_RUTA_DIS_GRUPO");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersionInc);
                            xmlCompleto.append("'/>");
                        } else if (nomTabla.equals("ENV_TRAZ_REP")) {
                            ultFecha = cursor.getString(cursor.getColumnIndex("V_FECHA"));
                            String ultimoRvVersionTraceo = "0";
                            // Si se cambia de día se pide la versión de 0 para todo.
                            if (!(ultFecha != null && ultFecha.equals(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy")))) {
                                ultVersion = "0";
                            } else {
                                ultVersion = cursor.getString(cursor.getColumnIndex("RV_VERSION_ENV"));
                                ultimoRvVersionTraceo = cursor.getString(cursor.getColumnIndex("RV_VERSION"));

                            }

                            xmlCompleto.append("<SIS_VERSION");
                            xmlCompleto.append(" V_NOM_TABLA = '");
                            xmlCompleto.append(nomTabla);
                            xmlCompleto.append("' ");

                            xmlCompleto.append("RV_VERSION_ENV");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersion);
                            xmlCompleto.append("' ");
                            xmlCompleto.append("RV_VERSION");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultimoRvVersionTraceo);
                            xmlCompleto.append("'/>");

                        } else {
                            // Any other table sends its single RV_VERSION, defaulting to 0, with
                            // no day check.
                            ultVersion = Funciones.isNull(cursor.getString(cursor.getColumnIndex("RV_VERSION")), "0");

                            xmlCompleto.append("<SIS_VERSION");
                            xmlCompleto.append(" V_NOM_TABLA = '");
                            xmlCompleto.append(nomTabla);
                            xmlCompleto.append("' ");
                            xmlCompleto.append("RV_VERSION");
                            xmlCompleto.append(" = '");
                            xmlCompleto.append(ultVersion);
                            xmlCompleto.append("' />");
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            // The error is logged and building continues with the closing tags.
            LogManager.getInstance().logError("Error al crear el xml. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
        // The closing tags are appended whatever happened above, so the structure is always
        // closed.
        xmlCompleto.append("</CONS></SINCRONIZACION>");

        LogManager.getInstance().logDebug("Hecho, creado xml.");
        return xmlCompleto.toString();
    }

    /**
     * Parses a reply into a fresh XMLHandler with a namespace-aware SAX parser. Any error is
     * logged, not thrown. The new handler is already in xmlHandler by then, so callers go on to
     * apply whatever was read before the failure.
     */
    private void parseXml(String xmlParse) {
        LogManager.getInstance().logDebug("Parseando xml...");
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            try {
                // External entities are switched off where the parser allows it; a parser that
                // rejects these features is used as it is.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // El parser no admite desactivar las entidades externas
            }
            // Assigned before parsing, so a later failure still leaves this handler, not the
            // previous reply's, in place.
            xmlHandler = new XMLHandler();
            xr.setContentHandler(xmlHandler);
            // Incluimos el xml a parsear
            InputSource inStream = new InputSource();
            // The reply is encoded as UTF-8 bytes and given to the parser as a byte stream.
            InputStream is = new ByteArrayInputStream(xmlParse.getBytes(StandardCharsets.UTF_8));
            inStream.setByteStream(is);
            // The apply steps later read the handler's lists of deletions, changes and tracking
            // statements, and its highest version.
            xr.parse(inStream);
            LogManager.getInstance().logDebug("Hecho, parseado xml.");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido parsear el xml. ", e);
        }
    }

    private void realizarOperaciones(Boolean boImagenes) throws DinaException {
        // Deletions run before inserts and updates, so a row that the server both removes and
        // re-sends ends up present.
        comprobarRegistrosBorrar();

        // Throws after handling every row if any failed. The steps after it are then skipped, so
        // sent messages and GPS positions stay queued and the last sync date keeps its old value.
        comprobarRegistrosActualizar();

        // Runs after both steps above that call cfg.notificacionRecibida.
        cfg.borraNotificacionesRecibidas();

        // The count set in sincronizarDatos decides how many of the oldest messages go.
        borrarMensajesEnviados();

        // Removes the GPS positions that were counted into the last data request.
        borrarPosicionesGPS();

        // Runs the tracking statements that the handler batched from this reply.
        actualizaPoblaTracking();

        // Runs before the new sync date is stored, so it still sees the previous date when it
        // decides whether this is the day's first sync.
        mostrarResumenLiquidacionRep();

        // Must come before the image cleanup, which takes the stored date as the limit for keeping
        // files.
        actualizarFechaYHoraUltimaSincro();

        // Only image replies mark incident details as synced and remove the details and old files.
        if (boImagenes) {
            setEstadoImagenesComoSincronizadas();

            borrarDetallesIncidencias();

            borrarImagenesIncidencias();
        }
        Configuracion configuracion = new Configuracion(context);

        // The highest version in the reply is stored unless the handler reports 0, so a reply
        // without versions keeps the stored value.
        if (!xmlHandler.getMaxrvVersionSincronizado().toString().equals("0")) {
            configuracion.setUltimoRvVersionSincronizado(xmlHandler.getMaxrvVersionSincronizado().toString());
        }

        // Updates the unread-message count through DinaActivity, with this class's activity.
        DinaActivity.actualizaContadorMensajesSinLerr(activity);
    }

    /**
     * Runs the POBLA_TRACKING statements the handler batched while parsing, in three groups:
     * deletes, deletes tied to inserts, then inserts. Each group gets the handler's last pending
     * batch appended. Each statement runs in its own open and close of the PDACliente adapter, not
     * this class's adapter, and a failing statement is logged without stopping the rest.
     */
    private void actualizaPoblaTracking() {
        List<String> listaDeSqlDeletesPoblaTracking = xmlHandler.getArrSqlDeleteBatchPoblaTracking();
        List<String> listaDeSqlDeletesPoblaTrackingInsert = xmlHandler.getArrSqlDeleteBatchPoblaTrackingInsert();
        List<String> listaDeSqlInsertPoblaTrackingDelete = xmlHandler.getArrSqlInsertBatchPoblaTrackingDelete();

        // A null list skips this group entirely.
        if(listaDeSqlDeletesPoblaTracking != null){

            listaDeSqlDeletesPoblaTracking.add(xmlHandler.getSqlDeleteBatchPoblaTracking());

            for(String sqlDeletePoblaTracking: listaDeSqlDeletesPoblaTracking){
                // Each delete batch loses its last three characters before it runs, and each
                // insert batch its last one, so the handler's batches must end with exactly that
                // much trailing text.
                sqlDeletePoblaTracking = sqlDeletePoblaTracking.substring(0,sqlDeletePoblaTracking.length()-3);
                try {
                    PDACliente.getInstanceDBAdapter(context).open(true);
                    PDACliente.getInstanceDBAdapter(context).execSQL(sqlDeletePoblaTracking);
                    PDACliente.getInstanceDBAdapter(context).close();
                }catch (Exception exc) {
                    LogManager.getInstance().logError("Error delete POBLA_TRACKING 1: " + sqlDeletePoblaTracking, exc);
                }
            }
        }

        if (listaDeSqlDeletesPoblaTrackingInsert != null){

            listaDeSqlDeletesPoblaTrackingInsert.add(xmlHandler.getSqlDeleteBatchPoblaTrackingInsert());

            for(String sqlDeletePoblaTrackingInsert: listaDeSqlDeletesPoblaTrackingInsert){
                try {
                    sqlDeletePoblaTrackingInsert = sqlDeletePoblaTrackingInsert.substring(0,sqlDeletePoblaTrackingInsert.length()-3);
                    PDACliente.getInstanceDBAdapter(context).open(true);
                    PDACliente.getInstanceDBAdapter(context).execSQL(sqlDeletePoblaTrackingInsert);
                    PDACliente.getInstanceDBAdapter(context).close();
                }catch (Exception exc) {
                    LogManager.getInstance().logError("Error delete POBLA_TRACKING 2: " + sqlDeletePoblaTrackingInsert, exc);
                }
            }
        }

        if (listaDeSqlInsertPoblaTrackingDelete != null){

            listaDeSqlInsertPoblaTrackingDelete.add(xmlHandler.getSqlInsertBatchPoblaTrackingDelete());

            for(String sqlInsertPoblaTrackingDelete: listaDeSqlInsertPoblaTrackingDelete){
                sqlInsertPoblaTrackingDelete = sqlInsertPoblaTrackingDelete.substring(0,sqlInsertPoblaTrackingDelete.length()-1);
                try {
                    PDACliente.getInstanceDBAdapter(context).open(true);
                    PDACliente.getInstanceDBAdapter(context).execSQL(sqlInsertPoblaTrackingDelete);
                    PDACliente.getInstanceDBAdapter(context).close();
                }catch (Exception exc) {
                    LogManager.getInstance().logError("Error insert POBLA_TRACKING 1: " + sqlInsertPoblaTrackingDelete, exc);
                }
            }
        }
    }

    /**
     * Reads the trace summary of the last parsed reply, so a reply must have been parsed first.
     */
    public ResumenTrazas getResumenTrazas() {
        return xmlHandler.getResumenTrazas();
    }

    /**
     * Applies the server's deletion list, one open and close of the adapter per row, each in its
     * own try, so a failing row is logged and the next one is still handled. Envios, EnviosUsu,
     * Recogidas and ServUrbanos rows first have their key columns read from the stored row and set
     * on the entity, then the row is deleted. When a notification was received for that GUID, a
     * notification is queued. Image-backed entries are removed by deleting their file.
     */
    private void comprobarRegistrosBorrar() {
        List<Entidad> registros = xmlHandler.getRegistrosPendientesBorrar();
        if (registros != null && registros.size() > 0) {
            LogManager.getInstance().logInfo("Hay registros a eliminar.");
            for (int i = 0; i < registros.size(); i++) {
                try {
                    // Opened with true for each row and closed in the finally block, even when the
                    // row fails.
                    dbAdapter.openForThread(true);
                    Entidad entidadBorrar = registros.get(i);
                    LogManager.getInstance().logWarning("Borrando " + entidadBorrar.getTable() + ": " + entidadBorrar.getuGuid() + ".");
                    // Image-backed entries: the file is named {GUID}.jpeg in the docCap folder,
                    // with the public docCap folder as the fallback when the file is not in the
                    // internal one.
                    if (entidadBorrar instanceof SincDocCap || entidadBorrar instanceof SincDocCapRec || entidadBorrar instanceof SincDocCapNoAsoc || entidadBorrar instanceof SincComprobantes) {
                        String fileName = "";
                        File imageFile = null;
                        File directory = null;

                        boolean boImagenNoEncontrada = false;
                        try {
                            directory = new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"), "docCap");
                            directory.mkdirs();
                            fileName = "{" + entidadBorrar.getuGuid() + "}.jpeg";
                            imageFile = new File(directory, fileName);
                            // Si no existe en la memoria interna se busca en el directorio público
                            if (!imageFile.exists()) {
                                imageFile = new File(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"), "docCap"), fileName);
                            }
                        } catch (Exception e) {
                            LogManager.getInstance().logError("No se ha podido localizar la imagen " + fileName + ". ", e);
                            boImagenNoEncontrada = true;
                        }
                        if (!boImagenNoEncontrada) {
                            LogManager.getInstance().logWarning("Borrando imagen " + fileName + ". ");

                            // When the file is in neither folder, nothing is deleted and the row
                            // stays.
                            if (imageFile.exists()) {
                                boolean boImagenBorrada = false;
                                try {
                                    imageFile.delete();
                                    LogManager.getInstance().logWarning("Imagen " + fileName + " borrada. ");
                                    boImagenBorrada = true;
                                } catch (Exception e) {
                                    LogManager.getInstance().logError("Error al borrar la imagen " + fileName + " del directorio " + directory + ".");
                                }

                                // The row goes only after the file was removed. For
                                // SincDocCapNoAsoc only the file goes and the row stays.
                                if (boImagenBorrada && (entidadBorrar instanceof SincDocCap || entidadBorrar instanceof SincDocCapRec || entidadBorrar instanceof SincComprobantes)) {
                                    int affectedRows = dbAdapter.delete(entidadBorrar.getTable(), entidadBorrar.getWhere(), null);
                                    if (affectedRows == 0)
                                        LogManager.getInstance().logWarning("No se ha eliminado el registro.");
                                }
                            } else {
                                LogManager.getInstance().logWarning("No existe la imagen " + fileName + " en " + directory + ".");
                            }
                        }
                    } else if (entidadBorrar instanceof Recogidas) {

                        String vCod = "";
                        // Braces are stripped from the server GUID before matching. With LIKE and
                        // no wildcards this is an exact match that ignores ASCII case. If several
                        // rows match, the last one's V_COD is kept.
                        Cursor cursor = dbAdapter.query(false, "RECOGIDAS", new String[]{"V_COD"}, "U_GUID like ?",
                                new String[]{entidadBorrar.getuGuid().replace("{", "").replace("}", "")}, null, null, null, null);
                        // An empty result leaves vCod as an empty string.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            vCod = cursor.getString(cursor.getColumnIndex("V_COD"));
                            cursor.moveToNext();
                        }
                        cursor.close();

                        ((Recogidas) entidadBorrar).setvCod(vCod);

                        // The V_COD read above is set on the entity first, so the notification can
                        // show it.
                        int affectedRows = dbAdapter.delete(entidadBorrar.getTable(), entidadBorrar.getWhere(), null);
                        if (affectedRows == 0) {
                            LogManager.getInstance().logError("No se ha eliminado el registro " + entidadBorrar.getTable() + ": " + entidadBorrar.getuGuid() + ".");
                        } else {
                            LogManager.getInstance().logWarning("Registro " + entidadBorrar.getTable() + ": " + entidadBorrar.getuGuid() + " eliminado correctamente.");

                            // Queued only when a notification was received for this GUID. Its id
                            // comes from V_COD through Funciones.stringToInt, and its type is RE.
                            if (cfg.notificacionRecibida(entidadBorrar.getuGuid()))
                                mensajesNotificaciones.add(new Notificaciones(context).new MensajeNotificacion(Funciones.stringToInt(((Recogidas) entidadBorrar).getvCod()), "RE", ((Recogidas) entidadBorrar).getvCod() + " eliminada."));
                        }

                    } else if (entidadBorrar instanceof ServUrbanos) {

                        String vCodServ = "";
                        int iId = 0;
                        int iTotal = 0;
                        // The last matching row's V_COD_SERV, I_ID and I_TOTAL are copied onto the
                        // entity before the delete.
                        Cursor cursor = dbAdapter.query(false, "SERV_URB", new String[]{"V_COD_SERV", "I_ID", "I_TOTAL"}, "U_GUID = ?",
                                new String[]{entidadBorrar.getuGuid()}, null, null, null, null);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            vCodServ = cursor.getString(cursor.getColumnIndex("V_COD_SERV"));
                            iId = cursor.getInt(cursor.getColumnIndex("I_ID"));
                            iTotal = cursor.getInt(cursor.getColumnIndex("I_TOTAL"));
                            cursor.moveToNext();
                        }
                        cursor.close();

                        ((ServUrbanos) entidadBorrar).setvCodServ(vCodServ);
                        ((ServUrbanos) entidadBorrar).setiId(iId);
                        ((ServUrbanos) entidadBorrar).setiTotal(iTotal);

                        int affectedRows = dbAdapter.delete(entidadBorrar.getTable(), entidadBorrar.getWhere(), null);
                        if (affectedRows == 0) {
                            LogManager.getInstance().logError("No se ha eliminado el registro " + entidadBorrar.getTable() + ": " + entidadBorrar.getuGuid() + ".");
                        } else {
                            LogManager.getInstance().logWarning("Registro " + entidadBorrar.getTable() + ": " + entidadBorrar.getuGuid() + " eliminado correctamente.");

                            // The notification id is the code and id joined as text: code "12" and
                            // id 3 give "123", which is passed to Funciones.stringToInt.
                            if (cfg.notificacionRecibida(entidadBorrar.getuGuid()))
                                mensajesNotificaciones.add(new Notificaciones(context).new MensajeNotificacion(Funciones.stringToInt(((ServUrbanos) entidadBorrar).getvCodServ().concat("" + ((ServUrbanos) entidadBorrar).getiId())), "SE", ((ServUrbanos) entidadBorrar).getNumServicio() + " eliminado."));
                        }

                    } else if (entidadBorrar instanceof Envios || entidadBorrar instanceof EnviosUsu) {
                        // EnviosUsu entries are stored in ENVIOS_USU and plain Envios in ENVIOS;
                        // both are then handled as Envios.
                        String table = "ENVIOS";
                        if (entidadBorrar instanceof EnviosUsu)
                            table = "ENVIOS_USU";

                        String vAlbaran = "", vCodAgeCargo = "";
                        // If no stored row matches, both keys stay empty strings and the trace
                        // delete below uses them as they are.
                        Cursor cursor = dbAdapter.query(false, table, new String[]{"V_COD_AGE_CARGO", "V_ALBARAN"}, "U_GUID = ?",
                                new String[]{entidadBorrar.getuGuid()}, null, null, null, null);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            vCodAgeCargo = cursor.getString(cursor.getColumnIndex("V_COD_AGE_CARGO"));
                            vAlbaran = cursor.getString(cursor.getColumnIndex("V_ALBARAN"));
                            cursor.moveToNext();
                        }
                        cursor.close();

                        ((Envios) entidadBorrar).setvAlbaran(vAlbaran);
                        ((Envios) entidadBorrar).setvCodAgeCargo(vCodAgeCargo);

                        // Traces are removed before the shipment row and are matched on
                        // V_COD_AGE_CARGO and V_ALBARAN only, unlike borrarEnvios, which also uses
                        // V_COD_AGE_ORI.
                        dbAdapter.delete("ENV_TRAZ_REP", "V_COD_AGE_CARGO = ? and V_ALBARAN = ?", new String[]{vCodAgeCargo, vAlbaran});

                        int affectedRows = dbAdapter.delete(entidadBorrar.getTable(), entidadBorrar.getWhere(), null);
                        if (affectedRows == 0) {
                            LogManager.getInstance().logError("No se ha eliminado el registro " + entidadBorrar.getTable() + ": " + entidadBorrar.getuGuid() + ".");
                        } else {
                            LogManager.getInstance().logWarning("Registro " + entidadBorrar.getTable() + ": " + entidadBorrar.getuGuid() + " eliminado correctamente.");
                            // The id is V_ALBARAN from its third character on: "AB1234" gives
                            // "1234". The type is EE.
                            if (cfg.notificacionRecibida(entidadBorrar.getuGuid()))
                                mensajesNotificaciones.add(new Notificaciones(context).new MensajeNotificacion(Funciones.stringToInt(((Envios) entidadBorrar).getvAlbaran().substring(2)), "EE", ((Envios) entidadBorrar).getNumeroEnvio() + " eliminado."));
                        }
                    } else {
                        // Any other entity is deleted by its own where clause, with no lookup and
                        // no notification.
                        int affectedRows = dbAdapter.delete(entidadBorrar.getTable(), entidadBorrar.getWhere(), null);
                        if (affectedRows == 0) {
                            LogManager.getInstance().logError("No se ha eliminado el registro " + entidadBorrar.getTable() + ": " + entidadBorrar.getuGuid() + ".");
                        } else
                            LogManager.getInstance().logWarning("Registro " + entidadBorrar.getTable() + ": " + entidadBorrar.getuGuid() + " eliminado correctamente.");
                    }
                } catch (Exception e) {
                    LogManager.getInstance().logError("Se ha producido un error al eliminar el registro. ", e);
                } finally {
                    try {
                        dbAdapter.close();
                    } catch (Exception e) {
                        LogManager.getInstance().logError(" ", e);
                    }
                }
            }
        } else
            LogManager.getInstance().logInfo("No hay registros a borrar.");
    }

    /**
     * Applies the server's change list as upserts. Each row's where clause is queried; an existing
     * row is updated and a missing one inserted. Failures set intError but the loop goes on, and a
     * DinaException is thrown only after every row was tried. Some inserts and updates of ENVIOS,
     * RECOGIDAS, SERV_URB and REP_MENSAJES_CHAT also queue notifications.
     */
    private void comprobarRegistrosActualizar() throws DinaException {
        // Becomes 1 on a failed query, update exception, failed insert or insert exception.
        int intError = 0;
        List<Entidad> registros = xmlHandler.getRegistrosPendientesCambios();
        if (registros != null && registros.size() > 0) {
            LogManager.getInstance().logDebug("Hay registros que actualizar.");
            int affectedRows;
            for (int i = 0; i < registros.size(); i++) {
                try {
                    // Opened with false for the existence query, then closed before the write
                    // reopens it with true.
                    dbAdapter.openForThread(false);
                    Entidad entidadCambio = registros.get(i);
                    Cursor cursor = null;
                    boolean reg_exis = false;
                    try {
                        LogManager.getInstance().logDebug("Tabla : " + entidadCambio.getTable() + ", condicion: " + entidadCambio.getWhere());
                        // If this query fails, reg_exis stays false, so the row is treated as new
                        // and an insert is tried.
                        cursor = dbAdapter.query(true, entidadCambio.getTable(), entidadCambio.getFields(), entidadCambio.getWhere(), null, null, null, null, null);
                    } catch (Exception e) {
                        LogManager.getInstance().logError("Se ha producido un error al consultar si existe el registro para modificarlo o crear uno nuevo.", e);
                        intError = 1;
                    }

                    // reg_exis is true only when the query returned at least one row.
                    if (cursor != null && !cursor.isClosed()) {
                        reg_exis = cursor.getCount() > 0;
                        cursor.close();
                    }

                    try {
                        dbAdapter.close();
                    } catch (Exception e) {
                        LogManager.getInstance().logError(" ", e);
                    }

                    // In both branches, rows whose getValues is null are skipped.
                    if (reg_exis) {
                        ContentValues values = entidadCambio.getValues();
                        if (values != null) {
                            try {
                                LogManager.getInstance().logDebug("Actualizando " + entidadCambio.getTable() + ": " + entidadCambio.getuGuid());

                                // Called before the update, while the stored row still holds its
                                // old values.
                                if (entidadCambio.getTable().equals("ENVIOS") || entidadCambio.getTable().equals("RECOGIDAS"))
                                    RepPlanRuta.compruebaCambiosServPlanRuta(context, values, entidadCambio.getTable());

                                dbAdapter.openForThread(true);
                                affectedRows = dbAdapter.update(entidadCambio.getTable(), values, entidadCambio.getWhere(), null);
                                // An update that matches no row is logged but does not set
                                // intError. After a successful ENVIOS update, NE is queued when
                                // Busqueda.envioPermEstadoReparto is false for that shipment and a
                                // notification was received for its GUID.
                                if (affectedRows == 0)
                                    LogManager.getInstance().logError("No se ha actualizado el registro");
                                else {
                                    //Notificaciones
                                    if (entidadCambio.getTable().equals("ENVIOS") && !Busqueda.envioPermEstadoReparto(((Envios) entidadCambio).getvCodAgeCargo(), ((Envios) entidadCambio).getvAlbaran()) && cfg.notificacionRecibida(entidadCambio.getuGuid()))
                                        mensajesNotificaciones.add(new Notificaciones(context).new MensajeNotificacion(Funciones.stringToInt(((Envios) entidadCambio).getvAlbaran().substring(2)), "NE", "Envío " + ((Envios) entidadCambio).getNumeroEnvio() + " no entregar"));

                                }
                            } catch (Exception e) {
                                LogManager.getInstance().logError("Se ha producido un error al modificar el registro .", e);
                                intError = 1;
                            } finally {
                                try {
                                    dbAdapter.close();
                                } catch (Exception e) {
                                    LogManager.getInstance().logError(" ", e);
                                }
                            }
                        }
                    } else {
                        ContentValues values = entidadCambio.getValues();
                        if (values != null) {
                            try {
                                LogManager.getInstance().logDebug("Creando " + entidadCambio.getTable() + ": " + entidadCambio.getuGuid() + ".");
                                dbAdapter.openForThread(true);
                                // insert returns -1 on failure, which sets intError.
                                if (dbAdapter.insert(entidadCambio.getTable(), null, values) == -1) {
                                    LogManager.getInstance().logError("Error al crear el nuevo registro. " + entidadCambio.getTable() + ", " + entidadCambio.getuGuid() + ".");
                                    intError = 1;
                                } else {
                                    //Notificaciones
                                    if (entidadCambio.getTable().equals("ENVIOS") && VarGen.estaEnvioAsignado(((Envios) entidadCambio).getvCodTipoEst(), context)) {
                                        // An inserted ENVIOS row whose state VarGen counts as
                                        // assigned queues EN, with the id taken from V_ALBARAN
                                        // past its first two characters.
                                        if (cfg.notificacionRecibida(entidadCambio.getuGuid()))
                                            mensajesNotificaciones.add(new Notificaciones(context).new MensajeNotificacion(Funciones.stringToInt(((Envios) entidadCambio).getvAlbaran().substring(2)), "EN", "Envío " + ((Envios) entidadCambio).getNumeroEnvio() + " asignado"));
                                    } else if (entidadCambio.getTable().equals("RECOGIDAS") && VarGen.estaRecogidaAsignada(((Recogidas) entidadCambio).getvCodTipoEst(), context)) {
                                        // An inserted RECOGIDAS row in an assigned state queues
                                        // RN, with the id taken from V_COD past its first two
                                        // characters.
                                        if (cfg.notificacionRecibida(entidadCambio.getuGuid()))
                                            mensajesNotificaciones.add(new Notificaciones(context).new MensajeNotificacion(Funciones.stringToInt(((Recogidas) entidadCambio).getvCod().substring(2)), "RN", "Recogida " + ((Recogidas) entidadCambio).getvCod() + " asignada"));
                                    } else if (entidadCambio.getTable().equals("SERV_URB") && !((ServUrbanos) entidadCambio).isbAceptadoRep()) {
                                        // An inserted SERV_URB row for which isbAceptadoRep is
                                        // false queues SN, with the same code-and-id number as the
                                        // deletion notice.
                                        if (cfg.notificacionRecibida(entidadCambio.getuGuid()))
                                            mensajesNotificaciones.add(new Notificaciones(context).new MensajeNotificacion(Funciones.stringToInt(((ServUrbanos) entidadCambio).getvCodServ().concat("" + ((ServUrbanos) entidadCambio).getiId())), "SN", "Servicio " + ((ServUrbanos) entidadCambio).getNumServicio() + " asignado"));
                                    } else if (entidadCambio.getTable().equals("REP_MENSAJES_CHAT") && values.getAsString("V_SENT").equals("3") && cfg.notificacionRecibida(entidadCambio.getuGuid())) {
                                        // An inserted chat row with V_SENT equal to "3" queues MN;
                                        // every such notification uses id 1.
                                        mensajesNotificaciones.add(new Notificaciones(context).new MensajeNotificacion(1, "MN", ((RepMensajesChat) entidadCambio).getvMensaje()));
                                    }
                                }
                            } catch (Exception e) {
                                LogManager.getInstance().logError("Se ha producido un error al crear el nuevo registro. ", e);
                                intError = 1;
                            } finally {
                                try {
                                    dbAdapter.close();
                                } catch (Exception e) {
                                    LogManager.getInstance().logError(" ", e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors at this level, such as a failing open, are logged without setting
                    // intError.
                    LogManager.getInstance().logError("Se ha producido un error al modificar el registro. ", e);
                }
            }

            // One failed row is enough to throw, but only after the whole list was processed.
            if (intError == 1)
                throw new DinaException("Se ha producido un error al sincronizar los datos.");
        } else
            LogManager.getInstance().logInfo("No hay registros para actualizar.");
    }

    private void borrarMensajesEnviados() {
        try {
            dbAdapter.openForThread(true);
            // Only the oldest rows, as many as were sent: later ones wait for the next request.
            int affectedRows = dbAdapter.delete("SINC_MENSAJES", "rowid in (select rowid from SINC_MENSAJES order by rowid limit ?)",
                    new String[]{String.valueOf(iMensajesEnviados)});
            // Reset so that later calls of realizarOperaciones for image replies delete no
            // messages; SQLite treats LIMIT 0 as no rows.
            iMensajesEnviados = 0;
            if (affectedRows > 0)
                LogManager.getInstance().logDebug("Se han eliminado " + affectedRows + " mensajes enviados.");
        } catch (Exception e) {
            LogManager.getInstance().logError("Se ha producido un error al borrar los mensajes enviados. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * Marks every DETALLE_INCIDENCIAS row with B_SINC = 1; the empty where clause selects all
     * rows. Errors are only logged.
     */
    private void setEstadoImagenesComoSincronizadas() {
        LogManager.getInstance().logInfo("Actualizando estado de las imagenes como sincronizadas...");
        int affectedRows;

        try {
            dbAdapter.openForThread(true);
            ContentValues valores = new ContentValues();
            valores.put("B_SINC", 1);

            affectedRows = dbAdapter.update("DETALLE_INCIDENCIAS", valores, "", null);
            LogManager.getInstance().logDebug("Se han actualizado " + affectedRows + " detalles incidencias.");
        } catch (Exception e) {
            LogManager.getInstance().logError("Se ha producido un error al actualizar el estado de las imagenes sincronizadas. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * Sets the global AVISA_SINC_PEND flag when any outbound table still has rows.
     * SINC_ENTREGA_ENVIOS and SINC_ENTREGA_ENVIOS_PARCIAL are always queried. Every later table is
     * queried only while the flag is still false, so the first non-empty table ends the checks. A
     * SQLException counts as pending data; any other exception leaves the method.
     */
    private void comprobarSincronizacionPendiente() {
        // Cleared first, so only this run's findings decide the flag.
        Constantes.AVISA_SINC_PEND = false;

        try {
            dbAdapter.openForThread(false);
            // Only the row count matters, so a single column is enough.
            Cursor cursor = dbAdapter.query(true, "SINC_ENTREGA_ENVIOS", new String[]{SincEntregaEnvios.U_GUID}, null, null, null, null, null, null);
            cursor.moveToFirst();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincEntregaEnvios.");
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Constantes.AVISA_SINC_PEND = true;
            LogManager.getInstance().logError("Error al consultar SincEntregaEnvios. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }

        // Queried even when the first table has already set the flag.
        try {
            dbAdapter.openForThread(false);
            Cursor cursor = dbAdapter.query(true, "SINC_ENTREGA_ENVIOS_PARCIAL", new String[]{SincEntregaEnviosParcial.U_GUID}, null, null, null, null, null, null);
            cursor.moveToFirst();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Constantes.AVISA_SINC_PEND = true;
                    LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincEntregaEnviosParcial.");
                }
            }
            cursor.close();
        } catch (SQLException e) {
            Constantes.AVISA_SINC_PEND = true;
            LogManager.getInstance().logError("Error al consultar SincEntregaEnviosParcial. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }

        // From here on, each table is queried only while nothing pending has been found.
        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_ENVIOS_INCIDENCIA", new String[]{SincEnviosIncidencia.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincEnviosIncidencia.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincEnviosIncidencia. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_RECOGIDAS_INCIDENCIA", new String[]{SincRecogidasIncidencia.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincRecogidasIncidencia.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincRecogidasIncidencia. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_RECOGIDAS_LEIDAS", new String[]{SincRecogidasLeidas.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincRecogidasLeidas.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincRecogidasLeidas. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_RECOGIDAS_REALIZADAS", new String[]{SincRecogidasRealizadas.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " recogidas realizadas pendientes de sincronizar.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincRecogidasRealizadas. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_DOC_CAP", new String[]{SincDocCap.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincDocCap.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincDocCap. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_COMPROBANTES", new String[]{SincComprobantes.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincComprobantes.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincComprobantes. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_DOC_CAP_REC", new String[]{SincDocCapRec.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincDocCapRec.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincDocCapRec. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            dbAdapter.openForThread(false);
            try {
                Cursor cursor = dbAdapter.query(true, "SINC_FIRMAS", new String[]{SincFirmas.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincFirmas.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincFirmas. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            dbAdapter.openForThread(false);
            try {
                Cursor cursor = dbAdapter.query(true, "SINC_FIRMAS_REC", new String[]{SincFirmasRec.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincFirmasRec.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincFirmasRec. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                // SINC_MENSAJES and SINC_POSICION_GPS are checked through V_MENSAJE and V_LATITUD,
                // since only the existence of rows matters.
                Cursor cursor = dbAdapter.query(true, "SINC_MENSAJES", new String[]{"V_MENSAJE"}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincMensajes.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincMensajes. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_MENSAJES_LEIDOS", new String[]{SincMensajesLeidos.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincMensajesLeidos.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincMensajesLeidos. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_POSICION_GPS", new String[]{"V_LATITUD"}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincPosicionGPS.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincPosicionGPS. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_SERV_COMPROBANTES", new String[]{SincServComprobantes.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincServComprobantes.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincServComprobantes. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_FIRMAS_SERVICIOS", new String[]{SincFirmasServicios.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincFirmasServicios.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincFirmasServicios. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_SERV_ARTI_CONFORME_CLI", new String[]{SincServArtiConformeCli.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincServArtiConformeCli.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincServArtiConformeCli. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (!Constantes.AVISA_SINC_PEND) {
            try {
                dbAdapter.openForThread(false);
                Cursor cursor = dbAdapter.query(true, "SINC_NUEVO_SERV_URB", new String[]{SincNuevoServUrb.U_GUID}, null, null, null, null, null, null);
                cursor.moveToFirst();
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Hay " + cursor.getCount() + " SincNuevoServUrb.");
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                Constantes.AVISA_SINC_PEND = true;
                LogManager.getInstance().logError("Error al consultar SincNuevoServUrb. ", e);
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        if (Constantes.AVISA_SINC_PEND)
            LogManager.getInstance().logInfo("Hay datos pendientes de sincronizar.");
        else
            LogManager.getInstance().logInfo("No hay datos pendientes de sincronizar.");
    }

    /**
     * For each DETALLE_INCIDENCIAS row, deletes its V_NOM_FIC image from the first folder where it
     * exists, in this order: repartos internal, repartos public, recogidas internal, recogidas
     * public. Then every detail row is deleted, unless reading them failed with a SQLException. An
     * empty table returns at once.
     */
    private void borrarDetallesIncidencias() {
        boolean boError = false;

        try {
            dbAdapter.openForThread(false);
            // Raw SQL read of every detail's file name.
            Cursor cursor = dbAdapter.query(" Select V_NOM_FIC, V_TABLA from DETALLE_INCIDENCIAS");
            // Sin detalles de incidencias no hay nada que borrar
            if (cursor == null || cursor.getCount() <= 0) {
                // Returning from inside the try still runs the finally block, which closes the
                // adapter.
                if (cursor != null)
                    cursor.close();
                return;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LogManager.getInstance().logInfo("Comprobamos si la incidencia tiene imagen.");
                try {
                    // A file found in a repartos folder is deleted, and the recogidas folders are
                    // not checked.
                    File imagen = new File(SincEnviosIncidencia.getDirImagenes(), cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                    if (!imagen.exists())
                        imagen = new File(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"), "incidenciasRepartos"), cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));

                    if (imagen.exists()) {
                        LogManager.getInstance().logInfo("Borramos la imagen...");
                        imagen.delete();
                    } else {
                        // The file is in neither repartos folder, so the recogidas folders are
                        // tried in the same internal-then-public order.
                        imagen = new File(SincRecogidasIncidencia.getDirImagenes(), cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));
                        if (!imagen.exists())
                            imagen = new File(new File(Environment.getExternalStoragePublicDirectory("IxmeDorTrack&Delivery"), "incidenciasRecogidas"), cursor.getString(cursor.getColumnIndex("V_NOM_FIC")));

                        if (imagen.exists()) {
                            LogManager.getInstance().logInfo("Borramos la imagen...");
                            imagen.delete();
                        }
                    }
                } catch (Exception e) {
                    LogManager.getInstance().logError("La incidencia tiene imagen pero no se ha podido eliminar la foto. ", e);
                }
                cursor.moveToNext();
            }
            cursor.close();

            LogManager.getInstance().logInfo("Hecho, borrados detalles de incidencias.");
            LogManager.getInstance().logInfo("Eliminamos las incidencias...");
        } catch (SQLException e) {
            boError = true;
            LogManager.getInstance().logError("Error al consultar los detalles de incidencias a borrar. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }

            // Returning from the finally block skips the delete when the query failed, so the rows
            // remain for a later attempt.
            if (boError) return;
        }

        try {
            dbAdapter.openForThread(true);
            // The empty where clause removes every detail row, including those whose image was not
            // found.
            int affectedRows = dbAdapter.delete("DETALLE_INCIDENCIAS", "", null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " detalles de incidencia");
        } catch (SQLException e) {
            LogManager.getInstance().logError("Error al borrar los detalles de incidencias. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * Deletes as many of the oldest SINC_POSICION_GPS rows by rowid as sincronizarDatos counted
     * into the last request, then zeroes the count so later image replies delete none.
     */
    private void borrarPosicionesGPS() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("SINC_POSICION_GPS", "rowid in (select rowid from SINC_POSICION_GPS order by rowid limit ?)",
                    new String[]{String.valueOf(iPosicionesEnviadas)});
            iPosicionesEnviadas = 0;
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " posiciones GPS.");
        } catch (Exception e) {
            LogManager.getInstance().logError("Error al borrar las posiciones gps. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }
    }

    /**
     * Starts ResumenLiqRepActivity on the first sync of the day when the session is not a user
     * login and cfg.isLiqDiariaRep is set. realizarOperaciones calls this before storing the new
     * sync date, so on the day's first round only the data reply can start it; every later call in
     * that round already sees today's date.
     */
    private void mostrarResumenLiquidacionRep() {
        if (Funciones.esPrimeraSincronizacionDia(cfg.getFechaUltimaSincro()) && !cfg.isLoginUsuario() && cfg.isLiqDiariaRep()) {
            Intent intent = new Intent(context, ResumenLiqRepActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Stores the server-adjusted current time as the last sync: in VAR_GEN as MM/dd/yyyy HH:mm:ss,
     * the pattern comprobarFechaHora reads, and in the settings as dd/MM/yyyy HH:mm:ss. It inserts
     * FecUltSinc when the lookup found no row and updates it otherwise. A failed lookup counts as
     * no row.
     */
    private void actualizarFechaYHoraUltimaSincro() throws DinaException {
        boolean reg_exis = false;
        Cursor cursor = null;
        try {
            dbAdapter.openForThread(false);
            // Only whether the row exists matters here.
            cursor = dbAdapter.query("Select * from VAR_GEN where V_NOM = 'FecUltSinc'");
            if (cursor != null) {
                if (cursor.getCount() > 0)
                    reg_exis = true;

                cursor.close();
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("Error buscando la fecha de la ultima sincronizacion. ", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(" ", e);
            }
        }

        // Device time plus the offset from sincronizarFechaYHora gives server time. With an offset
        // of 5000 ms, a device reading 10:00:00 stores 10:00:05.
        Date dtFecSync = new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer());
        if (!reg_exis) {
            try {
                dbAdapter.openForThread(true);
                dbAdapter.execSQL("Insert into VAR_GEN (V_VALOR, V_NOM) values ('" + Funciones.dateToString(dtFecSync, "MM/dd/yyyy HH:mm:ss") + "', 'FecUltSinc') ");
            } catch (SQLException e) {
                try {
                    // If the insert fails, an update is tried on the adapter that is still open,
                    // and only a failure of that update throws.
                    dbAdapter.execSQL("Update VAR_GEN set V_VALOR = '" + Funciones.dateToString(dtFecSync, "MM/dd/yyyy HH:mm:ss") + "' where V_NOM = 'FecUltSinc'");
                } catch (Exception e2) {
                    throw new DinaException("No se ha sincronizado la fecha y hora. ");
                }
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        } else {
            try {
                dbAdapter.openForThread(true);
                // Update path when the row already existed; any failure throws.
                dbAdapter.execSQL("Update VAR_GEN set V_VALOR = '" + Funciones.dateToString(dtFecSync, "MM/dd/yyyy HH:mm:ss") + "' where V_NOM = 'FecUltSinc'");
            } catch (Exception e) {
                throw new DinaException("No se ha sincronizado la fecha y hora. ");
            } finally {
                try {
                    dbAdapter.close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(" ", e);
                }
            }
        }

        // Saved in the settings last, after the database value, in the day-first pattern.
        cfg.setFechaUltimaSincro(Funciones.dateToString(dtFecSync, "dd/MM/yyyy HH:mm:ss"));
        LogManager.getInstance().logInfo("Actualizada fecha y hora de la última sincronización.");
    }

    /**
     * Empties DIAS_FIESTA on the first sync of the day, before the request that asks the server
     * for holidays.
     */
    private void borraDiasFestivos() {
        try {
            dbAdapter.openForThread(true);
            int affectedRows = dbAdapter.delete("DIAS_FIESTA", null, null);
            if (affectedRows > 0)
                LogManager.getInstance().logInfo("Se han eliminado " + affectedRows + " dias fiesta");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido eliminar los dias de fiesta", e);
        } finally {
            try {
                dbAdapter.close();
            } catch (Exception e) {
                LogManager.getInstance().logError(e.getMessage(), e);
            }
        }
    }

    /**
     * Turns the battery broadcast into a bucket from 1 to 5. Level 45 of scale 100 gives 45
     * percent and bucket 3. Level 150 of scale 200 gives 75 percent and bucket 4. Exactly 20
     * percent is already bucket 2, and 80 percent is bucket 5. Missing extras leave -1.
     */
    private final BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered on the first delivery, so the value reflects the state when execute
            // registered it, and each round registers the receiver again.
            context.unregisterReceiver(this);
            // -1 is the default when the intent lacks the extra.
            int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            iNivelBateria = -1;

            // A negative level or a non-positive scale leaves -1 and avoids the division.
            if (currentLevel >= 0 && scale > 0) {
                // Integer division rounds down, so level 39 of scale 100 gives 39 and bucket 2.
                iNivelBateria = (currentLevel * 100) / scale;
                if (iNivelBateria < 20) {
                    iNivelBateria = 1;
                } else if (iNivelBateria < 40) {
                    iNivelBateria = 2;
                } else if (iNivelBateria < 60) {
                    iNivelBateria = 3;
                } else if (iNivelBateria < 80) {
                    iNivelBateria = 4;
                } else {
                    iNivelBateria = 5;
                }
            }
        }
    };

    /**
     * Checks in the background whether the app's process has foreground importance, then posts
     * every queued notification on the main thread. Notifications are posted whether the app is in
     * the foreground or not.
     */
    @SuppressLint("StaticFieldLeak")
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        /**
         * True once a process with this package name is found at foreground importance.
         */
        private boolean boSegundoPlano = false;

        @Override
        protected Boolean doInBackground(Context... params) {
            // Uses the application context, so the check does not depend on the caller's context.
            final Context context = params[0].getApplicationContext();

            // Stored in the field and returned; onPostExecute receives it as its argument.
            boSegundoPlano = isAppOnForeground(context);

            return boSegundoPlano;
        }

        @Override
        protected void onPostExecute(Boolean boSegundoPlano) {
            super.onPostExecute(boSegundoPlano);
            Notificaciones notificaciones = new Notificaciones(context);
            // mensajesNotificaciones is the outer instance's list, read after the round has filled
            // it.
            if (mensajesNotificaciones != null && mensajesNotificaciones.size() > 0) {
                for (Notificaciones.MensajeNotificacion mensaje : mensajesNotificaciones) {
                    notificaciones.notifica(mensaje);
                }
            }
        }

        /**
         * True when some running process with this package name has foreground importance.
         */
        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // getRunningAppProcesses may return null, which counts as not in the foreground.
            if (appProcesses == null) {
                boSegundoPlano = false;
                return boSegundoPlano;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The loop does not stop at a match, but the result is the same.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    boSegundoPlano = true;
                }
            }
            return boSegundoPlano;
        }
    }
}
