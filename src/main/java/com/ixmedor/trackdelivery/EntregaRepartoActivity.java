/*
 * Records the outcome of one Repartos item of type 0, 1 or 2. The screen gathers receiver name,
 * DNI, pin, notes and either a drawn signature or a stamp or photo image, checks them against the
 * item's mandatory-field flags, and writes rows into local sync tables through the PDACliente
 * database adapter. A tap on a deliver button runs marcarComoEntregado, which calls valida and may
 * show a packages dialog or the partial-delivery popup before reaching confirmaEntrega. That step
 * either stores the signature with guardarFirma, or stores any stamp with guardarSello and then
 * calls realizaEntrega; both routes end in entregaEnvio, entregaEnvioParcial or entregaRecogida.
 * Fields such as boEntregaSello, imagen, strPinVerificado, boInsertEnvioRealizado and the two
 * partial-delivery values carry state between these steps and onActivityResult, which receives the
 * camera, stamp and scan results.
 */
package com.ixmedor.trackdelivery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.MotivoEntrParcial;
import com.ixmedor.trackdelivery.entidades.Repartos;
import com.ixmedor.trackdelivery.entidades.SincDocCap;
import com.ixmedor.trackdelivery.entidades.SincDocCapRec;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosParcial;
import com.ixmedor.trackdelivery.entidades.SincFirmas;
import com.ixmedor.trackdelivery.entidades.SincFirmasRec;
import com.ixmedor.trackdelivery.entidades.SincFirmasServUrb;
import com.ixmedor.trackdelivery.entidades.SincRecogidasRealizadas;
import com.ixmedor.trackdelivery.firma.SignatureView;
import com.ixmedor.trackdelivery.firma.brush.Coordenadas;
import com.ixmedor.trackdelivery.listeners.CoordenadasListener;
import com.ixmedor.trackdelivery.task.ReenviaPinRepTask;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;
import com.ixmedor.trackdelivery.utils.rtspinner.RTSpinner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Relies on DinaActivity for getDinaActivity and getConfiguracion. Every database step goes
 * through the adapter from PDACliente.getInstanceDBAdapter, and each method opens and closes it
 * around its own queries and inserts.
 */
public class EntregaRepartoActivity extends DinaActivity {


    /**
     * Receiver name, DNI and pin inputs. Their trimmed text drives validaEnvio and validaRecogida.
     * Name and DNI are also copied into V_NOM and V_DNI of the stored row, while the pin is only
     * compared with reparto.getvPinDni and shows up in V_OBS only through strPinVerificado.
     */
    private EditText et_receptor;
    private EditText et_dni;
    private EditText et_pin;

    /**
     * Notes copied into V_OBS after strPinVerificado. For a mailbox delivery onCreate fills in a
     * fixed text and disables the field, so that text is what gets stored.
     */
    private EditText et_observaciones;

    /**
     * Drawing surface for the signature. guardarFirma serialises its coordinate list, and its
     * isFirmaRealizada flag decides in confirmaEntrega whether the signature route or the stamp
     * route is taken.
     */
    private SignatureView signatureView;

    /**
     * Package count and weight. Their text goes into I_BUL and F_PESO of total deliveries and
     * collections, whereas entregaEnvioParcial takes its count from the partial-delivery popup and
     * only the weight from here.
     */
    private EditText et_bultos;
    private EditText et_peso;

    /**
     * Item being handled, and getTipo chooses the tables. Type 0 uses SINC_FIRMAS, SINC_DOC_CAP
     * and the SINC_ENTREGA_ENVIOS tables. Type 1 uses the _REC tables and
     * SINC_RECOGIDAS_REALIZADAS. Type 2 uses SINC_FIRMAS_SERV_URB for the signature and the envío
     * delivery tables for the delivery.
     */
    private Repartos reparto;

    /**
     * Screen-size divisors set by calculaDivisor and applied to every signature coordinate in
     * guardarFirma, so stored strokes are in a reduced coordinate space rather than raw pixels.
     */
    private float divisorHeight;
    private float divisorWidth;

    /**
     * Holder for the thumbnail of the latest stamp or photo. Each new capture removes the previous
     * view before adding its own ImageView.
     */
    private RelativeLayout rl_captura;
    /**
     * Set once a stamp or photo image is on hand, and never cleared afterwards. It makes
     * realizaEntrega record type "S", satisfies the stamp requirement of an acuse item in
     * validaEnvio, and triggers the warning when a signature is drawn over it.
     */
    private boolean boEntregaSello = false;

    /**
     * Final image for this item: either the path returned by the stamp screen or a guid-named JPEG
     * in the doc-capture folder for scans and photos. It is deleted on back, on a signed delivery,
     * on a mismatching scan, or when a capture is cancelled and its row removed.
     */
    private File imagen;
    /**
     * Camera output file created by realizaFoto, or a timestamp-named file holding the thumbnail
     * when no output path could be set. onActivityResult rescales it into imagen and then deletes
     * it.
     */
    private File imagenTemp;

    /**
     * Base context taken in onCreate and used to build most error toasts.
     */
    private Context context;
    private Configuracion cfg;
    /**
     * Partial-delivery motive code and package count chosen in the popup. marcarComoEntregado
     * clears both before each attempt and the popup's close button clears them again, so a stale
     * choice never reaches entregaEnvioParcial.
     */
    private String strMotivoEntrParcial;
    private String strBultosEntrParcial;

    /**
     * Receiver built in onCreate; its onReceive only logs the intent action.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Mailbox-delivery mode from the "boEntregaBuzon" extra. It hides the signature and stamp
     * controls and makes realizaEntrega record type "B", which takes priority over "S".
     */
    private boolean boEntregaBuzon;

    /**
     * Optional reminder text from the "mensEntrMov" extra, shown once in a non-cancelable dialog
     * when it is not blank.
     */
    private String strMensEntrMov;

    /**
     * Outcome of the last entregaEnvio or entregaEnvioParcial call. It is reset to false at their
     * start and set only after a successful insert, so callers finish the screen only when a new
     * row was written.
     */
    private boolean boInsertEnvioRealizado;

    /**
     * Holds R.string.pin_verificado when the final pin check in validaEnvio or validaRecogida
     * finds a typed pin equal to the stored one, and is empty otherwise. valida resets it on every
     * attempt, and the entrega methods prepend it to the notes.
     */
    private String strPinVerificado;

    ArrayList<String> dniVarGen;

