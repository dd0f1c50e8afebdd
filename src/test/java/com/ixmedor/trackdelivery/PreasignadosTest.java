package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The courier takes his pre-assigned shipments (PreasignadosActivity). */
public class PreasignadosTest extends PruebaConServidor {

    /** Shipment 0000000011, pre-assigned to courier 00001 on route R0001. */
    private static final String ETIQUETA_11 = "000001000000001100128010";

    private static void fila(String tabla, String... atributos) {
        Map<String, String> fila = new HashMap<>();
        for (int i = 0; i < atributos.length; i += 2) {
            fila.put(atributos[i], atributos[i + 1]);
        }
        servidor.addRow(tabla, fila);
    }

    private PreasignadosActivity abrePreasignados() {
        LoginActivity login = abreLogin().get();
        login(login, false, "000001", "00001", "rep1", false);
        assertEquals(MainActivity.class.getName(), siguientePantalla(login).getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_menu_preasignados).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_PREASIGNADOS, abierta.requestCode);
        return Robolectric.buildActivity(PreasignadosActivity.class, abierta.intent).setup().get();
    }

    /** Reads the code as a hardware scanner does and waits for the server's answer. */
    private static void lee(Activity pantalla, String codigo) {
        ((EditText) pantalla.findViewById(R.id.et_lectura_trazabilidad)).setText(codigo + "\n");
        esperaHasta(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String mensaje(Activity pantalla) {
        View mensaje = pantalla.findViewById(R.id.tv_mensaje_error);
        return mensaje.getVisibility() == View.VISIBLE ? ((TextView) mensaje).getText().toString() : "";
    }

    private static int enLista(Activity pantalla) {
        return ((ListView) pantalla.findViewById(R.id.lv_preasignados)).getAdapter().getCount();
    }

    private int cuenta(String sql) {
        DBAdapter db = PDACliente.getInstanceDBAdapter(app);
        db.open(false);
        Cursor c = db.query(sql);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        db.close();
        return total;
    }

    private Map<String, String> envioEnServidor(String albaran) {
        for (Map<String, String> envio : servidor.rows("ENVIOS")) {
            if (albaran.equals(envio.get("V_ALBARAN"))) {
                return envio;
            }
        }
        return null;
    }

    @Test
    public void elEnvioPreasignadoLeidoSeAsignaYSaleDeLaLista() {
        PreasignadosActivity preasignados = abrePreasignados();
        assertEquals(1, enLista(preasignados));
        assertEquals("0000010000010000000011", ((ListView) preasignados.findViewById(R.id.lv_preasignados)).getAdapter().getItem(0));

        // One that is not pre-assigned: its distribution route is shown
        lee(preasignados, "000001000000001400128004");
        assertEquals("Ruta R0001: Ruta Centro Madrid centro", mensaje(preasignados));
        assertEquals(0, servidor.calls("AsignaRepEnvio").size());

        // A new pre-assignment arrives with the next sync
        fila("ENV_PREASIGNACIONES", "_REP", "00001", "_AGE", "000001", "V_COD_AGE_CARGO", "000001",
                "V_COD_AGE_ORI", "000001", "V_ALBARAN", "0000000015", "V_COD_RUTA_DIS", "R0001");
        preasignados.findViewById(R.id.ic_accion_sincronizar).performClick();
        esperaSincronizacion();
        assertEquals(2, enLista(preasignados));

        lee(preasignados, ETIQUETA_11);
        Map<String, String> asignacion = servidor.calls("AsignaRepEnvio").get(0);
        assertEquals(ETIQUETA_11, asignacion.get("strCodEnv"));
        assertEquals("00001", asignacion.get("strCodRep"));
        assertEquals("00001", envioEnServidor("0000000011").get("_REP"));
        assertEquals("AREP", envioEnServidor("0000000011").get("V_COD_TIPO_EST"));
        assertEquals(1, enLista(preasignados));
        assertEquals(0, cuenta("select count(*) from ENV_PREASIGNACIONES where V_ALBARAN = '0000000011'"));

        // The last one: the list is empty and the screen closes
        lee(preasignados, "000001000000001500128005");
        assertEquals("No hay envíos preasignados",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertTrue(preasignados.isFinishing());
        assertEquals("00001", envioEnServidor("0000000015").get("_REP"));
    }

    @Test
    public void noSeAsignaElEnvioNoAsignableNiElQueElServidorRechaza() {
        fila("ENVIOS_RUTA_DIS_NO_ASIGNABLES", "V_COD_AGE_CARGO", "000001", "V_ALBARAN", "0000000011");
        fila("ENV_PREASIGNACIONES", "_REP", "00001", "_AGE", "000001", "V_COD_AGE_CARGO", "000001",
                "V_COD_AGE_ORI", "000001", "V_ALBARAN", "0000000016", "V_COD_RUTA_DIS", "R0001");
        PreasignadosActivity preasignados = abrePreasignados();
        assertEquals(2, enLista(preasignados));

        lee(preasignados, ETIQUETA_11);
        assertEquals("Envío no asignable", mensaje(preasignados));
        assertEquals(0, servidor.calls("AsignaRepEnvio").size());

        // Already delivered
        lee(preasignados, "000001000000001600128006");
        assertEquals(1, servidor.calls("AsignaRepEnvio").size());
        assertEquals("El envío ya está entregado", mensaje(preasignados));

        lee(preasignados, "0000010000");
        assertEquals("CÓDIGO NO VÁLIDO", mensaje(preasignados));
        // The screen takes the next reading once
        lee(preasignados, "000001000000001600128006");
        assertEquals(2, servidor.calls("AsignaRepEnvio").size());
        assertEquals(2, enLista(preasignados));
        assertEquals(2, cuenta("select count(*) from ENV_PREASIGNACIONES"));
    }
}
