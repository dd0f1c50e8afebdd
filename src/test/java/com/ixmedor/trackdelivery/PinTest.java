/*
 * Checks PIN resending for a delivery and for a rejected pick-up, each reached from its detail
 * screen. abreEntrega and abrePopUpPin rebuild the chain of screens by hand: each takes the intent
 * a click recorded and builds the next activity from it. reenvia taps resend, confirms, and
 * returns the toast the task shows. The test server records each ReenviaPinRep call, so the tests
 * check the GUID and type sent, and the error texts after the server data or sessions are changed.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixmedor.trackdelivery.entidades.TipoIncidencias;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Resending the delivery PIN, from the delivery screen and from the rejected pick-up's PIN popup. */
public class PinTest extends PruebaConServidor {

    /** Courier 00004, whose shipment 0000000024 and pick-up 0100000005 have a PIN. */
    private void entraRepartidor4() {
        // Logs in courier 00004 of agency 000001.
        entra(false, "000001", "00004", "rep4");
    }

    /** The delivery screen as the shipment's detail (opened from the list) starts it. */
    private EntregaRepartoActivity abreEntrega(String codigo) {
        // verBtnEntregar makes the detail screen show the deliver action that is clicked next.
        Intent detalle = new Intent(app, DetalleEnvioActivity.class);
        detalle.putExtra("envio", codigo);
        detalle.putExtra("verBtnEntregar", true);
        DetalleEnvioActivity pantalla = Robolectric.buildActivity(DetalleEnvioActivity.class, detalle).setup().get();
        pantalla.findViewById(R.id.accion_entregar_envio).performClick();
        Intent entrega = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        // The delivery screen is built from the intent the detail recorded, so it gets the same
        // extras it would get in the app.
        return Robolectric.buildActivity(EntregaRepartoActivity.class, entrega).setup().get();
    }

    /** The rejected pick-up's PIN popup, as the pick-up's detail opens the incident screen. */
    private Dialog abrePopUpPin(String codigo) {
        Intent detalle = new Intent(app, DetalleRecogidaActivity.class);
        detalle.putExtra("recogida", codigo);
        detalle.putExtra("verBtnCrearIncidencia", true);
        DetalleRecogidaActivity pantalla = Robolectric.buildActivity(DetalleRecogidaActivity.class, detalle).setup().get();
        pantalla.findViewById(R.id.accion_incidencia_recogida).performClick();
        Intent incidencia = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        IncidenciasActivity incidencias = Robolectric.buildActivity(IncidenciasActivity.class, incidencia).setup().get();

        ListView lista = incidencias.findViewById(R.id.lv_incidencias);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Clicking the row whose code is "RCH" opens the PIN popup, which is then returned as
            // the latest dialog shown.
            if (((TipoIncidencias) lista.getAdapter().getItem(i)).getvCod().equals("RCH")) {
                lista.performItemClick(null, i, i);
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Taps "resend" and "SI" and waits for the task's toast. */
    private static String reenvia(View boton) {
        // Reset first so the wait below sees only this resend's toast, not one left by an earlier
        // call.
        ShadowToast.reset();
        // The click opens a confirmation; the latest dialog's positive button is then clicked as
        // the "SI" answer.
        boton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperaHasta(() -> ShadowToast.getLatestToast() != null);
        return ultimoToast();
    }

    @Test
    public void reenviarElPinDeUnaEntregaYDeUnaRecogidaRechazada() {
        entraRepartidor4();

        // The detail gets a 16-digit code, while the server call is checked against the GUID of
        // shipment 0000000024.
        EntregaRepartoActivity entrega = abreEntrega("0000010000000024");
        assertEquals("PIN reenviado al destinatario", reenvia(entrega.findViewById(R.id.accion_reenviar_pin)));

        Dialog popUp = abrePopUpPin("0100000005");
        assertTrue(popUp.isShowing());
        assertEquals("PIN reenviado al remitente", reenvia(popUp.findViewById(R.id.accion_reenviar_pin)));

        // Calls are recorded in order: the delivery first, then the pick-up.
        List<Map<String, String>> llamadas = servidor.calls("ReenviaPinRep");
        assertEquals(2, llamadas.size());
        assertEquals(sinLlaves(guid("ENVIOS", "V_ALBARAN", "0000000024")), llamadas.get(0).get("strGuid"));
        // "E" marks the shipment's call and "R" the pick-up's.
        assertEquals("E", llamadas.get(0).get("strTipo"));
        assertEquals(sinLlaves(guid("RECOGIDAS", "V_COD", "0100000005")), llamadas.get(1).get("strGuid"));
        assertEquals("R", llamadas.get(1).get("strTipo"));
    }

    @Test
    public void losErroresDelReenvioSeMuestran() {
        entraRepartidor4();
        EntregaRepartoActivity entrega = abreEntrega("0000010000000024");

        // The server no longer has a PIN for the shipment: its text is shown
        Map<String, String> sinPin = new HashMap<>();
        sinPin.put("V_COD_AGE_CARGO", "000001");
        sinPin.put("V_COD_AGE_ORI", "000001");
        sinPin.put("V_ALBARAN", "0000000024");
        sinPin.put("_REP", "00004");
        sinPin.put("_AGE", "000001");
        // Adds a server row for the same shipment that holds only the agency, delivery-note and
        // owner fields; the server's answer is then shown as the toast below.
        servidor.addRow("ENVIOS", sinPin);
        assertEquals("No hay PIN de entrega para el envío.", reenvia(entrega.findViewById(R.id.accion_reenviar_pin)));

        // An expired session is not retried: the generic error
        servidor.expireSessions();
        assertEquals("Error de comunicación con el servidor", reenvia(entrega.findViewById(R.id.accion_reenviar_pin)));
    }
}
