package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixmedor.trackdelivery.entidades.SincComprobantes;
import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Uploading a proof document: the shipment's code, a photo and, at the next sync, the image. */
public class ComprobantesTest extends PruebaConServidor {

    private static final String GUID_ENVIO_1 = "{6A3A2B14-A5CB-3F7C-8275-16F6A932C0A1}";

    private MainActivity entraRepartidor() {
        LoginActivity login = abreLogin().get();
        login(login, false, "000001", "00001", "rep1", false);
        assertEquals(MainActivity.class.getName(), siguientePantalla(login).getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SubirComprobantesActivity abreComprobantes(MainActivity main) {
        main.findViewById(R.id.ll_menu_comprobantes).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_COMPROBANTES, abierta.requestCode);
        return Robolectric.buildActivity(SubirComprobantesActivity.class, abierta.intent).setup().get();
    }

    /** A code typed or read by a hardware scanner; waits for the server's answer. */
    private void lee(SubirComprobantesActivity comprobantes, String codigo) {
        int llamadas = servidor.calls("SubirComprobante").size();
        ShadowToast.reset();
        ((EditText) comprobantes.findViewById(R.id.et_codigo)).setText(codigo);
        esperaHasta(() -> servidor.calls("SubirComprobante").size() > llamadas
                && (ShadowToast.getLatestToast() != null || !texto(comprobantes, R.id.tv_envio_lectura).equals("...")));
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String textoToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** The host has no camera app: one that answers ACTION_IMAGE_CAPTURE. */
    private void instalaCamara() throws Exception {
        // FileProvider keeps the folders of the first test that used it; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();

        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "com.android.camera";
        camara.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
    }

    /** What the camera app does: writes the photo where the app asked it to. */
    private static void haceFoto(String prefijo) throws Exception {
        File[] temporales = SincComprobantes.getDirImagenes().listFiles((dir, nombre) -> nombre.startsWith(prefijo) && !nombre.equals(prefijo + ".jpeg"));
        assertEquals(1, temporales.length);
        try (FileOutputStream salida = new FileOutputStream(temporales[0])) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
    }

    private int cuenta(String sql) {
        Cursor c = PDACliente.getInstanceDBAdapter(app).open(false).query(sql);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        PDACliente.getInstanceDBAdapter(app).close();
        return total;
    }

    @Test
    public void subirUnaFotoComoComprobante() throws Exception {
        instalaCamara();
        MainActivity main = entraRepartidor();
        SubirComprobantesActivity comprobantes = abreComprobantes(main);

        lee(comprobantes, "000001000000000100128001");
        assertEquals("000001000000000100128001", texto(comprobantes, R.id.tv_envio_lectura));
        assertEquals("000001000000000100128001", servidor.calls("SubirComprobante").get(0).get("strCodEnv"));
        assertEquals(View.VISIBLE, comprobantes.findViewById(R.id.ic_accion_captura_libre).getVisibility());

        comprobantes.findViewById(R.id.ic_accion_captura_libre).performClick();
        ShadowActivity.IntentForResult camara = shadowOf(comprobantes).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        assertEquals(711, camara.requestCode);
        assertNotNull(camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        haceFoto(GUID_ENVIO_1);
        shadowOf(comprobantes).receiveResult(camara.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, comprobantes.findViewById(R.id.ic_accion_aceptar).getVisibility());
        File imagen = new File(SincComprobantes.getDirImagenes(), GUID_ENVIO_1 + ".jpeg");
        assertTrue(imagen.exists());

        comprobantes.findViewById(R.id.ic_accion_aceptar).performClick();
        assertEquals("Comprobante grabado correctamente", textoToast());
        assertEquals(1, cuenta("select count(*) from SINC_COMPROBANTES where U_GUID = '" + GUID_ENVIO_1
                + "' and V_COD_USU = '00001' and V_COD_AGE = '000001'"));
        assertEquals("...", texto(comprobantes, R.id.tv_envio_lectura));

        // The next sync sends the image
        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
        List<Map<String, String>> recibidos = servidor.received("SINC_COMPROBANTES");
        assertEquals(1, recibidos.size());
        assertEquals(GUID_ENVIO_1.replace("{", "").replace("}", ""), recibidos.get(0).get("U_GUID"));
        assertFalse(recibidos.get(0).get("T_IMAGEN").isEmpty());
    }

    @Test
    public void codigosQueNoSeAceptan() {
        MainActivity main = entraRepartidor();
        SubirComprobantesActivity comprobantes = abreComprobantes(main);

        lee(comprobantes, "000001000000009900128000");
        assertEquals("No se ha encontrado el envío indicado", textoToast());
        assertEquals(View.GONE, comprobantes.findViewById(R.id.ic_accion_captura_libre).getVisibility());

        // Only letters and digits go to the server
        ((EditText) comprobantes.findViewById(R.id.et_codigo)).setText("000001-00000001-00128001");
        assertEquals("Código no válido", textoToast());
        assertEquals(1, servidor.calls("SubirComprobante").size());
    }
}
