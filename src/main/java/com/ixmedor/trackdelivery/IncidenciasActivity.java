/*
 * Lets the user record an incident against the delivery (Envios) or pickup (Recogidas) passed in
 * the launching intent. It lists incident types from the local TIPO_INCIDENCIAS table, which can
 * be filtered by code or description. A tap on a type passes through a PIN, failed-pickup reason,
 * agreed date/time or call-log check before incidentarReparto asks for confirmation. Photos from
 * the camera are resized, saved in the entity's image directory and paired with an observation
 * text. On confirmation one row goes to the pending-sync incident table, the parent row is
 * flagged, each photo is linked in DETALLE_INCIDENCIAS and the activity finishes with RESULT_OK.
 * The fields strDescripcion, strFechaHoraConcertada and boLlamadaVerificada carry the user's
 * choices into that insert.
 */
package com.ixmedor.trackdelivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.adapters.FiltrosAdapter;
import com.ixmedor.trackdelivery.adapters.MotivosIncidenciasAdapter;
import com.ixmedor.trackdelivery.adapters.TiposIncidenciasAdapter;
import com.ixmedor.trackdelivery.entidades.Entidad;
import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.entidades.SincEnviosIncidencia;
import com.ixmedor.trackdelivery.entidades.SincRecogidasIncidencia;
import com.ixmedor.trackdelivery.entidades.TipoIncidencias;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.entidades.VarGenMotIncRecFallida;
import com.ixmedor.trackdelivery.listeners.CoordenadasListener;
import com.ixmedor.trackdelivery.task.ReenviaPinRepTask;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Extends DinaActivity, which supplies getDinaActivity(), getConfiguracion() and the static
 * activity reference passed to the permission helper.
 */
public class IncidenciasActivity extends DinaActivity {

    /**
     * Its onReceive only logs the received action; onPause unregisters it from
     * LocalBroadcastManager.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Delivery or pickup being incidented, read from the "reparto" extra; its runtime class
     * (Envios or Recogidas) selects the tables, the image directory and the phone field used
     * below.
     */
    private Entidad reparto;
    private ListView lv_incidencias;
    /**
     * Type remembered when incidentarReparto stops for a mandatory observation, so accepting the
     * description panel can resume with it; null until then.
     */
    private TipoIncidencias tipoIncidenciaSeleccionada;
    /**
     * Value of the "tipoIncidencias" extra: "E" limits the list to types applicable to deliveries,
     * and any other value limits it to pickups.
     */
    private String tipo;
    private ImageButton ib_aceptar_observaiones_incidencias;
    private ImageButton ib_cancelar_observaiones_incidencias;

    // Campos para filtros
    private LinearLayout llCapaFiltros;
    /**
     * Confirmation dialog built by the last incidentarReparto call; aceptarObservacionesIncidencia
     * shows it again when the "fotoGPS" extra is set.
     */
    private AlertDialog.Builder alertCrearIncidencia;
    protected EditText et_filtro;
    /**
     * Group titles for the filter list; verCapaFiltros fills it with the single "Filtrar por"
     * group.
     */
    protected ArrayList<String> filtros;
    private EditText et_descripcion_incidencia;
    private EditText et_observaciones_incidencias;
    private ImageButton ib_aceptar_descripcion_incidencia;
    private ImageButton ib_cancelar_descripcion_incidencia;
    private LinearLayout ll_fotos_incidencias;
    private LinearLayout ll_observaciones_incidencias;
    private HorizontalScrollView hsv_fotos_incidencias;
    /**
     * File names of accepted photos. Entry i is paired with entry i of observacionesIncidencias
     * when the detail rows are inserted, and onBackPressed deletes these files.
     */
    private List<String> nombreImagenes;
    /**
     * Observation texts, one appended each time the photo observation panel is accepted.
     */
    private List<String> observacionesIncidencias;
    private String fileName;
    /**
     * Child labels per filter group: campos[0][0] holds the code label and campos[0][1] the
     * description label, each in its own one-item list.
     */
    protected ArrayList<ArrayList<ArrayList<String>>> campos;
    private String strCampoFiltrado;
    /**
     * Trimmed text typed in the description panel or taken from a failed-pickup reason; it is
     * written to V_OBS and checked by incidentarReparto for types that require an observation.
     */
    private String strDescripcion;
    private Configuracion cfg;
    /**
     * Coordinates as decimal strings, filled just before the insert from the live fix or from the
     * configuration's stored values.
     */
    private String strLatitud;
    private String strLongitud;
    /**
     * Camera output file, whose name gets a random part from createTempFile, or a file written
     * from the camera's inline thumbnail; it is deleted once the resized copy has been written.
     */
    private File imagenTemp;
    /**
     * Final resized photo, named strNombreImagen plus ".jpeg".
     */
    private File imagen;
    /**
     * Timestamp in yyyyMMddHHmmss form taken when the camera is launched; it is both the temp file
     * prefix and the final photo name.
     */
    private String strNombreImagen;
    /**
     * Labels shown as filter fields; getCampo maps them back to the V_COD and V_DES columns.
     */
    private static final String V_COD = "Código";
    private static final String V_DES = "Descripción";
    /**
     * Agreed date and time as "dd/MM/yyyy HH:mm", or empty; reset on each list tap and written to
     * D_FEC_HORA_CONCERT.
     */
    private String strFechaHoraConcertada;
    private Dialog popUpDialogFechaConcertada;
    /**
     * True only when verificaLlamada found a matching call today; reset on each list tap and
     * written to B_LLAMADA_VERIFICADA.
     */
    private boolean boLlamadaVerificada;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LogManager.getInstance().logInfo("Abriendo la getDinaActivity() de incidencias...");

        setContentView(R.layout.activity_incidencias);
        cfg = getConfiguracion();
        // getExtras() must be non-null here. Every branch needs reparto, and the list query in
        // getTiposIncidenciasMostrar needs tipo.
        reparto = (Entidad) getIntent().getExtras().get("reparto");
        tipo = getIntent().getExtras().getString("tipoIncidencias");

        // Both lists start empty, so onBackPressed, aceptarObservacionesIncidencia and the insert
        // loop can use them without null checks.
        nombreImagenes = new ArrayList<>();
        observacionesIncidencias = new ArrayList<>();

        // Cargando la listView con las incidencias disponibles
        ArrayList<TipoIncidencias> lTipoIncidencias = getTiposIncidenciasMostrar("");

        tipoIncidenciaSeleccionada = null;

        et_filtro = findViewById(R.id.et_filtros_incidencias);
        et_descripcion_incidencia = findViewById(R.id.et_descripcion_incidencia);
        lv_incidencias = findViewById(R.id.lv_incidencias);
        ib_aceptar_observaiones_incidencias = findViewById(R.id.accion_aceptar_observaciones_incidencia);
        ib_cancelar_observaiones_incidencias = findViewById(R.id.accion_cancelar_observaciones_incidencia);
        ib_aceptar_descripcion_incidencia = findViewById(R.id.accion_aceptar_descripcion_incidencia);
        ib_cancelar_descripcion_incidencia = findViewById(R.id.accion_cancelar_descripcion_incidencia);
        ll_fotos_incidencias = findViewById(R.id.ll_fotos_incidencias);
        hsv_fotos_incidencias = findViewById(R.id.hsv_fotos_incidencias);
        ll_observaciones_incidencias = findViewById(R.id.ll_observaciones_incidencia);
        et_observaciones_incidencias = findViewById(R.id.et_observaciones_incidencia);

        // The same input filter from Funciones.getFiltroKeyboard applies to all three text fields.
        et_filtro.setFilters(Funciones.getFiltroKeyboard());
        et_descripcion_incidencia.setFilters(Funciones.getFiltroKeyboard());
        et_observaciones_incidencias.setFilters(Funciones.getFiltroKeyboard());

