/*
 * Robolectric tests that open the reports menu and its completed and incident reports against
 * seeded sync tables, then read the results back from each report's Rejilla grid. The static
 * helpers collect the grid children that hold a code TextView, read those codes in grid order, and
 * pick a field in the filter or order layer by expanding its ExpandableListView and clicking a
 * child. Each test signs in, inserts the sync rows the report lists, and opens the report from the
 * menu. It then checks the listed codes, the menu filters and the intents the detail taps start.
 * The last test also checks what a sync leaves in the database.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmedor.trackdelivery.layouts.Rejilla;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The reports menu and its two lists: completed deliveries and deliveries with an incident. */
public class InformesTest extends PruebaConServidor {

    /** The rows of a report grid, in order. */
    private static List<View> filas(Rejilla rejilla) {
        // Children without the code TextView are skipped, so layers placed in the same grid are
        // never counted as rows; a grid with no data rows yields an empty list.
        List<View> filas = new ArrayList<>();
        for (int i = 0; i < rejilla.getGrid().getChildCount(); i++) {
            View hijo = rejilla.getGrid().getChildAt(i);
            if (hijo.findViewById(R.id.tv_list_reparto_codigo) != null) {
                filas.add(hijo);
            }
        }
        return filas;
    }

    /** The code each row shows. */
    private static List<String> codigos(Rejilla rejilla) {
        List<String> codigos = new ArrayList<>();
        // The list keeps the grid's child order, so assertions on it also check the sort the
        // report applied.
        for (View fila : filas(rejilla)) {
            codigos.add(((TextView) fila.findViewById(R.id.tv_list_reparto_codigo)).getText().toString());
        }
        return codigos;
    }

    /** Picks a field in the filter or order layer (the first child of the grid) as a tap on it would. */
    private static void eligeCampo(Rejilla rejilla, int posicion) {
        // The layer nests the list inside other groups, so it is found by a recursive search; if
        // no layer is shown, the search returns null and the next call throws.
        ExpandableListView campos = buscaLista(rejilla.getGrid().getChildAt(0));
        campos.expandGroup(0);
        // Flat position 0 is the expanded group header, so field n of group 0 sits at flat
        // position 1 + n: posicion 1 clicks flat position 2, the second field.
        campos.performItemClick(null, 1 + posicion, 0);
        // Idling the main looper runs the work the click posted, so the grid has already changed
        // when the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the view itself if it is an ExpandableListView, else the
     * first one among its descendants, else null.
     */
    private static ExpandableListView buscaLista(View vista) {
        if (vista instanceof ExpandableListView) {
            return (ExpandableListView) vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                ExpandableListView lista = buscaLista(((ViewGroup) vista).getChildAt(i));
                if (lista != null) {
                    return lista;
                }
            }
        }
        return null;
    }

    /** The courier delivers shipment 2 (with a refund) and does the pick-up, then opens the completed report. */
    private InformeRepartosRealizadosActivity abreRealizadosTrasEntregar() {
        MainActivity main = entra(false, "000001", "00001", "rep1");
        // What the delivery screens leave for the next sync
        inserta("SINC_ENTREGA_ENVIOS", "U_GUID", guid("ENVIOS", "V_ALBARAN", "0000000002"), "V_NOM", "Rosa Prado",
                "V_TIPO_ENTR", "F", "D_FEC", ahora(0), "I_BUL", "2", "F_PESO", "7");
        // The pick-up row uses the GUID of RECOGIDAS row 0100000001, the code the report shows
        // second, after the shipment.
        inserta("SINC_RECOGIDAS_REALIZADAS", "U_GUID", guid("RECOGIDAS", "V_COD", "0100000001"), "V_NOM", "Pedro Arco",
                "D_FEC", ahora(0), "I_BUL", "3", "F_PESO", "12");
        // Both sync rows are inserted before the report opens, so they are in place when it first
        // fills its grid.
        return abre(abreInformes(main), R.id.ll_menu_informes_realizados, InformeRepartosRealizadosActivity.class);
    }

    @Test
    public void elMenuDeInformesAbreSusTresInformes() {
        InformesActivity informes = abreInformes(entra(false, "000001", "00001", "rep1"));
        // The same InformesActivity is reused for all three taps; each call states the activity
        // class that entry must start.
        abre(informes, R.id.ll_menu_informes_resumen_repartos, ResumenRepartosActivity.class);
        abre(informes, R.id.ll_menu_informes_realizados, InformeRepartosRealizadosActivity.class);
        abre(informes, R.id.ll_menu_informes_incidencias, InformeRepartosIncidenciasActivity.class);
    }

