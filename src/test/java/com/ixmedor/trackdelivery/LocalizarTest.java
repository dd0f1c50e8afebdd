package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** Localizar un envío por su código: qué detalle se abre, con qué botones, o el aviso de no encontrado. */
public class LocalizarTest extends PruebaConServidor {

    /** Entra y abre Localizar desde su entrada del menú principal. */
    private LocalizarActivity abreLocalizar(boolean usuarioOficina, String agencia, String usuario, String clave) {
        MainActivity main = entra(usuarioOficina, agencia, usuario, clave);
        main.findViewById(R.id.ll_menu_localizar).performClick();
        ShadowActivity.IntentForResult localizar = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_LOCALIZAR, localizar.requestCode);
        return Robolectric.buildActivity(LocalizarActivity.class, localizar.intent).setup().get();
    }

    /** Un lector de teclado escribe el código en el campo de lectura. */
    private static ShadowActivity.IntentForResult lee(LocalizarActivity localizar, String codigo) {
        ((EditText) localizar.findViewById(R.id.et_lectura_trazabilidad)).setText(codigo);
        return shadowOf(localizar).getNextStartedActivityForResult();
    }

    private static boolean visible(Activity pantalla, int accion) {
        return ((View) pantalla.findViewById(accion).getParent()).getVisibility() == View.VISIBLE;
    }

    @Test
    public void unEnvioPendienteAbreSuDetalleParaEntregarloOIncidentarlo() {
        LocalizarActivity localizar = abreLocalizar(false, "000001", "00001", "rep1");

        ShadowActivity.IntentForResult detalle = lee(localizar, "000001000000000100000001");
        assertEquals(DetalleEnvioActivity.class.getName(), detalle.intent.getComponent().getClassName());
        assertEquals(11, detalle.requestCode);
        assertEquals("000001000000000100000001", detalle.intent.getStringExtra("envio"));
        assertEquals("000001000000000100000001", texto(localizar, R.id.tv_lectura_trazabilidad));
        assertEquals("", mensaje(localizar));

        DetalleEnvioActivity envio = Robolectric.buildActivity(DetalleEnvioActivity.class, detalle.intent).setup().get();
        assertTrue(visible(envio, R.id.accion_entregar_envio));
        assertTrue(visible(envio, R.id.accion_incidencia_envio));
        assertFalse(visible(envio, R.id.accion_fotos_incidencias_envio));

        // Un código que no está en el teléfono, y uno que no es un código de envío
        assertEquals(null, lee(localizar, "000001000000009900000001"));
        assertEquals("EL ENVÍO 000001000000009900000001 NO SE HA ENCONTRADO.", mensaje(localizar));
        assertEquals(null, lee(localizar, "12345\n"));
        assertEquals("CÓDIGO NO VÁLIDO", mensaje(localizar));
    }

    @Test
    public void elEstadoDelEnvioDecideLosBotonesDelDetalle() {
        // Una recogida de hoy asociada al envío 000002/0000000050, que no es del repartidor
        Map<String, String> asociada = new HashMap<>();
        asociada.put("_REP", "00001");
        asociada.put("_AGE", "000001");
        asociada.put("V_COD", "0100000003");
        asociada.put("V_COD_REP", "00001");
        asociada.put("V_COD_AGE_CARGO", "000001");
        asociada.put("V_COD_ENV", "000002000002000000005000000001");
        servidor.addRow("RECOGIDAS", asociada);
        LocalizarActivity localizar = abreLocalizar(false, "000001", "00001", "rep1");

        // Lo que dejan pendiente de enviar una incidencia del envío 2, la entrega del 3 y una
        // incidencia de la recogida asociada
        ContentValues incidencia = new ContentValues();
        incidencia.put("U_GUID", "C0000000-0000-4000-8000-000000000002");
        incidencia.put("U_GUID_ENV", guid("ENVIOS", "V_ALBARAN", "0000000002"));
        incidencia.put("V_COD", "AUS");
        incidencia.put("D_FEC", "17/12/2026 10:00:00");
        inserta("SINC_ENVIOS_INCIDENCIA", incidencia);
        ContentValues entrega = new ContentValues();
        entrega.put("U_GUID", guid("ENVIOS", "V_ALBARAN", "0000000003"));
        entrega.put("D_FEC", "17/12/2026 10:05:00");
        inserta("SINC_ENTREGA_ENVIOS", entrega);
        ContentValues incidenciaRecogida = new ContentValues();
        incidenciaRecogida.put("U_GUID", "C0000000-0000-4000-8000-000000000003");
        incidenciaRecogida.put("U_GUID_REC", guid("RECOGIDAS", "V_COD", "0100000003"));
        incidenciaRecogida.put("V_COD", "AUS");
        incidenciaRecogida.put("D_FEC", "17/12/2026 10:10:00");
        inserta("SINC_RECOGIDAS_INCIDENCIA", incidenciaRecogida);

        // Incidentado: sus fotos y volver a reparto, sin entregar ni otra incidencia
        Intent incidentado = lee(localizar, "000001000000000200000001").intent;
        assertFalse(incidentado.getBooleanExtra("verBtnEntregar", true));
        assertFalse(incidentado.getBooleanExtra("verBtnCrearIncidencia", true));
        assertTrue(incidentado.getBooleanExtra("verBtnVerFotosIncidencias", false));
        assertTrue(incidentado.getBooleanExtra("verBtnPermiteIncidenciaVolverAReparto", false));

        // Entregado: sólo el detalle
        Intent entregado = lee(localizar, "000001000000000300000001").intent;
        assertFalse(entregado.getBooleanExtra("verBtnEntregar", true));
        assertFalse(entregado.getBooleanExtra("verBtnCrearIncidencia", true));
        assertFalse(entregado.getBooleanExtra("verBtnVerFotosIncidencias", true));
        assertTrue(entregado.getBooleanExtra("verBtnDetalleAmp", false));

        // Un envío que no está pero tiene recogida asociada abre la recogida, aquí incidentada
        // (leído ahora con el escáner de la cámara)
        leeConCamara(localizar, "000002000000005000000001");
        ShadowActivity.IntentForResult recogida = shadowOf(localizar).getNextStartedActivityForResult();
        assertEquals(DetalleRecogidaActivity.class.getName(), recogida.intent.getComponent().getClassName());
        assertEquals("0100000003", recogida.intent.getStringExtra("recogida"));
        assertFalse(recogida.intent.getBooleanExtra("verBtnEntregar", true));
        assertTrue(recogida.intent.getBooleanExtra("verBtnVerFotosIncidencias", false));
        assertTrue(recogida.intent.getBooleanExtra("verBtnPermiteIncidenciaVolverAReparto", false));
        assertEquals("", mensaje(localizar));

        // Al volver del detalle tras una lectura buena, el escáner se abre para la siguiente
        shadowOf(localizar).receiveResult(recogida.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Constantes.RESULT_SCAN, shadowOf(localizar).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void elUsuarioDeOficinaLocalizaSusEnviosSinCrearIncidencias() {
        LocalizarActivity localizar = abreLocalizar(true, "", "carga", "usu2");

        Intent pendiente = lee(localizar, "000002000000010100000001").intent;
        assertEquals(DetalleEnvioActivity.class.getName(), pendiente.getComponent().getClassName());
        assertTrue(pendiente.getBooleanExtra("verBtnEntregar", false));
        assertFalse(pendiente.getBooleanExtra("verBtnCrearIncidencia", true));
    }
}
