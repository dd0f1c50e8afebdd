package com.ixmedor.trackdelivery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Servicio;
import com.ixmedor.trackdelivery.utils.TipoParametro;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base de las pantallas de la aplicación: guarda la pantalla en curso, da acceso a la
 * configuración y a las carpetas de la aplicación, y reúne las acciones comunes de los menús
 * (sincronizar, enviar los logs, salir).
 */
public class DinaActivity extends AppCompatActivity {

    /**
     * Última pantalla creada o mostrada; la usan las clases que no tienen actividad propia.
     */
    public static Activity dinaActivityStatic;

    protected Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDinaActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDinaActivity(this);
        IxmeDorApplication.setCurrentActivity(this);
        IxmeDorApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        IxmeDorApplication.activityPaused();
        IxmeDorApplication.setCurrentActivity(null);
        super.onPause();
    }

    protected void setDinaActivity(Activity activity) {
        dinaActivityStatic = activity;
    }

    public Activity getDinaActivity() {
        return this;
    }

    public Configuracion getConfiguracion() {
        return new Configuracion(getApplicationContext());
    }

    /**
     * Carpeta de la aplicación en su almacenamiento externo propio. No escribe en el log, que la
     * usa para crear su archivo.
     */
    public static File getDirExternal(String dirName) {
        return new File(dinaActivityStatic.getApplicationContext().getExternalFilesDir(null), dirName);
    }

    /**
     * Cuenta los mensajes recibidos sin leer y los muestra en la pantalla que tenga el contador
     * (tv_mensajes_sin_leer). Se llama desde el hilo de la sincronización.
     */
    public static void actualizaContadorMensajesSinLerr(final Activity activity) {
        if (activity == null) {
            return;
        }
        int sinLeer = 0;
        DBAdapter dbAdapter = PDACliente.getInstanceDBAdapter(activity);
        dbAdapter.open(false);
        Cursor cursor = dbAdapter.query("Select count(*) from REP_MENSAJES_CHAT R where R.B_LEIDO = 0 "
                + "and not exists (Select U_GUID from SINC_MENSAJES_LEIDOS S where S.U_GUID = R.U_GUID)");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sinLeer = cursor.getInt(0);
            }
            cursor.close();
        }
        dbAdapter.close();
        final int total = sinLeer;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvSinLeer = activity.findViewById(R.id.tv_mensajes_sin_leer);
                if (tvSinLeer != null) {
                    tvSinLeer.setText(String.valueOf(total));
                }
            }
        });
    }

    /**
     * Las opciones de menú comunes a la pantalla principal y al menú de trazabilidad.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.accion_salir:
                salir();
                return true;

            case R.id.accion_enviar_logs:
                enviaLogsEmail();
                return true;

            case R.id.accion_sincronizar:
                sincronizaManual();
                return true;

            case R.id.accion_ayuda:
                // The help option shows the version text through the error-message helper.
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this),
                        "Versi\u00f3n: 0.18.02", Toast.LENGTH_SHORT);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sincroniza esperando a que termine.
     */
    protected void sincroniza() {
        Services.getInstance(this, getDinaActivity()).sincroniza();
    }

    /**
     * Sincroniza en segundo plano mostrando el progreso.
     */
    protected void sincronizaManual() {
        Services.getInstance(this, getDinaActivity()).sincronizaManual(true);
    }

    /**
     * Envía por correo el log de hoy.
     */
    protected void enviaLogsEmail() {
        Configuracion cfg = getConfiguracion();
        File logFile = new File(new File(getDirExternal(Constantes.NOMBRE_DIRECTORIO_MIREPARTO), Constantes.NOMBRE_CARPETA_LOG),
                Funciones.dateToString(new Date(), "dd_MM_yyyy") + "_" + Constantes.NOMBRE_ARCHIVO_LOG);
        Funciones.enviarLogsEmail(this, cfg.getAgencia(), cfg.getUsuario(), logFile);
    }

    /**
     * Borra los logs de más días de los que se puede estar sin sincronizar: el servidor sólo pide
     * los logs al sincronizar.
     */
    protected void borraLogs() {
        File[] logs = new File(getDirExternal(Constantes.NOMBRE_DIRECTORIO_MIREPARTO), Constantes.NOMBRE_CARPETA_LOG).listFiles();
        if (logs == null) {
            return;
        }
        int diasConservar = getConfiguracion().getDiasPermitidosSinSincronizar();
        for (File log : logs) {
            if (!log.getName().endsWith("_" + Constantes.NOMBRE_ARCHIVO_LOG)) {
                continue;
            }
            Date fechaLog = Funciones.stringToDate(log.getName().substring(0, "dd_MM_yyyy".length()), "dd_MM_yyyy");
            if (fechaLog != null && Funciones.restarFechas(fechaLog, Funciones.getFechaHoy()) > diasConservar && log.delete()) {
                LogManager.getInstance().logInfo("Log borrado: " + log.getName());
            }
        }
    }

    /**
     * Cierra la sesión: para los hilos y las notificaciones, avisa al servidor y vuelve al login.
     */
    protected void salir() {
        LogManager.getInstance().logInfo("Saliendo de la aplicación...");
        Services.getInstance(this, getDinaActivity()).finish();

        final Configuracion cfg = getConfiguracion();
        final Servicio servicioLogout = new Servicio(this, cfg.getUrlConexion(), "Logout", new ArrayList<TipoParametro>());
        final String sessionId = cfg.getSessionId();
        cfg.setSessionId("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ConexionSw(servicioLogout, sessionId).execute();
                } catch (DinaException e) {
                    LogManager.getInstance().logInfo("#salir: Sesion no finalizada. " + e.getMessage());
                }
            }
        }).start();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
