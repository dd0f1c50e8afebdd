/*
 * Tests for the urban-service conformity screen, reached from the service list through its detail.
 * The client confirms units for each article of the service's vehicle. These are saved locally,
 * and a save replaces the units saved before. The signature, DNI and name are stored under the
 * service's GUID. The sync sends all three tables, and the screen then reloads the values from the
 * server data. A service already conformed shows the stored signature through a URL template and
 * hides the inputs.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The urban-service client's conformity: units of the vehicle's articles, signature, DNI and name. */
public class ComprobanteTest extends PruebaDeReparto {

    private static final String SERVICIO = "0000001";
    private static final String GUID_SERVICIO = "{3C0B5E2A-7D41-4F0E-9A6B-2E8D1C4F5A60}";

    /** The service of the data, on vehicle 001 (articles CAJ and PAL), plus these values. */
    private void preparaServicio(String... valores) {
        // Copies the first row's fields into a new map, so the original is not changed, then adds
        // the copy.
        Map<String, String> servicio = new HashMap<>(servidor.rows("SERV_URB").get(0));
        servicio.put("V_COD_VEH", "001");
        // valores holds key, value pairs; an odd count would index past the end.
        for (int i = 0; i < valores.length; i += 2) {
            servicio.put(valores[i], valores[i + 1]);
        }
        servidor.addRow("SERV_URB", servicio);
    }

    private ComprobanteActivity abreComprobante() {
        // List, then detail, then the conformity action; each step checks its request code.
        DetalleServicioUrbanoActivity detalle = abreDetalle(abreLista(), SERVICIO, DetalleServicioUrbanoActivity.class, Constantes.RESULT_DETALLE_SERVICIO_LOCAL);
        detalle.findViewById(R.id.accion_comprobante_servicio).performClick();
        return abre(detalle, ComprobanteActivity.class, Constantes.RESULT_COMPROBANTES);
    }

    private List<List<String>> unidades() {
        // All local unit rows, with no filter.
        return filas("SINC_SERV_ARTI_CONFORME_CLI", "V_COD_SERV,V_COD_ARTI,F_UNIDADES", null);
    }

    @Test
    public void elClienteConformaUnidadesYFirma() {
        preparaServicio();
        entraRepartidor();
        ComprobanteActivity comprobante = abreComprobante();
        EditText cajas = comprobante.findViewById(R.id.et_arti_conforme_cli_1);
        EditText palets = comprobante.findViewById(R.id.et_arti_conforme_cli_2);
        // Unit fields start at 0.
        assertEquals("0", cajas.getText().toString());
        assertEquals("Cód. Serv. 1", ((TextView) comprobante.findViewById(R.id.tv_arti_conforme_cli_1)).getHint().toString());
        // Only two articles belong to vehicle 001, so the third field is disabled.
        assertFalse(comprobante.findViewById(R.id.et_arti_conforme_cli_3).isEnabled());

        cajas.setText("5");
        palets.setText("2");
        comprobante.findViewById(R.id.accion_guardar_articulos).performClick();
        assertEquals("Unidades guardadas", ultimoToast());
        // One row for each article, in field order.
        assertEquals(List.of(List.of(SERVICIO, "CAJ", "5"), List.of(SERVICIO, "PAL", "2")), unidades());

        // A correction replaces the units saved before
        cajas.setText("7");
        comprobante.findViewById(R.id.accion_guardar_articulos).performClick();
        // Saving again overwrites the CAJ row instead of adding a second one.
        assertEquals(List.of(List.of(SERVICIO, "CAJ", "7"), List.of(SERVICIO, "PAL", "2")), unidades());

        ((EditText) comprobante.findViewById(R.id.et_comprobante_nombre)).setText("Elena Sanz");
        ((EditText) comprobante.findViewById(R.id.et_comprobante_dni)).setText("12345678Z");
        firma(comprobante.findViewById(R.id.signatureView), 2, 10);
        comprobante.findViewById(R.id.accion_guardar_firma).performClick();
        // Saving the signature closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(comprobante).getResultCode());
        assertTrue(comprobante.isFinishing());
        // Keyed by the service's own GUID, which the server sends with it
        String guidServicio = filaEnServidor("SERV_URB", "V_COD_SERV", SERVICIO).get("U_GUID_SERV");
        // The signature row is found by the GUID the server sent with the service, and it is not
        // empty.
        assertFalse(filas("SINC_FIRMAS_SERVICIOS", "T_FIRMA", "U_GUID = ?", guidServicio).get(0).get(0).isEmpty());
        assertEquals(List.of(List.of("12345678Z", "Elena Sanz")), filas("SINC_SERV_COMPROBANTES", "V_DNI,V_NOM", "U_GUID = ?", guidServicio));

        sincroniza();
        // Two unit rows, one proof and one signature reach the server.
        assertEquals(2, servidor.received("SINC_SERV_ARTI_CONFORME_CLI").size());
        assertEquals("Elena Sanz", servidor.received("SINC_SERV_COMPROBANTES").get(0).get("V_NOM"));
        assertEquals(1, servidor.received("SINC_FIRMAS_SERVICIOS").size());

        // Reopened after the sync: the units and the signer come back from the server
        assertEquals(List.of(), unidades());
        comprobante = abreComprobante();
        assertEquals("7", ((EditText) comprobante.findViewById(R.id.et_arti_conforme_cli_1)).getText().toString());
        assertEquals("2", ((EditText) comprobante.findViewById(R.id.et_arti_conforme_cli_2)).getText().toString());
        // The signer line joins DNI and name with fixed spacing.
        assertEquals("DNI: 12345678Z     Nombre: Elena Sanz", texto(comprobante, R.id.tv_firma));
        assertEquals(View.VISIBLE, comprobante.findViewById(R.id.wv_firma_servicio).getVisibility());
    }

    @Test
    public void unServicioYaConformadoMuestraSuFirma() {
        // A URL template with a {GUID} placeholder, given as a general variable.
        Map<String, String> url = new HashMap<>();
        url.put("V_NOM", "URLImgFirmaServ");
        url.put("V_VALOR", "http://firmas.example/servicio/{GUID}.png");
        servidor.addRow("VAR_GEN", url);
        // A GUID, a name and a DNI mark the service as already conformed.
        preparaServicio("U_GUID_SERV", GUID_SERVICIO, "V_NOM_COMPR_SERV", "Elena Sanz", "V_DNI_COMPR_SERV", "12345678Z");
        entraRepartidor();
        ComprobanteActivity comprobante = abreComprobante();

        // With an existing signature, the signer fields, the drawing pad and the save action are
        // hidden.
        assertEquals(View.GONE, comprobante.findViewById(R.id.ll_fila_firmante).getVisibility());
        assertEquals(View.GONE, comprobante.findViewById(R.id.signatureView).getVisibility());
        assertEquals(View.GONE, comprobante.findViewById(R.id.accion_guardar_firma).getVisibility());
        assertEquals("DNI: 12345678Z     Nombre: Elena Sanz", texto(comprobante, R.id.tv_firma));
        WebView firma = comprobante.findViewById(R.id.wv_firma_servicio);
        assertEquals(View.VISIBLE, firma.getVisibility());
        // The GUID replaces the placeholder without its braces.
        assertEquals("http://firmas.example/servicio/3C0B5E2A-7D41-4F0E-9A6B-2E8D1C4F5A60.png", shadowOf(firma).getLastLoadedUrl());
    }
}
