/*
 * Tests the arrival distribution screen, opened from the tracing menu. Each label goes to
 * ConsultaTipoServEnvio, and the screen then shows the shipment's group and route, or the
 * destination agency or an error. The priority sound plays for priority services. Each known
 * shipment gets a trace at PL0002. A shipment whose postcode belongs to the device's own agency
 * and falls in a route also gets a pre-assignment row. The first test follows those rows through a
 * sync to the route's courier's pre-assigned list. The second covers other agencies, postcodes
 * outside every route, unknown shipments, malformed readings and the hidden message line.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Arrival distribution (DistribucionActivity): the service type from the server, the route and the pre-assignment. */
public class DistribucionTest extends PruebaConServidor {

    /** Shipment 0000000011, urgent (priority service), postcode 28010. */
    private static final String ETIQUETA_11 = "000001000000001100128010";

    private DistribucionActivity abreDistribucion() {
        TrazarMenuActivity menu = entra(true, "", "traza", "usu1", TrazarMenuActivity.class);
        menu.findViewById(R.id.ll_menu_distribucion).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_DISTRIBUCION, abierta.requestCode);
        return Robolectric.buildActivity(DistribucionActivity.class, abierta.intent).setup().get();
    }

    @Test
    public void unEnvioDeLaAgenciaMuestraSuRutaYQuedaPreasignado() throws Exception {
        // Maps postcode 28010 to agency 000001, so the label's destination is the device's own
        // agency, which is what allows the pre-assignment.
        fila("POBLA_TRACKING", "V_CP", "28010", "V_COD_AGE", "000001");
        DistribucionActivity distribucion = abreDistribucion();
        assertEquals("Llegada delegación", texto(distribucion, R.id.rtspinner_puntos_trazabilidad));
        // Clears the sounds already recorded, so the checks below see only what the reading
        // played.
        shadowOf(sonidos()).clearPlayed();

        // The camera's reading goes the same way as the scanner's
        leeConCamara(distribucion, ETIQUETA_11);
        // The camera reading is handled outside this call, so the test waits until the progress
        // dialog has closed.
        esperaHasta(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("0000010000000011", servidor.calls("ConsultaTipoServEnvio").get(0).get("strCodEnv"));
        assertEquals(ETIQUETA_11, texto(distribucion, R.id.tv_lectura_trazabilidad));
        assertEquals("Grupo: Madrid", texto(distribucion, R.id.tv_mensaje));
        assertEquals("Ruta R0001: Ruta Centro Madrid centro", texto(distribucion, R.id.tv_mensaje_secundario));
        // Urgent is a priority service
        assertTrue(shadowOf(sonidos()).wasResourcePlayed(R.raw.servicio_prioritario));
        // A priority service plays its own sound in place of the ordinary reading sound, not as
        // well as it.
        assertFalse(shadowOf(sonidos()).wasResourcePlayed(R.raw.lectura_ok));

        assertEquals(1, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO where V_COD_PUN_LEC = 'PL0002' and V_ENVIO = '" + ETIQUETA_11 + "'"));
        assertEquals(1, cuenta("select count(*) from SINC_PRE_ASIGNA_REP_ENVIO where V_COD_AGE_CARGO = '000001'"
                + " and V_ALBARAN = '0000000011' and V_COD_RUTA_DIS = 'R0001'"));

        // Shipment 0000000013 to the same route
        lee(distribucion, "000001000000001300128010");
        distribucion.findViewById(R.id.ic_accion_sincronizar).performClick();
        // The sync sends both traces and both pre-assignments: the camera reading and shipment
        // 0000000013.
        esperaSincronizacion();
        assertEquals(2, servidor.received("SINC_GRABA_TRAZA_ENVIO").size());
        List<Map<String, String>> preasignadas = servidor.received("SINC_PRE_ASIGNA_REP_ENVIO");
        assertEquals(2, preasignadas.size());
        assertEquals("R0001", preasignadas.get(0).get("V_COD_RUTA_DIS"));

        // The route's courier (00001) finds them in his pre-assigned list after his sync
        MainActivity main = entraRepartidor();
        main.findViewById(R.id.ll_menu_preasignados).performClick();
        PreasignadosActivity preasignados = Robolectric.buildActivity(PreasignadosActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ListAdapter lista = ((ListView) preasignados.findViewById(R.id.lv_preasignados)).getAdapter();
        assertEquals(2, lista.getCount());
        // The two items come in reading order, shipment 11 before 13.
        assertEquals(List.of("0000010000010000000011", "0000010000010000000013"), List.of(lista.getItem(0), lista.getItem(1)));
    }

    @Test
    public void otraAgenciaSinRutaOEnvioDesconocido() {
        // Postcode 41004 belongs to agency 000002 (zone Sur). Postcodes 28500 and 28700 belong to
        // the own agency. Route R0002 covers 28700 to 28799 with empty group fields.
        fila("POBLA_TRACKING", "V_CP", "41004", "V_COD_AGE", "000002");
        fila("POBLA_TRACKING", "V_CP", "28500", "V_COD_AGE", "000001");
        fila("AGE_ZONAS_DISTRIBUCION", "V_COD_AGE_DES", "000002", "V_ZONA", "Sur");
        fila("POBLA_TRACKING", "V_CP", "28700", "V_COD_AGE", "000001");
        fila("RUTAS_DISTRIBUCION", "V_COD", "R0002", "V_DES", "Ruta Norte", "V_DES_2", "", "V_COD_GRUPO_RUTA_DIS", "",
                "V_DES_GRUPO_RUTA_DIS", "", "V_COD_PUN_LEC", "PL0006");
        fila("RUTAS_DIS_CP", "V_COD_RUT_DIS", "R0002", "V_CP_INI", "28700", "V_CP_FIN", "28799");
        DistribucionActivity distribucion = abreDistribucion();

        // Another agency's postcode: its details, no pre-assignment
        lee(distribucion, "000001000000001400141004");
        assertEquals("Agencia de destino: 000002 - Delegación Sevilla (zona Sur)", texto(distribucion, R.id.tv_mensaje));
        assertEquals("Ruta: 002", texto(distribucion, R.id.tv_mensaje_secundario));

        // The agency's own postcode outside every route
        lee(distribucion, "000001000000001500128500");
        assertEquals("No se ha encontrado la ruta de distribución", texto(distribucion, R.id.tv_mensaje));
        // When no route is found, the secondary line is hidden rather than left with stale text.
        assertEquals(View.GONE, distribucion.findViewById(R.id.tv_mensaje_secundario).getVisibility());

        // Both arrivals are traced; neither is pre-assigned
        assertEquals(2, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO"));
        assertEquals(0, cuenta("select count(*) from SINC_PRE_ASIGNA_REP_ENVIO"));

        // A shipment the server does not know leaves no trace
        lee(distribucion, "000001000000009900128010");
        assertEquals("No se ha encontrado el envío indicado", ultimoToast());
        // The unknown shipment did not add a third trace.
        assertEquals(2, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO"));

        // Not 24 letters or digits: no call
        lee(distribucion, "0000010000");
        lee(distribucion, "000001-00000001400141004");
        // Three calls so far, from the readings for 41004, 28500 and the unknown shipment. Both
        // malformed readings are rejected before any call.
        assertEquals(3, servidor.calls("ConsultaTipoServEnvio").size());

        // The screen takes the next reading once
        lee(distribucion, "000001000000001500128500");
        // After the malformed readings, one valid reading makes exactly one call and one trace: 4
        // calls, 3 traces.
        assertEquals(4, servidor.calls("ConsultaTipoServEnvio").size());
        assertEquals(3, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO"));

        // A priority shipment on a route without a group hides the main line; the next error shows it again
        lee(distribucion, "000001000000001100128700");
        assertEquals(View.GONE, distribucion.findViewById(R.id.tv_mensaje).getVisibility());
        lee(distribucion, "000001000000001400199999");
        assertEquals("No se ha encontrado la agencia de destino", texto(distribucion, R.id.tv_mensaje));
        // The error message makes tv_mensaje visible again after the previous reading hid it.
        assertEquals(View.VISIBLE, distribucion.findViewById(R.id.tv_mensaje).getVisibility());
    }
}
