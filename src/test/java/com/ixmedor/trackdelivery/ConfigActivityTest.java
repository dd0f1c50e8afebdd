/*
 * Robolectric tests of the hidden configuration screen. Ten taps on the login background reveal a
 * gear icon, and tapping the gear starts ConfigActivity. On that screen, picking a connection only
 * fills the URL field. Saving a different URL asks for confirmation, stores it, deletes every
 * local database and closes the screen. Saving the unchanged URL closes at once and keeps the
 * databases.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.rtspinner.RTSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class ConfigActivityTest extends PruebaConServidor {

    @Test
    public void diezToquesEnElFondoMuestranLaConfiguracion() {
        LoginActivity login = abreLogin().get();
        View fondo = login.findViewById(R.id.rl_main);
        for (int i = 0; i < 10; i++) {
            long ahora = SystemClock.uptimeMillis();
            // Each of the ten taps is a down/up pair with the same timestamp at point (1,1). After
            // the tenth pair the gear must be visible.
            fondo.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN, 1, 1, 0));
            fondo.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        View engranaje = login.findViewById(R.id.iv_config);
        assertEquals(View.VISIBLE, engranaje.getVisibility());
        engranaje.performClick();
        // Robolectric does not launch started activities, so the test only checks the class named
        // in the recorded intent.
        assertEquals(ConfigActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static void eligeConexion(ConfigActivity config, int posicion) throws Exception {
        config.findViewById(R.id.iv_selector).performClick();
        // The popup list is a private field of RTSpinner, reached by reflection. Renaming mPopup
        // makes this throw NoSuchFieldException.
        Field campo = RTSpinner.class.getDeclaredField("mPopup");
        campo.setAccessible(true);
        ListPopupWindow lista = (ListPopupWindow) campo.get(config.findViewById(R.id.rtspinner_servidor));
        lista.getListView().performItemClick(null, posicion, posicion);
        // Runs the main looper's pending work so the selection handler has filled the field before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unaUrlNuevaSeGuardaTrasConfirmarYBorraLasBasesDeDatos() throws Exception {
        // Creates an empty database file so the test can see whether saving deletes it or keeps
        // it.
        app.openOrCreateDatabase("00000100001.db", 0, null).close();
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        EditText etServidor = config.findViewById(R.id.et_servidor);

        // Picked from the list, the label goes and only the URL is written
        eligeConexion(config, 2);
        assertEquals("http://127.0.0.1:8080/soap", etServidor.getText().toString());
        // Picking from the list has not stored anything yet: the saved URL is still the fake
        // server's.
        assertEquals(servidor.getUrl(), new Configuracion(app).getUrlConexion());

        etServidor.setText("http://127.0.0.1:9/soap");
        config.findViewById(R.id.iv_guardar).performClick();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmation's handler run before the saved URL and the database list are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://127.0.0.1:9/soap", new Configuracion(app).getUrlConexion());
        assertArrayEquals(new String[0], app.databaseList());
        assertTrue(config.isFinishing());
    }

    @Test
    public void laMismaUrlCierraSinBorrarNada() {
        app.openOrCreateDatabase("00000100001.db", 0, null).close();
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // The field was not edited, so it still holds the saved URL and no confirmation is
        // expected.
        config.findViewById(R.id.iv_guardar).performClick();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(config.isFinishing());
        assertArrayEquals(new String[]{"00000100001.db"}, app.databaseList());
    }
}
