package com.ixmedor.trackdelivery.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

/**
 * Clase para escuchar los eventos de entrada de gestos en las vistas de las actividades
 *
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Distances are in pixels and the velocity is in pixels per second, as GestureDetector reports
     * them.
     */
    private final static int SWIPE_MIN_DISTANCE = 50;
    private final static int SWIPE_MAX_OFF_PATH = 200;
    private final static int SWIPE_THRESHOLD_VELOCITY = 200;
    private List<TipoParametro> extras;
    private Context context;
    private Intent go;
    private String actionLeft, actionRight, actionLongPress;

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d("onDown", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
        // Returning true here makes GestureDetector keep delivering the later events of the
        // gesture, such as fling and long press.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.d("Double Click", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
        return true;
    }

    public void onLeftSwipe() {
        // Does nothing until a setter has supplied a context and a non-blank action. All three
        // actions share one extras list, so the setter called last decides the extras for every
        // action.
        if (context != null && actionLeft != null && !actionLeft.trim().equals("")) {
            go = new Intent(actionLeft);
            if (extras != null && extras.size() > 0) {
                for (int i = 0; i < extras.size(); i++) {
                    // Every extra value is sent as text via toString.
                    go.putExtra(extras.get(i).getId(), extras.get(i).getValor().toString());
                }
            }
            context.startActivity(go);
        }
    }

    public void onRightSwipe() {
        if (context != null && actionRight != null && !actionRight.trim().equals("")) {
            go = new Intent(actionRight);
            if (extras != null && extras.size() > 0) {
                for (int i = 0; i < extras.size(); i++) {
                    go.putExtra(extras.get(i).getId(), extras.get(i).getValor().toString());
                }
            }
            context.startActivity(go);
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);

        if (context != null && actionLongPress != null && !actionLongPress.trim().equals("")) {
            go = new Intent(actionLongPress);
            if (extras != null && extras.size() > 0) {
                for (int i = 0; i < extras.size(); i++) {
                    go.putExtra(extras.get(i).getId(), extras.get(i).getValor().toString());
                }
            }
            context.startActivity(go);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Analise vertical
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
            // A fling that drifts more than 200 px vertically is not treated as a swipe.
            return false;
        }
        // Analisis horizontal
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // A left swipe means the finger moved right to left by more than 50 px at more than
            // 200 px/s; a right swipe is the mirror case.
            onLeftSwipe();
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            onRightSwipe();
        }
        // Always returns false, so the fling is never reported as consumed.
        return false;
    }

    /**
     * Clase alternativa al "onTouch" de las vistas que admite más acciones y no da problemas con los clicks y
     * el "pressed/grayed/!grayed"
     *
     *
     * @param context Contexto
     * @param action  Accion
     * @param extras  Extras
     */
    public GestureDetector.OnGestureListener setEventLongPress(Context context, String action, List<TipoParametro> extras) {
        // Returns this so the result can be passed straight to a GestureDetector. The context and
        // extras overwrite those given to the other setters.
        this.context = context;
        this.actionLongPress = action;
        this.extras = extras;
        return this;
    }

    /**
     * Clase alternativa al "onTouch" de las vistas que admite más acciones y no da problemas con los clicks y
     * el "pressed/grayed/!grayed"
     *
     *
     * @param context Contexto
     * @param action  Accion
     * @param extras  Extras
     */
    public GestureDetector.OnGestureListener setEventSwipeLeft(Context context, String action, List<TipoParametro> extras) {
        this.context = context;
        this.actionLeft = action;
        this.extras = extras;
        return this;
    }

    /**
     * Clase alternativa al "onTouch" de las vistas que admite más acciones y no da problemas con los clicks y
     * el "pressed/grayed/!grayed"
     *
     *
     * @param context Contexto
     * @param action  Accion
     * @param extras  Extras
     */
    public GestureDetector.OnGestureListener setEventSwipeRight(Context context, String action, List<TipoParametro> extras) {
        this.context = context;
        this.actionRight = action;
        this.extras = extras;
        return this;
    }
}
