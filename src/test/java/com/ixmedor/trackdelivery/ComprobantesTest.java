/*
 * Tests for uploading a photo as proof of a shipment. A code typed or scanned goes to
 * SubirComprobante. When the server finds the shipment, the capture action appears. The camera
 * writes to a temporary file, which the screen turns into GUID.jpeg once the result comes back.
 * Accepting stores a SINC_COMPROBANTES row, and the next sync sends the image. The second test
 * covers codes refused by the server and codes refused before any call.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.ixmedor.trackdelivery.entidades.SincComprobantes;
import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Uploading a proof document: the shipment's code, a photo and, at the next sync, the image. */
public class ComprobantesTest extends PruebaConServidor {

    /**
     * The shipment's GUID. The photo files are named after it, and the sync sends it without
     * braces.
     */
    private static final String GUID_ENVIO_1 = "{6A3A2B14-A5CB-3F7C-8275-16F6A932C0A1}";

    private static SubirComprobantesActivity abreComprobantes(MainActivity main) {
        main.findViewById(R.id.ll_menu_comprobantes).performClick();
        // Takes the intent the menu tap recorded; the request code must be the proof-upload one.
        ShadowActivity.IntentForResult abierta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_COMPROBANTES, abierta.requestCode);
        return Robolectric.buildActivity(SubirComprobantesActivity.class, abierta.intent).setup().get();
    }

    /** A code typed or read by a hardware scanner; waits for the server's answer. */
    private void lee(SubirComprobantesActivity comprobantes, String codigo) {
        int llamadas = servidor.calls("SubirComprobante").size();
        // Resetting the toasts means any toast found afterwards belongs to this reading.
        ShadowToast.reset();
        ((EditText) comprobantes.findViewById(R.id.et_codigo)).setText(codigo);
        // The reading counts as done once a new call is recorded and either a toast appears or the
        // label leaves its "..." placeholder.
        esperaHasta(() -> servidor.calls("SubirComprobante").size() > llamadas
                && (ShadowToast.getLatestToast() != null || !texto(comprobantes, R.id.tv_envio_lectura).equals("...")));
    }

    /** What the camera app does: writes the photo where the app asked it to. */
    private static void haceFoto(String prefijo) throws Exception {
        // The camera's temporary file starts with the GUID but is not yet the final GUID.jpeg.
        File[] temporales = SincComprobantes.getDirImagenes().listFiles((dir, nombre) -> nombre.startsWith(prefijo) && !nombre.equals(prefijo + ".jpeg"));
        // Exactly one temporary file is expected, so the photo goes where the screen asked for it.
        assertEquals(1, temporales.length);
        // Writes a 640x480 image into that file.
        guardaImagen(temporales[0], 640, 480);
    }

    @Test
    public void subirUnaFotoComoComprobante() throws Exception {
        instalaCamara();
        MainActivity main = entraRepartidor();
        SubirComprobantesActivity comprobantes = abreComprobantes(main);

        lee(comprobantes, "000001000000000100128001");
        assertEquals("000001000000000100128001", texto(comprobantes, R.id.tv_envio_lectura));
        assertEquals("000001000000000100128001", servidor.calls("SubirComprobante").get(0).get("strCodEnv"));
        // The capture action appears only after the server accepts the shipment.
        assertEquals(View.VISIBLE, comprobantes.findViewById(R.id.ic_accion_captura_libre).getVisibility());

        comprobantes.findViewById(R.id.ic_accion_captura_libre).performClick();
        ShadowActivity.IntentForResult camara = shadowOf(comprobantes).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        assertEquals(711, camara.requestCode);
        // The capture intent must carry EXTRA_OUTPUT, the target that haceFoto fills in.
        assertNotNull(camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        haceFoto(GUID_ENVIO_1);
        // An OK result shows the accept action and leaves the image under its final name.
        shadowOf(comprobantes).receiveResult(camara.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, comprobantes.findViewById(R.id.ic_accion_aceptar).getVisibility());
        File imagen = new File(SincComprobantes.getDirImagenes(), GUID_ENVIO_1 + ".jpeg");
        assertTrue(imagen.exists());

        comprobantes.findViewById(R.id.ic_accion_aceptar).performClick();
        assertEquals("Comprobante grabado correctamente", ultimoToast());
        // The row is stored for the logged-in user 00001 and agency 000001.
        assertEquals(1, cuenta("select count(*) from SINC_COMPROBANTES where U_GUID = '" + GUID_ENVIO_1
                + "' and V_COD_USU = '00001' and V_COD_AGE = '000001'"));
        // After saving, the label goes back to "..." for the next reading.
        assertEquals("...", texto(comprobantes, R.id.tv_envio_lectura));

        // The next sync sends the image
        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
        List<Map<String, String>> recibidos = servidor.received("SINC_COMPROBANTES");
        assertEquals(1, recibidos.size());
        assertEquals(sinLlaves(GUID_ENVIO_1), recibidos.get(0).get("U_GUID"));
        // The received row carries a non-empty image.
        assertFalse(recibidos.get(0).get("T_IMAGEN").isEmpty());
    }

    @Test
    public void codigosQueNoSeAceptan() {
        MainActivity main = entraRepartidor();
        SubirComprobantesActivity comprobantes = abreComprobantes(main);

        lee(comprobantes, "000001000000009900128000");
        assertEquals("No se ha encontrado el envío indicado", ultimoToast());
        // An unknown shipment gets a toast, and the capture action stays hidden.
        assertEquals(View.GONE, comprobantes.findViewById(R.id.ic_accion_captura_libre).getVisibility());

        // Only letters and digits go to the server
        ((EditText) comprobantes.findViewById(R.id.et_codigo)).setText("000001-00000001-00128001");
        assertEquals("Código no válido", ultimoToast());
        // The call count is still 1: the hyphenated code was refused on the device and never sent.
        assertEquals(1, servidor.calls("SubirComprobante").size());
    }
}
