/*
 * Checks the courier's messaging with the office end to end: reading messages, writing one, and
 * receiving one while the message screen is open. abreMensajes logs in as the courier, clicks the
 * messages entry of MainActivity and builds MensajesActivity from the intent that click recorded.
 * It keeps MainActivity in the main field, because the sync menu item and the unread counter live
 * on that screen. textos reads the rows of the message grid, and columna queries the local
 * database to see what is queued for upload. The test server records what each sync uploads, so
 * tests compare local tables before and after a sync with servidor.received.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.layouts.RejillaMensajes;
import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Mensajes con la oficina: leerlos, escribir uno y recibirlos con la pantalla delante. */
public class MensajesTest extends PruebaConServidor {

    /**
     * Set by abreMensajes; the tests start syncs through its menu and read its unread counter, so
     * abreMensajes must run first.
     */
    private MainActivity main;

    /** Entra como el repartidor y abre los mensajes desde su entrada del menú principal. */
    private MensajesActivity abreMensajes() {
        main = entraRepartidor();
        main.findViewById(R.id.ll_menu_mensajes).performClick();
        // The request code check ties the opened screen to the home screen's result handling.
        ShadowActivity.IntentForResult mensajes = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_MENSAJES, mensajes.requestCode);
        return Robolectric.buildActivity(MensajesActivity.class, mensajes.intent).setup().get();
    }

    /** Los textos de los mensajes que muestra la rejilla, en su orden. */
    private static List<String> textos(MensajesActivity mensajes) {
        // Reads only direct children of the grid, one row per message, each holding its text in
        // tv_reg_mensaje.
        LinearLayout rejilla = ((RejillaMensajes) mensajes.findViewById(R.id.rejilla_mensajes)).getGrid();
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < rejilla.getChildCount(); i++) {
            textos.add(((TextView) rejilla.getChildAt(i).findViewById(R.id.tv_reg_mensaje)).getText().toString());
        }
        return textos;
    }

    private List<String> columna(String sql) {
        DBAdapter db = PDACliente.getInstanceDBAdapter(app);
        // The database is opened before each query and closed after it, so each call leaves no
        // handle open; only the first column of each row is collected.
        db.open(false);
        Cursor c = db.query(sql);
        List<String> valores = new ArrayList<>();
        while (c.moveToNext()) {
            valores.add(c.getString(0));
        }
        // The cursor is closed before the adapter that produced it.
        c.close();
        db.close();
        return valores;
    }

    @Test
    public void losMensajesSeLeenYQuedanMarcadosComoLeidos() {
        MensajesActivity mensajes = abreMensajes();

        // Los dos de la oficina; el que no estaba leído queda marcado al mostrarlo
        assertEquals(2, textos(mensajes).size());
        assertTrue(textos(mensajes).contains("Llama al cliente del albarán 0000000003 antes de ir."));
        // Showing the unread message queues exactly one GUID for upload, and it must match the one
        // row still flagged unread locally until the sync.
        List<String> leidos = columna("select U_GUID from SINC_MENSAJES_LEIDOS");
        assertEquals(1, leidos.size());
        assertEquals(leidos, columna("select U_GUID from REP_MENSAJES_CHAT where B_LEIDO = 0"));

        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
        // Both GUIDs go through sinLlaves, so the local and the server value are compared in the
        // same form.
        assertEquals(sinLlaves(leidos.get(0)), sinLlaves(servidor.received("SINC_MENSAJES_LEIDOS").get(0).get("U_GUID")));
        // After the upload the local flag is set, and the home screen's unread counter shows 0.
        assertEquals(0, columna("select U_GUID from REP_MENSAJES_CHAT where B_LEIDO = 0").size());
        assertEquals("0", texto(main, R.id.tv_mensajes_sin_leer));
    }

    @Test
    public void unMensajeEscritoSeEnviaEnLaSiguienteSincronizacion() {
        MensajesActivity mensajes = abreMensajes();

        mensajes.findViewById(R.id.accion_nuevo_mensaje).performClick();
        ShadowActivity.IntentForResult escribir = shadowOf(mensajes).getNextStartedActivityForResult();
        assertEquals(EnviarMensajesActivity.class.getName(), escribir.intent.getComponent().getClassName());
        EnviarMensajesActivity enviar = Robolectric.buildActivity(EnviarMensajesActivity.class, escribir.intent).setup().get();
        ((EditText) enviar.findViewById(R.id.et_mensaje)).setText("Llego tarde al albarán 0000000003");
        // Sending finishes the writing screen with RESULT_OK and puts the text in the
        // SINC_MENSAJES queue.
        toca(enviar.findViewById(R.id.ib_enviar_mensaje));
        assertTrue(enviar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(enviar).getResultCode());
        assertEquals(1, columna("select V_MENSAJE from SINC_MENSAJES").size());

        // Al volver, la rejilla lo muestra como enviado aunque aún no se haya mandado
        shadowOf(mensajes).receiveResult(escribir.intent, Activity.RESULT_OK, new Intent());
        assertEquals(3, textos(mensajes).size());
        assertTrue(textos(mensajes).contains("Llego tarde al albarán 0000000003"));

        // Con 200 avisos más y una posición no cabe todo en una petición: van en dos y no se pierde ninguno
        for (int i = 0; i < 200; i++) {
            // The timestamps spread the 200 rows over distinct seconds: i = 125 gives 10:02:05,
            // and i = 199 gives 10:03:19.
            inserta("SINC_MENSAJES", "V_MENSAJE", "Aviso " + i, "D_FEC", String.format("01/01/2026 10:%02d:%02d", i / 60, i % 60));
        }
        inserta("SINC_POSICION_GPS", "V_LATITUD", "40.4168", "V_LONGITUD", "-3.7038", "D_FEC", "01/01/2026 11:00:00");
        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
        // The written message, queued first, must arrive first.
        assertEquals("Llego tarde al albarán 0000000003", servidor.received("SINC_MENSAJES").get(0).get("V_MENSAJE"));
        // 1 written + 200 inserted = 201 rows received, so none is lost between the two requests.
        assertEquals(201, servidor.received("SINC_MENSAJES").size());
        assertEquals(1, servidor.received("SINC_POSICION_GPS").size());
        assertEquals(0, columna("select V_MENSAJE from SINC_MENSAJES").size());
        assertEquals(0, columna("select V_LATITUD from SINC_POSICION_GPS").size());
        // Once uploaded, the chat row of the written message carries V_SENT "2".
        assertEquals("2", columna("select V_SENT from REP_MENSAJES_CHAT where V_MENSAJE = 'Llego tarde al albarán 0000000003'").get(0));
    }

    @Test
    public void unMensajeLargoSeRecortaSinPartirUnCaracterEscapado() {
        MensajesActivity mensajes = abreMensajes();
        mensajes.findViewById(R.id.accion_nuevo_mensaje).performClick();
        ShadowActivity.IntentForResult escribir = shadowOf(mensajes).getNextStartedActivityForResult();
        EnviarMensajesActivity enviar = Robolectric.buildActivity(EnviarMensajesActivity.class, escribir.intent).setup().get();
        ((EditText) enviar.findViewById(R.id.et_mensaje)).setText("x".repeat(247) + "'abc");
        // The text is 247 letters plus "'abc", 251 characters before any escaping.
        toca(enviar.findViewById(R.id.ib_enviar_mensaje));

        // El apóstrofo escapado pasaría de 250 caracteres: se corta delante y la sincronización sigue
        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
        // Only the 247 letters arrive and the queue ends empty, so the trimmed row does not stop
        // the sync.
        assertEquals("x".repeat(247), servidor.received("SINC_MENSAJES").get(0).get("V_MENSAJE"));
        assertEquals(0, columna("select V_MENSAJE from SINC_MENSAJES").size());
    }

    @Test
    public void unMensajeNuevoConLosMensajesDelanteLosRecargaEnVezDeAvisar() {
        MensajesActivity mensajes = abreMensajes();
        NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notifications raised around login, so their texts can be compared after
        // the next sync.
        esperaHasta(() -> shadowOf(avisos).size() > 0);
        List<String> antes = textosAvisos(avisos);

        Map<String, String> nuevo = new HashMap<>();
        nuevo.put("_REP", "00001");
        nuevo.put("_AGE", "000001");
        nuevo.put("V_MENSAJE", "Vuelve a la delegación al terminar.");
        // The row is added on the server for courier 00001 of agency 000001, so the next sync
        // downloads it to this device.
        nuevo.put("V_SENT", "3");
        servidor.addRow("REP_MENSAJES_CHAT", nuevo);

        // La sincronización automática (TSincrAuto, cinco minutos) lo trae
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        esperaHasta(() -> textos(mensajes).contains("Vuelve a la delegación al terminar."));
        assertEquals(3, textos(mensajes).size());
        // An unchanged notification list shows that the open screen reloaded its rows instead of
        // raising a notification.
        assertEquals(antes, textosAvisos(avisos));
        // y, mostrado, queda marcado como leído
        assertEquals(columna("select U_GUID from REP_MENSAJES_CHAT where V_MENSAJE = 'Vuelve a la delegación al terminar.'"),
                columna("select U_GUID from SINC_MENSAJES_LEIDOS"));
    }

    private static List<String> textosAvisos(NotificationManager avisos) {
        List<String> textos = new ArrayList<>();
        // String.valueOf turns a missing text into "null", so the list can still be compared.
        for (Notification aviso : shadowOf(avisos).getAllNotifications()) {
            textos.add(String.valueOf(aviso.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return textos;
    }
}
