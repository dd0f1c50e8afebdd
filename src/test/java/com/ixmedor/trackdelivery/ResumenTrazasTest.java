/*
 * Tests that syncing from the outbound trace screen opens a summary of the readings the server
 * rejected or found incomplete. The test logs in as the trace user, opens the trace screen from
 * its menu and types three readings, each ending in a newline. It then empties the app's queue of
 * started activities, taps sync and builds the ResumenTrazasActivity that was started. Finally it
 * reads the floating-group list: two expanded groups, errors first and missing parcels second,
 * each child pairing a reading or a shipment with the server's message.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;

import com.ixmedor.trackdelivery.floatingExpandableListView.FloatingGroupExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The summary of the trace readings the server rejected or found incomplete, from a sync's RESUMEN_TRAZAS. */
public class ResumenTrazasTest extends PruebaConServidor {

    /**
     * Collects a group's children through getChild; the adapter must return Strings, or the cast
     * fails.
     */
    private static List<String> hijos(ExpandableListAdapter adaptador, int grupo) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < adaptador.getChildrenCount(grupo); i++) {
            textos.add((String) adaptador.getChild(grupo, i));
        }
        return textos;
    }

    @Test
    public void laSincronizacionDesdeLaTrazaAbreElResumenDeErroresYFaltas() {
        TrazarMenuActivity menu = entra(true, "", "traza", "usu1", TrazarMenuActivity.class);
        menu.findViewById(R.id.ll_menu_trazar_salidas).performClick();
        TrazabilidadActivity traza = Robolectric.buildActivity(TrazabilidadActivity.class,
                shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        // A shipment the server doesn't know, a parcel number that isn't three digits, one of the two parcels of 0000000015
        for (String lectura : new String[]{"000001000000009900128010", "0000010000000015X0128005", "000001000000001500128005"}) {
            ((EditText) traza.findViewById(R.id.et_lectura_trazabilidad)).setText(lectura + "\n");
        }
        assertEquals("3", texto(traza, R.id.tv_numero_lecturas));
        // Draining the app-level queue leaves only what the sync starts, so the next lookup finds
        // the summary screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }

        traza.findViewById(R.id.ic_accion_sincronizar).performClick();
        Intent resumen = siguientePantalla(traza);
        assertEquals(ResumenTrazasActivity.class.getName(), resumen.getComponent().getClassName());
        ResumenTrazasActivity pantalla = Robolectric.buildActivity(ResumenTrazasActivity.class, resumen).setup().get();

        FloatingGroupExpandableListView lista = pantalla.findViewById(R.id.resumen_trazas_activity_list);
        ExpandableListAdapter adaptador = lista.getExpandableListAdapter();
        assertEquals(2, adaptador.getGroupCount());
        assertEquals("ERRORES", adaptador.getGroup(0));
        assertEquals("FALTAS", adaptador.getGroup(1));
        // Both groups must already be expanded when the screen opens, with no tap.
        assertTrue(lista.isGroupExpanded(0));
        assertTrue(lista.isGroupExpanded(1));
        assertEquals(List.of("000001000000009900128010: El envío no existe o el usuario no tiene suficientes permisos para emprender esta acción.",
                "0000010000000015X0128005: El número de bulto es incorrecto. Debe ser un número de 3 cifras."), hijos(adaptador, 0));
        assertEquals(List.of("0000010000000015: Falta 1 bulto"), hijos(adaptador, 1));
    }
}
