package com.ixmedor.trackdelivery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;

import com.ixmedor.trackdelivery.listeners.CoordenadasListener;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.LogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the tests: a fresh stand-in server on a free port for each test, the app's URL setting pointed at it, the
 * permissions the login asks for granted, and the app's singletons cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaConServidor {

    protected static StandInServer servidor;
    protected Application app;

    @After
    public void paraServidor() {
        servidor.stop();
    }

    @Before
    public void preparaApp() throws Exception {
        servidor = StandInServer.start(0, new File("stubs/server/datos.xml"));
        LogManager log = (LogManager) estatico(LogManager.class, "instance");
        if (log != null) {
            log.stop();
        }
        ponEstatico(LogManager.class, "instance", null);
        ponEstatico(Configuracion.class, "instance", null);
        ponEstatico(CoordenadasListener.class, "coordenadasListener", null);
        // FileProvider keeps the folders of the first application that used it
        ((Map<?, ?>) estatico(FileProvider.class, "sCache")).clear();
        Services.removeInstance();
        PDACliente.finish();
        DinaActivity.dinaActivityStatic = null;
        IxmeDorApplication.setCurrentActivity(null);
        Constantes.AVISA_SINC_PEND = false;

        app = RuntimeEnvironment.getApplication();
        for (String[] permiso : Constantes.PERMISOS_33) {
            shadowOf(app).grantPermissions(permiso[0]);
        }
        // A phone always has one; the host starts without it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        new Configuracion(app).setUrlConexion(servidor.getUrl());
    }

    private static Object estatico(Class<?> clase, String nombre) throws Exception {
        Field campo = clase.getDeclaredField(nombre);
        campo.setAccessible(true);
        return campo.get(null);
    }

    private static void ponEstatico(Class<?> clase, String nombre, Object valor) throws Exception {
        Field campo = clase.getDeclaredField(nombre);
        campo.setAccessible(true);
        campo.set(null, valor);
    }

    /** Runs the main looper until the condition holds; the app's own threads run meanwhile. */
    protected static void esperaHasta(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                fail("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the sync that the screen shows with its progress dialog has ended. */
    protected static void esperaSincronizacion() {
        esperaHasta(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A tap as the user's finger makes it: down, up, then the double-tap wait. */
    protected static void toca(View vista) {
        long ahora = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN, 1, 1, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    protected static ActivityController<LoginActivity> abreLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Fills the login screen and taps "Entrar". */
    protected static void login(LoginActivity login, boolean usuarioOficina, String agencia, String usuario,
                                String clave, boolean recordar) {
        ((SwitchCompat) login.findViewById(R.id.sc_login_usuario)).setChecked(usuarioOficina);
        ((EditText) login.findViewById(R.id.et_agencia)).setText(agencia);
        ((EditText) login.findViewById(R.id.et_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.et_clave)).setText(clave);
        ((CheckBox) login.findViewById(R.id.cb_recordar_clave)).setChecked(recordar);
        toca(login.findViewById(R.id.iv_entrar));
    }

    /** Waits until the activity starts another one, or a few seconds pass. */
    protected static Intent siguientePantalla(Activity activity) {
        long limite = System.currentTimeMillis() + 8000;
        Intent siguiente;
        while ((siguiente = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return siguiente;
    }
}
