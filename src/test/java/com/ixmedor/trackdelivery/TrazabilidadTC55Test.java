/*
 * Drives TrazabilidadTC55Activity under Robolectric in the three modes the trace menu's top bar
 * opens: reading by packages, by routes and of irregular parcels. Each test adds the rows it needs
 * with fila before abreModo logs in and opens the mode. It then feeds codes into the reading
 * field, either as plain text, with Enter, or as a camera result. Finally it checks the toasts,
 * the chosen-points list, the counters, the rows in SINC_GRABA_TRAZA_ENVIO or SINC_CONTROL_KILOS
 * and, after a sync, what the server received.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Readings at several points, by route and of irregular parcels (TrazabilidadTC55Activity, the trace menu's top-bar modes). */
public class TrazabilidadTC55Test extends PruebaConServidor {

    /**
     * Read with the label layout TrazabilidadTest describes: agency 000001, albarán 0000000011,
     * package 001 and postcode 28010. The tests map that postcode to agency 000001 through a
     * POBLA_TRACKING row.
     */
    private static final String ETIQUETA_11 = "000001000000001100128010";
    /** Shipment 0000000014 labelled for a Seville postcode. */
    private static final String ETIQUETA_SEVILLA = "000001000000001400141004";

    /** Logs the trace user in and opens the mode's screen with the Intent the menu item builds. */
    private TrazabilidadTC55Activity abreModo(int accion) {
        TrazarMenuActivity menu = entra(true, "", "traza", "usu1", TrazarMenuActivity.class);
        // The mode is chosen only by the menu item's id, so the three modes share one screen class
        // and differ by what the Intent carries.
        shadowOf(menu).clickMenuItem(accion);
        // The menu starts the screen for a result, so the shadow records the Intent instead of
        // launching it. Building the activity from that same Intent keeps the mode's extras.
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        // Fails here, not in a later findViewById, when a menu item opens some other screen.
        assertEquals(TrazabilidadTC55Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TrazabilidadTC55Activity.class, intent).setup().get();
    }

    /**
     * Counts the points already chosen, shown in the selected-points list. Before the first point
     * the list has no adapter, which counts as 0.
     */
    private static int puntosElegidos(TrazabilidadTC55Activity pantalla) {
        ListView lista = pantalla.findViewById(R.id.lv_puntos_lectura_seleccionados);
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getCount();
    }

    @Test
    public void enModoNormalSeLeeUnPuntoYLuegoLosBultos() {
        fila("PUNTO_LECT", "V_COD", "PL0007", "V_DES", "Plataforma norte", "V_TIPO", "OT", "V_COD_GRUPO", "PLA");
        // Makes postcode 28010 belong to agency 000001, the agency the destination message shows
        // below.
        fila("POBLA_TRACKING", "V_CP", "28010", "V_COD_AGE", "000001");
        TrazabilidadTC55Activity tc55 = abreModo(R.id.accion_leer_bultos);
        EditText lectura = tc55.findViewById(R.id.et_lectura_trazabilidad);

        lectura.setText(ETIQUETA_11);
        // A label read before any point is refused with a toast and stores nothing.
        assertEquals("Añada un punto de lectura antes de leer envíos", ultimoToast());

        // The scanner types the point code and presses Enter
        lectura.setText("PL0007");
        // A point code is not taken until Enter; only a full 24-character label is taken as soon
        // as it is typed.
        lectura.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, puntosElegidos(tc55));
        // Accepting the point empties the field for the next reading.
        assertEquals("", lectura.getText().toString());

