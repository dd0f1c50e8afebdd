/*
 * Collects one handwritten signature, plus the recipient's DNI, name and notes, for a batch of
 * deliveries and pickups passed in the launching intent, and records each item as signed in the
 * local database. onCreate adds up the amounts due and the bRetorno, bAcuse and bGestDes flags
 * over the batch and lists the codes. The save button first switches to a confirmation state, and
 * only a second press runs guardar. guardar turns the drawn points into scaled segment text,
 * validates the DNI, then passes each item to firmaEnvio or firmaRecogida according to its tipo.
 * Both methods report problems through the shared strErrores and boHayError fields, and when
 * nothing failed the activity shows any reminders and finishes with RESULT_OK.
 */
package com.ixmedor.trackdelivery;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.Repartos;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.entidades.SincFirmas;
import com.ixmedor.trackdelivery.entidades.SincFirmasRec;
import com.ixmedor.trackdelivery.entidades.SincRecogidasRealizadas;
import com.ixmedor.trackdelivery.firma.SignatureView;
import com.ixmedor.trackdelivery.firma.brush.Coordenadas;
import com.ixmedor.trackdelivery.listeners.CoordenadasListener;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Implements OnTouchListener so that touches on the signature pad can be passed straight to it in
 * onTouch.
 */
public class FirmaAgrupadaActivity extends DinaActivity implements View.OnTouchListener {

    /**
     * Built in onCreate and only logs the actions it receives; onPause unregisters it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * strErrores collects the messages from one guardar call; strLatitud and strLongitud keep the
     * last position read, so they carry over from one item to the next.
     */
    private String strErrores, strLatitud, strLongitud;
    /**
     * Comes from the "repartos" intent extra and may be null or empty, which every later use
     * checks for.
     */
    private ArrayList<Repartos> repartos;

    /**
     * boHayError is reset at the start of guardar and set by validation or by either firma method;
     * the other three are true when at least one item in the batch has that flag.
     */
    private boolean boHayError, boAcuse, boRetorno, boGestDes;

    private Context context;

    private ImageButton ib_guardar_firma;
    private SignatureView signatureView;

    private TextView tv_mensaje;
    private EditText et_dni;
    private EditText et_receptor;
    private EditText et_observaciones;

    private Configuracion cfg;

    /**
     * fPendCobrar is the sum of every item's pending amount; the divisors scale the screen
     * coordinates of the signature down before they are stored.
     */
    private float fPendCobrar, divisorHeight, divisorWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringBuilder strMensaje;

        LogManager.getInstance().logInfo("Abriendo la actividad de firmar repartos...");

        setContentView(R.layout.activity_firma_agrupada);

        // requireNonNull throws when the activity starts without extras, but the list can still be
        // null if the "repartos" key is missing.
        repartos = Objects.requireNonNull(getIntent().getExtras()).getParcelableArrayList("repartos");
        fPendCobrar = (float) 0.0;
        boRetorno = false;
        boAcuse = false;
        boGestDes = false;

        // A single pass builds the on-screen list of codes and accumulates both the total due and
        // the reminder flags that guardar reads later.
        if (repartos != null && repartos.size() > 0) {
            strMensaje = new StringBuilder("Se van a marcar como entregado los siguientes repartos: \n");
            for (int i = 0; i < repartos.size(); i++) {
                strMensaje.append(repartos.get(i).getCodigo()).append("\n");
                // For example, items owing 12.5 and 7.5 give fPendCobrar 20.0, which appears as
                // "Total: 20.0 €".
                fPendCobrar+=repartos.get(i).getfPendCobrar();
                if (repartos.get(i).isbRetorno())
                    boRetorno=true;
                if (repartos.get(i).isbAcuse())
                    boAcuse=true;
                if (repartos.get(i).isbGestDes())
                    boGestDes=true;
            }
        } else {
            // With no items, the save button never gets a listener, so nothing can be signed or
            // saved.
            strMensaje = new StringBuilder("No hay repartos por firmar");
        }
        TextView tv_Pend_cobrar = findViewById(R.id.tv_entrega_agrupada_total);
        tv_Pend_cobrar.setText("Total: " + fPendCobrar + " €");

