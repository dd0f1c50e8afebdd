/*
 * Tests the delivery screen as a courier reaches it: list, then the detail screen of a shipment,
 * pick-up or urban service, then EntregaRepartoActivity. Each test logs in, moves down that chain
 * with the shared helpers, fills the screen and taps deliver. It then checks the rows written to
 * the SINC_ tables and, after a sync, what the fake server received. The cases cover signature,
 * stamp capture from synthetic camera frames, irregular stamps, photos, mailbox delivery, partial
 * delivery, and the PIN, DNI and name rules each shipment can require. Three local helpers support
 * this: recibido finds a sent row by GUID, etiqueta draws a camera frame, and pideSelloIrregular
 * answers for the capture screen.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.oned.Code128Writer;
import com.ixmedor.trackdelivery.entidades.SincDocCap;
import com.ixmedor.trackdelivery.layouts.MyJavaCameraView;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Delivering from the list: signature, stamp, photo, mailbox and partial delivery, and the rules they rest on. */
public class EntregaRepartoTest extends PruebaDeReparto {

    /**
     * Returns the first row the server received for table nodo whose U_GUID matches the GUID as
     * sinLlaves gives it, or null. Callers that call get on the result therefore fail with a
     * NullPointerException if nothing was sent.
     */
    private Map<String, String> recibido(String nodo, String guid) {
        for (Map<String, String> fila : servidor.received(nodo)) {
            if (sinLlaves(guid).equals(fila.get("U_GUID"))) {
                return fila;
            }
        }
        return null;
    }

    /** From the list to the delivery screen of a shipment, through its detail screen's button. */
    private EntregaRepartoActivity abreEntregaEnvio(RepartosListActivity lista, String codigo, int boton) {
        // Only for shipments: it uses DetalleEnvioActivity and the RESULT_DETALLE_REPARTO and
        // RESULT_ENTREGAR_REPARTOS codes. Pick-ups and urban services use other classes and codes.
        DetalleEnvioActivity detalle = abreDetalle(lista, codigo, DetalleEnvioActivity.class, Constantes.RESULT_DETALLE_REPARTO);
        detalle.findViewById(boton).performClick();
        return abre(detalle, EntregaRepartoActivity.class, Constantes.RESULT_ENTREGAR_REPARTOS);
    }

    private static void escribe(Activity pantalla, int campo, String texto) {
        ((EditText) pantalla.findViewById(campo)).setText(texto);
    }

    private static void entrega(EntregaRepartoActivity entrega) {
        entrega.findViewById(R.id.accion_entregar_reparto).performClick();
    }

