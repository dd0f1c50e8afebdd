/*
 * Robolectric tests of grouped signing from the delivery list. Rows are checked by list item
 * clicks, the "Firmar" action opens FirmaAgrupadaActivity, and firmaYGuarda drives its two taps on
 * the save button: the first reveals the receiver panel and the second saves. The first test reads
 * the local SINC_ tables to check that every signed item gets its own delivery row and the same
 * signature trace, then checks what the server receives after synchronizing. The second test
 * checks that an invalid DNI saves nothing, and that a pick-up whose delivery row can't be written
 * has its signature removed again.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** One signature for the shipments and pick-ups checked in the list. */
public class FirmaAgrupadaTest extends PruebaDeReparto {

    /** Taps the row outside its data, where its check is. */
    private static void marca(RepartosListActivity lista, String codigo) {
        // The row's position is looked up by its code, and the click passes the row view, that
        // position and the adapter's id for it, as a real tap on the list would.
        ListView lv = lista.findViewById(R.id.lv_repartos);
        int posicion = posicion(lista, codigo);
        lv.performItemClick(fila(lista, codigo), posicion, lv.getAdapter().getItemId(posicion));
    }

    /** Checks those rows and taps "Firmar". */
    private static FirmaAgrupadaActivity firmaAgrupada(RepartosListActivity lista, String... codigos) {
        // Every code is tapped, including rows with no visible check, so a test can show that such
        // a row is left out of the group.
        for (String codigo : codigos) {
            marca(lista, codigo);
        }
        lista.findViewById(R.id.accion_firma_agrupada).performClick();
        // The helper is given the expected activity class and request code for the screen that
        // "Firmar" starts.
        return abre(lista, FirmaAgrupadaActivity.class, Constantes.RESULT_FIRMA_AGRUPADA);
    }

    /** Signs, taps the first "Aceptar", fills the receiver's data and taps it again. */
    private static void firmaYGuarda(FirmaAgrupadaActivity firma, String receptor, String dni) {
        firma(firma.findViewById(R.id.signatureView), 2, 10);
        // The first tap on save only opens the acceptance panel; the assert checks that it is
        // showing before the receiver's name and DNI are typed into it.
        firma.findViewById(R.id.ic_accion_guardar_firma).performClick();
        assertEquals(View.VISIBLE, firma.findViewById(R.id.rl_acepta_firma).getVisibility());
        ((EditText) firma.findViewById(R.id.et_receptor)).setText(receptor);
        ((EditText) firma.findViewById(R.id.et_dni)).setText(dni);
        // The same button, tapped again with the panel open, is what saves.
        firma.findViewById(R.id.ic_accion_guardar_firma).performClick();
    }

