/*
 * Tests the courier summary screen, whose counts come from the server, and its action that reports
 * the pending shipments. abreResumen taps the home menu entry, waits for the summary activity
 * among those started, checks its request code and courier extra, and builds it. The first test
 * confirms the dialog and expects the screen to finish with RESULT_OK after a
 * ComunicaEnvPendientes call carrying the courier code. The second test first adds delivered rows
 * on the server, so nothing is pending, no dialog is shown and the server receives no call.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** The courier's summary that the server counts, and communicating what is still pending. */
public class ResumenRepartidorTest extends PruebaConServidor {

    /** "Resumen del repartidor": waits for the server's totals and opens the screen the task starts. */
    private static ResumenRepartidorActivity abreResumen(MainActivity main) {
        main.findViewById(R.id.ll_menu_resumen_repartidor).performClick();
        // Other screens the home screen may start meanwhile (the location settings) are skipped
        ShadowActivity.IntentForResult[] abierta = new ShadowActivity.IntentForResult[1];
        esperaHasta(() -> {
            // Each poll takes one started activity off the queue, and any of another class is
            // dropped, so polling goes on until the summary's intent turns up.
            ShadowActivity.IntentForResult siguiente = shadowOf(main).getNextStartedActivityForResult();
            if (siguiente != null && siguiente.intent.getComponent() != null
                    && siguiente.intent.getComponent().getClassName().equals(ResumenRepartidorActivity.class.getName())) {
                abierta[0] = siguiente;
            }
            return abierta[0] != null;
        });
        assertEquals(Constantes.RESULT_RESUMEN_REPARTIDOR, abierta[0].requestCode);
        // The courier's code travels as the repartidor extra, which the summary screen needs in
        // order to ask the server for totals.
        assertEquals("00001", abierta[0].intent.getStringExtra("repartidor"));
        return Robolectric.buildActivity(ResumenRepartidorActivity.class, abierta[0].intent).setup().get();
    }

    @Test
    public void resumenYComunicarPendientes() {
        MainActivity main = entraRepartidor();
        ResumenRepartidorActivity resumen = abreResumen(main);

        assertEquals("00001 - ANA RUIZ", texto(resumen, R.id.tv_repartidor));
        assertEquals("3", texto(resumen, R.id.tv_env_pendientes));
        assertEquals("0", texto(resumen, R.id.tv_env_entregados));
        assertEquals("0", texto(resumen, R.id.tv_env_incidencias));
        // Amounts here carry two decimals and the euro sign with no space in between.
        assertEquals("0.00€", texto(resumen, R.id.tv_env_cobrado));
        assertEquals("1", texto(resumen, R.id.tv_rec_pendientes));
        assertEquals("0.00€", texto(resumen, R.id.tv_rec_cobrado));

        resumen.findViewById(R.id.iv_comunica_pendientes).performClick();
        AlertDialog confirmacion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea comunicar los envíos pendientes?", shadowOf(confirmacion).getMessage().toString());
        confirmacion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the confirmed request has been handled, so this waits for
        // that rather than for a fixed time.
        esperaHasta(resumen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(resumen).getResultCode());
        assertEquals("Pendientes comunicados", ultimoToast());
        assertEquals("00001", servidor.calls("ComunicaEnvPendientes").get(0).get("strCodRep"));
    }

    @Test
    public void sinPendientesNoHayNadaQueComunicar() {
        MainActivity main = entraRepartidor();
        // The office has meanwhile marked the courier's three shipments delivered
        for (String albaran : new String[]{"0000000001", "0000000002", "0000000003"}) {
            Map<String, String> entregado = new HashMap<>();
            entregado.put("V_COD_AGE_CARGO", "000001");
            entregado.put("V_COD_AGE_ORI", albaran.equals("0000000002") ? "000002" : "000001");
            entregado.put("V_ALBARAN", albaran);
            entregado.put("V_COD_TIPO_EST", "ENTR");
            entregado.put("F_REEMBOLSO", albaran.equals("0000000002") ? "25.5" : "0");
            entregado.put("_REP", "00001");
            entregado.put("_AGE", "000001");
            servidor.addRow("ENVIOS", entregado);
        }
        ResumenRepartidorActivity resumen = abreResumen(main);
        assertEquals("0", texto(resumen, R.id.tv_env_pendientes));
        assertEquals("3", texto(resumen, R.id.tv_env_entregados));
        assertEquals("25.50€", texto(resumen, R.id.tv_env_cobrado));

        resumen.findViewById(R.id.iv_comunica_pendientes).performClick();
        // No confirmation dialog appears; idling lets the click's handling and its toast run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No hay envíos pendientes de comunicar", ultimoToast());
        // No call reached the server, so the check of pending shipments happens before any request
        // is made.
        assertTrue(servidor.calls("ComunicaEnvPendientes").isEmpty());
    }
}
