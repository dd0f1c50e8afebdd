/*
 * Runs a barcode traceability screen where the operator first picks one or more read points and
 * then scans parcel codes. Each accepted code is saved as a row in a local sync table, once for
 * each read point it applies to. Every code goes through the one TextWatcher, which is reached in
 * three ways: typed text that reaches Constantes.LONGITUD_CB, the Enter key, and camera results
 * that onActivityResult passes in with a trailing newline. Codes of one to six characters select
 * read points through addPuntoLectura, and 24-character codes are matched against the selected
 * points and saved by grabaTrazabilidad. The selected points and the add/no-add toggle are static
 * fields, so onCreate resets them. The launch mode decides which point group the spinner loads,
 * which table is written and whether destination agency details are shown.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.adapters.ListViewDeleteAdapter;
import com.ixmedor.trackdelivery.entidades.Agencia;
import com.ixmedor.trackdelivery.entidades.PuntoLec;
import com.ixmedor.trackdelivery.entidades.RutaEnc;
import com.ixmedor.trackdelivery.entidades.SincGrabaTrazaEnvio;
import com.ixmedor.trackdelivery.entidades.SincSacasLeidas;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.services.Services;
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
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrazabilidadTC55Activity extends AppCompatActivity{

    /**
     * Supplies the stored reading counter and the app/server time offset that is added to every
     * saved timestamp.
     */
    private Configuracion cfg;

    /**
     * Filled by cargaPuntosTrazabilidad; entry 0 is always the placeholder prompt row from its
     * query.
     */
    private RTSpinner sp_puntos_trazabilidad;
    /**
     * Static so the toggle listener can reach it through the class; it is visible while new points
     * may be appended and is swapped with ic_accion_no_add_punto.
     */
    public static ImageButton ic_accion_add_punto;
    public static ImageButton ic_accion_no_add_punto;
    private EditText et_lectura_trazabilidad = null;
    private ListView lvPuntosSeleccionados;

    /**
     * Comes from the "modoLectura" extra; the code compares it against MODO_LEER_RUTAS,
     * MODO_LECTURA_IRREGULAR and MODO_LECTURA_NORMAL.
     */
    private String strModoLectura;
    /**
     * Group filter for read points; it stays empty outside the routes and irregular modes, which
     * switches on the destination-group rules in addPuntoLectura and the group exclusion in the
     * spinner query.
     */
    private String strCodGrupoPuntoLect;
    /**
     * Reset for each parcel code; in routes mode it counts non-matching routes, otherwise
     * destination-group points whose code does not match, and it is compared against the number of
     * selected points.
     */
    private int intPuntosDestinoNoValidos;
    /**
     * Set to true as soon as any selected point matches the current parcel code.
     */
    private boolean boPuntoDestinoValido;
    /**
     * Set only by a successful camera scan; each error path clears it, and grabaTrazabilidad
     * relaunches the scanner while it is still true.
     */
    private boolean boAbreCamara;
    /**
     * Group code (VarGen "CodGrupPuntLect") whose points are checked against characters 22 to 27
     * of a parcel code.
     */
    private String strCodGrupoPuntoLectDestino;

    /**
     * When true, the next point may be added to the list, subject to the rules in addPuntoLectura;
     * when false, the next point replaces the whole list.
     */
    public static boolean boPermiteAddPuntoLectura;
    /**
     * Shared across instances and null until the first point is added through
     * addPuntosLectSeleccionados.
     */
    public static ArrayList<PuntoLec> puntosLectSeleccionados;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private Context context;
    /**
     * Makes the watcher process codes shorter than Constantes.LONGITUD_CB; set by the Enter key or
     * a trailing newline and cleared after each code.
     */
    private boolean boKeyEnter;
    /**
     * Longest read-point code: input of 1 to 6 characters is treated as a read point rather than a
     * parcel.
     */
    private int iCodigoPuntLect = 6;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IxmeDorApplication.setCurrentActivity(this);
        setContentView(R.layout.activity_track_parcel);

        // The launching intent must carry extras with "modoLectura"; getExtras() is dereferenced
        // directly.
        this.strModoLectura = this.getIntent().getExtras().getString("modoLectura");

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        this.cfg = new Configuracion(this);
        this.context = this;
        this.boAbreCamara = false;

        ic_accion_add_punto = findViewById(R.id.ic_accion_add_punto);
        ic_accion_add_punto.setOnClickListener(onClickListenerAddPunto());

        ic_accion_no_add_punto = findViewById(R.id.ic_accion_no_add_punto);
        ic_accion_no_add_punto.setOnClickListener(onClickListenerAddPunto());

        TextView tv_numero_lecturas = findViewById(R.id.tv_numero_lecturas);
        // Shows the counter kept in cfg, so the total carries over from earlier sessions until
        // iv_reset_lecturas clears it.
        tv_numero_lecturas.setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));

        // The destination agency panel stays hidden until mensajeCentroServicio has something to
        // show.
        findViewById(R.id.rl_agencia_destino).setVisibility(View.GONE);
        findViewById(R.id.tv_mensaje).setVisibility(View.GONE);
        findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);

        // The measures panel is hidden here and shown again only in irregular mode.
        findViewById(R.id.ll_modificacion).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_mensaje)).setTypeface(face);
        ((TextView) findViewById(R.id.tv_mensaje_secundario)).setTypeface(face);
        ((TextView) findViewById(R.id.tv_puntos_lecturas_seleccionados)).setTypeface(face);
        ((TextView) findViewById(R.id.tv_lecturas)).setTypeface(face);
        ((TextView) findViewById(R.id.tv_lecturas)).setTypeface(face);
        ((TextView) findViewById(R.id.tv_numero_lecturas)).setTypeface(face);
        ((TextView) findViewById(R.id.et_lectura_trazabilidad)).setTypeface(face);

        this.et_lectura_trazabilidad = findViewById(R.id.et_lectura_trazabilidad);
        this.et_lectura_trazabilidad.addTextChangedListener(tw);
        this.et_lectura_trazabilidad.requestFocus();
        this.et_lectura_trazabilidad.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Cleared on every key event, key-up included; by then the setText below has
                // already run the watcher synchronously.
                boKeyEnter = false;
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    boKeyEnter = true;
                    // Assigning the same text fires afterTextChanged while boKeyEnter is true, so
                    // a short code such as a 4-character point is processed without reaching
                    // LONGITUD_CB.
                    et_lectura_trazabilidad.setText(et_lectura_trazabilidad.getText().toString());
                }
                return false;
            }
        });

        findViewById(R.id.iv_reset_lecturas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored count, then reads it back from cfg to refresh the label.
                Funciones.borraNumLecturas(TrazabilidadTC55Activity.this);
                ((TextView) findViewById(R.id.tv_numero_lecturas)).setText(String.valueOf(cfg.getTotalLecturasTrazabilidad()));
            }
        });

        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();
                // Opens the camera scanner; its result comes back through onActivityResult.
                Funciones.scan(TrazabilidadTC55Activity.this);
            }
        });

        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();
                // Starts a manual synchronisation through the Services singleton.
                Services.getInstance(context, TrazabilidadTC55Activity.this).sincronizaManual(true);
            }
        });

        // The static list may still hold points from an earlier instance, so it is emptied and
        // each screen starts with no point selected.
        if(puntosLectSeleccionados != null) {
            puntosLectSeleccionados.clear();
        }
        // Starts in add mode, with the + icon shown and the - icon hidden.
        this.boPermiteAddPuntoLectura = true;
        ic_accion_add_punto.setVisibility(View.VISIBLE);
        ic_accion_no_add_punto.setVisibility(View.GONE);

        lvPuntosSeleccionados = findViewById(R.id.lv_puntos_lectura_seleccionados);
        sp_puntos_trazabilidad =  findViewById(R.id.rtspinner_puntos_trazabilidad);

        et_lectura_trazabilidad.requestFocus();
        this.strCodGrupoPuntoLectDestino = VarGen.getVarGenValue("CodGrupPuntLect", context);
        this.strCodGrupoPuntoLect = "";
        // Routes and irregular modes limit points to their own group; the normal mode keeps the
        // empty filter.
        if("MODO_LEER_RUTAS".equals(this.strModoLectura)) {
            this.strCodGrupoPuntoLect = VarGen.getVarGenValue("CodGrupoRuta", context);
        }
        else if("MODO_LECTURA_IRREGULAR".equals(this.strModoLectura)) {
            this.strCodGrupoPuntoLect = VarGen.getVarGenValue("CodGrupoKilos", context);

            ((TextView) findViewById(R.id.tv_peso)).setTypeface(face);
            ((TextView) findViewById(R.id.tv_alto)).setTypeface(face);
            ((TextView) findViewById(R.id.tv_ancho)).setTypeface(face);
            ((TextView) findViewById(R.id.tv_largo)).setTypeface(face);
            ((TextView) findViewById(R.id.et_peso)).setTypeface(face);
            ((TextView) findViewById(R.id.et_alto)).setTypeface(face);
            ((TextView) findViewById(R.id.et_ancho)).setTypeface(face);
            ((TextView) findViewById(R.id.et_largo)).setTypeface(face);
            ((TextView) findViewById(R.id.tv_peso_unid)).setTypeface(face);
            ((TextView) findViewById(R.id.tv_alto_unid)).setTypeface(face);
            ((TextView) findViewById(R.id.tv_ancho_unid)).setTypeface(face);
            ((TextView) findViewById(R.id.tv_largo_unid)).setTypeface(face);
            ((TextView) findViewById(R.id.cb_medidas)).setTypeface(face);

            // Only irregular mode shows the weight and dimension fields that validaMedidas and
            // grabaTrazabilidad read.
            findViewById(R.id.ll_modificacion).setVisibility(View.VISIBLE);
        }
        // onStart calls this again, so the spinner is loaded twice when the screen is first shown.
        cargaPuntosTrazabilidad();

        // This receiver only logs the action it gets; onPause unregisters it.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };

    }

    /**
     * Returns a new listener on every call, and addPuntoLectura calls one directly to flip the
     * mode. Nothing happens while the point list is null. Switching back to add mode also shows
     * the elija_punto message.
     */
    private View.OnClickListener onClickListenerAddPunto(){

        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if(puntosLectSeleccionados != null) {
                    if(TrazabilidadTC55Activity.boPermiteAddPuntoLectura) {
                        TrazabilidadTC55Activity.boPermiteAddPuntoLectura = false;
                        TrazabilidadTC55Activity.ic_accion_add_punto.setVisibility(View.GONE);
                        TrazabilidadTC55Activity.ic_accion_no_add_punto.setVisibility(View.VISIBLE);
                    }
                    else {
                        TrazabilidadTC55Activity.boPermiteAddPuntoLectura = true;
                        TrazabilidadTC55Activity.ic_accion_add_punto.setVisibility(View.VISIBLE);
                        TrazabilidadTC55Activity.ic_accion_no_add_punto.setVisibility(View.GONE);
                        FuncionesAndroid.mostrarMensajeLed(getLayoutInflater(),
                                new Toast(getBaseContext()), context.getResources().getString(R.string.elija_punto));
                    }
                }
            }
        };
    }

    private final TextWatcher tw = new TextWatcher() {



        @Override
        public void beforeTextChanged(CharSequence text, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Spaces and newlines are removed before any checks, so "AB12\n" is handled as "AB12".
            String strInputText = s.toString().replace(" ", "").replace("\n", "");

            if(!strInputText.equals("")) {
                LogManager.getInstance().logInfo(String.format(getString(R.string.lectura_codigo), strInputText));
            }

            // The Enter key listener may have set it already; an empty field ends it
            if(strInputText.equals("")) {
                boKeyEnter = false;
            } else if(s.toString().contains("\n")) {
                // A trailing newline, such as the one onActivityResult appends, counts as Enter.
                boKeyEnter = true;
            }

            if(!strInputText.equals("")) {
                // Typed characters are only buffered until the code reaches Constantes.LONGITUD_CB
                // or Enter arrives, so partial input stays in the field.
                if(boKeyEnter || strInputText.length() == Constantes.LONGITUD_CB) {
                    final int iNumbLength = strInputText.length();
                    // Per-code matching state is reset here, before the selected points are
                    // checked.
                    intPuntosDestinoNoValidos = 0;
                    boPuntoDestinoValido = false;
                    findViewById(R.id.tv_mensaje).setVisibility(View.GONE);
                    findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);
                    // Classification by length: "A12" (3 characters) is a read point, a
                    // 24-character code is a parcel, and a 10-character code is rejected.
                    boolean boIsPuntoLectura = iNumbLength > 0 && iNumbLength <= iCodigoPuntLect;
                    if(!boIsPuntoLectura && iNumbLength != 24) {
                        boAbreCamara = false;
                        FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(), new Toast(getBaseContext()),
                                    context.getResources().getString(R.string.codigo_envio_no_valido));
                    }
                    else {
                        // Only ASCII letters and digits are accepted, so "AB-123" fails here.
                        Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
                        Matcher matcher = pattern.matcher(strInputText);
                        boolean boCaracteresNoValidos = matcher.find();
                        if(boCaracteresNoValidos){
                            FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(),
                                    new Toast(getBaseContext()), context.getResources().getString(R.string.codigo_no_valido));
                            boAbreCamara = false;
                        }
                        else {
                            if(boIsPuntoLectura) {
                                // A point code changes the selection only; no reading is stored.
                                addPuntoLectura(strInputText);
                                et_lectura_trazabilidad.setText("");
                            }
                            else if(validaCodigoEnvio(strInputText, iNumbLength)) {

                                // Se comprueban las medidas si es lectura irregular
                                if(strModoLectura.equals("MODO_LECTURA_IRREGULAR") && !validaMedidas()) {
                                    // validaMedidas has already shown the message and cleared the
                                    // bad field.
                                    boAbreCamara = false;
                                }
                                else if(getPuntosLectSeleccionados() != null && getPuntosLectSeleccionados().size() > 0) {
                                    // Only the icons are swapped here; boPermiteAddPuntoLectura
                                    // keeps its value.
                                    if(ic_accion_add_punto.getVisibility() == View.VISIBLE) {
                                        ic_accion_add_punto.setVisibility(View.GONE);
                                        ic_accion_no_add_punto.setVisibility(View.VISIBLE);
                                    }

                                    try {
                                        String strRutaAgencia;
                                        List<Integer> puntoLectValido =  new ArrayList<>();
                                        boolean boIsPuntoLecturaRutaBoolean = true;
                                        // Each selected point is tested; the indices of matching
                                        // points collect in puntoLectValido.
                                        for(int i = 0; i < getPuntosLectSeleccionados().size(); i++) {

                                            if(strModoLectura.equals("MODO_LEER_RUTAS")) {
                                                // Characters 19 to 23 of the 24-character code are
                                                // passed to Agencia.buscaAgenciaCP to find the
                                                // agency.
                                                String strRutaEnc = strInputText.substring(19, 24);

                                                String strCodAgencia = Agencia.buscaAgenciaCP(context, strRutaEnc)[0];
                                                // A null route is turned into an empty string; that
                                                // point is then neither validated nor counted.
                                                strRutaAgencia = Agencia.buscaRutaAgencia(context, strCodAgencia);
                                                if(strRutaAgencia == null) {
                                                    strRutaAgencia = "";
                                                }

                                                // Valida si la ruta que se pasa pertenece al PuntoLectura añadido.
                                                if(!strRutaAgencia.equals("")) {

                                                    // Every route of the point is compared: a match
                                                    // marks the point valid, and each non-matching route
                                                    // adds one to the counter. For example, a point with
                                                    // three routes and one match is valid and adds 2 to
                                                    // the counter.
                                                    ArrayList<RutaEnc> rutasEnc = RutaEnc.selectRutasEnc(context,
                                                            getPuntosLectSeleccionados().get(i).getvCod());

                                                    for(int l = 0; l < rutasEnc.size(); l++) {
                                                        if(rutasEnc.get(l).getvRutaEnc().equals(strRutaAgencia)) {
                                                            boPuntoDestinoValido = true;
                                                            puntoLectValido.add(i);
                                                            boIsPuntoLecturaRutaBoolean = false;
                                                        }
                                                        else{
                                                            intPuntosDestinoNoValidos++;
                                                        }
                                                    }
                                                }
                                            } else if(getPuntosLectSeleccionados().get(i).getvCodGrupo().equals(strCodGrupoPuntoLectDestino)) {
                                                // A 24-character label has no characters 22 to 27,
                                                // so it matches no destination point.
                                                if(strInputText.length() >= 28 && getPuntosLectSeleccionados().get(i).getvCod().equals(strInputText.substring(22, 28))) {
                                                    boPuntoDestinoValido = true;
                                                    puntoLectValido.add(i);
                                                }
                                                else {
                                                    intPuntosDestinoNoValidos++;
                                                }
                                            }
                                        }
                                        // si hay punto valido se guarda la lectura en los puntos validos
                                        if(boPuntoDestinoValido && puntoLectValido.size() > 0) {
                                            for(int i = 0; i < puntoLectValido.size(); i++) {
                                                grabaTrazabilidad(strInputText, puntoLectValido.get(i));
                                            }
                                        }
                                        else {
                                            for(int i = 0; i <getPuntosLectSeleccionados().size(); i++) {
                                                grabaTrazabilidad(strInputText, i);
                                            }
                                        }

                                        // Se pinta el mensaje con los datos del centro que tiene que recibir el envío
                                        mensajeCentroServicio(strInputText);

                                        // The error appears after the rows are saved. For example,
                                        // two destination points that both fail give a counter of
                                        // 2, equal to the list size; in routes mode any code that
                                        // matched no route also triggers it.
                                        if((!boPuntoDestinoValido && intPuntosDestinoNoValidos == getPuntosLectSeleccionados().size()) ||
                                                (strModoLectura.equals("MODO_LEER_RUTAS") && boIsPuntoLecturaRutaBoolean && !boPuntoDestinoValido)) {
                                            FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(), new Toast(getBaseContext()),
                                                    context.getResources().getString(R.string.puntos_no_validos));
                                            boAbreCamara = false;
                                        }
                                    }
                                    catch (Exception e) {
                                        LogManager.getInstance().logError("Se ha producido un error al realizar la lectura", e);
                                        FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(), new Toast(getBaseContext()),
                                                context.getResources().getString(R.string.error_de_lectura));
                                        boAbreCamara = false;
                                    }
                                }
                                else {
                                    FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(), new Toast(getBaseContext()),
                                            context.getResources().getString(R.string.anadir_punto));
                                    boAbreCamara = false;
                                }
                            }
                            else {
                                boAbreCamara = false;
                                FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(), new Toast(getBaseContext()),
                                        context.getResources().getString(R.string.codigo_envio_no_valido));
                            }
                        }
                    }
                    // Final reset for every processed code; setText("") runs the watcher again
                    // with empty text, which only clears boKeyEnter.
                    boKeyEnter = false;
                    et_lectura_trazabilidad.setText("");
                    et_lectura_trazabilidad.requestFocus();
                    hideSoftKeyboard();
                }
            }
        }
    };

    private void grabaTrazabilidad(String strEnvio, int iPosicion) {

        // Guardamos la lectura en SINC_GRABA_TRAZA_ENVIO
        ContentValues newTaskValues = new ContentValues();
        // Each row gets a fresh upper-case random UUID as its key.
        newTaskValues.put(SincGrabaTrazaEnvio.U_GUID, UUID.randomUUID().toString().toUpperCase());
        newTaskValues.put("V_ENVIO", strEnvio);
        newTaskValues.put("V_COD_PUN_LEC", getPuntosLectSeleccionados().get(iPosicion).getvCod());
        // The timestamp is device time plus the stored offset to server time, formatted as
        // dd/MM/yyyy HH:mm:ss.
        newTaskValues.put("D_FECHA_HORA", Funciones.dateToString(
                new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()),
                "dd/MM/yyyy HH:mm:ss"));

        String strNombreTabla = "SINC_GRABA_TRAZA_ENVIO";
        if(strModoLectura.equals("MODO_LECTURA_IRREGULAR")) {

            // Weight is multiplied by 100, so an entry of "2.5" is stored as "250.0"; the
            // dimensions go through Funciones.redondear with 1. Float.parseFloat throws on empty
            // or non-numeric text, and the exception reaches the watcher's catch.
            float fPeso = Float.parseFloat(((EditText) findViewById(R.id.et_peso)).getText().toString()) * 100;
            float fAlto = Funciones.redondear(Float.parseFloat(((EditText) findViewById(R.id.et_alto)).getText().toString()), 1);
            float fAncho = Funciones.redondear(Float.parseFloat(((EditText) findViewById(R.id.et_ancho)).getText().toString()), 1);
            float fLargo = Funciones.redondear(Float.parseFloat(((EditText) findViewById(R.id.et_largo)).getText().toString()), 1);

            newTaskValues.put("F_PESO", String.valueOf(fPeso));
            newTaskValues.put("F_ALTO", String.valueOf(fAlto));
            newTaskValues.put("F_ANCHO", String.valueOf(fAncho));
            newTaskValues.put("F_LARGO", String.valueOf(fLargo));

            boolean boMedidas = ((CheckBox) findViewById(R.id.cb_medidas)).isChecked();

            // With cb_medidas unchecked, the four fields are emptied after use, so the next parcel
            // needs new measures; with it checked, they carry over.
            if(!boMedidas) {
                ((EditText) findViewById(R.id.et_peso)).setText("");
                ((EditText) findViewById(R.id.et_alto)).setText("");
                ((EditText) findViewById(R.id.et_ancho)).setText("");
                ((EditText) findViewById(R.id.et_largo)).setText("");
            }
            // Irregular readings go to SINC_CONTROL_KILOS instead of the parcel trace table.
            strNombreTabla = "SINC_CONTROL_KILOS";
        }
        // The adapter is opened before each insert and closed straight after, once per saved
        // point.
        PDACliente.getInstanceDBAdapter(context).open(true);
        long insertId = PDACliente.getInstanceDBAdapter(context).insert(strNombreTabla, null, newTaskValues);
        PDACliente.getInstanceDBAdapter(context).close();

        String strMsgLec = context.getResources().getString(R.string.lectura_no_valida);
        // The log says valid only when some point matched and not every point was counted as
        // invalid.
        if(intPuntosDestinoNoValidos != getPuntosLectSeleccionados().size() && boPuntoDestinoValido) {
            strMsgLec = context.getResources().getString(R.string.lectura_valida);
        }

        // An insert result of -1 is treated as failure: the reading is logged and reported, and
        // the camera loop stops.
        if(insertId == -1) {
            LogManager.getInstance().logError(context.getResources().getString(R.string.lectura_no_guardada) +
                    " ___ Envio: " + strEnvio + " ___ PuntoLectura: " +
                    getPuntosLectSeleccionados().get(iPosicion).getvCod() + " ___ " + strMsgLec);

            FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(), new Toast(getBaseContext()),
                    context.getResources().getString(R.string.lectura_no_guardada));
            boAbreCamara = false;
        } else {

            // On success the stored counter and its label go up by one, and
            // Constantes.AVISA_SINC_PEND is raised to signal rows pending sync.
            SoundManager.playSound(1, 1);
            cfg.setTotalLecturasTrazabilidad(cfg.getTotalLecturasTrazabilidad() + 1);

            TextView tv_numero_lecturas = findViewById(R.id.tv_numero_lecturas);
            tv_numero_lecturas.setText(cfg.getTotalLecturasTrazabilidad()+"");
            Constantes.AVISA_SINC_PEND = true;

            LogManager.getInstance().logInfo("NºLectura: " + cfg.getTotalLecturasTrazabilidad() +
                    " ___ Envio: " + strEnvio + " ___ PuntoLectura: " +
                    getPuntosLectSeleccionados().get(iPosicion).getvCod() + " ___ " + strMsgLec);
        }
        // The last code read is displayed whether or not the insert succeeded.
        TextView tv_lectura_trazabilidad = findViewById(R.id.tv_lectura_trazabilidad);
        tv_lectura_trazabilidad.setText(strEnvio);

        // This restarts the scanner only when the reading came from the camera and no step
        // reported an error. Every error path in this class sets boAbreCamara to false to end the
        // loop; it is cleared here too, so a reading saved at several points opens it once.
        if(boAbreCamara) {
            Funciones.scan(this);
            boAbreCamara = false;
        }
    }

    /**
     * Graba traza de saca
     * @param strCodigo Cadena leida
     * @param iPosicion Posicion del punto de lectura seleccionado
     */
    private void grabaTrazaSaca(String strCodigo, int iPosicion) {

        // Guardamos la lectura en SINC_SACAS_LEIDAS
        ContentValues newTaskValues = new ContentValues();
        newTaskValues.put(SincSacasLeidas.U_GUID, UUID.randomUUID().toString().toUpperCase());
        // The code must have at least 9 characters: characters 0 to 5 are stored as the agency
        // code and characters 6 to 8 as the bag id.
        newTaskValues.put("V_COD_AGE", strCodigo.substring(0, 6));
        newTaskValues.put("V_ID_SACA", strCodigo.substring(6, 9));
        newTaskValues.put("V_COD_PUN_LEC", getPuntosLectSeleccionados().get(iPosicion).getvCod());
        newTaskValues.put("D_FEC_HORA_LEC", Funciones.dateToString(
                new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()),
                "dd/MM/yyyy HH:mm:ss"));

        // As in grabaTrazabilidad, -1 from insert marks a failed save, and the adapter is closed
        // afterwards.
        long insertId = PDACliente.getInstanceDBAdapter(context).insert("SINC_SACAS_LEIDAS", null, newTaskValues);
        PDACliente.getInstanceDBAdapter(context).close();

        String strMsgLec = context.getResources().getString(R.string.lectura_no_valida);
        // Uses the same validity rule as grabaTrazabilidad, based on the matching state of the
        // current code.
        if(intPuntosDestinoNoValidos != getPuntosLectSeleccionados().size() && boPuntoDestinoValido) {
            strMsgLec = context.getResources().getString(R.string.lectura_valida);
        }

        if(insertId == -1) {
            LogManager.getInstance().logError(context.getResources().getString(R.string.lectura_no_guardada) +
                    " ___ Saca: " + strCodigo + " ___ PuntoLectura: " +
                    getPuntosLectSeleccionados().get(iPosicion).getvCod() + " ___ " + strMsgLec);

            FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(), new Toast(getBaseContext()),
                    context.getResources().getString(R.string.lectura_no_guardada));
            boAbreCamara = false;
        } else {

            SoundManager.playSound(1, 1);
            cfg.setTotalLecturasTrazabilidad(cfg.getTotalLecturasTrazabilidad() + 1);

            TextView tv_numero_lecturas = findViewById(R.id.tv_numero_lecturas);
            tv_numero_lecturas.setText(cfg.getTotalLecturasTrazabilidad()+"");
            Constantes.AVISA_SINC_PEND = true;

            LogManager.getInstance().logInfo("NºLectura: " + cfg.getTotalLecturasTrazabilidad() +
                    " ___ Saca: " + strCodigo + " ___ PuntoLectura: " +
                    getPuntosLectSeleccionados().get(iPosicion).getvCod() + " ___ " + strMsgLec);
        }
    }

    private boolean validaMedidas() {

        boolean boValidas = true;
        String strMensaje = "";

        // The fields are read through Funciones.stringToFloat rather than Float.parseFloat, so
        // this check runs before grabaTrazabilidad parses them.
        float fPeso = Funciones.stringToFloat(((EditText) findViewById(R.id.et_peso)).getText().toString());
        float fAlto = Funciones.stringToFloat(((EditText) findViewById(R.id.et_alto)).getText().toString());
        float fAncho = Funciones.stringToFloat(((EditText) findViewById(R.id.et_ancho)).getText().toString());
        float fLargo = Funciones.stringToFloat(((EditText) findViewById(R.id.et_largo)).getText().toString());

        // Fields are checked in order (weight, height, width, length) and only the first failing
        // one is cleared and reported. Weight must be above 0 and dimensions at least 1, all at
        // most 1000000; any value printed in exponent form, such as 0.0005 as "5.0E-4", is
        // rejected.
        if (fPeso <= 0 || fPeso > 1000000 || String.valueOf(fPeso).contains("E")) {
            strMensaje = context.getResources().getString(R.string.peso_no_valido);
            ((EditText) findViewById(R.id.et_peso)).setText("");
            boValidas = false;
        }
        else if(fAlto < 1 || fAlto > 1000000 || String.valueOf(fAlto).contains("E")) {
            strMensaje = context.getResources().getString(R.string.alto_no_valido);
            ((EditText) findViewById(R.id.et_alto)).setText("");
            boValidas = false;
        }
        else if(fAncho < 1 || fAncho > 1000000 || String.valueOf(fAncho).contains("E")) {
            strMensaje = context.getResources().getString(R.string.ancho_no_valido);
            ((EditText) findViewById(R.id.et_ancho)).setText("");
            boValidas = false;
        }
        else if(fLargo < 1 || fLargo > 1000000 || String.valueOf(fLargo).contains("E")) {
            strMensaje = context.getResources().getString(R.string.largo_no_valido);
            ((EditText) findViewById(R.id.et_largo)).setText("");
            boValidas = false;
        }

        // One error message is shown at most, for the first field that failed.
        if(!boValidas) {
            FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(), new Toast(getBaseContext()), strMensaje);
        }
        return boValidas;
    }

    public ListViewDeleteAdapter cargaAdapter(){
        ArrayList<String> listNombrePuntos = new ArrayList<String>();
        // Each row is labelled "code - description", for example "A1 - Dock"; the list must not be
        // null.
        for(int i = 0; i < getPuntosLectSeleccionados().size(); i++) {
            listNombrePuntos.add(getPuntosLectSeleccionados().get(i).getvCod()+" - "+getPuntosLectSeleccionados().get(i).getvDes());
        }
        return new ListViewDeleteAdapter(listNombrePuntos, context);
    }

    private void addPuntoLectura(String tag) {

        // Both flags start as true, which means the list is cleared and the point added unless a
        // branch below changes them.
        boolean boRptePonit = true;
        boolean boAcumulable = true;

        // The point is looked up by the scanned code within the mode's group; null means no such
        // point in that group.
        PuntoLec puntoLectura = PuntoLec.select(context, tag, strCodGrupoPuntoLect);
        if(puntoLectura != null) {
            // con el boPermieAddPuntoLectura se controla si se tiene que dejar añadir puntos mientras tengan el mismo grupo o que se mantenga el punto primero pinchado
            if(boPermiteAddPuntoLectura) {
                if (strCodGrupoPuntoLect.equals("")) {

                    // In normal mode, a point outside the destination group always replaces the
                    // current list.
                    if (!puntoLectura.getvCodGrupo().equals(strCodGrupoPuntoLectDestino)) {
                        boRptePonit = true;
                    } else if(getPuntosLectSeleccionados()==null) {
                        // The list does not exist yet, so the point is appended and
                        // addPuntosLectSeleccionados creates it.
                        boAcumulable = false;
                    } else if(getPuntosLectSeleccionados().size()<=0) {
                        boRptePonit = true;
                    } else if(getPuntosLectSeleccionados().get(0).getvCodGrupo().equals(strCodGrupoPuntoLectDestino)) {
                        // When the list already starts with a destination point, further
                        // destination points are appended and a repeated code is refused.
                        for(int i = 0; i < getPuntosLectSeleccionados().size(); i++) {
                            if(getPuntosLectSeleccionados().get(i).getvCod().equals(puntoLectura.getvCod())) {
                                boRptePonit = false;
                            }
                        }
                        boAcumulable = false;

                    } else {
                        // A destination point replaces a list that starts with a point of another
                        // group.
                        boRptePonit = true;
                    }
                } else {

                    if(getPuntosLectSeleccionados()==null) {
                        boAcumulable = false;
                    } else {

                        // In routes and irregular modes, points are appended and a repeated code
                        // is refused.
                        for(int i = 0; i < getPuntosLectSeleccionados().size(); i++) {

                            if(getPuntosLectSeleccionados().get(i).getvCod().equals(puntoLectura.getvCod())) {
                                boRptePonit = false;
                            }
                        }
                        boAcumulable = false;
                    }
                }
            } else {
                // With add mode off, the new point replaces the whole list, so a point that is
                // already selected is accepted again.
                boAcumulable = true;
                boRptePonit =  true;
            }
            // Si boAcumulable es verdadero se vacía la lista antes de añadir el punto;
            // boRptePonit pasa a falso cuando el punto ya está en la lista.
            if(!boAcumulable && !boRptePonit) {
                // Ya existe el punto
                FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(), new Toast(getBaseContext()),
                        context.getResources().getString(R.string.punto_ya_anadido));
                boAbreCamara = false;
            }
            else{

                SoundManager.playSound(1,1);
                if (boAcumulable) {
                    rmAllPuntosLectSeleccionados();
                }
                addPuntosLectSeleccionados(puntoLectura);
                // The list view is rebuilt from the static list after each change.
                lvPuntosSeleccionados.setAdapter(cargaAdapter());

                // Ocultamos el boton + o - para los puntos de lectura
                if(boPermiteAddPuntoLectura) {
                    // Calling the toggle turns add mode off, so the next point replaces the list
                    // unless the operator taps + again before scanning it.
                    onClickListenerAddPunto().onClick(ic_accion_add_punto);
                }
            }
        }
        else{
            // El punto no existe
            FuncionesAndroid.mostrarMensajeErrorLed(getLayoutInflater(), new Toast(getBaseContext()),
                    context.getResources().getString(R.string.punto_no_existe));
            boAbreCamara = false;
        }
    }

    private void cargaPuntosTrazabilidad(){

        LogManager.getInstance().logInfo("Cargando puntos de trazabilidad...");

        final List<PuntoLec> listPuntoLect =  new ArrayList<PuntoLec>();

        // The constant first row puts the prompt at index 0, ahead of the active, tracking,
        // non-admin points.
        String query = "Select ' ' as V_COD, 'Seleccione punto de lectura' as V_DES union all Select V_COD, V_DES from "+
                "PUNTO_LECT" + " where B_ACTIVO = 1 and B_TRACKING = 1 and B_SOLO_ADMIN = 0";

        // With a group set, only that group is listed; otherwise every group except the one in
        // VarGen "CodGrupoRuta" is listed.
        query += !strCodGrupoPuntoLect.equals("") ? " and V_COD_GRUPO = '" + strCodGrupoPuntoLect  +"'" :
                " and V_COD_GRUPO != '" + VarGen.getVarGenValue("CodGrupoRuta", context) + "'";

        // The adapter is opened for the query and closed after the cursor is read.
        PDACliente.getInstanceDBAdapter(this).open(false);
        Cursor cPuntoLectura = PDACliente.getInstanceDBAdapter(this).query(query);

        if(cPuntoLectura != null) {

            if(cPuntoLectura.getCount() > 0)
            {
                cPuntoLectura.moveToFirst();

                while (!cPuntoLectura.isAfterLast()) {

                    final PuntoLec puntoLec = new PuntoLec();

                    // Only the code and description are kept; addPuntoLectura loads the full point
                    // again by code.
                    puntoLec.setvCod(cPuntoLectura.getString(cPuntoLectura.getColumnIndex("V_COD")));
                    puntoLec.setvDes(cPuntoLectura.getString(cPuntoLectura.getColumnIndex("V_DES")));

                    listPuntoLect.add(puntoLec);
                    cPuntoLectura.moveToNext();
                }
            }
            cPuntoLectura.close();
        }
        PDACliente.getInstanceDBAdapter(this).close();

        /**Seccion para el punto de trazabilidad*/
        if(listPuntoLect.size() > 0) {
            sp_puntos_trazabilidad.attachDataSource(listPuntoLect);
            sp_puntos_trazabilidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Index 0 is the placeholder and selects nothing; after a real choice the
                    // spinner goes back to 0 so the same point can be picked again.
                    if(position != 0) {
                        addPuntoLectura(listPuntoLect.get(position).getvCod());
                        sp_puntos_trazabilidad.setSelectedIndex(0);
                    }
                    et_lectura_trazabilidad.requestFocus();
                }

                @Override public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        LogManager.getInstance().logInfo("Hecho, cargado puntos de trazabilidad.");
    }

    private void mensajeCentroServicio(String strEnvio) {

        // Destination details are shown only in normal mode; in other modes the panel keeps its
        // state.
        if(strModoLectura.equals("MODO_LECTURA_NORMAL")) {

            // The details need a LONGITUD_CB-length code and either no destination group
            // configured or a first selected point outside that group; the caller makes sure the
            // list is not empty.
            if(strEnvio.length() == Constantes.LONGITUD_CB &&
                    (strCodGrupoPuntoLectDestino.equals("") ||
                            (!getPuntosLectSeleccionados().get(0).getvCodGrupo().equals(strCodGrupoPuntoLectDestino)))) {
                String strRutaEnc = strEnvio.substring(19, 24);
                String strCodAgencia = Agencia.buscaAgenciaCP(context, strRutaEnc)[0];

                String arrDatosAgencia[] = Agencia.buscaDatosAgencia(context, strCodAgencia);

                // From the agency data, elements 0 and 1 fill the main line, element 3 chooses the
                // zone variant when it is non-empty, and element 2 fills the route line.
                if (arrDatosAgencia != null && !arrDatosAgencia[0].equals("")) {

                    String strMensaje = String.format(getResources().getString(R.string.datos_agencia_destino),
                            arrDatosAgencia[0], arrDatosAgencia[1]);

                    if (!arrDatosAgencia[3].equals("")) {
                        strMensaje = String.format(getResources().getString(R.string.datos_agencia_destino_zona),
                                arrDatosAgencia[0], arrDatosAgencia[1], arrDatosAgencia[3]);
                    }

                    String strMensajeSecundario = String.format(getResources().getString(R.string.datos_agencia_destino_ruta),
                            arrDatosAgencia[2]);

                    muestraMensaje(strMensaje, strMensajeSecundario);
                }
                else {

                    // When no agency is found, the main line is hidden and only the "no
                    // destination agency" text is shown.
                    String strMensaje = "";
                    String strMensajeSecundario =getResources().getString(R.string.sin_agencia_destino);

                    muestraMensaje(strMensaje, strMensajeSecundario);

                }
            } else {
                findViewById(R.id.rl_agencia_destino).setVisibility(View.GONE);
            }
        }
    }

    private void muestraMensaje(String strMensaje, String strMensajeSecundario) {

        if(!strMensaje.equals("")) {
            // Longer texts are cut to 168 characters plus "...", so a 200-character message
            // becomes 171 characters, while one of exactly 169 is kept.
            if (strMensaje.length() > 169) {
                strMensaje = strMensaje.substring(0, 168).concat("...");
            }

            ((TextView) findViewById(R.id.tv_mensaje)).setText(strMensaje);
            findViewById(R.id.tv_mensaje).setBackground(getResources().getDrawable(R.drawable.border_blanco));
            ((TextView) findViewById(R.id.tv_mensaje)).setGravity(Gravity.START);
            findViewById(R.id.tv_mensaje).setVisibility(View.VISIBLE);
            // The panel is shown when either line has text; when both are empty only the two lines
            // are hidden here.
            findViewById(R.id.rl_agencia_destino).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.tv_mensaje).setVisibility(View.GONE);
        }

        if(!strMensajeSecundario.equals("")) {
            ((TextView) findViewById(R.id.tv_mensaje_secundario)).setText(strMensajeSecundario);
            findViewById(R.id.tv_mensaje_secundario).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_agencia_destino).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.tv_mensaje_secundario).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode==Constantes.RESULT_SCAN) {

            // A successful scan turns on the camera loop, and the newline makes the watcher treat
            // the code as finished at once, whatever its length.
            if(resultCode==RESULT_OK){
                boAbreCamara = true;
                String strResultCodigo = intent.getStringExtra("SCAN_RESULT");
                tw.afterTextChanged(new SpannableStringBuilder(strResultCodigo.concat("\n")));
            }
            else{
                // A cancelled or failed scan ends the camera loop.
                boAbreCamara = false;
            }
        }

    }

    public void addPuntosLectSeleccionados(PuntoLec puntosLectSeleccionados){
        // The static list is created lazily on the first point added.
        if(this.puntosLectSeleccionados == null) {
            this.puntosLectSeleccionados = new ArrayList<PuntoLec>();
        }
        this.puntosLectSeleccionados.add(puntosLectSeleccionados);
    }

    public static void rmAllPuntosLectSeleccionados(){
        // Clears the shared list in place, so every holder of the same reference sees it empty.
        if(puntosLectSeleccionados != null) {
            puntosLectSeleccionados.clear();
        }
    }

    public static void rmPuntosLectSeleccionados(int position){
        // The list must exist and the position must be in range; the call is static, so it works
        // without an activity reference.
        puntosLectSeleccionados.remove(position);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the spinner each time the screen becomes visible.
        cargaPuntosTrazabilidad();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IxmeDorApplication.setCurrentActivity(this);
        IxmeDorApplication.activityResumed();

        // Sounds are loaded again on every resume and released in onDestroy.
        SoundManager.getInstance();
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundManager.cleanup();
    }

    public void hideSoftKeyboard() {
        // Hides the keyboard only when some view has focus, since its window token is needed.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Comprueba el código leído; todos los códigos se aceptan como válidos.
     * @param strCodigo Codigo envio
     * @param iNumbLength Longitud del código envio
     * @return Si es correcto o no
     */
    private boolean validaCodigoEnvio(String strCodigo, int iNumbLength) {
        return true;
    }

    public List<PuntoLec> getPuntosLectSeleccionados() {
        // Returns the shared static list itself, which is null until the first point has been
        // added.
        return puntosLectSeleccionados;
    }
}
