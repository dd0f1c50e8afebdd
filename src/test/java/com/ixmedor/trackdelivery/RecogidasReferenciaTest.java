/*
 * Tests the screen that gathers pick-ups by reference and the screen that marks them all done with
 * one signature. A reference the phone does not have asks for confirmation, then calls
 * AsignaRecogidaRef and stores the pick-up the server returns. A reference the phone already has
 * is added to the list without a server call. Accepting opens the entry screen for the whole list.
 * Its result goes back to the list screen, which shows a toast and empties the list.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** Pick-ups taken by their 30-character reference and done with one signature. */
public class RecogidasReferenciaTest extends PruebaConServidor {

    /** Only on the server, assignable by reference (pick-up 0100000002). */
    private static final String REF_SERVIDOR = "RC0000010000000000000000000001";
    /** Already the courier's, added to the server's data before the first sync. */
    private static final String REF_LOCAL = "RC0000010000000000000000000003";

    /** The courier, with a pick-up of his own that can be taken by reference (REF_LOCAL). */
    @Override
    protected MainActivity entraRepartidor() {
        // The row goes into the server data before login so the login sync downloads it as the
        // courier's own pick-up; B_PERM_REC_REF set to True lets it be taken by reference.
        Map<String, String> recogida = new HashMap<>();
        recogida.put("_REP", "00001");
        recogida.put("_AGE", "000001");
        recogida.put("V_COD", "0100000007");
        recogida.put("V_REF", REF_LOCAL);
        recogida.put("B_PERM_REC_REF", "True");
        recogida.put("V_COD_AGE_ORI", "000001");
        recogida.put("V_COD_AGE_DES", "000001");
        recogida.put("V_NOM_ORI", "Papelería Norte");
        recogida.put("I_BUL", "1");
        recogida.put("F_PESO", "1.5");
        servidor.addRow("RECOGIDAS", recogida);
        return super.entraRepartidor();
    }

