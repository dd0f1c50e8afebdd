/*
 * Drives the login screen against the test server and checks where each kind of login leads and
 * what it leaves stored in Configuracion. Each test opens a LoginActivity through abreLogin and
 * submits credentials with login. It then reads the next started intent from siguientePantalla, or
 * polls with esperaHasta for a toast, a dialog or a file. The version test changes the version the
 * server reports and restores it in a finally block. The last test only opens the screen and then
 * polls the app's external log folder.
 */
package com.ixmedor.trackdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Servicio;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivityTest extends PruebaConServidor {

    @Test
    public void repartidorEntraYGuardaSesionYPermisos() {
        LoginActivity login = abreLogin().get();
        // Logs in courier 00001 of agency 000001 with its valid key; the final false leaves the
        // remember option off.
        login(login, false, "000001", "00001", "rep1", false);

        Intent siguiente = siguientePantalla(login);
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        Configuracion cfg = new Configuracion(app);
        assertFalse(cfg.getSessionId().isEmpty());
        // The database name is the agency followed by the courier: "000001" + "00001" + ".db"
        // gives "00000100001.db".
        assertEquals("00000100001.db", cfg.getNombreBd());
        assertTrue(cfg.isPermitidoHacerLlamadas());
        assertTrue(cfg.isPermiteAsignar());
        assertFalse(cfg.isRepartoCerrado());
        // The updater URL must point at the local test server, so its port is read from servidor
        // instead of being fixed.
        assertTrue(cfg.getUrlDinaUpdater().startsWith("http://127.0.0.1:" + servidor.getPort()));
    }

    @Test
    public void claveErroneaYRepartidorInactivoMuestranSuError() {
        LoginActivity login = abreLogin().get();
        login(login, false, "000001", "00001", "mala", false);
        String errorClave = login.getString(R.string.error_usuario_clave);
        // The toast can appear after the login task has finished, so the check polls instead of
        // asserting once.
        esperaHasta(() -> errorClave.equals(ultimoToast()));

        login(login, false, "000001", "00002", "rep2", false);
        String errorActivo = login.getString(R.string.error_repartidor_activo);
        esperaHasta(() -> errorActivo.equals(ultimoToast()));
        // Neither failed attempt may leave a session id behind.
        assertEquals("", new Configuracion(app).getSessionId());
    }

    @Test
    public void usuarioConAccesoUAbreElMenuDeTrazabilidad() {
        LoginActivity login = abreLogin().get();
        // An office-user login: the first flag is true and the agency is empty, and the assertions
        // below show it is then stored as "000001".
        login(login, true, "", "traza", "usu1", false);

        Intent siguiente = siguientePantalla(login);
        assertEquals(TrazarMenuActivity.class.getName(), siguiente.getComponent().getClassName());
        Configuracion cfg = new Configuracion(app);
        assertTrue(cfg.isLoginUsuario());
        assertEquals("U", cfg.getAccesoUsuDistribucion());
        assertEquals("000001", cfg.getAgencia());
        // User databases get a "u_" prefix: "u_" + "000001" + "traza" + ".db".
        assertEquals("u_000001traza.db", cfg.getNombreBd());
        assertFalse(cfg.isUsuAdminPlataforma());
    }

    @Test
    public void recordarClaveRellenaLosCamposAlVolver() {
        LoginActivity login = abreLogin().get();
        // The only change from the other courier logins is the final true, which makes the next
        // login screen open with agency and key already filled.
        login(login, false, "000001", "00001", "rep1", true);
        assertNotNull(siguientePantalla(login));

        LoginActivity otra = abreLogin().get();
        assertEquals("000001", ((EditText) otra.findViewById(R.id.et_agencia)).getText().toString());
        assertEquals("rep1", ((EditText) otra.findViewById(R.id.et_clave)).getText().toString());

        // Logging in again with the last flag false must clear the stored key, so a third login
        // screen shows an empty key field.
        login(otra, false, "000001", "00001", "rep1", false);
        assertNotNull(siguientePantalla(otra));
        assertEquals("", ((EditText) abreLogin().get().findViewById(R.id.et_clave)).getText().toString());
    }

    @Test
    public void otraVersionCierraLaSesionYActualizaLaApp() throws Exception {
        // A version different from the app's triggers the update path; the finally block puts
        // 0.18.02 back even when an assertion fails.
        servidor.setVersion("0.19.00");
        try {
            LoginActivity login = abreLogin().get();
            login(login, false, "000001", "00001", "rep1", false);
            // A ProgressDialog is also an AlertDialog, so the wait skips it and stops only on the
            // update notice.
            esperaHasta(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

            // The session the login got was closed by Logout
            Configuracion cfg = new Configuracion(app);
            try {
                // A call made with the session id the login stored must now be rejected as
                // expired.
                new ConexionSw(new Servicio(login, cfg.getUrlConexion(), "SincFechaHora"), cfg.getSessionId()).execute();
                // AssertionError is not a DinaException, so reaching this line fails the test
                // instead of being caught below.
                throw new AssertionError("The session is still open");
            } catch (DinaException e) {
                assertEquals("La sesion ha expirado.", e.getMessage());
            }

            AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
            // Accepting the notice starts the package installer intent checked below, which needs
            // the apk already downloaded.
            aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent instalar = siguientePantalla(login);
            assertEquals(Intent.ACTION_VIEW, instalar.getAction());
            assertEquals("application/vnd.android.package-archive", instalar.getType());
            File apk = new File(new File(new File(app.getExternalFilesDir(null), "IxmeDorTrack&Delivery"), "downloads"), "IxmeDorTrack&Delivery.apk");
            assertTrue(apk.length() > 0);
        } finally {
            servidor.setVersion("0.18.02");
        }
    }

    @Test
    public void elLogSeEscribeEnLaCarpetaExternaDeLaApp() {
        abreLogin();
        File log = new File(new File(new File(app.getExternalFilesDir(null), "IxmeDorTrack&Delivery"), "log"),
                new SimpleDateFormat("dd_MM_yyyy").format(new Date()) + "_IxmeDorTrack&Delivery.log");
        esperaHasta(() -> {
            try {
                // A read error counts as not yet written, so the wait keeps polling until the log
                // line appears.
                return log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                        .contains("Hecho, abierta la actividad de login.");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
