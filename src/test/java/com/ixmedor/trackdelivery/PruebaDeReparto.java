package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.Repartos;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the delivery tests: the courier logged in with today's data, a GPS fix, and the way the
 * app goes from the list of deliveries to a detail screen and from there to the action screens.
 */
public abstract class PruebaDeReparto extends PruebaConServidor {

    protected static final String GUID_ENVIO_1 = "{6A3A2B14-A5CB-3F7C-8275-16F6A932C0A1}";
    protected static final String ENVIO_1 = "0000010000000001";
    protected static final String ENVIO_2 = "0000010000000002";
    protected static final String ENVIO_3 = "0000010000000003";
    protected static final String RECOGIDA = "0100000001";
    protected static final double LATITUD = 40.4168;

    protected MainActivity main;

    /** Logs the courier in, opens the home screen (which syncs) and gives the phone a GPS fix. */
    @Override
    protected MainActivity entraRepartidor() {
        main = super.entraRepartidor();
        fijaPosicion(LATITUD, -3.7038);
        return main;
    }

    protected static RepartosListActivity abreLista() {
        return Robolectric.buildActivity(RepartosListActivity.class).setup().get();
    }

    /** Position in the list of the delivery with that code (a shipment's, a pick-up's or the service's number). */
    protected static int posicion(RepartosListActivity lista, String codigo) {
        ListView lv = lista.findViewById(R.id.lv_repartos);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (codigo.equals(((Repartos) lv.getAdapter().getItem(i)).getCodigo())) {
                return i;
            }
        }
        fail("The list has no " + codigo);
        return -1;
    }

    /** The row of the list that shows that delivery. */
    protected static View fila(RepartosListActivity lista, String codigo) {
        ListView lv = lista.findViewById(R.id.lv_repartos);
        return lv.getAdapter().getView(posicion(lista, codigo), null, lv);
    }

    /** Taps a row of the list and gives the detail screen it opens, built from the Intent the list sent. */
    protected static <T extends Activity> T abreDetalle(RepartosListActivity lista, String codigo, Class<T> detalle, int peticion) {
        fila(lista, codigo).findViewById(R.id.ll_1).performClick();
        return abre(lista, detalle, peticion);
    }

    /** The activity that the screen has just started for a result, built as the system would (extras parcelled). */
    protected static <T extends Activity> T abre(Activity origen, Class<T> pantalla, int peticion) {
        ShadowActivity.IntentForResult abierta = shadowOf(origen).getNextStartedActivityForResult();
        assertNotNull(abierta);
        assertEquals(pantalla.getName(), abierta.intent.getComponent().getClassName());
        assertEquals(peticion, abierta.requestCode);
        return Robolectric.buildActivity(pantalla, comoEnElDispositivo(abierta.intent)).setup().get();
    }

    /** The Intent the started activity gets on a phone: its extras go through a Parcel. */
    protected static Intent comoEnElDispositivo(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copia.setExtrasClassLoader(PruebaDeReparto.class.getClassLoader());
        return copia;
    }

    /** Passes the result of the closed screen back to the one that opened it. */
    protected static void devuelve(Activity cerrada, Activity origen, Class<?> pantalla) {
        shadowOf(origen).receiveResult(new Intent(origen, pantalla), shadowOf(cerrada).getResultCode(), shadowOf(cerrada).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a signature: strokes of the given number of moves, as a finger does. */
    protected static void firma(View vista, int trazos, int movimientos) {
        for (int t = 0; t < trazos; t++) {
            long inicio = SystemClock.uptimeMillis();
            float y = 30 + 40 * t;
            vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, 20, y, 0));
            for (int m = 1; m <= movimientos; m++) {
                vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 10 * m, MotionEvent.ACTION_MOVE, 20 + 8 * m, y + (m % 2) * 6, 0));
            }
            vista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 10 * (movimientos + 1), MotionEvent.ACTION_UP, 20 + 8 * movimientos, y, 0));
        }
    }

    /** Rows of a table of the courier's database that match the clause, each as the values of the columns asked for. */
    protected List<List<String>> filas(String tabla, String columnas, String clausula, String... argumentos) {
        DBAdapter db = PDACliente.getInstanceDBAdapter(app);
        db.open(false);
        List<List<String>> filas = new ArrayList<>();
        Cursor c = db.query(false, tabla, columnas.split(","), clausula, argumentos, null, null, null, null);
        while (c.moveToNext()) {
            List<String> fila = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                fila.add(c.getString(i));
            }
            filas.add(fila);
        }
        c.close();
        db.close();
        return filas;
    }

    /** U_GUID of the server's row of the table whose column has that value, or null. */
    protected static String guidDe(String tabla, String columna, String valor) {
        Map<String, String> fila = filaEnServidor(tabla, columna, valor);
        return fila == null ? null : fila.get("U_GUID");
    }

    /** Replaces a shipment of the server's data with the same one plus these values. */
    protected static void cambiaEnvio(String albaran, String... valores) {
        for (Map<String, String> fila : servidor.rows("ENVIOS")) {
            if (albaran.equals(fila.get("V_ALBARAN"))) {
                Map<String, String> envio = new HashMap<>(fila);
                for (int i = 0; i < valores.length; i += 2) {
                    envio.put(valores[i], valores[i + 1]);
                }
                servidor.addRow("ENVIOS", envio);
            }
        }
    }

    /** Syncs from the home screen's menu, as the courier does after the deliveries. */
    protected void sincroniza() {
        shadowOf(main).clickMenuItem(R.id.accion_sincronizar);
        esperaSincronizacion();
    }
}
