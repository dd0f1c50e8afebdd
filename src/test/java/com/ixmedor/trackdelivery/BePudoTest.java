/*
 * Tests for delivery at a PUDO point. When the item belongs to a point, the Entregar action of a
 * shipment or pick-up detail opens BePudoActivity. There each item of the point is ticked off by
 * reading it, and a code dialog sends the whole delivery to RealizaRepartoPuntoPudo. The helpers
 * build on each other. entraRepartidor4 turns the feature on in the server data before logging in.
 * detalle and entregar give the detail screen and the intent its action starts. abrePunto chains
 * them and returns a controller, so a test can recreate the screen. Because the delivery finishes
 * asynchronously, the dialog helpers poll the fragment manager and the latest alert dialog. estado
 * reads the local database to check the states that the closing sync brings.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Delivery at a PUDO point: from the shipment's detail to the point's screen, its readings and its code. */
public class BePudoTest extends PruebaConServidor {

    /**
     * The point's identifier, as the intents and the server call carry it.
     */
    private static final String ID_PUDO = "5f0c6a2e-8d41-4b7a-9c3e-2a1b0d9e7f64";

    /** Courier 00004 (shipments 0000000021-22 and pick-up 0100000004 at point P001), PUDO delivery enabled. */
    private void entraRepartidor4() {
        // A general variable that enables PUDO delivery. It is added to the server data before
        // logging in, so it is already there on the first screen.
        Map<String, String> habilitada = new HashMap<>();
        habilitada.put("V_NOM", "HabEntrPudoMov");
        habilitada.put("V_VALOR", "True");
        servidor.addRow("VAR_GEN", habilitada);
        entra(false, "000001", "00004", "rep4");
    }

    /** The shipment's detail as the list opens it, and what its "Entregar" starts. */
    private static ShadowActivity.IntentForResult entregar(DetalleEnvioActivity detalle) {
        detalle.findViewById(R.id.accion_entregar_envio).performClick();
        // Robolectric records the started intent instead of launching it; the next call takes it
        // from the queue.
        return shadowOf(detalle).getNextStartedActivityForResult();
    }

    private DetalleEnvioActivity detalle(String codigo) {
        Intent intent = new Intent(app, DetalleEnvioActivity.class);
        intent.putExtra("envio", codigo);
        intent.putExtra("verBtnEntregar", true);
        // setup() takes the activity through create, start and resume, so its views are ready to
        // click.
        return Robolectric.buildActivity(DetalleEnvioActivity.class, intent).setup().get();
    }

    private ActivityController<BePudoActivity> abrePunto() {
        ShadowActivity.IntentForResult abierta = entregar(detalle("0000010000000021"));
        // Returns the controller, not the activity, so that a test can call recreate() later.
        return Robolectric.buildActivity(BePudoActivity.class, abierta.intent).setup();
    }

    /** A reading typed (or from a hardware scanner) ending in Enter. */
    private static void lee(BePudoActivity pudo, String codigo) {
        ((EditText) pudo.findViewById(R.id.et_bepudo_lectura)).setText(codigo + "\n");
    }

    /** Taps "Entregar", types the point's code in the dialog and accepts it. */
    private static void escribeCodigo(BePudoActivity pudo, String codigo) {
        // Opens the point-code dialog; aceptaCodigo then fills it in.
        pudo.findViewById(R.id.ic_accion_entregar).performClick();
        aceptaCodigo(pudo, codigo);
    }

