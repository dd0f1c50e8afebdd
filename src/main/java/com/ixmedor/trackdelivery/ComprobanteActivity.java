/*
 * Implements the screen where a delivery service is confirmed by the customer, fed by a
 * ServUrbanos passed in the launching intent under "servicio". On creation it fills up to ten
 * article unit fields from the vehicle record looked up by the service code, and either shows an
 * already stored signature in a WebView or leaves the signature pad open for a new one. The unit
 * save button writes each filled slot to SINC_SERV_ARTI_CONFORME_CLI. The signature save button
 * encodes the strokes as scaled line segments into SINC_FIRMAS_SERVICIOS and, only when that
 * insert succeeds, stores the DNI and name in SINC_SERV_COMPROBANTES and finishes with RESULT_OK.
 * All database work goes through the shared PDACliente adapters, and each step opens and closes
 * them itself.
 */
package com.ixmedor.trackdelivery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.ServArtiConformeCliUnidades;
import com.ixmedor.trackdelivery.entidades.ServUrbanos;
import com.ixmedor.trackdelivery.entidades.SincFirmasServicios;
import com.ixmedor.trackdelivery.entidades.SincServArtiConformeCli;
import com.ixmedor.trackdelivery.entidades.SincServComprobantes;
import com.ixmedor.trackdelivery.entidades.Vehiculos;
import com.ixmedor.trackdelivery.firma.SignatureView;
import com.ixmedor.trackdelivery.firma.brush.Coordenadas;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.DinaException;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Activity holding the service, the ten article slots and the signature scaling factors. Slot N
 * always pairs et_arti_conforme_cli_N, tv_arti_conforme_cli_N and artiUnidadesN, so a change to
 * one slot must be repeated in the matching load and save blocks.
 */
public class ComprobanteActivity extends DinaActivity {

