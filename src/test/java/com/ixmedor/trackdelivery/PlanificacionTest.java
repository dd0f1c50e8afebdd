package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmedor.trackdelivery.entidades.RepPlanRutaCoor;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The route-plan map: what the app does on a host without Google Play services, and the route it reads. */
public class PlanificacionTest extends PruebaConServidor {

    private static Map<String, String> coordenada(int ordenServicio, int orden, String latitud, String longitud) {
        Map<String, String> fila = new HashMap<>();
        fila.put("_REP", "00001");
        fila.put("_AGE", "000001");
        fila.put("I_ORDEN_RPR", String.valueOf(ordenServicio));
        fila.put("I_ORDEN", String.valueOf(orden));
        fila.put("V_LATITUD", latitud);
        fila.put("V_LONGITUD", longitud);
        return fila;
    }

    /** The texts the screen shows. */
    private static List<String> textos(View vista) {
        List<String> textos = new ArrayList<>();
        if (vista instanceof TextView && vista.isShown()) {
            textos.add(((TextView) vista).getText().toString());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return textos;
    }

    @Test
    public void sinServiciosDeGoogleElMapaLoAvisa() {
        MainActivity main = entraRepartidor();
        main.findViewById(R.id.ll_menu_mapa_ruta).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_MAPA_RUTA, abierta.requestCode);

        // The map fragment shows the library's own notice; the screen stays open and asks for no route
        PlanificacionActivity mapa = Robolectric.buildActivity(PlanificacionActivity.class, abierta.intent).setup().get();
        assertEquals(List.of("IxmeDor Track&Delivery won't run without Google Play services, which are not supported by your device."),
                textos(mapa.findViewById(R.id.map)));
        assertFalse(mapa.isFinishing());
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            assertFalse(dialogo.isShowing());
        }
    }

    @Test
    public void laRutaDelPlanSeLeeEnteraYEnOrden() {
        // Two sections of the planned route, sent out of order
        servidor.addRow("REP_PLAN_RUTA_COOR", coordenada(2, 1, "40.4300", "-3.7100"));
        servidor.addRow("REP_PLAN_RUTA_COOR", coordenada(1, 2, "40.4200", "-3.7050"));
        servidor.addRow("REP_PLAN_RUTA_COOR", coordenada(1, 1, "40.4168", "-3.7038"));
        entraRepartidor();

        assertEquals(List.of(new LatLng(40.4168, -3.7038), new LatLng(40.42, -3.705), new LatLng(40.43, -3.71)),
                RepPlanRutaCoor.getRepPlanRutaCoor(app));
    }
}
