/*
 * Tests for two closing actions. One closes the courier's delivery round from the main menu. The
 * other closes the loads of several agencies in CierreCargaActivity. Each test triggers the
 * action, waits for the matching server response and checks the dialogs, toasts and local tables.
 * dialogos collects and dismisses the visible alert dialogs, so each check sees only new ones.
 * cierraCarga drives the agency picker and confirms the choice.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmedor.trackdelivery.utils.Configuracion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Closing the courier's delivery round and closing the loads of the agencies. */
public class CierresTest extends PruebaConServidor {

    /** Messages of the alert dialogs on screen, oldest first. */
    private static List<String> dialogos() {
        List<String> mensajes = new ArrayList<>();
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. Only
            // dialogs still showing are taken.
            if (dialogo instanceof AlertDialog && !(dialogo instanceof ProgressDialog) && dialogo.isShowing()) {
                mensajes.add(shadowOf((AlertDialog) dialogo).getMessage().toString());
                // Dismissed here, so a later call returns only dialogs shown after this one.
                dialogo.dismiss();
            }
        }
        return mensajes;
    }

    @Test
    public void cerrarElReparto() {
        MainActivity main = entraRepartidor();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_menu_cierre_reparto).getVisibility());

        main.findViewById(R.id.ll_menu_cierre_reparto).performClick();
        // Waits for the first CierraReparto response before reading the dialogs.
        esperaRespuesta("CierraReparto", 0);
        assertEquals(List.of("El reparto se ha cerrado correctamente."), dialogos());
        // A successful close is stored in the app's configuration.
        assertTrue(new Configuracion(app).isRepartoCerrado());

        // Closing it again: the server's text
        main.findViewById(R.id.ll_menu_cierre_reparto).performClick();
        // A second close gets the server's refusal as a toast, with no dialog.
        esperaRespuesta("CierraReparto", 1);
        assertEquals("El reparto de hoy ya está cerrado.", ultimoToast());
        assertTrue(dialogos().isEmpty());

        // The next home screen no longer offers it
        MainActivity siguiente = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, siguiente.findViewById(R.id.ll_menu_cierre_reparto).getVisibility());
    }

    /** Selects the agencies by tapping their rows in the picker and confirms. */
    private static void cierraCarga(CierreCargaActivity cierre, String... agencias) {
        // Recorded first, so the final wait targets the response to this closing.
        int llamadas = servidor.calls("CierreCarga").size();
        cierre.findViewById(R.id.ib_cierre_carga).performClick();
        ListView lista = cierre.findViewById(R.id.list_agencias);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each row view is inflated fresh (convertView null) to read its label and click it.
            View fila = lista.getAdapter().getView(i, null, lista);
            String agencia = ((TextView) fila.findViewById(R.id.tv_agencia)).getText().toString();
            // The row text begins with the six-digit agency code, which is matched against the
            // list.
            if (List.of(agencias).contains(agencia.substring(0, 6))) {
                fila.findViewById(R.id.rl_item_agencia).performClick();
            }
        }
        cierre.findViewById(R.id.ib_confirmar).performClick();
        // Confirms in the alert dialog that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperaRespuesta("CierreCarga", llamadas);
    }

    @Test
    public void cerrarLaCargaDeLasAgencias() {
        // Agency 000002's load is closed in the server's data by another user, whichever day the load day is
        for (String dia : new String[]{"HOY 00:00:00", "HOY+1 00:00:00"}) {
            // One row for today and one for tomorrow, so agency 000002 stays closed whichever day
            // counts as the load day.
            fila("CIERRE_CARGAS", "_USU", "admin", "V_COD_AGE", "000002", "D_FECHA", dia, "V_COD_USU_ALTA", "admin");
        }
        MainActivity main = entra(true, "", "carga", "usu2");
        main.findViewById(R.id.ll_menu_cierre_carga).performClick();
        CierreCargaActivity cierre = Robolectric.buildActivity(CierreCargaActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Before any closing, the empty-result view is shown.
        assertEquals(View.VISIBLE, cierre.findViewById(R.id.tv_sin_resultado).getVisibility());

        cierraCarga(cierre, "000001", "000002");
        // The selected agencies are sent as XML, in the order of the picker's rows.
        assertEquals("<AGENCIAS><AGENCIA V_COD='000001' /><AGENCIA V_COD='000002' /></AGENCIAS>",
                servidor.calls("CierreCarga").get(0).get("strXmlAgencias"));
        List<String> mensajes = dialogos();
        assertEquals("Cierre de carga realizado para las agencias:\n\n000001 - Central Madrid\n\n", mensajes.get(0));
        // The date in the refusal varies, so it is matched with a pattern; the user who closed it
        // comes last.
        assertTrue(mensajes.get(1), mensajes.get(1).matches("No se ha podido realizar el cierre de carga de las agencias:\n\n"
                + "000002 - Delegación Sevilla\nLa carga de la agencia 000002 ya está cerrada para el .* \\(admin\\)\\.\n*"));
        // Only the successful agency's closing is stored locally, and the list shows one entry.
        assertEquals(1, cuenta("select count(*) from CIERRE_CARGAS"));
        assertEquals(1, ((ListView) cierre.findViewById(R.id.lv_cierre_carga)).getAdapter().getCount());

        // The same agency again the same day: the server refuses it
        cierraCarga(cierre, "000001");
        assertTrue(dialogos().get(0).startsWith("No se ha podido realizar el cierre de carga de las agencias:\n\n"
                + "000001 - Central Madrid\nLa carga de la agencia 000001 ya está cerrada para el "));
        // The refused repeat adds no local row.
        assertEquals(1, cuenta("select count(*) from CIERRE_CARGAS"));
    }
}
