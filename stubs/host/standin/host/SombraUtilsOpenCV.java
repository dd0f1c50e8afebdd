package standin.host;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Android-only bridge of OpenCV's org.opencv.android.Utils, whose native half lives in
 * the AAR's libopencv_java4.so, which needs Android's libc (the rest of OpenCV runs on the desktop
 * library of the same version, see build/android-res.sh). matToBitmap, which the stamp capture and
 * OpenCV's camera view call, copies the pixels of a 8-bit Mat of 1 (grey), 3 (RGB) or 4 (RGBA) channels
 * into a Bitmap of the same size; its callers pass no premultiplied alpha. Registered for every
 * Robolectric run in src/test/resources/robolectric.properties.
 */
@Implements(Utils.class)
public class SombraUtilsOpenCV {

    @Implementation
    protected static void matToBitmap(Mat mat, Bitmap bitmap, boolean premultiplyAlpha) {
        int canales = mat.channels();
        byte[] datos = new byte[(int) mat.total() * canales];
        mat.get(0, 0, datos);
        int[] pixeles = new int[(int) mat.total()];
        for (int i = 0, j = 0; i < pixeles.length; i++, j += canales) {
            int r = datos[j] & 0xff;
            int g = canales > 1 ? datos[j + 1] & 0xff : r;
            int b = canales > 1 ? datos[j + 2] & 0xff : r;
            int a = canales > 3 ? datos[j + 3] & 0xff : 0xff;
            pixeles[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bitmap.setPixels(pixeles, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}
