/*
 * Drives a sorting screen where the user picks a traceability point of the type passed in the
 * launch intent and then reads a shipment code by typing, by the Enter key or by the scan action.
 * Each reading goes through the TextWatcher tw, which normalises and checks the code, takes a
 * postal code from it and hands off to ConsultaTipoServicioEnvioTask. procesaRutaDistribucion is
 * public and not called within this class. It stores an arrival trace and shows routing data in
 * two message views; for the device's own agency it also stores a driver preassignment. The
 * selected point lives in intPuntoLec and strPuntoLec, which survive recreation and are written
 * into every trace.
 */
package com.ixmedor.trackdelivery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.Agencia;
import com.ixmedor.trackdelivery.entidades.PuntoLec;
import com.ixmedor.trackdelivery.entidades.RutaDistribucion;
import com.ixmedor.trackdelivery.entidades.SincGrabaTrazaEnvio;
import com.ixmedor.trackdelivery.entidades.SincPreAsignaRepEnvio;
import com.ixmedor.trackdelivery.entidades.TipoServ;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.task.ConsultaTipoServicioEnvioTask;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.SoundManager;
import com.ixmedor.trackdelivery.utils.Vibrate;
import com.ixmedor.trackdelivery.utils.rtspinner.RTSpinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Extends DinaActivity, whose getConfiguracion and getDinaActivity supply the configuration and
 * the activity passed to scans, services and the query task.
 */
public class DistribucionActivity extends DinaActivity {

