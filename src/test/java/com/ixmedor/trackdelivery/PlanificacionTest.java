package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.ixmedor.trackdelivery.utils.Constantes;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Collectors;

import standin.host.MapaServicios;

/** The route-plan map: the plan a sync brings, drawn on the map of the home screen's entry. */
public class PlanificacionTest extends PruebaConServidor {

    /** A stop of courier 00001's plan at that service. */
    private static void parada(String tabla, String campo, String valor, String tipo, int orden, String latitud, String longitud) {
        fila("REP_PLAN_RUTA", "_REP", "00001", "_AGE", "000001", "U_GUID_SERV", filaEnServidor(tabla, campo, valor).get("U_GUID"),
                "V_TIPO_SERV", tipo, "I_ORDEN", String.valueOf(orden), "V_LATITUD", latitud, "V_LONGITUD", longitud,
                "D_FEC_HORA_INI", "HOY 10:0" + orden + ":00", "D_FEC_HORA_FIN", "HOY 10:3" + orden + ":00");
    }

    /** A point of the route line, after the stop of that order. */
    private static void punto(int ordenParada, int orden, String latitud, String longitud) {
        fila("REP_PLAN_RUTA_COOR", "_REP", "00001", "_AGE", "000001", "I_ORDEN_RPR", String.valueOf(ordenParada),
                "I_ORDEN", String.valueOf(orden), "V_LATITUD", latitud, "V_LONGITUD", longitud);
    }

    @Test
    public void elMapaDibujaElPlanSincronizado() {
        // A plan of a pick-up and two shipments, and its route line, sent out of order
        parada("ENVIOS", "V_ALBARAN", "0000000001", "E", 3, "40.4300", "-3.7100");
        parada("RECOGIDAS", "V_COD", "0100000001", "R", 1, "40.4168", "-3.7038");
        parada("ENVIOS", "V_ALBARAN", "0000000003", "E", 2, "40.4200", "-3.7050");
        punto(2, 1, "40.4300", "-3.7100");
        punto(1, 2, "40.4200", "-3.7050");
        punto(1, 1, "40.4168", "-3.7038");
        fijaPosicion(40.4100, -3.7000);
        MainActivity main = entraRepartidor();
        assertNull(ultimoToast());

        main.findViewById(R.id.ll_menu_mapa_ruta).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_MAPA_RUTA, abierta.requestCode);
        Robolectric.buildActivity(PlanificacionActivity.class, abierta.intent).setup();
        MapaServicios mapa = MapaServicios.ultimo;
        esperaHasta(() -> !mapa.lineas.isEmpty());

        // One marker per stop, drawn from the last so that the first lies on top; the camera on the device
        assertEquals(List.of(new LatLng(40.43f, -3.71f), new LatLng(40.42f, -3.705f), new LatLng(40.4168f, -3.7038f)),
                mapa.marcadores.stream().map(MarkerOptions::getPosition).collect(Collectors.toList()));
        assertEquals(List.of(CameraPosition.fromLatLngZoom(new LatLng(40.41, -3.70), 13)), mapa.camara);
        assertEquals(List.of(new LatLng(40.4168, -3.7038), new LatLng(40.42, -3.705), new LatLng(40.43, -3.71)),
                mapa.lineas.get(0).getPoints());
    }
}
