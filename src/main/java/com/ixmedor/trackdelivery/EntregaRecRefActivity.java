/*
 * Records pickups as done. It receives a list of pickup references through the launching intent
 * and shows their summed packages and advance total. It then lets the courier enter receiver name,
 * DNI, observations and an optional signature. The confirm action runs each pickup through
 * confirmaEntrega, which validates the DNI and drops a signature shorter than 300 points. When a
 * signature remains, it is stored as scaled segments in SINC_FIRMAS_REC, and entregaRecogida then
 * inserts a row in SINC_RECOGIDAS_REALIZADAS. A successful insert raises the pending-sync flag,
 * returns RESULT_OK and finishes.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.Recogidas;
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

import java.util.Date;
import java.util.List;

/**
 * Takes getConfiguracion and getDinaActivity from DinaActivity; all database access goes through
 * the PDACliente adapter for the context stored in onCreate.
 */
public class EntregaRecRefActivity extends DinaActivity {
    private EditText et_receptor;
    private EditText et_dni;
    private EditText et_observaciones;
    private EditText et_bultos;
    /**
     * Configuration singleton that supplies the login mode, the app-server time difference and the
     * coordinates cached by onResume as the fallback position.
     */
    private Configuracion cfg;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private SignatureView signatureView;

    /**
     * Scale factors applied to signature coordinates in guardarFirma; calculaDivisor sets them and
     * leaves them at 1 on screens no more than 320 pixels high or 240 wide.
     */
    private float divisorHeight;
    private float divisorWidth;

    /**
     * Base context of the activity, used to reach the database adapter and to build error toasts.
     */
    private Context context;
    /**
     * Pickups to confirm, read from the 'recogidas' extra; the package count, the total and every
     * confirmation iterate this list.
     */
    private List<Recogidas.RecogidasRef> recogidas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 2. Log de inicio de la actividad*/
        LogManager.getInstance().logInfo("Abriendo la actividad de realizar recogidas... ");

        /** 3. Asignar la layout a la actividad*/
        setContentView(R.layout.activity_entrega_reparto);

        /** 4. Obtener el contexto. (!IMPORTANTE) **/
        context = getDinaActivity().getBaseContext();

        /** 5. Instanciar singleton de configuración*/
        cfg = getConfiguracion();

        /** 7. Obtener el intent y sus extras*/
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The cast assumes the extra holds a List of RecogidasRef, and it must be read here
        // because calculaBultos at step 10 and calculaTotal at step 11 already iterate it.
        recogidas = (List<Recogidas.RecogidasRef>) b.get("recogidas");

        /** 8. Cambiar el título de la activity. Siempre después de setContentView**/
        setTitle("Realizar recogidas");

        /** 9. Ocultar campos innecesarios */
        findViewById(R.id.tv_entregar_reparto_pin).setVisibility(View.GONE);
        findViewById(R.id.et_entregar_reparto_pin).setVisibility(View.GONE);
        findViewById(R.id.tv_entregar_reparto_peso).setVisibility(View.GONE);
        findViewById(R.id.et_entregar_reparto_peso).setVisibility(View.GONE);

        // The shared delivery layout's resend-PIN, photo, stamp and partial-delivery actions are
        // hidden for pickups.
        findViewById(R.id.accion_reenviar_pin).setVisibility(View.GONE);
        findViewById(R.id.accion_realizar_foto).setVisibility(View.GONE);
        findViewById(R.id.accion_entregar_reparto_sello).setVisibility(View.GONE);
        findViewById(R.id.accion_entregar_reparto_parcial).setVisibility(View.GONE);

        /** 10. Obtiene referencias a los views*/
        et_receptor = findViewById(R.id.et_entregar_reparto_receptor);
        et_dni = findViewById(R.id.et_entregar_reparto_dni);
        et_observaciones = findViewById(R.id.et_entregar_reparto_observaciones);
        et_bultos = findViewById(R.id.et_entregar_reparto_bultos);

        signatureView = findViewById(R.id.signatureView);

