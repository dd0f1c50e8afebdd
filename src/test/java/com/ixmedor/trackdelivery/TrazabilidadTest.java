/*
 * Drives TrazabilidadActivity under Robolectric from the trace menu's entries: exits, inventory,
 * arrivals and the weight control. Codes arrive as a hardware scanner types them, ending in a
 * newline, or as a camera result through leeConCamara. Each test checks what the screen shows
 * (last reading, counter, error line) against the rows left in SINC_GRABA_TRAZA_ENVIO or
 * SINC_CONTROL_KILOS. After the sync button it also checks what the test server received.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Trace readings at a reading point (TrazabilidadActivity) and the weight and measures control (CK). */
public class TrazabilidadTest extends PruebaConServidor {

    // Labels of datos.xml: cargo agency (6) + albarán (10) + package (3) + destination postcode (5)
    private static final String ETIQUETA_11 = "000001000000001100128010";
    /**
     * Agency 000001, albarán 0000000012, package 001 and postcode 28002.
     */
    private static final String ETIQUETA_12 = "000001000000001200128002";

    /** Taps the menu entry and opens the screen with the Intent the menu built. */
    private static TrazabilidadActivity abre(Activity menu, int entrada) {
        // Here the menu entries are views that are clicked, not options-menu items as in the TC55
        // screen.
        menu.findViewById(entrada).performClick();
        // The menu starts the screen for a result, so the Intent is taken from the shadow and used
        // to build the screen with the entry's extras.
        ShadowActivity.IntentForResult abierta = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(TrazabilidadActivity.class.getName(), abierta.intent.getComponent().getClassName());
        return Robolectric.buildActivity(TrazabilidadActivity.class, abierta.intent).setup().get();
    }

    /** A hardware scanner types the code and ends it with Enter. */
    private static void teclea(Activity pantalla, String codigo) {
        ((EditText) pantalla.findViewById(R.id.et_lectura_trazabilidad)).setText(codigo + "\n");
    }

    /**
     * Gives null while the error line is hidden, so old text left in a hidden view never counts as
     * an error.
     */
    private static String error(Activity pantalla) {
        View mensaje = pantalla.findViewById(R.id.tv_mensaje_error);
        return mensaje.getVisibility() == View.VISIBLE ? texto(pantalla, R.id.tv_mensaje_error) : null;
    }

    @Test
    public void lasLecturasDelLectorYDeLaCamaraSeGuardanYSeEnvian() {
        TrazarMenuActivity menu = entra(true, "", "traza", "usu1", TrazarMenuActivity.class);
        TrazabilidadActivity traza = abre(menu, R.id.ll_menu_trazar_salidas);
        // The exits entry comes with its point already chosen.
        assertEquals("Salida plataforma", texto(traza, R.id.rtspinner_puntos_trazabilidad));

        teclea(traza, ETIQUETA_11);
        assertEquals(ETIQUETA_11, texto(traza, R.id.tv_lectura_trazabilidad));
        assertEquals("1", texto(traza, R.id.tv_numero_lecturas));
        // The field is emptied after each accepted reading.
        assertEquals("", texto(traza, R.id.et_lectura_trazabilidad));

        // The camera gives a 23-character code, which becomes the 24-character label
        leeConCamara(traza, ETIQUETA_12.substring(1));
        // The shown reading has that leading 0 restored, giving the full 24 characters.
        assertEquals(ETIQUETA_12, texto(traza, R.id.tv_lectura_trazabilidad));
        assertEquals("2", texto(traza, R.id.tv_numero_lecturas));
        // A good camera reading opens the scanner again for the next one
        assertEquals(Constantes.RESULT_SCAN, shadowOf(traza).getNextStartedActivityForResult().requestCode);

        // Ordered by V_ENVIO, so label 11 comes before label 12.
        List<Map<String, String>> lecturas = filas("select V_ENVIO, V_COD_PUN_LEC from SINC_GRABA_TRAZA_ENVIO order by V_ENVIO");
        assertEquals(2, lecturas.size());
        assertEquals(ETIQUETA_11, lecturas.get(0).get("V_ENVIO"));
        assertEquals("PL0001", lecturas.get(0).get("V_COD_PUN_LEC"));
        assertEquals(ETIQUETA_12, lecturas.get(1).get("V_ENVIO"));

        traza.findViewById(R.id.ic_accion_sincronizar).performClick();
        esperaSincronizacion();
        List<Map<String, String>> recibidas = servidor.received("SINC_GRABA_TRAZA_ENVIO");
        assertEquals(2, recibidas.size());
        assertEquals("PL0001", recibidas.get(0).get("V_COD_PUN_LEC"));
        // After a sync the sent rows are gone from the local table.
        assertEquals(0, filas("select * from SINC_GRABA_TRAZA_ENVIO").size());
        // The counter stays until it is reset
        assertEquals("2", texto(traza, R.id.tv_numero_lecturas));
        traza.findViewById(R.id.iv_reset_lecturas).performClick();
        assertEquals("0", texto(traza, R.id.tv_numero_lecturas));
    }