        // A 24-character code needs no Enter
        lectura.setText(ETIQUETA_11);
        assertEquals(ETIQUETA_11, texto(tc55, R.id.tv_lectura_trazabilidad));
        assertEquals("1", texto(tc55, R.id.tv_numero_lecturas));
        // One SINC_GRABA_TRAZA_ENVIO row is stored for the one chosen point.
        assertEquals(1, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO where V_COD_PUN_LEC = 'PL0007' and V_ENVIO = '" + ETIQUETA_11 + "'"));
        // The centre that has to receive it
        assertEquals(View.VISIBLE, tc55.findViewById(R.id.rl_agencia_destino).getVisibility());
        assertEquals("Agencia de destino: 000001 - Central Madrid", texto(tc55, R.id.tv_mensaje));
        assertEquals("Ruta: 001", texto(tc55, R.id.tv_mensaje_secundario));

        tc55.findViewById(R.id.ic_accion_sincronizar).performClick();
        esperaSincronizacion();
        // The stored reading goes to the server with its point code intact.
        assertEquals("PL0007", servidor.received("SINC_GRABA_TRAZA_ENVIO").get(0).get("V_COD_PUN_LEC"));

        // The label names no point of the destination group: the reading is kept, with the warning
        lectura.setText("PL0002");
        lectura.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        lectura.setText(ETIQUETA_11);
        // With PL0002 added, the label no longer fits the chosen points. It is warned about but
        // still stored, as the next assert shows.
        assertEquals("Los puntos de lectura no son válidos para este envío", ultimoToast());
        assertEquals(1, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO where V_COD_PUN_LEC = 'PL0002'"));
    }

    @Test
    public void unaLecturaConLaCamaraEnDosPuntosVuelveAAbrirElEscanerUnaVez() {
        fila("PUNTO_LECT", "V_COD", "PL0009", "V_DES", "Ruta Norte", "V_TIPO", "DT", "V_COD_GRUPO", "RUT");
        fila("PUNTO_LECT_RUTA_ENC", "V_COD_PUN_LEC", "PL0006", "V_RUTA_ENC", "001");
        fila("PUNTO_LECT_RUTA_ENC", "V_COD_PUN_LEC", "PL0009", "V_RUTA_ENC", "001");
        fila("POBLA_TRACKING", "V_CP", "28010", "V_COD_AGE", "000001");
        TrazabilidadTC55Activity tc55 = abreModo(R.id.accion_leer_rutas);
        // Item 0 of the popup is the prompt entry, so items 1 and 2 are the two points.
        for (int punto = 1; punto <= 2; punto++) {
            tc55.findViewById(R.id.rtspinner_puntos_trazabilidad).performClick();
            ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(punto);
            // Each point added turns adding off; the "-" button turns it on again
            tc55.findViewById(R.id.ic_accion_no_add_punto).performClick();
        }
        assertEquals(2, puntosElegidos(tc55));

        leeConCamara(tc55, ETIQUETA_11);
        // One row for each chosen point, so two points give two rows for a single label.
        assertEquals(2, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO where V_ENVIO = '" + ETIQUETA_11 + "'"));
        // The scanner is opened again for the next label.
        assertEquals(Constantes.RESULT_SCAN, shadowOf(tc55).getNextStartedActivityForResult().requestCode);
        // The second call gives null, so the scanner was started only once, not once per point.
        assertNull(shadowOf(tc55).getNextStartedActivityForResult());
    }

    @Test
    public void porRutasSeAvisaDelEnvioQueNoEsDeLaRutaDelPunto() {
        fila("PUNTO_LECT_RUTA_ENC", "V_COD_PUN_LEC", "PL0006", "V_RUTA_ENC", "001");
        fila("POBLA_TRACKING", "V_CP", "28010", "V_COD_AGE", "000001");
        fila("POBLA_TRACKING", "V_CP", "41004", "V_COD_AGE", "000002");
        TrazabilidadTC55Activity tc55 = abreModo(R.id.accion_leer_rutas);
        EditText lectura = tc55.findViewById(R.id.et_lectura_trazabilidad);

        // Only the route group's points are offered; the first entry asks for one
        tc55.findViewById(R.id.rtspinner_puntos_trazabilidad).performClick();
        ListView opciones = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Two entries are offered: the prompt and a single point of the route group.
        assertEquals(2, opciones.getCount());
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        assertEquals(1, puntosElegidos(tc55));

        lectura.setText(ETIQUETA_11);
        assertEquals(1, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO where V_COD_PUN_LEC = 'PL0006'"));
        // Clears earlier toasts, so the warning checked next can only come from the Seville
        // reading.
        ShadowToast.reset();

        // Seville's route (002) is not the point's: the reading is kept, with the warning
        lectura.setText(ETIQUETA_SEVILLA);
        assertEquals("Los puntos de lectura no son válidos para este envío", ultimoToast());
        assertEquals(2, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO where V_COD_PUN_LEC = 'PL0006'"));
        // The counter includes the reading that was warned about.
        assertEquals("2", texto(tc55, R.id.tv_numero_lecturas));
    }

    @Test
    public void laLecturaIrregularGuardaLasMedidasEnElControlDeKilos() {
        TrazabilidadTC55Activity tc55 = abreModo(R.id.accion_lectura_irregular);
        EditText lectura = tc55.findViewById(R.id.et_lectura_trazabilidad);
        // The measures panel shows in this mode.
        assertEquals(View.VISIBLE, tc55.findViewById(R.id.ll_modificacion).getVisibility());

        // Points of other groups are not found in this mode
        lectura.setText("PL0001\n");
        assertEquals("El punto de lectura no existe", ultimoToast());
        assertEquals(0, puntosElegidos(tc55));
        lectura.setText("PL0005\n");
        assertEquals(1, puntosElegidos(tc55));

        lectura.setText(ETIQUETA_11);
        // Without a weight the label is refused and nothing reaches SINC_CONTROL_KILOS.
        assertEquals("Peso no válido", ultimoToast());
        assertEquals(0, cuenta("select count(*) from SINC_CONTROL_KILOS"));

        ((EditText) tc55.findViewById(R.id.et_peso)).setText("1.25");
        ((EditText) tc55.findViewById(R.id.et_alto)).setText("15");
        ((EditText) tc55.findViewById(R.id.et_ancho)).setText("25");
        ((EditText) tc55.findViewById(R.id.et_largo)).setText("35");
        lectura.setText(ETIQUETA_11);
        // The weight is stored times 100: 1.25 becomes 125. The length 35 is stored as typed.
        assertEquals(1, cuenta("select count(*) from SINC_CONTROL_KILOS where V_COD_PUN_LEC = 'PL0005' and F_PESO = 125 and F_LARGO = 35"));
        // Irregular readings go only to SINC_CONTROL_KILOS, never to the trace table.
        assertEquals(0, cuenta("select count(*) from SINC_GRABA_TRAZA_ENVIO"));
        // A saved reading clears the weight field for the next parcel.
        assertEquals("", ((EditText) tc55.findViewById(R.id.et_peso)).getText().toString());
    }

    @Test
    public void losCodigosQueNoSonPuntoNiEnvioSeRechazan() {
        TrazabilidadTC55Activity tc55 = abreModo(R.id.accion_leer_bultos);
        EditText lectura = tc55.findViewById(R.id.et_lectura_trazabilidad);

        // Three refusals with three messages. First, 16 digits, too short for a label.
        lectura.setText("0000010000000011\n");
        assertEquals("Código de envío no válido", ultimoToast());
        // Second, a code with a hyphen.
        lectura.setText("PL-01\n");
        assertEquals("Código no válido", ultimoToast());
        // Third, a code shaped like a point that matches no point.
        lectura.setText("XX0001\n");
        assertEquals("El punto de lectura no existe", ultimoToast());
        assertEquals(0, puntosElegidos(tc55));
        // Each refused code is cleared from the field.
        assertEquals("", lectura.getText().toString());
    }
}
