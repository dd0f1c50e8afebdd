/*
 * Login screen that collects an agency, a courier or user code and a password, checks them
 * locally, then calls a SOAP login service on a worker thread. The switch picks the mode: user
 * mode hides the agency field and calls LoginUsuMovilidad, while courier mode calls LoginMovilidad
 * with the agency. On success the shared Configuracion receives the session id, codes, permissions
 * and a per-login database name. The server's required version is then compared with the built-in
 * version string: a match opens the next screen, and a mismatch ends the session and forces an
 * update dialog. Ten quick taps on the background reveal a hidden settings button.
 */
package com.ixmedor.trackdelivery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;

import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.utils.ConexionSw;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.GestureListener;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Servicio;
import com.ixmedor.trackdelivery.utils.SoapParser;
import com.ixmedor.trackdelivery.utils.TipoParametro;
import com.ixmedor.trackdelivery.utils.Vibrate;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends DinaActivity {

    private TextView tv_version;
    private AppCompatEditText et_agencia;
    private AppCompatEditText et_clave;
    private AppCompatEditText et_usuario;
    private SwitchCompat sc_login_usuario;
    private CheckBox cb_recordar_clave;
    /**
     * Shared configuration from the base activity. It is read to prefill the form and written by
     * login() and the worker thread, so it carries credentials and session state to later screens.
     */
    private Configuracion cfg;
    /**
     * Last error text. It is reset before each login attempt, written by the worker thread, then
     * read inside the UI runnable that shows it.
     */
    private String strError;
    /**
     * Base context of the activity, used to build toasts and the intent to the settings screen.
     */
    private Context context;


    /**
     * Hides the soft keyboard only when some view has focus, since the window token comes from the
     * focused view; with nothing focused the call is skipped.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogManager.getInstance().logInfo("Abriendo la actividad de login...");

        setContentView(R.layout.activity_login);
        context = getDinaActivity().getBaseContext();

        cfg = getConfiguracion();

        // Clears any previous session id so a stale session is not kept while the login screen
        // shows; login() clears it again before each attempt.
        cfg.setSessionId("");

        // Registers the system vibrator so the later Vibrate.execute() calls from the login button
        // have a device to use.
        Vibrate.createInstance((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));

        TextInputLayout til_agencia = findViewById(R.id.til_agencia);
        TextInputLayout til_clave = findViewById(R.id.til_clave);
        TextInputLayout til_usuario = findViewById(R.id.til_usuario);
        tv_version = findViewById(R.id.tv_version);
        et_agencia = findViewById(R.id.et_agencia);
        et_clave = findViewById(R.id.et_clave);
        et_usuario = findViewById(R.id.et_usuario);
        ImageView iv_entrar = findViewById(R.id.iv_entrar);
        cb_recordar_clave = findViewById(R.id.cb_recordar_clave);
        sc_login_usuario = findViewById(R.id.sc_login_usuario);

        //SETTINGS DE TEXTOS Y FILTROS
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        til_agencia.setTypeface(font);
        til_clave.setTypeface(font);
        til_usuario.setTypeface(font);
        cb_recordar_clave.setTypeface(font);
        tv_version.setTypeface(font);
        et_agencia.setTypeface(font);
        et_clave.setTypeface(font);
        et_usuario.setTypeface(font);
        tv_version.setTypeface(font);
        sc_login_usuario.setTypeface(font);

        // The last slot of the keyboard filter array is replaced by a length limit, so the agency
        // field accepts at most 6 characters; the same is done with 5 for the code and 30 for the
        // password.
        InputFilter[] filterAgencia = Funciones.getFiltroKeyboard();
        filterAgencia[filterAgencia.length - 1] = new InputFilter.LengthFilter(6);
        et_agencia.setFilters(filterAgencia);

        InputFilter[] filterUsuario = Funciones.getFiltroKeyboard();
        filterUsuario[filterUsuario.length - 1] = new InputFilter.LengthFilter(5);
        et_usuario.setFilters(filterUsuario);

        InputFilter[] filterClave = Funciones.getFiltroKeyboard();
        filterClave[filterClave.length - 1] = new InputFilter.LengthFilter(30);
        et_clave.setFilters(filterClave);

        // Initial version label; onResume overwrites it with an environment suffix.
        tv_version.setText("0.18.02");

        // The password prefill is only non-empty if the remember box was checked on an earlier
        // login, because login() stores an empty string otherwise.
        et_agencia.setText(cfg.getAgencia());
        et_usuario.setText(cfg.getUsuario());
        et_clave.setText(cfg.getClave());
        cb_recordar_clave.setChecked(cfg.isRecordarClave());

        //si es login de usuario ocultamos la agencia
        if (cfg.isLoginUsuario()) {
            til_agencia.setVisibility(View.GONE);
            et_agencia.setVisibility(View.GONE);
            til_usuario.setHint(getResources().getString(R.string.usuario));
        }
        else{
            til_agencia.setVisibility(View.VISIBLE);
            et_agencia.setVisibility(View.VISIBLE);
            til_usuario.setHint(getResources().getString(R.string.repartidor));
        }
        // The switch is set after the visibility setup and before its listener is attached, so
        // this initial state does not fire the listener.
        sc_login_usuario.setChecked(cfg.isLoginUsuario());

        // Only changes the form layout; the chosen mode is saved in login() from the switch state.
        sc_login_usuario.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    findViewById(R.id.et_agencia).setVisibility(View.GONE);
                    findViewById(R.id.til_agencia).setVisibility(View.GONE);
                    ((TextInputLayout) findViewById(R.id.til_usuario)).setHint(getResources().getString(R.string.usuario));
                }
                else{
                    findViewById(R.id.et_agencia).setVisibility(View.VISIBLE);
                    findViewById(R.id.til_agencia).setVisibility(View.VISIBLE);
                    ((TextInputLayout) findViewById(R.id.til_usuario)).setHint(getResources().getString(R.string.repartidor));
                }
            }
        });

        iv_entrar.setOnTouchListener(creaTouchListenerBtnLogin());

        hideSoftKeyboard();

        //Pulsando 10 veces seguidas en la pantalla se activa el botón de configuración
        findViewById(R.id.rl_main).setOnTouchListener(new View.OnTouchListener() {

            // Presses counted in the current burst; reset to 0 by the timer started on press 1 or
            // by the press after the tenth.
            int counter;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is counted, so each finger press adds exactly one.
                if (event.getAction()!=MotionEvent.ACTION_UP){
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        counter++;
                        // Presses 7, 8 and 9 show a countdown, e.g. press 7 asks for 3 more; each
                        // toast is cancelled after 300 ms so rapid presses do not pile up toasts.
                        if (counter>=7 && counter<10){
                            final Toast toastAntigua = Toast.makeText(getApplicationContext(), "Pulse " + (10 - counter) + " para activar el botón de configuración", Toast.LENGTH_SHORT);
                            toastAntigua.show();
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {toastAntigua.cancel();}
                            }, 300);
                        }
                        else if(counter==10){
                            // Press 10 reveals the settings button and wires it to open
                            // ConfigActivity, clearing activities above it if it is already in the
                            // stack.
                            findViewById(R.id.iv_config).setVisibility(View.VISIBLE);
                            findViewById(R.id.iv_config).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ConfigActivity.class);

                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                    startActivity(intent);
                                }
                            });

                            FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), "Activado botón de configuración", Toast.LENGTH_SHORT);
                        }
                        else if(counter>=10){
                            // Reached only above 10, since 10 is handled just before; press 11
                            // starts over from zero.
                            counter=0;
                        }
                        else if (counter==1){
                            // The first press starts a 3 second window whose end drops the count
                            // to 0, so all ten presses must fall within 3 seconds of the first; a
                            // press after that starts a new burst at 1.
                            CountDownTimer temporizador = new CountDownTimer(3000, 1000){
                                public void onTick(long millisUntilFinished){}
                                public void onFinish(){
                                    counter=0;
                                }
                            };

                            temporizador.start();

                        }
                    }
                }

                // The event is never consumed here; only the press itself is needed for counting.
                return false;
            }
        });

        LogManager.getInstance().logInfo("Hecho, abierta la actividad de login.");
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Here the flag is false and the result is ignored, while login() passes true and
        // continues only when the check returns true.
        Funciones.compruebaPermisosApp(this, false, null);

        //Aseguramos que se pone en la pantalla el valor correcto de version
        if (cfg.getUrlConexion().contains("http://192.168.")) {
            tv_version.setText("0.18.02" + " - Desarrollo");
        }
        else if (!cfg.getUrlConexion().equals("https://delivery.example/soap")) {
            tv_version.setText("0.18.02" + " - Validación");
        }
        else {
            tv_version.setText("0.18.02");
        }

    }

    /**
     * Builds the login button's touch listener: every touch is fed to a GestureDetector, and a
     * confirmed single tap or a double tap each vibrates and calls login().
     */
    private View.OnTouchListener creaTouchListenerBtnLogin() {
        View.OnTouchListener touchListener = null;
        GestureListener gestureListener = new GestureListener();
        final GestureDetector gestureDetector = new GestureDetector(this, gestureListener);

        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The double-tap listener is set again on every touch, before onTouchEvent, so
                // taps are routed to it. onSingleTapConfirmed fires only after the detector rules
                // out a double tap, so a double tap reaches login() through onDoubleTap alone.
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {

                        Vibrate.execute();
                        login();

                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        Vibrate.execute();
                        login();

                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });
                // Returning the detector's result lets it keep getting the later events of a
                // gesture when it consumes the down event.
                return gestureDetector.onTouchEvent(event);
            }

        };

        return touchListener;
    }

    /**
     * Runs on the UI thread: it requires permissions, saves the remember choice and login mode,
     * checks that code and password are not blank, and only then starts the worker thread.
     * Settings are saved before the blank checks, so a rejected form still updates them.
     */
    private void login() {

        if (Funciones.compruebaPermisosApp(this, true, null)) {
            LogManager.getInstance().logInfo("Haciendo login...");

            // The password is stored only when remember is checked; otherwise an empty string
            // overwrites any saved one.
            if (cb_recordar_clave.isChecked()) {
                cfg.setClave(et_clave.getText().toString());
            }
            else {
                cfg.setClave("");
            }

            cfg.setRecordarClave(cb_recordar_clave.isChecked());
            cfg.setLoginUsuario(sc_login_usuario.isChecked());
            cfg.setSessionId("");

            LogManager.getInstance().logInfo("LOGIN COMO USUARIO: " + sc_login_usuario.isChecked() + ", " +
                    et_agencia.getText().toString() + ", " + et_usuario.getText().toString());

            // Checks run in order, so with both fields blank only the code error shows;
            // whitespace-only input counts as blank.
            if (et_usuario.getText() == null || et_usuario.getText().toString().trim().equals("")) {

                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Codigo incorrecto");

            } else if (et_clave.getText() == null || et_clave.getText().toString().trim().equals("")) {

                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Clave incorrecta");

            } else {

                // The dialog is created here and dismissed by the worker on both the success path
                // and the DinaException path.
                final ProgressDialog progressDialog = Funciones.showProgressDialog(getDinaActivity(), getDinaActivity().getResources().getString(R.string.identificar_repartidor));

                strError = "";

                // Network work runs off the UI thread; UI changes made from it go through
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only DinaException is caught; its message is copied to strError and
                        // shown as an error toast on the UI thread.
                        try {
                            conectar();
                            progressDialog.dismiss();
                        } catch (DinaException e) {
                            progressDialog.dismiss();
                            strError = e.getMessage();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getApplicationContext()), strError);
                                }
                            });
                        }
                    }

                    // Builds the service call for the chosen mode, runs it, and on success fills
                    // the configuration; failures it detects are raised as DinaException for run()
                    // to report.
                    private void conectar() throws DinaException {

                        cfg.setPwdRepartidor(et_clave.getText().toString());
                        Servicio servicio;
                        if (sc_login_usuario.isChecked()) {
                            servicio = new Servicio(getDinaActivity(), cfg.getUrlConexion(), "LoginUsuMovilidad", cargarParametrosLoginUsu());
                        } else {
                            servicio = new Servicio(getDinaActivity(), cfg.getUrlConexion(), "LoginMovilidad", cargarParametrosLogin());
                        }

                        // No session id is passed, because this call is what creates the session;
                        // the logout below passes the new one.
                        ConexionSw conexionSw = new ConexionSw(servicio, null);

                        SoapObject resultado = conexionSw.execute();

                        // A null result means the call itself failed, and the service's own error
                        // text is appended to the message.
                        if (resultado == null) {
                            throw new DinaException("No se ha podido realizar la conexión. " + servicio.getError());
                        } else {

                            // Result must be the exact string true; any other value takes the
                            // failure branch.
                            boolean result = SoapParser.getString(resultado, "Result").equals("true");

                            // Defaults to true, since only courier mode reads this permission from
                            // the response.
                            boolean llamarPDA = true;

                            if (result) {
                                // User mode takes its codes and rights from the response,
                                // including the agency, while courier mode uses the typed code and
                                // agency and reads per-courier flags.
                                if (sc_login_usuario.isChecked()) {
                                    cfg.setCodUsu(SoapParser.getString(resultado, "strCod"));
                                    cfg.setAgencia(SoapParser.getString(resultado, "strCodAgeOut"));
                                    cfg.setUsuAdminPlataforma(Funciones.stringToBoolean(SoapParser.getString(resultado, "boUsuAdminPlat")));
                                    cfg.setAccesoUsuDistribucion(SoapParser.getString(resultado, "strAccMovRutaDis"));
                                    cfg.setRepartoCerrado(false);
                                    cfg.setPermiteAsignar(true);
                                    cfg.setCierreCargas(Funciones.stringToBoolean(SoapParser.getString(resultado, "boCierreCargas")));

                                } else {
                                    cfg.setCodUsu(et_usuario.getText().toString());
                                    cfg.setAgencia(et_agencia.getText().toString());
                                    cfg.setUsuAdminPlataforma(false);
                                    cfg.setAccesoUsuDistribucion("");
                                    llamarPDA = Funciones.stringToBoolean(SoapParser.getString(resultado, "boLlamarPDA"));
                                    cfg.setRepartoCerrado(Funciones.stringToBoolean(SoapParser.getString(resultado, "boRepartoCerrado")));
                                    cfg.setPermiteAsignar(Funciones.stringToBoolean(SoapParser.getString(resultado, "boPermiteAsignar")));
                                    cfg.setLiqDiariaRep(Funciones.stringToBoolean(SoapParser.getString(resultado, "boLiqDiariaRep")));
                                }

                                // Must run after the codes above are stored, because the database
                                // name is built from the agency and code just saved.
                                guardaConfiguracion(SoapParser.getString(resultado, "strSesion"), SoapParser.getString(resultado, "strURLApkTMobA"), llamarPDA);

                                LogManager.getInstance().logInfo("SessionID obtenida.");

                                String version = SoapParser.getString(resultado, "strVersionTMobA");

                                // The server's required version must equal the built-in version
                                // string exactly; any other value, including an empty one, forces
                                // the update path.
                                if ("0.18.02".equals(version)) {
                                    int numDias = SoapParser.getInt(resultado, "intNumDiasUltSinc");

                                    // A day count of zero or less leaves the saved limit
                                    // unchanged.
                                    if (numDias > 0) {
                                        cfg.setDiasPermitidosSinSincronizar(numDias);
                                    }

                                    //Continuamos con el flujo
                                    abrirDatos();
                                } else {

                                    // The session just opened is closed before forcing the update;
                                    // failures here are only logged, so the dialog still appears.
                                    try {
                                        LogManager.getInstance().logInfo("#login: Finalizando sesion. " + cfg.getNombreBd());
                                        Servicio servicioLogout = new Servicio(LoginActivity.this, cfg.getUrlConexion(), "Logout", new ArrayList<TipoParametro>());
                                        ConexionSw conexionLogout = new ConexionSw(servicioLogout, cfg.getSessionId());
                                        conexionLogout.execute();

                                    } catch (ActivityNotFoundException e) {
                                        LogManager.getInstance().logInfo("#login: Sesion no finalizada. Activity no encontrada.");

                                    } catch (NullPointerException e) {
                                        LogManager.getInstance().logInfo("#login: Sesion no finalizada. Null pointer");

                                    } catch (DinaException e) {
                                        LogManager.getInstance().logInfo("#login: Sesion no finalizada. " + e.getMessage());
                                    }

                                    //Mostramos el aviso de actualización obligatoria
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dialog has only an update button, so it offers
                                            // no way to go on with the current version.
                                            AlertDialog alertDialog = new AlertDialog.Builder(DinaActivity.dinaActivityStatic).create();
                                            alertDialog.setTitle(getResources().getString(R.string.actualizacion_automatica_disponible));
                                            alertDialog.setMessage(String.format(getResources().getString(R.string.actualizacion_necesaria_obligatoria), version));
                                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.actualizar),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Services.getInstance(context, getDinaActivity()).startActualizarApp();
                                                        }
                                                    });
                                            alertDialog.setIcon(R.drawable.ic_warning);
                                            alertDialog.show();
                                        }
                                    });
                                }
                            }
                            //No se ha podido autenticar al repartidor
                            else {

                                // Server codes 1, 2 and 3 map to messages for wrong credentials,
                                // an inactive courier and a courier without access; other codes
                                // are shown with their number, e.g. 7 gives the generic text
                                // ending in Error 7.
                                strError = SoapParser.getString(resultado, "strError");

                                int intError = Integer.parseInt(strError);

                                if (intError == 1) {
                                    throw new DinaException(getResources().getString(R.string.error_usuario_clave));
                                } else if (intError == 2) {
                                    throw new DinaException(getResources().getString(R.string.error_repartidor_activo));
                                } else if (intError == 3) {
                                    throw new DinaException(getResources().getString(R.string.error_repartidor_acceso));
                                } else {
                                    throw new DinaException("No se ha podido identificar al repartidor. Error " + strError);
                                }
                            }
                        }
                    }

                    //Guarda informacion en configuracion
                    private void guardaConfiguracion(String s, String strURLApk, boolean llamarPDA) {

                        // The database name joins prefix, agency and code: with agency 000123 and
                        // code 45 it is u_00012345.db in user mode and 00012345.db in courier
                        // mode, so each login gets its own file. The mode was saved by login()
                        // from the switch before this thread started.
                        String prefijo = cfg.isLoginUsuario() ? "u_" : "";
                        cfg.setUsuario(et_usuario.getText().toString());
                        cfg.setNombreBd(prefijo + cfg.getAgencia() + cfg.getCodUsu() + ".db");
                        cfg.setSessionId(s);
                        cfg.setUrlDinaUpdater(strURLApk);
                        cfg.setPermitidoHacerLlamadas(llamarPDA);
                    }

                    private List<TipoParametro> cargarParametrosLogin() {
                        List<TipoParametro> parametros = new ArrayList<>();

                        // Courier login sends the code, agency and password under these parameter
                        // names.
                        parametros.add(new TipoParametro("strCodRep", et_usuario.getText().toString()));
                        parametros.add(new TipoParametro("strCodAge", et_agencia.getText().toString()));
                        parametros.add(new TipoParametro("strPass", et_clave.getText().toString()));

                        return parametros;
                    }

                    private List<TipoParametro> cargarParametrosLoginUsu() {
                        List<TipoParametro> parametros = new ArrayList<>();

                        // User login sends no agency; the server returns it in the response
                        // instead.
                        parametros.add(new TipoParametro("strUsuario", et_usuario.getText().toString()));
                        parametros.add(new TipoParametro("strPass", et_clave.getText().toString()));

                        return parametros;
                    }
                }).start();
            }
        }
    }

    /**
     * User logins whose distribution access from the response is U open the tracing menu; courier
     * logins and any other access value open the main screen. Both intents clear activities above
     * the target.
     */
    private void abrirDatos() {
        if (cfg.isLoginUsuario() && cfg.getAccesoUsuDistribucion().equals("U")){
            Intent intent = new Intent(this, TrazarMenuActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
        else{
            Intent intent = new Intent(this, MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
    }
}
