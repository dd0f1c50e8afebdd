/*
 * Shows a menu of three labelled entries, and each one opens a report screen on a single or double
 * tap, after a vibration. The summary entry picks one of two summary activities from
 * cfg.isLoginUsuario(), which it checks at tap time. When that returns true in onCreate, the
 * incidents entry and its label are hidden. The context and cfg fields are set once in onCreate
 * and read by every listener when a tap happens. Each listener has its own GestureDetector.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.GestureListener;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

/**
 * Actividad para mostrar los informes
 *
 */
public class InformesActivity extends DinaActivity {
    /**
     * Receiver para los Broadcast manager
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Base context of the activity, used as the source context for every Intent the tap listeners
     * build.
     */
    private Context context;
    /**
     * Configuration read both in onCreate, to hide the incidents entry, and at tap time, to choose
     * the summary activity.
     */
    private Configuracion cfg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad de informes...");

        //Seleccionar el layout de la actividad
        setContentView(R.layout.activity_informes);

        // Both fields must be set before any touch arrives, since the listeners read them inside
        // their callbacks and would fail on null otherwise.
        context = getDinaActivity().getBaseContext();
        cfg = new Configuracion(context);

        // One font loaded from the assets is applied to all three entry labels.
        Typeface mFont = Typeface.createFromAsset(this.getAssets(), "fonts/saira-extra-light.ttf");

        TextView etiqueta = findViewById(R.id.tv_menu_informes_incidencias);
        etiqueta.setTypeface(mFont);
        etiqueta = findViewById(R.id.tv_menu_informes_realizados);
        etiqueta.setTypeface(mFont);
        etiqueta = findViewById(R.id.tv_menu_informes_repartos);
        etiqueta.setTypeface(mFont);

        // Each entry layout gets its own listener, so each has its own GestureDetector.
        View boton = findViewById(R.id.ll_menu_informes_realizados);
        boton.setOnTouchListener(creaTouchListenerBtnInformesRealizados());

        boton = findViewById(R.id.ll_menu_informes_incidencias);
        boton.setOnTouchListener(creaTouchListenerBtnInformesIncidencias());

        boton = findViewById(R.id.ll_menu_informes_resumen_repartos);
        boton.setOnTouchListener(creaTouchListenerBtnInformeRepartos());

        // For a user login, the incidents entry and its label are set to GONE; a GONE view gets no
        // touch events, so its listener never fires.
        if (cfg.isLoginUsuario()) {
            boton = findViewById(R.id.ll_menu_informes_incidencias);
            boton.setVisibility(View.GONE);
            boton = findViewById(R.id.tv_menu_informes_incidencias);
            boton.setVisibility(View.GONE);
        }

        // The receiver only logs the action of any intent it receives.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
        LogManager.getInstance().logInfo("Hecho, abierta la actividad de informes.");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The receiver is passed to LocalBroadcastManager before super.onPause.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Builds the listener for the summary entry. A confirmed single tap and a double tap both
     * vibrate and open the same screen, while onDoubleTapEvent does nothing.
     */
    private View.OnTouchListener creaTouchListenerBtnInformeRepartos() {
        // Instantiate the gesture detector with this
        // activity and an implementation of
        // GestureDetector.OnGestureListener
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The double-tap listener is set on every touch, before the event is passed to the
                // detector, so the tap callbacks are in place when it reports a gesture.
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Vibrate.execute();
                        // For example, a user login (isLoginUsuario true) opens
                        // ResumenRepartosUsuActivity, and any other login opens
                        // ResumenRepartosActivity.
                        Intent i = cfg.isLoginUsuario() ? new Intent(context, ResumenRepartosUsuActivity.class) : new Intent(context, ResumenRepartosActivity.class);
                        startActivity(i);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        Vibrate.execute();
                        Intent i = cfg.isLoginUsuario() ? new Intent(context, ResumenRepartosUsuActivity.class) : new Intent(context, ResumenRepartosActivity.class);
                        startActivity(i);
                        return false;
                    }
                });
                // The detector's result is returned as this view's answer to whether the touch was
                // consumed.
                return gestureDetector.onTouchEvent(event);
            }
        };
    }

    /**
     * Builds the listener for the incidents entry, which opens InformeRepartosIncidenciasActivity
     * on a confirmed single tap or a double tap.
     */
    private View.OnTouchListener creaTouchListenerBtnInformesIncidencias() {
        // Instantiate the gesture detector with this
        // activity and an implementation of
        // GestureDetector.OnGestureListener
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Vibrate.execute();
                        // The activity is started with startActivity, not for a result, so this
                        // screen gets no result back from it.
                        Intent i = new Intent(context, InformeRepartosIncidenciasActivity.class);
                        startActivity(i);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        Vibrate.execute();
                        Intent i = new Intent(context, InformeRepartosIncidenciasActivity.class);
                        startActivity(i);
                        return false;
                    }
                });
                return gestureDetector.onTouchEvent(event);
            }
        };
    }

    /**
     * Builds the listener for the completed-deliveries entry, with the same tap handling as the
     * other two entries.
     */
    private View.OnTouchListener creaTouchListenerBtnInformesRealizados() {
        // Instantiate the gesture detector with this
        // activity and an implementation of
        // GestureDetector.OnGestureListener
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Vibrate.execute();
                        // Single and double tap both build the same Intent, so either gesture
                        // leads to the same screen.
                        Intent i = new Intent(context, InformeRepartosRealizadosActivity.class);
                        startActivity(i);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        Vibrate.execute();
                        Intent i = new Intent(context, InformeRepartosRealizadosActivity.class);
                        startActivity(i);
                        return false;
                    }
                });
                return gestureDetector.onTouchEvent(event);
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only delegates to the base class.
        super.onNewIntent(intent);
    }
}
