/*
 * Robolectric tests for the screen that assigns shipments, and optionally their linked pick-ups,
 * to a courier. The tests check the AsignaRepEnvio requests the test server records, the rows that
 * change on the server, and the counter, message and sounds on screen. Office users pick the
 * courier from a spinner. A courier user has no picker and assigns to themself. The last two tests
 * cover readings that are refused on the device, such as non-assignable marks and malformed codes,
 * which never reach the server, and a stale mark that a sync removes.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.time.LocalDate;
import java.util.Map;

/** Assigning shipments, and their associated pick-ups, to a courier (AsignaRepActivity). */
public class AsignaRepTest extends PruebaConServidor {

    /** Shipment 0000000011: urgent, a priority service. */
    private static final String ETIQUETA_11 = "000001000000001100128010";

    /**
     * Logs in, then taps the reassign menu entry. Under Robolectric the tap only records the
     * started intent, so the activity is built by hand from that intent.
     */
    private AsignaRepActivity abreAsignaRep(boolean usuarioOficina, String agencia, String usuario, String clave) {
        MainActivity main = entra(usuarioOficina, agencia, usuario, clave);
        main.findViewById(R.id.ll_menu_reasignar_repartidor).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(main).getNextStartedActivityForResult();
        // The request code ties the opened screen to the result the main screen expects back.
        assertEquals(Constantes.RESULT_REASIGNAR_REPARTIDOR, abierta.requestCode);
        return Robolectric.buildActivity(AsignaRepActivity.class, abierta.intent).setup().get();
    }

    @Test
    public void elUsuarioDeOficinaAsignaEnviosYRecogidasAlRepartidorElegido() throws Exception {
        AsignaRepActivity asigna = abreAsignaRep(true, "", "carga", "usu2");

        // The active couriers; Pablo Núñez is picked
        assertEquals(View.VISIBLE, asigna.findViewById(R.id.rtspinner_repartidores).getVisibility());
        // With nothing chosen yet, the spinner shows the first active courier.
        assertEquals("Ana Ruiz", texto(asigna, R.id.rtspinner_repartidores));
        asigna.findViewById(R.id.rtspinner_repartidores).performClick();
        assertEquals(3, ShadowListPopupWindow.getLatestListPopupWindow().getListView().getCount());
        // The third of the three entries; the calls below show its courier code as 00004.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        assertEquals("Pablo Núñez", texto(asigna, R.id.rtspinner_repartidores));
        // Clears earlier sounds so the sound assertions only see this reading.
        shadowOf(sonidos()).clearPlayed();

        lee(asigna, ETIQUETA_11);
        Map<String, String> llamada = servidor.calls("AsignaRepEnvio").get(0);
        assertEquals(ETIQUETA_11, llamada.get("strCodEnv"));
        assertEquals("00004", llamada.get("strCodRep"));
        // False because the shipments radio button is checked by default.
        assertEquals("false", llamada.get("boAsigRecAsoc"));
        // The assignment is also stored in the server's own data, not only sent.
        assertEquals("00004", filaEnServidor("ENVIOS", "V_ALBARAN", "0000000011").get("_REP"));
        assertEquals(ETIQUETA_11, texto(asigna, R.id.tv_lectura_trazabilidad));
        // The counter counts only the readings the server accepted.
        assertEquals("1", texto(asigna, R.id.tv_numero_lecturas));
        // The urgent shipment plays the priority-service sound instead of the ordinary one.
        assertTrue(shadowOf(sonidos()).wasResourcePlayed(R.raw.servicio_prioritario));
        assertEquals("", mensaje(asigna));

        // With "recogidas" the associated pick-up goes too, and the server says so
        ((RadioButton) asigna.findViewById(R.id.rb_recogidas)).setChecked(true);
        // The two radio buttons exclude each other, so checking pick-ups unchecks shipments.
        assertFalse(((RadioButton) asigna.findViewById(R.id.rb_envios)).isChecked());
        lee(asigna, "000001000000001500128005");
        assertEquals("true", servidor.calls("AsignaRepEnvio").get(1).get("boAsigRecAsoc"));
        // The server's notice about the linked pick-up is shown as the screen's message.
        assertEquals("Asignada también la recogida 0100000003.", mensaje(asigna));
        assertEquals("00004", filaEnServidor("RECOGIDAS", "V_COD", "0100000003").get("_REP"));
        assertEquals("2", texto(asigna, R.id.tv_numero_lecturas));

        // Refused by the server
        lee(asigna, "000001000000001600128006");
        // The server's refusal text is shown, and the counter below stays at 2.
        assertEquals("El envío ya está entregado", mensaje(asigna));
        assertEquals("2", texto(asigna, R.id.tv_numero_lecturas));
    }

