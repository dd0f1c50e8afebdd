package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.listeners.CoordenadasListener;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

    /**
     * Logs in from a new login screen and builds the screen it opens, checked to be that one. Whatever earlier
     * screens started is dropped first, and the host records every start twice: the tests read the screens
     * started from here on.
     */
    protected <T extends Activity> T entra(boolean usuarioOficina, String agencia, String usuario, String clave, Class<T> casa) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        LoginActivity login = abreLogin().get();
        login(login, usuarioOficina, agencia, usuario, clave, false);
        assertEquals(casa.getName(), siguientePantalla(login).getComponent().getClassName());
        // The login's thread records the second copy a moment after the first
        esperaHasta(() -> shadowOf(login).getNextStartedActivityForResult() != null);
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            continue;
        }
        return Robolectric.buildActivity(casa).setup().get();
    }

    /** Logs in and opens the home screen, which syncs before it shows. */
    protected MainActivity entra(boolean usuarioOficina, String agencia, String usuario, String clave) {
        return entra(usuarioOficina, agencia, usuario, clave, MainActivity.class);
    }

    /** Logs courier 000001/00001 in and opens the home screen. */
    protected MainActivity entraRepartidor() {
        return entra(false, "000001", "00001", "rep1");
    }

    /** Gives the phone a GPS fix. */
    protected void fijaPosicion(double latitud, double longitud) {
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(latitud);
        posicion.setLongitude(longitud);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicion);
    }

    /** The host has no camera app: one that answers ACTION_IMAGE_CAPTURE. */
    protected void instalaCamara() {
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "com.android.camera";
        camara.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
    }

    /** A JPEG of that size, as the camera or the stamp reader leaves it. */
    protected static void guardaImagen(File fichero, int ancho, int alto) throws Exception {
        fichero.getParentFile().mkdirs();
        try (FileOutputStream salida = new FileOutputStream(fichero)) {
            Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
    }

    /** Text of the last toast the app showed (its messages are custom views). */
    protected static String ultimoToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Text that a view of the screen shows. */
    protected static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** The screen's error message, or "" when it shows none. */
    protected static String mensaje(Activity pantalla) {
        View mensaje = pantalla.findViewById(R.id.tv_mensaje_error);
        return mensaje.getVisibility() == View.VISIBLE ? texto(pantalla, R.id.tv_mensaje_error) : "";
    }

    /** Reads the code as a hardware scanner does and waits for the server's answer (its progress dialog). */
    protected static void lee(Activity pantalla, String codigo) {
        ((EditText) pantalla.findViewById(R.id.et_lectura_trazabilidad)).setText(codigo + "\n");
        esperaSincronizacion();
    }

    /** Taps the camera reading and gives the screen the code, as the scanner it starts returns it. */
    protected static void leeConCamara(Activity pantalla, String codigo) {
        pantalla.findViewById(R.id.ic_accion_trazabilidad).performClick();
        ShadowActivity.IntentForResult escaner = shadowOf(pantalla).getNextStartedActivityForResult();
        assertEquals(Constantes.RESULT_SCAN, escaner.requestCode);
        shadowOf(pantalla).receiveResult(escaner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codigo));
    }

    /** The app's sounds, to ask which were played. */
    protected static SoundPool sonidos() throws Exception {
        Field campo = SoundManager.class.getDeclaredField("mSoundPool");
        campo.setAccessible(true);
        return (SoundPool) campo.get(null);
    }

    /** Waits until the server has answered the method and the task's progress dialog is gone. */
    protected static void esperaRespuesta(String metodo, int llamadasAntes) {
        esperaHasta(() -> servidor.calls(metodo).size() > llamadasAntes
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Adds a row to the server's data: attribute names and values, in pairs. */
    protected static void fila(String tabla, String... atributos) {
        Map<String, String> fila = new HashMap<>();
        for (int i = 0; i < atributos.length; i += 2) {
            fila.put(atributos[i], atributos[i + 1]);
        }
        servidor.addRow(tabla, fila);
    }

    /** The server's row of the table whose column has that value, or null. */
    protected static Map<String, String> filaEnServidor(String tabla, String campo, String valor) {
        for (Map<String, String> fila : servidor.rows(tabla)) {
            if (valor.equals(fila.get(campo))) {
                return fila;
            }
        }
        return null;
    }

    /** The number a count query on the phone's database gives. */
    protected int cuenta(String sql) {
        DBAdapter db = PDACliente.getInstanceDBAdapter(app);
        db.open(false);
        Cursor c = db.query(sql);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        db.close();
        return total;
    }

    /** The rows a query on the phone's database gives, each by column name. */
    protected List<Map<String, String>> filas(String sql) {
        DBAdapter db = PDACliente.getInstanceDBAdapter(app);
        db.open(false);
        Cursor c = db.query(sql);
        List<Map<String, String>> filas = new ArrayList<>();
        while (c.moveToNext()) {
            Map<String, String> fila = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                fila.put(c.getColumnName(i), c.getString(i));
            }
            filas.add(fila);
        }
        c.close();
        db.close();
        return filas;
    }

    /** U_GUID of the phone's row of the table whose column has that value. */
    protected String guid(String tabla, String campo, String valor) {
        DBAdapter db = PDACliente.getInstanceDBAdapter(app);
        db.open(false);
        Cursor c = db.query(false, tabla, new String[]{"U_GUID"}, campo + " = ?", new String[]{valor}, null, null, null, null);
        c.moveToFirst();
        String guid = c.getString(0);
        c.close();
        db.close();
        return guid;
    }

    /** A GUID as the server writes it, without braces. */
    protected static String sinLlaves(String guid) {
        return guid.replace("{", "").replace("}", "");
    }

    /** Inserts a row in the phone's database. */
    protected void inserta(String tabla, ContentValues valores) {
        DBAdapter db = PDACliente.getInstanceDBAdapter(app);
        db.open(true);
        assertNotEquals(-1, db.insert(tabla, null, valores));
        db.close();
    }

    /** Inserts a row in the phone's database: column names and values, in pairs. */
    protected void inserta(String tabla, String... campos) {
        ContentValues valores = new ContentValues();
        for (int i = 0; i < campos.length; i += 2) {
            valores.put(campos[i], campos[i + 1]);
        }
        inserta(tabla, valores);
    }

    /** A date and time as the app stores them, that many milliseconds from now. */
    protected static String ahora(long desplazamiento) {
        return Funciones.dateToString(new Date(System.currentTimeMillis() + desplazamiento), "dd/MM/yyyy HH:mm:ss");
    }

    /** The home screen's entry: a sync, then the reports menu. */
    protected static InformesActivity abreInformes(MainActivity main) {
        main.findViewById(R.id.ll_menu_informes).performClick();
        esperaSincronizacion();
        ShadowActivity.IntentForResult informes = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InformesActivity.class.getName(), informes.intent.getComponent().getClassName());
        return Robolectric.buildActivity(InformesActivity.class, informes.intent).setup().get();
    }

    /** Taps the button and builds the screen it starts, checked to be that one. */
    protected static <T extends Activity> T abre(Activity desde, int boton, Class<T> pantalla) {
        toca(desde.findViewById(boton));
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }
}
