/*
 * Tests the courier's daily liquidation screen against the test server that PruebaConServidor
 * keeps in the field servidor, using its helpers entraRepartidor, texto and ultimoToast. The first
 * test restarts the server on an edited copy of its data so the courier's flag is on. It then logs
 * in and follows the activity the sync starts, checking the date range, the totals, the expandable
 * list of supplements and services, and the PDF handed to a viewer. The second test keeps the flag
 * off, opens the screen directly and drives both date pickers. Every expected date comes from the
 * device clock at run time, so some expected figures depend on the weekday.
 */
package com.ixmedor.trackdelivery;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixmedor.trackdelivery.utils.Configuracion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.StandInServer;

/** The courier's daily liquidation: shown by the first sync of the day, its date range and its PDF. */
public class ResumenLiqRepTest extends PruebaConServidor {

    /**
     * The screen shows dates in this pattern, so fecha and the Monday check format with it under
     * the default locale to match the shown text exactly.
     */
    private static final String FORMATO = "dd/MM/yyyy";

    /** The same server, with the daily liquidation flag on for courier 00001. */
    private void conLiquidacionDiaria() throws Exception {
        // The whole fixture is read into one string so a single regex can edit it; the file on
        // disk is not changed, and each call works on its own temporary copy.
        String datos = new String(Files.readAllBytes(new File("stubs/server/datos.xml").toPath()), UTF_8);
        File copia = File.createTempFile("datos", ".xml");
        copia.deleteOnExit();
        // Only the first element whose V_PASS is rep1 is matched; the $1 group keeps everything up
        // to boLiqDiariaRep= and only "false" becomes "true". If that attribute is absent or
        // already true, the text is written back unchanged and the first test fails waiting for
        // the started activity.
        Files.write(copia.toPath(), datos.replaceFirst("(V_PASS=\"rep1\"[^>]*boLiqDiariaRep=)\"false\"", "$1\"true\"").getBytes(UTF_8));
        // The server reads its data when it starts, so it is stopped and started again on the
        // copy. Port 0 takes any free port, which is why the new URL is stored in Configuracion
        // before login connects.
        servidor.stop();
        servidor = StandInServer.start(0, copia);
        new Configuracion(app).setUrlConexion(servidor.getUrl());
    }