    /**
     * Reads the item and flags from the intent, wires the buttons, and then hides controls
     * according to item type, login mode, package count, and the mailbox and acuse flags.
     * Visibility rules run in sequence, so a later GONE wins over an earlier listener. For
     * example, the partial button gets a listener outside user-login mode but is still hidden for
     * any type other than 0, or when the count is 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad de entrega de reparto... ");
        setContentView(R.layout.activity_entrega_reparto);

        context = getDinaActivity().getBaseContext();
        cfg = getConfiguracion();

        int bultos;

        //Obtenemos los extras de la actividad
        Bundle extras = getIntent().getExtras();
        // getExtras is null when the intent has no extras, so this screen must be started with a
        // "reparto" extra holding a Repartos.
        reparto = (Repartos) extras.get("reparto");  //Se cogen los datos de reparto
        LogManager.getInstance().logInfo("Codigo " + reparto.getCodigo() + " - " + reparto.getGuid());

        setTitle(reparto.getCodigo());

        // For type 1 the mandatory-pin flag is cleared on the item itself, so the pin stays
        // optional for collections in validaRecogida.
        if (reparto.getTipo() == 1) {
            reparto.setbPinOblig(false);
        }

        boEntregaBuzon = getIntent().getBooleanExtra("boEntregaBuzon", false);

        strMensEntrMov = getIntent().getStringExtra("mensEntrMov");

        //Se obtienen los elementos
        et_receptor = findViewById(R.id.et_entregar_reparto_receptor);
        et_dni = findViewById(R.id.et_entregar_reparto_dni);
        et_pin = findViewById(R.id.et_entregar_reparto_pin);
        et_observaciones = findViewById(R.id.et_entregar_reparto_observaciones);

        rl_captura = findViewById(R.id.rl_captura);
        signatureView = findViewById(R.id.signatureView);

        et_bultos = findViewById(R.id.et_entregar_reparto_bultos);
        et_peso = findViewById(R.id.et_entregar_reparto_peso);

        if (boEntregaBuzon) {
            et_observaciones.setText("Entrega en buzón");
            et_observaciones.setEnabled(false);
        }

        // Type 0 shows getiBultosLeidos, e.g. 3 of 5 packages read shows 3, and type 1 shows the
        // item's total. Type 2 hides count, weight and total and uses 1, which later hides the
        // partial button.
        if (reparto.getTipo() != 2) {
            if (reparto.getTipo() == 0) {
                bultos = reparto.getiBultosLeidos();
            } else {
                bultos = reparto.getBultos();
            }
            et_bultos.setText(String.valueOf(bultos));
            et_peso.setText(String.valueOf(reparto.getfPeso()));

            TextView tv_total = findViewById(R.id.tv_entregar_reparto_total);
            // The "total" extra is inserted as text, so "12,50" is shown as "Total: 12,50 €".
            String strTextTotal = String.format("Total: %s €", extras.getString("total"));
            tv_total.setText(strTextTotal);
        } else {
            findViewById(R.id.tv_entregar_reparto_bultos).setVisibility(View.GONE);
            et_bultos.setVisibility(View.GONE);
            et_peso.setVisibility(View.GONE);
            findViewById(R.id.tv_entregar_reparto_total).setVisibility(View.GONE);
            bultos = 1;
        }

        //Cambiamos el tipo de letra
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        et_receptor.setTypeface(font);
        et_dni.setTypeface(font);
        et_pin.setTypeface(font);
        et_observaciones.setTypeface(font);

        ((TextView) findViewById(R.id.tv_entregar_reparto_receptor)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_entregar_reparto_dni)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_entregar_reparto_pin)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_entregar_reparto_observaciones)).setTypeface(font);
        ((TextView) findViewById(R.id.tv_entregar_reparto_bultos)).setTypeface(font);
        et_bultos.setTypeface(font);
        ((TextView) findViewById(R.id.tv_entregar_reparto_peso)).setTypeface(font);
        et_peso.setTypeface(font);
        ((TextView) findViewById(R.id.tv_entregar_reparto_total)).setTypeface(font);

        //Añadimos el filtro para que no deje escribir caracteres raros
        et_receptor.setFilters(Funciones.getFiltroKeyboard());
        et_dni.setFilters(Funciones.getFiltroKeyboard());
        // The pin field keeps a 9-character length limit plus the first filter from
        // Funciones.getFiltroKeyboard; the other fields take that filter array as it is.
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.LengthFilter(9);
        filterArray[1] = Funciones.getFiltroKeyboard()[0];
        et_pin.setFilters(filterArray);
        et_observaciones.setFilters(Funciones.getFiltroKeyboard());
        et_bultos.setFilters(Funciones.getFiltroKeyboard());

        findViewById(R.id.accion_entregar_reparto).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        marcarComoEntregado(true);
                    }
                }
        );

        // In user-login mode the partial button gets no listener and is hidden again further down.
        if (!cfg.isLoginUsuario()){

            findViewById(R.id.accion_entregar_reparto_parcial).setOnClickListener(
                    //Evento del botón Entregar Parcial
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            marcarComoEntregado(false);
                        }
                    }
            );
        }

        findViewById(R.id.accion_borrar_firma).setOnClickListener(borrarFirma());
        findViewById(R.id.accion_realizar_foto).setOnClickListener(realizaFoto());

        //Comprobamos si es recogida para ocultar el botón cámara
        if ((reparto.getTipo() != 1) && (!reparto.isbRetorno())) {
            findViewById(R.id.accion_realizar_foto).setVisibility(View.GONE);
            et_bultos.setEnabled(false);
            et_peso.setEnabled(false);
        }

        findViewById(R.id.accion_entregar_reparto_sello).setOnClickListener(capturarSelloMarcas());

        //Las entregas parcial y sello solo se pueden hacer en envíos
        if (reparto.getTipo() != 0) {
            findViewById(R.id.accion_entregar_reparto_parcial).setVisibility(View.GONE);
            findViewById(R.id.accion_entregar_reparto_sello).setVisibility(View.GONE);
        }

        if (cfg.isLoginUsuario()){
            findViewById(R.id.accion_entregar_reparto_parcial).setVisibility(View.GONE);
        }

        if (bultos == 1) {
            findViewById(R.id.accion_entregar_reparto_parcial).setVisibility(View.GONE);
        }

        // Asks for confirmation before resending the pin. The message shows the address list
        // passed through Funciones.ocultaEmail with 50. For type 1 it names R.string.remitente
        // instead of R.string.destinatario, and the title uses R.string.recogida instead of
        // R.string.entrega.
        findViewById(R.id.accion_reenviar_pin).setOnClickListener(
                //Evento del botón Reenviar pin
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String strDestinatario = getString(R.string.destinatario).toLowerCase();
                        String strTitulo = String.format(getString(R.string.reenviar_pin_titulo), getString(R.string.entrega));

                        if (reparto.getTipo() == 1) {
                            strDestinatario = getString(R.string.remitente).toLowerCase();
                            strTitulo = String.format(getString(R.string.reenviar_pin_titulo), getString(R.string.recogida));
                        }

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getDinaActivity(), R.style.MyDialogTheme)
                                .setIcon(R.drawable.ic_reenviar_pin)
                                .setTitle(strTitulo)
                                .setMessage(String.format(getString(R.string.reenviar_pin), Funciones.ocultaEmail(reparto.getvDirEmailsAviso(), 50), strDestinatario))
                                .setPositiveButton(getString(R.string.si).toUpperCase(),
                                        new DialogInterface.OnClickListener() {

                                            // Starts ReenviaPinRepTask with the guid and a type
                                            // letter: "E" for type 0, "R" for type 1 and "L" for
                                            // any other type. It runs on AsyncTask's thread pool,
                                            // so it runs in parallel rather than on the default
                                            // serial executor.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //Se vuelve a enviar el pin a emails
                                                ReenviaPinRepTask reenviaPinRepTask = new ReenviaPinRepTask(getDinaActivity(), reparto.getGuid(), reparto.getTipo() == 0 ? "E" : reparto.getTipo() == 1 ? "R" : "L");

                                                reenviaPinRepTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }

                                        });

                        alertDialog.setNegativeButton(getString(R.string.no).toUpperCase(),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                    }

                                });

                        alertDialog.show();
                    }
                }
        );

        //Evento de la firma
        signatureView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Feeds the event to the signature view. Returning false leaves the event
                // unconsumed, so the framework still passes it on.
                signatureView.onTouchEvent(event);
                // When a stamp or photo already exists and the finger lifts, the user is warned
                // that a signature will win: confirmaEntrega then takes the signature route and
                // deletes the images.
                if (boEntregaSello && signatureView.isEventActionUp()) {
                    //Mostrar alerta
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Hay una captura de sello realizada. Si se entrega, priorizará la firma");
                    LogManager.getInstance().logInfo("Hay una captura de sello realizada. Si se entrega, priorizará la firma");
                }

                return false;
            }
        });

        //Llamamos a la función para calcular el divisor de la firma
        calculaDivisor();

        // Mailbox deliveries hide signature, stamp and erase controls. With no signature drawn,
        // confirmaEntrega goes through realizaEntrega and the row is typed "B".
        if (boEntregaBuzon) {
            findViewById(R.id.accion_entregar_reparto_sello).setVisibility(View.GONE);
            signatureView.setVisibility(View.GONE);
            findViewById(R.id.accion_borrar_firma).setVisibility(View.GONE);
        }

        // Acuse items hide the signature and all pin controls. validaEnvio then accepts them only
        // once boEntregaSello is set, so a stamp or photo is their only proof.
        if (reparto.isbAcuse()) {
            LogManager.getInstance().logInfo("Requiere sello " + reparto.getCodigo() + " - " + reparto.getGuid());
            signatureView.setVisibility(View.GONE);
            findViewById(R.id.accion_borrar_firma).setVisibility(View.GONE);
            findViewById(R.id.tv_entregar_reparto_pin).setVisibility(View.GONE);
            et_pin.setVisibility(View.GONE);
            findViewById(R.id.accion_reenviar_pin).setVisibility(View.GONE);
        } else {
            String strMensajeObligatorios = "";

            // Each set flag adds one bracketed R.string text, and the resulting list is only
            // written to the log; nothing is shown to the user.
            if (reparto.isbPinOblig()) {
                strMensajeObligatorios += "[".concat(getString(R.string.obligatorio_pin)).concat("]");
            }

            if (reparto.isbDniOblig()) {
                strMensajeObligatorios += "[".concat(getString(R.string.obligatorio_dni)).concat("]");
            }

            if (reparto.isbNomOblig()) {
                strMensajeObligatorios += "[".concat(getString(R.string.obligatorio_nombre)).concat("]");
            }

            if (reparto.isbNomPinOblig()) {
                strMensajeObligatorios += "[".concat(getString(R.string.obligatorio_pin_nombre)).concat("]");
            }

            if (reparto.isbNomDniOblig()) {
                strMensajeObligatorios += "[".concat(getString(R.string.obligatorio_dni_nombre)).concat("]");
            }

            if (reparto.isbDniPinOblig()) {
                strMensajeObligatorios += "[".concat(getString(R.string.obligatorio_dni_pin)).concat("]");
            }


            if (!strMensajeObligatorios.isEmpty()) {
                LogManager.getInstance().logInfo(strMensajeObligatorios);
            }

            // Without a stored pin (getvPinDni null or empty), the pin label, field and resend
            // button are hidden.
            if (reparto.getvPinDni() == null || reparto.getvPinDni().isEmpty()) {
                findViewById(R.id.tv_entregar_reparto_pin).setVisibility(View.GONE);
                et_pin.setVisibility(View.GONE);
                findViewById(R.id.accion_reenviar_pin).setVisibility(View.GONE);
            }
        }

        // A blank or missing reminder shows no dialog; the only button just closes it.
        if (strMensEntrMov != null && !strMensEntrMov.trim().equals("")){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_warning)
                    .setTitle("Recordatorio")
                    .setMessage(strMensEntrMov)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

            alertDialog.show();
        }

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };

        LogManager.getInstance().logInfo("Abierta la actividad de entrega de reparto.");
    }


    /**
     * Outside user-login mode, opens the location settings when GPS is off; returning from there
     * runs onResume again and retries. Otherwise it stores the current position in cfg as floats,
     * which the entrega methods use when no position is available at save time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!cfg.isLoginUsuario()) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                //Función para obtener la localización gps
                Location location;
                CoordenadasListener coordenadasListener = CoordenadasListener.getInstance(this);
                location = coordenadasListener.getLocalizacion();

                // A null location leaves the earlier cached values in place.
                if (location != null) {
                    cfg.setLatitudEnvio((float) location.getLatitude());
                    cfg.setLongitudEnvio((float) location.getLongitude());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Deletes both image files when the user leaves with back, so a capture that was never saved
     * leaves no file in the doc-capture folders.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (imagen != null && imagen.exists()) {
            imagen.delete();
        }

        if (imagenTemp != null && imagenTemp.exists()) {
            imagenTemp.delete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Derives the coordinate divisors from the display size using integer division plus 0.7,
     * leaving 1 for screens at or below 320 high or 240 wide. Example: 1920 × 1080 gives 1920 /
     * 320 = 6 and 1080 / 240 = 4 (the .5 is dropped), so divisorHeight is 6.7 and divisorWidth is
     * 4.7. A 321-pixel height already gives 1.7.
     */
    private void calculaDivisor() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        divisorHeight = 1;
        divisorWidth = 1;

