/*
 * Checks the two home screens, MainActivity and TrazarMenuActivity, for each kind of login. For
 * each one it checks which entries are visible, which screen and request code each entry starts,
 * what the option menus launch, and the position saving and syncing that run in the background.
 * Each test logs in through entra or entraRepartidor, which return the screen reached, then clicks
 * views or menu items and reads the intents Robolectric recorded. abre bundles a click with the
 * checks on the intent it starts. Recorded intents are consumed in order, so each click's intent
 * is read before the next click.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The two home screens: their entries, their menus and the work they start in the background. */
public class MenusTest extends PruebaConServidor {

    /**
     * Clicks an entry and checks that the next intent started for a result targets the given
     * screen with the given request code; if the click started nothing for a result, the test
     * fails.
     */
    private static void abre(Activity casa, int entrada, Class<?> pantalla, int peticion) {
        casa.findViewById(entrada).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(casa).getNextStartedActivityForResult();
        assertEquals(pantalla.getName(), abierta.intent.getComponent().getClassName());
        assertEquals(peticion, abierta.requestCode);
    }

    @Test
    public void lasEntradasDelRepartidorAbrenSusPantallas() {
        // Courier 00001 of agency 000001; the first flag false selects a courier login.
        MainActivity main = entra(false, "000001", "00001", "rep1", MainActivity.class);

        abre(main, R.id.ll_menu_repartos, RepartosListActivity.class, Constantes.RESULT_REPARTOS);
        abre(main, R.id.ll_menu_mensajes, MensajesActivity.class, Constantes.RESULT_MENSAJES);
        abre(main, R.id.ll_menu_localizar, LocalizarActivity.class, Constantes.RESULT_LOCALIZAR);
        abre(main, R.id.ll_menu_reasignar_repartidor, AsignaRepActivity.class, Constantes.RESULT_REASIGNAR_REPARTIDOR);
        abre(main, R.id.ll_menu_preasignados, PreasignadosActivity.class, Constantes.RESULT_PREASIGNADOS);
        abre(main, R.id.ll_menu_asig_rec_ref, AsigRecPorRefActivity.class, Constantes.RESULT_ASIG_REC_REF);
        abre(main, R.id.ll_menu_comprobantes, SubirComprobantesActivity.class, Constantes.RESULT_COMPROBANTES);
        abre(main, R.id.ll_menu_mapa_ruta, PlanificacionActivity.class, Constantes.RESULT_MAPA_RUTA);
        // A courier login hides the office-only entries.
        assertEquals(View.GONE, main.findViewById(R.id.ll_menu_control_almacen).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_menu_cierre_carga).getVisibility());
        // The unread-message counter starts at 1, the one unread office message.
        assertEquals("1", texto(main, R.id.tv_mensajes_sin_leer));