    /**
     * Base context used for database access, lookups and toasts; set in onCreate before any
     * listener can fire.
     */
    private Context context;
    /**
     * Read once in onCreate; supplies the own agency code and the app/server time difference used
     * for timestamps.
     */
    private Configuracion cfg;
    private RTSpinner sp_puntos_trazabilidad;
    /**
     * Created in onCreate and unregistered in onPause; its onReceive only logs.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Spinner index of the selected point; -1 means none, which cargaPuntosTrazabilidad replaces
     * with the first entry.
     */
    private int intPuntoLec;
    /**
     * V_COD of the selected point, stored in each arrival trace; empty when nothing is selected.
     */
    private String strPuntoLec;
    /**
     * Matched against PUNTO_LECT.V_TIPO to choose which points are listed.
     */
    private String strTipoPuntoLec;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These three keys are the ones read back in onCreate and onRestoreInstanceState.
        savedInstanceState.putInt("indicePuntoLec", intPuntoLec);
        savedInstanceState.putString("puntoLec", strPuntoLec);
        savedInstanceState.putSerializable("tipoPuntoLec", strTipoPuntoLec);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list is rebuilt so the restored index is applied to the spinner; a missing key gives
        // index 0, the first point.
        intPuntoLec = savedInstanceState.getInt("indicePuntoLec", 0);
        strPuntoLec = savedInstanceState.getString("puntoLec", "");
        strTipoPuntoLec = savedInstanceState.getString("tipoPuntoLec", "");
        cargaPuntosTrazabilidad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribucion);

        cfg = getConfiguracion();
        context = getDinaActivity().getBaseContext();
        intPuntoLec = -1;
        strPuntoLec = "";
        // Throws NullPointerException if the activity starts without extras; the value itself can
        // still be null if the key is absent.
        strTipoPuntoLec = Objects.requireNonNull(getIntent().getExtras()).getString("tipoPuntoLec");

        // Restoring before inicializaVista lets its first cargaPuntosTrazabilidad call select the
        // saved point instead of the first one.
        if (savedInstanceState != null) {
            intPuntoLec = savedInstanceState.getInt("indicePuntoLec", 0);
            strPuntoLec = savedInstanceState.getString("puntoLec", "");
            strTipoPuntoLec = savedInstanceState.getString("tipoPuntoLec", "");
        }

        inicializaVista();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
    }

    /**
     * Resets the screen to its empty state and wires the listeners. It runs at creation and again
     * after every rejected reading, so each step must be repeatable.
     */
    private void inicializaVista() {

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        findViewById(R.id.tv_mensaje).setBackground(getResources().getDrawable(R.drawable.border_blanco));
        ((TextView) findViewById(R.id.tv_mensaje)).setGravity(Gravity.START);
        ((TextView) findViewById(R.id.tv_mensaje)).setText("");

        ((TextView) findViewById(R.id.tv_mensaje_secundario)).setText("");
        findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText("");

        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setTypeface(typeface);
        ((TextView) findViewById(R.id.et_lectura_trazabilidad)).setText("");
        // The view is reset after every wrong reading: the watcher is registered only once
        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).removeTextChangedListener(tw);
        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).addTextChangedListener(tw);

        // Al pulsar Enter se añade un salto de línea para que el TextWatcher procese la lectura
        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press adds one newline; returning false lets
                // the EditText handle the key as well.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText(((EditText) findViewById(R.id.et_lectura_trazabilidad)).getText().toString().concat("\n"));
                }
                return false;
            }
        });
        findViewById(R.id.et_lectura_trazabilidad).requestFocus();
        Funciones.ocultaTeclado(this);

        sp_puntos_trazabilidad = findViewById(R.id.rtspinner_puntos_trazabilidad);
        // Runs on every reset, re-querying the points while keeping the current selection, since
        // intPuntoLec is no longer -1.
        cargaPuntosTrazabilidad();

        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // The scanned value comes back through onActivityResult.
                Funciones.scan(getDinaActivity());
            }
        });
        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                Services.getInstance(context, getDinaActivity()).sincronizaManual(true);
            }
        });
    }

    /**
     * Queries points of type strTipoPuntoLec that are active, not admin-only and flagged for
     * mobility, then builds PuntoLec items with code and description and binds them to the
     * spinner. With no rows the spinner is left untouched and the selection fields keep their
     * values.
     */
    private void cargaPuntosTrazabilidad() {

        LogManager.getInstance().logInfo(
                "Cargando puntos de trazabilidad..."
        );

        final List<PuntoLec> listPuntoLect = new ArrayList<>();

        String SQLpuntos = "Select * from PUNTO_LECT" +
                " where B_ACTIVO = 1" +
                " and B_SOLO_ADMIN = 0" +
                " and B_MOVILIDAD = 1" +
                " and V_TIPO = '" + strTipoPuntoLec + "'";

        // The adapter stays open until the cursor has been read and closed.
        PDACliente.getInstanceDBAdapter(this).open(false);

        Cursor puntos = PDACliente.getInstanceDBAdapter(this).query(SQLpuntos);

        if (puntos != null) {
            if (puntos.getCount() > 0) {
                puntos.moveToFirst();
                while (!puntos.isAfterLast()) {
                    PuntoLec puntoLec = new PuntoLec();
                    puntoLec.setvCod(puntos.getString(puntos.getColumnIndex("V_COD")));
                    puntoLec.setvDes(puntos.getString(puntos.getColumnIndex("V_DES")));
                    listPuntoLect.add(puntoLec);
                    puntos.moveToNext();
                }
            }
            puntos.close();
        }

        PDACliente.getInstanceDBAdapter(this).close();

        if (listPuntoLect.size() > 0) {

            // A first load or a cleared selection falls back to entry 0: with points A and B and
            // intPuntoLec -1, A is selected and strPuntoLec becomes A's code.
            if (strPuntoLec.equals("") || intPuntoLec == -1) {
                intPuntoLec = 0;
                strPuntoLec = listPuntoLect.get(0).getvCod();
            }

            sp_puntos_trazabilidad.setSelectedIndex(intPuntoLec);
            sp_puntos_trazabilidad.attachDataSource(listPuntoLect);
            // The listener captures this call's list, so the index it receives maps to the list
            // currently bound.
            sp_puntos_trazabilidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    intPuntoLec = i;
                    strPuntoLec = listPuntoLect.get(i).getvCod();
                    findViewById(R.id.et_lectura_trazabilidad).requestFocus();

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Clearing the selection here makes the next reload fall back to the first
                    // point.
                    intPuntoLec = -1;
                    strPuntoLec = "";
                }
            });
        }

        LogManager.getInstance().logInfo(
                "Hecho, cargado puntos de trazabilidad."
        );

    }

    /**
     * Processes every change to the reading field; onActivityResult also calls it directly with a
     * scanned value.
     */
    private final TextWatcher tw = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {

            // A newline marks the reading as finished. It comes from the Enter handler, from
            // onActivityResult, or from input that already contains one.
            boolean blnEnter = (s.toString().contains("\n"));
            // Spaces and newlines are stripped before any length check.
            String codEnv = s.toString().replace(" ", "").replace("\n", "");

            if (!codEnv.equals("")) {

                // A code of length LONGITUD_CELERITAS is converted first, and only the converted
                // length is checked afterwards.
                if (codEnv.length() == Constantes.LONGITUD_CELERITAS)
                    codEnv = Funciones.convertirCodEnvCeleritas(codEnv);

                // Exact length: process now. Longer, or shorter with a newline: reject. Shorter
                // without a newline: wait, so a half-typed code stays in the field until Enter is
                // pressed.
                if (codEnv.length() == Constantes.LONGITUD_CB) {

                    LogManager.getInstance().logInfo(
                            String.format(getString(R.string.lectura_codigo), codEnv)
                    );

                    // Any character outside A-Z, a-z and 0-9 rejects the code.
                    if (!Pattern.compile("[^A-Za-z0-9]").matcher(codEnv).find()) {
                        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText(codEnv);

                        // Characters 19 to 23 are taken as the postal code, so this needs codEnv
                        // to have at least 24 characters.
                        String codCp = codEnv.substring(19, 24);

                        // Only the first element of the lookup result is used, as the agency code.
                        String[] agencia = Agencia.buscaAgenciaCP(context, codCp);
                        String codAgencia = agencia[0];

                        ConsultaTipoServicioEnvioTask consultaTipoServicioEnvioTask = new ConsultaTipoServicioEnvioTask(
                                getDinaActivity(), codEnv, codAgencia, codCp);
                        // The service-type query runs on the thread pool rather than the UI
                        // thread.
                        consultaTipoServicioEnvioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        SoundManager.playSound(2, 1);
                        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.codigo_no_valido), Toast.LENGTH_LONG);
                        // The reset also reloads the spinner from the database.
                        inicializaVista();
                    }

                    ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText("");
                    Funciones.ocultaTeclado(DistribucionActivity.this);

                } else if (codEnv.length() > Constantes.LONGITUD_CB || blnEnter) {
                    SoundManager.playSound(2, 1);
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.codigo_no_valido), Toast.LENGTH_LONG);
                    inicializaVista();
                }

            } else if (blnEnter) {
                ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText("");
                Funciones.ocultaTeclado(DistribucionActivity.this);
            }
        }
    };

    /**
     * Plays a sound chosen by service priority and stores an arrival trace at the selected point.
     * If codAgencia equals the configured agency, it looks up the route, shows it and stores a
     * preassignment; otherwise it shows the destination agency data.
     */
    public void procesaRutaDistribucion(String codEnv, String codAgencia, String codRutaDis, String tipoServicio) {

        if (TipoServ.esPrioritario(context, tipoServicio)) {
            // Priority service types get a different sound from the rest.
            SoundManager.playSound(3, 1);
        } else {
            SoundManager.playSound(1, 1);
        }

        // Se graba la traza de "Llegada"
        try {
            // Each sync row gets its own upper-case random GUID.
            String u_guid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
            PDACliente.getInstanceDBAdapter(context).open(true);
            ContentValues v = new ContentValues();
            v.put(SincGrabaTrazaEnvio.U_GUID, u_guid);
            v.put("V_ENVIO", codEnv);
            v.put("V_COD_PUN_LEC", strPuntoLec);
            // The timestamp is device time shifted by the configured app/server difference,
            // formatted as dd/MM/yyyy HH:mm:ss.
            v.put("D_FECHA_HORA", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
            long result = PDACliente.getInstanceDBAdapter(context).insert("SINC_GRABA_TRAZA_ENVIO", null, v);
            PDACliente.getInstanceDBAdapter(context).close();
            // A -1 result or an exception is only logged; the routing display still follows.
            if (result == -1) {
                LogManager.getInstance().logInfo("No se ha podido grabar la traza de llegada del envío " + codEnv);
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("Error al grabar la traza de llegada del envío " + codEnv + ". " + e.getMessage());
        }


        // Only shipments of the configured agency get a route and a preassignment.
        if (codAgencia.equals(cfg.getAgencia())) {

            RutaDistribucion rd = RutaDistribucion.getRutaDistribucion(context, codRutaDis, tipoServicio);
            if (rd != null) {

                // With an empty group description the main text stays empty and muestraMensaje
                // hides it, so only the route line shows.
                String mensaje = "";
                if (!rd.getvDesGrupoRutaDis().equals("")) {
                    mensaje = String.format(getResources().getString(R.string.datos_ruta_distribucion_grupo),
                            rd.getvDesGrupoRutaDis()
                    );
                }

                muestraMensaje(mensaje,
                        String.format(getResources().getString(R.string.datos_ruta_distribucion_ruta),
                                rd.getvCod(),
                                rd.getvDes(),
                                rd.getVDes2()
                        ),
                        tipoServicio
                );

                // Se graba la preasignacion de repartidor
                try {
                    String u_guid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
                    PDACliente.getInstanceDBAdapter(context).open(true);
                    ContentValues v = new ContentValues();
                    v.put(SincPreAsignaRepEnvio.U_GUID, u_guid);
                    // The first 6 characters fill V_COD_AGE_CARGO and the next 10 fill V_ALBARAN,
                    // so this needs codEnv to have at least 16 characters.
                    v.put("V_COD_AGE_CARGO", codEnv.substring(0, 6));
                    v.put("V_ALBARAN", codEnv.substring(6, 16));
                    v.put("V_COD_RUTA_DIS", rd.getvCod());
                    v.put("D_FEC_HORA_ALTA", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                    long result = PDACliente.getInstanceDBAdapter(context).insert("SINC_PRE_ASIGNA_REP_ENVIO", null, v);
                    PDACliente.getInstanceDBAdapter(context).close();
                    if (result == -1) {
                        LogManager.getInstance().logInfo("No se ha podido grabar la preasignación del envío " + codEnv);
                    }
                } catch (Exception e) {
                    LogManager.getInstance().logError("Error al grabar la preasignación del envío " + codEnv + ". " + e.getMessage());
                }
            } else {
                // When no route is found, only the error is shown and no preassignment is stored.
                muestraMensajeError(getResources().getString(R.string.sin_ruta_distribucion));
            }

        } else {
            // Elements 0 and 1 build the main text, element 3 adds a zone when it is not empty,
            // and element 2 goes in the secondary line.
            String[] agencia = Agencia.buscaDatosAgencia(context, codAgencia);

            // A null result or an empty first element is treated as no destination agency.
            if (agencia != null && !agencia[0].equals("")) {

                String mensaje = String.format(getResources().getString(R.string.datos_agencia_destino),
                        agencia[0],
                        agencia[1]
                );

                if (!agencia[3].equals("")) {
                    mensaje = String.format(getResources().getString(R.string.datos_agencia_destino_zona),
                            agencia[0],
                            agencia[1],
                            agencia[3]
                    );
                }

                muestraMensaje(mensaje,
                        String.format(getResources().getString(R.string.datos_agencia_destino_ruta),
                                agencia[2]),
                        tipoServicio
                );

            } else {
                muestraMensajeError(getResources().getString(R.string.sin_agencia_destino));
            }

        }

    }

    /**
     * Shows the main and secondary texts and hides either view whose text is empty. The service
     * type picks the secondary style: RED or CC gets a blue border and a RED/CC suffix, 10 gets
     * the primary border and a 10 suffix, and anything else a black border with no suffix.
     */
    private void muestraMensaje(String mensaje, String mensajeSecundario, String tipoServicio) {

        if (!mensaje.equals("")) {
            ((TextView) findViewById(R.id.tv_mensaje)).setText(mensaje);
            // Background and gravity are set again because muestraMensajeError may have left its
            // error style on this view.
            findViewById(R.id.tv_mensaje).setBackground(getResources().getDrawable(R.drawable.border_blanco));
            ((TextView)findViewById(R.id.tv_mensaje)).setGravity(Gravity.START);
            findViewById(R.id.tv_mensaje).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_mensaje).setVisibility(View.GONE);
        }

        if (!mensajeSecundario.equals("")) {

            if (tipoServicio.equals("RED") || tipoServicio.equals("CC")) {
                findViewById(R.id.tv_mensaje_secundario).setBackground(getResources().getDrawable(R.drawable.border_azul));
                ((TextView) findViewById(R.id.tv_mensaje_secundario)).setText(mensajeSecundario.concat("" + "\nSERVICIO RED/CC"));
            } else {
                if (tipoServicio.equals("10")) {
                    findViewById(R.id.tv_mensaje_secundario).setBackground(getResources().getDrawable(R.drawable.border_primary));
                    ((TextView) findViewById(R.id.tv_mensaje_secundario)).setText(mensajeSecundario.concat("" + "\nSERVICIO 10"));

                } else {
                    ((TextView) findViewById(R.id.tv_mensaje_secundario)).setText(mensajeSecundario);
                    findViewById(R.id.tv_mensaje_secundario).setBackground(getResources().getDrawable(R.drawable.border_negro));
                }
            }

            findViewById(R.id.tv_mensaje_secundario).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);
        }
    }

    /**
     * Error style: centred text on the error background, with the secondary line hidden.
     */
    private void muestraMensajeError(String mensaje) {
        ((TextView) findViewById(R.id.tv_mensaje)).setText(mensaje);
        findViewById(R.id.tv_mensaje).setBackground(getResources().getDrawable(R.drawable.border_error));
        ((TextView)findViewById(R.id.tv_mensaje)).setGravity(Gravity.CENTER);
        findViewById(R.id.tv_mensaje).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Only successful results of the scan request are handled; a cancelled scan changes
        // nothing.
        if (requestCode == Constantes.RESULT_SCAN && resultCode == Activity.RESULT_OK) {

            // A missing extra becomes an empty string, which with the added newline just clears
            // the field.
            String scanContent = Funciones.isNull(intent.getStringExtra("SCAN_RESULT"), "");
            // The appended newline forces the finished-reading path, so a short scan is rejected
            // instead of waiting. The EditText itself is not changed.
            tw.afterTextChanged(new SpannableStringBuilder(scanContent.concat("\n")));

        }
    }

    @Override
    protected void onResume() {
        // Sounds are set up on every resume, which pairs with the cleanup in onDestroy.
        super.onResume();
        SoundManager.getInstance();
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause; nothing in this class registers it.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sounds loaded in onResume.
        SoundManager.cleanup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