        if (height > 320) {
            divisorHeight = (float) ((height / 320) + 0.7);
        }

        if (width > 240) {
            divisorWidth = (float) ((width / 240) + 0.7);
        }
    }


    /**
     * Hide the software keyboard
     */
    public void hideSoftKeyboard() {
        // getCurrentFocus is null when nothing has focus, and then there is no window token to
        // hide the keyboard from.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Clears both the drawing and the isFirmaRealizada flag. confirmaEntrega then takes the
     * no-signature route, and the stamp button is allowed again.
     */
    private View.OnClickListener borrarFirma() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManager.getInstance().logInfo("Borrando firma entrega reparto...");
                //Vibrate
                Vibrate.execute();
                //Función de la librería para borrar la firma.
                signatureView.reset();
                signatureView.setFirmaRealizada(false);
                LogManager.getInstance().logInfo("Hecho, borrada firma entrega reparto.");
            }
        };
    }

    /**
     * Serialises the strokes into text, one segment per line as "x1 y1 x2 y2", with each
     * coordinate divided by its divisor and rounded. It stores that text for this guid in the
     * signature table of the item's type, then records the delivery, partial delivery or
     * collection with type "F". An empty or null coordinate list shows an error and stores
     * nothing.
     */
    private void guardarFirma(boolean bTotal) {
        //Vibrate
        Vibrate.execute();
        LogManager.getInstance().logInfo("Guardado la firma del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + "...");

        //Obtenemos las coordenadas dibujadas
        List<Coordenadas> coordenadas = signatureView.getCoordenadas();
        int i;
        float PosXFin;
        float PosYFin;
        String datosFirma = "";

        if (coordenadas != null && coordenadas.size() > 0) {
            // Element 0 only serves as the start of the first segment; each later point that is
            // not a -1 marker is joined to its predecessor. Example with divisors 4.7 and 6.7:
            // points (94,134), (141,201), marker, (47,67), (94,134) give "20 20 30 30" and "10 10
            // 20 20".
            for (i = 0; i < coordenadas.size(); i++) {
                if (i != 0) {
                    PosXFin = coordenadas.get(i).getX();
                    PosYFin = coordenadas.get(i).getY();

                    // A point counts as a marker when either of its rounded coordinates is -1.
                    if (Math.round(PosXFin) != -1 && Math.round(PosYFin) != -1) {
                        int prevIdx = i - 1;

                        //Datos de la firma realizada
                        datosFirma += Math.round(coordenadas.get(prevIdx).getX() / divisorWidth) + " ";
                        datosFirma += Math.round(coordenadas.get(prevIdx).getY() / divisorHeight) + " ";
                        datosFirma += Math.round(coordenadas.get(i).getX() / divisorWidth) + " ";
                        datosFirma += Math.round(coordenadas.get(i).getY() / divisorHeight) + "\n";
                    } else { //Una coordenada -1 indica que un punto o trazo ha terminado
                        // Skipping one index makes the next segment start at the first point after
                        // the marker. The marker is never an endpoint, and no line joins two
                        // strokes.
                        i++;  //Nos saltamos el siguiente elemento para no unir el trazo terminado con el siguiente
                    }
                }
            }

            //Comprobaciones antes de guardar la firma
            boolean hayFirma = false;

            // Looks for a stored signature row for this guid; any row sets hayFirma. A failed
            // query leaves hayFirma false, so the insert is still attempted.
            Cursor cursor = null;
            try {
                // The adapter opened here stays open for the insert below and is closed only after
                // it.
                PDACliente.getInstanceDBAdapter(context).open(false);

                if (reparto.getTipo() == 1) {
                    cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_FIRMAS_REC WHERE " + SincFirmasRec.U_GUID + " = '" + reparto.getGuid() + "'");
                } else if (reparto.getTipo() == 0) {
                    cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_FIRMAS WHERE " + SincFirmas.U_GUID + " = '" + reparto.getGuid() + "'");
                } else if (reparto.getTipo() == 2) {
                    cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_FIRMAS_SERV_URB WHERE " + SincFirmasServUrb.U_GUID + " = '" + reparto.getGuid() + "'");
                }

                if (cursor != null) {
                    cursor.moveToFirst();

                    //Recorrer cursor
                    while (!cursor.isAfterLast()) {
                        hayFirma = true;
                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido comprobar si el reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + " tiene firma.");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            //Se guarda la firma realizada
            try {
                ContentValues ctv = new ContentValues();
                ctv.put(SincFirmas.U_GUID, reparto.getGuid());
                ctv.put("T_FIRMA", datosFirma);
                // Stays -1 for any type other than 0, 1 or 2, which is reported as a failed save
                // and records nothing.
                long result = -1;


                // A row already stored for this guid is kept; only the delivery or collection is
                // recorded, and the entrega methods skip one already recorded.
                if (hayFirma) {
                    result = 0;
                } else if (reparto.getTipo() == 1) {
                    result = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS_REC", null, ctv);
                } else if (reparto.getTipo() == 0) {
                    result = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS", null, ctv);
                } else if (reparto.getTipo() == 2) {
                    result = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS_SERV_URB", null, ctv);
                }

                try {
                    PDACliente.getInstanceDBAdapter(context).close();
                } catch (Exception e) {
                    LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos.");
                }

                if (result == -1) {
                    LogManager.getInstance().logInfo("No se ha podido guardar la firma del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ". ");
                    //Toast de error
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido guardar la firma");

                } else {
                    LogManager.getInstance().logInfo("Se ha guardada la firma del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + " correctamente.");

                    // A collection goes to entregaRecogida, which finishes the activity itself on
                    // success; the other types depend on boInsertEnvioRealizado.
                    if (reparto.getTipo() == 1) { //Si es recogida, insertamos en la bd en recogidas realizadas
                        entregaRecogida("F");
                    } else {
                        // bTotal is false only for a type 0 partial delivery confirmed from the
                        // popup.
                        if (bTotal) {
                            entregaEnvio("F");
                        } else {
                            entregaEnvioParcial("F");
                        }

                        //Si todo ha ido bien se vuelve a la actividad anterior
                        if (boInsertEnvioRealizado) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }

            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido guardar la firma del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ". ", e);
                //Toast de error
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar la firma del reparto " + reparto.getCodigo() + " - " + reparto.getGuid());
            }

        } else { //entro si no se ha realizado la firma
            //Toast de error
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha realizado la firma");

            LogManager.getInstance().logInfo("No se ha realizado la firma del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ".");
        }
    }

    /**
     * Launches the camera when a camera app exists. The photo is written to a temporary
     * guid-prefixed JPEG in the doc-capture folder of the item's type.
     */
    private View.OnClickListener realizaFoto() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without camera permission it only requests it through
                // Funciones.compruebaPermisosApp and returns, so the user has to tap again after
                // granting.
                if (ActivityCompat.checkSelfPermission(getDinaActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    String[][] permisos = {{Manifest.permission.CAMERA, String.valueOf(6)}};

                    Funciones.compruebaPermisosApp(getDinaActivity(), true, permisos);

                    return;
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (intent.resolveActivity(getPackageManager()) != null) {
                    File storageDir = null;

                    // Only types 1 and 0 have a folder. For type 2 storageDir stays null and the
                    // tap does nothing.
                    if (reparto.getTipo() == 1) {
                        storageDir = SincDocCapRec.getDirImagenes();
                    } else if (reparto.getTipo() == 0) {
                        storageDir = SincDocCap.getDirImagenes();
                    }

                    if (storageDir != null) {
                        storageDir.mkdirs();

                        try {
                            // createTempFile adds a generated number to the guid prefix, so
                            // repeated photos get distinct temporary names before being rewritten
                            // as the guid file.
                            imagenTemp = File.createTempFile(reparto.getGuid(), ".jpeg", storageDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (imagenTemp != null) {
                            try {
                                // If passing the output URI or starting the camera throws,
                                // imagenTemp is cleared and the camera is started again without a
                                // URI. onActivityResult then uses the returned thumbnail instead.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagenTemp));
                                startActivityForResult(intent, Constantes.RESULT_CAPTURAR_IMAGEN);
                            } catch (Exception e) {
                                //Si da error al poner la ruta, hacemos la foto sin ruta, pero ya se queda sin poder escalar la imagen
                                imagenTemp = null;
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                startActivityForResult(intent, Constantes.RESULT_CAPTURAR_IMAGEN);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Records the delivery without a signature, choosing the stored type code: "B" for a mailbox
     * delivery, else "S" when a stamp or photo exists, else "F". Example: a mailbox delivery that
     * also has a photo is still stored as "B".
     */
    private void realizaEntrega(boolean bTotal) {

        Vibrate.execute();
        String strTipoRecogida = "F";

        if (boEntregaBuzon) {
            strTipoRecogida = "B";
        } else if (boEntregaSello) {
            strTipoRecogida = "S";
        } else {
            strTipoRecogida = "F";
        }

        if (reparto.getTipo() == 1) { //Si es recogida, insertamos en la bd en recogidas realizadas
            entregaRecogida(strTipoRecogida);
        } else {
            if (bTotal) {
                entregaEnvio(strTipoRecogida);
            } else {
                entregaEnvioParcial(strTipoRecogida);
            }

            // Only envío types depend on this flag; entregaRecogida finishes the screen on its
            // own.
            if (boInsertEnvioRealizado) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Opens CapturaSelloActivity to capture a stamp, passing the item code, guid, client fields
     * and whether irregular stamps are allowed (only for non-acuse items). This is refused once a
     * signature exists. The result arrives in onActivityResult under RESULT_CAPTURAR_SELLO_MARCAS.
     */
    private View.OnClickListener capturarSelloMarcas() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Vibrate
                Vibrate.execute();

                if (!signatureView.isFirmaRealizada()) {
                    Intent newActivity = new Intent(EntregaRepartoActivity.this, CapturaSelloActivity.class);

                    newActivity.putExtra("entregaMasiva", false);
                    newActivity.putExtra("envio", reparto.getCodigo());
                    newActivity.putExtra("guid", reparto.getGuid());
                    newActivity.putExtra("boPermiteSelloIrr", !reparto.isbAcuse());
                    newActivity.putExtra("codAge", reparto.getvCodAgeCargo());
                    newActivity.putExtra("codCli", reparto.getvCodCli());

                    startActivityForResult(newActivity, Constantes.RESULT_CAPTURAR_SELLO_MARCAS);
                } else {
                    //Toast de error
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se puede capturar sello porque ya hay una firma realizada");

                    LogManager.getInstance().logInfo("No se puede capturar sello porque ya hay una firma realizada.");
                }
            }
        };
    }

    /**
     * Route taken when the stamp screen reports "cambia_etiqueta_sin_marcas": hands the guid to
     * Funciones.createIntentScanIrregular, again only while no signature has been drawn.
     */
    private void capturarSello() {
        Vibrate.execute();

        if (!signatureView.isFirmaRealizada()) {
            Funciones.createIntentScanIrregular(EntregaRepartoActivity.this, reparto.getGuid());
        } else {
            //Toast de error
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se puede capturar sello porque ya hay una firma realizada");

            LogManager.getInstance().logInfo("No se puede capturar sello porque ya hay una firma realizada.");
        }
    }

    /**
     * Inserts a doc-capture row holding just the guid for the current image. It first checks that
     * the image file exists and that no row for this guid is stored yet. The check uses its own
     * open and close, and the insert reopens the adapter with open(true).
     */
    private void guardarSello() {
        LogManager.getInstance().logInfo("Guardando la captura de sello " + reparto.getCodigo() + " - " + reparto.getGuid() + "...");

        // Without an image file nothing is written, and the toast asks for the capture first.
        if (imagen == null || !imagen.exists()) {
            //Toast de error
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Por favor, realiza la captura de la imagen primero");

            LogManager.getInstance().logInfo("No hay captura de sello realizada del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ".");

            return;
        }

        boolean hayCaptura = false;

        //Se comprueba si ya hay una captura de sello guardada
        Cursor cursor = null;
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);

            if (reparto.getTipo() == 1) {
                cursor = PDACliente.getInstanceDBAdapter(context).query
                        ("SELECT * FROM SINC_DOC_CAP_REC WHERE " + SincDocCapRec.U_GUID + " = '" + reparto.getGuid() + "'");
            } else if (reparto.getTipo() == 0) {
                cursor = PDACliente.getInstanceDBAdapter(context).query
                        ("SELECT * FROM SINC_DOC_CAP WHERE " + SincDocCap.U_GUID + " = '" + reparto.getGuid() + "'");
            }

            if (cursor != null) {
                cursor.moveToFirst();

                //Recorrer cursor
                while (!cursor.isAfterLast()) {
                    hayCaptura = true;
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido comprobar si el reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + " tiene captura de sello.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            PDACliente.getInstanceDBAdapter(context).close();
        }

        // An existing row means the capture is already registered, so the method returns quietly
        // and leaves boEntregaSello unchanged.
        if (hayCaptura) {
            return;
        }

        try {
            PDACliente.getInstanceDBAdapter(context).open(true);

            ContentValues ctv = new ContentValues();
            ctv.put(SincDocCap.U_GUID, reparto.getGuid());
            long result = -1;


            // Type 2 has no doc-capture table here, so result stays -1 and the error toast is
            // shown.
            if (reparto.getTipo() == 1) {
                result = PDACliente.getInstanceDBAdapter(context).insert("SINC_DOC_CAP_REC", null, ctv);
            } else if (reparto.getTipo() == 0) {
                result = PDACliente.getInstanceDBAdapter(context).insert("SINC_DOC_CAP", null, ctv);
            }

            if (result == -1) {
                LogManager.getInstance().logInfo("No se ha podido guardar la captura de sello del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ".");
                //Toast de error
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido guardar la captura de sello");

            } else {
                // Set only after a successful insert; an error leaves the flag as it was.
                boEntregaSello = true;
                LogManager.getInstance().logInfo("Guardada la captura de sello del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ".");
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido guardar la captura de sello del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ". ", e);
            //Toast de error
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar la captura de sello del reparto " + reparto.getCodigo() + " - " + reparto.getGuid());
        } finally {
            //Cerramos la base de datos
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                LogManager.getInstance().logError("", e);
            }
        }
    }

    /**
     * Entry point of validation. It clears the pin stamp from any earlier attempt and turns a null
     * vCodAgeCargo or vCodCli into an empty string. It then dispatches to validaRecogida for type
     * 1 and to validaEnvio for every other type.
     */
    private boolean valida() {

        strPinVerificado = "";

        if (reparto.getvCodAgeCargo() == null) {
            reparto.setvCodAgeCargo("");
        }

        if (reparto.getvCodCli() == null) {
            reparto.setvCodCli("");
        }

        if (reparto.getTipo() == 1) {
            return validaRecogida();
        } else {
            return validaEnvio();
        }
    }

    /**
     * Checks a collection's inputs, showing a toast and returning false at the first failing rule.
     */
    private boolean validaRecogida() {

        String strPin = et_pin.getText().toString().trim();
        String strDni = et_dni.getText().toString().trim();

        if (reparto.isbPinOblig()) {
            if (strPin.isEmpty()) {
                LogManager.getInstance().logInfo("#valida# recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere pin y no lo ha introducido");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), String.format(getString(R.string.obligatorio_pin), getString(R.string.recogida)));
                return false;
            }

            if (!strPin.equalsIgnoreCase(reparto.getvPinDni())) {
                LogManager.getInstance().logInfo("#valida# recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere pin pero no coincide");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.pin_incorrecto));
                return false;
            } else {
                LogManager.getInstance().logInfo("#valida# recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha hecho una firma con pin obligatorio, se borra la firma");
                signatureView.reset();
                signatureView.setFirmaRealizada(false);
                return true;
            }
        }

        // For a collection, any signature with fewer than 300 points is dropped here, before the
        // DNI and pin checks.
        validarFirmaOpcional();

        // A typed DNI must pass both Funciones.validaDni and Funciones.comprobarDniNoValido; an
        // empty one is accepted.
        if (!strDni.isEmpty()) {
            if (!Funciones.validaDni(strDni)) {
                LogManager.getInstance().logInfo("#valida# recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un dni no válido");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
                return false;
            }

            if (Funciones.comprobarDniNoValido(strDni, getDinaActivity())) {
                LogManager.getInstance().logInfo("#valida# recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un dni no válido");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
                return false;
            }
        }

        // An optional pin is ignored when the item has no stored pin, and rejected when it differs
        // from the stored pin ignoring case. When it matches, it sets strPinVerificado so the
        // notes record the check.
        if (!strPin.isEmpty()) {
            if (reparto.getvPinDni() == null || reparto.getvPinDni().isEmpty()) {

            } else if (!strPin.equalsIgnoreCase(reparto.getvPinDni())) {
                LogManager.getInstance().logInfo("#valida# recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un pin no válido");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.pin_no_valido));
                return false;
            } else if (reparto.getvPinDni() != null && !reparto.getvPinDni().isEmpty()) {
                strPinVerificado = getString(R.string.pin_verificado);
            }
        }

        return true;
    }

    /**
     * Checks a delivery's inputs against the item's flags in a fixed order: acuse, pin, DNI, name,
     * the three either-or rules, and finally a DNI and pin pass that applies to every non-acuse
     * item. The first failure shows a toast and returns false.
     */
    private boolean validaEnvio() {
        String strPin = et_pin.getText().toString().trim();
        String strDni = et_dni.getText().toString().trim();
        String strReceptor = et_receptor.getText().toString().trim();

        boolean boPin = reparto.isbPinOblig();
        boolean boDni = reparto.isbDniOblig();
        boolean boNom = reparto.isbNomOblig();
        boolean boNomDni = reparto.isbNomDniOblig();
        boolean boNomPin = reparto.isbNomPinOblig();
        boolean boDniPin = reparto.isbDniPinOblig();

        // Acuse items only need a stamp or photo; the typed fields are not checked at all.
        if (reparto.isbAcuse()) {
            if (!boEntregaSello) {
                LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere sello y no lo ha realizado");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.realizar_sello));
                return false;
            }

            return true;
        }

        // A mandatory pin must be typed and equal the stored pin ignoring case. equalsIgnoreCase
        // returns false against a null stored pin, so in that case any typed pin is rejected.
        if (boPin) {

            if (strPin.isEmpty()) {
                LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere pin y no lo ha introducido");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), String.format(getString(R.string.obligatorio_pin), getString(R.string.envio)));
                return false;
            }

            if (!strPin.equalsIgnoreCase(reparto.getvPinDni())) {
                LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere pin pero no coincide");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.pin_incorrecto));
                return false;
            }

            validarFirmaOpcional();
        }

        // A mandatory DNI must be typed and pass comprobarDniNoValido and then validaDni; after
        // that, a short signature is discarded.
        if (boDni) {

            if (strDni.isEmpty()) {
                LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere dni y no lo ha indicado");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.obligatorio_dni));
                return false;
            }

            if (Funciones.comprobarDniNoValido(strDni, getDinaActivity())) {
                LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un dni no válido");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
                return false;
            }

            if (!Funciones.validaDni(strDni)) {
                LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere dni y no es válido");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
                return false;
            }

            validarFirmaOpcional();
        }

        // A mandatory name only needs to be non-empty after trimming.
        if (boNom) {
            if (strReceptor.isEmpty()) {
                LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere nombre y no lo ha indicado");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.obligatorio_nombre));
                return false;
            }
        }

        // Each either-or rule applies only when neither of its single rules is set. Example: with
        // boNomDni alone, typing just a name passes. Typing a DNI instead requires a valid one and
        // drops any signature under 300 points.
        if (boNomDni && !boDni && !boNom) {
            if (strDni.isEmpty() && strReceptor.isEmpty()) {
                LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere dni o nombre y no ha indicado ninguno");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.obligatorio_dni_nombre));
                return false;
            } else if (!strDni.isEmpty()) {
                if (!Funciones.validaDni(strDni)) {
                    LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un dni no válido");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
                    return false;
                }

                validarFirmaOpcional();
            }
        }

        // Name-or-pin rule: a name alone passes. A typed pin must equal the stored pin ignoring
        // case, and then a short signature is dropped.
        if (boNomPin && !boPin && !boNom) {
            if (strReceptor.isEmpty() && strPin.isEmpty()) {
                LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere pin o nombre y no ha indicado ninguno");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.obligatorio_pin_nombre));
                return false;
            } else if (!strPin.isEmpty()) {
                if (!strPin.equalsIgnoreCase(reparto.getvPinDni())) {
                    LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un pin no válido");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.pin_no_valido));
                    return false;
                }

                validarFirmaOpcional();
            }
        }

        // In the DNI-or-pin rule, comprobarDniNoValido is applied to the DNI text even when it is
        // empty, and each field that is typed must be valid on its own.
        if (boDniPin && !boPin && !boDni) {
            if (strDni.isEmpty() && strPin.isEmpty()) {
                LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " requiere pin o dni y no ha indicado ninguno");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.obligatorio_dni_pin));
                return false;
            } else {
                if (Funciones.comprobarDniNoValido(strDni, getDinaActivity())) {
                    LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un dni no válido");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
                    return false;
                }

                if (!strDni.isEmpty() && !Funciones.validaDni(strDni)) {
                    LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un dni no válido");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
                    return false;
                }

                if (!strPin.isEmpty() && !strPin.equalsIgnoreCase(reparto.getvPinDni())) {
                    LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un pin no válido");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.pin_no_valido));
                    return false;
                }

                validarFirmaOpcional();
            }
        }

        // Final pass for every non-acuse delivery. A DNI rejected by comprobarDniNoValido fails,
        // and the empty text is passed to it as well. A typed DNI must pass validaDni, and a typed
        // pin is checked as in validaRecogida, setting strPinVerificado on a match. A mandatory
        // pin that matched earlier is therefore stamped here.
        if (!Funciones.comprobarDniNoValido(strDni, getDinaActivity())) {
            if (!strDni.isEmpty()) {
                if (!Funciones.validaDni(strDni)) {
                    LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un dni no válido");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
                    return false;
                }
            }

            if (!strPin.isEmpty()) {
                if (reparto.getvPinDni() == null || reparto.getvPinDni().isEmpty()) {

                } else if (!strPin.equalsIgnoreCase(reparto.getvPinDni())) {
                    LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un pin no válido");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.pin_no_valido));
                    return false;
                } else if (reparto.getvPinDni() != null && !reparto.getvPinDni().isEmpty()) {
                    strPinVerificado = getString(R.string.pin_verificado);
                }
            }
        } else {
            LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha indicado un dni no válido");
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
            return false;
        }

        return true;
    }

    /**
     * Drops a drawn signature with fewer than 300 recorded points, so confirmaEntrega then takes
     * the no-signature route. Example: a 120-point scribble is reset, while 300 points or more are
     * kept. In validaEnvio it runs only inside the pin and DNI branches, so an item with no
     * identity rule keeps any signature.
     */
    private void validarFirmaOpcional() {
        if (signatureView.isFirmaRealizada() && signatureView.getCoordenadas().size() < 300) {
            LogManager.getInstance().logInfo("#valida# envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " ha hecho una firma opcional que no es valida y se ignora");
            signatureView.reset();
            signatureView.setFirmaRealizada(false);
        }
    }

    /**
     * Handler for both deliver buttons, with true for total and false for partial. After valida
     * passes, it compares the request with whether all packages were read. A total with packages
     * missing, or a partial with all read, opens a dialog to choose. A plain partial opens the
     * popup, and a plain total goes straight to confirmaEntrega(true).
     */
    private void marcarComoEntregado(boolean entregaTotal) {
        Vibrate.execute();
        strMotivoEntrParcial = null;
        strBultosEntrParcial = null;

        if (valida()) {
            // In this dialog the positive button opens the partial popup and the negative button
            // confirms a total anyway.
            if (entregaTotal && !reparto.isbTodosBultosLeidos()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(EntregaRepartoActivity.this)
                        .setIcon(R.drawable.ic_warning)
                        .setTitle(getString(R.string.faltan_bultos).toUpperCase())
                        .setMessage(getString(R.string.entrega_bultos_sin_leer))
                        .setPositiveButton(getString(R.string.entrega_parcial).toUpperCase(),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        muestrPopPupEntregaParcial();
                                    }

                                });

                alertDialog.setNegativeButton(getString(R.string.entrega_total).toUpperCase(),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                confirmaEntrega(true);
                            }

                        });

                alertDialog.show();
            } else if (!entregaTotal && reparto.isbTodosBultosLeidos()) {
                // Here the buttons are swapped: positive confirms a total and negative opens the
                // partial popup.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(EntregaRepartoActivity.this)
                        .setIcon(R.drawable.ic_warning)
                        .setTitle(getString(R.string.bultos).toUpperCase())
                        .setMessage(getString(R.string.entrega_bultos_leidos))
                        .setPositiveButton(getString(R.string.entrega_total).toUpperCase(),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        confirmaEntrega(true);
                                    }

                                });

                alertDialog.setNegativeButton(getString(R.string.entrega_parcial).toUpperCase(),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                muestrPopPupEntregaParcial();
                            }

                        });

                alertDialog.show();
            } else if (!entregaTotal) {
                muestrPopPupEntregaParcial();
            } else {
                confirmaEntrega(true);
            }
        }
    }

    /**
     * Chooses between the two save routes. Without a signature, it registers any stamp and records
     * the delivery through realizaEntrega. With a signature, it deletes the stamp or photo files,
     * so the signature wins, and saves it through guardarFirma.
     */
    private void confirmaEntrega(boolean bTotal) {
        if (!signatureView.isFirmaRealizada()) {
            if (boEntregaSello) {
                guardarSello();
            }

            realizaEntrega(bTotal);
        } else {

            if (imagen != null && imagen.exists()) {
                imagen.delete();
            }

            if (imagenTemp != null && imagenTemp.exists()) {
                imagenTemp.delete();
            }

            // Only type 0 may be partial; every other type saves as a total.
            if (reparto.getTipo() != 0) {
                guardarFirma(true);
            } else {
                guardarFirma(bTotal);
            }

        }
    }


    /**
     * Adds one SINC_RECOGIDAS_REALIZADAS row for the guid unless one exists. The row carries
     * shifted time, DNI, name, notes, type code, count, weight and position. On success it raises
     * Constantes.AVISA_SINC_PEND, sets RESULT_OK and finishes; an existing row only logs a warning
     * and the screen stays open.
     */
    private void entregaRecogida(String strTipoRecogida) {

        LogManager.getInstance().logInfo("Marcando la recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " como realizada...");

        boolean yaExisteRecogida = false;

        //Se obtiene el cursor de la información de entregas de recogidas
        Cursor cursor = null;
        // A failed lookup leaves yaExisteRecogida false, so the insert is still tried.
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_RECOGIDAS_REALIZADAS WHERE " + SincRecogidasRealizadas.U_GUID + " = '" + reparto.getGuid() + "'");

            if (cursor != null) {
                cursor.moveToFirst();

                //Recorrer cursor
                while (!cursor.isAfterLast()) {
                    yaExisteRecogida = true;

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido comprobar si la recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " esta marcada como realizada.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            //Cerramos la base de datos
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                LogManager.getInstance().logError("", e);
            }
        }

        //Si la recogida no está ya marcada como realizada
        if (!yaExisteRecogida) {
            try {
                PDACliente.getInstanceDBAdapter(context).open(true);

                ContentValues ctv = new ContentValues();
                ctv.put(SincRecogidasRealizadas.U_GUID, reparto.getGuid());
                // The timestamp is device time plus cfg.getDiferenciaTiempoAppYServer() in
                // milliseconds, formatted dd/MM/yyyy HH:mm:ss. For example, an offset of 60000
                // turns a device time of 10:00:00 into 10:01:00; the three entrega methods all do
                // this.
                ctv.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                ctv.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString().trim()));
                ctv.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString().trim()));
                // The pin stamp is joined to the notes with no separator, so a verified pin puts
                // R.string.pin_verificado directly in front of the typed notes.
                ctv.put("V_OBS", Funciones.getFormatString(strPinVerificado.concat(et_observaciones.getText().toString().trim())));
                ctv.put("V_TIPO_REC", Funciones.getFormatString(strTipoRecogida));
                ctv.put("I_BUL", Funciones.getFormatString(et_bultos.getText().toString().trim()));
                // The weight is parsed and written back through String.valueOf, so a parsed value
                // of 3 is stored as "3.0".
                ctv.put("F_PESO", Funciones.getFormatString(String.valueOf(Funciones.stringToFloat(et_peso.getText().toString().trim()))));

                String strLatitudEnvio = "";
                String strLongitudEnvio = "";

                // User-login mode stores "0" for both coordinates. Otherwise the current location
                // is used, falling back to the values cached by onResume, which keep only float
                // precision.
                if (cfg.isLoginUsuario()) {
                    strLatitudEnvio = "0";
                    strLongitudEnvio = "0";
                } else {
                    //Función para obtener la localización gps
                    Location location;
                    CoordenadasListener coordenadasListener = CoordenadasListener.getInstance(this);
                    location = coordenadasListener.getLocalizacion();

                    if (location != null) {
                        strLatitudEnvio = Double.toString(location.getLatitude());
                        strLongitudEnvio = Double.toString(location.getLongitude());
                    } else {
                        strLatitudEnvio = Double.toString(cfg.getLatitudEnvio());
                        strLongitudEnvio = Double.toString(cfg.getLongitudEnvio());
                    }
                }

                ctv.put("V_LATITUD", strLatitudEnvio);
                ctv.put("V_LONGITUD", strLongitudEnvio);

                long result = PDACliente.getInstanceDBAdapter(context).insert("SINC_RECOGIDAS_REALIZADAS", null, ctv);

                PDACliente.getInstanceDBAdapter(context).close();

                // On success the activity finishes here, so guardarFirma and realizaEntrega do no
                // further work for a collection.
                if (result != -1) {
                    LogManager.getInstance().logDebug("Se ha marcado la recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " como leida.");

                    Constantes.AVISA_SINC_PEND = true;
                    setResult(RESULT_OK);
                    finish();
                } else {
                    LogManager.getInstance().logError("No se ha podido marcar la recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " como leida");
                    //Toast de error
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido marcar como realizada");
                }

            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido marcar como realizada la recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + ". ", e);
                //Toast de error
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al marcar como realizada la recogida " + reparto.getCodigo());
            }
        } else {
            LogManager.getInstance().logWarning("La recogida " + reparto.getCodigo() + " - " + reparto.getGuid() + " ya está marcado como realizada.");
        }
    }

    /**
     * Adds one total-delivery row for the guid to SINC_ENTREGA_ENVIOS, or to
     * SINC_ENTREGA_ENVIOS_USU in user-login mode, with the same columns as a collection plus
     * V_TIPO_ENTR. Unlike entregaRecogida it never finishes the activity; it reports through
     * boInsertEnvioRealizado and leaves that to the caller.
     */
    private void entregaEnvio(String strTipo) {

        LogManager.getInstance().logInfo("Marcando el envío " + reparto.getCodigo() + " - " + reparto.getGuid() + "como entregado...");

        boolean yaExisteEntrega = false;
        // Reset first, so an earlier success cannot make the caller finish after a failed or
        // skipped insert.
        boInsertEnvioRealizado = false;
        String strTabla = "SINC_ENTREGA_ENVIOS";

        if (cfg.isLoginUsuario()) {
            strTabla = "SINC_ENTREGA_ENVIOS_USU";
        }

        //Se obtiene el cursor de la información de entregas de envios
        Cursor cursor = null;
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM " + strTabla + " WHERE " + SincEntregaEnvios.U_GUID + " = '" + reparto.getGuid() + "'");

            if (cursor != null) {
                cursor.moveToFirst();

                //Recorrer cursor
                while (!cursor.isAfterLast()) {
                    yaExisteEntrega = true;
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido comprobar si el envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " esta marcado como entregado.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            //Cerramos la consulta a la tabla de sinc envios
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                LogManager.getInstance().logError("", e);
            }
        }

        //Si el envio no está ya marcado como entregado
        if (!yaExisteEntrega) {
            try {
                PDACliente.getInstanceDBAdapter(context).open(true);
                ContentValues ctv = new ContentValues();
                ctv.put(SincEntregaEnvios.U_GUID, reparto.getGuid());
                ctv.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                ctv.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString().trim()));
                ctv.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString().trim()));
                ctv.put("V_OBS", Funciones.getFormatString(strPinVerificado.concat(et_observaciones.getText().toString().trim())));
                ctv.put("V_TIPO_ENTR", Funciones.getFormatString(strTipo));
                ctv.put("I_BUL", Funciones.getFormatString(et_bultos.getText().toString().trim()));
                ctv.put("F_PESO", Funciones.getFormatString(String.valueOf(Funciones.stringToFloat(et_peso.getText().toString().trim()))));

                String strLatitudEnvio = "";
                String strLongitudEnvio = "";

                if (cfg.isLoginUsuario()) {
                    strLatitudEnvio = "0";
                    strLongitudEnvio = "0";
                } else {
                    //Función para obtener la localización gps
                    Location location;
                    CoordenadasListener coordenadasListener = CoordenadasListener.getInstance(this);
                    location = coordenadasListener.getLocalizacion();

                    if (location != null) {
                        strLatitudEnvio = Double.toString(location.getLatitude());
                        strLongitudEnvio = Double.toString(location.getLongitude());
                    } else {
                        strLatitudEnvio = Double.toString(cfg.getLatitudEnvio());
                        strLongitudEnvio = Double.toString(cfg.getLongitudEnvio());
                    }
                }

                ctv.put("V_LATITUD", strLatitudEnvio);
                ctv.put("V_LONGITUD", strLongitudEnvio);

                long result = PDACliente.getInstanceDBAdapter(context).insert(strTabla, null, ctv);

                try {
                    PDACliente.getInstanceDBAdapter(context).close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(e.getMessage());
                }

                // Only a written row sets boInsertEnvioRealizado and raises AVISA_SINC_PEND; a -1
                // result shows a toast and keeps the screen open.
                if (result != -1) {
                    LogManager.getInstance().logInfo("El envío " + reparto.getCodigo() + " - " + reparto.getGuid() + " se ha marcado entregado.");
                    boInsertEnvioRealizado = true;
                    //Avisar de sincro pendiente
                    Constantes.AVISA_SINC_PEND = true;
                } else {
                    LogManager.getInstance().logInfo("El envío " + reparto.getCodigo() + " - " + reparto.getGuid() + " no se ha podido marcar como entregado");
                    //Toast de error
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "El envío no se ha podido marcar como entregado");
                }

            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido marcar como entregado el envio " + reparto.getCodigo() + " - " + reparto.getGuid() + ". ", e);
                //Toast de error
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Se ha producido un error al marcar como entregado el envio " + reparto.getCodigo());
            }
        } else {
            // An existing row leaves boInsertEnvioRealizado false, so the caller keeps the screen
            // open without an error toast.
            LogManager.getInstance().logWarning("El envío " + reparto.getCodigo() + " - " + reparto.getGuid() + " ya está marcado como entregado.");
        }
    }

    /**
     * Partial-delivery counterpart of entregaEnvio. It writes to SINC_ENTREGA_ENVIOS_PARCIAL,
     * using the popup's count and motive code in place of the count field. Its table does not
     * change in user-login mode.
     */
    private void entregaEnvioParcial(String strTipo) {

        LogManager.getInstance().logInfo("Marcando el envío " + reparto.getCodigo() + " - " + reparto.getGuid() + "como entregado parcialmente...");

        boolean yaExisteEntrega = false;
        boInsertEnvioRealizado = false;

        //Se obtiene el cursor de la información de entregas parciales de envios
        Cursor cursor = null;
        try {
            PDACliente.getInstanceDBAdapter(context).open(false);
            cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_ENTREGA_ENVIOS_PARCIAL WHERE " + SincEntregaEnviosParcial.U_GUID + " = '" + reparto.getGuid() + "'");

            if (cursor != null) {
                cursor.moveToFirst();

                //Recorrer cursor
                while (!cursor.isAfterLast()) {
                    yaExisteEntrega = true;
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido comprobar si el envio " + reparto.getCodigo() + " - " + reparto.getGuid() + " esta marcado como entregado parcialmente.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            //Cerramos la base de datos
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                LogManager.getInstance().logError("", e);
            }
        }

        //Si el envio no está ya marcado como entregado parcialmente
        if (!yaExisteEntrega) {
            try {
                PDACliente.getInstanceDBAdapter(context).open(true);
                ContentValues ctv = new ContentValues();
                ctv.put(SincEntregaEnviosParcial.U_GUID, reparto.getGuid());
                ctv.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                ctv.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString().trim()));
                ctv.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString().trim()));
                ctv.put("V_OBS", Funciones.getFormatString(strPinVerificado.concat(et_observaciones.getText().toString().trim())));
                ctv.put("V_TIPO_ENTR", Funciones.getFormatString(strTipo));
                // This method is reached only through confirmaEntrega(false), which only the
                // popup's accept button calls after requiring a count above 0 and a motive. So
                // both values are set here; "1" and "" are the strings passed alongside them to
                // Funciones.isNull.
                ctv.put("I_BUL", Funciones.getFormatString(Funciones.isNull(strBultosEntrParcial, "1")));
                ctv.put("F_PESO", Funciones.getFormatString(String.valueOf(Funciones.stringToFloat(et_peso.getText().toString().trim()))));
                ctv.put("V_MOTIVO", Funciones.getFormatString(Funciones.isNull(strMotivoEntrParcial, "")));

                String strLatitudEnvio = "";
                String strLongitudEnvio = "";

                if (cfg.isLoginUsuario()) {
                    strLatitudEnvio = "0";
                    strLongitudEnvio = "0";
                } else {
                    //Función para obtener la localización gps
                    Location location;
                    CoordenadasListener coordenadasListener = CoordenadasListener.getInstance(this);
                    location = coordenadasListener.getLocalizacion();

                    if (location != null) {
                        strLatitudEnvio = Double.toString(location.getLatitude());
                        strLongitudEnvio = Double.toString(location.getLongitude());
                    } else {
                        strLatitudEnvio = Double.toString(cfg.getLatitudEnvio());
                        strLongitudEnvio = Double.toString(cfg.getLongitudEnvio());
                    }
                }

                ctv.put("V_LATITUD", strLatitudEnvio);
                ctv.put("V_LONGITUD", strLongitudEnvio);

                long result = PDACliente.getInstanceDBAdapter(context).insert("SINC_ENTREGA_ENVIOS_PARCIAL", null, ctv);

                try {
                    PDACliente.getInstanceDBAdapter(context).close();
                } catch (Exception e) {
                    LogManager.getInstance().logError(e.getMessage());
                }

                if (result != -1) {
                    LogManager.getInstance().logInfo("El envío " + reparto.getCodigo() + " - " + reparto.getGuid() + " se ha marcado entregado parcialmente.");
                    boInsertEnvioRealizado = true;
                    //Avisar de sincro pendiente
                    Constantes.AVISA_SINC_PEND = true;
                } else {
                    LogManager.getInstance().logInfo("El envío " + reparto.getCodigo() + " - " + reparto.getGuid() + " no se ha podido marcar como entregado parcialmente");
                    //Toast de error
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "El envío no se ha podido marcar como entregado parcialmente");
                }

            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido marcar como entregado el envio " + reparto.getCodigo() + " - " + reparto.getGuid() + ". ", e);
                //Toast de error
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Se ha producido un error al marcar como entregado parcialmente el envio " + reparto.getCodigo());
            }
        } else {
            LogManager.getInstance().logWarning("El envío " + reparto.getCodigo() + " - " + reparto.getGuid() + " ya está marcado como entregado parcialmente.");
        }
    }


    /**
     * Handles, on RESULT_OK, the stamp screen, the barcode scan, the camera and request code 111.
     * On RESULT_CANCELED for request codes 311 or 411, it removes the stored doc-capture row and
     * image. Each successful image path shows a tappable thumbnail in rl_captura and sets
     * boEntregaSello.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            /** Resultado de la captura de sello */
            if (requestCode == Constantes.RESULT_CAPTURAR_SELLO_MARCAS) {
                // When the stamp screen sets "cambia_etiqueta_sin_marcas", a scan is started
                // instead; otherwise the "imagen" extra holds the path of the captured stamp.
                if (data.getBooleanExtra("cambia_etiqueta_sin_marcas", false)) {
                    capturarSello();
                } else {
                    imagen = new File(data.getStringExtra("imagen"));

                    if (imagen.exists()) {
                        // The thumbnail is decoded at 480 by 144 and opens
                        // ImagenFullScreenActivity on tap.
                        Bitmap mapa = FuncionesAndroid.getBitmapDesdeUrl(imagen.getAbsolutePath(), 480, 144);

                        ImageView iv = new ImageView(this);
                        iv.setImageBitmap(mapa);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Vibrate.execute();
                                Intent intent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
                                intent.putExtra("imagen", imagen.getAbsolutePath());
                                startActivity(intent);
                            }
                        });

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        iv.setLayoutParams(params);

                        rl_captura.removeAllViews();
                        rl_captura.addView(iv);

                        boEntregaSello = true;
                    }
                }
            } else if (requestCode == Constantes.RESULT_CAPTURAR_SELLO) {
                String strCodigoPod = data.getStringExtra("SCAN_RESULT");
                //Se ha encontrado el código de barras
                LogManager.getInstance().logInfo("Se ha encontrado el pod " + strCodigoPod);
                String strCodigo = "";

                // A scan of exactly Constantes.LONGITUD_CB characters is cut to characters 0 to 15
                // by the two joined substrings. Any other length leaves an empty code, which does
                // not match a non-empty item code.
                if (strCodigoPod.length() == Constantes.LONGITUD_CB) {
                    strCodigo = strCodigoPod.substring(0, 6) + strCodigoPod.substring(6, 16);
                }

                // A matching scan keeps the guid-named JPEG in the SincDocCap folder and shows it.
                // A mismatch reports both codes and deletes that file. The SincDocCap folder is
                // used here whatever the item type.
                if (strCodigo.equals(reparto.getCodigo())) {
                    //Guardar imagen del sello si esta bien

                    File folder = SincDocCap.getDirImagenes();
                    folder.mkdirs();

                    imagen = new File(folder, reparto.getGuid() + ".jpeg");

                    //Si existe mostramos el thumbnail en la vista
                    if (imagen.exists()) {
                        Bitmap mapa = FuncionesAndroid.getBitmapDesdeUrl(imagen.getAbsolutePath(), 480, (int) (480 * Funciones.calculaProporcion(this)));

                        ImageView iv = new ImageView(this);
                        iv.setImageBitmap(mapa);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Vibrate.execute();
                                Intent intent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
                                intent.putExtra("imagen", imagen.getAbsolutePath());
                                startActivity(intent);
                            }
                        });

                        rl_captura.removeAllViews();
                        rl_captura.addView(iv);

                        boEntregaSello = true;
                    }
                } else {
                    LogManager.getInstance().logInfo("Se ha localizado el envio " + strCodigo + " cuando se esperaba " + reparto.getCodigo() + " - " + reparto.getGuid() + ".");
                    //Toast de error
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Se ha localizado el envio " + strCodigo + " cuando se esperaba " + reparto.getCodigo());

                    File folder = SincDocCap.getDirImagenes();
                    folder.mkdirs();
                    imagen = new File(folder, reparto.getGuid() + ".jpeg");

                    //Si existe lo eliminamos
                    if (imagen.exists()) {
                        imagen.delete();
                    }
                }
            } else if (requestCode == Constantes.RESULT_CAPTURAR_IMAGEN) {
                Bitmap mapa = null;

                // Used when no output path was set. The camera's thumbnail from the "data" extra
                // is scaled, written at JPEG quality 100 to a file named by the current time in
                // yyyyMMddHHmmss form, and then rescaled the same way as a full photo.
                if (imagenTemp == null) { //Si no se pudo indicar la ruta, se guarda la miniatura devuelta por la cámara
                    /** Procesa el bitmap de la miniatura */
                    Bundle extras = data.getExtras();
                    Bitmap miniatura = (Bitmap) extras.get("data");

                    getResizedBitmap(miniatura, 480, 320);

                    // getResizedBitmap takes height before width, so this asks for 480 high and
                    // 480 times Funciones.calculaProporcion wide.
                    mapa = getResizedBitmap(miniatura, 480, (int) (480 * Funciones.calculaProporcion(this)));

                    File folder = null;

                    if (reparto.getTipo() == 1) {
                        folder = SincDocCapRec.getDirImagenes();
                    } else if (reparto.getTipo() == 0) {
                        folder = SincDocCap.getDirImagenes();
                    }

                    folder.mkdirs();
                    imagenTemp = new File(folder, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpeg");

                    try {
                        FileOutputStream fOut = new FileOutputStream(imagenTemp);
                        mapa.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // The image is decoded at 480 by 320. It is then stretched to exactly 480 × 320
                // when landscape, or 320 × 480 when taller than wide, without keeping its aspect
                // ratio, and written as the guid-named JPEG.
                if (imagenTemp != null && imagenTemp.exists()) { //Si tenemos imagen en la ruta creada, la escalamos y la guardamos con el guid del reparto
                    mapa = FuncionesAndroid.getBitmapDesdeUrl(imagenTemp.getAbsolutePath(), 480, 320);

                    int maxWidth = 480;
                    int maxHeight = 320;

                    if (mapa.getHeight() > mapa.getWidth()) {
                        maxWidth = 320;
                        maxHeight = 480;
                    }

                    File folder = null;

                    if (reparto.getTipo() == 1) {
                        folder = SincDocCapRec.getDirImagenes();
                    } else if (reparto.getTipo() == 0) {
                        folder = SincDocCap.getDirImagenes();
                    }

                    if (folder != null) {
                        folder.mkdirs();
                        imagen = new File(folder, reparto.getGuid() + ".jpeg");
                        Bitmap imageout = Bitmap.createScaledBitmap(mapa, maxWidth, maxHeight, true);

                        try {
                            FileOutputStream fos = new FileOutputStream(imagen);
                            imageout.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                        } catch (FileNotFoundException e) {
                            LogManager.getInstance().logError("Error al comprimir la imagen del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ", no se ha encontrado la imagen.", e);
                        } catch (IOException e) {
                            LogManager.getInstance().logError("Error al comprimir la imagen del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ". ", e);
                        }

                        // The temporary file is removed once imagen has been written; the
                        // thumbnail shows the decoded bitmap, not the rescaled one.
                        imagenTemp.delete();

                        ImageView iv = new ImageView(this);
                        iv.setImageBitmap(mapa);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Vibrate.execute();
                                Intent intent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
                                intent.putExtra("imagen", imagen.getAbsolutePath());
                                startActivity(intent);
                            }
                        });

                        rl_captura.removeAllViews();
                        rl_captura.addView(iv);

                        et_receptor.setText(et_receptor.getText());
                        // A photo counts like a stamp: realizaEntrega will store type "S", and an
                        // acuse item can be delivered.
                        boEntregaSello = true;
                    }
                } else {
                    LogManager.getInstance().logInfo("No se ha encontrado la imagen del envío " + reparto.getCodigo() + " - " + reparto.getGuid() + ".");
                    //Toast de error
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha encontrado la imagen del envío " + reparto.getCodigo());
                }
            } else if (requestCode == 111) {
                // Request code 111 passes its result straight back to the caller and closes this
                // screen.
                setResult(resultCode);
                finish();
            }
        } else if (resultCode == RESULT_CANCELED && (requestCode == 311 || requestCode == 411)) {
            // Deletes the doc-capture row for the guid from the table of the item's type, and
            // removes the image file only if a row was deleted. Type 2 deletes nothing and shows
            // the error.
            PDACliente.getInstanceDBAdapter(this).open(true);

            int rows = 0;
            if (reparto.getTipo() == 1) {
                rows = PDACliente.getInstanceDBAdapter(this).delete("SINC_DOC_CAP_REC", SincDocCapRec.getWhereDelete(reparto.getGuid()), null);
            } else if (reparto.getTipo() == 0) {
                rows = PDACliente.getInstanceDBAdapter(this).delete("SINC_DOC_CAP", SincDocCap.getWhereDelete(reparto.getGuid()), null);
            }

            if (rows != 0) { //Eliminada la captura de la tabla
                if (imagen.exists()) {
                    imagen.delete();
                }
            } else {
                LogManager.getInstance().logInfo("No se ha podido eliminar la captura de sello del reparto " + reparto.getCodigo() + " - " + reparto.getGuid() + ".");
                //Toast de error
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido eliminar la captura de sello del reparto " + reparto.getCodigo());
            }

            PDACliente.getInstanceDBAdapter(this).close();
        }
    }

    /**
     * Scales a bitmap by separate factors using a Matrix; the parameter order is height, then
     * width. Example: a 160 × 120 bitmap with newHeight 480 and newWidth 320 gets factors 2 across
     * and 4 down, giving 320 × 480.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Shows the non-cancelable partial-delivery dialog, with the count prefilled from the packages
     * read and a spinner that maps the chosen text to a motive code. Accept validates both values
     * and calls confirmaEntrega(false) without dismissing the dialog, so after a refused entry it
     * stays open for another try. Close clears both values and dismisses it.
     */
    public void muestrPopPupEntregaParcial() {

        final Dialog popUpDialog = new Dialog(getDinaActivity(), R.style.MyDialogTheme);
        popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Mostramos el layout que se utilizará para la entrega parcial
        popUpDialog.setContentView(R.layout.pop_up_entrega_parcial);

        popUpDialog.setCanceledOnTouchOutside(false);
        popUpDialog.setCancelable(false);

        //Cambiamos el tipo de letra
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        ((TextView) popUpDialog.findViewById(R.id.tv_entrega_parcial)).setTypeface(font);
        ((TextView) popUpDialog.findViewById(R.id.tv_entrega_parcial_bultos)).setTypeface(font);
        ((TextView) popUpDialog.findViewById(R.id.tv_entrega_parcial_motivo)).setTypeface(font);
        ((TextView) popUpDialog.findViewById(R.id.et_entrega_parcial_bultos)).setTypeface(font);
        ((TextView) popUpDialog.findViewById(R.id.tv_aceptar)).setTypeface(font);
        ((TextView) popUpDialog.findViewById(R.id.tv_cerrar)).setTypeface(font);

        ((TextView) popUpDialog.findViewById(R.id.et_entrega_parcial_bultos)).setText(String.valueOf(reparto.getiBultosLeidos()));

        // The first entry is the select-a-motive prompt, which maps to no motive.
        final List<MotivoEntrParcial> listMotivos = MotivoEntrParcial.getMotivosEntrParcial(Arrays.asList(getResources().getString(R.string.seleccionar_motivo)
                , getResources().getString(R.string.falta_parcial)
                , getResources().getString(R.string.rechazado_parcial)));

        RTSpinner rtSpinnerMotivo = popUpDialog.findViewById(R.id.rtspinner_motivo_parcial);

        rtSpinnerMotivo.attachDataSource(listMotivos);
        rtSpinnerMotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Choices are matched by their displayed text against the same string resources:
                // R.string.falta_parcial gives "IncFaltaParcial", R.string.rechazado_parcial gives
                // "IncRechParcial", and anything else gives null.
                if (listMotivos.get(position).getvDes().equals(getResources().getString(R.string.falta_parcial))) {
                    strMotivoEntrParcial = "IncFaltaParcial";
                } else if (listMotivos.get(position).getvDes().equals(getResources().getString(R.string.rechazado_parcial))) {
                    strMotivoEntrParcial = "IncRechParcial";
                } else {
                    strMotivoEntrParcial = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        popUpDialog.findViewById(R.id.tv_aceptar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strBultosEntrParcial = ((TextView) popUpDialog.findViewById(R.id.et_entrega_parcial_bultos)).getText().toString();

                        // A count that Funciones.stringToInt turns into 0 or less, e.g. "0", is
                        // refused with R.string.indique_bultos before the motive is checked.
                        if (Funciones.stringToInt(strBultosEntrParcial) <= 0) {
                            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.indique_bultos));
                        } else if (strMotivoEntrParcial == null) {
                            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.seleccionar_motivo));
                        } else {
                            confirmaEntrega(false);
                        }
                    }
                });

        popUpDialog.findViewById(R.id.tv_cerrar).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closing resets both values, so the next attempt starts without a motive
                        // or count.
                        strMotivoEntrParcial = null;
                        strBultosEntrParcial = null;
                        popUpDialog.dismiss();
                    }
                });

        popUpDialog.show();
    }
}
