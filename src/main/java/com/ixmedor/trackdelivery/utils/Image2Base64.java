package com.ixmedor.trackdelivery.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Codifica en Base64 las imágenes que se envían en la sincronización.
 */
public class Image2Base64 {

    /**
     * Devuelve el contenido del archivo en Base64, o null si el archivo no existe, que para los
     * que llaman significa que no hay imagen.
     */
    public static String encodeTobase64(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, leidos);
            }
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeTobase64(File dir, String fileName) throws IOException {
        return encodeTobase64(new File(dir, fileName));
    }
}