    @Test
    public void firmaLaEntregaDeUnEnvioUnaRecogidaYUnServicioUrbano() {
        entraRepartidor();
        RepartosListActivity lista = abreLista();
        ListView lv = lista.findViewById(R.id.lv_repartos);
        // The list starts with five items. It drops to four after the shipment and to two after
        // the pick-up and the urban service.
        assertEquals(5, lv.getAdapter().getCount());

        // Shipment: receiver and signature
        DetalleEnvioActivity detalle = abreDetalle(lista, ENVIO_1, DetalleEnvioActivity.class, Constantes.RESULT_DETALLE_REPARTO);
        detalle.findViewById(R.id.accion_entregar_envio).performClick();
        EntregaRepartoActivity entrega = abre(detalle, EntregaRepartoActivity.class, Constantes.RESULT_ENTREGAR_REPARTOS);
        escribe(entrega, R.id.et_entregar_reparto_receptor, "Luis Martín");
        firma(entrega.findViewById(R.id.signatureView), 2, 10);
        entrega(entrega);
        assertTrue(entrega.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        // The row holds the receiver, delivery type F (signature), one parcel and the device's
        // latitude.
        assertEquals(List.of(List.of("Luis Martín", "F", "1", String.valueOf(LATITUD))),
                filas("SINC_ENTREGA_ENVIOS", "V_NOM,V_TIPO_ENTR,I_BUL,V_LATITUD", "U_GUID = ?", GUID_ENVIO_1));
        assertFalse(filas("SINC_FIRMAS", "T_FIRMA", "U_GUID = ?", GUID_ENVIO_1).get(0).get(0).isEmpty());
        // Returns the delivery screen's result to the detail screen, which then finishes and
        // passes its own result to the list.
        devuelve(entrega, detalle, EntregaRepartoActivity.class);
        assertTrue(detalle.isFinishing());
        devuelve(detalle, lista, DetalleEnvioActivity.class);
        assertEquals(4, lv.getAdapter().getCount());

        // Pick-up: its parcels and weight, and a signature long enough to be kept
        String guidRecogida = guidDe("RECOGIDAS", "V_COD", RECOGIDA);
        DetalleRecogidaActivity detalleRecogida = abreDetalle(lista, RECOGIDA, DetalleRecogidaActivity.class, Constantes.RESULT_DETALLE_REPARTO);
        detalleRecogida.findViewById(R.id.accion_entregar_recogida).performClick();
        entrega = abre(detalleRecogida, EntregaRepartoActivity.class, Constantes.RESULT_REALIZAR_RECOGIDAS);
        // The parcel count comes filled in from the pick-up's data.
        assertEquals("3", ((EditText) entrega.findViewById(R.id.et_entregar_reparto_bultos)).getText().toString());
        escribe(entrega, R.id.et_entregar_reparto_receptor, "Pilar Arco");
        firma(entrega.findViewById(R.id.signatureView), 2, 40);
        entrega(entrega);
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        assertEquals(List.of(List.of("Pilar Arco", "F", "3")),
                filas("SINC_RECOGIDAS_REALIZADAS", "V_NOM,V_TIPO_REC,I_BUL", "U_GUID = ? and F_PESO = 12", guidRecogida));
        assertEquals(1, filas("SINC_FIRMAS_REC", "T_FIRMA", "U_GUID = ?", guidRecogida).size());
        devuelve(entrega, detalleRecogida, EntregaRepartoActivity.class);
        devuelve(detalleRecogida, lista, DetalleRecogidaActivity.class);

        // Urban service: no parcels, the signature goes to its own table
        String guidServicio = guidDe("SERV_URB", "V_COD_SERV", "0000001");
        DetalleServicioUrbanoActivity detalleServicio = abreDetalle(lista, "0000001", DetalleServicioUrbanoActivity.class, Constantes.RESULT_DETALLE_SERVICIO_LOCAL);
        detalleServicio.findViewById(R.id.accion_entregar_servicio).performClick();
        entrega = abre(detalleServicio, EntregaRepartoActivity.class, Constantes.RESULT_ENTREGAR_SERVICIO_LOCAL);
        assertEquals(View.GONE, entrega.findViewById(R.id.et_entregar_reparto_bultos).getVisibility());
        escribe(entrega, R.id.et_entregar_reparto_receptor, "Elena");
        firma(entrega.findViewById(R.id.signatureView), 1, 10);
        entrega(entrega);
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        // The urban service's signature goes to SINC_FIRMAS_SERV_URB, but its delivery row shares
        // SINC_ENTREGA_ENVIOS with shipments.
        assertEquals(1, filas("SINC_FIRMAS_SERV_URB", "T_FIRMA", "U_GUID = ?", guidServicio).size());
        assertEquals(1, filas("SINC_ENTREGA_ENVIOS", "V_NOM", "U_GUID = ?", guidServicio).size());
        devuelve(entrega, detalleServicio, EntregaRepartoActivity.class);
        devuelve(detalleServicio, lista, DetalleServicioUrbanoActivity.class);
        assertEquals(2, lv.getAdapter().getCount());

        // The next sync sends them and the server marks them done
        sincroniza();
        assertEquals("Luis Martín", recibido("SINC_ENTREGA_ENVIOS", GUID_ENVIO_1).get("V_NOM"));
        assertNotNull(recibido("SINC_ENTREGA_ENVIOS", guidServicio));
        assertNotNull(recibido("SINC_FIRMAS", GUID_ENVIO_1));
        assertNotNull(recibido("SINC_FIRMAS_REC", guidRecogida));
        assertNotNull(recibido("SINC_FIRMAS_SERV_URB", guidServicio));
        assertEquals("Pilar Arco", recibido("SINC_RECOGIDAS_REALIZADAS", guidRecogida).get("V_NOM"));
        // After the sync the shipment comes back from the server in state ENTR.
        assertEquals(1, filas("ENVIOS", "U_GUID", "U_GUID = ? and V_COD_TIPO_EST = 'ENTR'", GUID_ENVIO_1).size());
        // All three pending tables are emptied once the sync has sent them.
        assertEquals(0, cuenta("select count(*) from SINC_ENTREGA_ENVIOS") + cuenta("select count(*) from SINC_FIRMAS")
                + cuenta("select count(*) from SINC_RECOGIDAS_REALIZADAS"));
        // The service is delivered to its receiver and comes back so: it stays off the list
        assertEquals("Elena", filaEnServidor("SERV_URB", "V_COD_SERV", "0000001").get("V_NOM_ENTR"));
        assertEquals(1, filas("SERV_URB", "U_GUID", "U_GUID = ? and V_NOM_ENTR = 'Elena'", guidServicio).size());
        assertEquals(2, ((ListView) abreLista().findViewById(R.id.lv_repartos)).getAdapter().getCount());
    }

    @Test
    public void entregaConLaCapturaDelSello() throws Exception {
        entraRepartidor();
        EntregaRepartoActivity entrega = abreEntregaEnvio(abreLista(), ENVIO_1, R.id.accion_entregar_envio);

        // With a signature drawn the stamp is refused until the signature is erased
        firma(entrega.findViewById(R.id.signatureView), 1, 5);
        entrega.findViewById(R.id.accion_entregar_reparto_sello).performClick();
        assertEquals("No se puede capturar sello porque ya hay una firma realizada", ultimoToast());
        assertNull(shadowOf(entrega).getNextStartedActivityForResult());
        entrega.findViewById(R.id.accion_borrar_firma).performClick();

        entrega.findViewById(R.id.accion_entregar_reparto_sello).performClick();
        ShadowActivity.IntentForResult captura = shadowOf(entrega).getNextStartedActivityForResult();
        assertEquals(CapturaSelloActivity.class.getName(), captura.intent.getComponent().getClassName());
        assertEquals(Constantes.RESULT_CAPTURAR_SELLO_MARCAS, captura.requestCode);
        assertEquals(ENVIO_1, captura.intent.getStringExtra("envio"));
        assertEquals(GUID_ENVIO_1, captura.intent.getStringExtra("guid"));
        // Irregular stamps are allowed for this shipment. For an acuse shipment the same extra is
        // false.
        assertTrue(captura.intent.getBooleanExtra("boPermiteSelloIrr", false));

        // The phone held sideways, its camera previewing at 1280x720; the capture screen's example dismissed
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
        Camera camara = Camera.open();
        shadowOf(camara.getParameters()).addSupportedPreviewSize(1280, 720);
        // The preview size is set on the shadow camera before the screen opens it. Releasing the
        // camera leaves it free for the screen.
        camara.release();
        ActivityController<CapturaSelloActivity> control = Robolectric.buildActivity(CapturaSelloActivity.class, comoEnElDispositivo(captura.intent)).setup();
        CapturaSelloActivity lector = control.get();
        toca(lector.findViewById(R.id.entendido));
        MyJavaCameraView vista = lector.findViewById(R.id.captura_sello_activity_jsv);
        // Emitting the surface change with the view's size lets the view start its camera.
        shadowOf(vista).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, vista.getWidth(), vista.getHeight());
        ShadowCamera enUso = shadowOf(vista.getCamera());

        // The camera shows another shipment's label, then the shipment's own
        byte[] otra = etiqueta(ENVIO_2);
        // The frame is handled outside the callback, so the same frame is fed until the screen
        // shows that the code is wrong.
        esperaHasta(() -> {
            enUso.invokePreviewCallback(otra);
            return texto(lector, R.id.tv_progress_codigo).equals("Código incorrecto: " + ENVIO_2);
        });
        byte[] suya = etiqueta(ENVIO_1);
        esperaHasta(() -> {
            enUso.invokePreviewCallback(suya);
            // Only the shipment's own label finishes the screen.
            return lector.isFinishing();
        });
        control.pause().stop().destroy();

        // It returns the code and the label straightened, 750x225, its top-left mark in the corner
        Intent leido = shadowOf(lector).getResultIntent();
        assertEquals(ENVIO_1, leido.getStringExtra("SCAN_RESULT"));
        File sello = new File(leido.getStringExtra("imagen"));
        // The straightened image is saved in the images folder under the shipment's GUID.
        assertEquals(new File(SincDocCap.getDirImagenes(), GUID_ENVIO_1 + ".jpeg"), sello);
        Bitmap imagen = BitmapFactory.decodeFile(sello.getPath());
        assertEquals(List.of(750, 225), List.of(imagen.getWidth(), imagen.getHeight()));
        // At (8,8), inside the top-left mark, the pixel is dark. At (375,20), on the white label,
        // it is bright.
        assertTrue(Color.red(imagen.getPixel(8, 8)) < 64 && Color.red(imagen.getPixel(375, 20)) > 192);
        // Hands the capture result to the delivery screen, which then shows the stamp as one child
        // of rl_captura.
        shadowOf(entrega).receiveResult(captura.intent, shadowOf(lector).getResultCode(), leido);
        assertEquals(1, ((ViewGroup) entrega.findViewById(R.id.rl_captura)).getChildCount());

        entrega(entrega);
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        assertEquals(1, filas("SINC_DOC_CAP", "U_GUID", "U_GUID = ?", GUID_ENVIO_1).size());
        // Delivery type S marks the stamp, and no signature row is written.
        assertEquals("S", filas("SINC_ENTREGA_ENVIOS", "V_TIPO_ENTR", "U_GUID = ?", GUID_ENVIO_1).get(0).get(0));
        assertEquals(0, cuenta("select count(*) from SINC_FIRMAS"));

        sincroniza();
        assertFalse(recibido("SINC_DOC_CAP", GUID_ENVIO_1).get("T_IMAGEN").isEmpty());
        assertEquals("S", recibido("SINC_ENTREGA_ENVIOS", GUID_ENVIO_1).get("V_TIPO_ENTR"));
    }

