/*
 * Turns scanned or typed shipment codes into traceability records for one reading-point type,
 * taken from the launching intent's "tipoPuntoLec" extra. The text watcher `tw` is the single
 * entry point for readings: typed text, the Enter key and camera scan results all pass through its
 * afterTextChanged. Valid codes go into a local database table as a row with a new GUID, the
 * chosen reading point and a server-adjusted timestamp. The result then steers what follows: an
 * error banner, an asynchronous status query, or a success sound and reopening of the scanner.
 * `boAbreCamara`, `strPuntoLec` and the error switch are shared between the watcher, the spinner
 * listener, onActivityResult and muestraMensajeError, so the order in which these set them
 * matters.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.Agencia;
import com.ixmedor.trackdelivery.entidades.PuntoLec;
import com.ixmedor.trackdelivery.entidades.SincGrabaTrazaEnvio;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.task.ConsultaEstadoEnvioTask;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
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
 * Extends DinaActivity, which supplies getConfiguracion and getDinaActivity used throughout.
 */
public class TrazabilidadActivity extends DinaActivity {
    private Configuracion cfg;
    private Context context;
    /**
     * Reading-point type, for example "CK", "D" or "C", which picks the destination table and the
     * follow-up after a reading is saved.
     */
    private String strTipoPuntoLec;
    /**
     * Code of the reading point chosen in the spinner; it is stored in V_COD_PUN_LEC of every
     * saved reading.
     */
    private String strPuntoLec;
    /**
     * Spinner position of the chosen point, or -1 when none is chosen yet.
     */
    private int intPuntoLec;
    /**
     * True only after a camera scan returned a result; while true, each successful reading
     * relaunches the scanner, and any error sets it back to false to stop that loop.
     */
    private boolean boAbreCamara;
    private EditText et_lectura_trazabilidad = null;
    private RTSpinner sp_puntos_trazabilidad;
    private SwitchCompat sc_mostrar_mensaje_error;
    /**
     * Receiver that only logs the action it gets; onPause unregisters it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Decides after every edit whether the field holds a complete code, and saves or rejects it;
     * shorter input with no line break is left alone so typing can go on.
     */
    private final TextWatcher tw = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable)
        {
            String strLecturaLimpia;
            String strLectura;
            boolean boLecturaManual;

            // A line break marks a finished reading; it comes from the Enter key listener or from
            // onActivityResult.
            boLecturaManual = editable.toString().contains("\n");

            // Spaces and line breaks are stripped before any length check, so "AB 12\n" is checked
            // as "AB12".
            strLecturaLimpia = editable.toString().replace(" ","").replace("\n","");

            if (!strLecturaLimpia.equals("")) {
                // Codes of this special length are first converted by
                // Funciones.convertirCodEnvCeleritas, and the converted value must still match
                // LONGITUD_CB to be accepted.
                if (strLecturaLimpia.length() == Constantes.LONGITUD_CELERITAS)
                {
                    strLectura = Funciones.convertirCodEnvCeleritas(strLecturaLimpia);
                }
                else {
                    strLectura = strLecturaLimpia;
                }

                // Only a code of exactly LONGITUD_CB characters is processed; the branch below
                // handles codes that are too long or were closed with a line break.
                if ( strLectura.length() == Constantes.LONGITUD_CB ) {
                    LogManager.getInstance().logInfo(String.format(getString(R.string.lectura_codigo),strLectura));
                    findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                    // Any character outside A-Z, a-z and 0-9 rejects the code, and the else branch
                    // further down plays the error sound.
                    Pattern pp = Pattern.compile("[^A-Za-z0-9]");
                    if (!pp.matcher(strLectura).find()) {
                        try {
                            // For "CK" points the weight and three dimensions must pass
                            // validaMedidas first; when they fail, nothing is saved and
                            // validaMedidas has already shown its message.
                            if (!strTipoPuntoLec.equals("CK") || validaMedidas()) {
                                String strGuid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
                                // Opened with true before the insert and closed right after it, so
                                // the adapter is not held open between readings.
                                PDACliente.getInstanceDBAdapter(context).open(true);
                                ContentValues values = new ContentValues();
                                values.put(SincGrabaTrazaEnvio.U_GUID, strGuid);
                                values.put("V_ENVIO", strLectura);
                                values.put("V_COD_PUN_LEC", strPuntoLec);
                                // The timestamp is the device clock shifted by the stored
                                // app-to-server difference, formatted as "dd/MM/yyyy HH:mm:ss".
                                Date currentDate = new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer());
                                values.put("D_FECHA_HORA", Funciones.dateToString(currentDate, "dd/MM/yyyy HH:mm:ss"));
                                long rowidInsert;
                                String strTabla = "SINC_GRABA_TRAZA_ENVIO";
                                // Weighing points write to SINC_CONTROL_KILOS and add four measure
                                // columns; every other type writes to SINC_GRABA_TRAZA_ENVIO.
                                if (strTipoPuntoLec.equals("CK")) {
                                    strTabla = "SINC_CONTROL_KILOS";

                                    // Weight is multiplied by 100 before storing, so an entry of
                                    // 2.5 is saved as "250.0"; the dimensions only go through
                                    // Funciones.redondear with 1. A field that fails to parse
                                    // throws into the catch below, which shows the read-error
                                    // message.
                                    float fPeso = Float.parseFloat(((EditText) findViewById(R.id.et_peso)).getText().toString()) * 100;
                                    float fAlto = Funciones.redondear(Float.parseFloat(((EditText) findViewById(R.id.et_alto)).getText().toString()), 1);
                                    float fAncho = Funciones.redondear(Float.parseFloat(((EditText) findViewById(R.id.et_ancho)).getText().toString()), 1);
                                    float fLargo = Funciones.redondear(Float.parseFloat(((EditText) findViewById(R.id.et_largo)).getText().toString()), 1);
                                    values.put("F_PESO", String.valueOf(fPeso));
                                    values.put("F_ALTO", String.valueOf(fAlto));
                                    values.put("F_ANCHO", String.valueOf(fAncho));
                                    values.put("F_LARGO", String.valueOf(fLargo));
                                    // With the "cb_medidas" box ticked, the four values stay in
                                    // the fields so they can be reused for the next reading.
                                    if (!((CheckBox) findViewById(R.id.cb_medidas)).isChecked()) {
                                        ((EditText) findViewById(R.id.et_peso)).setText("");
                                        ((EditText) findViewById(R.id.et_alto)).setText("");
                                        ((EditText) findViewById(R.id.et_ancho)).setText("");
                                        ((EditText) findViewById(R.id.et_largo)).setText("");
                                    }
                                }

                                // insert returns -1 on failure, which the next check turns into an
                                // error message instead of a counted reading.
                                rowidInsert = PDACliente.getInstanceDBAdapter(context).insert(strTabla, null, values);
                                PDACliente.getInstanceDBAdapter(context).close();

                                // The error banner here and in the branches below appears only
                                // while the switch is on; otherwise the failure stays silent.
                                if (rowidInsert == -1)
                                {
                                    if (sc_mostrar_mensaje_error.isChecked()) {
                                        muestraMensajeError("No se ha podido guardar la lectura".toUpperCase());
                                    }
                                }
                                else {
                                    // The reading counter lives in the configuration, so it
                                    // carries across visits to this screen until the reset icon
                                    // clears it.
                                    cfg.setTotalLecturasTrazabilidad(cfg.getTotalLecturasTrazabilidad() + 1);
                                    ((TextView) findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
                                    // Global flag cleared in onCreate and set here after the first
                                    // reading is saved.
                                    Constantes.TRAZAS_REALIZADA = true;

                                    Funciones.ocultaTeclado(TrazabilidadActivity.this);
                                    ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText(strLectura);

                                    boolean localidadAgenciaOK = true;
                                    if (strTipoPuntoLec.equals("D")) {
                                        // For "D" points the five characters at indexes 19 to 23
                                        // go to Agencia.buscaAgenciaCP, and the reading is
                                        // accepted only if the first value it returns equals the
                                        // configured agency.
                                        String strDestino = strLectura.substring(19,24);
                                        localidadAgenciaOK = Agencia.buscaAgenciaCP(context, strDestino)[0].equals(cfg.getAgencia());
                                    }

                                    // The row is already saved at this point; a mismatched agency
                                    // only gives an error message and stops the scan loop.
                                    if (strTipoPuntoLec.equals("D") && !localidadAgenciaOK) {
                                        boAbreCamara = false;
                                        if (sc_mostrar_mensaje_error.isChecked()) {
                                            muestraMensajeError(getString(R.string.error_agencia_destino).toUpperCase());
                                        }
                                    } else if (strTipoPuntoLec.equals("C")) {
                                        // "C" points check the shipment state in the background on
                                        // the thread-pool executor, so several queries can run at
                                        // the same time.
                                        ConsultaEstadoEnvioTask taskConsultaEstado = new ConsultaEstadoEnvioTask(getDinaActivity(), strLectura);
                                        taskConsultaEstado.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        SoundManager.playSound(1, 1);
                                        if (boAbreCamara) {
                                            Funciones.scan(getDinaActivity());
                                        }
                                    }
                                }
                            }
                        }catch(Exception e) {
                            if (sc_mostrar_mensaje_error.isChecked()) {
                                muestraMensajeError(getString(R.string.error_de_lectura).toUpperCase());
                            }
                        }
                    }
                    else {
                        // Non-alphanumeric code of the right length: error sound, scan loop
                        // stopped, optional message.
                        SoundManager.playSound(2, 1);
                        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                        boAbreCamara = false;
                        if (sc_mostrar_mensaje_error.isChecked()) {
                            muestraMensajeError(getString(R.string.codigo_no_valido).toUpperCase());
                        }
                    }
                    // Clearing the field runs the watcher again with an empty string, which
                    // neither branch acts on, so no loop results.
                    et_lectura_trazabilidad.setText("");
                    Funciones.ocultaTeclado(TrazabilidadActivity.this);
                }
                else if ( strLectura.length() > Constantes.LONGITUD_CB || boLecturaManual ) {
                    SoundManager.playSound(2, 1);
                    findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                    boAbreCamara = false;
                    if (sc_mostrar_mensaje_error.isChecked()) {
                        muestraMensajeError(getString(R.string.codigo_no_valido).toUpperCase());
                    }
                    // The check avoids a setText when the text came from onActivityResult and
                    // never reached the field.
                    if (!et_lectura_trazabilidad.getText().toString().equals("")) {
                        et_lectura_trazabilidad.setText("");
                        Funciones.ocultaTeclado(TrazabilidadActivity.this);
                    }
                }
            }
            else if (boLecturaManual) {
                et_lectura_trazabilidad.setText("");
                Funciones.ocultaTeclado(TrazabilidadActivity.this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Point selection and type are saved so a recreated activity keeps the same point and
        // table.
        outState.putInt("indicePuntoLec", intPuntoLec);
        outState.putString("puntoLec", strPuntoLec);
        // Stored with putSerializable but read back with getString, which works because String is
        // Serializable.
        outState.putSerializable("tipoPuntoLec", strTipoPuntoLec);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the selection again and reloads the spinner so the restored index is applied to
        // a fresh list.
        intPuntoLec = savedInstanceState.getInt("indicePuntoLec", 0);
        strPuntoLec = savedInstanceState.getString("puntoLec", "");
        strTipoPuntoLec = savedInstanceState.getString("tipoPuntoLec", "");
        cargaPuntosTrazabilidad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trazabilidad);

        cfg = getConfiguracion();
        context = getDinaActivity().getBaseContext();
        // Reset on every new screen, so it reports readings saved during this visit only.
        Constantes.TRAZAS_REALIZADA = false;

        boAbreCamara = false;

        intPuntoLec = -1;
        strPuntoLec= "";

        Bundle b = getIntent().getExtras();
        // requireNonNull throws NullPointerException when the intent carries no extras; the
        // activity must be started with "tipoPuntoLec".
        strTipoPuntoLec = Objects.requireNonNull(b).getString("tipoPuntoLec");

        LogManager.getInstance().logInfo(String.format(getString(R.string.abre_trazabilidad),strTipoPuntoLec));

        // Saved state overrides the intent extra and the -1/"" defaults set just above.
        if (savedInstanceState != null) {
            intPuntoLec = savedInstanceState.getInt("indicePuntoLec", 0);
            strPuntoLec = savedInstanceState.getString("puntoLec", "");
            strTipoPuntoLec = savedInstanceState.getString("tipoPuntoLec", "");
        }

        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        ((TextView) findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
        ((TextView) findViewById(R.id.tv_mensaje_error)).setTypeface(font);
        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.sc_mostrar_mensaje_error)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_lecturas)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_numero_lecturas)).setTypeface(font);
        ((TextView) findViewById(R.id.et_lectura_trazabilidad)).setTypeface(font);
        // The measure panel appears only for "CK" points, matching the validaMedidas check and the
        // extra columns in the watcher.
        if (strTipoPuntoLec.equals("CK")) {
            findViewById(R.id.ll_modificacion).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_peso)).setTypeface(font);
            ((TextView) findViewById(R.id.tv_alto)).setTypeface(font);
            ((TextView) findViewById(R.id.tv_ancho)).setTypeface(font);
            ((TextView) findViewById(R.id.tv_largo)).setTypeface(font);
            ((TextView) findViewById(R.id.et_peso)).setTypeface(font);
            ((TextView) findViewById(R.id.et_alto)).setTypeface(font);
            ((TextView) findViewById(R.id.et_ancho)).setTypeface(font);
            ((TextView) findViewById(R.id.et_largo)).setTypeface(font);
            ((TextView) findViewById(R.id.tv_peso_unid)).setTypeface(font);
            ((TextView) findViewById(R.id.tv_alto_unid)).setTypeface(font);
            ((TextView) findViewById(R.id.tv_ancho_unid)).setTypeface(font);
            ((TextView) findViewById(R.id.tv_largo_unid)).setTypeface(font);
            ((TextView) findViewById(R.id.cb_medidas)).setTypeface(font);
        }
        else {
            findViewById(R.id.ll_modificacion).setVisibility(View.GONE);
        }

        sp_puntos_trazabilidad = findViewById(R.id.rtspinner_puntos_trazabilidad);

        sc_mostrar_mensaje_error = findViewById(R.id.sc_mostrar_mensaje_error);

        et_lectura_trazabilidad = findViewById(R.id.et_lectura_trazabilidad);
        // Use TextWatcher to check text changes
        et_lectura_trazabilidad.addTextChangedListener(tw);
        // Enter key appends a line break so the watcher treats the reading as finished
        et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                        {
                            // Appending the line break triggers the watcher, which then treats the
                            // current text as a finished reading.
                            et_lectura_trazabilidad.setText(et_lectura_trazabilidad.getText().toString().concat("\n"));
                            break;
                        }
                    }
                }
                // Returning false lets the key event carry on to the field's default handling.
                return false;
            }
        });
        et_lectura_trazabilidad.requestFocus();

        findViewById(R.id.iv_reset_lecturas).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Funciones.borraNumLecturas resets the stored count, then the label is reloaded
                // from the configuration.
                Funciones.borraNumLecturas(getDinaActivity());
                ((TextView) findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
            }
        });

        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Vibrate.execute();
                // Starts a scan whose result comes back through onActivityResult with RESULT_SCAN.
                Funciones.scan(getDinaActivity());
            }
        });

        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Vibrate.execute();
                // Asks the Services singleton to run a synchronisation now, passing true.
                Services.getInstance(context, getDinaActivity()).sincronizaManual(true);
            }
        });

        cargaPuntosTrazabilidad();

        // Created here but only unregistered in onPause; its handler just logs.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
    }

    /**
     * Loads the active, mobile, non-admin points of the current type from PUNTO_LECT into the
     * spinner and keeps the selection fields in step with it.
     */
    private void cargaPuntosTrazabilidad()
    {
        LogManager.getInstance().logInfo("Cargando puntos de trazabilidad...");

        final List<PuntoLec> listPuntoLect = new ArrayList<>();
        Cursor c;
        String sql;

        // Single quotes in the type are doubled before being placed in the SQL literal, so O'X
        // becomes 'O''X'.
        sql = "Select * from PUNTO_LECT" +
                " where B_ACTIVO = 1" +
                " and B_SOLO_ADMIN = 0" +
                " and B_MOVILIDAD = 1" +
                " and V_TIPO = '" + strTipoPuntoLec.replace("'", "''") + "'";

        PDACliente.getInstanceDBAdapter(this).open(false);
        c = PDACliente.getInstanceDBAdapter(this).query(sql);
        // A null cursor or zero rows leaves the list empty, and the spinner setup below is then
        // skipped, keeping the current selection fields.
        if ( null != c ) {
            if (c.getCount() > 0 ) {
                c.moveToFirst();
                while ( ! c.isAfterLast() ) {
                    PuntoLec puntoLec = new PuntoLec();
                    puntoLec.setvCod(c.getString(c.getColumnIndex("V_COD")));
                    puntoLec.setvDes(c.getString(c.getColumnIndex("V_DES")));
                    listPuntoLect.add(puntoLec);
                    c.moveToNext();
                }
            }
            c.close();
        }
        PDACliente.getInstanceDBAdapter(this).close();

        if (listPuntoLect.size() > 0) {
            // With no valid earlier choice the first point is taken, so a reading is never saved
            // with an empty point code while the list has entries.
            if (strPuntoLec.equals("") || intPuntoLec == -1) {
                intPuntoLec = 0;
                strPuntoLec = listPuntoLect.get(intPuntoLec).getvCod();
            }
            // Restores the saved index into the spinner before the data source is attached.
            sp_puntos_trazabilidad.setSelectedIndex(intPuntoLec);
            sp_puntos_trazabilidad.attachDataSource(listPuntoLect);
            sp_puntos_trazabilidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                    // Each new choice updates both selection fields and moves focus back to the
                    // reading field, ready for the next scan.
                    intPuntoLec = position;
                    strPuntoLec = listPuntoLect.get(position).getvCod();
                    et_lectura_trazabilidad.requestFocus();
                }
                public void onNothingSelected(AdapterView<?> parent) {
                    // Clearing the selection here makes the next load fall back to the first
                    // point.
                    intPuntoLec = -1;
                    strPuntoLec = "";
                }
            });
        }

        LogManager.getInstance().logInfo("Hecho, cargado puntos de trazabilidad.");
    }

    /**
     * Maps a shipment state and a returned-parcel flag to a message or a success; the state codes
     * come from VarGen at each call rather than being fixed.
     */
    public void procesaEstadoEnvio(String pStrEstado, String pStrPaqueteRetornado) {
        if (pStrEstado.equals(VarGen.getVarGenValue("EstCrearInci", getDinaActivity())) ||
                pStrEstado.equals(VarGen.getVarGenValue("EstPenNuevoRep", getDinaActivity())    )) {
            // For the two states that allow handling, "N" and "D" in the flag still block the
            // parcel with different messages; any other flag counts as a success.
            if (pStrPaqueteRetornado.equals("N")) {
                muestraMensajeError(getResources().getString(R.string.no_entregar));
            } else if (pStrPaqueteRetornado.equals("D")) {
                muestraMensajeError(getResources().getString(R.string.pendiente_devolucion));
            } else {
                SoundManager.playSound(1,1);
                if (boAbreCamara) {
                    Funciones.scan(getDinaActivity());
                }
            }
        } else if (pStrEstado.equals(VarGen.getVarGenValue("EstDevuelto", getDinaActivity()))) {
            muestraMensajeError(getResources().getString(R.string.devolucion));
        } else {
            muestraMensajeError(getResources().getString(R.string.consulta_dpto_trafico));
        }
    }
    /**
     * Shows the banner with the error sound; it ignores the error switch, so callers that should
     * respect it check it themselves.
     */
    private void muestraMensajeError(String pStrMensaje)
    {
        SoundManager.playSound(2,1);
        // Every error ends any continuous scanning started by the camera.
        boAbreCamara = false;
        ((TextView) findViewById(R.id.tv_mensaje_error)).setText(pStrMensaje);
        // Only the exact devolucion text gets the warning border with black text; every other
        // message uses the error border with white text.
        if ( pStrMensaje.equals( getResources().getString(R.string.devolucion) ) ){
            findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_warning));
            ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.negro));
        }
        else {
            findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_error));
            ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
        }
        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }

    /**
     * Checks weight, height, width and length in that order; only the first invalid field is
     * cleared and reported, so the user fixes one field at a time.
     */
    private boolean validaMedidas()
    {
        boolean bIsCorrects = false;
        String strMensajeError = "";

        float fPeso = Funciones.stringToFloat(((EditText) findViewById(R.id.et_peso)).getText().toString());
        float fAlto = Funciones.stringToFloat(((EditText) findViewById(R.id.et_alto)).getText().toString());
        float fAncho = Funciones.stringToFloat(((EditText) findViewById(R.id.et_ancho)).getText().toString());
        float fLargo = Funciones.stringToFloat(((EditText) findViewById(R.id.et_largo)).getText().toString());
        // Weight must be above 0 and at most 1,000,000; the "E" test rejects values Java prints in
        // scientific notation, such as 0.0005, which prints as "5.0E-4".
        if (fPeso <= 0 || fPeso > 1000000 || String.valueOf(fPeso).contains("E")) {
            strMensajeError = context.getResources().getString(R.string.peso_no_valido);
            ((EditText) findViewById(R.id.et_peso)).setText("");
        }
        else if (fAlto < 1 || fAlto > 1000000 || String.valueOf(fAlto).contains("E")) {
            // Each dimension must be at least 1 and at most 1,000,000, with the same
            // scientific-notation test.
            strMensajeError = context.getResources().getString(R.string.alto_no_valido);
            ((EditText) findViewById(R.id.et_alto)).setText("");
        }
        else if (fAncho < 1 || fAncho > 1000000 || String.valueOf(fAncho).contains("E")) {
            strMensajeError = context.getResources().getString(R.string.ancho_no_valido);
            ((EditText) findViewById(R.id.et_ancho)).setText("");
        }
        else if (fLargo < 1 || fLargo > 1000000 || String.valueOf(fLargo).contains("E")) {
            strMensajeError = context.getResources().getString(R.string.largo_no_valido);
            ((EditText) findViewById(R.id.et_largo)).setText("");
        }
        else {
            bIsCorrects = true;
        }

        // The message is shown here, so callers only need the boolean result.
        if (!bIsCorrects) {
            muestraMensajeError(strMensajeError);
        }

        return bIsCorrects;
    }

    /**
     * Handles only RESULT_SCAN; other request codes fall through the switch with no effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case Constantes.RESULT_SCAN:
                String strLectura;
                if (resultCode == Activity.RESULT_OK) {
                    // Set before the watcher runs so a successful scan reopens the scanner, giving
                    // continuous scanning until an error or a cancel.
                    boAbreCamara = true;
                    strLectura = Funciones.isNull(intent.getStringExtra("SCAN_RESULT"), "");
                    // The result goes to the watcher with a line break and bypasses the field, so
                    // a short scanned code is rejected at once instead of waiting for more input.
                    tw.afterTextChanged(new SpannableStringBuilder(strLectura.concat("\n")));
                }
                else {
                    // A cancelled or failed scan ends the loop.
                    boAbreCamara = false;
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sounds are set up again on each resume before any reading can play them.
        SoundManager.getInstance();

        // Load the sound effects
        SoundManager.initSounds(getBaseContext());

        SoundManager.loadSounds();
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver from the app-local broadcast manager before the superclass
        // pauses.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Sound resources are freed only when the activity is destroyed, not on pause.
        super.onDestroy();

        // Release the sound resources
        SoundManager.cleanup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only defers to the superclass; the new intent is not read here, so the reading-point
        // type stays as it was.
        super.onNewIntent(intent);
    }
}
