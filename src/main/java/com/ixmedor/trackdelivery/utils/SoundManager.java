package com.ixmedor.trackdelivery.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.ixmedor.trackdelivery.IxmeDorApplication;
import com.ixmedor.trackdelivery.R;

/**
 * Tonos avisadores de las lecturas. Las pantallas llaman en onResume a getInstance, initSounds y
 * loadSounds, y en onDestroy a cleanup. Índices de playSound: 1 lectura aceptada, 2 error,
 * 3 servicio prioritario. Si los sonidos no están cargados, playSound no hace nada.
 */
public class SoundManager {

    private static SoundManager instance;

    private static SoundPool mSoundPool;
    private static SparseIntArray mSonidos;
    private static Context mContext;

    private SoundManager() {
    }

    public static synchronized SoundManager getInstance() {
        if (instance == null)
            instance = new SoundManager();
        return instance;
    }

    public static synchronized void initSounds(Context context) {
        mContext = context.getApplicationContext();
        if (mSoundPool == null) {
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .build();
            mSonidos = new SparseIntArray();
        }
    }

    /**
     * Carga los tres tonos una sola vez por SoundPool; la carga es asíncrona, así que un
     * playSound inmediato puede no sonar.
     */
    public static synchronized void loadSounds() {
        if (mSoundPool == null || mSonidos.size() > 0)
            return;
        mSonidos.put(1, mSoundPool.load(mContext, R.raw.lectura_ok, 1));
        mSonidos.put(2, mSoundPool.load(mContext, R.raw.lectura_error, 1));
        mSonidos.put(3, mSoundPool.load(mContext, R.raw.servicio_prioritario, 1));
    }

    /**
     * rate es la velocidad de reproducción (1 = normal).
     */
    public static synchronized void playSound(int index, float rate) {
        if (mSoundPool == null)
            return;
        int sonido = mSonidos.get(index);
        if (sonido != 0)
            mSoundPool.play(sonido, 1f, 1f, 1, 0, rate);
    }

    public static synchronized void cleanup() {
        // A screen already resumed in front of the one being destroyed still uses the pool.
        Activity delante = IxmeDorApplication.getCurrentActivity();
        if (delante != null && !delante.isFinishing() && !delante.isDestroyed())
            return;
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
            mSonidos = null;
        }
        mContext = null;
    }
}