        // The package field is read-only and shows the sum of iBul over all pickups, e.g. pickups
        // with 2 and 3 packages show 5.
        et_bultos.setEnabled(false);
        et_bultos.setText(String.valueOf(calculaBultos()));
        TextView tvTotal = findViewById(R.id.tv_entregar_reparto_total);

        /** 11. Asigna los tipos de letra a los views lo cual, es opcional */
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        et_receptor.setTypeface(type);
        et_observaciones.setTypeface(type);
        et_dni.setTypeface(type);
        ((TextView) findViewById(R.id.tv_entregar_reparto_receptor)).setTypeface(type);
        ((TextView) findViewById(R.id.tv_entregar_reparto_dni)).setTypeface(type);
        ((TextView) findViewById(R.id.tv_entregar_reparto_observaciones)).setTypeface(type);
        ((TextView) findViewById(R.id.tv_entregar_reparto_total)).setTypeface(type);
        ((TextView) findViewById(R.id.tv_entregar_reparto_bultos)).setTypeface(type);
        et_bultos.setTypeface(type);
        tvTotal.setTypeface(type);
        // String.valueOf of a float sum plus the euro sign, e.g. advances of 10.5 and 4.5 show
        // '15.0€', and an empty list shows '0.0€'.
        tvTotal.setText(String.valueOf(calculaTotal()).concat("€"));

        /** 12. Asigna los filtros a los views*/
        et_receptor.setFilters(Funciones.getFiltroKeyboard());
        et_dni.setFilters(Funciones.getFiltroKeyboard());
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(9);
        InputFilter[] filters = new InputFilter[] { maxLengthFilter, Funciones.getFiltroKeyboard()[0] };

        et_observaciones.setFilters(Funciones.getFiltroKeyboard());

        /** 12. Asigna los listeners a los views*/
        findViewById(R.id.accion_borrar_firma).setOnClickListener(borrarFirma());

