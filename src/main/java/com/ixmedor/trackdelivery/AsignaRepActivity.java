/*
 * Assigns scanned shipment codes to a courier, one reading at a time. A code can come from the
 * text field (typed, or from a keyboard-style reader that ends with Enter) or from the camera
 * scanner result. Either way it goes through the watcher `tw`, which cleans and validates the
 * code, checks whether the shipment can be assigned, and then starts `AsignaRepEnvioTask` with the
 * selected courier `strRepartidor` and the pickup/delivery choice. `asignacionCorrecta` updates
 * the persisted reading counter and the screen, and while `boAbreCamara` is set it reopens the
 * camera for the next code. Any error or info message clears that flag, which ends the scanning
 * loop.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.Repartidores;
import com.ixmedor.trackdelivery.entidades.RutaDisEnvNoAsig;
import com.ixmedor.trackdelivery.entidades.TipoServ;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.task.AsignaRepEnvioTask;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.SoundManager;
import com.ixmedor.trackdelivery.utils.Vibrate;
import com.ixmedor.trackdelivery.utils.rtspinner.RTSpinner;

import java.util.List;
import java.util.regex.Pattern;

public class AsignaRepActivity extends DinaActivity {

    private SwitchCompat sc_mostrar_mensaje_error;
    private EditText et_lectura_trazabilidad = null;
    /**
     * Courier picker; it is shown only after `cargaRepartidores` runs.
     */
    private RTSpinner sp_repartidores;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private Context context;
    private Configuracion cfg;
    /**
     * Courier code sent with each assignment. It starts as the logged-in user's code and is
     * replaced by the spinner selection whenever the courier list loads.
     */
    private String strRepartidor;
    /**
     * True only after a successful camera scan. It makes `asignacionCorrecta` open the scanner
     * again, and every error or info path resets it to false.
     */
    private boolean boAbreCamara;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asigna_rep);

        cfg = getConfiguracion();
        // Base context used for the courier and shipment lookups and for the error Toast.
        context = getDinaActivity().getBaseContext();
        boAbreCamara = false;

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        ((TextView)findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

        ((TextView)findViewById(R.id.sc_mostrar_mensaje_error)).setTypeface(face);
        ((TextView)findViewById(R.id.tv_lecturas)).setTypeface(face);
        ((TextView)findViewById(R.id.tv_numero_lecturas)).setTypeface(face);
        ((TextView)findViewById(R.id.et_lectura_trazabilidad)).setTypeface(face);
        ((EditText)findViewById(R.id.et_filtro_repartidores)).setTypeface(face);
        ((RadioButton)findViewById(R.id.rb_envios)).setTypeface(face);
        ((RadioButton)findViewById(R.id.rb_recogidas)).setTypeface(face);

        sp_repartidores = findViewById(R.id.rtspinner_repartidores);

        sc_mostrar_mensaje_error = ((SwitchCompat)findViewById(R.id.sc_mostrar_mensaje_error));

        et_lectura_trazabilidad = findViewById(R.id.et_lectura_trazabilidad);
        et_lectura_trazabilidad.addTextChangedListener(tw);
        // Enter appends a line break so the watcher treats the reading as finished
        et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Returning false lets the key event continue its normal handling. The `setText`
                // call re-runs `tw` with the trailing newline, so an Enter forces validation even
                // when the code has the wrong length.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        et_lectura_trazabilidad.setText(et_lectura_trazabilidad.getText().toString().concat("\n"));

                return false;
            }
        });
        et_lectura_trazabilidad.requestFocus();

        findViewById(R.id.iv_reset_lecturas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the stored count, then re-reads it from `cfg` so the label matches what
                // was persisted.
                Funciones.borraNumLecturas(getDinaActivity());
                ((TextView)findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
            }
        });

        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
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

        ((EditText)findViewById(R.id.et_filtro_repartidores)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reloads the courier list on every keystroke. Each reload replaces the spinner
                // data and resets the selection to the first match.
                cargaRepartidores(editable.toString());
            }
        });

        ((RadioButton)findViewById(R.id.rb_envios)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((RadioButton)findViewById(R.id.rb_recogidas)).setChecked(!b);
            }
        });

        ((RadioButton)findViewById(R.id.rb_recogidas)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((RadioButton)findViewById(R.id.rb_envios)).setChecked(!b);
            }
        });

        // Default courier when the spinner is never shown. Without a user login the picker and
        // filter stay invisible and readings are assigned to this code.
        strRepartidor = cfg.getCodUsu();

        sp_repartidores.setVisibility(View.INVISIBLE);
        findViewById(R.id.et_filtro_repartidores).setVisibility(View.INVISIBLE);
        if (cfg.isLoginUsuario())
            cargaRepartidores(((EditText)findViewById(R.id.et_filtro_repartidores)).getText().toString());

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo(String.format("BroadcastReceiver: ") + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
    }

    /**
     * Queries couriers matching `filtro` and shows the picker. The first match is auto-selected,
     * so a courier is always set after a non-empty load. On an empty result only an error is
     * shown, and the previous data source and `strRepartidor` are kept.
     */
    private void cargaRepartidores (String filtro) {

        LogManager.getInstance().logInfo("Cargando repartidores...");

        final List<Repartidores> listRepartidores = Repartidores.getRepartidores(context, filtro);

        sp_repartidores.setVisibility(View.VISIBLE);
        findViewById(R.id.et_filtro_repartidores).setVisibility(View.VISIBLE);

        if (listRepartidores.size() > 0) {

            sp_repartidores.attachDataSource(listRepartidores);
            sp_repartidores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Maps the spinner position back to the list captured by this load. This
                    // relies on the spinner showing that same list in the same order.
                    strRepartidor = listRepartidores.get(i).getvCod();
                    et_lectura_trazabilidad.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // With nothing selected, assignments are sent with an empty courier code.
                    strRepartidor = "";
                }
            });

            strRepartidor = listRepartidores.get(0).getvCod();
            sp_repartidores.setSelectedIndex(0);
        }
        else {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se encuentra repartidores.");
        }

        LogManager.getInstance().logInfo("Hecho, cargado repartidores.");
    }

    /**
     * Validates each reading and decides when a code is complete. Spaces and newlines are stripped
     * first, and a newline only marks that Enter was pressed. A code of exact length `LONGITUD_CB`
     * is processed at once. A shorter code without Enter is left in the field to keep collecting
     * input. A longer code, or any code ended by Enter with the wrong length, is rejected.
     * Clearing the field from inside this method re-enters it with empty text, which does nothing.
     */
    private final TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {

            boolean isEnterClicked = editable.toString().contains("\n");
            String strCodigo = editable.toString().replace(" ", "").replace("\n", "");

            if (!strCodigo.equals("")) {

                // 23-character codes are converted to the 24-character format
                if (strCodigo.length() == Constantes.LONGITUD_CELERITAS)
                    strCodigo = Funciones.convertirCodEnvCeleritas(strCodigo);

                if (strCodigo.length() == Constantes.LONGITUD_CB) {

                    LogManager.getInstance().logInfo(String.format(getString(R.string.lectura_codigo), strCodigo));

                    findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

                    // Rejects codes containing anything other than ASCII letters and digits,
                    // before any shipment lookup.
                    if (!Pattern.compile("[^A-Za-z0-9]").matcher(strCodigo).find()) {

                        boolean isEnvioAsignable = RutaDisEnvNoAsig.isEnvioAsignable(context, strCodigo);

                        // Runs on the thread pool, so several readings can be assigned in parallel
                        // instead of queuing behind each other.
                        if (isEnvioAsignable)
                            new AsignaRepEnvioTask(getDinaActivity(), strCodigo, strRepartidor,
                                    ((RadioButton)findViewById(R.id.rb_recogidas)).isChecked()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else {
                            // Not-assignable path: plays the error sound and stops the camera
                            // loop. The message text appears only when the switch is on; otherwise
                            // the message area stays hidden.
                            SoundManager.playSound(2, 1);
                            findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                            boAbreCamara = false;
                            if (getMostrarMensajeError().isChecked())
                                muestraMensajeError(getResources().getString(R.string.envio_no_asignable).toUpperCase());
                        }
                        et_lectura_trazabilidad.requestFocus();
                    } else {
                        SoundManager.playSound(2, 1);
                        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                        boAbreCamara = false;
                        if (getMostrarMensajeError().isChecked())
                            muestraMensajeError(getString(R.string.codigo_no_valido).toUpperCase());
                    }

                    // Clears the field for the next reading on both the accepted and the rejected
                    // path.
                    et_lectura_trazabilidad.setText("");
                    Funciones.ocultaTeclado(AsignaRepActivity.this);
                }
                else if (strCodigo.length() > Constantes.LONGITUD_CB || isEnterClicked) {

                    LogManager.getInstance().logInfo(String.format(getString(R.string.error_lectura_codigo), strCodigo));

                    SoundManager.playSound(2, 1);
                    findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                    boAbreCamara = false;
                    if (getMostrarMensajeError().isChecked())
                        muestraMensajeError(getString(R.string.codigo_no_valido).toUpperCase());
                    // When the reading came from the camera, the field may already be empty, so it
                    // is cleared only if it holds text.
                    if (!et_lectura_trazabilidad.getText().toString().equals("")) {
                        et_lectura_trazabilidad.setText("");
                        Funciones.ocultaTeclado(AsignaRepActivity.this);
                    }
                }
            } else if (isEnterClicked) {
                et_lectura_trazabilidad.setText("");
                Funciones.ocultaTeclado(AsignaRepActivity.this);
            }
        }
    };

    /**
     * Updates the screen after a successful assignment. A full-length code whose product is
     * priority plays sound 3; every other case plays sound 1. Then it increments the stored
     * counter, clears the input and shows the code. An info text takes the message area and stops
     * the camera loop; with no info text, a camera-driven session opens the scanner for the next
     * code.
     */
    public void asignacionCorrecta(String codigo, String textoInfo, String codProd) {

        if (codigo.length() == Constantes.LONGITUD_CB) {

            if (TipoServ.esPrioritario(context, codProd)) {
                SoundManager.playSound(3, 1);
            } else {
                SoundManager.playSound(1, 1);
            }
        } else {
            SoundManager.playSound(1, 1);
        }

        // The counter lives in `cfg`, so it survives this screen; for example, 5 becomes 6 and the
        // label shows the stored value.
        cfg.setTotalLecturasTrazabilidad(cfg.getTotalLecturasTrazabilidad() + 1);
        ((TextView)findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));

        et_lectura_trazabilidad.setText("");
        Funciones.ocultaTeclado(AsignaRepActivity.this);

        ((TextView)findViewById(R.id.tv_lectura_trazabilidad)).setText(codigo);

        if (!textoInfo.equals("")) {
            muestraMensajeInfo(textoInfo);
        } else if (boAbreCamara)
            Funciones.scan(getDinaActivity());
    }

    /**
     * Shows an error in the shared message view: centered white text on the error border. It plays
     * the error sound and ends continuous scanning.
     */
    public void muestraMensajeError(String strMensajeError) {

        SoundManager.playSound(2, 1);
        boAbreCamara = false;
        ((TextView)findViewById(R.id.tv_mensaje_error)).setText(strMensajeError);
        ((TextView)findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
        findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_error));
        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }

    /**
     * Shares the error view: start-aligned black text on the warning border. It ends continuous
     * scanning but plays no sound.
     */
    public void muestraMensajeInfo(String strMensajeInfo) {

        boAbreCamara = false;
        ((TextView)findViewById(R.id.tv_mensaje_error)).setText(strMensajeInfo);
        ((TextView)findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.START);
        ((TextView)findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.negro));
        findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_warning));
        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Constantes.RESULT_SCAN:
                if (resultCode == RESULT_OK) {
                    // Set before feeding the watcher, so that if the assignment succeeds
                    // `asignacionCorrecta` reopens the camera.
                    boAbreCamara = true;
                    String lectura_scaner = Funciones.isNull(data.getStringExtra("SCAN_RESULT"), "");
                    // The appended newline makes the watcher treat the scan as a finished reading;
                    // an empty scan therefore only clears the field. The field itself is bypassed,
                    // because the watcher gets its own buffer.
                    tw.afterTextChanged(new SpannableStringBuilder(lectura_scaner.concat("\n")));
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sound setup is repeated on every resume and released only in `onDestroy`.
        SoundManager.getInstance();
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    public void onDestroy(){
        super.onDestroy();
        SoundManager.cleanup();
    }

    /**
     * Switch that decides whether validation errors also show text, besides the sound.
     */
    public SwitchCompat getMostrarMensajeError() { return sc_mostrar_mensaje_error; }
}