    /** Types the point's code in the dialog that is open and accepts it. */
    private static void aceptaCodigo(BePudoActivity pudo, String codigo) {
        // The dialog is a DialogFragment, so the wait is for it to reach the fragment manager.
        esperaHasta(() -> !pudo.getSupportFragmentManager().getFragments().isEmpty());
        // Expects the dialog to be the only fragment, so it takes the first one.
        DialogFragment dialogo = (DialogFragment) pudo.getSupportFragmentManager().getFragments().get(0);
        ((EditText) dialogo.requireView().findViewById(R.id.et_popup_bepudo_codigo)).setText(codigo);
        dialogo.requireView().findViewById(R.id.ib_popup_bepudo_aceptar).performClick();
        // Accepting dismisses the dialog; waiting for the fragment list to empty keeps later steps
        // from racing it.
        esperaHasta(() -> pudo.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** Waits for the task's closing dialog (not its progress dialog), other than the one given. */
    private static AlertDialog esperaDialogo(AlertDialog anterior) {
        // ProgressDialog extends AlertDialog, so it is excluded by type. Excluding the dialog
        // passed in keeps an earlier error dialog from matching again.
        esperaHasta(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != anterior
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String estado(String tabla, String where) {
        // Concatenates the table and the condition into a raw query. Only the first row's first
        // column is read, so at least one matching row is expected.
        Cursor c = PDACliente.getInstanceDBAdapter(app).open(false).query("select V_COD_TIPO_EST from " + tabla + " where " + where);
        c.moveToFirst();
        String estado = c.getString(0);
        c.close();
        // Closes the shared adapter obtained through getInstanceDBAdapter, so it is not left open
        // for the screens under test.
        PDACliente.getInstanceDBAdapter(app).close();
        return estado;
    }

    @Test
    public void entregarEnUnPuntoPudo() {
        entraRepartidor4();

        // A shipment without a point keeps the ordinary delivery; the point's pick-up opens the point too
        assertEquals(EntregaRepartoActivity.class.getName(), entregar(detalle("0000010000000024")).intent.getComponent().getClassName());
        Intent intentRecogida = new Intent(app, DetalleRecogidaActivity.class);
        intentRecogida.putExtra("recogida", "0100000004");
        intentRecogida.putExtra("verBtnEntregar", true);
        DetalleRecogidaActivity recogida = Robolectric.buildActivity(DetalleRecogidaActivity.class, intentRecogida).setup().get();
        recogida.findViewById(R.id.accion_entregar_recogida).performClick();
        ShadowActivity.IntentForResult desdeRecogida = shadowOf(recogida).getNextStartedActivityForResult();
        assertEquals(BePudoActivity.class.getName(), desdeRecogida.intent.getComponent().getClassName());
        // A pick-up at the point opens the point's screen with the same point id.
        assertEquals(ID_PUDO, desdeRecogida.intent.getStringExtra("idPudo"));

        DetalleEnvioActivity detalle = detalle("0000010000000021");
        ShadowActivity.IntentForResult abierta = entregar(detalle);
        assertEquals(BePudoActivity.class.getName(), abierta.intent.getComponent().getClassName());
        // The request code lets the detail screen handle the point's result.
        assertEquals(Constantes.RESULT_BEPUDO, abierta.requestCode);
        assertEquals("P001", abierta.intent.getStringExtra("codPudo"));
        assertEquals(ID_PUDO, abierta.intent.getStringExtra("idPudo"));
        BePudoActivity pudo = Robolectric.buildActivity(BePudoActivity.class, abierta.intent).setup().get();

        // Two shipments (the one channelled to the point too) and the pick-up, read one by one
        assertEquals("2", texto(pudo, R.id.tv_bepudo_sin_leer_envios));
        assertEquals("1", texto(pudo, R.id.tv_bepudo_sin_leer_recogidas));
        lee(pudo, "000001000000002100128007");
        lee(pudo, "000001000000002200128008");
        // The third reading is the pick-up's code; the counters below reach zero and the list
        // holds all three items.
        lee(pudo, "0000010000000023");
        assertEquals("0", texto(pudo, R.id.tv_bepudo_sin_leer_envios));
        assertEquals("0", texto(pudo, R.id.tv_bepudo_sin_leer_recogidas));
        assertEquals(3, ((ListView) pudo.findViewById(R.id.lv_bepudo_listado)).getAdapter().getCount());

        // Sync count before delivering; a higher count later proves the delivery triggered a sync.
        int sincronizaciones = servidor.calls("SincPDA").size();
        // The code typed in the point's dialog, sent below as strTOTP.
        escribeCodigo(pudo, "48213076");
        AlertDialog realizado = esperaDialogo(null);
        assertEquals("\nReparto realizado correctamente", shadowOf(realizado).getMessage().toString());

        Map<String, String> llamada = servidor.calls("RealizaRepartoPuntoPudo").get(0);
        assertEquals("P001", llamada.get("strCodPudo"));
        assertEquals(ID_PUDO, llamada.get("strIdPudo"));
        assertEquals("48213076", llamada.get("strTOTP"));
        // The JSON of delivered items includes the third reading's code.
        assertTrue(llamada.get("strJsonRep").contains("\"strCodRep\":\"0000010000000023\""));
        // The blocking sync has brought the new states
        assertTrue(servidor.calls("SincPDA").size() > sincronizaciones);
        // Shipments delivered at a point end in EPUD; the pick-up ends in ENTR.
        assertEquals("EPUD", estado("ENVIOS", "V_ALBARAN = '0000000021'"));
        assertEquals("EPUD", estado("ENVIOS", "V_ALBARAN = '0000000022'"));
        assertEquals("ENTR", estado("RECOGIDAS", "V_COD = '0100000004'"));

        // Accepting the success dialog finishes the screen with RESULT_OK after the main looper
        // runs.
        realizado.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(pudo).getResultCode());
        assertTrue(pudo.isFinishing());

        // The detail closes in turn, so that the list reloads
        shadowOf(detalle).receiveResult(abierta.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(detalle).getResultCode());
        assertTrue(detalle.isFinishing());
    }

    @Test
    public void elCodigoSeValidaYTrasCaducarLaSesionSeReintenta() {
        entraRepartidor4();
        // The controller is kept so the screen can be recreated with the dialog open.
        ActivityController<BePudoActivity> punto = abrePunto();
        BePudoActivity pudo = punto.get();

        pudo.findViewById(R.id.ic_accion_entregar).performClick();
        // Entregar with nothing read is refused with a toast.
        assertEquals("Debe leer al menos un envío", ultimoToast());
        lee(pudo, "000001000000009900128000");
        // A label not among the point's items is refused and not counted.
        assertEquals("Código no encontrado", ultimoToast());
        lee(pudo, "000001000000002100128007");

        // Eight characters are all the dialog checks; the server refuses another point's code
        escribeCodigo(pudo, "73920461");
        AlertDialog error = esperaDialogo(null);
        assertEquals("Se ha actualizado el listado.\n\nEl código del punto no es válido.", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the refusal the reading is kept, and the shipment is still AREP both on the server
        // and locally.
        assertEquals("1", texto(pudo, R.id.tv_bepudo_leidos_envios));
        assertEquals("AREP", filaEnServidor("ENVIOS", "V_ALBARAN", "0000000021").get("V_COD_TIPO_EST"));
        assertEquals("AREP", estado("ENVIOS", "V_ALBARAN = '0000000021'"));

        // An expired session, and the screen turned with the dialog open: the rebuilt dialog
        // sends the same delivery again after one reconnection
        servidor.expireSessions();
        int logins = servidor.calls("LoginMovilidad").size();
        pudo.findViewById(R.id.ic_accion_entregar).performClick();
        // recreate() rebuilds the activity while the dialog is open; the code goes into the
        // rebuilt dialog.
        aceptaCodigo(punto.recreate().get(), "48213076");
        // Passes the earlier error dialog so that it cannot be mistaken for the new result.
        AlertDialog realizado = esperaDialogo(error);
        assertEquals("\nReparto realizado correctamente", shadowOf(realizado).getMessage().toString());
        List<Map<String, String>> llamadas = servidor.calls("RealizaRepartoPuntoPudo");
        // Three calls: the refused code, the attempt that met the expired session, and its retry.
        // The retry repeats the same parameters after exactly one new login.
        assertEquals(3, llamadas.size());
        assertEquals(llamadas.get(1), llamadas.get(2));
        assertEquals(logins + 1, servidor.calls("LoginMovilidad").size());
        assertEquals("EPUD", estado("ENVIOS", "V_ALBARAN = '0000000021'"));
    }
}