    @Test
    public void unaFirmaEntregaLosEnviosYRecogidasMarcados() {
        // Marking shipment 3 with B_RETORNO is what makes the return reminder appear after saving.
        cambiaEnvio("0000000003", "B_RETORNO", "True");
        entraRepartidor();
        String guid3 = guidDe("ENVIOS", "V_ALBARAN", "0000000003");
        String guidRecogida = guidDe("RECOGIDAS", "V_COD", RECOGIDA);
        RepartosListActivity lista = abreLista();

        // The second shipment has a parcel unread: it has no check and stays out
        assertEquals(View.GONE, fila(lista, ENVIO_2).findViewById(R.id.ch_reparto).getVisibility());
        // ENVIO_2 is passed on purpose: it is tapped but has no check, so the message must name
        // only the other three.
        FirmaAgrupadaActivity firma = firmaAgrupada(lista, ENVIO_1, ENVIO_2, ENVIO_3, RECOGIDA);
        String mensaje = texto(firma, R.id.tv_mensaje);
        assertTrue(mensaje, mensaje.contains(ENVIO_1) && mensaje.contains(ENVIO_3) && mensaje.contains(RECOGIDA));
        assertFalse(mensaje.contains(ENVIO_2));

        firmaYGuarda(firma, "Portería", "12345678Z");
        // Saving shows the reminder first, and the screen must not finish until it is
        // acknowledged.
        AlertDialog recordatorio = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Recuerde recoger retorno.\n", shadowOf(recordatorio).getMessage().toString());
        assertFalse(firma.isFinishing());
        recordatorio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button, which sets the result
        // and finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
        assertTrue(firma.isFinishing());

        // ENVIO_1 is stored with the receiver and DNI typed, delivery type F, one parcel and the
        // latitude fixed by the base test.
        assertEquals(List.of(List.of("Portería", "12345678Z", "F", "1", String.valueOf(LATITUD))),
                filas("SINC_ENTREGA_ENVIOS", "V_NOM,V_DNI,V_TIPO_ENTR,I_BUL,V_LATITUD", "U_GUID = ?", GUID_ENVIO_1));
        assertEquals(1, filas("SINC_ENTREGA_ENVIOS", "V_NOM", "U_GUID = ?", guid3).size());
        // The pick-up is stored with the receiver's name, type F and its three parcels.
        assertEquals(List.of(List.of("Portería", "F", "3")),
                filas("SINC_RECOGIDAS_REALIZADAS", "V_NOM,V_TIPO_REC,I_BUL", "U_GUID = ?", guidRecogida));
        // All three items share one trace: shipments keep it in SINC_FIRMAS and the pick-up in
        // SINC_FIRMAS_REC.
        String trazo = filas("SINC_FIRMAS", "T_FIRMA", "U_GUID = ?", GUID_ENVIO_1).get(0).get(0);
        assertFalse(trazo.isEmpty());
        assertEquals(trazo, filas("SINC_FIRMAS", "T_FIRMA", "U_GUID = ?", guid3).get(0).get(0));
        assertEquals(trazo, filas("SINC_FIRMAS_REC", "T_FIRMA", "U_GUID = ?", guidRecogida).get(0).get(0));

        // Once the result goes back to the list, it reloads with two rows left.
        devuelve(firma, lista, FirmaAgrupadaActivity.class);
        assertEquals(2, ((ListView) lista.findViewById(R.id.lv_repartos)).getAdapter().getCount());

        sincroniza();
        // Each table uploads one row per item: two shipments with two signatures, and one pick-up
        // with one signature.
        assertEquals(2, servidor.received("SINC_ENTREGA_ENVIOS").size());
        assertEquals(2, servidor.received("SINC_FIRMAS").size());
        assertEquals(1, servidor.received("SINC_RECOGIDAS_REALIZADAS").size());
        assertEquals(1, servidor.received("SINC_FIRMAS_REC").size());
    }

    @Test
    public void unDniNoValidoOUnaRecogidaQueNoSeMarcaNoDejanFirmas() {
        entraRepartidor();
        String guidRecogida = guidDe("RECOGIDAS", "V_COD", RECOGIDA);
        FirmaAgrupadaActivity firma = firmaAgrupada(abreLista(), RECOGIDA);

        // "12345678A" is rejected with the dni_no_valido toast, and no pick-up signature is
        // stored.
        firmaYGuarda(firma, "Pilar Arco", "12345678A");
        assertEquals(firma.getString(R.string.dni_no_valido), ultimoToast());
        assertEquals(0, cuenta("select count(*) from SINC_FIRMAS_REC"));

        // The pick-up was marked done meanwhile (with a photo, say): its delivery row can't be
        // written, so its signature is taken back and a later try doesn't skip it
        ContentValues realizada = new ContentValues();
        // A done row with type S already stored for this pick-up is what makes its delivery row
        // impossible to write on the retry.
        realizada.put("U_GUID", guidRecogida);
        realizada.put("V_TIPO_REC", "S");
        inserta("SINC_RECOGIDAS_REALIZADAS", realizada);
        ((EditText) firma.findViewById(R.id.et_dni)).setText("12345678Z");
        // Only the DNI changes; the receiver's name and drawn signature stay from the first try,
        // and the panel is already open, so one tap saves.
        firma.findViewById(R.id.ic_accion_guardar_firma).performClick();
        // The screen stays open with the error toast, and the signature row written for the
        // pick-up has been removed again.
        assertFalse(firma.isFinishing());
        assertTrue(ultimoToast(), ultimoToast().contains("no se ha podido marcar como entregada"));
        assertEquals(0, cuenta("select count(*) from SINC_FIRMAS_REC"));
    }
}