        cfg = getConfiguracion();
        // Used below as the context for the database adapter and the error toasts.
        context = getDinaActivity().getBaseContext();

        Typeface fontTextoLight = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        signatureView = findViewById(R.id.signatureView);
        signatureView.setOnTouchListener(this);

        ib_guardar_firma = findViewById(R.id.ic_accion_guardar_firma);
        // Starts in edit mode: the confirmation panel and the view-signature button are hidden,
        // erase is visible, and the first press of save only asks for confirmation.
        if (repartos != null && repartos.size() > 0) {
            ib_guardar_firma.setOnClickListener(clickListenerAceptarFirma ());
            findViewById(R.id.rl_acepta_firma).setVisibility(View.GONE);
            findViewById(R.id.ic_accion_ver_firma).setVisibility(View.GONE);
            findViewById(R.id.ic_accion_borrar_firma).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ic_accion_borrar_firma).setOnClickListener(clickListenerBorrarFirma());
        findViewById(R.id.ic_accion_ver_firma).setOnClickListener(clickListenerVerFirma());

        tv_mensaje = findViewById(R.id.tv_mensaje);
        tv_mensaje.setText(strMensaje.toString());

        et_dni = findViewById(R.id.et_dni);
        et_receptor = findViewById(R.id.et_receptor);
        et_observaciones = findViewById(R.id.et_observaciones);

        tv_mensaje.setTypeface(fontTextoLight);
        et_dni.setTypeface(fontTextoLight);
        et_receptor.setTypeface(fontTextoLight);
        et_observaciones.setTypeface(fontTextoLight);
        tv_Pend_cobrar.setTypeface(fontTextoLight);

        // All three inputs share the same character filter, so anything they accept passes it.
        et_dni.setFilters(Funciones.getFiltroKeyboard());
        et_receptor.setFilters(Funciones.getFiltroKeyboard());
        et_observaciones.setFilters(Funciones.getFiltroKeyboard());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        divisorHeight = (float) 1.0;
        divisorWidth = (float) 1.0;

        // height/320 is integer division, so a 1920-pixel height gives 6 + 0.7 = 6.7, and a
        // 1080-pixel width gives 1080/240 = 4, so 4.7; screens at or below 320 by 240 keep a
        // divisor of 1.
        if(height>320) divisorHeight= (float) (height/320+0.7);
        if(width>240) divisorWidth= (float) (width/240+0.7);

        // The receiver does no work beyond logging the intent's action.
        this.mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {

                LogManager.getInstance().logInfo("BroadcastReceiver: "+ intent.getAction());

                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };

        boHayError = false;

