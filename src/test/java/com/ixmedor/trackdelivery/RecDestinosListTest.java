/*
 * Tests that a pick-up with several destinations lists them from its detail screen. The
 * destinations are rows added to the server data before login, and the first sync downloads them.
 * They are shown in I_ID order, each row with its town and name.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The destinations of a pick-up with several, from its detail screen. */
public class RecDestinosListTest extends PruebaDeReparto {

    /**
     * Adds a REC_DESTINOS row for courier 00001, agency 000001 and the RECOGIDA pick-up, with
     * orden as I_ID.
     */
    private void destino(int orden, String nombre, String poblacion) {
        Map<String, String> destino = new HashMap<>();
        destino.put("_REP", "00001");
        destino.put("_AGE", "000001");
        destino.put("V_COD_REC", RECOGIDA);
        destino.put("I_ID", String.valueOf(orden));
        destino.put("V_NOM", nombre);
        destino.put("V_POB", poblacion);
        servidor.addRow("REC_DESTINOS", destino);
    }

    @Test
    public void muestraLosDestinosDeLaRecogidaEnSuOrden() {
        // The rows are added out of order, so the check shows that the list follows I_ID and not
        // the order the rows were added.
        destino(2, "Librería Arco Cádiz", "Cádiz");
        destino(1, "Librería Arco Sevilla", "Sevilla");
        entraRepartidor();
        DetalleRecogidaActivity detalle = abreDetalle(abreLista(), RECOGIDA, DetalleRecogidaActivity.class, Constantes.RESULT_DETALLE_REPARTO);

        detalle.findViewById(R.id.accion_destinos_recogida).performClick();
        Intent abierta = shadowOf(detalle).getNextStartedActivity();
        assertEquals(RecDestinosListActivity.class.getName(), abierta.getComponent().getClassName());
        // The screen is built from a parcelled copy of the Intent, as on a phone, so its extras
        // are read the way a device would pass them.
        RecDestinosListActivity destinos = Robolectric.buildActivity(RecDestinosListActivity.class, comoEnElDispositivo(abierta)).setup().get();

        assertEquals("Destino de " + RECOGIDA, destinos.getTitle().toString());
        ListView lista = destinos.findViewById(R.id.lv_destinos);
        assertEquals(2, lista.getAdapter().getCount());
        // Each pair is town first, then name, in I_ID order: Sevilla (1) before Cádiz (2).
        String[][] esperados = {{"Sevilla", "Librería Arco Sevilla"}, {"Cádiz", "Librería Arco Cádiz"}};
        for (int i = 0; i < esperados.length; i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            assertEquals(esperados[i][0], ((TextView) fila.findViewById(R.id.tv_poblacion_rec_destino)).getText().toString());
            assertEquals(esperados[i][1], ((TextView) fila.findViewById(R.id.tv_nombre_rec_destino)).getText().toString());
        }
    }
}