    @Test
    public void elUsuarioDeOficinaNoTieneInformeDeIncidenciasYSuResumenEsElDeUsuarios() {
        InformesActivity informes = abreInformes(entra(true, "", "carga", "usu2"));
        // For the office user both the entry and its label are hidden, and the summary entry
        // starts ResumenRepartosUsuActivity instead of ResumenRepartosActivity.
        assertEquals(View.GONE, informes.findViewById(R.id.ll_menu_informes_incidencias).getVisibility());
        assertEquals(View.GONE, informes.findViewById(R.id.tv_menu_informes_incidencias).getVisibility());
        abre(informes, R.id.ll_menu_informes_resumen_repartos, ResumenRepartosUsuActivity.class);
    }

    @Test
    public void elInformeDeRealizadosListaLoEntregadoYAbreSuDetalle() {
        InformeRepartosRealizadosActivity informe = abreRealizadosTrasEntregar();
        Rejilla rejilla = informe.findViewById(R.id.rejilla_informes_repartos_realizados);
        assertEquals(List.of("0000010000000002", "0100000001"), codigos(rejilla));
        // The expected total is built with the default locale, as the screen uses it, so the test
        // passes with either decimal separator: 25.5 gives "25.50 €" or "25,50 €".
        assertEquals(String.format(Locale.getDefault(), "%.2f €", 25.5f),
                texto(informe, R.id.tv_total_reembolsos));

        // A tap on a row opens its read-only detail
        filas(rejilla).get(0).findViewById(R.id.ll_1).performClick();
        ShadowActivity.IntentForResult detalle = shadowOf(informe).getNextStartedActivityForResult();
        assertEquals(DetalleEnvioActivity.class.getName(), detalle.intent.getComponent().getClassName());
        // The test pins request code 41 for this detail and the extras that hide the deliver
        // button and show the extended detail.
        assertEquals(41, detalle.requestCode);
        assertEquals("0000010000000002", detalle.intent.getStringExtra("envio"));
        assertFalse(detalle.intent.getBooleanExtra("verBtnEntregar", true));
        assertTrue(detalle.intent.getBooleanExtra("verBtnDetalleAmp", false));
        filas(rejilla).get(1).findViewById(R.id.ll_2).performClick();
        detalle = shadowOf(informe).getNextStartedActivityForResult();
        assertEquals(DetalleRecogidaActivity.class.getName(), detalle.intent.getComponent().getClassName());
        assertEquals("0100000001", detalle.intent.getStringExtra("recogida"));
        assertTrue(detalle.intent.getBooleanExtra("verbtnVerDestinos", false));

        // Only the pick-ups, then all again
        shadowOf(informe).clickMenuItem(R.id.cm_solo_recogidas);
        assertEquals(List.of("0100000001"), codigos(rejilla));
        // No urban service was seeded in this test, so this filter leaves no rows and the grid
        // must show tv_sin_resultado.
        shadowOf(informe).clickMenuItem(R.id.cm_solo_urbanos);
        assertEquals(List.of(), codigos(rejilla));
        assertEquals(View.VISIBLE, rejilla.findViewById(R.id.tv_sin_resultado).getVisibility());
        // cm_todos brings back both rows in their first order.
        shadowOf(informe).clickMenuItem(R.id.cm_todos);
        assertEquals(List.of("0000010000000002", "0100000001"), codigos(rejilla));
    }

