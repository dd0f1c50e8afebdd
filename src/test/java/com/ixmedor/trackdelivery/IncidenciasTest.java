/*
 * Robolectric tests that go through the app's screens against the fake server of
 * PruebaConServidor, which serves the rows loaded at login and records what synchronization
 * uploads. Each test logs in with entra, opens a shipment or pick-up detail, taps its incident
 * action, and builds IncidenciasActivity from the intent that detail started for its result. tipos
 * and eligeTipo read and tap the adapter of the incident type list, and confirma accepts the final
 * confirmation dialog. Results are checked first in the local SINC_ tables, then in what the
 * server received and in the states left after synchronizing. RegistroLlamadas stands in for the
 * phone's call log provider, with its cursor set by the test before the screen queries it.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixmedor.trackdelivery.entidades.SincEnviosIncidencia;
import com.ixmedor.trackdelivery.entidades.TipoIncidencias;
import com.ixmedor.trackdelivery.listeners.CoordenadasListener;
import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Incidencias de envíos y recogidas: qué tipos se ofrecen, descripción, fotos, lo que pide cada
 * tipo (fecha concertada, motivo, PIN, llamada) y su envío en la sincronización; y ver sus fotos.
 */
public class IncidenciasTest extends PruebaConServidor {

    /**
     * Code and GUID of a shipment in the test data; incident and photo rows point to it through
     * the GUID.
     */
    private static final String ENVIO_1 = "000001000000000100000001";
    private static final String GUID_ENVIO_1 = "{6A3A2B14-A5CB-3F7C-8275-16F6A932C0A1}";