        // Asset font for the three text fields; each popup loads it again for its own views.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        et_filtro.setTypeface(font);
        et_descripcion_incidencia.setTypeface(font);
        et_observaciones_incidencias.setTypeface(font);

        et_descripcion_incidencia.setText("");
        et_observaciones_incidencias.setText("");

        // Starts with the unfiltered list; setFiltro swaps in a new adapter on every filter
        // change.
        lv_incidencias.setAdapter(new TiposIncidenciasAdapter(this, lTipoIncidencias));
        lv_incidencias.setOnItemClickListener(creaListenerIncidencias());

        ib_aceptar_observaiones_incidencias.setOnClickListener(aceptarObservacionesIncidencia());
        ib_cancelar_observaiones_incidencias.setOnClickListener(cancelarObservacionesIncidencia());

        ib_aceptar_descripcion_incidencia.setOnClickListener(aceptarDescripcionIncidencia());
        ib_cancelar_descripcion_incidencia.setOnClickListener(cancelarDescripcionIncidencia());

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };

        LogManager.getInstance().logInfo("Hecho, abierta la getDinaActivity() de incidencias.");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Location is refreshed only when the configuration's login-user flag is false. With GPS
        // off the location settings screen opens and nothing is stored. Otherwise the latest fix,
        // if any, is saved as floats in the configuration, which incidentarReparto falls back to
        // when no live fix exists.
        if (!cfg.isLoginUsuario()) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            } else {
                Location localizacion = CoordenadasListener.getInstance(this).getLocalizacion();

                if (localizacion != null) {
                    cfg.setLatitudEnvio((float) localizacion.getLatitude());
                    cfg.setLongitudEnvio((float) localizacion.getLongitude());
                }
            }
        }

    }

    @Override
    protected void onPause() {

        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);

        super.onPause();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.incidencias_activity_menu, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each known menu action is consumed here; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.accion_descripcion_incidencia:
                verDescripcion();
                return true;

            case R.id.accion_filtrar_incidencias:
                verCapaFiltros();
                return true;

            case R.id.accion_hacer_foto:
                hacerFoto();
                return true;

            case R.id.accion_ver_todas_incidencias:
                verTodos();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Leaving with Back stores no incident. Every photo accepted so far is deleted from the image
     * directory that matches the entity's type.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        File directorio = null;

        if (nombreImagenes != null && nombreImagenes.size() > 0) {
            for (int i = 0; i < nombreImagenes.size(); i++) {
                if (reparto instanceof Envios) {
                    directorio = SincEnviosIncidencia.getDirImagenes();

                } else {
                    directorio = SincRecogidasIncidencia.getDirImagenes();
                }

                if (null != directorio) {
                    // mkdirs does nothing harmful when the directory already exists, and names
                    // whose file is missing are skipped.
                    directorio.mkdirs();
                    File fichero = new File(directorio, nombreImagenes.get(i));
                    if (fichero.exists()) {
                        fichero.delete();
                    }
                }
            }
        }
    }

    /**
     * Shows the description panel and reloads the full type list with an empty filter clause; the
     * filter text field itself keeps its content.
     */
    private void verDescripcion() {

        LogManager.getInstance().logInfo("Abriendo descripción de incidencia...");
        Vibrate.execute();

        ((RelativeLayout) findViewById(R.id.rl_descripcion_incidencia)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.rl_descripcion_incidencia)).requestFocus();

        setFiltro("", "");

        LogManager.getInstance().logInfo("Hecho, abierta descripción de incidencia.");

    }

    /**
     * Hides the panel and stores the trimmed text. If incidentarReparto had stopped for a missing
     * observation, it is called again with the remembered type, and an empty text makes it reopen
     * the panel.
     */
    private View.OnClickListener aceptarDescripcionIncidencia() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogManager.getInstance().logInfo("Aceptando descripción de incidencia...");
                Vibrate.execute();

                ((RelativeLayout) findViewById(R.id.rl_descripcion_incidencia)).setVisibility(View.GONE);

                strDescripcion = et_descripcion_incidencia.getText().toString();
                strDescripcion = strDescripcion.trim();

                LogManager.getInstance().logInfo("Hecho, aceptada descripción de incidencia.");

                // Si hay una incidencia seleccionada la añadimos
                if (tipoIncidenciaSeleccionada != null) {
                    incidentarReparto(tipoIncidenciaSeleccionada);
                }
            }
        };
    }

    /**
     * Discards the typed text, so a later incidentarReparto sees no description; the remembered
     * type stays set.
     */
    private View.OnClickListener cancelarDescripcionIncidencia() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogManager.getInstance().logInfo("Cancelando descripción de incidencia...");
                Vibrate.execute();

                ((RelativeLayout) findViewById(R.id.rl_descripcion_incidencia)).setVisibility(View.GONE);
                et_descripcion_incidencia.setText("");
                strDescripcion = "";

                LogManager.getInstance().logInfo("Hecho, cancelada descripción de incidencia.");
            }
        };

    }

    /**
     * Removes the filter layer added by verCapaFiltros, hides its container and reloads the full
     * list without a filter clause.
     */
    private void verTodos() {
        Vibrate.execute();
        ((LinearLayout) findViewById(R.id.ll_filtros_incidencia)).removeView(llCapaFiltros);
        ((LinearLayout) findViewById(R.id.ll_filtros_incidencia)).setVisibility(View.GONE);
        setFiltro("", "");
    }

    /**
     * Without camera permission it only asks through Funciones.compruebaPermisosApp and returns,
     * so the user must tap again once permission is granted.
     */
    private void hacerFoto() {
        Vibrate.execute();

        if (ActivityCompat.checkSelfPermission(getDinaActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            String[][] permisosRequeridos = {
                    {android.Manifest.permission.CAMERA, String.valueOf(6)}
            };

            Funciones.compruebaPermisosApp(getDinaActivity(), true, permisosRequeridos);

        } else {

            // Taken before any file is created, so the final photo written in onActivityResult
            // gets this launch-time name.
            strNombreImagen = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

            // A temp file left from an earlier launch is removed first.
            if (null != imagenTemp && imagenTemp.exists()) {
                imagenTemp.delete();
            }

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Nothing happens when no camera app can handle the capture intent.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {

                File directorio = null;

                if (reparto instanceof Envios) {
                    directorio = SincEnviosIncidencia.getDirImagenes();
                } else {
                    directorio = SincRecogidasIncidencia.getDirImagenes();
                }

                if (null != directorio) {
                    directorio.mkdirs();

                    try {
                        // createTempFile inserts a random number between prefix and suffix, so
                        // this file's name differs from the final photo's name.
                        imagenTemp = File.createTempFile(strNombreImagen, ".jpeg", directorio);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (null != imagenTemp) {
                        try {
                            // The camera writes the full image into imagenTemp through the app's
                            // FileProvider authority. If building the URI or launching fails,
                            // imagenTemp is cleared and the camera is launched without
                            // EXTRA_OUTPUT, so onActivityResult uses the inline thumbnail instead.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getBaseContext(), "com.ixmedor.trackdelivery.provider", imagenTemp));
                            startActivityForResult(cameraIntent, Constantes.RESULT_INCIDENTAR_HACER_FOTO);

                        } catch (Exception e) {
                            imagenTemp = null;
                            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, Constantes.RESULT_INCIDENTAR_HACER_FOTO);
                        }
                    }

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the camera request with RESULT_OK is handled; a cancelled capture leaves earlier
        // photos and state untouched.
        if (resultCode != RESULT_CANCELED) {

            Bitmap thumbnail = null;

            // 1011 es el código con el que se lanza la cámara
            if (requestCode == Constantes.RESULT_INCIDENTAR_HACER_FOTO && resultCode == Activity.RESULT_OK) {

                // The photo strip becomes visible on any successful capture, before the file is
                // checked.
                hsv_fotos_incidencias.setVisibility(View.VISIBLE);

                // Si no existe la imagen es mejor guardarla
                if (null == imagenTemp) {
                    // With no output file, the camera returns only a small bitmap in the "data"
                    // extra. It is stretched to the target size and saved under a timestamp name,
                    // so the common path below treats it like a full capture.
                    thumbnail = (Bitmap) data.getExtras().get("data");
                    // getResizedBitmap takes height before width: a vertical thumbnail becomes 320
                    // wide and 480 high, any other 480 wide and 320 high, as the final file below.
                    thumbnail = thumbnail.getHeight() > thumbnail.getWidth() ? getResizedBitmap(thumbnail, 480, 320) : getResizedBitmap(thumbnail, 320, 480);

                    File directorio = null;

                    if (reparto instanceof Envios) {
                        directorio = SincEnviosIncidencia.getDirImagenes();
                    } else {
                        directorio = SincRecogidasIncidencia.getDirImagenes();
                    }

                    directorio.mkdirs();

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date now = new Date();

                    imagenTemp = new File(directorio, formatter.format(now) + ".jpeg");

                    FileOutputStream fos;
                    try {

                        fos = new FileOutputStream(imagenTemp);

                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                        fos.flush();
                        fos.close();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                // Common path: the captured file is loaded through getBitmapDesdeUrl, its
                // orientation is decided and a fixed-size copy is written. A loaded bitmap taller
                // than wide is scaled to 320x480; any other bitmap, square included, becomes
                // 480x320.
                if (null != imagenTemp && imagenTemp.exists()) {

                    thumbnail = FuncionesAndroid.getBitmapDesdeUrl(imagenTemp.getAbsolutePath(), 480, 320);

                    // Imagen horizontal
                    int nuevoWidth = 480;
                    int nuevoHeight = 320;

                    if (thumbnail.getHeight() > thumbnail.getWidth()) { // Imagen Vertical
                        nuevoWidth = 320;
                        nuevoHeight = 480;

                    }

                    File directorio = null;

                    if (reparto instanceof Envios) {
                        directorio = SincEnviosIncidencia.getDirImagenes();
                    } else {
                        directorio = SincRecogidasIncidencia.getDirImagenes();
                    }

                    if (null != directorio) {
                        directorio.mkdirs();

                        imagen = new File(directorio, strNombreImagen + ".jpeg");

                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(thumbnail, nuevoWidth, nuevoHeight, true);

                        FileOutputStream fOut;
                        try {
                            fOut = new FileOutputStream(imagen);

                            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                            fOut.close();

                        } catch (FileNotFoundException e) {
                            LogManager.getInstance().logError("Error al comprimir la imagen de incidencia " + strNombreImagen + ", no se ha encontrado la imagen", e);
                        } catch (IOException e) {
                            LogManager.getInstance().logError("Error al comprimir la imagen de incidenca " + strNombreImagen, e);
                        }

                        // The temp file is deleted even if writing the final copy failed, and the
                        // observation panel opens only when the final file exists.
                        imagenTemp.delete();

                        // Hides the camera and description actions until the observation is
                        // accepted or cancelled, so only one photo waits for its observation at a
                        // time.
                        if (imagen.exists()) {
                            et_observaciones_incidencias.setText("");
                            ll_observaciones_incidencias.setVisibility(View.VISIBLE);
                            ib_aceptar_observaiones_incidencias.setVisibility(View.VISIBLE);
                            ib_cancelar_observaiones_incidencias.setVisibility(View.VISIBLE);
                            findViewById(R.id.accion_hacer_foto).setVisibility(View.GONE);
                            findViewById(R.id.accion_descripcion_incidencia).setVisibility(View.GONE);
                        }
                    }

                }

            }

        }

    }

    /**
     * Parameters are target height first, then width. The matrix scales each axis on its own, so
     * the aspect ratio is not kept. Example: a 160x120 bitmap with newHeight 320 and newWidth 480
     * gets factors 3.0 and about 2.667, giving 480x320.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * The checks run in a fixed order: PIN for a rejected pickup, then failed-pickup reason, then
     * agreed date, then call verification, then a direct incident. The first matching check takes
     * over the flow.
     */
    private AdapterView.OnItemClickListener creaListenerIncidencias() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                String strTelefono;
                Object objectItem = lv_incidencias.getItemAtPosition(position);
                // Reset on each tap, so an agreed date or a verified call from an earlier choice
                // is not saved with this one.
                strFechaHoraConcertada = "";
                boLlamadaVerificada = false;

                // Si es una recogida en la que solicitan PIN
                if (reparto instanceof Recogidas) {

                    // The rejection type code comes from the general variable "TipoInciRechaz".
                    // Only pickups with a mandatory PIN and this type go to the PIN popup, which
                    // then handles the rest itself.
                    String strTipoIncidenciaRechazado = VarGen.getVarGenValue("TipoInciRechaz", getDinaActivity());
                    Recogidas recogida = (Recogidas) reparto;

                    // Este es el tipo de incidencia que hay que verificar el PIN (En este caso recogida rechazada)
                    if (((TipoIncidencias) objectItem).getvCod().equals(strTipoIncidenciaRechazado) && recogida.isbPinOblig()) {

                        muestraPopUpPinIncidencia((TipoIncidencias) objectItem);

                        return;
                    }

                }

                // Teléfono del destinatario (si es un envío)
                if (reparto instanceof Envios) {

                    // Phone used for call verification: the recipient's for deliveries, the
                    // sender's for pickups, empty otherwise; Funciones.isNull turns null into
                    // empty.
                    strTelefono = Funciones.isNull(((Envios) reparto).getvTlfDes(), "");

                    // Teléfono del remitente (si es una recogida)
                } else if (reparto instanceof Recogidas) {

                    strTelefono = Funciones.isNull(((Recogidas) reparto).getvTlfOri(), "");
                } else {
                    strTelefono = "";
                }

                // The failed-pickup type code comes from "IncRecFallida". It is checked before the
                // agreed-date and call checks, so this type never gets call verification.
                String strCodigoIncidenciaFallida = VarGen.getVarGenValue("IncRecFallida", getDinaActivity());

                // Si es una incidencia de recogida fallida se coge el motivo
                if (((TipoIncidencias) objectItem).getvCod().equals(strCodigoIncidenciaFallida)) {

                    muestrPopPupMotivoInc((TipoIncidencias) objectItem);

                    return;
                }

                // The agreed-date type code comes from "IncConcertada" and also skips call
                // verification. Call verification runs only for flagged types with a non-empty
                // phone.
                String strCodigoIncidenciaConcertada = VarGen.getVarGenValue("IncConcertada", getDinaActivity());

                // Si es una incidencia con fecha concertada
                if (((TipoIncidencias) objectItem).getvCod().equals(strCodigoIncidenciaConcertada)) {

                    muestrPopPupFechaHoraConcertada((TipoIncidencias) objectItem);

                    // Si requiere verificar la llamada
                } else if (((TipoIncidencias) objectItem).isbVerifacaLlamada() && !strTelefono.equals("")) {

                    verificaLlamada(((TipoIncidencias) objectItem), strTelefono);

                } else {

                    // Se incidenta el reparto
                    incidentarReparto(((TipoIncidencias) objectItem));
                }

            }

        };
    }

    /**
     * PIN dialog for a rejected pickup. Only a trimmed entry equal to the pickup's getvPinDni
     * closes it and continues to incidentarReparto. A wrong PIN clears the field and keeps the
     * dialog open, and a touch outside does not dismiss it.
     */
    private void muestraPopUpPinIncidencia(final TipoIncidencias incidencia) {

        final Dialog popUpDialog;
        popUpDialog = new Dialog(getDinaActivity());
        popUpDialog.setCanceledOnTouchOutside(false);
        popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpDialog.setContentView(R.layout.pop_up_pin_entrega);

        // Fuente personalizada
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        TextView tvPopupPin1 = popUpDialog.findViewById(R.id.tv_popup_pin_entrega);
        final EditText et_pin = popUpDialog.findViewById(R.id.et_popup_pin_entrega_codigo);
        android.widget.ImageButton ibCancelar = popUpDialog.findViewById(R.id.ib_popup_pin_entrega_cancelar);
        android.widget.ImageButton ibAceptar = popUpDialog.findViewById(R.id.ib_popup_pin_entrega_aceptar);
        ImageButton ibReenviarPin = popUpDialog.findViewById(R.id.accion_reenviar_pin);

        tvPopupPin1.setTypeface(font);
        // The prompt is filled with the lower-case word for pickup.
        tvPopupPin1.setText(String.format(getString(R.string.obligatorio_pin), getString(R.string.recogida).toLowerCase()));

        // Editext con pinDni
        et_pin.setTypeface(font);

        ibCancelar.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Vibrate.execute();

                popUpDialog.dismiss();

            }

        });

        ibReenviarPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Vibrate.execute();

                String strDestinatario = getString(R.string.destinatario).toLowerCase();
                String strRemitente = getString(R.string.remitente).toLowerCase();
                String strRepartoEntrega = getString(R.string.entrega);
                String strTituloReenvioPinEntrega = String.format(getString(R.string.reenviar_pin_titulo), strRepartoEntrega);
                String strRepartoRecogida = getString(R.string.recogida);
                String strTituloReenvioPinRecogida = String.format(getString(R.string.reenviar_pin_titulo), strRepartoRecogida);

                // Asks before resending, showing the sender's emails masked by
                // Funciones.ocultaEmail with 50 as its second argument. On yes it runs
                // ReenviaPinRepTask for this pickup's guid with "R" on the thread-pool executor.
                // The cast to Recogidas holds because this popup only opens for pickups.
                new AlertDialog.Builder(getDinaActivity(), R.style.MyDialogTheme)
                        .setIcon(R.drawable.ic_reenviar_pin)
                        .setTitle(strTituloReenvioPinRecogida)
                        .setMessage(String.format(getString(R.string.reenviar_pin), Funciones.ocultaEmail(((Recogidas) reparto).getvRemDirEmails(), 50), strRemitente))
                        .setPositiveButton(getString(R.string.si).toUpperCase(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                ReenviaPinRepTask reenviaPinRepTask = new ReenviaPinRepTask(getDinaActivity(), reparto.getuGuid(), "R");
                                reenviaPinRepTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                        }).setNegativeButton(getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Vacío

                    }
                }).show();

            }
        });

        ibAceptar.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String enteredPin = et_pin.getText().toString().trim();

                // An empty entry shows an error and leaves the dialog open.
                if (enteredPin.isEmpty()) {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getString(R.string.indica_pin), Toast.LENGTH_LONG);
                    return;
                }

                // Comprobando el PIN
                if (enteredPin.equals(((Recogidas) reparto).getvPinDni())) {

                    Vibrate.execute();

                    popUpDialog.dismiss();

                    incidentarReparto(incidencia);

                } else { // PIN incorrecto

                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getString(R.string.pin_incorrecto), Toast.LENGTH_LONG);

                    et_pin.setText("");
                }
            }
        });

        // Mostrar popup
        popUpDialog.show();
    }

    /**
     * Reasons come from VAR_GEN_MOT_INC_REC_FALLIDA. With none, the incident goes ahead without a
     * reason. Otherwise a tap copies the reason into both the description field and
     * strDescripcion, so a type that requires an observation passes incidentarReparto's check.
     */
    public void muestrPopPupMotivoInc(final TipoIncidencias tipoInc) {

        ArrayList<VarGenMotIncRecFallida> motivoIncidencia = getMotivosIncidencia();

        // Solo si hay datos
        if (motivoIncidencia.size() > 0) {

            final Dialog popUpDialog;
            popUpDialog = new Dialog(getDinaActivity());
            // Unlike the PIN and date dialogs, a touch outside closes this one, and then nothing
            // is recorded.
            popUpDialog.setCanceledOnTouchOutside(true);
            popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpDialog.setContentView(R.layout.pop_up_motivo_inc);

            ((ListView) popUpDialog.findViewById(R.id.lv_motivos)).setAdapter(new MotivosIncidenciasAdapter(getDinaActivity(), motivoIncidencia));
            ((ListView) popUpDialog.findViewById(R.id.lv_motivos)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    Object objectItem = ((ListView) popUpDialog.findViewById(R.id.lv_motivos)).getItemAtPosition(position);

                    et_descripcion_incidencia.setText(((VarGenMotIncRecFallida) objectItem).getvMotivo());
                    strDescripcion = ((VarGenMotIncRecFallida) objectItem).getvMotivo();

                    // Se incidenta el reparto
                    incidentarReparto(tipoInc);

                }

            });

            // Mostrar popup
            popUpDialog.show();

        } else {
            // Se incidenta el reparto
            incidentarReparto(tipoInc);
        }

    }

    /**
     * Builds the agreed date/time dialog. A limit of allowed days is computed once when it opens.
     * The date picker rejects weekends, holidays and days beyond that limit, the time picker fills
     * a zero-padded time, and Aceptar needs a chosen date before it continues to
     * confirmarIncidenciaConcertada.
     */
    public void muestrPopPupFechaHoraConcertada(final TipoIncidencias tipoInc) {

        popUpDialogFechaConcertada = new Dialog(getDinaActivity());
        popUpDialogFechaConcertada.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpDialogFechaConcertada.setContentView(R.layout.pop_up_fecha_hora_concertada);
        popUpDialogFechaConcertada.setCanceledOnTouchOutside(false);
        // Neither Back nor a touch outside closes it; only Cerrar or a successful Aceptar does.
        popUpDialogFechaConcertada.setCancelable(false);
        // MM/dd/yyyy is the form passed to ComprobarFestivo; the value shown and stored uses
        // dd/MM/yyyy instead.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        final Calendar calendar = Calendar.getInstance();

        // Fuente personalizada
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_fecha_hora_concertada)).setTypeface(font);
        if (reparto instanceof Envios) {
            ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_fecha_hora_concertada)).setText(getResources().getString(R.string.fecha_hora_concert_entrega));
        } else if (reparto instanceof Recogidas) {
            ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_fecha_hora_concertada)).setText(getResources().getString(R.string.fecha_hora_concert_recogida));
        }


        // DiasMaxFecEntr holds the number of working days allowed ahead. An empty value becomes 0,
        // which turns off the upper limit, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        String strDiasMaxFecEntr = "";
        strDiasMaxFecEntr = VarGen.getVarGenValue("DiasMaxFecEntr", getBaseContext());

        if (strDiasMaxFecEntr.isEmpty()) {
            strDiasMaxFecEntr = "0";
        }

        int intDiasMaxFecEntr = Integer.parseInt(strDiasMaxFecEntr);


        int intDiasMaxFecEntrConFestivos = Integer.parseInt(strDiasMaxFecEntr);
        int i = 1;

        // Walks forward one day at a time from today, and each Saturday, Sunday or holiday met
        // adds one more day to walk, so the limit counts working days. Example with today a
        // Thursday and a limit of 2: Friday keeps 2, Saturday raises it to 3, Sunday to 4, and the
        // loop ends after Monday with 4, so Monday is the last allowed day.
        while (i <= intDiasMaxFecEntrConFestivos) {
            // Suma 1 día a la fecha; los fines de semana y festivos amplían el máximo
            calendar.add(Calendar.DATE, 1);
            int dia = calendar.get(Calendar.DAY_OF_WEEK);
            if (dia == Calendar.SUNDAY || dia == Calendar.SATURDAY) {
                intDiasMaxFecEntrConFestivos = intDiasMaxFecEntrConFestivos + 1;
            }
            String fecha = dateFormatter.format(calendar.getTime());
            boolean esFestivo = ComprobarFestivo(fecha);
            if (esFestivo) {
                intDiasMaxFecEntrConFestivos = intDiasMaxFecEntrConFestivos + 1;
            }
            i++;
        }


        // One-element arrays let the anonymous listeners update the chosen date and time.
        final String strFechaConcertada[] = new String[1];
        // The placeholder text also marks that no date has been chosen, which Aceptar checks.
        strFechaConcertada[0] = getString(R.string.formato_fecha);
        ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_fecha_concertada)).setText(strFechaConcertada[0]);
        ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_fecha_concertada)).setTypeface(font);

        final int finalIntDiasMaxFecEntrConFestivos = intDiasMaxFecEntrConFestivos;
        popUpDialogFechaConcertada.findViewById(R.id.tv_fecha_concertada).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens on tomorrow and cannot go earlier; when a limit exists, its
                // maximum is today plus the extended day count.
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.add(Calendar.DATE, 1);
                final DatePickerDialog datePickerDialog = new DatePickerDialog(IncidenciasActivity.this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);

                        String strFechaSeleccionada = dateFormatter.format(newDate.getTime());
                        int diaSemanaSeleccionada = newDate.get(Calendar.DAY_OF_WEEK);
                        // Comprobando la fecha seleccionada
                        //Día de la semana 1-Domingo y 7-Sabado
                        if (diaSemanaSeleccionada == 7 || diaSemanaSeleccionada == 1) { //domingo o sabado

                            // Saturday and Sunday are refused with an error, and a holiday from
                            // ComprobarFestivo is refused the same way.
                            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getString(R.string.no_permitido_finde), Toast.LENGTH_LONG);

                        } else if (ComprobarFestivo(strFechaSeleccionada)) { //día festivo
                            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getString(R.string.fecha_dia_festivo), Toast.LENGTH_LONG);

                        } else {
                            // The day count from Funciones.restarFechas between today and the
                            // chosen date must not exceed the extended limit, and with no limit
                            // any date passes. A date failing this check is ignored silently and
                            // the previous choice stays.
                            int intDias = Funciones.restarFechas(Funciones.getFechaHoy(), newDate.getTime());

                            if (intDiasMaxFecEntr == 0 || intDias <= finalIntDiasMaxFecEntrConFestivos) {
                                SimpleDateFormat formatoFinal = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                strFechaConcertada[0] = formatoFinal.format(newDate.getTime());
                                ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_fecha_concertada)).setText(strFechaConcertada[0]);
                            }
                        }
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                // Día mínimo mañana aunque imposible seleccionar hoy
                datePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());

                if (intDiasMaxFecEntr != 0) {
                    final Calendar maxCalendar = Calendar.getInstance();
                    // El día máximo se le suma los días que se indican en la variable
                    maxCalendar.add(Calendar.DATE, finalIntDiasMaxFecEntrConFestivos);
                    datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                }

                datePickerDialog.show();

            }
        });


        final String strHoraConcertada[] = new String[1];
        // Time stays "00:00" unless the user picks one.
        strHoraConcertada[0] = "00:00";
        ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_hora_concertada)).setText(strHoraConcertada[0]);
        ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_hora_concertada)).setTypeface(font);
        popUpDialogFechaConcertada.findViewById(R.id.tv_hora_concertada).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loop moved calendar forward by whole days only, so the time picker starts at
                // the time of day when the popup was built.
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                final int minute = calendar.get(Calendar.MINUTE);

                final TimePickerDialog timePickerDialog = new TimePickerDialog(IncidenciasActivity.this, R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        strHoraConcertada[0] = Funciones.completarCerosIzq(2, hourOfDay) + ":" + Funciones.completarCerosIzq(2, minute);
                        ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_hora_concertada)).setText(strHoraConcertada[0]);

                    }
                }, hour, minute, false);

                timePickerDialog.updateTime(hour, minute);

                timePickerDialog.show();

            }
        });

        ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_aceptar)).setTypeface(font);
        popUpDialogFechaConcertada.findViewById(R.id.tv_aceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (strFechaConcertada[0].equals(getString(R.string.formato_fecha))) {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getString(R.string.fecha_concertada_no_indicada), Toast.LENGTH_LONG);

                } else {
                    // Stored as the date, a space and the time; confirmarIncidenciaConcertada then
                    // closes this dialog and continues.
                    strFechaHoraConcertada = strFechaConcertada[0].concat(" ").concat(strHoraConcertada[0]);
                    confirmarIncidenciaConcertada(tipoInc);
                }

            }
        });


        // Botón cerrar pop up
        ((TextView) popUpDialogFechaConcertada.findViewById(R.id.tv_cerrar)).setTypeface(font);
        popUpDialogFechaConcertada.findViewById(R.id.tv_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing clears the agreed value and records nothing.
                strFechaHoraConcertada = "";
                popUpDialogFechaConcertada.dismiss();
            }
        });

        // Mostrar popup
        popUpDialogFechaConcertada.show();

    }

    /**
     * Closes the date dialog before incidentarReparto builds its confirmation, so the confirmation
     * is not stacked over the date dialog.
     */
    public void confirmarIncidenciaConcertada(TipoIncidencias tipoInc) {
        // Cerrar el diálogo de la fecha y hora
        if (null != popUpDialogFechaConcertada && popUpDialogFechaConcertada.isShowing()) {
            popUpDialogFechaConcertada.dismiss();
        }
        incidentarReparto(tipoInc);

    }

    /**
     * Appends the observation and restores the camera and description actions. If the final photo
     * exists, it adds a 150x150 thumbnail that opens ImagenFullScreenActivity with the file path
     * and records the photo's file name.
     */
    private View.OnClickListener aceptarObservacionesIncidencia() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogManager.getInstance().logInfo("Aceptando observaciones de incidencia...");
                Vibrate.execute();

                // Paired by index with the name added to nombreImagenes below when the detail rows
                // are inserted.
                observacionesIncidencias.add(et_observaciones_incidencias.getText().toString());
                ll_observaciones_incidencias.setVisibility(View.GONE);
                ib_aceptar_observaiones_incidencias.setVisibility(View.GONE);
                ib_cancelar_observaiones_incidencias.setVisibility(View.GONE);
                findViewById(R.id.accion_hacer_foto).setVisibility(View.VISIBLE);
                findViewById(R.id.accion_descripcion_incidencia).setVisibility(View.VISIBLE);

                if (null != imagen && imagen.exists()) {
                    final String strImagen = imagen.getAbsolutePath();
                    Bitmap thumbnail = FuncionesAndroid.getBitmapDesdeUrl(imagen.getAbsolutePath(), 480, 320);

                    ImageView imageView = new ImageView(IncidenciasActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setImageBitmap(thumbnail);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Vibrate.execute();

                            Intent intent = new Intent(view.getContext(), ImagenFullScreenActivity.class);
                            intent.putExtra("imagen", strImagen);
                            startActivity(intent);

                        }
                    });
                    ll_fotos_incidencias.addView(imageView);

                    fileName = strNombreImagen + ".jpeg";
                    nombreImagenes.add(fileName);
                }

                // The "fotoGPS" extra shows the last confirmation dialog again once; clearing the
                // extra on the intent stops later photos from reopening it.
                Boolean boFotoGPS = getIntent().getExtras().getBoolean("fotoGPS");
                if (boFotoGPS) {
                    alertCrearIncidencia.show();
                }

                getIntent().putExtra("fotoGPS", false);

                LogManager.getInstance().logInfo("Hecho, aceptada observaciones de incidencia.");

            }
        };
    }

    /**
     * Deletes the final photo without recording its name or observation, so nothing from this
     * capture is kept.
     */
    private View.OnClickListener cancelarObservacionesIncidencia() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogManager.getInstance().logInfo("Cancelando observaciones de incidencia...");
                Vibrate.execute();

                ll_observaciones_incidencias.setVisibility(View.GONE);
                ib_aceptar_observaiones_incidencias.setVisibility(View.GONE);
                ib_cancelar_observaiones_incidencias.setVisibility(View.GONE);
                findViewById(R.id.accion_hacer_foto).setVisibility(View.VISIBLE);
                findViewById(R.id.accion_descripcion_incidencia).setVisibility(View.VISIBLE);

                LogManager.getInstance().logInfo("Hecho, cancelada observaciones de incidencia.");

                if (null != imagen && imagen.exists()) {
                    imagen.delete();
                }
            }
        };

    }

    /**
     * Wraps a bitmap decoded near 200x200 in a centred 200x200 container, centre-cropped to fill
     * it.
     */
    private View insertPhoto(String path) {
        Bitmap bm = decodeSampledBitmapFromUri(path, 200, 200);

        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
        layout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bm);


        layout.addView(imageView);
        return layout;
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions into options, and the second
     * decodes with the computed sample size to keep memory use down.
     */
    public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth,
                                             int reqHeight) {

        Bitmap bm = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        bm = BitmapFactory.decodeFile(path, options);

        return bm;
    }

    /**
     * Returns 1 when the image fits the requested size; otherwise it divides the shorter side by
     * its requested size and rounds. Example: 1600x1200 with 200x200 requested gives
     * round(1200/200) = 6.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }


    //Se pasa el tipo de la incidencia
    protected void incidentarReparto(final TipoIncidencias tipo_Incidencia) {

        // Final step for every path: it applies the observation rule, then asks for confirmation,
        // and only the SI button writes to the database.
        Vibrate.execute();

        // A type that requires an observation stops here when no description is stored. The type
        // is remembered and the description panel opens, and accepting the panel calls back in
        // with that type.
        if ((strDescripcion == null || strDescripcion.equals("")) && tipo_Incidencia.isbRequiereObs()) {
            tipoIncidenciaSeleccionada = tipo_Incidencia;

            // Abriendo el popup de descripción de incidencia
            verDescripcion();

            FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.obs_obligatoria));
            return;
        }

        // The type's description is upper-cased with Locale.ROOT and wrapped in asterisks before
        // Funciones.convierteTextoNegrita processes the message.
        SpannableString mensajeCrearIncidencia = Funciones.convierteTextoNegrita(String.format(getString(R.string.confirmar_incidencia), "*" + tipo_Incidencia.getvDes().toUpperCase(Locale.ROOT) + "*"));

        // Kept in a field so the fotoGPS path in aceptarObservacionesIncidencia can show it again.
        alertCrearIncidencia = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setIcon(R.drawable.ic_warning)
                .setTitle(getString(R.string.crear_incidencia))
                .setMessage(mensajeCrearIncidencia)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Vibrate.execute();

                        // Abriendo la base de datos
                        PDACliente.getInstanceDBAdapter(getDinaActivity()).open(true);

                        Boolean boError = true;

                        // Agregar registro a la tabla de datos pendientes de sincronizar
                        ContentValues valoresIncidencia = new ContentValues();
                        // New upper-case random UUID that identifies the incident; the detail rows
                        // reference it as U_GUID_INCI.
                        String strUuidIncidencia = UUID.randomUUID().toString().toUpperCase();

                        // Valores de Latitud y Longitud
                        Location location = CoordenadasListener.getInstance(IncidenciasActivity.this).getLocalizacion();
                        // Uses the live fix first, otherwise the float coordinates saved by
                        // onResume, written as decimal strings.
                        if (location != null) {
                            strLatitud = Double.toString(location.getLatitude());
                            strLongitud = Double.toString(location.getLongitude());
                        } else {
                            strLatitud = Double.toString(cfg.getLatitudEnvio());
                            strLongitud = Double.toString(cfg.getLongitudEnvio());
                        }

                        if (reparto instanceof Envios) {
                            valoresIncidencia.put(SincEnviosIncidencia.U_GUID, strUuidIncidencia);
                            valoresIncidencia.put("U_GUID_ENV", ((Envios) reparto).getuGuid());
                            valoresIncidencia.put("V_COD", tipo_Incidencia.getvCod());
                            // Timestamp is the device clock shifted by the app-to-server time
                            // difference from the configuration, formatted as dd/MM/yyyy HH:mm:ss.
                            valoresIncidencia.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                            valoresIncidencia.put("V_OBS", Funciones.getFormatString(strDescripcion));
                            valoresIncidencia.put("V_LATITUD", strLatitud);
                            valoresIncidencia.put("V_LONGITUD", strLongitud);
                            valoresIncidencia.put("D_FEC_HORA_CONCERT", strFechaHoraConcertada);
                            valoresIncidencia.put("B_LLAMADA_VERIFICADA", boLlamadaVerificada);

                            long insert = PDACliente.getInstanceDBAdapter(getDinaActivity()).insert("SINC_ENVIOS_INCIDENCIA", null, valoresIncidencia);

                            // insert returns -1 on failure, which keeps boError true. Only on
                            // success is B_PERMITE_INCI_REP set on the parent ENVIOS row matched
                            // by reparto.getWhere().
                            if (insert == -1L) {
                                boError = true;
                            } else {
                                // Indicando que al menos hay un envío incidentado
                                ContentValues valoresActualizar = new ContentValues();
                                valoresActualizar.put("B_PERMITE_INCI_REP", true);

                                PDACliente.getInstanceDBAdapter(getDinaActivity()).update("ENVIOS", valoresActualizar, reparto.getWhere(), null);

                                boError = false;
                            }

                        } else if (reparto instanceof Recogidas) {
                            // Same columns as the delivery branch, keyed by U_GUID_REC and written
                            // to the pickup tables, with the parent flag set on RECOGIDAS.
                            valoresIncidencia.put(SincRecogidasIncidencia.U_GUID, strUuidIncidencia);
                            valoresIncidencia.put("U_GUID_REC", ((Recogidas) reparto).getuGuid());
                            valoresIncidencia.put("V_COD", tipo_Incidencia.getvCod());
                            valoresIncidencia.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                            valoresIncidencia.put("V_OBS", Funciones.getFormatString(strDescripcion));
                            valoresIncidencia.put("V_LATITUD", strLatitud);
                            valoresIncidencia.put("V_LONGITUD", strLongitud);
                            valoresIncidencia.put("D_FEC_HORA_CONCERT", strFechaHoraConcertada);
                            valoresIncidencia.put("B_LLAMADA_VERIFICADA", boLlamadaVerificada);

                            long insert = PDACliente.getInstanceDBAdapter(getDinaActivity()).insert("SINC_RECOGIDAS_INCIDENCIA", null, valoresIncidencia);

                            if (insert == -1L) {
                                boError = true;
                            } else {
                                // Indicando que al menos hay una recogida incidentada
                                ContentValues valoresActualizar = new ContentValues();
                                valoresActualizar.put("B_PERMITE_INCI_REP", true);

                                PDACliente.getInstanceDBAdapter(getDinaActivity()).update("RECOGIDAS", valoresActualizar, reparto.getWhere(), null);

                                boError = false;
                            }
                        } else {
                            // An entity that is neither type writes nothing yet counts as success,
                            // so the activity still finishes with RESULT_OK.
                            boError = false;
                        }

                        // The database is closed before photos are linked, and each photo reopens
                        // and closes it.
                        PDACliente.getInstanceDBAdapter(getDinaActivity()).close();

                        // Se asocia la foto si existe cuyo objeto es multirelacional
                        if (boError == false) {

                            // Se asocian las fotos a la incidencia
                            if (nombreImagenes != null && nombreImagenes.size() > 0) { // Si no asociamos fotografías seguimos simulando el camino "correcto"
                                // A failed or throwing detail insert only shows a message. The
                                // loop goes on, and the incident still counts as created.
                                for (int i = 0; i < nombreImagenes.size(); i++) {
                                    // Se abre la base de datos para cada imagen
                                    PDACliente.getInstanceDBAdapter(getDinaActivity()).open(true);

                                    ContentValues valoresDetalleIncidencia = new ContentValues();

                                    try {
                                        if (reparto instanceof Recogidas) {
                                            valoresDetalleIncidencia.put("U_GUID_ENVREC", ((Recogidas) reparto).getuGuid());
                                            valoresDetalleIncidencia.put("V_TABLA", "RECOGIDAS");
                                        } else if (reparto instanceof Envios) {
                                            valoresDetalleIncidencia.put("U_GUID_ENVREC", ((Envios) reparto).getuGuid());
                                            valoresDetalleIncidencia.put("V_TABLA", "ENVIOS");
                                        }

                                        valoresDetalleIncidencia.put("U_GUID_INCI", strUuidIncidencia);
                                        valoresDetalleIncidencia.put("V_OBS", Funciones.getFormatString(observacionesIncidencias.get(i)));
                                        valoresDetalleIncidencia.put("B_SINC", false); // No se ha sincronizado aún
                                        valoresDetalleIncidencia.put("V_NOM_FIC", nombreImagenes.get(i));

                                        // Insertando en la BBDD
                                        long insert = PDACliente.getInstanceDBAdapter(getDinaActivity()).insert("DETALLE_INCIDENCIAS", null, valoresDetalleIncidencia);

                                        if (insert == -1) {
                                            LogManager.getInstance().logInfo("No se ha podido asociar la imagen " + nombreImagenes.get(i) + " a la incidencia.");
                                            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido asociar la imagen " + nombreImagenes.get(i) + " a la incidencia.");

                                        } else {
                                            Constantes.AVISA_SINC_PEND = true;
                                        }

                                    } catch (Exception ex) {
                                        LogManager.getInstance().logInfo("Se ha producido un error al asociar la imagen " + nombreImagenes.get(i) + " con la incidencia.");
                                        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al asociar la imagen " + nombreImagenes.get(i) + " con la incidencia");
                                    }

                                    PDACliente.getInstanceDBAdapter(getDinaActivity()).close();

                                }
                            }

                            // Set again after the loop, so it is raised even with no photos;
                            // RESULT_OK then tells the caller an incident was stored.
                            Constantes.AVISA_SINC_PEND = true;
                            setResult(Activity.RESULT_OK);
                            finish();

                        } else {
                            LogManager.getInstance().logInfo("No se ha podido crear la incidencia.");
                            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido crear la incidencia");
                            // On failure the activity stays open with RESULT_CANCELED set, so the
                            // user can retry or leave.
                            setResult(Activity.RESULT_CANCELED);

                        }

                    }
                })

                .setNegativeButton("NO", null);
        // NO only closes the dialog. Nothing is stored, and the description, photos and agreed
        // date stay for another try.
        alertCrearIncidencia.show();

    }

    /**
     * Obtenemos los tipos de incidencias que tiene el repartidor
     */
    private ArrayList<TipoIncidencias> getTiposIncidenciasMostrar(String strWhereFiltro) {

        // Builds the WHERE clause in steps: active mobile types, without admin-only ones unless
        // the user is a platform admin, then an optional filter clause, then applicability.
        // Example: a non-admin with tipo "E" and no filter gets B_ACTIVA = 1 and B_MOVILIDAD = 1
        // and B_SOLO_ADMI_PLAT = 0 and (V_APLICABLE = 'A' or V_APLICABLE = 'E').
        String where = "";
        String[] columnas = {"V_COD", "V_DES", "B_REQUIERE_OBS", "B_VERIFICA_LLAMADA"};
        ArrayList<TipoIncidencias> lTipoIncidencias = new ArrayList<TipoIncidencias>();

        // Concatenando las condiciones
        if (!cfg.isUsuAdminPlataforma()) {
            where = "B_ACTIVA = 1 and B_MOVILIDAD = 1 and B_SOLO_ADMI_PLAT = 0 ";
        } else {
            where = "B_ACTIVA = 1 and B_MOVILIDAD = 1";
        }

        if (strWhereFiltro != null && !strWhereFiltro.equals("")) {
            where = where + " and " + strWhereFiltro;
        }

        // Filtrar según el origen de la llamada
        if (tipo.equals("E")) {
            where = where + " and (V_APLICABLE = 'A' or V_APLICABLE = 'E')";
        } else {
            where = where + " and (V_APLICABLE = 'A' or V_APLICABLE = 'R')";
        }

        PDACliente.getInstanceDBAdapter(getDinaActivity()).open(false);

        // Distinct query (first argument true) over the four columns, with no ordering given.
        Cursor c = PDACliente.getInstanceDBAdapter(getDinaActivity()).query(
                true,
                "TIPO_INCIDENCIAS",
                columnas,
                where,
                null,
                null,
                null,
                null,
                null);

        // Reads every row; an empty result leaves the cursor past the end at once and returns an
        // empty list.
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            TipoIncidencias tInc = new TipoIncidencias();
            tInc.setvCod(c.getString(c.getColumnIndex("V_COD")));
            tInc.setvDes(c.getString(c.getColumnIndex("V_DES")));
            // Flag columns are read as strings and converted with Funciones.stringToBoolean.
            tInc.setbRequiereObs(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_REQUIERE_OBS"))));
            tInc.setbVerifacaLlamada(Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_VERIFICA_LLAMADA"))));

            lTipoIncidencias.add(tInc);

            c.moveToNext();
        }

        c.close();

        PDACliente.getInstanceDBAdapter(getDinaActivity()).close();

        return lTipoIncidencias;

    }

    /**
     * Lista de motivos de rechazo
     */
    private ArrayList<VarGenMotIncRecFallida> getMotivosIncidencia() {

        // Reads every distinct I_ID and V_MOTIVO pair from VAR_GEN_MOT_INC_REC_FALLIDA, with no
        // filter, in the order the database returns them.
        String[] columnas = {"I_ID", "V_MOTIVO"};
        ArrayList<VarGenMotIncRecFallida> lMotivos = new ArrayList<VarGenMotIncRecFallida>();

        PDACliente.getInstanceDBAdapter(getDinaActivity()).open(false);

        Cursor c = PDACliente.getInstanceDBAdapter(getDinaActivity()).query(
                true,
                "VAR_GEN_MOT_INC_REC_FALLIDA",
                columnas,
                null,
                null,
                null,
                null,
                null,
                null);

        c.moveToFirst();
        while (c.isAfterLast() == false) {
            VarGenMotIncRecFallida motIncRecFallida = new VarGenMotIncRecFallida();
            motIncRecFallida.setiId(c.getString(c.getColumnIndex("I_ID")));
            motIncRecFallida.setvMotivo(c.getString(c.getColumnIndex("V_MOTIVO")));

            lMotivos.add(motIncRecFallida);

            c.moveToNext();
        }

        c.close();

        PDACliente.getInstanceDBAdapter(getDinaActivity()).close();

        return lMotivos;

    }

    /**
     * Builds the filter layer: an expandable list with one group, "Filtrar por", whose two
     * children offer the code and description fields, and picking a child goes to filtrar. The
     * layer goes at the top of ll_filtros_incidencia, and the filter text is reset.
     */
    private void verCapaFiltros() {
        // Control para filtrado
        llCapaFiltros = new LinearLayout(this);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCapaFiltros.setLayoutParams(params1);
        llCapaFiltros.setOrientation(LinearLayout.VERTICAL);

        LinearLayout llAux = new LinearLayout(this);
        llAux.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Fondo transparente
        llAux.setBackgroundColor(getResources().getColor(R.color.transparent));

        ExpandableListView elv = findViewById(R.id.elv_filtros_tipos_incidencias);
        elv.setLayoutParams(params1);

        // campos[group][child] is a list of labels, and filtrar reads its first entry as the field
        // label.
        campos = new ArrayList<ArrayList<ArrayList<String>>>();
        campos.add(new ArrayList<ArrayList<String>>());
        campos.get(0).add(new ArrayList<String>());
        campos.get(0).get(0).add(V_COD);
        campos.get(0).add(new ArrayList<String>());
        campos.get(0).get(1).add(V_DES);

        // Estos elementos se mostrarán en la lista inicial
        filtros = new ArrayList<String>();
        filtros.add("Filtrar por");

        elv.setAdapter(new FiltrosAdapter(this, filtros, campos));
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                filtrar(parent, v, groupPosition, childPosition, id);
                return true;
            }

        });

        llCapaFiltros.addView(llAux);

        // Fuente personalizada
        Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/saira-extra-light.ttf");
        et_filtro.setText("");
        et_filtro.setLayoutParams(params1);
        et_filtro.setTypeface(tf);
        et_filtro.setTextSize(12);

        ((LinearLayout) findViewById(R.id.ll_filtros_incidencia)).addView(llCapaFiltros, 0);
        ((LinearLayout) findViewById(R.id.ll_filtros_incidencia)).setVisibility(View.VISIBLE);
    }

    /**
     * Records the chosen column and ties the filter text to it. The list is queried again on each
     * text change, and the title shows the column and text.
     */
    private void filtrar(ExpandableListView elv, View v, int groupPosition, int childPosition, long id) {
        // Al elegir el campo por el que filtrar hay que mostrar una lista con
        // las opciones y un campo de texto
        elv.collapseGroup(groupPosition);
        elv.getAdapter();
        ExpandableListAdapter adaptador = elv.getExpandableListAdapter();
        ArrayList<String> etiquetasCampo = (ArrayList<String>) adaptador.getChild(groupPosition, childPosition);
        // The group view is rebuilt so FiltrosAdapter.setGroupView can show the chosen label as
        // the group title.
        View vistaGrupo = adaptador.getGroupView(groupPosition, true, null, elv);

        // Actualizar el título
        ((FiltrosAdapter) adaptador).setGroupView(groupPosition, vistaGrupo, etiquetasCampo.get(0));

        // Empty if the label matches neither constant, which setFiltro treats as no filter.
        strCampoFiltrado = getCampo(etiquetasCampo.get(0));

        // TextWatcher para detectar el filtro
        et_filtro.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setFiltro(strCampoFiltrado, et_filtro.getText().toString());
                if (!s.toString().equals("")) {
                    setTitle("F: " + strCampoFiltrado + "," + s);
                } else {
                    setTitle("Incidencias");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Mantener el filtro
        if (et_filtro.getText() != null && !et_filtro.getText().toString().trim().equals("")) {
            // Text already typed is applied at once to the newly chosen field.
            String campo = getCampo(etiquetasCampo.get(0));
            String valor = et_filtro.getText().toString().trim();

            this.setFiltro(campo, valor);
        }
        if (!et_filtro.getText().toString().trim().equals("")) {
            setTitle("F: " + strCampoFiltrado + "," + et_filtro.getText().toString().trim());
        } else
            setTitle("Incidencias");
    }

    // Método que filtra los datos del listView
    private void setFiltro(String campo, String valor) {

        // An empty field or value gives no clause and lists all types. Otherwise it is a contains
        // match: field V_DES with value ab gives V_DES like '%ab%', with sqlEscapeString quoting
        // the pattern and doubling any single quote.
        String strFiltro = "";

        if (campo != null && !campo.equals("") && valor != null && !valor.equals("")) {
            // El valor introducido se escapa para que no altere la consulta
            strFiltro = campo + " like " + DatabaseUtils.sqlEscapeString("%" + valor + "%");
        }

        ArrayList<TipoIncidencias> lTipoIncidencias = getTiposIncidenciasMostrar(strFiltro);

        // A new adapter on each call replaces the previous one.
        TiposIncidenciasAdapter tiposIncidenciasAdapter = new TiposIncidenciasAdapter(this, lTipoIncidencias);

        lv_incidencias.setAdapter(tiposIncidenciasAdapter);
        tiposIncidenciasAdapter.notifyDataSetChanged();
        lv_incidencias.invalidateViews();
    }

    /**
     * Maps a displayed label to its column; any other label maps to an empty string.
     */
    private String getCampo(String string) {
        if (string.equals(V_COD))
            return "V_COD";

        if (string.equals(V_DES))
            return "V_DES";

        return "";
    }

    /**
     * Only defers to the superclass; the activity's intent is not replaced, so getIntent() keeps
     * the original extras.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    /**
     * Looks for a recent call to the entity's phone to set boLlamadaVerificada, then creates the
     * incident either way.
     */
    public void verificaLlamada(TipoIncidencias tipoInc, String strTelefono) {

        // Without call-log permission it only requests it and returns, so no incident is created
        // until the type is tapped again.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {

            String[][] permisosRequeridos = {
                    {android.Manifest.permission.READ_CALL_LOG, String.valueOf(8)}
            };

            Funciones.compruebaPermisosApp(DinaActivity.dinaActivityStatic, true, permisosRequeridos);

        } else {

            // Campos a obtener
            String[] projection = new String[]{
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.DATE,
                    CallLog.Calls.DURATION
            };
            String strFecha;
            String strFechaLLamada;
            String strNumeroTelefono;
            int duracion = 0;
            Cursor cursor = null;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {

                // Newest three calls first, with the limit added to the sort order. If the
                // provider rejects that, a second query sorts through Bundle arguments on Android
                // 8.0 and later and passes the limit as a URI parameter. Below 8.0 the cursor
                // stays null.
                cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " desc limit 3");

            } catch (Exception e1) {
                try {
                    String[] sort = {CallLog.Calls.DATE};
                    Bundle queryArgs = new Bundle();
                    queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                    queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, sort);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("limit", "3").build(), projection, queryArgs, null);
                    }

                } catch (Exception e2) {
                    LogManager.getInstance().logError("Error en la consulta de reg.llamada: ", e2);
                }
            }

            // A call counts only if it was made today, with both dates compared as dd/MM/yyyy in
            // GMT. The number must equal the stored phone exactly as a string, and the call must
            // last more than 3 seconds, as CallLog durations are in seconds. The first such call
            // ends the scan.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                // Indicándole el índice de las columnas que nos interesan, además del nombre de la columna para saber el índice

                while (cursor.isAfterLast() == false) {

                    strFecha = sdf.format(Long.valueOf(new Date().getTime()));
                    strFechaLLamada = sdf.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE))));
                    strNumeroTelefono = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    duracion = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));

                    // Comprobando que sea la del día de hoy y que coicida el teléfono
                    if (strFechaLLamada.equals(strFecha) && strNumeroTelefono.equals(strTelefono)) {

                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                        if (duracion > 3) {
                            boLlamadaVerificada = true;

                            break; // Hasta aquí hemos llegado
                        }
                    }

                    cursor.moveToNext();
                }

            }

            if (cursor != null) {
                cursor.close();
            }

            // The incident is created whether or not the call was verified; boLlamadaVerificada
            // only records the outcome.
            incidentarReparto(tipoInc);
        }
    }

    /**
     * Returns true when DIAS_FIESTA has any D_FECHA starting with the given text; callers pass
     * MM/dd/yyyy strings from dateFormatter. Any database error is logged and treated as not a
     * holiday.
     */
    public boolean ComprobarFestivo(String strFecha) {

        boolean esFestivo = false;

        try {
            Cursor c = null;

            PDACliente.getInstanceDBAdapter(this)
                    .open(false);

            c = PDACliente
                    .getInstanceDBAdapter(
                            this)
                    .query(
                            "select 1 from DIAS_FIESTA"
                                    + " where D_FECHA"
                                    + " like '" + strFecha + "%'");

            if (c != null) {
                if (c.getCount() > 0) {
                    esFestivo = true;
                }

                c.close();
            }

            PDACliente.getInstanceDBAdapter(this).close();
        } catch (Exception e) {
            LogManager.getInstance().logError("Error en la consulta de día festivo", e);
        }

        return esFestivo;
    }


}