    /**
     * Service read from the intent extras in onCreate; every query, log line and stored row in
     * this activity is keyed by its codes and GUIDs.
     */
    private ServUrbanos servicio;
    private EditText et_dni;
    private EditText et_nombre;
    private ImageButton btnGuardarFirma;
    private ImageButton btnBorrarFirma;
    private SignatureView signatureView;
    private TextView tv_firma;
    private WebView wvFirma;
    private EditText et_arti_conforme_cli_1;
    private EditText et_arti_conforme_cli_2;
    private EditText et_arti_conforme_cli_3;
    private EditText et_arti_conforme_cli_4;
    private EditText et_arti_conforme_cli_5;
    private EditText et_arti_conforme_cli_6;
    private EditText et_arti_conforme_cli_7;
    private EditText et_arti_conforme_cli_8;
    private EditText et_arti_conforme_cli_9;
    private EditText et_arti_conforme_cli_10;
    private TextView tv_arti_conforme_cli_1;
    private TextView tv_arti_conforme_cli_2;
    private TextView tv_arti_conforme_cli_3;
    private TextView tv_arti_conforme_cli_4;
    private TextView tv_arti_conforme_cli_5;
    private TextView tv_arti_conforme_cli_6;
    private TextView tv_arti_conforme_cli_7;
    private TextView tv_arti_conforme_cli_8;
    private TextView tv_arti_conforme_cli_9;
    private TextView tv_arti_conforme_cli_10;
    private Context context;
    /**
     * Units loaded for each article slot; a slot stays null when the vehicle has no code for that
     * article, and guardarArticulos skips null slots.
     */
    private ServArtiConformeCliUnidades artiUnidades1;
    private ServArtiConformeCliUnidades artiUnidades2;
    private ServArtiConformeCliUnidades artiUnidades3;
    private ServArtiConformeCliUnidades artiUnidades4;
    private ServArtiConformeCliUnidades artiUnidades5;
    private ServArtiConformeCliUnidades artiUnidades6;
    private ServArtiConformeCliUnidades artiUnidades7;
    private ServArtiConformeCliUnidades artiUnidades8;
    private ServArtiConformeCliUnidades artiUnidades9;
    private ServArtiConformeCliUnidades artiUnidades10;
    /**
     * Scaling factors set by calculaDivisor and used to shrink signature coordinates before they
     * are stored; both are at least 1.
     */
    private float divisorWidth;
    private float divisorHeight;
    /**
     * Receiver built in onCreate that only logs the action it receives; onPause unregisters it
     * from LocalBroadcastManager.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Builds the screen in a fixed order: read the service, set the layout, bind the views, then
     * load articles and the signature state, because those loaders write into the bound views and
     * use context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad de comprobante...");
        // The extras must carry a parcelable under "servicio"; without it this line or the next
        // one throws and the activity fails to open.
        servicio = getIntent().getExtras().getParcelable("servicio");
        LogManager.getInstance().logInfo("Codigo " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ".");
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.getSupportActionBar().setTitle(servicio.getNumServicio() + " cliente conforme");
        // context is set before any loader runs, since cargaArticulos, obtieneUnidades and the
        // save methods pass it to the database adapters.
        context = getDinaActivity().getBaseContext();
        setContentView(R.layout.activity_comprobante);
        et_nombre = findViewById(R.id.et_comprobante_nombre);
        et_dni = findViewById(R.id.et_comprobante_dni);
        TextView tv_nombre = findViewById(R.id.tv_comprobante_nombre);
        TextView tv_dni = findViewById(R.id.tv_comprobante_dni);
        signatureView = findViewById(R.id.signatureView);

        ImageButton btnGuardarArticulos = findViewById(R.id.accion_guardar_articulos);
        btnGuardarFirma = findViewById(R.id.accion_guardar_firma);
        btnBorrarFirma = findViewById(R.id.accion_borrar_firma);

        wvFirma = findViewById(R.id.wv_firma_servicio);
        et_arti_conforme_cli_1 = findViewById(R.id.et_arti_conforme_cli_1);
        et_arti_conforme_cli_2 = findViewById(R.id.et_arti_conforme_cli_2);
        et_arti_conforme_cli_3 = findViewById(R.id.et_arti_conforme_cli_3);
        et_arti_conforme_cli_4 = findViewById(R.id.et_arti_conforme_cli_4);
        et_arti_conforme_cli_5 = findViewById(R.id.et_arti_conforme_cli_5);
        et_arti_conforme_cli_6 = findViewById(R.id.et_arti_conforme_cli_6);
        et_arti_conforme_cli_7 = findViewById(R.id.et_arti_conforme_cli_7);
        et_arti_conforme_cli_8 = findViewById(R.id.et_arti_conforme_cli_8);
        et_arti_conforme_cli_9 = findViewById(R.id.et_arti_conforme_cli_9);
        et_arti_conforme_cli_10 = findViewById(R.id.et_arti_conforme_cli_10);
        tv_arti_conforme_cli_1 = findViewById(R.id.tv_arti_conforme_cli_1);
        tv_arti_conforme_cli_2 = findViewById(R.id.tv_arti_conforme_cli_2);
        tv_arti_conforme_cli_3 = findViewById(R.id.tv_arti_conforme_cli_3);
        tv_arti_conforme_cli_4 = findViewById(R.id.tv_arti_conforme_cli_4);
        tv_arti_conforme_cli_5 = findViewById(R.id.tv_arti_conforme_cli_5);
        tv_arti_conforme_cli_6 = findViewById(R.id.tv_arti_conforme_cli_6);
        tv_arti_conforme_cli_7 = findViewById(R.id.tv_arti_conforme_cli_7);
        tv_arti_conforme_cli_8 = findViewById(R.id.tv_arti_conforme_cli_8);
        tv_arti_conforme_cli_9 = findViewById(R.id.tv_arti_conforme_cli_9);
        tv_arti_conforme_cli_10 = findViewById(R.id.tv_arti_conforme_cli_10);
        tv_firma = findViewById(R.id.tv_firma);
        // The same keyboard filter from Funciones is applied to the name, the DNI and all ten unit
        // fields.
        et_nombre.setFilters(Funciones.getFiltroKeyboard());
        et_dni.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_1.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_2.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_3.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_4.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_5.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_6.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_7.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_8.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_9.setFilters(Funciones.getFiltroKeyboard());
        et_arti_conforme_cli_10.setFilters(Funciones.getFiltroKeyboard());
        // Articles are loaded before compruebaFirma, and both run after all views have been found,
        // since each one changes their text, hint, enabled state or visibility.
        cargaArticulos();
        compruebaFirma();
        // The font is read from the app assets and applied to both inputs and the labels; the ten
        // unit inputs keep their layout font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        et_nombre.setTypeface(typeface);
        et_dni.setTypeface(typeface);
        tv_nombre.setTypeface(typeface);
        tv_dni.setTypeface(typeface);
        tv_arti_conforme_cli_1.setTypeface(typeface);
        tv_arti_conforme_cli_2.setTypeface(typeface);
        tv_arti_conforme_cli_3.setTypeface(typeface);
        tv_arti_conforme_cli_4.setTypeface(typeface);
        tv_arti_conforme_cli_5.setTypeface(typeface);
        tv_arti_conforme_cli_6.setTypeface(typeface);
        tv_arti_conforme_cli_7.setTypeface(typeface);
        tv_arti_conforme_cli_8.setTypeface(typeface);
        tv_arti_conforme_cli_9.setTypeface(typeface);
        tv_arti_conforme_cli_10.setTypeface(typeface);
        // Each listener factory returns a new anonymous listener that reads the activity fields
        // when it is clicked, not when it is built.
        btnGuardarArticulos.setOnClickListener(guardarArticulos());
        btnGuardarFirma.setOnClickListener(guardaFirma());
        btnBorrarFirma.setOnClickListener(borrarFirma());
        // Touches on the pad are forwarded to the view's own handler so the strokes are recorded
        // into the coordinate list read by guardaFirma.
        signatureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                signatureView.onTouchEvent(event);
                // Returning false tells the framework the listener did not consume the event, so
                // it goes on to dispatch the event to the view's onTouchEvent as well.
                return false;
            }
        });
        // The divisors are fixed once here from the screen size, before any click can reach
        // guardaFirma.
        calculaDivisor();
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the log-only receiver from the local broadcast manager before the usual pause
     * handling.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * A non-blank signer name on the service means the receipt was already taken, so the screen
     * switches to read-only: the stored signature image is loaded, the signer row, buttons and pad
     * are hidden, and DNI and name are shown as text. A null or whitespace-only name leaves the
     * layout as inflated, ready for a new signature.
     */
    private void compruebaFirma() {
        if (servicio.getvNomComprServ() != null && !servicio.getvNomComprServ().trim().equals("")) {
            cargaFirma(servicio.getuGuidServ());
            // Hiding the signer row and both buttons means neither guardaFirma nor borrarFirma can
            // be triggered on an already signed service.
            findViewById(R.id.ll_fila_firmante).setVisibility(View.GONE);
            tv_firma.setVisibility(View.VISIBLE);
            tv_firma.setText("DNI: " + servicio.getvDniComprServ() + "     Nombre: " + servicio.getvNomComprServ());
            btnGuardarFirma.setVisibility(View.GONE);
            btnBorrarFirma.setVisibility(View.GONE);
            signatureView.setVisibility(View.GONE);
            wvFirma.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Looks up the vehicle by the service code and, for each of its ten article codes, fills the
     * matching slot with the stored units and the article description. A blank or null code
     * disables the slot's input and label and leaves its artiUnidades field null. When no vehicle
     * is found nothing is changed, all slots keep their layout state and the save button stores
     * nothing.
     */
    private void cargaArticulos() {
        Vehiculos vehiculo = Vehiculos.getVehiculo(context, servicio.getvCodServ());
        if (vehiculo != null) {
            if (vehiculo.getvCodArti1() != null && !vehiculo.getvCodArti1().trim().equals("")) {
                artiUnidades1 = obtieneUnidades(vehiculo.getvCodArti1(), vehiculo.getDesArticulo(this, 1));
                // The units are shown as the decimal string of the integer count, for example 3
                // becomes "3"; a slot with nothing stored shows "0".
                et_arti_conforme_cli_1.setText(String.valueOf(artiUnidades1.getfUnidades()));
                // The description goes to the label's hint, not its text, so it only shows while
                // that label has no text.
                tv_arti_conforme_cli_1.setHint(artiUnidades1.getvDesArti());
                // Puts the cursor after the last digit so typing appends to the loaded value.
                et_arti_conforme_cli_1.setSelection(et_arti_conforme_cli_1.getText().length());
                // The listener ignores whether focus is gained or lost; whenever the field holds
                // exactly "0" it is emptied, so a user tapping a zero slot can type the count
                // directly, while "00" or "3" stay as they are.
                et_arti_conforme_cli_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (et_arti_conforme_cli_1.getText().toString().equals("0")) {
                            et_arti_conforme_cli_1.setText("");
                        }
                    }
                });
            } else {
                // Disabled slots keep a null artiUnidades1, which is what makes guardarArticulos
                // skip them.
                et_arti_conforme_cli_1.setEnabled(false);
                tv_arti_conforme_cli_1.setEnabled(false);
            }
            if (vehiculo.getvCodArti2() != null && !vehiculo.getvCodArti2().trim().equals("")) {
                artiUnidades2 = obtieneUnidades(vehiculo.getvCodArti2(), vehiculo.getDesArticulo(this, 2));
                et_arti_conforme_cli_2.setText(String.valueOf(artiUnidades2.getfUnidades()));
                tv_arti_conforme_cli_2.setHint(artiUnidades2.getvDesArti());
                et_arti_conforme_cli_2.setSelection(et_arti_conforme_cli_2.getText().length());
                et_arti_conforme_cli_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (et_arti_conforme_cli_2.getText().toString().equals("0")) {
                            et_arti_conforme_cli_2.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_2.setEnabled(false);
                tv_arti_conforme_cli_2.setEnabled(false);
            }
            if (vehiculo.getvCodArti3() != null && !vehiculo.getvCodArti3().trim().equals("")) {
                artiUnidades3 = obtieneUnidades(vehiculo.getvCodArti3(), vehiculo.getDesArticulo(this, 3));
                et_arti_conforme_cli_3.setText(String.valueOf(artiUnidades3.getfUnidades()));
                tv_arti_conforme_cli_3.setHint(artiUnidades3.getvDesArti());
                et_arti_conforme_cli_3.setSelection(et_arti_conforme_cli_3.getText().length());
                et_arti_conforme_cli_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (et_arti_conforme_cli_3.getText().toString().equals("0")) {
                            et_arti_conforme_cli_3.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_3.setEnabled(false);
                tv_arti_conforme_cli_3.setEnabled(false);
            }
            if (vehiculo.getvCodArti4() != null && !vehiculo.getvCodArti4().trim().equals("")) {
                artiUnidades4 = obtieneUnidades(vehiculo.getvCodArti4(), vehiculo.getDesArticulo(this, 4));
                et_arti_conforme_cli_4.setText(String.valueOf(artiUnidades4.getfUnidades()));
                tv_arti_conforme_cli_4.setHint(artiUnidades4.getvDesArti());
                et_arti_conforme_cli_4.setSelection(et_arti_conforme_cli_4.getText().length());
                et_arti_conforme_cli_4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (et_arti_conforme_cli_4.getText().toString().equals("0")) {
                            et_arti_conforme_cli_4.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_4.setEnabled(false);
                tv_arti_conforme_cli_4.setEnabled(false);
            }
            if (vehiculo.getvCodArti5() != null && !vehiculo.getvCodArti5().trim().equals("")) {
                artiUnidades5 = obtieneUnidades(vehiculo.getvCodArti5(), vehiculo.getDesArticulo(this, 5));
                et_arti_conforme_cli_5.setText(String.valueOf(artiUnidades5.getfUnidades()));
                tv_arti_conforme_cli_5.setHint(artiUnidades5.getvDesArti());
                et_arti_conforme_cli_5.setSelection(et_arti_conforme_cli_5.getText().length());
                et_arti_conforme_cli_5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (et_arti_conforme_cli_5.getText().toString().equals("0")) {
                            et_arti_conforme_cli_5.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_5.setEnabled(false);
                tv_arti_conforme_cli_5.setEnabled(false);
            }
            if (vehiculo.getvCodArti6() != null && !vehiculo.getvCodArti6().trim().equals("")) {
                artiUnidades6 = obtieneUnidades(vehiculo.getvCodArti6(), vehiculo.getDesArticulo(this, 6));
                et_arti_conforme_cli_6.setText(String.valueOf(artiUnidades6.getfUnidades()));
                tv_arti_conforme_cli_6.setHint(artiUnidades6.getvDesArti());
                et_arti_conforme_cli_6.setSelection(et_arti_conforme_cli_6.getText().length());
                et_arti_conforme_cli_6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (et_arti_conforme_cli_6.getText().toString().equals("0")) {
                            et_arti_conforme_cli_6.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_6.setEnabled(false);
                tv_arti_conforme_cli_6.setEnabled(false);
            }
            if (vehiculo.getvCodArti7() != null && !vehiculo.getvCodArti7().trim().equals("")) {
                artiUnidades7 = obtieneUnidades(vehiculo.getvCodArti7(), vehiculo.getDesArticulo(this, 7));
                et_arti_conforme_cli_7.setText(String.valueOf(artiUnidades7.getfUnidades()));
                tv_arti_conforme_cli_7.setHint(artiUnidades7.getvDesArti());
                et_arti_conforme_cli_7.setSelection(et_arti_conforme_cli_7.getText().length());
                et_arti_conforme_cli_7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (et_arti_conforme_cli_7.getText().toString().equals("0")) {
                            et_arti_conforme_cli_7.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_7.setEnabled(false);
                tv_arti_conforme_cli_7.setEnabled(false);
            }
            if (vehiculo.getvCodArti8() != null && !vehiculo.getvCodArti8().trim().equals("")) {
                artiUnidades8 = obtieneUnidades(vehiculo.getvCodArti8(), vehiculo.getDesArticulo(this, 8));
                et_arti_conforme_cli_8.setText(String.valueOf(artiUnidades8.getfUnidades()));
                tv_arti_conforme_cli_8.setHint(artiUnidades8.getvDesArti());
                et_arti_conforme_cli_8.setSelection(et_arti_conforme_cli_8.getText().length());
                et_arti_conforme_cli_8.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (et_arti_conforme_cli_8.getText().toString().equals("0")) {
                            et_arti_conforme_cli_8.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_8.setEnabled(false);
                tv_arti_conforme_cli_8.setEnabled(false);
            }
            if (vehiculo.getvCodArti9() != null && !vehiculo.getvCodArti9().trim().equals("")) {
                artiUnidades9 = obtieneUnidades(vehiculo.getvCodArti9(), vehiculo.getDesArticulo(this, 9));
                et_arti_conforme_cli_9.setText(String.valueOf(artiUnidades9.getfUnidades()));
                tv_arti_conforme_cli_9.setHint(artiUnidades9.getvDesArti());
                et_arti_conforme_cli_9.setSelection(et_arti_conforme_cli_9.getText().length());
                et_arti_conforme_cli_9.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (et_arti_conforme_cli_9.getText().toString().equals("0")) {
                            et_arti_conforme_cli_9.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_9.setEnabled(false);
                tv_arti_conforme_cli_9.setEnabled(false);
            }
            if (vehiculo.getvCodArti10() != null && !vehiculo.getvCodArti10().trim().equals("")) {
                artiUnidades10 = obtieneUnidades(vehiculo.getvCodArti10(), vehiculo.getDesArticulo(this, 10));
                et_arti_conforme_cli_10.setText(String.valueOf(artiUnidades10.getfUnidades()));
                tv_arti_conforme_cli_10.setHint(artiUnidades10.getvDesArti());
                et_arti_conforme_cli_10.setSelection(et_arti_conforme_cli_10.getText().length());
                et_arti_conforme_cli_10.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (et_arti_conforme_cli_10.getText().toString().equals("0")) {
                            et_arti_conforme_cli_10.setText("");
                        }
                    }
                });
            } else {
                et_arti_conforme_cli_10.setEnabled(false);
                tv_arti_conforme_cli_10.setEnabled(false);
            }
        }
    }

    /**
     * Saves each loaded slot in order 1 to 10, converting the typed text with
     * Funciones.stringToInt and pairing it with the slot's service, article and GUID. A
     * DinaException from any slot stops the loop: earlier slots stay written, later ones are not
     * tried, and the error toast shows that slot's message instead of the success toast.
     */
    private View.OnClickListener guardarArticulos() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Both checks are needed: the slot must have been filled by cargaArticulos and
                    // must carry a service code to key the row.
                    if (artiUnidades1 != null && artiUnidades1.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_1.getText().toString()), artiUnidades1.getvCodServ(), artiUnidades1.getvCodArti(), artiUnidades1.getuGuid());
                    }
                    if (artiUnidades2 != null && artiUnidades2.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_2.getText().toString()), artiUnidades2.getvCodServ(), artiUnidades2.getvCodArti(), artiUnidades2.getuGuid());
                    }
                    if (artiUnidades3 != null && artiUnidades3.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_3.getText().toString()), artiUnidades3.getvCodServ(), artiUnidades3.getvCodArti(), artiUnidades3.getuGuid());
                    }
                    if (artiUnidades4 != null && artiUnidades4.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_4.getText().toString()), artiUnidades4.getvCodServ(), artiUnidades4.getvCodArti(), artiUnidades4.getuGuid());
                    }
                    if (artiUnidades5 != null && artiUnidades5.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_5.getText().toString()), artiUnidades5.getvCodServ(), artiUnidades5.getvCodArti(), artiUnidades5.getuGuid());
                    }
                    if (artiUnidades6 != null && artiUnidades6.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_6.getText().toString()), artiUnidades6.getvCodServ(), artiUnidades6.getvCodArti(), artiUnidades6.getuGuid());
                    }
                    if (artiUnidades7 != null && artiUnidades7.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_7.getText().toString()), artiUnidades7.getvCodServ(), artiUnidades7.getvCodArti(), artiUnidades7.getuGuid());
                    }
                    if (artiUnidades8 != null && artiUnidades8.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_8.getText().toString()), artiUnidades8.getvCodServ(), artiUnidades8.getvCodArti(), artiUnidades8.getuGuid());
                    }
                    if (artiUnidades9 != null && artiUnidades9.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_9.getText().toString()), artiUnidades9.getvCodServ(), artiUnidades9.getvCodArti(), artiUnidades9.getuGuid());
                    }
                    if (artiUnidades10 != null && artiUnidades10.getvCodServ() != null) {
                        guardaArticulo(Funciones.stringToInt(et_arti_conforme_cli_10.getText().toString()), artiUnidades10.getvCodServ(), artiUnidades10.getvCodArti(), artiUnidades10.getuGuid());
                    }
                    // Reached only when every loaded slot was saved without an exception.
                    FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), "Unidades guardadas");
                } catch (DinaException e) {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), e.getMessage());
                }
            }
        };
    }

    /**
     * Upserts one row of confirmed units keyed by article and service code. Every call generates a
     * fresh upper-case random UUID for U_GUID, and that value is part of the update too, so an
     * existing row gets a new U_GUID each time it is saved. Any exception inside, including the
     * one thrown for a failed insert, is caught below and replaced by a DinaException with the
     * "Error guardando" message, which is the text the caller shows.
     */
    private void guardaArticulo(int unidades, String vCodServ, String vCodArti, String uGuid) throws DinaException {
        try {

            LogManager.getInstance().logInfo("Guardando art\u00edculo...");
            PDACliente.getInstanceDBAdapter(context).open(true);
            ContentValues values = new ContentValues();
            // UUID.randomUUID gives a new value on each call, upper-cased with the default locale.
            values.put(SincServArtiConformeCli.U_GUID, UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
            values.put("V_COD_SERV", vCodServ);
            values.put("V_COD_ARTI", vCodArti);
            values.put("F_UNIDADES", unidades);
            Cursor cursor;
            // Whether to update or insert depends on the article and service codes, and the
            // update selects its row by the same codes.
            cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_SERV_ARTI_CONFORME_CLI WHERE V_COD_ARTI = " + sqlLiteral(vCodArti) + " AND V_COD_SERV = " + sqlLiteral(vCodServ));
            // Any matching row selects the update path; an empty result or a null cursor selects
            // the insert path.
            if (cursor != null && cursor.getCount() > 0) {
                // A result of -1 from the update is only logged; no exception is raised, so the
                // caller still reports success.
                if (PDACliente.getInstanceDBAdapter(context).update("SINC_SERV_ARTI_CONFORME_CLI", values, "V_COD_ARTI = ? AND V_COD_SERV = ?", new String[]{vCodArti, vCodServ}) != -1) {
                    LogManager.getInstance().logInfo("Se ha actualizado el articulo " + uGuid + ", " + vCodArti + ".");
                } else {
                    LogManager.getInstance().logInfo("No se ha podido actualizar el articulo " + uGuid + ", " + vCodArti + ".");
                }
            } else {
                // A -1 from insert is treated as failure; the cursor is closed first because the
                // throw skips the close further down.
                if (PDACliente.getInstanceDBAdapter(context).insert("SINC_SERV_ARTI_CONFORME_CLI", null, values) == -1) {
                    LogManager.getInstance().logInfo("No se ha podido guardar las unidades " + uGuid + ", " + vCodArti + ".");
                    if (cursor != null) {
                        cursor.close();
                    }
                    // This exception does not reach the caller as is; the surrounding catch logs
                    // it and throws a new DinaException with a different message.
                    throw new DinaException("No se ha podido guardar las unidades del art\u00edculo " + vCodArti);
                } else {
                    LogManager.getInstance().logInfo("Guardado el articulo " + uGuid + ", " + vCodArti);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // The caught exception is logged with its stack, then a DinaException naming only the
            // article code is thrown to guardarArticulos.
            LogManager.getInstance().logError("No se ha podido guardar las unidades " + uGuid + ", " + vCodArti + ". ", e);
            throw new DinaException("Error guardando las unidades del art\u00edculo " + vCodArti);
        }
    }

    /**
     * Turns a value into a quoted SQL string literal for the queries built by concatenation in
     * this class. String.valueOf turns null into the text "null", so a null code matches the
     * literal string, never SQL NULL. Inner single quotes are doubled, for example O'Neil becomes
     * 'O''Neil'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns the units for one article of this service, preferring a locally saved value. The
     * first SELECT reads SINC_SERV_ARTI_CONFORME_CLI; the second reads SERV_ARTI_CONFORME_CLI only
     * when no row exists in the first table for the same pair, so once guardaArticulo has written
     * a count it shadows the other table. With no row in either table, or a null cursor, the
     * result carries 0 units.
     */
    private ServArtiConformeCliUnidades obtieneUnidades(String vCodArti, String vDesArti) {
        PDACliente.getInstanceDBAdapter(context).open(false);
        // Both codes are escaped once and reused in the three WHERE clauses of the union.
        String codServ = sqlLiteral(servicio.getvCodServ());
        String codArti = sqlLiteral(vCodArti);
        Cursor cursor = PDACliente.getInstanceDBAdapter(context).query("Select F_UNIDADES from SINC_SERV_ARTI_CONFORME_CLI " +
                "where V_COD_SERV = " + codServ + " and V_COD_ARTI = " + codArti + " UNION ALL " +
                "Select F_UNIDADES from SERV_ARTI_CONFORME_CLI " +
                "where V_COD_SERV = " + codServ + " and V_COD_ARTI = " + codArti + "  and not exists (" +
                "select V_COD_ARTI from SINC_SERV_ARTI_CONFORME_CLI where V_COD_SERV = " + codServ + " and V_COD_ARTI = " + codArti + ") ");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only the first row is read; if the first table held several rows for the pair, the
            // others are ignored.
            int unidades = cursor.getInt(cursor.getColumnIndex("F_UNIDADES"));
            cursor.close();
            return new ServArtiConformeCliUnidades(vCodArti, vDesArti, servicio.getvCodServ(), unidades);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return new ServArtiConformeCliUnidades(vCodArti, vDesArti, servicio.getvCodServ(), 0);
        }
    }

    /**
     * After the usual teardown the DNI and name fields are emptied.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        et_dni.setText("");
        et_nombre.setText("");
    }

    /**
     * Derives the coordinate divisors from the screen size in pixels against base sizes of 240
     * wide by 320 high. The division is integer before .7 is added, so a 720 x 1280 screen gives
     * 720/240 = 3 and 1280/320 = 4, hence divisorWidth 3.7 and divisorHeight 4.7.
     */
    private void calculaDivisor() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // Screens at or below 240 wide or 320 high keep a divisor of 1, so their coordinates are
        // stored unscaled.
        divisorHeight = 1;
        divisorWidth = 1;
        if (height > 320) {
            // A height of 400 gives 400/320 = 1, then 1.7; only whole multiples of 320 raise the
            // integer part.
            divisorHeight = (float) (height / 320 + .7);
        }
        if (width > 240) {
            divisorWidth = (float) (width / 240 + .7);
        }
    }

    /**
     * Loads the stored signature image into the WebView from a URL template kept in the VAR_GEN
     * table of the GPS positions adapter under the name URLImgFirmaServ. Any error is only logged,
     * leaving the WebView empty, and the adapter is closed in every case.
     */
    private void cargaFirma(final String uGuidServ) {
        try {
            String url = "";
            // This read goes through the positions adapter, not the main one used elsewhere in the
            // class, and is paired with the close in the finally block.
            PDACliente.getInstanceDBAdapterPosicionesGPS(context).openForThread(false);
            Cursor cursor = PDACliente.getInstanceDBAdapterPosicionesGPS(context).query(true, "VAR_GEN", new String[]{"V_VALOR"}, "V_NOM = 'URLImgFirmaServ'", null, null, null, null, null);
            // When no template row is found url stays empty and the placeholder replacement below
            // has nothing to act on.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                url = cursor.getString(cursor.getColumnIndex("V_VALOR"));
                cursor.close();
            }
            // The {GUID} placeholder is replaced by the service GUID with its braces removed, so a
            // GUID written as {AB-12} is inserted as AB-12. A null GUID throws here and ends up in
            // the catch below.
            url = url.replace("{GUID}", uGuidServ.replace("{", "").replace("}", ""));
            LogManager.getInstance().logInfo("Abriendo firma " + url + " del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + "...");
            wvFirma.loadUrl(url);
            LogManager.getInstance().logInfo("Hecho, abierta firma " + url + " del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ".");
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido cargar la firma del servicio " + uGuidServ + ". ", e);
        } finally {
            // Closing in finally keeps the adapter from staying open after a failed query or load.
            PDACliente.getInstanceDBAdapterPosicionesGPS(context).close();
        }
    }

    /**
     * Clears the pad after a vibration; the coordinate list read by guardaFirma comes from the
     * pad, so it is emptied through reset as well.
     */
    private View.OnClickListener borrarFirma() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManager.getInstance().logInfo("Borrando firma comprobante...");
                Vibrate.execute();
                signatureView.reset();
                LogManager.getInstance().logInfo("Hecho, borrada firma comprobante.");
            }
        };
    }

    /**
     * Turns the pad strokes into text, stores them as the service signature and then the receipt.
     * Nothing is stored when the pad returns no points. When a signature row already exists for
     * the service GUID, the click only closes the database, with no message and no receipt. Only a
     * successful signature insert leads on to guardaComprobante.
     */
    private View.OnClickListener guardaFirma() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManager.getInstance().logInfo("Guardando firma...");
                Vibrate.execute();
                List<Coordenadas> coordenadas;
                coordenadas = signatureView.getCoordenadas();
                // A null or empty coordinate list means nothing was drawn, which falls through to
                // the "No se ha realizado la firma" error.
                if (coordenadas != null && coordenadas.size() > 0) {
                    boolean hayFirma = false;
                    String firma = "";
                    // Index 0 only serves as the start of the first segment; each later point i
                    // yields one segment from point i-1 to point i.
                    for (int i = 0; i < coordenadas.size(); i++) {
                        if (i != 0) {
                            // A point whose rounded x or y is -1 marks a break between strokes.
                            // The extra increment skips the point after it as an end point too, so
                            // no segment joins the marker to its neighbours and the point after
                            // the marker becomes the start of the next stroke.
                            if (Math.round(coordenadas.get(i).getX()) == -1 || Math.round(coordenadas.get(i).getY()) == -1) {
                                i++;
                            } else {
                                // Each segment becomes a line "x1 y1 x2 y2" of rounded, scaled
                                // values. With divisors 3.7 and 4.7, points (100, 200) and (110,
                                // 210) give 100/3.7 = 27.03 rounded to 27, 200/4.7 = 42.55 to 43,
                                // 110/3.7 = 29.73 to 30 and 210/4.7 = 44.68 to 45, so the line is
                                // "27 43 30 45".
                                firma += Math.round(coordenadas.get(i - 1).getX() / divisorWidth) + " " + Math.round(coordenadas.get(i - 1).getY() / divisorHeight) + " " + Math.round(coordenadas.get(i).getX() / divisorWidth) + " " + Math.round(coordenadas.get(i).getY() / divisorHeight) + "\n";
                            }
                        }
                    }
                    try {
                        // The database is opened here and closed later in whichever branch runs,
                        // so it stays open between the lookup and the insert.
                        PDACliente.getInstanceDBAdapter(context).open(true);
                        // Existing signatures are found by the service GUID, the same value later
                        // stored as U_GUID.
                        Cursor cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_FIRMAS_SERVICIOS WHERE " + SincFirmasServicios.U_GUID + " = " + sqlLiteral(servicio.getuGuidServ()));
                        if (cursor != null) {
                            cursor.moveToFirst();
                            // For an empty cursor isAfterLast is already true, so hayFirma only
                            // becomes true when at least one row exists.
                            while (!cursor.isAfterLast()) {
                                hayFirma = true;
                                cursor.moveToNext();
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        LogManager.getInstance().logError("No se ha podido comprobar si el servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + " tiene firma.");
                    }
                    // If the lookup itself threw, hayFirma is still false and the code goes on to
                    // insert.
                    if (hayFirma) {
                        try {
                            PDACliente.getInstanceDBAdapter(context).close();
                        } catch (Exception e) {
                            LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos.");
                        }
                    } else {
                        try {
                            ContentValues values = new ContentValues();
                            // The signature row is keyed by the service GUID, which is also how
                            // guardaComprobante finds receipts.
                            values.put(SincFirmasServicios.U_GUID, servicio.getuGuidServ());
                            values.put("T_FIRMA", firma);
                            // The insert result is kept before closing so the close can happen
                            // whatever the outcome.
                            long id = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS_SERVICIOS", null, values);
                            try {
                                PDACliente.getInstanceDBAdapter(context).close();
                            } catch (Exception e) {
                                LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos.");
                            }
                            if (id == -1) {
                                LogManager.getInstance().logInfo("No se ha podido guardar la firma del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ".");
                                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido guardar la firma");
                            } else {
                                // The receipt is only written once the signature row exists, which
                                // ties each receipt to a stored signature.
                                guardaComprobante();
                            }
                        } catch (Exception e) {
                            LogManager.getInstance().logError("No se ha podido guardar la firma del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ". ", e);
                            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar la firma del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ());
                        }
                    }
                } else {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha realizado la firma");
                    LogManager.getInstance().logInfo("No se ha realizado la firma del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ".");
                }
            }
        };
    }

    /**
     * Stores the receipt with the typed DNI and name unless one already exists for the service
     * GUID, then signals pending sync and closes the screen. The existence check and the insert
     * each open and close the main adapter. If the check throws, the flag stays false and the
     * insert is still tried; an existing receipt only logs a warning and keeps the screen open.
     */
    private void guardaComprobante() {
        LogManager.getInstance().logInfo("Guardando comprobante del servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + "...");
        boolean tieneComprobante = false;
        try {
            // Opened with false for the lookup, as in obtieneUnidades, and with true before the
            // insert below, as in the other writes.
            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_SERV_COMPROBANTES WHERE " + SincServComprobantes.U_GUID + " = " + sqlLiteral(servicio.getuGuidServ()));
            if (cursor != null) {
                cursor.moveToFirst();
                // Counts nothing; the flag only records whether at least one row was found, since
                // an empty cursor is already after last.
                while (!cursor.isAfterLast()) {
                    tieneComprobante = true;
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido comprobar si servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + " tiene comprobantes.");
        } finally {
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception e) {
                LogManager.getInstance().logError("", e);
            }
        }
        if (!tieneComprobante) {
            try {
                PDACliente.getInstanceDBAdapter(context).open(true);
                ContentValues values = new ContentValues();
                values.put(SincServComprobantes.U_GUID, servicio.getuGuidServ());
                // Both values go through Funciones.getFormatString before storage, and they are
                // read into the ContentValues before the fields are emptied.
                values.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString()));
                values.put("V_NOM", Funciones.getFormatString(et_nombre.getText().toString()));
                // Emptying the fields here happens before the insert and regardless of its result.
                et_dni.setText("");
                et_nombre.setText("");
                // The adapter is closed right after the insert; the result is checked afterwards.
                long id = PDACliente.getInstanceDBAdapter(context).insert("SINC_SERV_COMPROBANTES", null, values);
                PDACliente.getInstanceDBAdapter(context).close();
                if (id != -1) {
                    LogManager.getInstance().logDebug("Se ha a\u00f1adido el comprobante al servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ".");
                    // Sets the global flag that sync work is pending, then returns RESULT_OK to
                    // the caller and closes the activity.
                    Constantes.AVISA_SINC_PEND = true;
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the activity stays open and only an error toast is shown.
                    LogManager.getInstance().logError("No se ha podido a\u00f1adir el comprobante del servicio " + servicio.getuGuidServ() + ".");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido guardar el comprobante");
                }
            } catch (Exception e) {
                LogManager.getInstance().logError("No se ha podido marcar como realizado el servicio urbano " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + ". ", e);
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar el comprobante " + " " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ());
            }
        } else {
            // An existing receipt leaves the activity open with only a log entry; the user gets no
            // message.
            LogManager.getInstance().logWarning("El servicio " + servicio.getNumServicio() + " - " + servicio.getuGuid() + " - " + servicio.getuGuidServ() + " ya tiene un comprobante.");
        }
    }

    /**
     * Only the default handling runs; the stored service is not replaced by the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
