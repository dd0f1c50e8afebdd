package com.ixmedor.trackdelivery.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputFilterCurrency implements InputFilter {

    private final float min;
    private final float max;
    private final Pattern mPattern;

    /**
     * Constructor de la clase que admite cifras decimales arbitrarias (pe valores monetarios)
     *
     * @param min           Minimo permitido
     * @param max           Maximo permitido
     * @param ptesEnteras   Digitos (excluyendo el separador decimal) que desea reservar a la parte entera
     * @param ptesDecimales Digitos que desea reservar a la parte decimal
     */
    public InputFilterCurrency(float min, float max, int ptesEnteras, int ptesDecimales) {
        this.min = min;
        this.max = max;
        // Example: ptesEnteras 5 and ptesDecimales 3 give [0-9]{0,4}+((\.[0-9]{0,2})?)||(\.)?. The
        // limits are one below the requested counts because the pattern is checked against the
        // text before the new input is added. Empty text also matches.
        mPattern = Pattern.compile("[0-9]{0," + (ptesEnteras - 1) + "}+((\\.[0-9]{0," + (ptesDecimales - 1) + "})?)||(\\.)?");
    }

    /**
     * Evalua la cadena que se introduce para determinar si es válida
     *
     * @param source sequence of characters representing character or paste to be inserted (null if delete)
     * @param start  starting index of the text to be inserted or pasted
     * @param end    ending index of the text to be inserted or pasted
     * @param dest   text that will be changed
     * @param dstart beginning of the portion of dest to be replaced
     * @param dend   end of the portion of dest to be replaced
     * @return the replacement character, CharSequence, empty string, or null
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //Comprueba si se presentan problemas estructurales con el número introducido y devuelve cadena vacía para anularla si es incorrecto.
        Matcher matcher = mPattern.matcher(dest);
        // Returning "" rejects the inserted text; returning null below keeps it unchanged.
        if (!matcher.matches()) return "";

        //Comprueba si se presentan problemas con el valor mayor o menor que el rango elegido y devuelve cadena vacía para anularla si es incorrecto.
        try {
            // The value is that of dest with the replaced portion swapped for source. A lone "."
            // typed into empty text cannot be parsed and is rejected.
            float entrada = Float.parseFloat(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            // A value below the lower bound is kept as a partial entry that further digits may complete.
            if (isInRange(min, max, entrada) || entrada < Math.min(min, max)) {
                return null;
            }
        } catch (NumberFormatException nfe) {
            Log.d("", "");
        }

        return "";
    }

    //Lógica que comprueba si se está entre los valores máximos o mínimos requeridos
    private boolean isInRange(float dMinimo, float dMaximo, float dValor) {
        // Bounds are inclusive and accepted in either order, so min 100 and max 0 still allow 0 to
        // 100.
        return dMaximo > dMinimo ? dValor >= dMinimo && dValor <= dMaximo : dValor >= dMaximo && dValor <= dMinimo;
    }
}
