package com.ixmedor.trackdelivery.utils.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Genera el icono de un marcador del mapa: un bocadillo del color indicado, con el pico abajo
 * en el centro (el punto del mapa), y dentro los textos de la parada en blanco.
 */
public class IconGenerator {

    private final DisplayMetrics mMetrics;
    private int mColor = Color.WHITE;

    public IconGenerator(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Color de fondo del bocadillo.
     */
    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Primera línea en negrita: orden y código. Debajo, una línea por cada texto no vacío de
     * previsión, destino y descripción; las que no caben se cortan con "…". El marcador pendiente
     * (la siguiente parada) lleva además un borde blanco.
     */
    public Bitmap makeIcon(String orden, String codigo, String prevision, String destino, String descOp, boolean pendiente) {
        float margen = dp(8);
        float separacion = dp(2);
        float altoPico = dp(10);
        float anchoPico = dp(16);
        float radio = dp(6);
        float anchoMaximo = dp(240);

        TextPaint pTitulo = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        pTitulo.setColor(Color.WHITE);
        pTitulo.setTextSize(sp(14));
        pTitulo.setTypeface(Typeface.DEFAULT_BOLD);
        TextPaint pTexto = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        pTexto.setColor(Color.WHITE);
        pTexto.setTextSize(sp(12));

        List<CharSequence> lineas = new ArrayList<>();
        List<TextPaint> pinturas = new ArrayList<>();
        String titulo = (orden == null ? "" : orden + ". ") + (codigo == null ? "" : codigo);
        lineas.add(TextUtils.ellipsize(titulo, pTitulo, anchoMaximo, TextUtils.TruncateAt.END));
        pinturas.add(pTitulo);
        for (String texto : new String[]{prevision, destino, descOp}) {
            if (texto != null && !texto.trim().equals("")) {
                // El destino puede traer saltos de línea: se dibuja en una sola
                lineas.add(TextUtils.ellipsize(texto.replace('\n', ' ').trim(), pTexto, anchoMaximo, TextUtils.TruncateAt.END));
                pinturas.add(pTexto);
            }
        }

        float anchoTexto = 0;
        float altoTexto = 0;
        for (int i = 0; i < lineas.size(); i++) {
            anchoTexto = Math.max(anchoTexto, pinturas.get(i).measureText(lineas.get(i), 0, lineas.get(i).length()));
            Paint.FontMetrics fm = pinturas.get(i).getFontMetrics();
            altoTexto += (fm.descent - fm.ascent) + (i > 0 ? separacion : 0);
        }

        int ancho = (int) Math.ceil(Math.max(anchoTexto + margen * 2, anchoPico + radio * 2));
        int altoCaja = (int) Math.ceil(altoTexto + margen * 2);
        int alto = altoCaja + (int) Math.ceil(altoPico);

        Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Caja redondeada más el pico, como un único contorno
        float borde = pendiente ? dp(2) : 0;
        Path bocadillo = new Path();
        bocadillo.addRoundRect(new RectF(borde / 2, borde / 2, ancho - borde / 2, altoCaja - borde / 2), radio, radio, Path.Direction.CW);
        Path pico = new Path();
        pico.moveTo(ancho / 2f - anchoPico / 2, altoCaja - borde / 2 - 1);
        pico.lineTo(ancho / 2f + anchoPico / 2, altoCaja - borde / 2 - 1);
        pico.lineTo(ancho / 2f, alto - borde);
        pico.close();
        bocadillo.op(pico, Path.Op.UNION);

        Paint pFondo = new Paint(Paint.ANTI_ALIAS_FLAG);
        pFondo.setColor(mColor);
        pFondo.setStyle(Paint.Style.FILL);
        canvas.drawPath(bocadillo, pFondo);
        if (pendiente) {
            Paint pBorde = new Paint(Paint.ANTI_ALIAS_FLAG);
            pBorde.setColor(Color.WHITE);
            pBorde.setStyle(Paint.Style.STROKE);
            pBorde.setStrokeWidth(borde);
            canvas.drawPath(bocadillo, pBorde);
        }

        float y = margen;
        for (int i = 0; i < lineas.size(); i++) {
            Paint.FontMetrics fm = pinturas.get(i).getFontMetrics();
            y -= fm.ascent;
            canvas.drawText(lineas.get(i), 0, lineas.get(i).length(), margen, y, pinturas.get(i));
            y += fm.descent + separacion;
        }

        return bitmap;
    }

    private float dp(float valor) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, mMetrics);
    }

    private float sp(float valor) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, valor, mMetrics);
    }
}
