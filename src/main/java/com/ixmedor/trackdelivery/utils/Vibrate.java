package com.ixmedor.trackdelivery.utils;

import android.os.Vibrator;

/**
 * Vibración corta que acompaña a cada pulsación y lectura. Sin vibrador (execute antes de
 * createInstance, por ejemplo al abrir una pantalla desde una notificación) no hace nada.
 */
public class Vibrate {

    private static Vibrator vibrator;

    public static void createInstance(Vibrator v) {
        vibrator = v;
    }

    public static void execute() {
        if (vibrator != null) {
            vibrator.vibrate(Constantes.TIEMPO_DURACION_VIBRACION);
        }
    }
}
