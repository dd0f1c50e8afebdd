/*
 * Gives tests a PdfDocument whose output keeps only the text drawn on each page.
 */
package standin.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Android's PdfDocument, whose pages are drawn by a native library that this host
 * lacks. Each page's canvas draws on a bitmap and keeps the text drawn on it; writeTo writes a plain
 * PDF 1.4 file with that text in Helvetica at the places it was drawn. Registered for every
 * Robolectric run in src/test/resources/robolectric.properties.
 */
@Implements(PdfDocument.class)
public class SombraPdfDocument {

    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    private final List<PaginaPdf> paginas = new ArrayList<>();

    /** A page's canvas that keeps its text as PDF drawing operators. */
    private static class PaginaPdf extends Canvas {
        final int ancho;
        final int alto;
        final StringBuilder contenido = new StringBuilder();

        PaginaPdf(int ancho, int alto) {
            super(Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888));
            this.ancho = ancho;
            this.alto = alto;
        }

        /**
         * Only this drawText overload reaches the PDF. Other drawing lands only on the bitmap,
         * whereas PdfDocument writes everything drawn.
         */
        @Override
        public void drawText(String texto, float x, float y, Paint paint) {
            super.drawText(texto, x, y, paint);
            float anchoTexto = paint.measureText(texto);
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                x -= anchoTexto / 2;
            } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                x -= anchoTexto;
            }
            String escapado = texto.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            contenido.append(String.format(Locale.ROOT, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n",
                    paint.getTextSize(), x, alto - y, escapado));
        }
    }

    /**
     * Starts a page without PdfDocument's checks. PdfDocument throws IllegalStateException when
     * the previous page is unfinished or the document is closed; this stub does not.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        PaginaPdf pagina = new PaginaPdf(info.getPageWidth(), info.getPageHeight());
        paginas.add(pagina);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ReflectionHelpers.ClassParameter.from(Canvas.class, pagina),
                ReflectionHelpers.ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page pagina) {
    }

    /** Catalog, page tree and font, then each page and its content; the cross-reference table at the end. */
    @Implementation
    protected void writeTo(OutputStream salida) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> posiciones = new ArrayList<>();
        StringBuilder hijos = new StringBuilder();
        for (int i = 0; i < paginas.size(); i++) {
            hijos.append(4 + 2 * i).append(" 0 R ");
        }
        List<String> objetos = new ArrayList<>();
        objetos.add("<< /Type /Catalog /Pages 2 0 R >>");
        objetos.add("<< /Type /Pages /Kids [" + hijos + "] /Count " + paginas.size() + " >>");
        objetos.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < paginas.size(); i++) {
            PaginaPdf pagina = paginas.get(i);
            objetos.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pagina.ancho + " " + pagina.alto
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            byte[] contenido = pagina.contenido.toString().getBytes(WIN_ANSI);
            objetos.add("<< /Length " + contenido.length + " >>\nstream\n" + new String(contenido, WIN_ANSI) + "endstream");
        }
        pdf.write("%PDF-1.4\n".getBytes(WIN_ANSI));
        for (int i = 0; i < objetos.size(); i++) {
            posiciones.add(pdf.size());
            pdf.write(((i + 1) + " 0 obj\n" + objetos.get(i) + "\nendobj\n").getBytes(WIN_ANSI));
        }
        int xref = pdf.size();
        StringBuilder tabla = new StringBuilder("xref\n0 " + (objetos.size() + 1) + "\n0000000000 65535 f \n");
        for (int posicion : posiciones) {
            tabla.append(String.format(Locale.ROOT, "%010d 00000 n \n", posicion));
        }
        tabla.append("trailer\n<< /Size ").append(objetos.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.write(tabla.toString().getBytes(WIN_ANSI));
        salida.write(pdf.toByteArray());
    }

    /**
     * Does nothing here. PdfDocument releases the document and throws IllegalStateException on
     * calls made after close.
     */
    @Implementation
    protected void close() {
    }
}
