package com.ixmedor.trackdelivery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmedor.trackdelivery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Funciones generales para trabajas con aplicaciones en Android
 */
public class FuncionesAndroid {

    /**
     * Funcion para mostrar un mensaje por pantalla
     *
     * @param inflater Inflater
     * @param toast    Toast
     * @param mensaje  Mensaje
     */
    public static void mostrarMensaje(LayoutInflater inflater, Toast toast, String mensaje) {
        // Carga la vista
        View layout = inflater.inflate(R.layout.mensajes, null);
        // Carga el contenido
        TextView text;
        // The root passed to inflate is null, so the layout's own root layout params are dropped
        // and the toast sizes itself to its content. The layout must contain the ids text and
        // image.
        text = layout.findViewById(R.id.text);
        text.setText(mensaje);
        // The font is read from assets on every call. If fonts/saira-extra-light.ttf is missing,
        // this throws at runtime rather than falling back to a default font.
        Typeface t = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/saira-extra-light.ttf");
        text.setTypeface(t);
        // Lo muestra
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The caller's Toast is reused, so each call replaces whatever view and duration it held
        // before.
        toast.setView(layout);
        toast.show();
    }

    /**
     * Funcion para mostrar un mensaje por pantalla
     *
     * @param inflater Inflater
     * @param toast    Toast
     * @param mensaje  Mensaje
     * @param duracion Duracion [Toast.LENGHT_SHORT, Toast.LENGTH_LONG]
     */
    public static void mostrarMensaje(LayoutInflater inflater, Toast toast, String mensaje, int duracion) {
        // Carga la vista
        View layout = inflater.inflate(R.layout.mensajes, null);
        // Carga el contenido
        TextView text;
        text = layout.findViewById(R.id.text);
        text.setText(mensaje);
        Typeface t = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/saira-extra-light.ttf");
        text.setTypeface(t);
        // Lo muestra
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // duracion goes straight to setDuration; only Toast.LENGTH_SHORT and Toast.LENGTH_LONG are
        // meaningful here.
        toast.setDuration(duracion);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Funcion para mostrar un mensaje de error por pantalla
     *
     * @param inflater Inflater
     * @param toast    Toast
     * @param mensaje  Mensaje
     */
    public static void mostrarMensajeError(LayoutInflater inflater, Toast toast, String mensaje) {
        // Carga la vista
        View layout = inflater.inflate(R.layout.mensajes, null);
        // Carga la imagen
        ImageView image = layout.findViewById(R.id.image);
        // Same layout as mostrarMensaje; the only difference is the warning icon in the image
        // view.
        image.setImageResource(R.drawable.ic_warning);
        // Carga el contenido
        TextView text = layout.findViewById(R.id.text);
        text.setText(mensaje);
        Typeface t = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/saira-extra-light.ttf");
        text.setTypeface(t);
        // Lo muestra
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Funcion para mostrar un mensaje de error por pantalla
     *
     * @param inflater Inflater
     * @param toast    Toast
     * @param mensaje  Mensaje
     * @param duracion Duracion [Toast.LENGHT_SHORT, Toast.LENGTH_LONG]
     */
    public static void mostrarMensajeError(LayoutInflater inflater, Toast toast, String mensaje, int duracion) {
        // Carga la vista
        View layout = inflater.inflate(R.layout.mensajes, null);
        // Carga la imagen
        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_warning);
        // Carga el contenido
        TextView text = layout.findViewById(R.id.text);
        text.setText(mensaje);
        Typeface t = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/saira-extra-light.ttf");
        text.setTypeface(t);
        // Lo muestra
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duracion);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Funcion para mostrar un mensaje de error por pantalla
     *
     * @param inflater Inflater
     * @param toast    Toast
     * @param mensaje  Mensaje
     * @param duracion Duracion [Toast.LENGHT_SHORT, Toast.LENGTH_LONG]
     * @param gravedad Gravedad [Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM]
     */
    public static void mostrarMensajeError(LayoutInflater inflater, Toast toast, String mensaje, int duracion, int gravedad) {
        // Carga la vista
        View layout = inflater.inflate(R.layout.mensajes, null);
        // Carga la imagen
        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_warning);
        // Carga el contenido
        TextView text = layout.findViewById(R.id.text);
        text.setText(mensaje);
        Typeface t = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/saira-extra-light.ttf");
        text.setTypeface(t);
        // Lo muestra
        toast.setGravity(gravedad, 0, 0);
        toast.setDuration(duracion);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Funcion para mostrar un mensaje led
     *
     * @param inflater Inflater
     * @param toast    Toast
     * @param mensaje  Mensaje
     */
    public static void mostrarMensajeLed(LayoutInflater inflater, Toast toast, String mensaje) {
        // Carga la vista
        View layout = inflater.inflate(R.layout.mensajes, null);
        // Cambia el borde
        layout.findViewById(R.id.mensajes).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.border_warning));
        // Carga el contenido
        TextView text = layout.findViewById(R.id.text);
        // The LED variants keep the layout's own font and change only the border background.
        text.setText(mensaje);
        // Lo muestra
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Funcion para mostrar un mensaje de error led
     *
     * @param inflater Inflater
     * @param toast    Toast
     * @param mensaje  Mensaje
     */
    public static void mostrarMensajeErrorLed(LayoutInflater inflater, Toast toast, String mensaje) {
        // Carga la vista
        View layout = inflater.inflate(R.layout.mensajes, null);
        // Cambia el borde
        layout.findViewById(R.id.mensajes).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.border_error));
        // Carga la imagen
        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_warning);
        // Carga el contenido
        TextView text = layout.findViewById(R.id.text);
        text.setText(mensaje);
        // Lo muestra
        Vibrate.execute();
        SoundManager.playSound(2, 1.0F);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Funcion para obtener la marca del dispositivo
     *
     * @return Texto con la marca del dispositivo
     */
    public static String getMarcaDispositivo() {
        return Funciones.toUpper(Build.MANUFACTURER);
    }

    /**
     * Funcion para obtener el modelo del dispositivo
     *
     * @return Texto con el modelo del dispositivo
     */
    public static String getModeloDispositivo() {
        return Funciones.toUpper(Build.MODEL);
    }

    /**
     * Funcion para obtener la version de Android en el dispositivo
     *
     * @return Version de Android
     */
    public static String getVersionAndroidDispositivo() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Funcion para obtener el identificador (ANDROID_ID) del dispositivo
     *
     * @param context Contexto de la aplicacion
     * @return Identificador del dispositivo
     */
    public static String getSerialDispositivo(Context context) {
        // ANDROID_ID is a hex string. From Android 8 on it differs per app signing key and user,
        // and it changes after a factory reset, so it is not a fixed hardware serial.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Borra el contenido de un TextView
     *
     * @param tv     TextView a Borrar
     * @param ocultar Si es true lo oculta si es false lo muestra
     */
    public static void resetTextView(TextView tv, boolean ocultar) {
        tv.setText("");
        if (ocultar) ocultarTextView(tv);
        else mostrarTextView(tv);
    }

    /**
     * Oculta un TextView
     *
     * @param tv TextView a Ocultar
     */
    public static void ocultarTextView(TextView tv) {
        // GONE also frees the view's space in the layout, unlike INVISIBLE.
        tv.setVisibility(View.GONE);
    }

    /**
     * Muestra un TextView
     *
     * @param tv TextView a Mostrar
     */
    public static void mostrarTextView(TextView tv) {
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Establece el texto de un TextView
     *
     * @param tv     TextView donde establecer
     * @param texto Texto a Establecer
     */
    public static void setTextTextView(TextView tv, String texto) {
        tv.setText(texto);
    }


    /**
     * Funcion para redondear las esquinas de una imagen
     *
     * @param imagen Imagen a Redondear
     * @return Imagen redondeada
     */
    public static Bitmap redondeaEsquinaImagen(Bitmap imagen) {
        // ARGB_8888 keeps an alpha channel, which the transparent corners need.
        Bitmap imagenRedondeada = Bitmap.createBitmap(imagen.getWidth(), imagen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imagenRedondeada);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, imagen.getWidth(), imagen.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 50;

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so everything outside the rounded rectangle
        // stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the opaque alpha of this colour matters, because it becomes the mask; its RGB never
        // reaches the output.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the mask is opaque. This cuts the corners with a
        // fixed 50 px radius whatever the image size, and leaves the input bitmap untouched.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(imagen, rect, rect, paint);
        return imagenRedondeada;
    }


    /**
     * Funcion para cargar una imagen desde una ruta
     *
     * @param mCurrentPhotoPath Ruta del archivo
     * @param anchura           Anchura para escalar
     * @param altura            Altura para escalar
     * @return Imagen cargada
     */
    public static Bitmap getBitmapDesdeUrl(String mCurrentPhotoPath, int anchura, int altura) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight and returns no
        // bitmap. If the file cannot be read they stay -1, and the sample size works out to 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, options);

        options.inSampleSize = calculaMedidasImagen(options, anchura, altura);
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels subsampled, and returns null if the file cannot be
        // decoded.
        return BitmapFactory.decodeFile(mCurrentPhotoPath, options);
    }

    private static int calculaMedidasImagen(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Alto y ancho de la imagen
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: 4000x3000 requested at 800x600. Width is larger, so the factor is round(3000 /
        // 600) = 5, which the decoder rounds down to the power of two 4, giving 1000x750.
        if (height > reqHeight || width > reqWidth) {
            // Calculamos un valor ideal...
            if (width > height) {
                // Only one dimension is used, chosen by orientation, so the result can be 0. For
                // example, 1000x200 requested at 800x600 gives round(200 / 600) = 0, which the
                // decoder treats as 1.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }


    /**
     * Copia un archivo a otra localizacion
     *
     * @param origen  Archivo a copiar
     * @param destino Archivo destino
     * @throws IOException Excepcion de Entrada/Salida
     */
    public static void copiaArchivo(File origen, File destino) throws IOException {
        try (InputStream inputStream = new FileInputStream(origen);
             OutputStream outputStream = new FileOutputStream(destino)) {
            // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop. An existing
            // destino is overwritten, and a missing parent folder makes the FileOutputStream
            // constructor throw.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        }
    }

    /**
     * Funcion para obtener un color
     *
     * @param contexto Contexto de la aplicacion
     * @param color    Color a conseguir
     * @return Color
     */
    public static int getColor(Context contexto, int color) {
        // Resources.getColor(int, Theme) needs API 23 or higher; the theme resolves themed colour
        // attributes.
        return contexto.getResources().getColor(color, contexto.getTheme());
    }

    /**
     * Funcion para obtener un drawable
     *
     * @param contexto Contexto de la aplicacion
     * @param drawable    Drawable a conseguir
     * @return Drawable
     */
    public static Drawable getDrawable(Context contexto, int drawable) {
        // getDrawable(int, Theme) needs API 21 or higher.
        return contexto.getResources().getDrawable(drawable, contexto.getTheme());
    }
}