    /**
     * A preview frame of 1280x720 (NV21, grey) of a white label on a grey table, turned a little: its four square
     * corner marks and, at its top left, the Code 128 of the code.
     */
    private static byte[] etiqueta(String codigo) {
        // The Code 128 symbol as one boolean per module: true is a black bar.
        boolean[] barras = new Code128Writer().encode(codigo);
        // NV21 size: a 1280x720 Y plane (921,600 bytes) plus half that for the interleaved chroma
        // (460,800), 1,382,400 bytes in all.
        byte[] cuadro = new byte[1280 * 720 * 3 / 2];
        // 128 is neutral chroma, so the frame is grey. Only the Y plane is overwritten below.
        Arrays.fill(cuadro, (byte) 128);
        // A rotation of 0.02 radians, about 1.15 degrees.
        double sen = Math.sin(0.02), cos = Math.cos(0.02);
        for (int y = 0; y < 720; y++) {
            for (int x = 0; x < 1280; x++) {
                // Turns each pixel into label coordinates (u,v): it rotates about the frame centre
                // (640,360) and shifts so that the centre maps to (500,170). The label spans u
                // 0..1000 and v 0..340. Example: pixel (640,360) gives u=500, v=170.
                double u = cos * (x - 640) + sen * (y - 360) + 500, v = -sen * (x - 640) + cos * (y - 360) + 170;
                // u % 954 in [8,38) holds for u 8..37 and 962..991. v % 294 in [8,38) holds for v
                // 8..37 and 302..331. Inside the label this gives four 30-unit squares, one near
                // each corner.
                boolean marca = (u % 954 >= 8 && u % 954 < 38) && (v % 294 >= 8 && v % 294 < 38);
                // The bars fill rows v 50..149 from u=60, three units per module, so module index
                // = (u-60)/3. The bounds are tested before the array is indexed.
                boolean barra = v >= 50 && v < 150 && u >= 60 && u < 60 + 3 * barras.length && barras[(int) (u - 60) / 3];
                // Outside the label is the table at 160. Marks and bars are black at 0, and the
                // rest of the label is white at 255.
                cuadro[y * 1280 + x] = (byte) (u < 0 || v < 0 || u >= 1000 || v >= 340 ? 160 : marca || barra ? 0 : 255);
            }
        }
        return cuadro;
    }