        // Each pickup is confirmed in list order, all with the same form values and the same
        // signature strokes.
        View.OnClickListener entregarReparto = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(Recogidas.RecogidasRef recogida : recogidas){
                    confirmaEntrega(recogida);
                }
            }
        };
        findViewById(R.id.accion_entregar_reparto).setOnClickListener(entregarReparto);
        signatureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is passed to the signature view, and the listener returns false so
                // it does not consume the event.
                signatureView.onTouchEvent(event);
                return false;
            }
        });

        /** 13. Otras operaciones de inicialización*/
        calculaDivisor();

        // The receiver only logs the action of the intents it gets; onPause unregisters it.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };

        LogManager.getInstance().logInfo("Abierta la actividad de entrega de reparto.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location is only refreshed outside user-login mode, because entregaRecogida stores
        // '0','0' as the position in that mode.
        if (!cfg.isLoginUsuario()) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // With GPS off, the location settings screen is opened instead of reading a position,
            // so the cached coordinates keep their previous values.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            } else {
                // A non-null fix is cached as floats in the configuration; entregaRecogida falls
                // back to these values when it has no live fix at confirmation time.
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /** Otros métodos */

    private void calculaDivisor() {
        /** Obtenemos el tamaño de la pantalla y los pixeles del dispositivo */
        int height, width;
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
        divisorHeight = 1;
        divisorWidth = 1;
        // height / 320 and width / 240 are integer divisions done before 0.7 is added. A 1920x1080
        // screen gives 6 + 0.7 = 6.7 and 4 + 0.7 = 4.7, and 480x360 gives 1.7 for both.
        if (height > 320)
            divisorHeight = (float) ((height / 320) + 0.7);
        if (width > 240)
            divisorWidth = (float) ((width / 240) + 0.7);
    }


    // Sección de eventos
    /**
     * Listener para borrar la firma
     */

    private View.OnClickListener borrarFirma() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManager.getInstance().logInfo("Borrando firma entrega reparto...");
                Vibrate.execute();

                // Clearing both the strokes and the signed flag makes the next confirmation take
                // the no-signature path in confirmaEntrega.
                signatureView.reset();
                signatureView.setFirmaRealizada(false);
                LogManager.getInstance().logInfo("Hecho, borrada firma entrega reparto.");

            }
        };

    }

    /**
     * Guarda la firma en la base de datos del dispositivo
     */
    private void guardarFirma(Recogidas.RecogidasRef recogida) {

        // Only reached from confirmaEntrega when the view reports a signature; the vibration gives
        // feedback before the save.
        Vibrate.execute();
        List<Coordenadas> vCoordenadas = signatureView.getCoordenadas();
        if (vCoordenadas != null && vCoordenadas.size() > 0) {
            String tFirma = "";

            // Builds one line 'x1 y1 x2 y2' per segment, starting at index 1 so that each point is
            // joined to the point before it.
            for (int i = 0; i < vCoordenadas.size(); i++) {
                if (i != 0) {
                    if (Math.round(vCoordenadas.get(i).getX()) != -1 && Math.round(vCoordenadas.get(i).getY()) != -1) {

                        // Each coordinate is divided by its screen divisor and rounded, e.g. with
                        // divisorWidth 4.7 and divisorHeight 6.7 a point at (47, 67) becomes '10
                        // 10'.
                        int x1 = Math.round((vCoordenadas.get(i - 1).getX()) / divisorWidth);
                        int y1 = Math.round((vCoordenadas.get(i - 1).getY()) / divisorHeight);
                        int x2 = Math.round((vCoordenadas.get(i).getX()) / divisorWidth);
                        int y2 = Math.round((vCoordenadas.get(i).getY()) / divisorHeight);
                        tFirma += x1 + " " + y1 + " " + x2 + " " + y2 + "\n";
                    } else {
                        // A point whose rounded x or y is -1 is not joined. This increment plus
                        // the loop's own also skips the point after it, so for p0, p1, (-1,-1),
                        // p3, p4 the segments are p0-p1 and p3-p4.
                        i++;
                    }
                }
            }

            boolean firmaExiste = false;

            try {

                // Single quotes in the GUID are doubled so the value stays a single SQL string
                // literal.
                String sql = "SELECT * FROM SINC_FIRMAS_REC WHERE " + SincFirmasRec.U_GUID + " = '" + String.valueOf(recogida.getStrGuid()).replace("'", "''") + "'";

                PDACliente.getInstanceDBAdapter(context).open(false);
                Cursor c = PDACliente.getInstanceDBAdapter(context).query(sql);

                // Any row for the GUID marks the signature as already stored. If the query throws,
                // firmaExiste stays false and the insert below is attempted.
                if (c != null) {
                    c.moveToFirst();
                        while (!c.isAfterLast()) {
                        firmaExiste = true;
                        c.moveToNext();
                        firmaExiste = true;
                    }
                    c.close();
                }
            } catch (Exception ex) {
                LogManager.getInstance().logError("No se ha podido comprobar si el reparto " + recogida.getStrCod() + " - "+ recogida.getStrGuid() + " tiene firma.");
            }

            // Si ya hay firma se cierra la base de datos; si no, sigue abierta para la inserción
            if (firmaExiste) {
                try {
                    PDACliente.getInstanceDBAdapter(context).close();
                } catch (Exception ex) {
                    LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos.");
                }
                // With a signature already stored, only the pickup is marked done; entregaRecogida
                // skips it if it is already done.
                entregaRecogida(recogida);
                return;
            }

            // The database is still open from the existence check, so the insert runs on that same
            // open adapter.
            try {
                ContentValues cv=new ContentValues();

                cv.put(SincFirmas.U_GUID, recogida.getStrGuid() );
                cv.put("T_FIRMA", tFirma );
                // insert returns -1 when no row was written, and the pickup is only marked done
                // after the signature row was stored.
                long resultado = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS_REC", null, cv);

                try {
                    PDACliente.getInstanceDBAdapter(context).close();
                }catch (Exception ex){
                    LogManager.getInstance().logError("No se ha podido cerrar la instancia de la base de datos.");
                }
                if (resultado == -1) {
                    LogManager.getInstance().logInfo("No se ha podido guardar la firma de la recogida " + recogida.getStrCod() + " - "+ recogida.getStrGuid() + ". ");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido guardar la firma");
                } else {
                    LogManager.getInstance().logInfo("Se ha guardado la firma del reparto " + recogida.getStrCod() + " - "+ recogida.getStrGuid() + " correctamente.");
                    entregaRecogida(recogida);
                }
            } catch (Exception ex) {
                LogManager.getInstance().logError("No se ha podido guardar la firma del reparto " + recogida.getStrCod() + " - "+ recogida.getStrGuid() + ". ", ex);
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar la firma del reparto " + recogida.getStrCod() + " - "+ recogida.getStrGuid());
            }

        } else {
            // Reached when the view reports a signature but holds no coordinates; nothing is
            // stored and the pickup is not marked done.
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha realizado la firma");
            LogManager.getInstance().logInfo("No se ha realizado la firma del reparto " + recogida.getStrCod() + " - "+ recogida.getStrGuid() + ".");
        }
    }

    /**
     * Confirma la entrega del reparto
     */
    private void confirmaEntrega(Recogidas.RecogidasRef recogida) {
        // valida may clear a signature that is too short before isFirmaRealizada is read, so such
        // a pickup goes straight to entregaRecogida without a signature row.
        if (valida(recogida)) {
                if (signatureView.isFirmaRealizada()) {
                    guardarFirma(recogida);
                } else {
                    entregaRecogida(recogida);
                }
        }
    }

    /**
     * Valida que se han insertado todos los campos requeridos
     */
    private boolean valida(Recogidas.RecogidasRef recogida) {



        // An empty DNI is accepted. A non-empty one must pass Funciones.validaDni and must not be
        // rejected by Funciones.comprobarDniNoValido, or an error toast is shown and valida
        // returns false.
        String dni = et_dni.getText().toString().trim();



        // Runs before the DNI checks, so the signature state is settled even when valida later
        // returns false.
        validarFirmaOpcional(recogida);
        //Comprueba primero que el dni no este vacío
        if (!dni.isEmpty()) {
            //Comprueba que el DNI sea correcto
            if (!Funciones.validaDni(dni)){
                LogManager.getInstance().logInfo("#valida# recogida " + recogida.getStrCod() + " - " + recogida.getStrGuid() + " ha indicado un dni no válido");
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
                return false;
            }else {
                if (Funciones.comprobarDniNoValido(dni,getDinaActivity())){
                    LogManager.getInstance().logInfo("#valida# recogida " + recogida.getStrCod() + " - " + recogida.getStrGuid() + " ha indicado un dni no válido");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.dni_no_valido));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Si hay firma pero tiene menos de 300 coordenadas, se ignora la firma
     */
    private void validarFirmaOpcional(Recogidas.RecogidasRef recogida) {
        // A signature of 250 points is discarded and logged, while one with 300 or more points is
        // kept.
        if (signatureView.isFirmaRealizada()
                && signatureView.getCoordenadas().size() < 300) {
            LogManager.getInstance().logInfo("#valida# recogida " + recogida.getStrCod() + " - " + recogida.getStrGuid() + " ha hecho una firma opcional que no es valida y se ignora");
            signatureView.reset();
            signatureView.setFirmaRealizada(false);
        }
    }

    private void entregaRecogida(Recogidas.RecogidasRef recogida) {
        boolean yaRealizada = false;

        try {

            // A row already present for this GUID means the pickup was recorded before, and no
            // second row is inserted.
            String sql = "SELECT * FROM SINC_RECOGIDAS_REALIZADAS WHERE " + SincRecogidasRealizadas.U_GUID + " = '" + String.valueOf(recogida.getStrGuid()).replace("'", "''") + "'";

            PDACliente.getInstanceDBAdapter(context).open(false);
            Cursor c = PDACliente.getInstanceDBAdapter(context).query(sql);

            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    yaRealizada = true;
                    c.moveToNext();
                    yaRealizada = true;
                }
                c.close();
            }
        } catch (Exception ex) {
            LogManager.getInstance().logError("No se ha podido comprobar si la recogida " + recogida.getStrCod() + " - " + recogida.getStrGuid() + " esta marcada como realizada.");
        } finally {
            // The database is closed whether or not the check succeeded, and the insert below
            // reopens it.
            try {
                PDACliente.getInstanceDBAdapter(context).close();
            } catch (Exception ex) {
                LogManager.getInstance().logError("", ex);
            }
        }

        if (!yaRealizada) {
            try {
                PDACliente.getInstanceDBAdapter(context).open(true);

                ContentValues cv=new ContentValues();

                cv.put(SincRecogidasRealizadas.U_GUID, recogida.getStrGuid() );
                // The timestamp is device time shifted by the configured app-server difference,
                // formatted day first with seconds.
                cv.put("D_FEC" , Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
                // Receiver name, DNI and observations come from the shared form and are the same
                // for every pickup, while package count and weight come from the pickup itself.
                cv.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString().trim()));
                cv.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString().trim()));
                cv.put("V_OBS", Funciones.getFormatString(et_observaciones.getText().toString().trim()));
                cv.put("V_TIPO_REC", Funciones.getFormatString("F"));
                cv.put("I_BUL",recogida.getiBul());
                cv.put("F_PESO",recogida.getfPeso());


                String latitud, longitud;
                // User-login mode stores '0','0'; otherwise a live fix is preferred over the
                // coordinates cached by onResume.
                if(cfg.isLoginUsuario()){
                    latitud = "0";
                    longitud = "0";
                } else {
                    Location localizacion = CoordenadasListener.getInstance(this).getLocalizacion();
                    if (localizacion != null) {
                        latitud = Double.toString(localizacion.getLatitude());
                        longitud = Double.toString(localizacion.getLongitude());
                    } else {
                        latitud = Double.toString(cfg.getLatitudEnvio());
                        longitud = Double.toString(cfg.getLongitudEnvio());
                    }
                }

                cv.put("V_LATITUD", latitud);
                cv.put("V_LONGITUD", longitud);

                long resultado = PDACliente.getInstanceDBAdapter(context).insert("SINC_RECOGIDAS_REALIZADAS", null, cv);

                PDACliente.getInstanceDBAdapter(context).close();
                if (resultado == -1) {
                    LogManager.getInstance().logError("No se ha podido marcar la recogida " + recogida.getStrCod() + " - " + recogida.getStrGuid() + " como leida");
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido marcar como realizada");
                } else {
                    LogManager.getInstance().logDebug("Se ha marcado la recogida " + recogida.getStrCod() + " - " + recogida.getStrGuid() + " como leida.");
                    // The pending-sync flag is raised and RESULT_OK is returned to the caller
                    // before the screen closes.
                    Constantes.AVISA_SINC_PEND = true;
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (Exception ex) {
                LogManager.getInstance().logError("No se ha podido marcar como realizada la recogida " + recogida.getStrCod() + " - "+ recogida.getStrGuid() + ". ", ex);
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al marcar como realizada la recogida " + recogida.getStrCod());
            }
        } else {
            // A pickup already recorded is only logged; no error is shown and the activity stays
            // open.
            LogManager.getInstance().logWarning("La recogida " + recogida.getStrCod() + " - "+ recogida.getStrGuid() + " ya está marcado como realizada.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Sums iBul over every pickup, so an empty list gives 0.
     */
    public int calculaBultos(){
        int totalBultos = 0;
        for(Recogidas.RecogidasRef recogida : recogidas){
            totalBultos += recogida.getiBul();
        }
        return totalBultos;
    }

    /**
     * Sums fAnticipo as a float, so the displayed total carries float rounding.
     */
    public float calculaTotal(){
        float total = 0;
        for(Recogidas.RecogidasRef recogida : recogidas){
            total += recogida.getfAnticipo();
        }
        return total;
    }

}