        // The reports open once a sync has brought the server's data
        main.findViewById(R.id.ll_menu_informes).performClick();
        // The reports entry starts no screen until a sync completes, so its intent is read only
        // after esperaSincronizacion.
        esperaSincronizacion();
        ShadowActivity.IntentForResult informes = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InformesActivity.class.getName(), informes.intent.getComponent().getClassName());
        assertEquals(Constantes.RESULT_INFORMES, informes.requestCode);

        shadowOf(main).clickMenuItem(R.id.accion_salir);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Leaving starts the login screen and finishes the home screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void elUsuarioDeOficinaVeSusEntradas() {
        MainActivity main = entra(true, "", "admin", "admin1", MainActivity.class);

        abre(main, R.id.ll_menu_control_almacen, ControlAlmacenActivity.class, Constantes.RESULT_CONTROL_ALMACEN);
        // Load closing is started with request code 0, unlike the other entries.
        abre(main, R.id.ll_menu_cierre_carga, CierreCargaActivity.class, 0);
        assertEquals(View.GONE, main.findViewById(R.id.ll_menu_mensajes).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_menu_resumen_repartidor).getVisibility());

        // A platform admin with access "C" reaches kilos control through the trace menu
        abre(main, R.id.ll_menu_trazabilidad, TrazarMenuActivity.class, Constantes.RESULT_TRAZABILIDAD);
        // Built here because the intent above was only recorded, not run.
        TrazarMenuActivity menu = Robolectric.buildActivity(TrazarMenuActivity.class).setup().get();
        menu.findViewById(R.id.ll_menu_control_kilos).performClick();
        assertEquals("CK", shadowOf(menu).getNextStartedActivityForResult().intent.getStringExtra("tipoPuntoLec"));
    }

    @Test
    public void elRepartidorLeeEnLosPuntosSinDistribucionNiCierreDeCargas() {
        // The load-closing flag an office user left behind is not the courier's
        entra(true, "", "carga", "usu2", MainActivity.class);
        MainActivity main = entraRepartidor();
        assertEquals(View.GONE, main.findViewById(R.id.ll_menu_cierre_carga).getVisibility());

        abre(main, R.id.ll_menu_trazabilidad, TrazarMenuActivity.class, Constantes.RESULT_TRAZABILIDAD);
        TrazarMenuActivity menu = Robolectric.buildActivity(TrazarMenuActivity.class).setup().get();
        for (int punto : new int[]{R.id.ll_menu_trazar_salidas, R.id.ll_menu_trazar_llegadas, R.id.ll_menu_trazar_clientes, R.id.ll_menu_trazar_inventario}) {
            // isShown also requires every parent to be visible, not just the entry itself.
            assertTrue(menu.findViewById(punto).isShown());
        }
        assertFalse(menu.findViewById(R.id.ll_menu_distribucion).isShown());
        assertFalse(menu.findViewById(R.id.ll_menu_control_kilos).isShown());

        // Back returns to the home screen
        while (shadowOf(menu).getNextStartedActivity() != null) {
            continue;
        }
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        // Back from a courier's trace menu just finishes it, while the office user's menu starts
        // the login screen.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void elMenuDeTrazabilidadAbreSusPuntosDeLecturaYModos() {
        TrazarMenuActivity menu = entra(true, "", "traza", "usu1", TrazarMenuActivity.class);

        // Each pair holds the read-point type expected in the tipoPuntoLec extra and the entry's
        // view id as text, parsed back to an int before the click.
        String[][] puntos = {{"O", "" + R.id.ll_menu_trazar_salidas}, {"D", "" + R.id.ll_menu_trazar_llegadas},
                {"CL", "" + R.id.ll_menu_trazar_clientes}, {"I", "" + R.id.ll_menu_trazar_inventario}};
        for (String[] punto : puntos) {
            menu.findViewById(Integer.parseInt(punto[1])).performClick();
            ShadowActivity.IntentForResult abierta = shadowOf(menu).getNextStartedActivityForResult();
            assertEquals(TrazabilidadActivity.class.getName(), abierta.intent.getComponent().getClassName());
            assertEquals(punto[0], abierta.intent.getStringExtra("tipoPuntoLec"));
        }
        assertEquals(View.GONE, menu.findViewById(R.id.ll_control_kilos).getVisibility());

        abre(menu, R.id.ll_menu_distribucion, DistribucionActivity.class, Constantes.RESULT_DISTRIBUCION);

        int[] modos = {R.id.accion_leer_bultos, R.id.accion_leer_rutas, R.id.accion_lectura_irregular};
        // modos and nombres are parallel arrays: the i-th menu item must start the TC55 screen
        // with the i-th reading mode.
        String[] nombres = {Constantes.MODO_LEER_BULTOS, Constantes.MODO_LEER_RUTAS, Constantes.MODO_CONTROL_DE_KILOS};
        for (int i = 0; i < modos.length; i++) {
            shadowOf(menu).clickMenuItem(modos[i]);
            Intent tc55 = shadowOf(menu).getNextStartedActivity();
            assertEquals(TrazabilidadTC55Activity.class.getName(), tc55.getComponent().getClassName());
            assertEquals(nombres[i], tc55.getStringExtra("modoLectura"));
        }

        shadowOf(menu).clickMenuItem(R.id.accion_enviar_logs);
        Intent correo = shadowOf(menu).getNextStartedActivity();
        // The send-logs item starts a chooser, and the ACTION_SEND mail intent is the one it wraps
        // in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) correo.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(menu).clickMenuItem(R.id.accion_ayuda);
        // The help item shows the app version as a toast.
        assertEquals("Versi\u00f3n: 0.18.02", ultimoToast());

        menu.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forzarSellosEnviaLasCapturasSinRegistro() throws Exception {
        TrazarMenuActivity menu = entra(true, "", "traza", "usu1", TrazarMenuActivity.class);
        File docCap = new File(new File(app.getExternalFilesDir(null), "IxmeDorTrack&Delivery"), "docCap");
        docCap.mkdirs();
        // A capture file named by a braced GUID, put in the capture folder before the forced
        // upload.
        File sello = new File(docCap, "{11111111-2222-3333-4444-555555555555}.jpeg");
        Files.write(sello.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});

        shadowOf(menu).clickMenuItem(R.id.accion_forzar_sellos);
        esperaSincronizacion();

        // The server receives the GUID without braces, and the local file is deleted after the
        // upload.
        assertEquals("11111111-2222-3333-4444-555555555555", servidor.received("SINC_DOC_CAP_NO_ASOC").get(0).get("U_GUID"));
        assertFalse(sello.exists());
    }

    @Test
    public void enSegundoPlanoSeGuardaLaPosicionYSeSincronizaSola() {
        MainActivity main = entra(false, "000001", "00001", "rep1", MainActivity.class);
        // Sets the device location that the position saving reads.
        fijaPosicion(40.4168, -3.7038);

        // FrecLocGPS and TSincrAuto by default: a position a minute, a sync every five
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Positions are uploaded by the automatic sync, so a received row shows that both timers
        // ran.
        esperaHasta(() -> !servidor.received("SINC_POSICION_GPS").isEmpty());
        // Waits until the progress bar is gone, so the sync has finished before the assertion.
        esperaHasta(() -> main.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals("40.4168", servidor.received("SINC_POSICION_GPS").get(0).get("V_LATITUD"));
    }
}