    /** Taps the stamp button and answers as the capture screen's "sin marcas" does; gives the scan it starts. */
    private static ShadowActivity.IntentForResult pideSelloIrregular(EntregaRepartoActivity entrega) {
        entrega.findViewById(R.id.accion_entregar_reparto_sello).performClick();
        ShadowActivity.IntentForResult captura = shadowOf(entrega).getNextStartedActivityForResult();
        // The result with cambia_etiqueta_sin_marcas true makes the delivery screen start the
        // irregular capture in place of the normal one.
        shadowOf(entrega).receiveResult(captura.intent, Activity.RESULT_OK, new Intent().putExtra("cambia_etiqueta_sin_marcas", true));
        ShadowActivity.IntentForResult lectura = shadowOf(entrega).getNextStartedActivityForResult();
        assertEquals(Funciones.CapturaSelloIrregularActivity.class.getName(), lectura.intent.getComponent().getClassName());
        assertEquals(Constantes.RESULT_CAPTURAR_SELLO, lectura.requestCode);
        return lectura;
    }

    @Test
    public void entregaConUnSelloIrregular() throws Exception {
        entraRepartidor();
        EntregaRepartoActivity entrega = abreEntregaEnvio(abreLista(), ENVIO_3, R.id.accion_entregar_envio);
        String guid = guidDe("ENVIOS", "V_ALBARAN", "0000000003");

        // The shipment's reminder has to be acknowledged first
        AlertDialog recordatorio = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Llamar antes de subir", shadowOf(recordatorio).getMessage().toString());
        recordatorio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recordatorio.isShowing());

