/*
 * Builds a settlement summary for a date range. onCreate defaults the range to Monday of the
 * current week through today and calls cargarResumenParaFecha, which loads settlements and
 * unassigned charges, prepends a SUPLEMENTOS row and fills the totals and the expandable list.
 * Each date label opens mostrarDatePicker, whose listener validates the choice, updates both the
 * display (dd/MM/yyyy) and query (MM/dd/yyyy) strings and reloads. The PDF icon renders
 * lResumenFactu through generarPdfLiquidacionesCargos into a file under liqRep and opens it in a
 * viewer through a FileProvider URI. onActivityResult deletes that directory when the viewer
 * returns.
 */
package com.ixmedor.trackdelivery;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixmedor.trackdelivery.adapters.ResumenLiqRepAdapter;
import com.ixmedor.trackdelivery.entidades.CargosRep;
import com.ixmedor.trackdelivery.entidades.LiqDiariaRep;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ResumenLiqRepActivity extends DinaActivity
{
    private TextView tv_fecha_desde, tv_fecha_hasta, tv_servicios, tv_total;
    private ExpandableListView elv_servicios;
    /**
     * List currently shown on screen and printed to the PDF; replaced on every
     * cargarResumenParaFecha call, with the supplements row at index 0.
     */
    private ArrayList<LiqDiariaRep> lResumenFactu;
    /**
     * Each bound is kept twice: the dd/MM/yyyy form for labels and file names, and the MM/dd/yyyy
     * form passed to the queries and parsed back by the date picker. Both forms of a bound must be
     * changed together.
     */
    private String strFechaDesde, strFechaHasta, strFechaSqlDesde, strFechaSqlHasta;

    Calendar calendar;
    SimpleDateFormat formatoFecha, formatoSqlLite;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogManager.getInstance().logInfo("Abriendo la actividad de resumen liquidación...");

        setContentView(R.layout.activity_resumen_liq_rep);

        context = getDinaActivity().getBaseContext();

        calendar = Calendar.getInstance();
        formatoFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // The query format puts the month first, so the same day renders differently than with
        // formatoFecha; parsing a query string with formatoFecha would swap day and month.
        formatoSqlLite = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        TextView tv_desde = findViewById(R.id.tv_desde);
        TextView tv_hasta = findViewById(R.id.tv_hasta);
        tv_fecha_desde = findViewById(R.id.tv_fecha_desde);
        tv_fecha_hasta = findViewById(R.id.tv_fecha_hasta);
        tv_servicios = findViewById(R.id.tv_servicios);
        tv_total = findViewById(R.id.tv_total);
        elv_servicios = findViewById(R.id.elv_servicios);

        Typeface labels = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        tv_fecha_desde.setTypeface(labels);
        tv_fecha_hasta.setTypeface(labels);
        tv_servicios.setTypeface(labels);
        tv_total.setTypeface(labels);
        tv_desde.setTypeface(labels);
        tv_hasta.setTypeface(labels);

        Calendar calendarSemana = Calendar.getInstance();
        calendarSemana.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as first day of the week, setting DAY_OF_WEEK to Monday moves to this week's
        // Monday. If today is Thursday the start bound is three days earlier; on a Monday both
        // bounds are today.
        calendarSemana.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        strFechaDesde = formatoFecha.format(calendarSemana.getTime());
        strFechaHasta = formatoFecha.format(calendar.getTime());
        tv_fecha_desde.setText(strFechaDesde);
        tv_fecha_hasta.setText(strFechaHasta);

        strFechaSqlDesde = formatoSqlLite.format(calendarSemana.getTime());
        strFechaSqlHasta = formatoSqlLite.format(calendar.getTime());

        cargarResumenParaFecha(strFechaSqlDesde, strFechaSqlHasta, strFechaDesde, strFechaHasta);

        tv_fecha_desde.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current SQL string is passed so the dialog opens on the selected day; the
                // listener reads the fields again when a date is picked.
                mostrarDatePicker(strFechaSqlDesde, true, tv_fecha_desde, ResumenLiqRepActivity.this);
            }
        });

        tv_fecha_hasta.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mostrarDatePicker(strFechaSqlHasta, false, tv_fecha_hasta, ResumenLiqRepActivity.this);
            }
        });

        findViewById(R.id.iv_resumen_pdf).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    File archivo = generarPdfLiquidacionesCargos();
                    // The authority must match a FileProvider declared as the package name plus
                    // ".provider"; otherwise getUriForFile throws and the outer catch shows the
                    // PDF error.
                    Uri fileUri = FileProvider.getUriForFile( getBaseContext(), getPackageName() + ".provider", archivo );
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "application/pdf");
                        // The read-grant flag lets the external viewer open the content URI.
                        // Request code 1 is what onActivityResult checks to delete the file
                        // afterwards.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, 1);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        LogManager.getInstance().logError(getString(R.string.error_resumen_pdf), e);
                        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.error_abrir_pdf));
                    }
                }
                catch ( Exception e)
                {
                    // Also receives the RuntimeException thrown by generarPdfLiquidacionesCargos
                    // when writing the file fails.
                    LogManager.getInstance().logError(getString(R.string.error_resumen_pdf), e);
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.error_resumen_pdf));
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the PDF viewer launch uses code 1. The whole liqRep directory is removed, and any
        // failure to delete is ignored so returning to the screen never fails.
        if (requestCode == 1)
        {
            try
            {
                Funciones.deleteDirectory(new File(getDirExternal("IxmeDorTrack&Delivery"), "liqRep"));
            }
            catch (Exception e) {

            }
        }

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The parameters shadow the fields of the same names; the screen is rebuilt from whatever
     * values the caller passes.
     */
    private void cargarResumenParaFecha(String strFechaSqlDesde, String strFechaSqlHasta, String strFechaDesde, String strFechaHasta)
    {
        lResumenFactu = LiqDiariaRep.getLiqRep( context, strFechaSqlDesde, strFechaSqlHasta);

        // Obtenemos los cargos y los metemos en el padre
        ArrayList<CargosRep> cargos = CargosRep.cargosSinLiqAsignada( context, strFechaSqlDesde, strFechaSqlHasta);

        float precioSuplementos = 0;

        for(CargosRep cargo : cargos){
            // Each charge adds the difference between its rep price and its sop price: a charge of
            // 10 and 7 adds 3, one of 5 and 5 adds 0.
            precioSuplementos += (cargo.getfPrecioRep() - cargo.getfPrecioSop());
        }

        // Despues añadimos una liq rep con el nombre SUPLEMENTOS
        LiqDiariaRep liqRep = new LiqDiariaRep();
        liqRep.setvServicio(getString(R.string.suplementos).toUpperCase());
        liqRep.setfPrecio(precioSuplementos);
        // A null type and the attached charges mark this synthetic row; the adapter and the PDF
        // list its charges underneath it.
        liqRep.setvTipo(null);
        liqRep.setCargos(cargos);

        // Index 0 keeps supplements first, both on screen and in the PDF.
        lResumenFactu.add(0,liqRep);

        float totalPrecios = 0;
        int totalServicios = 0;

        // Cogemos todos los precios de las liquidaciones y las añadimos a totalPrecios
        for (LiqDiariaRep lf : lResumenFactu)
        {
            totalPrecios += lf.getfPrecio();

            // The supplements row adds to the price total but is not counted as a service, so
            // three settlements plus that row show 3 services. A real settlement whose name
            // matches would also be skipped.
            if (!lf.getvServicio().equals( getString(R.string.suplementos).toUpperCase() ))
            {
                totalServicios++;
            }
        }

        tv_servicios.setText(String.format(Locale.getDefault(),
                getString(R.string.total_servicios),
                totalServicios));

        tv_total.setText(String.format(Locale.getDefault(),
                getString(R.string.total_precios),
                totalPrecios));

        tv_fecha_desde.setText(strFechaDesde);
        tv_fecha_hasta.setText(strFechaHasta);

        ResumenLiqRepAdapter resumenAdapter = new ResumenLiqRepAdapter(lResumenFactu, context, getDinaActivity());
        elv_servicios.setAdapter(resumenAdapter);
    }

    /**
     * Zeroes hour, minute, second and millisecond so that compareTo between calendars compares
     * only the day.
     */
    private void limpiarHora(Calendar c)
    {
        c.set( Calendar.HOUR_OF_DAY, 0);
        c.set( Calendar.MINUTE, 0);
        c.set( Calendar.SECOND, 0);
        c.set( Calendar.MILLISECOND, 0);
    }

    private void mostrarDatePicker(final String strFecha, final boolean inicio, final TextView textView, final Context context)
    {

        Calendar calFechaVariable = Calendar.getInstance();

        try
        {
            // Falls back to the current time if the string cannot be parsed, so the dialog still
            // opens.
            calFechaVariable.setTime(formatoSqlLite.parse(strFecha));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            calFechaVariable.setTimeInMillis( System.currentTimeMillis() );
        }

        // Pondremos el día de la fecha que haya en la variable
        int anio = calFechaVariable.get(Calendar.YEAR);
        int mes = calFechaVariable.get(Calendar.MONTH);
        int dia = calFechaVariable.get(Calendar.DAY_OF_MONTH);

        // Runs when the user confirms a date. Inside this lambda "this" is the activity, so the
        // assignments below update the stored range fields.
        DatePickerDialog.OnDateSetListener calender = (view, year, month, dayOfMonth) ->
        {
            Calendar calSeleccionado = Calendar.getInstance();
            calSeleccionado.set(year, month, dayOfMonth);

            Calendar hoy = Calendar.getInstance();
            hoy.setTimeInMillis(System.currentTimeMillis());

            Calendar calFechaAnterior = Calendar.getInstance();
            Calendar calFechaPosterior = Calendar.getInstance();
            try
            {
                // The bounds are re-parsed from the fields at selection time, so a start picked
                // just before is already in effect when picking the end. Parsed values fall at
                // midnight, matching the cleared selection.
                calFechaAnterior.setTime(formatoSqlLite.parse( strFechaSqlDesde ));
                calFechaPosterior.setTime(formatoSqlLite.parse( strFechaSqlHasta ));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                calFechaAnterior.setTimeInMillis( System.currentTimeMillis() );
                calFechaPosterior.setTimeInMillis( System.currentTimeMillis() );
            }

            // The allowed look-back in days comes from the general variables table;
            // Integer.parseInt throws if the stored value is not a number.
            int DiasMaxResuFact = Integer.parseInt( VarGen.getVarGenValue("DiasMaxResuFact",context ) );

            // Cogemos la fecha de hoy
            Calendar hoyHaceXDias = (Calendar) hoy.clone();

            // Le restamos x días, donde x está configurado en la BBDD, al día actual.
            hoyHaceXDias.add( Calendar.DATE, -DiasMaxResuFact);

            // Limpiamos las horas de todos para poder compararlos como se debe
            limpiarHora(calSeleccionado);
            limpiarHora(hoy);
            limpiarHora(hoyHaceXDias);

            // With a stored value of 30, a start date 31 days back is rejected and one 30 days
            // back is accepted, since only a strictly earlier day fails.
            if (inicio)
            {
                // Si la fecha elegida es anterior a hoy menos x días, muestro un error y salgo
                if (hoyHaceXDias.compareTo(calSeleccionado) > 0) {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.fecha_limite));
                    return;
                }

                // Si la fecha del hasta es menor que el desde, entonces muestro un error y salgo
                if (calFechaPosterior.compareTo(calSeleccionado) < 0)
                {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.fecha_posterior));
                    return;
                }
            } else {
                // An end date earlier than the start is rejected. Equal dates pass, giving a
                // one-day range.
                if (calFechaAnterior.compareTo(calSeleccionado) > 0)
                {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.fecha_anterior));
                    return;
                }
            }

            String strFechaPantalla = formatoFecha.format(calSeleccionado.getTime());
            String strFechaSql = formatoSqlLite.format(calSeleccionado.getTime());

            if (inicio)
            {
                strFechaDesde = strFechaPantalla;
                this.strFechaSqlDesde = strFechaSql;
            }
            else
            {
                strFechaHasta = strFechaPantalla;
                this.strFechaSqlHasta = strFechaSql;
            }
            textView.setText(strFechaPantalla);

            // Both fields are set in onCreate, so after a valid choice the summary always reloads
            // with the new range.
            if (this.strFechaSqlDesde != null && this.strFechaSqlHasta != null)
                cargarResumenParaFecha(this.strFechaSqlDesde, this.strFechaSqlHasta, strFechaDesde, strFechaHasta);
        };

        DatePickerDialog alerta = new DatePickerDialog( context, R.style.MyDialogTheme, calender, anio, mes, dia);
        // Future days cannot be picked, so the end bound never goes past today.
        alerta.getDatePicker().setMaxDate(System.currentTimeMillis());
        alerta.show();

    }

    private File generarPdfLiquidacionesCargos(){
        PdfDocument pdfDocument = new PdfDocument();
        // The page is 595 by 842 points; the x positions below use 30-point margins on each side.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create(); // tamaño de A4
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);

        int pageNumber = 1;
        Canvas canvas = page.getCanvas();
        Typeface labels = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        Paint paint = new Paint();
        paint.setTextSize(12);
        paint.setColor(Color.BLACK);
        paint.setTypeface(labels);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // An x of 297.5 is the page center because the paint is centered. The title sits at y 30,
        // the range at y 50 and the first row at y 100.
        canvas.drawText(getString(R.string.resumen_factu).toUpperCase(), 595 / 2f , 30, paint);
        canvas.drawText((strFechaDesde + " - " + strFechaHasta).toUpperCase(), 595 / 2f , 50, paint);

        float y = 100;
        paint.setTextSize(8);

        for (LiqDiariaRep liq : lResumenFactu) {
            // Si ha pasado del todo la hoja, se crea otra
            if (y + 60 > 842) {
                pdfDocument.finishPage(page);
                pageNumber++;
                pageInfo = new PdfDocument.PageInfo.Builder(595, 842, pageNumber).create();
                page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                y = 30;
            }

            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.LEFT);
            String servicio = liq.getvServicio().trim().toUpperCase();
            // For a 22-character service code, characters 6 through 11 are dropped, leaving 16.
            // This uses the raw value, not the trimmed and upper-cased one.
            if (liq.getvServicio().length() == 22) {
                servicio = liq.getvServicio().substring(0, 6) + liq.getvServicio().substring(12);
            }

            String precio = String.format(Locale.getDefault(),"%.2f €", liq.getfPrecio());

            // Medir nombre y precio para la línea punteada
            float anchoTotal = 595 - 60;
            float anchoNombre = paint.measureText(servicio);
            float anchoPrecio = paint.measureText(precio);

            // Dibujar nombre
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(servicio, 30, y, paint);

            // Dibujar precio alineado a la derecha
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(precio, 595 - 30, y, paint);

            // Dibujar línea punteada entre nombre y precio
            paint.setTextAlign(Paint.Align.LEFT);
            float dottedX = 30 + anchoNombre + 10;
            // Dots run from 10 points past the name to 10 points before the price. With a
            // 535-point text width the limit is 555 minus the price width, and the price is
            // right-aligned at 565. Each step advances one dot width plus one point.
            while (dottedX < 30 + anchoTotal - anchoPrecio - 10) {
                canvas.drawText(".", dottedX, y, paint);
                dottedX += paint.measureText(".") + 1;
            }

            y += 10;

            paint.setFakeBoldText(false);
            // drawText draws a single line, so the gap after the type line comes from advancing y
            // by 20 instead of 10.
            if (liq.getvCodTipoServ() != null && !liq.getvCodTipoServ().trim().isEmpty()) {
                String tipoServicio = "[" + liq.getvCodTipoServ().toUpperCase().trim() + "] ";
                tipoServicio += Funciones.isNull(liq.getvDesTipoServ(), "").toUpperCase().trim() + "\n\n";

                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(tipoServicio, 40, y, paint);
                y += 20;
            }

            if (liq.getvNom() != null && !liq.getvNom().trim().isEmpty()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(liq.getvNom().toUpperCase().trim(), 40, y, paint);
                y += 10;
            }

            String direccion = "";
            paint.setTextAlign(Paint.Align.LEFT);
            // Number and floor are each prefixed with ", " so they are joined after the street.
            if (liq.getvDir() != null && !liq.getvDir().trim().isEmpty()) {
                direccion += liq.getvDir().trim().toUpperCase();
            }
            if (liq.getvNum() != null && !liq.getvNum().trim().isEmpty()) {
                direccion += ", ";
                direccion += liq.getvNum().trim().toUpperCase();
            }
            if (liq.getvPiso() != null && !liq.getvPiso().trim().isEmpty()) {
                direccion += ", ";
                direccion += liq.getvPiso().trim().toUpperCase();
            }
            if (!direccion.isEmpty()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(direccion, 40, y, paint);
                y += 10;
            }

            String cpPob = "";
            // Postal code and town are joined with a single space only when both exist.
            if (liq.getvCp() != null && !liq.getvCp().trim().isEmpty()) {
                cpPob += liq.getvCp().trim().toUpperCase();
            }
            if (liq.getvPob() != null && !liq.getvPob().trim().isEmpty()) {
                if (!cpPob.isEmpty()) cpPob += " ";
                cpPob += liq.getvPob().trim().toUpperCase();
            }
            if (!cpPob.isEmpty()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(cpPob, 40, y, paint);
                y += 10;
            }

            y += 10;

            // Mostrar cargos si existen
            ArrayList<CargosRep> cargos = liq.getCargos();
            if (cargos != null) {
                for (CargosRep cargo : cargos) {
                    // Nueva página si es necesario
                    if (y + 25 > 842) {
                        pdfDocument.finishPage(page);
                        pageNumber++;
                        pageInfo = new PdfDocument.PageInfo.Builder(595, 842, pageNumber).create();
                        page = pdfDocument.startPage(pageInfo);
                        canvas = page.getCanvas();
                        y = 30;
                    }

                    // This is the same difference used for the on-screen supplements total, so the
                    // lines under SUPLEMENTOS add up to its price.
                    double precioSupl = (cargo.getfPrecioRep() - cargo.getfPrecioSop());
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(" - " + cargo.getvDes().toUpperCase(), 30, y, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format(Locale.getDefault(),"%.2f €", precioSupl), 595 - 30, y, paint);
                    y += 10;

                    String codigoEnvio = "";
                    if (cargo.getvCodEnvio() != null && !cargo.getvCodEnvio().isEmpty()) {
                        codigoEnvio = cargo.getvCodEnvio();
                    }
                    // When both codes exist, the pickup code is printed because it is checked
                    // last.
                    if (cargo.getvCodRec() != null && !cargo.getvCodRec().isEmpty()) {
                        codigoEnvio = cargo.getvCodRec();
                    }
                    if (!codigoEnvio.isEmpty()) {
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("   " + codigoEnvio.toUpperCase(), 30, y, paint);
                        y += 10;
                    }

                    y += 10;
                }
            }

            // servicio is upper-cased and compared ignoring case. The supplements row gets a
            // 30-point gap after it and other rows get 10.
            if (servicio.equalsIgnoreCase(getString(R.string.suplementos))) {
                y += 30;
            } else {
                y += 10;
            }
        }

        pdfDocument.finishPage(page);

        // Las barras no valen en el nombre del archivo
        String fechaArchivoDesde = strFechaDesde.replace("/", "-");
        String fechaArchivoHasta = strFechaHasta.replace("/", "-");

        File dir = new File(getDirExternal("IxmeDorTrack&Delivery"), "liqRep");

        // mkdir creates only the last level, so the external base directory must already exist for
        // the write to succeed.
        if (!dir.exists()) dir.mkdir();

        File pdfFile = new File(dir,
                getString(R.string.nombre_archivo,
                        fechaArchivoDesde + "_" + fechaArchivoHasta));

        // On failure the document is closed before rethrowing as unchecked, and the click
        // handler's generic catch shows the error. On success it is closed after writing.
        try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
            pdfDocument.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            pdfDocument.close();
            throw new RuntimeException(e);
        }

        pdfDocument.close();
        return pdfFile;
    }
}