    /**
     * Returns today shifted by diasDesdeHoy days in FORMATO; Calendar.add rolls over month and
     * year, so -1 on the 1st of March gives the last day of February.
     */
    private static String fecha(int diasDesdeHoy) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, diasDesdeHoy);
        return new SimpleDateFormat(FORMATO, Locale.getDefault()).format(dia.getTime());
    }

    /** Opens the date picker of one end of the range and accepts the given day. */
    private static void eligeFecha(Activity liquidacion, int id, int diasDesdeHoy) {
        // The click opens the picker, and the latest dialog is taken to be it, so nothing else may
        // open a dialog in between.
        liquidacion.findViewById(id).performClick();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, diasDesdeHoy);
        // updateDate takes a zero-based month, which is exactly what Calendar.MONTH returns, so
        // the three values pass through unchanged.
        selector.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive button's listener and any toast before the
        // caller reads texts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh child view for row fila of group 0, the supplements group, without a recycled
     * view, and reads its description text.
     */
    private static String cargo(ExpandableListAdapter adaptador, ExpandableListView lista, int fila) {
        View cargo = adaptador.getChildView(0, fila, false, null, lista);
        return ((TextView) cargo.findViewById(R.id.tv_cargo_descripcion)).getText().toString();
    }

    @Test
    public void laPrimeraSincronizacionDelDiaMuestraLaLiquidacionYSuPdf() throws Exception {
        conLiquidacionDiaria();
        MainActivity main = entraRepartidor();
        // The sync runs asynchronously, so the started intent is only peeked until one exists,
        // then taken on the next line.
        esperaHasta(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent abierta = shadowOf(main).getNextStartedActivity();
        assertEquals(ResumenLiqRepActivity.class.getName(), abierta.getComponent().getClassName());
        // Building from the intent the app itself started keeps its extras, so the screen opens as
        // the sync opens it.
        ResumenLiqRepActivity liquidacion = Robolectric.buildActivity(ResumenLiqRepActivity.class, abierta).setup().get();

        // From Monday to today; yesterday's service is in the range unless today is Monday
        Calendar lunes = Calendar.getInstance();
        // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday moves back
        // within the same week even on a Sunday; for example, Sunday the 14th gives Monday the
        // 8th.
        lunes.setFirstDayOfWeek(Calendar.MONDAY);
        lunes.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        assertEquals(new SimpleDateFormat(FORMATO, Locale.getDefault()).format(lunes.getTime()), texto(liquidacion, R.id.tv_fecha_desde));
        assertEquals(fecha(0), texto(liquidacion, R.id.tv_fecha_hasta));
        // Worked values: on a Monday, 1 service and 2.5 + 3.5 = 6.00; on any other day, 2 services
        // and 2.5 + 3.5 + 4.25 = 10.25.
        boolean hoyEsLunes = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
        int servicios = hoyEsLunes ? 1 : 2;
        float total = 2.5f + 3.5f + (hoyEsLunes ? 0 : 4.25f);
        assertEquals("Servicios: " + servicios, texto(liquidacion, R.id.tv_servicios));
        assertEquals(String.format(Locale.getDefault(), "Total: %.2f €", total), texto(liquidacion, R.id.tv_total));

        // The supplements come first: the charges without a liquidation that are not cancelled
        ExpandableListView lista = liquidacion.findViewById(R.id.elv_servicios);
        ExpandableListAdapter adaptador = lista.getExpandableListAdapter();
        // Group 0 is the supplements group, followed by one group for each service.
        assertEquals(1 + servicios, adaptador.getGroupCount());
        View suplementos = adaptador.getGroupView(0, false, null, lista);
        assertEquals("SUPLEMENTOS", ((TextView) suplementos.findViewById(R.id.tv_codigo_servicio)).getText().toString());
        assertEquals(String.format(Locale.getDefault(), "%.2f \u20AC", 2.5f),
                ((TextView) suplementos.findViewById(R.id.tv_precio_servicio)).getText().toString());
        // Latest first, each with the shipment or the pick-up it was charged on
        assertEquals(3, adaptador.getChildrenCount(0));
        assertEquals("Reexpedición\n0100000001", cargo(adaptador, lista, 1));
        assertEquals("Espera en destino\n0000010000000002", cargo(adaptador, lista, 2));

        // The PDF is written and handed to a viewer through the FileProvider; the folder goes when the viewer returns
        liquidacion.findViewById(R.id.iv_resumen_pdf).performClick();
        // The viewer is started for a result, with request code 1, because its return is what
        // removes the folder checked at the end.
        ShadowActivity.IntentForResult visor = shadowOf(liquidacion).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, visor.intent.getAction());
        assertEquals(1, visor.requestCode);
        assertEquals("application/pdf", visor.intent.getType());
        assertEquals("content", visor.intent.getData().getScheme());
        assertEquals("com.ixmedor.trackdelivery.provider", visor.intent.getData().getAuthority());
        assertTrue((visor.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file name joins both ends of the range with slashes turned into hyphens, since a
        // slash cannot appear in a file name.
        File carpeta = new File(new File(app.getExternalFilesDir(null), "IxmeDorTrack&Delivery"), "liqRep");
        File pdf = new File(carpeta, "resumen_" + texto(liquidacion, R.id.tv_fecha_desde).replace("/", "-") + "_"
                + fecha(0).replace("/", "-") + ".pdf");
        // The bytes are decoded as windows-1252 so that the euro sign and the accented capitals in
        // the PDF compare equal to the Java strings below.
        String textoPdf = new String(Files.readAllBytes(pdf.toPath()), "windows-1252");
        // Its text: the services with their prices, and each charge with its shipment or pick-up code
        assertTrue(textoPdf.startsWith("%PDF-1.4"));
        // These fragments fix the font size and the position of the price beside each heading, so
        // moving the layout in the generator breaks the checks.
        assertTrue(textoPdf.contains(String.format(Locale.getDefault(), "(SUPLEMENTOS) Tj ET\nBT /F1 8.0 Tf 559.0 742.0 Td (%.2f \u20AC)", 2.5f)));
        assertTrue(textoPdf.contains(String.format(Locale.getDefault(), "(0000010000000001) Tj ET\nBT /F1 8.0 Tf 559.0 632.0 Td (%.2f \u20AC)", 3.5f)));
        // (?s) lets .* cross newlines. Both charges must appear in this order, each followed by
        // one parenthesised string and then its code after three spaces.
        assertTrue(textoPdf.matches("(?s).*\\( - REEXPEDICI\u00D3N\\)[^(]*\\([^)]*\\)[^(]*\\(   0100000001\\)"
                + "[^(]*\\( - ESPERA EN DESTINO\\)[^(]*\\([^)]*\\)[^(]*\\(   0000010000000002\\).*"));
        // Returning the viewer's result must delete the whole folder, not only the PDF.
        shadowOf(liquidacion).receiveResult(visor.intent, Activity.RESULT_OK, null);
        assertFalse(carpeta.exists());
    }

    @Test
    public void sinLaMarcaNoSeAbreYElRangoDeFechasTieneLimites() {
        MainActivity main = entraRepartidor();
        // Without the flag the sync starts nothing, so after idling no activity is queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // The screen as the sync opens it
        ResumenLiqRepActivity liquidacion = Robolectric.buildActivity(ResumenLiqRepActivity.class,
                new Intent(app, ResumenLiqRepActivity.class)).setup().get();
        // Kept so the test can show that a refused start date leaves the shown text unchanged.
        String desde = texto(liquidacion, R.id.tv_fecha_desde);

        // DiasMaxResuFact is 7: ten days back is refused
        eligeFecha(liquidacion, R.id.tv_fecha_desde, -10);
        assertEquals("La fecha desde supera el límite de días permitido", ultimoToast());
        assertEquals(desde, texto(liquidacion, R.id.tv_fecha_desde));

        // The end cannot be before the start
        eligeFecha(liquidacion, R.id.tv_fecha_desde, 0);
        // Moving the start to today first makes yesterday, picked next as the end, fall before the
        // start.
        assertEquals(fecha(0), texto(liquidacion, R.id.tv_fecha_desde));
        eligeFecha(liquidacion, R.id.tv_fecha_hasta, -1);
        assertEquals("La fecha hasta no puede ser anterior a la fecha desde", ultimoToast());
        assertEquals(fecha(0), texto(liquidacion, R.id.tv_fecha_hasta));

        // Today alone: yesterday's service is left out, the supplements are today's
        assertEquals("Servicios: 1", texto(liquidacion, R.id.tv_servicios));
        assertEquals(String.format(Locale.getDefault(), "Total: %.2f €", 6f), texto(liquidacion, R.id.tv_total));
    }
}