    @Test
    public void unCodigoQueNoEsDe24LetrasOCifrasNoSeGuarda() {
        // The inventory entry is used here.
        TrazabilidadActivity traza = abre(entra(true, "", "traza", "usu1", TrazarMenuActivity.class), R.id.ll_menu_trazar_inventario);
        EditText lectura = traza.findViewById(R.id.et_lectura_trazabilidad);

        // Shorter without Enter: the reader is still typing
        lectura.setText("0000010000");
        assertEquals("0000010000", lectura.getText().toString());
        // With no Enter, a short code raises no error.
        assertNull(error(traza));

        teclea(traza, "0000010000");
        // Ten characters ended by Enter are refused.
        assertEquals("CÓDIGO NO VÁLIDO", error(traza));
        // Twenty-four characters are not enough if one of them is not a letter or digit.
        teclea(traza, "000001-00000001100128010");
        assertEquals("CÓDIGO NO VÁLIDO", error(traza));
        // Longer than 24 is refused without waiting for Enter
        lectura.setText(ETIQUETA_11 + "9");
        assertEquals("CÓDIGO NO VÁLIDO", error(traza));
        assertEquals("", lectura.getText().toString());

        // With the error messages switched off the reading is still refused, silently
        ((SwitchCompat) traza.findViewById(R.id.sc_mostrar_mensaje_error)).setChecked(false);
        // The short code is still refused, but no error line is shown.
        teclea(traza, "123");
        assertNull(error(traza));

        // None of the refused codes was stored or counted.
        assertEquals(0, filas("select * from SINC_GRABA_TRAZA_ENVIO").size());
        assertEquals("0", texto(traza, R.id.tv_numero_lecturas));
    }

    @Test
    public void enLlegadasSeAvisaDelEnvioDeOtraAgenciaDeDestino() {
        // These postcode-to-agency rows are added on the server with addRow, before the login.
        Map<String, String> cp = new HashMap<>();
        cp.put("V_CP", "28010");
        cp.put("V_COD_AGE", "000001");
        servidor.addRow("POBLA_TRACKING", cp);
        cp = new HashMap<>();
        cp.put("V_CP", "41004");
        cp.put("V_COD_AGE", "000002");
        servidor.addRow("POBLA_TRACKING", cp);
        TrazabilidadActivity traza = abre(entra(true, "", "traza", "usu1", TrazarMenuActivity.class), R.id.ll_menu_trazar_llegadas);
        // The arrivals entry comes with its point already chosen.
        assertEquals("Llegada delegación", texto(traza, R.id.rtspinner_puntos_trazabilidad));

        teclea(traza, ETIQUETA_11);
        // A label whose postcode 28010 maps to agency 000001 gives no warning.
        assertNull(error(traza));

        // Shipment 0000000014 labelled for Seville: stored all the same, with the warning
        teclea(traza, "000001000000001400141004");
        assertEquals("EL ENVÍO NO ES DE ESTA AGENCIA DE DESTINO", error(traza));

        // Both readings are stored at the arrivals point PL0002, the warned one included.
        assertEquals(2, filas("select * from SINC_GRABA_TRAZA_ENVIO where V_COD_PUN_LEC = 'PL0002'").size());
        assertEquals("2", texto(traza, R.id.tv_numero_lecturas));
    }

