/*
 * Tests the pre-assigned shipments screen that the courier opens from the home screen. Labels go
 * in through the scanner field. The tests then check the screen's list, its error message, the
 * AsignaRepEnvio calls the server recorded, the server's ENVIOS rows and the phone's
 * ENV_PREASIGNACIONES table. A pre-assigned label is assigned on the server and leaves the list. A
 * label that is not pre-assigned, cannot be assigned or is too short is refused and the list stays
 * the same. A label the server rejects is also refused.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** The courier takes his pre-assigned shipments (PreasignadosActivity). */
public class PreasignadosTest extends PruebaConServidor {

    /** Shipment 0000000011, pre-assigned to courier 00001 on route R0001. */
    private static final String ETIQUETA_11 = "000001000000001100128010";

    /**
     * Logs the courier in, taps the home menu entry and builds the screen from the exact Intent
     * started for a result, so it gets the extras the home screen put there; the request code
     * check catches the wrong screen being opened.
     */
    private PreasignadosActivity abrePreasignados() {
        MainActivity main = entraRepartidor();
        main.findViewById(R.id.ll_menu_preasignados).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_PREASIGNADOS, abierta.requestCode);
        return Robolectric.buildActivity(PreasignadosActivity.class, abierta.intent).setup().get();
    }

    /**
     * Rows of the list's adapter; the adapter must already be set when this is called.
     */
    private static int enLista(Activity pantalla) {
        return ((ListView) pantalla.findViewById(R.id.lv_preasignados)).getAdapter().getCount();
    }

    @Test
    public void elEnvioPreasignadoLeidoSeAsignaYSaleDeLaLista() {
        PreasignadosActivity preasignados = abrePreasignados();
        // The one row comes from the server data that the login sync downloaded.
        assertEquals(1, enLista(preasignados));
        assertEquals("0000010000010000000011", ((ListView) preasignados.findViewById(R.id.lv_preasignados)).getAdapter().getItem(0));

        // One that is not pre-assigned: its distribution route is shown
        lee(preasignados, "000001000000001400128004");
        assertEquals("Ruta R0001: Ruta Centro Madrid centro", mensaje(preasignados));
        // A label outside the list gets only the route message and no assignment call.
        assertEquals(0, servidor.calls("AsignaRepEnvio").size());

        // A new pre-assignment arrives with the next sync
        fila("ENV_PREASIGNACIONES", "_REP", "00001", "_AGE", "000001", "V_COD_AGE_CARGO", "000001",
                "V_COD_AGE_ORI", "000001", "V_ALBARAN", "0000000015", "V_COD_RUTA_DIS", "R0001");
        // The new server row only reaches the phone through this sync, so the count is checked
        // after the progress dialog closes.
        preasignados.findViewById(R.id.ic_accion_sincronizar).performClick();
        esperaSincronizacion();
        assertEquals(2, enLista(preasignados));

        lee(preasignados, ETIQUETA_11);
        // The first recorded call carries the whole label read and the logged-in courier's code.
        Map<String, String> asignacion = servidor.calls("AsignaRepEnvio").get(0);
        assertEquals(ETIQUETA_11, asignacion.get("strCodEnv"));
        assertEquals("00001", asignacion.get("strCodRep"));
        assertEquals("00001", filaEnServidor("ENVIOS", "V_ALBARAN", "0000000011").get("_REP"));
        // The server marks the shipment as the courier's and sets its state to AREP.
        assertEquals("AREP", filaEnServidor("ENVIOS", "V_ALBARAN", "0000000011").get("V_COD_TIPO_EST"));
        assertEquals(1, enLista(preasignados));
        // The phone's pre-assignment row is deleted, which is why the list drops from 2 to 1.
        assertEquals(0, cuenta("select count(*) from ENV_PREASIGNACIONES where V_ALBARAN = '0000000011'"));

        // The last one: the list is empty and the screen closes
        lee(preasignados, "000001000000001500128005");
        // Emptying the list shows a toast and finishes the screen.
        assertEquals("No hay envíos preasignados", ultimoToast());
        assertTrue(preasignados.isFinishing());
        assertEquals("00001", filaEnServidor("ENVIOS", "V_ALBARAN", "0000000015").get("_REP"));
    }

    @Test
    public void noSeAsignaElEnvioNoAsignableNiElQueElServidorRechaza() {
        // Both rows are added before login, so the first sync downloads them with the rest.
        fila("ENVIOS_RUTA_DIS_NO_ASIGNABLES", "V_COD_AGE_CARGO", "000001", "V_ALBARAN", "0000000011");
        fila("ENV_PREASIGNACIONES", "_REP", "00001", "_AGE", "000001", "V_COD_AGE_CARGO", "000001",
                "V_COD_AGE_ORI", "000001", "V_ALBARAN", "0000000016", "V_COD_RUTA_DIS", "R0001");
        PreasignadosActivity preasignados = abrePreasignados();
        assertEquals(2, enLista(preasignados));

        lee(preasignados, ETIQUETA_11);
        assertEquals("Envío no asignable", mensaje(preasignados));
        // A non-assignable shipment is refused on the phone, before any server call.
        assertEquals(0, servidor.calls("AsignaRepEnvio").size());

        // Already delivered
        lee(preasignados, "000001000000001600128006");
        // This one does reach the server; its refusal is shown as the message and nothing changes
        // on the phone.
        assertEquals(1, servidor.calls("AsignaRepEnvio").size());
        assertEquals("El envío ya está entregado", mensaje(preasignados));

        lee(preasignados, "0000010000");
        // A code too short to be a label is refused without a call.
        assertEquals("CÓDIGO NO VÁLIDO", mensaje(preasignados));
        // The screen takes the next reading once
        lee(preasignados, "000001000000001600128006");
        // Reading the rejected label again makes a second call, so refusals are not remembered.
        assertEquals(2, servidor.calls("AsignaRepEnvio").size());
        assertEquals(2, enLista(preasignados));
        // Rejected and non-assignable shipments both stay in the list and in the phone's table.
        assertEquals(2, cuenta("select count(*) from ENV_PREASIGNACIONES"));
    }
}