        // The label read is another shipment's: its image is thrown away
        ShadowActivity.IntentForResult lectura = pideSelloIrregular(entrega);
        assertEquals(guid, lectura.intent.getStringExtra("guid"));
        File sello = new File(SincDocCap.getDirImagenes(), guid + ".jpeg");
        // Writes the image where the irregular capture would have left it, under the shipment's
        // GUID.
        guardaImagen(sello, 750, 225);
        shadowOf(entrega).receiveResult(lectura.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", ENVIO_1 + "00128001"));
        assertEquals("Se ha localizado el envio " + ENVIO_1 + " cuando se esperaba " + ENVIO_3, ultimoToast());
        assertFalse(sello.exists());

        // Its own label
        lectura = pideSelloIrregular(entrega);
        guardaImagen(sello, 750, 225);
        shadowOf(entrega).receiveResult(lectura.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", ENVIO_3 + "00128028"));
        assertEquals(1, ((ViewGroup) entrega.findViewById(R.id.rl_captura)).getChildCount());

        entrega(entrega);
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        assertEquals(1, filas("SINC_DOC_CAP", "U_GUID", "U_GUID = ?", guid).size());
        assertEquals("S", filas("SINC_ENTREGA_ENVIOS", "V_TIPO_ENTR", "U_GUID = ?", guid).get(0).get(0));
    }

    @Test
    public void laFotoDeLaRecogidaEsSuPrueba() throws Exception {
        entraRepartidor();
        String guid = guidDe("RECOGIDAS", "V_COD", RECOGIDA);
        instalaCamara();

        RepartosListActivity lista = abreLista();
        DetalleRecogidaActivity detalle = abreDetalle(lista, RECOGIDA, DetalleRecogidaActivity.class, Constantes.RESULT_DETALLE_REPARTO);
        detalle.findViewById(R.id.accion_entregar_recogida).performClick();
        EntregaRepartoActivity entrega = abre(detalle, EntregaRepartoActivity.class, Constantes.RESULT_REALIZAR_RECOGIDAS);
        escribe(entrega, R.id.et_entregar_reparto_bultos, "2");
        // The weight is typed with a decimal comma and stored as 10.5.
        escribe(entrega, R.id.et_entregar_reparto_peso, "10,5");

        entrega.findViewById(R.id.accion_realizar_foto).performClick();
        ShadowActivity.IntentForResult foto = shadowOf(entrega).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foto.intent.getAction());
        assertEquals(Constantes.RESULT_CAPTURAR_IMAGEN, foto.requestCode);

        // The camera writes the photo where it was asked to
        File tomada = new File(((Uri) foto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(SincDocCap.getDirImagenes(), tomada.getParentFile());
        guardaImagen(tomada, 1600, 1200);
        // On the result, the screen saves the photo as GUID.jpeg at 480x320 and deletes the
        // 1600x1200 original.
        shadowOf(entrega).receiveResult(foto.intent, Activity.RESULT_OK, new Intent());

        File prueba = new File(SincDocCap.getDirImagenes(), guid + ".jpeg");
        assertTrue(prueba.exists());
        assertFalse(tomada.exists());
        BitmapFactory.Options tamano = new BitmapFactory.Options();
        tamano.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(prueba.getAbsolutePath(), tamano);
        assertEquals(480, tamano.outWidth);
        assertEquals(320, tamano.outHeight);
        assertEquals(1, ((ViewGroup) entrega.findViewById(R.id.rl_captura)).getChildCount());

        entrega(entrega);
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        // A pick-up's photo goes to SINC_DOC_CAP_REC, and its type is S.
        assertEquals(1, filas("SINC_DOC_CAP_REC", "U_GUID", "U_GUID = ?", guid).size());
        assertEquals(List.of(List.of("S", "2")),
                filas("SINC_RECOGIDAS_REALIZADAS", "V_TIPO_REC,I_BUL", "U_GUID = ? and F_PESO = 10.5", guid));

        sincroniza();
        assertFalse(recibido("SINC_DOC_CAP_REC", guid).get("T_IMAGEN").isEmpty());
    }

    @Test
    public void entregaEnBuzonSinFirma() {
        // Copies the server's first shipment as shipment 5 without its U_GUID. The test then reads
        // the GUID the device holds after login.
        Map<String, String> envio = new HashMap<>(servidor.rows("ENVIOS").get(0));
        envio.put("V_ALBARAN", "0000000005");
        envio.remove("U_GUID");
        // B_ENTR_BUZON_CLI is the flag that makes the detail screen offer mailbox delivery.
        envio.put("B_ENTR_BUZON_CLI", "True");
        servidor.addRow("ENVIOS", envio);
        entraRepartidor();
        String guid = guidDe("ENVIOS", "V_ALBARAN", "0000000005");

        RepartosListActivity lista = abreLista();
        // Only the shipment whose client allows it offers the mailbox
        DetalleEnvioActivity otro = abreDetalle(lista, ENVIO_1, DetalleEnvioActivity.class, Constantes.RESULT_DETALLE_REPARTO);
        // The mailbox button's parent container is hidden for a shipment without the flag.
        assertEquals(View.GONE, ((View) otro.findViewById(R.id.accion_entregar_envio_buzon).getParent()).getVisibility());

        EntregaRepartoActivity entrega = abreEntregaEnvio(lista, "0000010000000005", R.id.accion_entregar_envio_buzon);
        EditText observaciones = entrega.findViewById(R.id.et_entregar_reparto_observaciones);
        assertEquals("Entrega en buzón", observaciones.getText().toString());
        // Mailbox delivery fixes the observation text and hides both signature and stamp.
        assertFalse(observaciones.isEnabled());
        assertEquals(View.GONE, entrega.findViewById(R.id.signatureView).getVisibility());
        assertEquals(View.GONE, entrega.findViewById(R.id.accion_entregar_reparto_sello).getVisibility());

        entrega(entrega);
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        // Delivery type B, with the fixed observation and no signature row.
        assertEquals(List.of(List.of("B", "Entrega en buzón")), filas("SINC_ENTREGA_ENVIOS", "V_TIPO_ENTR,V_OBS", "U_GUID = ?", guid));
        assertEquals(0, cuenta("select count(*) from SINC_FIRMAS"));
    }

    @Test
    public void entregaParcialConSusBultosYSuMotivo() {
        entraRepartidor();
        String guid = guidDe("ENVIOS", "V_ALBARAN", "0000000002");
        EntregaRepartoActivity entrega = abreEntregaEnvio(abreLista(), ENVIO_2, R.id.accion_entregar_envio);
        // The amount is formatted with Funciones.FloatToStr, as the screen formats it.
        assertEquals("Total: " + Funciones.FloatToStr(25.5f) + " €", texto(entrega, R.id.tv_entregar_reparto_total));

        // One of its two parcels read: a total delivery warns and offers the partial one
        escribe(entrega, R.id.et_entregar_reparto_dni, "12345678Z");
        entrega(entrega);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(entrega.getString(R.string.entrega_bultos_sin_leer), shadowOf(aviso).getMessage().toString());
        // Accepting the warning opens the partial delivery dialog rather than delivering in full.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog parcial = ShadowDialog.getLatestDialog();
        EditText bultos = parcial.findViewById(R.id.et_entrega_parcial_bultos);
        // The parcel count comes filled in with the one parcel read.
        assertEquals("1", bultos.getText().toString());
        parcial.findViewById(R.id.tv_aceptar).performClick();
        assertEquals(entrega.getString(R.string.seleccionar_motivo), ultimoToast());
        parcial.findViewById(R.id.rtspinner_motivo_parcial).performClick();
        // Item 1 of the reason list is stored as IncFaltaParcial.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        bultos.setText("0");
        parcial.findViewById(R.id.tv_aceptar).performClick();
        assertEquals(entrega.getString(R.string.indique_bultos), ultimoToast());
        // Neither refusal, no reason or zero parcels, stores a partial row.
        assertEquals(0, cuenta("select count(*) from SINC_ENTREGA_ENVIOS_PARCIAL"));

        bultos.setText("1");
        parcial.findViewById(R.id.tv_aceptar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        assertEquals(List.of(List.of("1", "IncFaltaParcial", "12345678Z", "F")),
                filas("SINC_ENTREGA_ENVIOS_PARCIAL", "I_BUL,V_MOTIVO,V_DNI,V_TIPO_ENTR", "U_GUID = ?", guid));
        // A partial delivery writes only to SINC_ENTREGA_ENVIOS_PARCIAL.
        assertEquals(0, cuenta("select count(*) from SINC_ENTREGA_ENVIOS"));

        sincroniza();
        assertEquals("IncFaltaParcial", recibido("SINC_ENTREGA_ENVIOS_PARCIAL", guid).get("V_MOTIVO"));
        // After the sync the shipment comes back in state EPAR.
        assertEquals(1, filas("ENVIOS", "U_GUID", "U_GUID = ? and V_COD_TIPO_EST = 'EPAR'", guid).size());
    }

    @Test
    public void elPinYElDniQueElEnvioPide() {
        // Makes a PIN compulsory for shipment 1, with AB12C as its PIN.
        cambiaEnvio("0000000001", "B_PIN_OBLIG", "True", "V_PIN_DNI", "AB12C");
        Map<String, String> dni = new HashMap<>();
        dni.put("V_DNI", "00000000T");
        // Adds 00000000T to the server's rejected DNIs. Its letter is correct (0 mod 23 = 0 gives
        // T), so only this list refuses it.
        servidor.addRow("VAR_GEN_DNI_NO_VALIDOS", dni);
        entraRepartidor();
        RepartosListActivity lista = abreLista();

        // PIN: required, it must match (in any case), and then a short signature is not kept
        EntregaRepartoActivity entrega = abreEntregaEnvio(lista, ENVIO_1, R.id.accion_entregar_envio);
        assertEquals(View.VISIBLE, entrega.findViewById(R.id.et_entregar_reparto_pin).getVisibility());
        escribe(entrega, R.id.et_entregar_reparto_observaciones, "Portero");
        firma(entrega.findViewById(R.id.signatureView), 1, 5);
        entrega(entrega);
        assertEquals(String.format(entrega.getString(R.string.obligatorio_pin), entrega.getString(R.string.envio)), ultimoToast());
        escribe(entrega, R.id.et_entregar_reparto_pin, "AB12D");
        entrega(entrega);
        assertEquals(entrega.getString(R.string.pin_incorrecto), ultimoToast());
        // A wrong PIN stores nothing.
        assertEquals(0, cuenta("select count(*) from SINC_ENTREGA_ENVIOS"));
        escribe(entrega, R.id.et_entregar_reparto_pin, "ab12c");
        entrega(entrega);
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        // The accepted PIN is recorded as a prefix on the observations.
        assertEquals("PIN verificado. Portero", filas("SINC_ENTREGA_ENVIOS", "V_OBS", "U_GUID = ?", GUID_ENVIO_1).get(0).get(0));
        // The signature drawn before is not stored for this PIN delivery.
        assertEquals(0, cuenta("select count(*) from SINC_FIRMAS"));

        // DNI: required, with its letter, and not one of the server's rejected ones
        entrega = abreEntregaEnvio(lista, ENVIO_2, R.id.accion_entregar_envio);
        String noValido = entrega.getString(R.string.dni_no_valido);
        entrega(entrega);
        assertEquals(entrega.getString(R.string.obligatorio_dni), ultimoToast());
        // 12345678A has the wrong letter: 12345678 mod 23 = 14, which gives Z. 00000000T is on the
        // server's list. 0000000T has only seven digits.
        String[] rechazados = {"12345678A", "00000000T", "0000000T"};
        for (String rechazado : rechazados) {
            escribe(entrega, R.id.et_entregar_reparto_dni, rechazado);
            entrega(entrega);
            // The rejected value is the assertion message, so a failure names the DNI that got
            // through.
            assertEquals(rechazado, noValido, ultimoToast());
        }

        // A foreigner's NIE passes; one of two parcels read, so it warns before the total delivery
        escribe(entrega, R.id.et_entregar_reparto_dni, "X1234567L");
        entrega(entrega);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(entrega.getString(R.string.entrega_bultos_sin_leer), shadowOf(aviso).getMessage().toString());
        // The negative answer to the warning delivers in full anyway, with the screen's parcel
        // count.
        aviso.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        assertEquals(1, filas("SINC_ENTREGA_ENVIOS", "V_DNI", "V_DNI = ?", "X1234567L").size());
    }

    @Test
    public void elNombreODniYElAcuseQueElEnvioPide() {
        // Makes name or DNI compulsory for shipment 3 and empties its delivery message, so no
        // reminder dialog appears.
        cambiaEnvio("0000000003", "B_NOM_DNI_OBLIG", "True", "V_MENS_ENTR_MOV", "");
        // Marks shipment 2 as acuse and lifts its DNI requirement.
        cambiaEnvio("0000000002", "B_ACUSE", "True", "B_DNI_OBLIG", "False");
        entraRepartidor();
        RepartosListActivity lista = abreLista();

        // Name or DNI: one of the two, and a DNI typed has to be right
        EntregaRepartoActivity entrega = abreEntregaEnvio(lista, ENVIO_3, R.id.accion_entregar_envio);
        entrega(entrega);
        assertEquals(entrega.getString(R.string.obligatorio_dni_nombre), ultimoToast());
        escribe(entrega, R.id.et_entregar_reparto_receptor, "Carmen López");
        // Seven digits and no letter are refused even though a name is given.
        escribe(entrega, R.id.et_entregar_reparto_dni, "1234567");
        entrega(entrega);
        assertEquals(entrega.getString(R.string.dni_no_valido), ultimoToast());
        // With the DNI cleared, the name alone is enough.
        escribe(entrega, R.id.et_entregar_reparto_dni, "");
        entrega(entrega);
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        assertEquals("Carmen López", filas("SINC_ENTREGA_ENVIOS", "V_NOM", null).get(0).get(0));

        // Acuse: no signature or PIN, only a stamp capture
        entrega = abreEntregaEnvio(lista, ENVIO_2, R.id.accion_entregar_envio);
        assertEquals(View.GONE, entrega.findViewById(R.id.signatureView).getVisibility());
        assertEquals(View.VISIBLE, entrega.findViewById(R.id.accion_entregar_reparto_sello).getVisibility());
        entrega(entrega);
        assertEquals(entrega.getString(R.string.realizar_sello), ultimoToast());
        // The one row is shipment 3's. The acuse shipment without a stamp stored nothing.
        assertEquals(1, cuenta("select count(*) from SINC_ENTREGA_ENVIOS"));
        entrega.findViewById(R.id.accion_entregar_reparto_sello).performClick();
        // Acuse shipments do not allow an irregular stamp.
        assertFalse(shadowOf(entrega).getNextStartedActivityForResult().intent.getBooleanExtra("boPermiteSelloIrr", true));
    }

    @Test
    public void conTodosLosBultosLeidosLaParcialOfreceLaTotal() {
        for (String bulto : new String[]{"001", "002"}) {
            Map<String, String> lectura = new HashMap<>();
            lectura.put("_REP", "00001");
            lectura.put("_AGE", "000001");
            lectura.put("V_COD_AGE_CARGO", "000001");
            lectura.put("V_COD_AGE_ORI", "000002");
            lectura.put("V_ALBARAN", "0000000002");
            lectura.put("V_BUL", bulto);
            // The server already holds readings of both parcels, 001 and 002, of shipment 2 for
            // this courier, so after login every parcel counts as read.
            servidor.addRow("ENV_TRAZ_REP", lectura);
        }
        entraRepartidor();
        EntregaRepartoActivity entrega = abreEntregaEnvio(abreLista(), ENVIO_2, R.id.accion_entregar_envio);
        assertEquals("2", ((EditText) entrega.findViewById(R.id.et_entregar_reparto_bultos)).getText().toString());
        escribe(entrega, R.id.et_entregar_reparto_dni, "12345678Z");

        entrega.findViewById(R.id.accion_entregar_reparto_parcial).performClick();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(entrega.getString(R.string.entrega_bultos_leidos), shadowOf(aviso).getMessage().toString());
        // Accepting the offer delivers in full with two parcels, and no partial row is written.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        assertEquals("2", filas("SINC_ENTREGA_ENVIOS", "I_BUL", null).get(0).get(0));
        assertEquals(0, cuenta("select count(*) from SINC_ENTREGA_ENVIOS_PARCIAL"));
    }
}