    /** El detalle de un envío, como lo abre la búsqueda de uno pendiente, y su botón de incidencia. */
    private IncidenciasActivity abreIncidenciaEnvio(String codigo) {
        // The extras copy how the search of a pending shipment opens its detail, with the
        // create-incident button shown.
        Intent detalle = new Intent(app, DetalleEnvioActivity.class);
        detalle.putExtra("envio", codigo);
        detalle.putExtra("verBtnCrearIncidencia", true);
        DetalleEnvioActivity envio = Robolectric.buildActivity(DetalleEnvioActivity.class, detalle).setup().get();
        envio.findViewById(R.id.accion_incidencia_envio).performClick();
        // The request code is asserted so a wrong screen fails here, and the incident screen is
        // built from that same intent so it gets the extras the detail put in.
        ShadowActivity.IntentForResult abierta = shadowOf(envio).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_INCIDENTAR_ENVIOS, abierta.requestCode);
        return Robolectric.buildActivity(IncidenciasActivity.class, abierta.intent).setup().get();
    }

    /** Lo mismo desde el detalle de una recogida. */
    private IncidenciasActivity abreIncidenciaRecogida(String codigo) {
        // Same steps as for a shipment, with the pick-up extra, action and request code.
        Intent detalle = new Intent(app, DetalleRecogidaActivity.class);
        detalle.putExtra("recogida", codigo);
        detalle.putExtra("verBtnCrearIncidencia", true);
        DetalleRecogidaActivity recogida = Robolectric.buildActivity(DetalleRecogidaActivity.class, detalle).setup().get();
        recogida.findViewById(R.id.accion_incidencia_recogida).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(recogida).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_INCIDENTAR_RECOGIDAS, abierta.requestCode);
        return Robolectric.buildActivity(IncidenciasActivity.class, abierta.intent).setup().get();
    }

    /**
     * Returns the type codes in adapter order, so after a filter only the matching types are
     * listed.
     */
    private static List<String> tipos(IncidenciasActivity incidencias) {
        ListView lista = incidencias.findViewById(R.id.lv_incidencias);
        List<String> codigos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            codigos.add(((TipoIncidencias) lista.getAdapter().getItem(i)).getvCod());
        }
        return codigos;
    }

    private static void eligeTipo(IncidenciasActivity incidencias, String codigo) {
        // The code must be one that tipos lists; otherwise indexOf gives -1 and that position is
        // clicked.
        int posicion = tipos(incidencias).indexOf(codigo);
        ((ListView) incidencias.findViewById(R.id.lv_incidencias)).performItemClick(null, posicion, posicion);
    }

    private static boolean pideConfirmacion() {
        // True only while the latest dialog is an AlertDialog still showing; a dismissed one, or
        // none, gives false.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Pulsa SI en la confirmación de la incidencia. */
    private static void confirma() {
        // Asserts the dialog is up, taps its positive button and idles the main looper so the work
        // it posts (saving and finishing) runs.
        assertTrue(pideConfirmacion());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unaIncidenciaConFotoSeGuardaYSeEnviaEnLaSiguienteSincronizacion() throws Exception {
        MainActivity main = entra(false, "000001", "00001", "rep1");
        // This latitude is the one the incident row must later store in V_LATITUD.
        fijaPosicion(40.4168, -3.7038);
        instalaCamara();

        IncidenciasActivity incidencias = abreIncidenciaEnvio(ENVIO_1);

        // Una foto cuyas observaciones se cancelan se borra y no se lleva las de la siguiente
        shadowOf(incidencias).clickMenuItem(R.id.accion_hacer_foto);
        // The cancelled photo is written and delivered like a real one; dropping its observations
        // must delete it, and the later count of one photo shows it was not kept.
        ShadowActivity.IntentForResult cancelada = shadowOf(incidencias).getNextStartedActivityForResult();
        Uri destinoCancelada = cancelada.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI path starts with "/ixmedor/", which maps to the external files folder, so
        // stripping that prefix gives the file on disk: "/ixmedor/a.jpeg" becomes <external
        // files>/a.jpeg.
        guardaImagen(new File(app.getExternalFilesDir(null), destinoCancelada.getPath().substring("/ixmedor/".length())), 640, 480);
        shadowOf(incidencias).receiveResult(cancelada.intent, Activity.RESULT_OK, new Intent());
        incidencias.findViewById(R.id.accion_cancelar_observaciones_incidencia).performClick();

        // La cámara escribe la foto donde le dice la pantalla (provider_paths: "ixmedor" es la
        // carpeta externa de la aplicación)
        shadowOf(incidencias).clickMenuItem(R.id.accion_hacer_foto);
        ShadowActivity.IntentForResult foto = shadowOf(incidencias).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foto.intent.getAction());
        assertEquals(1011, foto.requestCode);
        Uri destino = foto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File fichero = new File(app.getExternalFilesDir(null), destino.getPath().substring("/ixmedor/".length()));
        // The screen creates the target file before starting the camera, so the file already
        // exists.
        assertTrue(fichero.exists());
        // A 640 x 480 image written in place of the camera's output.
        guardaImagen(fichero, 640, 480);
        shadowOf(incidencias).receiveResult(foto.intent, Activity.RESULT_OK, new Intent());
        // A returned photo opens the observations panel, and accepting it adds one entry to the
        // photo strip.
        assertEquals(View.VISIBLE, incidencias.findViewById(R.id.ll_observaciones_incidencia).getVisibility());
        ((EditText) incidencias.findViewById(R.id.et_observaciones_incidencia)).setText("Portal cerrado");
        incidencias.findViewById(R.id.accion_aceptar_observaciones_incidencia).performClick();
        assertEquals(1, ((LinearLayout) incidencias.findViewById(R.id.ll_fotos_incidencias)).getChildCount());

        // "Dirección incorrecta" pide la descripción antes de confirmar
        eligeTipo(incidencias, "DIR");
        // No confirmation yet: this type asks for the description first, and confirmation comes
        // only after that is accepted.
        assertFalse(pideConfirmacion());
        assertEquals(View.VISIBLE, incidencias.findViewById(R.id.rl_descripcion_incidencia).getVisibility());
        ((EditText) incidencias.findViewById(R.id.et_descripcion_incidencia)).setText("No existe el número 1");
        incidencias.findViewById(R.id.accion_aceptar_descripcion_incidencia).performClick();
        confirma();

        assertTrue(incidencias.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(incidencias).getResultCode());
        // The incident row holds the shipment GUID, the type, the typed description as V_OBS and
        // the fixed latitude.
        List<Map<String, String>> incidencia = filas("select * from SINC_ENVIOS_INCIDENCIA");
        assertEquals(1, incidencia.size());
        assertEquals(GUID_ENVIO_1, incidencia.get(0).get("U_GUID_ENV"));
        assertEquals("DIR", incidencia.get(0).get("V_COD"));
        assertEquals("No existe el número 1", incidencia.get(0).get("V_OBS"));
        assertEquals("40.4168", incidencia.get(0).get("V_LATITUD"));
        List<Map<String, String>> fotos = filas("select * from DETALLE_INCIDENCIAS");
        assertEquals(1, fotos.size());
        assertEquals("Portal cerrado", fotos.get(0).get("V_OBS"));
        // The photo row is tied to the incident through the incident's own U_GUID.
        assertEquals(incidencia.get(0).get("U_GUID"), fotos.get(0).get("U_GUID_INCI"));

        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
        assertEquals("DIR", servidor.received("SINC_ENVIOS_INCIDENCIA").get(0).get("V_COD"));
        // The uploaded image keeps the stored file name and observations and carries non-empty
        // image data in T_IMAGEN.
        Map<String, String> imagen = servidor.received("SINC_ENV_INCIDENCIAS").get(0);
        assertEquals(fotos.get(0).get("V_NOM_FIC"), imagen.get("V_NOM_FIC"));
        assertEquals("Portal cerrado", imagen.get("V_OBS"));
        assertFalse(imagen.get("T_IMAGEN").isEmpty());
        // Enviada, la foto ya no se guarda en el teléfono
        assertEquals(0, filas("select * from DETALLE_INCIDENCIAS").size());
        assertFalse(new File(SincEnviosIncidencia.getDirImagenes(), fotos.get(0).get("V_NOM_FIC")).exists());
        // After a successful upload the incident row is gone too, and the shipment's state is now
        // INCI.
        assertEquals(0, filas("select * from SINC_ENVIOS_INCIDENCIA").size());
        assertEquals("INCI", filas("select V_COD_TIPO_EST from ENVIOS where U_GUID = '" + GUID_ENVIO_1 + "'").get(0).get("V_COD_TIPO_EST"));
    }

    @Test
    public void losTiposQueSeOfrecenDependenDelRepartoYDelUsuario() {
        entra(false, "000001", "00001", "rep1");
        // Activos, de movilidad, sin los reservados a administradores, y aplicables a cada reparto
        IncidenciasActivity envio = abreIncidenciaEnvio(ENVIO_1);
        // Compared as sets, because only which types are offered matters, not their order.
        assertEquals(new TreeSet<>(Arrays.asList("AUS", "CON", "DIR", "REH")), new TreeSet<>(tipos(envio)));
        // La capa de filtros busca dentro de esos: por descripción, "sente" sólo es "Ausente"
        shadowOf(envio).clickMenuItem(R.id.accion_filtrar_incidencias);
        ExpandableListView campos = envio.findViewById(R.id.elv_filtros_tipos_incidencias);
        // With group 0 expanded, flat position 2 is its second child (0 is the header, 1 the first
        // child), chosen here as the field to filter by.
        campos.expandGroup(0);
        campos.performItemClick(null, 2, 1);
        ((EditText) envio.findViewById(R.id.et_filtros_incidencias)).setText("sente");
        assertEquals(Arrays.asList("AUS"), tipos(envio));
        // A pick-up offers a different set of types, some of which the shipment above does not
        // have.
        assertEquals(new TreeSet<>(Arrays.asList("AUS", "CON", "RCH", "RFA")), new TreeSet<>(tipos(abreIncidenciaRecogida("0100000001"))));

        // The admin login is the only one that adds ADM, shown on another shipment.
        entra(true, "", "admin", "admin1");
        assertEquals(new TreeSet<>(Arrays.asList("ADM", "AUS", "CON", "DIR", "REH")), new TreeSet<>(tipos(abreIncidenciaEnvio("000002000000010200000001"))));
    }

    @Test
    public void laFechaConcertadaSoloAdmiteLaborablesHastaElLimite() {
        // El primer laborable desde mañana es festivo
        int festivo = 1;
        // Starts tomorrow and skips weekend days, so the holiday lands on the first weekday; for
        // example, from a Friday, days 1 and 2 are Saturday and Sunday and festivo becomes 3, a
        // Monday.
        while (finDeSemana(dia(festivo))) {
            festivo++;
        }
        Map<String, String> fiesta = new HashMap<>();
        fiesta.put("D_FECHA", "HOY+" + festivo + " 00:00:00");
        servidor.addRow("DIAS_FIESTA", fiesta);
        entra(false, "000001", "00001", "rep1");
        List<String> festivos = new ArrayList<>();
        // DIAS_FIESTA keeps dates as MM/dd/yyyy plus a time, so the first 10 characters are the
        // day; the assert shows the holiday reached the phone.
        for (Map<String, String> fila : filas("select D_FECHA from DIAS_FIESTA")) {
            festivos.add(fila.get("D_FECHA").substring(0, 10));
        }
        assertTrue(festivos.contains(mesDiaAnio(dia(festivo))));

        IncidenciasActivity incidencias = abreIncidenciaEnvio(ENVIO_1);
        eligeTipo(incidencias, "CON");
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView fecha = popup.findViewById(R.id.tv_fecha_concertada);

        // Sin fecha no se acepta
        popup.findViewById(R.id.tv_aceptar).performClick();
        // Accepting with no date shows this toast and opens no confirmation.
        assertEquals("Indique la fecha concertada", ultimoToast());
        assertFalse(pideConfirmacion());

        // DiasMaxFecEntr = 5 días laborables: el calendario va de mañana al quinto laborable
        fecha.performClick();
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int laborables = 0;
        int ultimo = 0;
        // Counts days from tomorrow until five working days are found, skipping weekends and
        // holidays; from a Friday with a holiday on Monday, days 4 to 7 and 10 are the five, so
        // ultimo is 10.
        while (laborables < 5) {
            ultimo++;
            if (!finDeSemana(dia(ultimo)) && !festivos.contains(mesDiaAnio(dia(ultimo)))) {
                laborables++;
            }
        }
        // The picker's range runs from tomorrow to that fifth working day; only the day is
        // compared, not the time.
        assertEquals(mesDiaAnio(dia(1)), mesDiaAnio(fechaDe(calendario.getDatePicker().getMinDate())));
        assertEquals(mesDiaAnio(dia(ultimo)), mesDiaAnio(fechaDe(calendario.getDatePicker().getMaxDate())));

        // Each rejected date shows its own toast and leaves the field with its placeholder
        // "dd/mm/aaaa".
        eligeFecha(calendario, dia(festivo));
        assertEquals("La fecha seleccionada es festivo", ultimoToast());
        int sabado = 1;
        // The first Saturday from tomorrow, which is always within the next seven days.
        while (dia(sabado).get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            sabado++;
        }
        fecha.performClick();
        eligeFecha((DatePickerDialog) ShadowDialog.getLatestDialog(), dia(sabado));
        assertEquals("No se permiten fechas en fin de semana", ultimoToast());
        assertEquals("dd/mm/aaaa", fecha.getText().toString());

        fecha.performClick();
        eligeFecha((DatePickerDialog) ShadowDialog.getLatestDialog(), dia(ultimo));
        // The field shows the chosen date as dd/MM/yyyy.
        String elegida = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(dia(ultimo).getTime());
        assertEquals(elegida, fecha.getText().toString());
        popup.findViewById(R.id.tv_hora_concertada).performClick();
        TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set to 10:30, and idling runs the dialog's callback so the popup gets it.
        reloj.updateTime(10, 30);
        reloj.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        popup.findViewById(R.id.tv_aceptar).performClick();
        // With a date and time the popup closes itself and only then asks for confirmation.
        assertFalse(popup.isShowing());
        confirma();

        Map<String, String> incidencia = filas("select * from SINC_ENVIOS_INCIDENCIA").get(0);
        assertEquals("CON", incidencia.get("V_COD"));
        // The incident stores the date and time together as "dd/MM/yyyy HH:mm".
        assertEquals(elegida + " 10:30", incidencia.get("D_FEC_HORA_CONCERT"));
    }

    @Test
    public void sinLimiteDeDiasLaFechaConcertadaNoTieneMaximo() {
        // A DiasMaxFecEntr of 0 in VAR_GEN removes the limit, so the picker's maximum lies more
        // than a year ahead while its minimum stays tomorrow.
        fila("VAR_GEN", "V_NOM", "DiasMaxFecEntr", "V_VALOR", "0");
        entra(false, "000001", "00001", "rep1");
        IncidenciasActivity incidencias = abreIncidenciaEnvio(ENVIO_1);
        eligeTipo(incidencias, "CON");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fecha_concertada).performClick();

        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(mesDiaAnio(dia(1)), mesDiaAnio(fechaDe(calendario.getDatePicker().getMinDate())));
        assertTrue(calendario.getDatePicker().getMaxDate() > dia(365).getTimeInMillis());
    }

    /**
     * Today's date moved by the given number of days, keeping the current time of day.
     */
    private static Calendar dia(int masDias) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, masDias);
        return dia;
    }

    private static Calendar fechaDe(long milisegundos) {
        Calendar dia = Calendar.getInstance();
        dia.setTimeInMillis(milisegundos);
        return dia;
    }

    private static boolean finDeSemana(Calendar dia) {
        return dia.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || dia.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    /** Como guarda DIAS_FIESTA las fechas (las manda así el servidor). */
    private static String mesDiaAnio(Calendar dia) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.ROOT).format(dia.getTime());
    }

    private static void eligeFecha(DatePickerDialog calendario, Calendar dia) {
        // Calendar.MONTH is zero based, as DatePickerDialog expects, so it passes through
        // unchanged; idling after the tap runs the date callback.
        calendario.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        calendario.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void laRecogidaFallidaPideElMotivoYLaRechazadaElPin() {
        // The only failure reason the server sends, so the reason list must show exactly one row.
        Map<String, String> motivo = new HashMap<>();
        motivo.put("I_ID", "1");
        motivo.put("V_MOTIVO", "Mercancía no preparada");
        servidor.addRow("VAR_GEN_MOT_INC_REC_FALLIDA", motivo);
        // A second pick-up for this driver whose B_PIN_OBLIG and V_PIN_DNI make a rejection ask
        // for PIN 4321.
        Map<String, String> conPin = new HashMap<>();
        conPin.put("_REP", "00001");
        conPin.put("_AGE", "000001");
        conPin.put("V_COD", "0100000002");
        conPin.put("V_COD_REP", "00001");
        conPin.put("V_COD_AGE_CARGO", "000001");
        conPin.put("B_PIN_OBLIG", "True");
        conPin.put("V_PIN_DNI", "4321");
        servidor.addRow("RECOGIDAS", conPin);
        MainActivity main = entra(false, "000001", "00001", "rep1");

        IncidenciasActivity fallida = abreIncidenciaRecogida("0100000001");
        eligeTipo(fallida, "RFA");
        ListView motivos = ShadowDialog.getLatestDialog().findViewById(R.id.lv_motivos);
        assertEquals(1, motivos.getAdapter().getCount());
        // Tapping the reason selects it, and its text is stored as the incident's V_OBS.
        motivos.performItemClick(null, 0, 0);
        confirma();

        IncidenciasActivity rechazada = abreIncidenciaRecogida("0100000002");
        eligeTipo(rechazada, "RCH");
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_popup_pin_entrega_codigo)).setText("1234");
        pin.findViewById(R.id.ib_popup_pin_entrega_aceptar).performClick();
        assertEquals("PIN incorrecto", ultimoToast());
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.et_popup_pin_entrega_codigo)).setText("4321");
        pin.findViewById(R.id.ib_popup_pin_entrega_aceptar).performClick();
        confirma();

        // The join gives each incident its pick-up code, and ordering by that code puts the RFA of
        // 0100000001 first.
        List<Map<String, String>> incidencias = filas("select R.V_COD as RECOGIDA, I.V_COD, I.V_OBS from SINC_RECOGIDAS_INCIDENCIA I"
                + " join RECOGIDAS R on R.U_GUID = I.U_GUID_REC order by R.V_COD");
        assertEquals(2, incidencias.size());
        assertEquals("RFA", incidencias.get(0).get("V_COD"));
        assertEquals("Mercancía no preparada", incidencias.get(0).get("V_OBS"));
        assertEquals("RCH", incidencias.get(1).get("V_COD"));

        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
        assertEquals(2, servidor.received("SINC_RECOGIDAS_INCIDENCIA").size());
        // After synchronizing, both pick-ups have state INCR.
        assertEquals(2, filas("select * from RECOGIDAS where V_COD_TIPO_EST = 'INCR'").size());
    }

    /** Registro de llamadas del teléfono: lo que devuelva la consulta de la pantalla. */
    public static class RegistroLlamadas extends ContentProvider {
        /**
         * Static so the test can fill it before the screen queries the provider; query ignores the
         * URI, columns, selection and order and returns this same cursor every time.
         */
        static MatrixCursor llamadas;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
            return llamadas;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String seleccion, String[] argumentos) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
            return 0;
        }
    }

    @Test
    public void laLlamadaAlDestinatarioSeCompruebaEnElRegistroDeLlamadas() {
        entra(false, "000001", "00001", "rep1");
        IncidenciasActivity incidencias = abreIncidenciaEnvio(ENVIO_1);

        // Sin permiso para leer el registro lo pide y no crea nada
        eligeTipo(incidencias, "REH");
        assertFalse(pideConfirmacion());
        assertTrue(Arrays.asList(shadowOf(incidencias).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CALL_LOG));

        // Hoy: una llamada corta al destinatario, otra a otro número y una de más de 3 s al destinatario
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        long ahora = System.currentTimeMillis();
        // The cursor has only number, date and duration columns, with dates given as milliseconds
        // before now.
        RegistroLlamadas.llamadas = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION});
        RegistroLlamadas.llamadas.addRow(new Object[]{"910000001", ahora - 60000, 2});
        RegistroLlamadas.llamadas.addRow(new Object[]{"910000002", ahora - 120000, 60});
        RegistroLlamadas.llamadas.addRow(new Object[]{"910000001", ahora - 180000, 45});
        // Registered under the call log authority, so the app's queries of the call log reach this
        // provider.
        Robolectric.setupContentProvider(RegistroLlamadas.class, CallLog.AUTHORITY);
        // With the permission granted the same type goes on to confirmation, and the incident is
        // stored with B_LLAMADA_VERIFICADA set to 1.
        eligeTipo(incidencias, "REH");
        confirma();

        Map<String, String> incidencia = filas("select * from SINC_ENVIOS_INCIDENCIA").get(0);
        assertEquals("REH", incidencia.get("V_COD"));
        assertEquals("1", incidencia.get("B_LLAMADA_VERIFICADA"));
    }

    @Test
    public void lasFotosDeUnaIncidenciaSeVenYSeAmplian() throws Exception {
        entra(false, "000001", "00001", "rep1");
        // Lo que deja una incidencia con foto sin sincronizar
        File foto = new File(SincEnviosIncidencia.getDirImagenes(), "20261217103000.jpeg");
        // A 640 x 480 image saved in the incident image folder, where the gallery looks for it by
        // file name.
        guardaImagen(foto, 640, 480);
        // An unsynced photo row tied to an incident GUID and to shipment ENVIO_1, with V_TABLA
        // naming the shipments table.
        ContentValues detalle = new ContentValues();
        detalle.put("U_GUID_INCI", "B1C2D3E4-0000-4000-8000-000000000001");
        detalle.put("U_GUID_ENVREC", GUID_ENVIO_1);
        detalle.put("V_NOM_FIC", foto.getName());
        detalle.put("V_OBS", "Portal cerrado");
        detalle.put("B_SINC", false);
        detalle.put("V_TABLA", "ENVIOS");
        inserta("DETALLE_INCIDENCIAS", detalle);

        // El detalle de un envío incidentado (como lo abre la búsqueda) enseña sus fotos
        Intent intent = new Intent(app, DetalleEnvioActivity.class);
        intent.putExtra("envio", ENVIO_1);
        // This extra shows the photos button on the detail, as the search does for a shipment with
        // incidents.
        intent.putExtra("verBtnVerFotosIncidencias", true);
        DetalleEnvioActivity envio = Robolectric.buildActivity(DetalleEnvioActivity.class, intent).setup().get();
        envio.findViewById(R.id.accion_fotos_incidencias_envio).performClick();
        Intent fotos = shadowOf(envio).getNextStartedActivity();
        assertEquals(FotosIncidenciasActivity.class.getName(), fotos.getComponent().getClassName());

        FotosIncidenciasActivity galeria = Robolectric.buildActivity(FotosIncidenciasActivity.class, fotos).setup().get();
        LinearLayout imagenes = galeria.findViewById(R.id.ll_galeria_incidencias);
        // One entry per photo; each is a LinearLayout whose first child is the image that is
        // tapped.
        assertEquals(1, imagenes.getChildCount());
        toca(((LinearLayout) imagenes.getChildAt(0)).getChildAt(0));
        Intent ampliada = shadowOf(galeria).getNextStartedActivity();
        assertEquals(ImagenFullScreenActivity.class.getName(), ampliada.getComponent().getClassName());
        // The full screen view gets the image's absolute path in the "imagen" extra.
        assertEquals(foto.getAbsolutePath(), ampliada.getStringExtra("imagen"));

        ImagenFullScreenActivity pantalla = Robolectric.buildActivity(ImagenFullScreenActivity.class, ampliada).setup().get();
        // A drawable proves the full screen view loaded the file from that path.
        assertNotNull(((ImageView) pantalla.findViewById(R.id.iv_full_screen)).getDrawable());
    }
}