    /**
     * Builds the screen from the Intent started for a result; the request code shows it was opened
     * from the home menu entry.
     */
    private static AsigRecPorRefActivity abreAsignacion(MainActivity main) {
        main.findViewById(R.id.ll_menu_asig_rec_ref).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_ASIG_REC_REF, abierta.requestCode);
        return Robolectric.buildActivity(AsigRecPorRefActivity.class, abierta.intent).setup().get();
    }

    /**
     * The list may have no adapter before any reference is read; that case counts as 0.
     */
    private static int enLista(AsigRecPorRefActivity asignacion) {
        ListView lista = asignacion.findViewById(R.id.lv_recogidas);
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getCount();
    }

    /** A reference that is not on the phone: confirms the assignment and waits for the server's answer. */
    private static void asignaPorServidor(AsigRecPorRefActivity asignacion, String referencia) {
        ((EditText) asignacion.findViewById(R.id.et_lectura_trazabilidad)).setText(referencia);
        // Setting the text alone, with no newline, is enough to raise the confirmation dialog.
        AlertDialog confirmacion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("La recogida no está asignada. ¿Desea asignársela?", shadowOf(confirmacion).getMessage().toString());
        // The call count is taken before confirming so that esperaRespuesta waits for this call
        // and not an earlier one.
        int llamadas = servidor.calls("AsignaRecogidaRef").size();
        confirmacion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperaRespuesta("AsignaRecogidaRef", llamadas);
    }

    /** One stroke of a few hundred points on the signature pad. */
    private static void firma(View firma) {
        long t = SystemClock.uptimeMillis();
        firma.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 100; i++) {
            // x runs from 11 to 110 and y cycles from 10 to 29 (10 plus i mod 20), one millisecond
            // apart, so the pad gets a long, non-straight stroke.
            firma.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10 + i, 10 + (i % 20), 0));
        }
        firma.dispatchTouchEvent(MotionEvent.obtain(t, t + 101, MotionEvent.ACTION_UP, 110, 20, 0));
    }

    @Test
    public void asignarPorReferenciaYRealizarConUnaFirma() {
        MainActivity main = entraRepartidor();
        AsigRecPorRefActivity asignacion = abreAsignacion(main);

        asignaPorServidor(asignacion, REF_SERVIDOR);
        assertEquals(1, enLista(asignacion));
        // The pick-up returned by the server is stored on the phone under its own code with the
        // reference read.
        assertEquals(1, cuenta("select count(*) from RECOGIDAS where V_COD = '0100000002' and V_REF = '" + REF_SERVIDOR + "'"));
        // A pick-up the phone already has goes to the list without asking the server
        ((EditText) asignacion.findViewById(R.id.et_lectura_trazabilidad)).setText(REF_LOCAL);
        assertEquals(2, enLista(asignacion));
        // The count is still 1 because the local reference made no call.
        assertEquals(1, servidor.calls("AsignaRecogidaRef").size());

        asignacion.findViewById(R.id.ic_accion_aceptar).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(asignacion).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_REALIZ_REC_REF, abierta.requestCode);
        EntregaRecRefActivity entrega = Robolectric.buildActivity(EntregaRecRefActivity.class, abierta.intent).setup().get();
        // The entry screen shows values for both listed pick-ups together: 3 packages and a total
        // of 12.5€.
        assertEquals("3", texto(entrega, R.id.et_entregar_reparto_bultos));
        assertEquals("12.5€", texto(entrega, R.id.tv_entregar_reparto_total));

        ((EditText) entrega.findViewById(R.id.et_entregar_reparto_receptor)).setText("Marta Gil");
        ((EditText) entrega.findViewById(R.id.et_entregar_reparto_dni)).setText("12345678Z");
        ((EditText) entrega.findViewById(R.id.et_entregar_reparto_observaciones)).setText("Dos paquetes");
        firma(entrega.findViewById(R.id.signatureView));
        // A signature left by an earlier attempt that stopped before the pick-up was marked done
        inserta("SINC_FIRMAS_REC", "U_GUID", guid("RECOGIDAS", "V_COD", "0100000007"), "T_FIRMA", "firma anterior");
        entrega.findViewById(R.id.accion_entregar_reparto).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(entrega).getResultCode());
        assertTrue(entrega.isFinishing());
        // One signature is stored per pick-up. A count of 2 across both codes means the leftover
        // row does not leave a second signature for 0100000007.
        assertEquals(2, cuenta("select count(*) from SINC_FIRMAS_REC F join RECOGIDAS R on R.U_GUID = F.U_GUID"
                + " where R.V_COD in ('0100000002', '0100000007') and length(F.T_FIRMA) > 0"));
        // Every done row copies the receiver, DNI and remarks typed once, uses type F, and keeps
        // each pick-up's own package count.
        assertEquals(2, cuenta("select count(*) from SINC_RECOGIDAS_REALIZADAS S join RECOGIDAS R on R.U_GUID = S.U_GUID"
                + " where R.V_COD in ('0100000002', '0100000007') and S.V_NOM = 'Marta Gil' and S.V_DNI = '12345678Z'"
                + " and S.V_OBS = 'Dos paquetes' and S.V_TIPO_REC = 'F' and S.I_BUL = R.I_BUL"));

        // The entry screen's result is handed back to the list screen, which clears its list.
        shadowOf(asignacion).receiveResult(abierta.intent, Activity.RESULT_OK, null);
        assertEquals("Se han marcado como realizadas las recogidas.", ultimoToast());
        assertEquals(0, enLista(asignacion));
    }

    @Test
    public void referenciasQueNoSeAsignanYDniNoValido() {
        MainActivity main = entraRepartidor();
        AsigRecPorRefActivity asignacion = abreAsignacion(main);

        asignacion.findViewById(R.id.ic_accion_aceptar).performClick();
        // Accepting an empty list only shows a toast.
        assertEquals("Debe escanear alguna referencia.", ultimoToast());

        // The server does not know it: its text is shown and nothing is stored
        asignaPorServidor(asignacion, "RC0000010000000000000000000099");
        // The server's text for an unknown reference is shown in a dialog, and nothing is added.
        assertEquals("No se ha encontrado ninguna recogida con la referencia RC0000010000000000000000000099.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, enLista(asignacion));

        // The same reference twice
        ((EditText) asignacion.findViewById(R.id.et_lectura_trazabilidad)).setText(REF_LOCAL);
        ((EditText) asignacion.findViewById(R.id.et_lectura_trazabilidad)).setText(REF_LOCAL);
        // A repeated reference is refused on the phone, so the list keeps a single row.
        assertEquals("La recogida ya está en la lista", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, enLista(asignacion));

        asignacion.findViewById(R.id.ic_accion_aceptar).performClick();
        EntregaRecRefActivity entrega = Robolectric.buildActivity(EntregaRecRefActivity.class,
                shadowOf(asignacion).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) entrega.findViewById(R.id.et_entregar_reparto_dni)).setText("12345678A");
        entrega.findViewById(R.id.accion_entregar_reparto).performClick();
        assertEquals("DNI no válido", ultimoToast());
        // A DNI that fails the check stores no done row.
        assertEquals(0, cuenta("select count(*) from SINC_RECOGIDAS_REALIZADAS"));
    }
}
