/*
 * Reads a shipment code that is typed, entered by a hardware scanner or returned by the camera
 * scanner, then checks it and passes it to Busqueda.buscarEnvio. Every input path ends in the
 * TextWatcher tw. The key listener appends a newline on Enter, and onActivityResult feeds the scan
 * result with a newline appended, so afterTextChanged treats both as a confirmed read. Errors
 * appear in tv_mensaje_error and play a sound. The boAbreCamara flag links successive
 * onActivityResult calls so that scanning can chain, and sounds are loaded in onResume and
 * released in onDestroy.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.SoundManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalizarActivity extends DinaActivity {

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Set after a camera scan succeeds and cleared again by any read error or a cancelled scan;
     * when another activity returns a result, a true value reopens the scanner.
     */
    private boolean boAbreCamara;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_localizar);

        // Starts false so a newly created screen does not reopen the camera on its first non-scan
        // result.
        boAbreCamara = false;

        //Fuente
        Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setTypeface(fuente);
        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setTypeface(fuente);

        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).addTextChangedListener(tw);

        // The scanner's answer is handled in onActivityResult under Constantes.RESULT_SCAN.
        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Vibrate.execute();

                Funciones.scan(getDinaActivity());
            }
        });

        findViewById(R.id.et_lectura_trazabilidad).setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //Keycode 66 Simula enter
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == 66)) {
                    // Rewriting the field fires tw, and the trailing newline is what
                    // afterTextChanged reads as Enter; typed "AB12" becomes "AB12\n", so boEnter
                    // is true.
                    String cadena_codigo = ((EditText) findViewById(R.id.et_lectura_trazabilidad)).getText().toString();

                    ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText(cadena_codigo.concat("\n"));
                }

                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });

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
     * TextWatcher que procesa el código leído en el campo de lectura
     */
    private final TextWatcher tw = new TextWatcher() {

        // Runs on every edit, including the setText calls made here, so clearing the field
        // re-enters with empty text and does nothing unless a newline is present.
        public void afterTextChanged(Editable s) {

            boolean boEnter = false;

            if (s.toString().contains("\n"))
                boEnter = true;

            // Spaces and newlines are removed before any check, so "AB 12\n" becomes "AB12" with
            // boEnter true.
            String cadena_codigo = s.toString().replace(" ", "").replace("\n", "");

            String mensaje_error = "";

            if (!cadena_codigo.equals("")) {

                LogManager.getInstance().logInfo(String.format(getString(R.string.lectura_codigo), cadena_codigo));

                findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

                //Es un código CELERITAS
                if (cadena_codigo.length() == Constantes.LONGITUD_CELERITAS) {

                    // The converted value then faces the shipping-code length check below; if it
                    // is not LONGITUD_CB long, it is handled like any other wrong-length code.
                    cadena_codigo = Funciones.convertirCodEnvCeleritas(cadena_codigo);
                }

                //Es un codigo de envio
                if (cadena_codigo.length() == Constantes.LONGITUD_CB) {

                    // Any character outside ASCII letters and digits rejects the code, so a '-'
                    // anywhere yields codigo_no_valido.
                    Pattern p = Pattern.compile("[^A-Za-z0-9]");
                    Matcher m = p.matcher(cadena_codigo);

                    if (m.find()) {

                        mensaje_error = getString(R.string.codigo_no_valido);

                    } else {

                        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText(cadena_codigo);
                        ((TextView) findViewById(R.id.et_lectura_trazabilidad)).setText("");

                        Funciones.ocultaTeclado(LocalizarActivity.this);

                        // An empty return value means no error is shown.
                        mensaje_error = Busqueda.buscarEnvio(LocalizarActivity.this, cadena_codigo, true);
                    }
                } else if (boEnter) {

                    // Codes of other lengths are rejected only once Enter arrives, so a partly
                    // typed code stays in the field without an error.
                    mensaje_error = getString(R.string.codigo_no_valido);

                }

            } else {

                //Sin código y se ha pulsado Enter
                if (boEnter) {
                    ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText("");
                    Funciones.ocultaTeclado(LocalizarActivity.this);
                }
            }

            // On error, the code is logged, sound 2 plays, the message is shown in upper case, the
            // input is cleared while the rejected code stays in the read label, and camera
            // chaining stops.
            if (!mensaje_error.equals("")) {
                LogManager.getInstance().logInfo(String.format(getString(R.string.error_lectura_codigo), cadena_codigo));
                SoundManager.playSound(2, 1.0F);
                muestraMensajeError(mensaje_error.toUpperCase());
                ((TextView) findViewById(R.id.et_lectura_trazabilidad)).setText("");
                ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText(cadena_codigo);
                Funciones.ocultaTeclado(LocalizarActivity.this);
                boAbreCamara = false;
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Inicializa los valores de la vista
     */
    private void inicializaVista() {
        // Clearing the input fires tw with empty text, which has no effect because there is no
        // newline. Focus returns to the input so the next keystrokes land there.
        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_mensaje_error)).setText("");

        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText("");

        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText("");

        findViewById(R.id.et_lectura_trazabilidad).requestFocus();
    }

    /**
     * Muestra un mensaje de error
     *
     * @param mensaje String Mensaje a mostrar
     */
    private void muestraMensajeError(String mensaje) {
        ((TextView) findViewById(R.id.tv_mensaje_error)).setText(mensaje);
        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        //Resultado del escáner
        if (requestCode == Constantes.RESULT_SCAN) {

            if (resultCode == RESULT_OK) {

                // Set before the watcher runs so that an error found inside it can clear the flag
                // again.
                boAbreCamara = true;

                //Obtengo la cadena retornada por la camara
                String cadena_lectura = Funciones.isNull(intent.getStringExtra("SCAN_RESULT"), "");

                //Fuerzo un enter
                tw.afterTextChanged(new SpannableStringBuilder(cadena_lectura.concat("\n")));

            } else {

                //Lectura cancelada o fallida
                boAbreCamara = false;
            }

        } else {

            // Any other returned result resets the screen and, if the previous scan was accepted,
            // opens the scanner again.
            inicializaVista();

            if (boAbreCamara)
                Funciones.scan(getDinaActivity());
        }
    }

    protected void onResume() {

        super.onResume();

        // Sounds are loaded on every resume so that playSound in tw has them ready.
        SoundManager.getInstance();
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();

    }

    protected void onPause() {

        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);

        super.onPause();
    }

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
