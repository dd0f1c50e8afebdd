/*
 * Tests the day summary grid opened from the reports menu, for a courier with
 * ResumenRepartosActivity and for an office user with ResumenRepartosUsuActivity. rejilla reads
 * the grid as a list of blocks, each a list of the first text of every cell, so each block begins
 * with its heading. The tests compare these lists after the first sync, after rows that the
 * delivery, incident and pick-up screens would leave locally, and after a later sync. They also
 * cover a shipment whose service has no description and the landscape layout.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmedor.trackdelivery.utils.Configuracion;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The day summary by service type, for couriers and for office users, from the reports menu. */
public class ResumenRepartosTest extends PruebaConServidor {

    /**
     * The summary is opened again each time it is needed so that its grid is rebuilt from the
     * current database.
     */
    private static <T extends Activity> T abreResumen(InformesActivity informes, Class<T> pantalla) {
        return abre(informes, R.id.ll_menu_informes_resumen_repartos, pantalla);
    }

    /** The texts of one block of the grid (a column in portrait, a row in landscape). */
    private static List<String> bloque(LinearLayout bloque) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < bloque.getChildCount(); i++) {
            // Each cell is a ViewGroup whose first child is a TextView; a cell laid out
            // differently would throw ClassCastException here.
            textos.add(((TextView) ((ViewGroup) bloque.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return textos;
    }

    /** Every block of the grid, by its first cell (service, TOTAL or REEMBOLSOS). */
    private static List<List<String>> rejilla(Activity resumen) {
        LinearLayout servicios = resumen.findViewById(R.id.ll_resumen_servicios);
        List<List<String>> bloques = new ArrayList<>();
        for (int i = 0; i < servicios.getChildCount(); i++) {
            bloques.add(bloque((LinearLayout) servicios.getChildAt(i)));
        }
        return bloques;
    }

    /**
     * Matches the grid's money format: two decimals in the default locale followed directly by the
     * euro sign, so euros(0) gives 0.00€ in an English locale.
     */
    private static String euros(float importe) {
        return String.format(Locale.getDefault(), "%.2f", importe) + "\u20ac";
    }

    @Test
    public void elResumenDelRepartidorCuentaLoPendienteLoHechoYLasIncidencias() {
        MainActivity main = entra(false, "000001", "00001", "rep1");
        InformesActivity informes = abreInformes(main);

        // Columns: heading, envíos pending/done/incidents/total, pick-ups pending/read/done/incidents/total,
        // total, parcels assigned, parcels picked up
        List<List<String>> rejilla = rejilla(abreResumen(informes, ResumenRepartosActivity.class));
        // Worked: 3 shipments and 1 pick-up are pending, so the grand total is 3 + 1 = 4, and both
        // parcel columns are 0.
        assertEquals(List.of("TOTAL", "3", "0", "0", "3", "1", "0", "0", "0", "1", "4", "0", "0"), rejilla.get(0));
        // The refund row fills only the shipments-done column.
        assertEquals(List.of("REEMBOLSOS", "", euros(0), "", "", "", "", "", "", "", "", "", ""), rejilla.get(1));
        assertEquals(List.of("24 horas", "1", "0", "0", "1", "1", "0", "0", "0", "1", "2", "", ""), rejilla.get(2));
        // Five blocks: TOTAL, REEMBOLSOS and the three services in the fixture.
        assertEquals(5, rejilla.size());

        // What the delivery and incident screens leave: shipment 2 (25,50 refund) delivered,
        // shipment 3 with an incident, the pick-up (3 parcels) done
        inserta("SINC_ENTREGA_ENVIOS", "U_GUID", guid("ENVIOS", "V_ALBARAN", "0000000002"), "V_NOM", "Rosa Prado",
                "V_TIPO_ENTR", "F", "D_FEC", ahora(0), "I_BUL", "2", "F_PESO", "7");
        inserta("SINC_ENVIOS_INCIDENCIA", "U_GUID", "{0E0E0E0E-0000-0000-0000-000000000003}",
                "U_GUID_ENV", guid("ENVIOS", "V_ALBARAN", "0000000003"), "V_COD", "AUS", "D_FEC", ahora(0), "V_OBS", "");
        inserta("SINC_RECOGIDAS_REALIZADAS", "U_GUID", guid("RECOGIDAS", "V_COD", "0100000001"), "V_NOM", "Pedro Arco",
                "D_FEC", ahora(0), "I_BUL", "3", "F_PESO", "12");
        // Worked: shipments 1 pending, 1 done and 1 with an incident, 3 in total; the pick-up
        // moves from pending to done; the grand total is still 4; and 3 parcels picked up come
        // from its I_BUL.
        List<String> totales = List.of("TOTAL", "1", "1", "1", "3", "0", "0", "1", "0", "1", "4", "0", "3");
        rejilla = rejilla(abreResumen(informes, ResumenRepartosActivity.class));
        assertEquals(totales, rejilla.get(0));
        // Index 2 is the shipments-done column; 25.50 is the refund of the delivered shipment.
        assertEquals(euros(25.5f), rejilla.get(1).get(2));

        // Once synchronised, the same figures come from the states the server gives back
        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        // After the sync the local pending rows are gone, so equal figures prove that the states
        // returned by the server are counted the same way.
        esperaSincronizacion();
        rejilla = rejilla(abreResumen(informes, ResumenRepartosActivity.class));
        assertEquals(totales, rejilla.get(0));
        assertEquals(euros(25.5f), rejilla.get(1).get(2));
    }

    @Test
    public void unServicioSinDescripcionVaComoRecogemeSinOcultarLosDemas() {
        // The added shipment has a service code but no V_DES_TIPO_SERV; the grid must still list
        // the other services and file this one under RECÓGEME.
        fila("ENVIOS", "_REP", "00001", "_AGE", "000001", "V_COD_AGE_CARGO", "000001", "V_COD_AGE_ORI", "000001",
                "V_ALBARAN", "0000000009", "V_COD_AGE_DES", "000001", "V_COD_TIPO_SERV", "AAA");
        InformesActivity informes = abreInformes(entra(false, "000001", "00001", "rep1"));

        List<String> servicios = new ArrayList<>();
        for (List<String> bloque : rejilla(abreResumen(informes, ResumenRepartosActivity.class))) {
            servicios.add(bloque.get(0));
        }
        // TOTAL and REEMBOLSOS come first, then the service blocks.
        assertEquals(List.of("TOTAL", "REEMBOLSOS", "24 horas", "REC\u00d3GEME", "Económico", "Urgente"), servicios);
    }

    @Test
    public void enHorizontalLaCabeceraEsUnaFilaSobreLasDeLosServicios() {
        // The qualifier is set before login so that every activity built afterwards uses landscape
        // resources.
        RuntimeEnvironment.setQualifiers("+land");
        InformesActivity informes = abreInformes(entra(false, "000001", "00001", "rep1"));
        ResumenRepartosActivity resumen = abreResumen(informes, ResumenRepartosActivity.class);

        LinearLayout cabecera = resumen.findViewById(R.id.ll_resumen_descripciones);
        assertEquals(LinearLayout.HORIZONTAL, cabecera.getOrientation());
        assertEquals(List.of(" ", "Pendientes", "Realizados", "Incidencias", "Total Env.", "Pendientes", "Leidas",
                "Realizadas", "Incidencias", "Total Rec.", "TOTAL", "BULTOS\nASIGNADOS", "BULTOS\nRECOGIDOS"), bloque(cabecera));
        LinearLayout contenedor = (LinearLayout) cabecera.getParent();
        assertEquals(LinearLayout.VERTICAL, contenedor.getOrientation());
        // The header and the grid share one vertical container, so the header row sits above the
        // service rows.
        assertEquals(contenedor, resumen.findViewById(R.id.ll_resumen_servicios).getParent());
        assertEquals(List.of("TOTAL", "3", "0", "0", "3", "1", "0", "0", "0", "1", "4", "0", "0"), rejilla(resumen).get(0));
    }

    @Test
    public void elResumenDelUsuarioDeOficinaCuentaSoloSusEntregas() {
        // Delivered today: one by this user's code, one credited to its login name
        servidor.addRow("ENVIOS_USU", envioUsu("0000000103", "U0002"));
        servidor.addRow("ENVIOS_USU", envioUsu("0000000104", "carga"));
        InformesActivity informes = abreInformes(entra(true, "", "carga", "usu2"));
        assertEquals("u_000001U0002.db", new Configuracion(app).getNombreBd());

        // Columns: heading, pending, done, total envíos, total; the services first, then totals and refunds
        List<List<String>> rejilla = rejilla(abreResumen(informes, ResumenRepartosUsuActivity.class));
        // Unlike the courier grid, the office grid puts TOTAL and REEMBOLSOS after the services.
        assertEquals(List.of(List.of("24 horas", "1", "1", "2", "2"), List.of("TOTAL", "1", "1", "2", "2"),
                List.of("REEMBOLSOS", "", euros(0), "", "")), rejilla);

        // A delivery made here counts as done before it is synchronised
        inserta("SINC_ENTREGA_ENVIOS_USU", "U_GUID", guid("ENVIOS_USU", "V_ALBARAN", "0000000101"), "V_NOM", "Eva Norte",
                "V_TIPO_ENTR", "F", "D_FEC", ahora(0), "I_BUL", "1", "F_PESO", "0");
        rejilla = rejilla(abreResumen(informes, ResumenRepartosUsuActivity.class));
        // Worked: the locally delivered 0000000101 moves from pending to done, giving 0 pending
        // and 2 done, while the totals stay at 2.
        assertEquals(List.of("TOTAL", "0", "2", "2", "2"), rejilla.get(1));
    }

    /**
     * Builds a shipment row owned by user U0002 and already in state ENTR; usuario fills
     * V_COD_USU_ALTA_EST, the field that tells which entries are counted as this user's.
     */
    private static Map<String, String> envioUsu(String albaran, String usuario) {
        Map<String, String> envio = new HashMap<>();
        envio.put("_USU", "U0002");
        envio.put("V_COD_AGE_CARGO", "000002");
        envio.put("V_COD_AGE_ORI", "000002");
        envio.put("V_COD_AGE_DES", "000001");
        envio.put("V_ALBARAN", albaran);
        envio.put("V_COD_TIPO_SERV", "24H");
        envio.put("V_DES_TIPO_SERV", "24 horas");
        envio.put("V_COD_TIPO_EST", "ENTR");
        envio.put("V_COD_USU_ALTA_EST", usuario);
        return envio;
    }
}