    @Test
    public void elInformeDeRealizadosFiltraYOrdena() {
        InformeRepartosRealizadosActivity informe = abreRealizadosTrasEntregar();
        Rejilla rejilla = informe.findViewById(R.id.rejilla_informes_repartos_realizados);

        // Filter by name ("Nombre", the second field)
        shadowOf(informe).clickMenuItem(R.id.cm_filtrar);
        eligeCampo(rejilla, 1);
        // The filter EditText is the first child of the layer's second child; setting its text
        // filters at once, with no further action.
        EditText filtro = (EditText) ((ViewGroup) ((ViewGroup) rejilla.getGrid().getChildAt(0)).getChildAt(1)).getChildAt(0);
        filtro.setText("Librer");
        assertEquals(List.of("0100000001"), codigos(rejilla));
        // The title shows the active filter as the field label and the typed text, separated by a
        // comma.
        assertEquals("F: Nombre,Librer", informe.getTitle().toString());

        // The saved filter applies when the report opens again, until it is cleared
        shadowOf(informe).clickMenuItem(R.id.cm_guardar_pref_filtrado);
        // A second instance, built while the first stays open, applies the saved filter as soon as
        // it is created.
        InformeRepartosRealizadosActivity otra = Robolectric.buildActivity(InformeRepartosRealizadosActivity.class).setup().get();
        assertEquals(List.of("0100000001"), codigos(otra.findViewById(R.id.rejilla_informes_repartos_realizados)));
        shadowOf(otra).clickMenuItem(R.id.cm_borrar_pref_filtrado);
        // Once the preference is cleared, a new instance lists both rows again.
        otra = Robolectric.buildActivity(InformeRepartosRealizadosActivity.class).setup().get();
        assertEquals(2, codigos(otra.findViewById(R.id.rejilla_informes_repartos_realizados)).size());

        // All again, ordered by name; one tap on the direction icon turns the order round
        shadowOf(informe).clickMenuItem(R.id.cm_todos);
        // The first instance still has the name filter typed in, so cm_todos runs first and the
        // order check starts from both rows.
        shadowOf(informe).clickMenuItem(R.id.cm_ordenar);
        eligeCampo(rejilla, 1);
        assertEquals(List.of("0000010000000002", "0100000001"), codigos(rejilla));
        // With the order layer shown, its first child is the direction icon; tapping it reverses
        // the list.
        LinearLayout capaOrden = (LinearLayout) rejilla.getGrid().getChildAt(0);
        toca(capaOrden.getChildAt(0));
        assertEquals(List.of("0100000001", "0000010000000002"), codigos(rejilla));
    }

    @Test
    public void elInformeDeRealizadosOrdenaYFiltraPorIncidencia() {
        // Back in delivery after a failed attempt: the row carries the incident type
        fila("ENVIOS", "_REP", "00001", "_AGE", "000001", "V_COD_AGE_CARGO", "000001", "V_COD_AGE_ORI", "000001",
                "V_COD_AGE_DES", "000001", "V_ALBARAN", "0000000020", "V_COD_TIPO_SERV", "24H", "V_COD_TIPO_INC", "AUS",
                "V_POB_DES", "Madrid", "V_CP_DES", "28001");
        MainActivity main = entraRepartidor();
        // Both shipments get a delivery sync row, so both appear in the completed report; only
        // 0000000020 carries an incident type.
        for (String albaran : new String[]{"0000000001", "0000000020"}) {
            inserta("SINC_ENTREGA_ENVIOS", "U_GUID", guid("ENVIOS", "V_ALBARAN", albaran), "V_NOM", "Ana Gil",
                    "V_TIPO_ENTR", "F", "D_FEC", ahora(0), "I_BUL", "1", "F_PESO", "1");
        }
        InformeRepartosRealizadosActivity informe = abre(abreInformes(main), R.id.ll_menu_informes_realizados,
                InformeRepartosRealizadosActivity.class);
        Rejilla rejilla = informe.findViewById(R.id.rejilla_informes_repartos_realizados);

        // "Incidencia", the last field: the row without one first, then back to front
        shadowOf(informe).clickMenuItem(R.id.cm_ordenar);
        // Index 8 is the ninth entry in the field list, so flat position 9 is clicked.
        eligeCampo(rejilla, 8);
        assertEquals(List.of("0000010000000001", "0000010000000020"), codigos(rejilla));
        toca(((LinearLayout) rejilla.getGrid().getChildAt(0)).getChildAt(0));
        assertEquals(List.of("0000010000000020", "0000010000000001"), codigos(rejilla));

        shadowOf(informe).clickMenuItem(R.id.cm_filtrar);
        // The filter layer also sits at grid child 0, so the field is picked again in the new
        // layer before any text is typed.
        eligeCampo(rejilla, 8);
        ((EditText) ((ViewGroup) ((ViewGroup) rejilla.getGrid().getChildAt(0)).getChildAt(1)).getChildAt(0)).setText("Ausen");
        // Only shipment 20 passes, because the row with no incident type has nothing for the text
        // to match.
        assertEquals(List.of("0000010000000020"), codigos(rejilla));
    }