    @Test
    public void elRepartidorSeAsignaLoQueLeeLaCamara() throws Exception {
        AsignaRepActivity asigna = abreAsignaRep(false, "000001", "00001", "rep1");
        // INVISIBLE rather than GONE, so the picker is hidden but its space in the layout is kept.
        assertEquals(View.INVISIBLE, asigna.findViewById(R.id.rtspinner_repartidores).getVisibility());
        shadowOf(sonidos()).clearPlayed();

        leeConCamara(asigna, "000001000000001400128004");
        // The camera path needs a wait: until exactly one call is recorded and the latest dialog
        // has closed.
        esperaHasta(() -> servidor.calls("AsignaRepEnvio").size() == 1 && !ShadowDialog.getLatestDialog().isShowing());

        // With no picker, the logged-in courier's own code is sent.
        assertEquals("00001", servidor.calls("AsignaRepEnvio").get(0).get("strCodRep"));
        assertEquals("00001", filaEnServidor("ENVIOS", "V_ALBARAN", "0000000014").get("_REP"));
        assertTrue(shadowOf(sonidos()).wasResourcePlayed(R.raw.lectura_ok));
        // This shipment is not urgent, so only the ordinary reading sound plays.
        assertFalse(shadowOf(sonidos()).wasResourcePlayed(R.raw.servicio_prioritario));
        // The scanner opens again for the next one
        assertEquals(Constantes.RESULT_SCAN, shadowOf(asigna).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void losEnviosNoAsignablesDeHoyNoSeMandanAlServidor() {
        // A non-assignable mark for shipment 0000000012 in agency 000001, seeded before login.
        fila("ENVIOS_RUTA_DIS_NO_ASIGNABLES", "V_COD_AGE_CARGO", "000001", "V_ALBARAN", "0000000012");
        AsignaRepActivity asigna = abreAsignaRep(false, "000001", "00001", "rep1");
        // Today's marks outlast a later sync
        asigna.findViewById(R.id.ic_accion_sincronizar).performClick();
        // The sync runs first, so the refusal below shows that the mark survives it.
        esperaSincronizacion();

        lee(asigna, "000001000000001200128002");
        // Refused on the device from the mark alone.
        assertEquals("ENVÍO NO ASIGNABLE", mensaje(asigna));
        // A hyphen in the label makes the code invalid.
        lee(asigna, "000001-00000001200128002");
        assertEquals("CÓDIGO NO VÁLIDO", mensaje(asigna));
        // Without error messages the refusal is silent
        ((SwitchCompat) asigna.findViewById(R.id.sc_mostrar_mensaje_error)).setChecked(false);
        lee(asigna, "12345");
        // With the error-message switch off, the refusal leaves the message empty.
        assertEquals("", mensaje(asigna));
        // None of the three readings reached the server, and none was counted.
        assertEquals(0, servidor.calls("AsignaRepEnvio").size());
        assertEquals("0", texto(asigna, R.id.tv_numero_lecturas));
    }

    @Test
    public void laMarcaDeNoAsignableDeOtroDiaSeBorraAlSincronizar() {
        AsignaRepActivity asigna = abreAsignaRep(false, "000001", "00001", "rep1");
        // Left by a sync of an earlier day, stamped dd/MM/yyyy as the sync stamps it
        ContentValues marca = new ContentValues();
        marca.put("V_COD_AGE_CARGO", "000001");
        marca.put("V_ALBARAN", "0000000013");
        // The last day of the previous year is always before today, so the mark is stale.
        marca.put("D_FECHA", "31/12/" + (LocalDate.now().getYear() - 1));
        inserta("ENVIOS_RUTA_DIS_NO_ASIGNABLES", marca);

        // The sync clears the stale mark; the reading below then goes to the server.
        asigna.findViewById(R.id.ic_accion_sincronizar).performClick();
        esperaSincronizacion();

        lee(asigna, "000001000000001300128003");
        assertEquals(1, servidor.calls("AsignaRepEnvio").size());
        assertEquals("00001", filaEnServidor("ENVIOS", "V_ALBARAN", "0000000013").get("_REP"));
    }
}
