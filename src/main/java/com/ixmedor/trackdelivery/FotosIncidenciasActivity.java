package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.SincEnviosIncidencia;
import com.ixmedor.trackdelivery.entidades.SincRecogidasIncidencia;
import com.ixmedor.trackdelivery.utils.GestureListener;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the photos stored for one incidence, one centred view per row of DETALLE_INCIDENCIAS. Each
 * photo opens the full-screen viewer when tapped.
 */
public class FotosIncidenciasActivity extends DinaActivity {
    private String tipo;

    protected ArrayList<ArrayList<ArrayList<String>>> campos;
    protected ArrayList<String> filtros;


    /**
     * Receiver para los Broadcast manager
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad fotos incidencias...");

        //Seleccionar el layout de la actividad
        setContentView(R.layout.activity_fotos_incidencias);

        //Obtenemos el linear layout de la galeria
        LinearLayout campos_layout = findViewById(R.id.ll_galeria_incidencias);

        // Both extras are required because getExtras() is dereferenced directly. A missing tipo
        // only fails once the first photo is built, where it is compared with equals.
        String guidEnvRec = getIntent().getExtras().getString("guidEnvRec");
        tipo = getIntent().getExtras().getString("tipo");

        //Obtengo de la BD las fotos correspondientes a la incidencia (comillas escapadas para el literal SQL)
        PDACliente.getInstanceDBAdapter(this).open(false);
        // String.valueOf turns a missing GUID into the text "null", so the query still runs
        // instead of throwing.
        Cursor fotosIncidencia = PDACliente.getInstanceDBAdapter(this).query("Select V_NOM_FIC from DETALLE_INCIDENCIAS where U_GUID_ENVREC like '" + String.valueOf(guidEnvRec).replace("'", "''") + "'");
        if (fotosIncidencia != null) {
            // An empty result adds no views and leaves the gallery empty. Rows are added in the
            // order the query returns them.
            if (fotosIncidencia.getCount() > 0) {
                fotosIncidencia.moveToFirst();
                while (!fotosIncidencia.isAfterLast()) {
                    campos_layout.addView(insertPhoto(fotosIncidencia.getString(fotosIncidencia.getColumnIndex("V_NOM_FIC"))));
                    fotosIncidencia.moveToNext();
                }
            }
        }
        // The cursor is closed before the adapter that produced it is closed.
        if (fotosIncidencia != null) {
            fotosIncidencia.close();
        }

        PDACliente.getInstanceDBAdapter(this).close();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
        LogManager.getInstance().logInfo("Hecho, abierta la actividad fotos incidencias.");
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


    /**
     * Nueva foto
     */
    private View insertPhoto(String nomFic) {
        File image;

//        Obtenemos el path de la imagen que se va a mostrar (puede ser de sincRecogida o sincEnvio)
        if (tipo.equals("ENVIOS") || tipo.equals("ENVIOS_USU")) {
            image = new File(SincEnviosIncidencia.getDirImagenes(), nomFic);
        } else {
            image = new File(SincRecogidasIncidencia.getDirImagenes(), nomFic);
        }

//        Obtenemos el tamaño de la pantalla y lo convertimos en pixeles
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPx = metrics.widthPixels;
        int heightPx = metrics.heightPixels;

//        Recimimos la imágen en el tamaño de pantalla
        String path = image.getAbsolutePath();
        // The image box is 30 px narrower and 110 px shorter than the screen, and sits in a
        // container 80 px shorter than the screen. On a 1080x1920 screen the box is 1050x1810
        // inside a 1080x1840 container.
        int wReduced = widthPx - 30;
        int hReduced = heightPx - 110;
        Bitmap bitmap = decodeSampledBitmapFromUri(path, wReduced, hReduced);

//        Creamos un layout donde centramos la imagen vertical y horizontalmente
        LinearLayout linear = new LinearLayout(getApplicationContext());
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(widthPx, heightPx - 80);
        linear.setLayoutParams(linearLayoutParams);
        linear.setGravity(Gravity.CENTER);

//        Creamos una imagen sobre el layout creado anteriormente
        ImageView imageView = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wReduced, hReduced);
        imageView.setLayoutParams(layoutParams);
        // CENTER_CROP fills the whole box and crops whatever overflows, so photos with another
        // aspect ratio lose their edges.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        // The listener receives the File, not the sampled bitmap, so the full-screen view decodes
        // the photo again from disk.
        imageView.setOnTouchListener(creaTouchListenerImagen(image));
        linear.addView(imageView);

        return linear;
    }

    /**
     * Metodo para decodificar una imagen con un tamaño indicado
     *
     * @param path      Ruta de la imagen
     * @param reqWidth  ancho maximo de la imagen
     * @param reqHeight alto maximo de la imagen
     * @return bitmap de la imagen original con el tamaño especificado
     */
    public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

        Bitmap bm = null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode returns no bitmap and only fills outWidth
        // and outHeight. It must be switched off again before the second decode, or that one
        // returns null too.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Returns null when the file is missing or cannot be decoded, and the ImageView then shows
        // nothing.
        bm = BitmapFactory.decodeFile(path, options);

        return bm;
    }

    /**
     * Metodo para calcular el tamaño de muestreo de la imagen
     *
     * @param options   opciones dadas
     * @param reqWidth  ancho maximo de la imagen
     * @param reqHeight alto maximo de la imagen
     * @return valor de muestreo
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images that already fit keep a factor of 1. Otherwise the shorter side is divided by the
        // requested size on its own axis: a 4000x3000 photo against 1050x1810 gives
        // round(3000/1810) = 2, and a 3000x4000 one gives round(3000/1050) = 3. BitmapFactory
        // rounds the factor down to a power of two, so 3 decodes as 2.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Metodo para escuchar gestos sobre la imagen
     *
     * @param image imagen original donde esocuchara los gestos
     * @return listener de gestos para la imagen
     */
    private View.OnTouchListener creaTouchListenerImagen(final File image) {

        // Inicializar el detector de gestos
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
        return new View.OnTouchListener() {

            // The double-tap listener is set again on every touch event. A confirmed single tap
            // and a double tap both vibrate and open ImagenFullScreenActivity with the photo's
            // absolute path under the "imagen" extra.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //se crea el detector de dobletap y de tap
                gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        //pasamos a la vista de imagen completa la imagen donde se pulso
                        Vibrate.execute();
                        Intent i = new Intent(view.getContext(), ImagenFullScreenActivity.class);
                        i.putExtra("imagen", image.getAbsolutePath());
                        startActivity(i);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        //pasamos a la vista de imagen completa la imagen donde se pulso
                        Vibrate.execute();
                        Intent i = new Intent(view.getContext(), ImagenFullScreenActivity.class);
                        i.putExtra("imagen", image.getAbsolutePath());
                        startActivity(i);
                        return false;
                    }
                });

                // Whether the touch is consumed is left to the detector's answer.
                return gestureDetector.onTouchEvent(event);
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
