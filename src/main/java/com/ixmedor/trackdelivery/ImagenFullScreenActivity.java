package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.utils.LogManager;

/**
 * Clase para mostrar imagenes por pantalla completa
 *
 */
public class ImagenFullScreenActivity extends DinaActivity {
    /**
     * Receiver para los Broadcast manager
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Seleccionar el layout de la actividad
        setContentView(R.layout.activity_imagen_full_screen);

        // Requires the "imagen" extra holding an absolute file path, as FotosIncidenciasActivity
        // sends it. Without extras this line throws.
        String imagenPath = getIntent().getExtras().getString("imagen");

        //montar imagen en pantalla completa
        ImageView imageView = findViewById(R.id.iv_full_screen);
        // Passing -1 for both sizes makes any decodable image exceed the bounds, so the computed
        // factor is negative. BitmapFactory treats values of 1 or less as 1, which gives a
        // full-resolution decode.
        Bitmap bitmap = decodeSampledBitmapFromUri(imagenPath, -1, -1);

        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        imageView.setImageBitmap(bitmap);
        // FIT_CENTER keeps the aspect ratio and shows the whole photo inside the full-parent view.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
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
     * Metodo para decodificar una imagen con un tamaño indicado
     *
     * @param path      Ruta de la imagen
     * @param reqWidth  ancho maximo de la imagen
     * @param reqHeight alto maximo de la imagen
     * @return bitmap de la imagen original con el tamaño especificado
     */
    private Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

        Bitmap bm = null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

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
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // If the file cannot be decoded, outWidth and outHeight are -1, so with -1 bounds this
        // test is false and the factor stays 1.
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


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
