/*
 * Lets the user type a free-text message, optionally prefilled from the 'texto' extra, and queues
 * it in the local database. A touch listener on the send button feeds a GestureDetector whose
 * single-tap-confirmed and double-tap callbacks both call enviarMensaje. enviarMensaje inserts the
 * text and a server-adjusted timestamp into SINC_MENSAJES. A successful insert clears the field,
 * raises the pending-sync flag, returns RESULT_OK and finishes, while a failed one only shows an
 * error.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.GestureListener;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.Date;

public class EnviarMensajesActivity extends DinaActivity {

    private EditText et_mensaje;
    /**
     * Supplies the app-server time difference that is added to each message timestamp.
     */
    private Configuracion cfg;
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogManager.getInstance().logInfo("Abriendo la actividad de enviar mensajes...");

        setContentView(R.layout.activity_enviar_mensajes);

        cfg = getConfiguracion();

        this.et_mensaje = findViewById(R.id.et_mensaje);
        ImageButton ib_enviar_mensaje = findViewById(R.id.ib_enviar_mensaje);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        et_mensaje.setTypeface(type);

        et_mensaje.setFilters(Funciones.getFiltroKeyboard());

        // The field is prefilled only when extras exist and carry 'texto', and the cursor is then
        // placed after the text.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("texto") != null) {
            et_mensaje.setText(getIntent().getExtras().getString("texto"));
        }

        if(et_mensaje.getText() != null){
            et_mensaje.setSelection(et_mensaje.getText().length());
        }

        ib_enviar_mensaje.setOnTouchListener(touchListenerBtnEnviarMensaje());

        // The receiver only logs the action of the intents it gets; onPause unregisters it.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };

        LogManager.getInstance().logInfo("Hecho, abierta la actividad de enviar mensajes.");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    protected void enviarMensaje() {
        LogManager.getInstance().logInfo("Enviando mensaje...");
        Funciones.ocultaTeclado(EnviarMensajesActivity.this);
        Vibrate.execute();

        ContentValues cv=new ContentValues();

        // The text is stored untrimmed, as returned by Funciones.getFormatString.
        cv.put("V_MENSAJE", Funciones.getFormatString(et_mensaje.getText().toString()) );
        long curTime = System.currentTimeMillis()+cfg.getDiferenciaTiempoAppYServer();
        // Month first here, as MM/dd/yyyy HH:mm:ss, with the configured time difference added to
        // device time.
        String dateString = Funciones.dateToString(new Date(curTime), "MM/dd/yyyy HH:mm:ss");
        cv.put("D_FEC" , dateString );

        try
        {
            // insert returns -1 when no row was written; that case is reported as an error and the
            // screen stays open with the text kept.
            long resultado = PDACliente.getInstanceDBAdapter(getDinaActivity()).insert("SINC_MENSAJES", null, cv);

            if (resultado == -1) {
                LogManager.getInstance().logDebug("Mensaje no enviado.");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido crear el mensaje");
            } else {
                LogManager.getInstance().logDebug("Mensaje enviado.");

                et_mensaje.setText("");

                Constantes.AVISA_SINC_PEND = true;
                setResult(RESULT_OK);
                finish();
            }

        } catch (Exception e) {
            LogManager.getInstance().logError("Se ha producido un error al cargar el mensaje.");
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al cargar el mensaje");
        }
    }


    //Sección de eventos de los botones


    private void sincronizarManual() {
        // Asks the Services singleton to run a synchronization.
        Services.getInstance(getBaseContext(), this).sincroniza();

    }

    private View.OnTouchListener touchListenerBtnEnviarMensaje() {
        // One detector is created per listener and shared by every touch event on the button.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());

        View.OnTouchListener myOnTouchListener = new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Envía el mensaje tanto con un toque simple como con un doble toque.
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {

                        Vibrate.execute();

                        enviarMensaje();
                        return false;
                    }

                    // A double tap sends here, and onSingleTapConfirmed fires only when no second
                    // tap follows, so either gesture sends the message once.
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        Vibrate.execute();

                        enviarMensaje();
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });
                // The double-tap listener is set again on every touch before the event reaches the
                // detector, whose result decides whether the listener consumes it.
                return gestureDetector.onTouchEvent(event);

            }
        };
        return myOnTouchListener;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


}
