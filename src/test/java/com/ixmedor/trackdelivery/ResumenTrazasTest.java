package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;

import com.ixmedor.trackdelivery.entidades.ResumenTrazas;
import com.ixmedor.trackdelivery.floatingExpandableListView.FloatingGroupExpandableListView;
import com.ixmedor.trackdelivery.services.Services;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The summary of the trace readings the server rejected or found incomplete, from a sync's RESUMEN_TRAZAS. */
public class ResumenTrazasTest extends PruebaConServidor {

    private static List<String> hijos(ExpandableListAdapter adaptador, int grupo) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < adaptador.getChildrenCount(grupo); i++) {
            textos.add((String) adaptador.getChild(grupo, i));
        }
        return textos;
    }

    @Test
    public void elResumenMuestraLosErroresYLasFaltasQueTrajoLaSincronizacion() {
        TrazarMenuActivity menu = entra(true, "", "traza", "usu1", TrazarMenuActivity.class);

        // The server's answer to the readings sent: two rejected, one shipment with parcels missing
        servidor.addRow("ERROR", Map.of("LECTURA", "000001000000000500001001", "COD_ERROR", "4"));
        servidor.addRow("ERROR", Map.of("LECTURA", "000001000000000100001001", "COD_ERROR", "12"));
        servidor.addRow("FALTA", Map.of("ENVIO", "0000010000000007", "LEIDOS", "1", "TOTAL", "3"));
        shadowOf(menu).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();

        ResumenTrazas resumen = Services.getInstance(menu, menu).getResumenTrazas();
        Intent intent = new Intent(menu, ResumenTrazasActivity.class);
        intent.putParcelableArrayListExtra("lista_errores", resumen.getListaErrores());
        intent.putParcelableArrayListExtra("lista_faltas", resumen.getListaFaltas());
        ResumenTrazasActivity pantalla = Robolectric.buildActivity(ResumenTrazasActivity.class, intent).setup().get();

        FloatingGroupExpandableListView lista = pantalla.findViewById(R.id.resumen_trazas_activity_list);
        ExpandableListAdapter adaptador = lista.getExpandableListAdapter();
        assertEquals(2, adaptador.getGroupCount());
        assertEquals("ERRORES", adaptador.getGroup(0));
        assertEquals("FALTAS", adaptador.getGroup(1));
        assertTrue(lista.isGroupExpanded(0));
        assertTrue(lista.isGroupExpanded(1));
        assertEquals(List.of("000001000000000500001001: El envío no existe o el usuario no tiene suficientes permisos para emprender esta acción.",
                "000001000000000100001001: El bulto ya ha sido leído."), hijos(adaptador, 0));
        assertEquals(List.of("0000010000000007: Faltan 2 bultos"), hijos(adaptador, 1));
    }
}
