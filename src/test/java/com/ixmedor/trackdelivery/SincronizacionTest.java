/*
 * Tests the home screen's sync against the test server. The first sync after login fills the local
 * tables; a pending delivery row is sent, removed and confirmed; a new shipment on the server
 * raises a notification; and an expired session is replaced. Each test logs in with
 * entraRepartidor, changes local or server state, starts a sync through the menu item and waits
 * with esperaSincronizacion. It then checks counts in the local database and the requests the
 * server recorded.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Servicio;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The home screen's first sync and the later ones, against the stand-in server. */
public class SincronizacionTest extends PruebaConServidor {

    /**
     * GUID of shipment 1 in the server's data; the delivery row refers to it so that the server
     * can change that shipment's state.
     */
    private static final String GUID_ENVIO_1 = "{6A3A2B14-A5CB-3F7C-8275-16F6A932C0A1}";

    /**
     * Counts the notifications currently posted on the shadow NotificationManager.
     */
    private int notificaciones() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void laPrimeraSincronizacionLlenaLasTablas() {
        entraRepartidor();

        assertEquals(3, cuenta("select count(*) from ENVIOS"));
        assertEquals(1, cuenta("select count(*) from RECOGIDAS"));
        assertEquals(1, cuenta("select count(*) from SERV_URB"));
        assertEquals(8, cuenta("select count(*) from TIPO_INCIDENCIAS"));
        assertEquals(2, cuenta("select count(*) from AGENCIAS"));
        assertEquals(2, cuenta("select count(*) from REP_MENSAJES_CHAT"));
        assertEquals(1, cuenta("select count(*) from VAR_GEN where V_NOM = 'TSincrAuto'"));
        // The date of the last sync must be stored once the first sync completes.
        assertFalse(new Configuracion(app).getFechaUltimaSincro().isEmpty());
    }

    @Test
    public void unaEntregaPendienteSeEnviaYElServidorLaConfirma() {
        MainActivity main = entraRepartidor();

        // What the delivery screen leaves for the next sync
        ContentValues entrega = new ContentValues();
        entrega.put("U_GUID", GUID_ENVIO_1);
        entrega.put("V_NOM", "Luis Martín");
        entrega.put("V_DNI", "00000000T");
        entrega.put("V_OBS", "");
        entrega.put("V_TIPO_ENTR", "F");
        entrega.put("V_LATITUD", "40.4");
        entrega.put("V_LONGITUD", "-3.7");
        entrega.put("D_FEC", "17/12/2026 10:00:00");
        entrega.put("I_BUL", 1);
        entrega.put("F_PESO", 2.5);
        inserta("SINC_ENTREGA_ENVIOS", entrega);

        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
        // The queued row is deleted once the sync has sent it.
        assertEquals(0, cuenta("select count(*) from SINC_ENTREGA_ENVIOS"));

        assertEquals(1, servidor.received("SINC_ENTREGA_ENVIOS").size());
        for (Map<String, String> envio : servidor.rows("ENVIOS")) {
            if (GUID_ENVIO_1.equals(envio.get("U_GUID"))) {
                assertEquals("ENTR", envio.get("V_COD_TIPO_EST"));
            }
        }
        // The local count shows that the new state came back into ENVIOS from the server.
        assertEquals(1, cuenta("select count(*) from ENVIOS where V_COD_TIPO_EST = 'ENTR'"));
    }

    @Test
    public void unEnvioNuevoEnElServidorAvisaConUnaNotificacion() {
        MainActivity main = entraRepartidor();
        // The first sync already posts a notification, so the baseline is taken afterwards and the
        // rise checked later can only come from the new shipment.
        esperaHasta(() -> notificaciones() > 0);
        int antes = notificaciones();

        Map<String, String> envio = new HashMap<>();
        envio.put("_REP", "00001");
        envio.put("_AGE", "000001");
        envio.put("V_COD_AGE_CARGO", "000001");
        envio.put("V_COD_AGE_ORI", "000001");
        envio.put("V_COD_AGE_DES", "000001");
        envio.put("V_ALBARAN", "0000000099");
        envio.put("V_COD_TIPO_SERV", "24H");
        envio.put("D_FECHA", "HOY 09:00:00");
        envio.put("D_FEC_ENTR", "HOY 09:00:00");
        envio.put("D_FEC_HORA_ASIG_REP", "HOY 09:00:00");
        servidor.addRow("ENVIOS", envio);

        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
        esperaHasta(() -> notificaciones() > antes);
        // Three shipments from the server's data plus the one added here.
        assertEquals(4, cuenta("select count(*) from ENVIOS"));
    }

    @Test
    public void unaSesionCaducadaSeReconecta() throws Exception {
        MainActivity main = entraRepartidor();
        Configuracion cfg = new Configuracion(app);
        String sesion = cfg.getSessionId();

        // Every session id the server gave out stops being valid, so the sync must log in again
        // and store a different id.
        servidor.expireSessions();
        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
        assertNotEquals(sesion, cfg.getSessionId());

        // The new session is one the server knows
        new ConexionSw(new Servicio(main, cfg.getUrlConexion(), "SincFechaHora"), cfg.getSessionId()).execute();
    }
}