    @Test
    public void elControlDeKilosGuardaElPesoYLasMedidas() {
        // The platform admin's access is not "U": the login opens the home screen, which syncs
        entra(true, "", "admin", "admin1");
        // The menu is built directly instead of being opened from the home screen. Its
        // weight-control entry is visible for this user.
        TrazarMenuActivity menu = Robolectric.buildActivity(TrazarMenuActivity.class).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_control_kilos).getVisibility());

        TrazabilidadActivity kilos = abre(menu, R.id.ll_menu_control_kilos);
        assertEquals(View.VISIBLE, kilos.findViewById(R.id.ll_modificacion).getVisibility());
        assertEquals("Control de kilos", texto(kilos, R.id.rtspinner_puntos_trazabilidad));
        EditText peso = kilos.findViewById(R.id.et_peso);
        EditText alto = kilos.findViewById(R.id.et_alto);
        EditText ancho = kilos.findViewById(R.id.et_ancho);
        EditText largo = kilos.findViewById(R.id.et_largo);

        // Only the first wrong measure is reported and cleared; nothing is stored
        peso.setText("2.5");
        alto.setText("0.5");
        ancho.setText("0");
        largo.setText("40");
        teclea(kilos, ETIQUETA_11);
        assertEquals("Alto no válido", error(kilos));
        // A height of 0.5 is refused and cleared. The width 0 stays in its field because only the
        // first wrong measure is looked at.
        assertEquals("", alto.getText().toString());
        assertEquals("0", ancho.getText().toString());
        peso.setText("");
        teclea(kilos, ETIQUETA_11);
        // Weight and height are both empty here, yet the weight is reported, so the weight is
        // checked first.
        assertEquals("Peso no válido", error(kilos));
        assertEquals(0, filas("select * from SINC_CONTROL_KILOS").size());

        // Kept measures go with the next reading too
        ((CheckBox) kilos.findViewById(R.id.cb_medidas)).setChecked(true);
        peso.setText("2.5");
        alto.setText("10");
        ancho.setText("20.26");
        largo.setText("40");
        teclea(kilos, ETIQUETA_11);
        assertNull(error(kilos));
        // With the checkbox ticked, the weight stays after a good reading.
        assertEquals("2.5", peso.getText().toString());
        ((CheckBox) kilos.findViewById(R.id.cb_medidas)).setChecked(false);
        teclea(kilos, ETIQUETA_12);
        // Once unticked, the fields are cleared after the reading that used the kept values.
        assertEquals("", peso.getText().toString());

        List<Map<String, String>> medidas = filas("select * from SINC_CONTROL_KILOS order by V_ENVIO");
        assertEquals(2, medidas.size());
        assertEquals(ETIQUETA_11, medidas.get(0).get("V_ENVIO"));
        assertEquals("PL0005", medidas.get(0).get("V_COD_PUN_LEC"));
        // The weight is stored times 100: 2.5 becomes 250.
        assertEquals(250.0, Double.parseDouble(medidas.get(0).get("F_PESO")), 0.001);
        assertEquals(10.0, Double.parseDouble(medidas.get(0).get("F_ALTO")), 0.001);
        // The width is kept to one decimal: 20.26 becomes 20.3.
        assertEquals(20.3, Double.parseDouble(medidas.get(0).get("F_ANCHO")), 0.001);
        // The second label was read with the measures kept from the first, so it has the same
        // length, 40.
        assertEquals(40.0, Double.parseDouble(medidas.get(1).get("F_LARGO")), 0.001);
        // Weight-control readings add no trace rows.
        assertEquals(0, filas("select * from SINC_GRABA_TRAZA_ENVIO").size());

        kilos.findViewById(R.id.ic_accion_sincronizar).performClick();
        esperaSincronizacion();
        List<Map<String, String>> recibidas = servidor.received("SINC_CONTROL_KILOS");
        assertEquals(2, recibidas.size());
        // Only the leading digits are compared, so both 250 and 250.0 pass.
        assertTrue(recibidas.get(0).get("F_PESO").startsWith("250"));
    }
}