        LogManager.getInstance().logInfo("Hecho, abierta la actividad de firmar repartos.");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver before the activity goes to the background.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Returns from the confirmation state to edit mode and sets the save button back to asking for
     * confirmation, so a further press cannot save straight away.
     */
    private View.OnClickListener clickListenerVerFirma() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rl_acepta_firma).setVisibility(View.GONE);
                findViewById(R.id.ic_accion_ver_firma).setVisibility(View.GONE);
                findViewById(R.id.ic_accion_borrar_firma).setVisibility(View.VISIBLE);
                ib_guardar_firma.setOnClickListener(clickListenerAceptarFirma());
            }
        };
    }

    /**
     * Clears the drawn points and the confirmation panel; it is only reachable in edit mode,
     * because the confirmation state hides this button.
     */
    private View.OnClickListener clickListenerBorrarFirma() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManager.getInstance().logInfo("Borrando firma agrupada...");
                Vibrate.execute();
                signatureView.reset();
                findViewById(R.id.rl_acepta_firma).setVisibility(View.GONE);
                findViewById(R.id.ic_accion_ver_firma).setVisibility(View.GONE);
                findViewById(R.id.ic_accion_borrar_firma).setVisibility(View.VISIBLE);
                LogManager.getInstance().logInfo("Hecho, borrada firma agrupada.");
            }
        };
    }

    /**
     * Passes every touch on the pad to its onTouchEvent and returns true; an OnTouchListener that
     * returns true stops Android from calling the view's onTouchEvent a second time.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        signatureView.onTouchEvent(event);

        return true;
    }

    /**
     * First stage of saving: shows the confirmation panel and hides erase, then swaps the save
     * button's listener so the next press actually saves.
     */
    private View.OnClickListener clickListenerAceptarFirma() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rl_acepta_firma).setVisibility(View.VISIBLE);
                findViewById(R.id.ic_accion_ver_firma).setVisibility(View.VISIBLE);
                findViewById(R.id.ic_accion_borrar_firma).setVisibility(View.GONE);
                ib_guardar_firma.setOnClickListener(clickListenerGuardarFirma());
            }
        };
    }

    /**
     * The "Guardando" log line runs when the listener is built, on each switch into the
     * confirmation state; the click itself logs only the finished message.
     */
    private View.OnClickListener clickListenerGuardarFirma() {

        LogManager.getInstance().logInfo("Guardando la firma de los repartos...");

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                guardar();
                LogManager.getInstance().logInfo("Hecho, guardada la firma de los repartos.");
            }
        };
    }

    /**
     * Validates and then saves the whole batch. All items share one signature text, and any error
     * keeps the activity open instead of finishing it.
     */
    private void guardar() {

        int i;

        StringBuilder str = new StringBuilder();
        boHayError = false;

        List<Coordenadas> coordenadasList = signatureView.getCoordenadas();

        // An empty point list means nothing was drawn; it ends at the "No se ha realizado la
        // firma" toast without touching the database.
        if (coordenadasList != null && coordenadasList.size() > 0) {
            // Each segment is written as "x1 y1 x2 y2"; a point at -1 marks a stroke break
            for (i=01;i<coordenadasList.size();i++) {
                // Trace for points p0, p1, marker, p3, p4: i=1 writes p0-p1; i=2 is the marker, so
                // the skip moves i to 4; i=4 writes p3-p4. No segment is drawn to or from a break.
                if (Math.round(coordenadasList.get(i).getX()) != -1 && Math.round(coordenadasList.get(i).getY()) != -1) {
                    str.append(Math.round(coordenadasList.get(i - 1).getX() / divisorWidth)).append(" ").append(Math.round(coordenadasList.get(i - 1).getY() / divisorHeight)).append(" ").append(Math.round(coordenadasList.get(i).getX() / divisorWidth)).append(" ").append(Math.round(coordenadasList.get(i).getY() / divisorHeight)).append("\n");
                } else {
                    // This extra increment, together with the loop's own, also skips the pair that
                    // starts at the marker.
                    i++;
                }
            }

            // Cleared here because firmaEnvio and firmaRecogida only append to it.
            strErrores = "";

            if (repartos != null && repartos.size() > 0) {
                for (i = 0; i < repartos.size(); i++) {
                    // A blank DNI is rejected if any single item in the batch requires one; the
                    // first such item ends the check.
                    if (repartos.get(i).isBoDniOblig() && et_dni.getText().toString().trim().equals("")) {
                        strErrores = getString(R.string.obligatorio_dni);
                        boHayError = true;
                        break;
                    }
                }

                if (!boHayError) {
                    // A non-empty DNI must pass both checks; a blank DNI is accepted when no item
                    // requires it.
                    if (!et_dni.getText().toString().trim().equals("") && (Funciones.comprobarDniNoValido(et_dni.getText().toString().trim(), getDinaActivity()) || !Funciones.validaDni((et_dni.getText().toString().trim())))) {
                        strErrores = getString(R.string.dni_no_valido);
                        boHayError = true;
                    }

                    if (!boHayError) {
                        // Every item is processed even after an earlier one fails, and items whose
                        // tipo is neither 0 nor 1 are skipped silently.
                        for (i = 0; i < repartos.size(); i++) {
                            if (repartos.get(i).getTipo() == 0) {
                                firmaEnvio(repartos.get(i), str.toString());
                            } else if (repartos.get(i).getTipo() == 1) {
                                firmaRecogida(repartos.get(i), str.toString());
                            }
                        }
                    }
                }
            }

            // On error the activity stays open. A retry skips any item that already has a
            // signature row, because the firma methods then write nothing.
            if (boHayError) {
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), strErrores);
            } else {
                String strMensajeMostrar = "";
                // Each reminder comes from the totals built in onCreate, so one line covers the
                // whole batch, not each item.
                if(fPendCobrar > (float) 0.0)
                    strMensajeMostrar = strMensajeMostrar +"Recuerde cobrar "+ fPendCobrar +" €.\n";
                if (boAcuse)
                    strMensajeMostrar = strMensajeMostrar +"Recuerde recoger el acuse de recibo.\n";
                if (boRetorno)
                    strMensajeMostrar = strMensajeMostrar +"Recuerde recoger retorno.\n";
                if (boGestDes)
                    strMensajeMostrar = strMensajeMostrar +"Recuerde gestionar en destino.\n";
                if (!strMensajeMostrar.equals("")) {
                    AlertDialog.Builder aviso;
                    // The dialog cannot be cancelled, so RESULT_OK and finish happen only when Ok
                    // is pressed.
                    aviso = new AlertDialog.Builder(this)
                            .setIcon(R.drawable.ic_warning)
                            .setCancelable(false)
                            .setTitle("Recordatorio")
                            .setMessage(strMensajeMostrar)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                    aviso.show();
                }
                else {
                    // No reminders apply, so the activity closes at once with success.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha realizado la firma");
            LogManager.getInstance().logInfo("No se ha realizado la firma de los repartos.");
        }
    }

    /**
     * Writes a signature row in SINC_FIRMAS_REC and then a realised-pickup row in
     * SINC_RECOGIDAS_REALIZADAS. If the second insert fails, the signature row is deleted again so
     * the pickup is not left half recorded.
     */
    private void firmaRecogida(Repartos recogida, String str) {
        boolean boExiste;
        Cursor cursor;
        ContentValues initialValues;
        long lngId;

        try {
            PDACliente.getInstanceDBAdapter(context).open(false);

            boExiste = false;

            // The GUID is escaped with sqlEscapeString before it goes into the SQL text.
            cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_FIRMAS_REC WHERE " + SincFirmasRec.U_GUID +" = "+ DatabaseUtils.sqlEscapeString(String.valueOf(recogida.getGuid())));

            if (cursor != null) {
                cursor.moveToFirst();
                // The loop runs at most once, so boExiste is true exactly when the cursor has at
                // least one row.
                while (!cursor.isAfterLast()) {
                    boExiste = true;
                    break;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            // A failed lookup counts as "no signature yet" and, unlike in firmaEnvio, does not
            // flag an error, so the insert is still attempted.
            LogManager.getInstance().logError("No se ha podido comprobar si la recogida " + recogida.getCodigo() + " - " + recogida.getGuid() +" tiene firma.");
            boExiste = false;
        }

        if(!boExiste) {
            try {
                initialValues = new ContentValues();
                initialValues.put(SincFirmasRec.U_GUID, recogida.getGuid());
                initialValues.put("T_FIRMA", str);

                lngId = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS_REC", null, initialValues);

                try {
                    // The adapter is closed after the first insert and reopened for writing below,
                    // before the second.
                    PDACliente.getInstanceDBAdapter(context).close();
                } catch (Exception ex) {
                    LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos.");
                }

                if (lngId == -1) {
                    LogManager.getInstance().logInfo("No se ha podido guardar la firma de la recogida " + recogida.getCodigo() + " - " + recogida.getGuid() + ".");
                    strErrores = strErrores + "No se ha podido guardar la firma de la recogida" + recogida.getCodigo() +"\n";
                    boHayError = true;
                } else {
                    PDACliente.getInstanceDBAdapter(context).open(true); //Abre en escritura

                    initialValues = new ContentValues();
                    initialValues.put(SincRecogidasRealizadas.U_GUID, recogida.getGuid());
                    // The time stored is device time shifted by the configured app-to-server
                    // difference, in dd/MM/yyyy HH:mm:ss format.
                    initialValues.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                    initialValues.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString()));
                    initialValues.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString()));
                    initialValues.put("V_OBS", Funciones.getFormatString(et_observaciones.getText().toString()));
                    initialValues.put("V_TIPO_REC", Funciones.getFormatString("F"));
                    initialValues.put("I_BUL", Funciones.getFormatString(Integer.toString(recogida.getBultos())));
                    initialValues.put("F_PESO", Funciones.getFormatString(Float.toString(recogida.getfPeso())));

                    // With no current location, the latitude and longitude from an earlier item
                    // are stored, or null if none was ever read.
                    Location location = CoordenadasListener.getInstance(this).getLocalizacion();
                    if (location != null) {
                        strLatitud = Double.toString(location.getLatitude());
                        strLongitud = Double.toString(location.getLongitude());
                    }

                    initialValues.put("V_LATITUD", strLatitud);
                    initialValues.put("V_LONGITUD", strLongitud);

                    lngId = PDACliente.getInstanceDBAdapter(context).insert("SINC_RECOGIDAS_REALIZADAS", null, initialValues);

                    // Setting AVISA_SINC_PEND marks that there is new data waiting to be
                    // synchronised.
                    if (lngId != -1) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Se ha guardado la firma de la recogida " + recogida.getCodigo() + " - " + recogida.getGuid() + " correctamente.");
                    } else {
                        LogManager.getInstance().logError("Se ha guardado la firma de la recogida " + recogida.getCodigo() + " - " + recogida.getGuid() + " pero no se ha podido marcar como entregada");
                        strErrores = strErrores + "Se ha guardado la firma de la recogida " + recogida.getCodigo() + " -  pero no se ha podido marcar como entregada\n";
                        boHayError = true;

                        // Rollback: deletes the signature row inserted above, because the pickup
                        // could not be marked as realised.
                        PDACliente.getInstanceDBAdapter(this).open(true);

                        LogManager.getInstance().logInfo("Borrando la firma del reparto " + recogida.getCodigo() + " - " + recogida.getGuid() + "...");
                        lngId = PDACliente.getInstanceDBAdapter(this).delete("SINC_FIRMAS_REC", SincFirmasRec.getWhereDelete(recogida.getGuid()), null);
                        // delete returns the number of rows removed, so 0 means the signature
                        // stayed; that case shows a toast at once instead of adding to strErrores.
                        if (lngId == 0) {
                            LogManager.getInstance().logInfo("No se ha podido eliminar la firma del reparto " + recogida.getCodigo() + " - " + recogida.getGuid() + ".");
                            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this), "No se ha podido eliminar la firma");
                        } else {
                            LogManager.getInstance().logInfo("Borrada la firma del reparto " + recogida.getCodigo() + " - " + recogida.getGuid() + ".");
                        }

                        PDACliente.getInstanceDBAdapter(this).close();
                    }
                }
            } catch (Exception e) {
                // Any exception during the inserts is added to strErrores and flagged, so guardar
                // shows it and keeps the activity open.
                LogManager.getInstance().logError("No se ha podido guardar la firma de la recogida "+recogida.getCodigo() + " - " + recogida.getGuid()+". ", e);
                strErrores = strErrores + "No se ha podido guardar la firma de la recogida " + recogida.getCodigo() + "\n";
                boHayError = true;
            }
        } else {
            try {
                // A signature already exists for this GUID, so no rows are written and no error is
                // raised; the adapter is only closed.
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception ex) {
                LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos.");
            }
        }
    }

    /**
     * Same two-step write as firmaRecogida, using SINC_FIRMAS and a delivery table. It differs in
     * that a failed lookup flags an error and the delivery table depends on the login setting.
     */
    private void firmaEnvio(Repartos repartos, String str) {

        boolean boExiste;
        long lngId;
        Cursor cursor;
        ContentValues initialValues;
        // The default delivery table, replaced below when the configuration uses user login.
        String strTabla = "SINC_ENTREGA_ENVIOS";

        try {
            PDACliente.getInstanceDBAdapter(context).open(false);

            boExiste = false;

            cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_FIRMAS WHERE " + SincFirmas.U_GUID +" = "+ DatabaseUtils.sqlEscapeString(String.valueOf(repartos.getGuid())));

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    boExiste = true;
                    break;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            LogManager.getInstance().logError("No se ha podido comprobar si el envio " + repartos.getCodigo() + " - " + repartos.getGuid() +" tiene firma.");
            // The error flag set here means guardar will not finish even if the inserts below
            // succeed.
            boHayError = true;
            boExiste = false;
        }

        if(!boExiste) {
            try {
                initialValues = new ContentValues();
                initialValues.put(SincFirmas.U_GUID, repartos.getGuid());
                initialValues.put("T_FIRMA", str);

                lngId = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS", null, initialValues);

                try {
                    PDACliente.getInstanceDBAdapter(context).close();
                } catch (Exception ex) {
                    LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos.");
                }

                if (lngId == -1) {
                    LogManager.getInstance().logInfo("No se ha podido guardar la firma del envio " + repartos.getCodigo() + " - " + repartos.getGuid() + ".");
                    strErrores = strErrores + "No se ha podido guardar la firma del envio " + repartos.getCodigo() + "\n";
                    boHayError = true;
                } else {

                    PDACliente.getInstanceDBAdapter(context).open(true);

                    initialValues = new ContentValues();
                    initialValues.put(SincEntregaEnvios.U_GUID, repartos.getGuid());
                    initialValues.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                    initialValues.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString()));
                    initialValues.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString()));
                    initialValues.put("V_OBS", Funciones.getFormatString(et_observaciones.getText().toString()));
                    initialValues.put("V_TIPO_ENTR", Funciones.getFormatString("F"));
                    initialValues.put("I_BUL", Funciones.getFormatString(Integer.toString(repartos.getBultos())));
                    initialValues.put("F_PESO", Funciones.getFormatString(Float.toString(repartos.getfPeso())));

                    Location location = CoordenadasListener.getInstance(this).getLocalizacion();
                    if (location != null) {
                        strLatitud = Double.toString(location.getLatitude());
                        strLongitud = Double.toString(location.getLongitude());
                    }

                    initialValues.put("V_LATITUD", strLatitud);
                    initialValues.put("V_LONGITUD", strLongitud);

                    // With user login enabled, the delivery row goes to the _USU table; the
                    // signature row always goes to SINC_FIRMAS.
                    if (cfg.isLoginUsuario())
                        strTabla = "SINC_ENTREGA_ENVIOS_USU";

                    lngId = PDACliente.getInstanceDBAdapter(context).insert(strTabla, null, initialValues);

                    if (lngId != -1) {
                        Constantes.AVISA_SINC_PEND = true;
                        LogManager.getInstance().logInfo("Se ha guardado la firma del envio " + repartos.getCodigo() + " - " + repartos.getGuid() + " correctamente.");
                    } else {
                        LogManager.getInstance().logError("Se ha guardado la firma del envio " + repartos.getCodigo() + " - " + repartos.getGuid() + " pero no se ha podido marcar como entregado.");
                        strErrores = strErrores + "Se ha guardado la firma del envio " + repartos.getCodigo() +" pero no se ha podido marcar como entregado\n";
                        boHayError = true;

                        PDACliente.getInstanceDBAdapter(this).open(true);

                        LogManager.getInstance().logInfo("Borrando la firma del envio " + repartos.getCodigo() + " - " + repartos.getGuid() + "...");
                        // Rollback of the signature row after the delivery insert failed. If
                        // nothing is deleted, the same message is added to strErrores a second
                        // time.
                        lngId = PDACliente.getInstanceDBAdapter(this).delete("SINC_FIRMAS", SincFirmas.getWhereDelete(repartos.getGuid()),null);
                        if (lngId == 0) {
                            strErrores = strErrores + "Se ha guardado la firma del envio " + repartos.getCodigo() + " pero no se ha podido marcar como entregado\n";
                            boHayError = true;
                        } else {
                            LogManager.getInstance().logInfo("Borrada la firma del envio " + repartos.getCodigo() + " - " + repartos.getGuid() + ".");
                        }

                        PDACliente.getInstanceDBAdapter(this).close();
                    }
                }
            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido guardar la firma del envio "+ repartos.getCodigo() + " - "+repartos.getGuid() + ". ", e);
                // Besides adding to strErrores, an exception here shows a toast straight away,
                // before guardar shows the combined error.
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar la firma del envio "+ repartos.getCodigo() + " - "+repartos.getGuid());
                strErrores = strErrores + "No se ha podido guardar la firma del envio " + repartos.getCodigo() + "\n";
                boHayError = true;
            }
        } else {
            try {
                // Already signed: nothing is written for this delivery and no error is raised.
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception ex) {
                LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos.");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The batch is read only in onCreate, so an intent delivered here does not change which items
     * are signed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