    @Test
    public void elInformeDeIncidenciasSeRecargaAlVolverElEnvioAReparto() {
        // The urban service row gives the incident report a third row, listed after the shipment
        // and the pick-up.
        fila("SERV_URB", "_REP", "00001", "_AGE", "000001", "V_COD_AGE", "000001", "V_COD_SERV", "0007701", "I_ID", "1",
                "I_TOTAL", "1", "V_COD_REP", "00001", "V_EMPRESA", "Taller Sur", "V_POB", "Madrid", "V_CP", "28005", "D_FEC_HORA_ALTA", "HOY 07:45:00",
                "V_COD_PRIOR", "01", "V_DES_PRIOR", "Normal", "V_OBS_INCI", "Cerrado");
        MainActivity main = entra(false, "000001", "00001", "rep1");
        String guidEnvio3 = guid("ENVIOS", "V_ALBARAN", "0000000003");
        inserta("SINC_ENVIOS_INCIDENCIA", "U_GUID", "{0E0E0E0E-0000-0000-0000-000000000001}", "U_GUID_ENV", guidEnvio3,
                "V_COD", "AUS", "D_FEC", ahora(-60000), "V_OBS", "");
        inserta("SINC_RECOGIDAS_INCIDENCIA", "U_GUID", "{0E0E0E0E-0000-0000-0000-000000000002}", "U_GUID_REC",
                guid("RECOGIDAS", "V_COD", "0100000001"), "V_COD", "AUS", "D_FEC", ahora(-60000), "V_OBS", "");

        InformeRepartosIncidenciasActivity informe = abre(abreInformes(main), R.id.ll_menu_informes_incidencias,
                InformeRepartosIncidenciasActivity.class);
        Rejilla rejilla = informe.findViewById(R.id.rejilla_informes_repartos_incidencias);
        // Order is shipment, pick-up, then urban service.
        assertEquals(List.of("0000010000000003", "0100000001", "0007701"), codigos(rejilla));
        shadowOf(informe).clickMenuItem(R.id.cm_solo_recogidas);
        assertEquals(List.of("0100000001"), codigos(rejilla));
        shadowOf(informe).clickMenuItem(R.id.cm_todos);
        assertEquals(3, codigos(rejilla).size());
        // cm_solo_envios leaves only the shipment, so row 0 below is shipment 3.
        shadowOf(informe).clickMenuItem(R.id.cm_solo_envios);
        assertEquals(List.of("0000010000000003"), codigos(rejilla));

        filas(rejilla).get(0).findViewById(R.id.ll_1).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(informe).getNextStartedActivityForResult();
        assertEquals(DetalleEnvioActivity.class.getName(), abierta.intent.getComponent().getClassName());
        // This detail uses request code 42, against 41 from the completed report, and asks for the
        // incident-photo button.
        assertEquals(42, abierta.requestCode);
        assertTrue(abierta.intent.getBooleanExtra("verBtnVerFotosIncidencias", false));

        // The detail puts the shipment back in delivery and answers RESULT_OK
        DetalleEnvioActivity detalle = Robolectric.buildActivity(DetalleEnvioActivity.class, abierta.intent).setup().get();
        detalle.findViewById(R.id.accion_volver_reparto_envio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed action finish before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(detalle).getResultCode());
        // Robolectric does not pass the result from the detail to the report, so it is delivered
        // by hand. On RESULT_OK the report reloads with the shipment filter still on, and with
        // shipment 3 back in delivery no row is left.
        shadowOf(informe).receiveResult(abierta.intent, Activity.RESULT_OK, null);
        assertEquals(List.of(), codigos(rejilla));
        assertEquals(View.VISIBLE, rejilla.findViewById(R.id.tv_sin_resultado).getVisibility());

        // The sync takes the incident and the return: the shipment comes back pending, not INCI
        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        // The sync is started from the main screen and waited for, so the server requests and the
        // table can be checked afterwards.
        esperaSincronizacion();
        // Exactly one SINC_ENVIOS_REPARTO request reaches the server, the one that carries the
        // return to delivery.
        assertEquals(1, servidor.received("SINC_ENVIOS_REPARTO").size());
        // The shipment must end in state AREP with no incident type, even though the incident row
        // was sent in the same sync.
        assertEquals(1, cuenta("select count(*) from ENVIOS where V_ALBARAN = '0000000003' and V_COD_TIPO_EST = 'AREP'"
                + " and V_COD_TIPO_INC is null"));
    }
}
