package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.entidades.Agencia;
import com.ixmedor.trackdelivery.entidades.PuntoLec;
import com.ixmedor.trackdelivery.entidades.RutaDistribucion;
import com.ixmedor.trackdelivery.entidades.SincGrabaTrazaEnvio;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.task.ConsultaEstadoEnvioTask;
import com.ixmedor.trackdelivery.task.ConsultaTipoServicioEnvioTask;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.SoundManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Warehouse control screen with two reading modes. While boAddRutaDis is true a distribution route
 * code is read. Once a valid route is stored, 24-character shipment codes are read and checked
 * against that route.
 */
public class ControlAlmacenActivity extends DinaActivity {

    private Configuracion cfg;
    private String strCodRutaDis;
    private boolean boAddRutaDis, boAbreCamara;
    private Context context;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceStateLocal) {
        super.onCreate(savedInstanceStateLocal);

        setContentView(R.layout.activity_control_almacen);

        cfg = getConfiguracion();
        context = getDinaActivity().getBaseContext();

        // text --> control ruta de distribución
        // atributos
        boAddRutaDis = true; // control ruta
        // An empty string means no route has been chosen yet. The label click handler relies on
        // this to refuse leaving route mode.
        strCodRutaDis = ""; // código ruta de distribución
        // vista lectura
        ((TextView) findViewById(R.id.tv_ruta_dis)).setText(getResources().getString(R.string.texto_lectura_ruta_dis));
        findViewById(R.id.tv_cambio_ruta).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_ruta_dis)).setTextColor(getResources().getColor(R.color.verde));
        // lector
        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setHint(getResources().getString(R.string.texto_lectura_ruta_dis));
        findViewById(R.id.et_lectura_trazabilidad).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // If the event is a key-down event on the "enter" button --> Insert en text
                if (boAddRutaDis && (keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // ponemos el salto de línea para que lo tenga en cuenta el listener text changed
                    String strTexto = ((EditText) findViewById(R.id.et_lectura_trazabilidad)).getText().toString();
                    ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText(strTexto.concat("\n"));
                    // Returning false lets the key event carry on. The appended newline only marks
                    // the end of the reading for the text watcher, and only in route mode.
                    // Shipment codes are recognised by their length instead.
                    return false;
                }
                return false;
            }
        });
        // control cambio
        findViewById(R.id.tv_ruta_dis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a route already stored, tapping the label switches to shipment reading
                // without scanning again. In shipment mode, tapping returns to route reading and
                // keeps the previous code in strCodRutaDis.
                if (boAddRutaDis && !strCodRutaDis.equals("")) {
                    // añadida ruta de distribución y hacemos click para dejarla --> pasamos a lectura envío
                    boAddRutaDis = false;
                    // vista lectura
                    ((TextView) findViewById(R.id.tv_ruta_dis)).setText(String.format(getResources()
                            .getString(R.string.ruta_dis), strCodRutaDis));
                    findViewById(R.id.tv_cambio_ruta).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_ruta_dis)).setTextColor(getResources().getColor(R.color.negro));
                    ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setHint(getResources().getString(R.string.texto_lectura_codigo));

                } else if (!boAddRutaDis) {
                    // cambio de ruta de distribución --> volvemos a la lectura de la ruta
                    boAddRutaDis = true;
                    // vista lectura
                    ((TextView) findViewById(R.id.tv_ruta_dis)).setText(getResources().getString(R.string.texto_lectura_ruta_dis));
                    ((TextView) findViewById(R.id.tv_ruta_dis)).setTextColor(getResources().getColor(R.color.verde));
                    findViewById(R.id.tv_cambio_ruta).setVisibility(View.GONE);
                    // lector
                    ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setHint(getResources().getString(R.string.texto_lectura_ruta_dis));

                }
            }
        });

        inicializaVista();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
    }

    /*
    * Se captura el código para elegir la ruta de distribución o leer la trazabilidad
    * Tener en cuenta que para la cámara el code viene ya con /n --> fue necesario hacer un caso al capturar el code
    * para tratarlo concatenarle igualmente el /n
    * */
    private final TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Spaces and newlines are stripped before any check, but the raw text is still tested
            // for a newline. The newline comes from the Enter key or from a camera result, and
            // means the reading is complete.
            String strTexto = editable.toString().replace(" ", "").replace("\n", "");
            // Clearing the field with setText("") re-enters this watcher. Every branch below needs
            // non-empty text, so that nested call does nothing.
            if (!strTexto.equals("")) {
                LogManager.getInstance().logInfo(String.format(getString(R.string.lectura_codigo), strTexto));
            }
            // si añadimos la ruta de distribución hay un control
            if (boAddRutaDis) {
                // añadir ruta de distribución
                if (!strTexto.equals("") && (editable.toString().contains("\n") || strTexto.length() == 5)) {
                    // salió un error
                    findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                    // A route is checked once the reading is ended by a newline or reaches 5
                    // characters, so a 5-character code needs no Enter.
                    if (RutaDistribucion.isRutaDistribucion(context, strTexto)) {
                        // Sound 1 is the OK sound and sound 2 the error sound, as loaded in
                        // onResume.
                        SoundManager.playSound(1, 1);
                        boAddRutaDis = false;
                        // Stored in upper case. procesaRutaDistribucion compares it with equals,
                        // which is case-sensitive.
                        strCodRutaDis = strTexto.toUpperCase();
                        // vista lectura
                        ((TextView) findViewById(R.id.tv_ruta_dis)).setText(String.format(getResources()
                                .getString(R.string.ruta_dis), strCodRutaDis));
                        findViewById(R.id.tv_cambio_ruta).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_ruta_dis)).setTextColor(getResources().getColor(R.color.negro));
                        // lector
                        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setHint(getResources().getString(R.string.texto_lectura_codigo));
                    } else {
                        SoundManager.playSound(2, 1);
                        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Ruta distribución no válida", 1);
                    }
                    // reset al final
                    ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText("");
                    Funciones.ocultaTeclado(ControlAlmacenActivity.this);
                }
            } else {
                // lectura envío
                if (!strTexto.equals("") && strTexto.length() == Constantes.LONGITUD_CB) {
                    // Shipment codes must be exactly 24 characters, letters and digits only. A
                    // single other character rejects the whole reading.
                    String patron = "[^A-Za-z0-9]";
                    Pattern pat = Pattern.compile(patron);
                    if (!pat.matcher(strTexto).find()) {
                        // salió un error
                        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
                        // pintamos el código
                        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText(strTexto);

                        // obtengo el código postal
                        String strCP = strTexto.substring(19, 24);
                        // obtengo la agencia_cp y el codAgencia_cp
                        String datosAgencia[] = Agencia.buscaAgenciaCP(context, strCP);
                        String strCodAgencia = datosAgencia[0];
                        // llamada al proxy
                        ConsultaTipoServicioEnvioTask consulta = new ConsultaTipoServicioEnvioTask
                                        (getDinaActivity(), strTexto, strCodAgencia, strCP);
                        // Runs on the thread pool executor, so this query does not wait behind
                        // other AsyncTasks queued on the serial executor.
                        consulta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // reset al final
                        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText("");
                        Funciones.ocultaTeclado(ControlAlmacenActivity.this);
                    } else {
                        SoundManager.playSound(2, 1);
                        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.codigo_no_valido), 1);
                        // reset
                        inicializaVista();
                    }

                } else if (!editable.toString().equals("") && editable.toString().contains("\n")) {
                    // Any other reading ended by a newline has the wrong length and is rejected.
                    // Text without a newline and not yet 24 characters long is left in the field
                    // until more characters arrive.
                    SoundManager.playSound(2, 1);
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.codigo_no_valido), 1);
                    // reset
                    inicializaVista();
                }
            }
        }
    };

    /**
     * Writes a warehouse trace row only when the route found for the delegation and reading point
     * has the same code as the route read on screen, and that reading point exists locally. Every
     * other outcome ends in an error message.
     */
    public void procesaRutaDistribucion(final String strEnvio, String strCodDelegacion, String strCodPuntoLec) {
        // busco la ruta de distribución
        RutaDistribucion rutDis = RutaDistribucion.getRutaDistribucion(context, strCodDelegacion, strCodPuntoLec);
        if (rutDis != null) {
            // si la ruta de distribución leída es igual a la guardada
            if (rutDis.getvCod().equals(strCodRutaDis)) {
                // tengo la ruta de distribución
                // tengo que comprobar que el punto lectura esté dado de alta
                try {
                    if (PuntoLec.isExistePuntoLect(getBaseContext(), rutDis.getvCodPunLec())) {
                        // grabamos la traza
                        String strGUID = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
                        long contadorInsert;

                        // abrimos la base de datos
                        PDACliente.getInstanceDBAdapter(context).open(true);

                        ContentValues valores = new ContentValues();
                        valores.put(SincGrabaTrazaEnvio.U_GUID, strGUID);
                        valores.put("V_ENVIO", strEnvio);
                        valores.put("V_COD_PUN_LEC", rutDis.getvCodPunLec());
                        // The timestamp is the device time shifted by the configured app/server
                        // offset. Example: an offset of 60000 ms records a time one minute ahead
                        // of the device clock, written as dd/MM/yyyy HH:mm:ss.
                        valores.put("D_FECHA_HORA", Funciones.dateToString(new Date((System
                                .currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer())), "dd/MM/yyyy HH:mm:ss"));

                        contadorInsert = PDACliente.getInstanceDBAdapter(context).
                                insert("SINC_GRABA_TRAZA_ENVIO", null, valores);

                        // Closed before the result is checked, so the status query below runs with
                        // the database closed.
                        PDACliente.getInstanceDBAdapter(context).close();
                        // cerramos la base de datos

                        if (contadorInsert == -1) {
                            // fallo interno al grabar
                            LogManager.getInstance().logInfo("No se ha podido grabar la traza de almacén del envío " + strEnvio);
                            // A result of -1 is treated as a failed save.
                            muestraMensajeError("No se ha podido guardar la lectura".toUpperCase());
                        }

                        // llamo al proxy para consultar el estado del envío
                        ConsultaEstadoEnvioTask consulta = new ConsultaEstadoEnvioTask(getDinaActivity(), strEnvio);
                        // Runs even when the save failed, so the shipment status is still checked.
                        consulta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        // no encontrado el punto de lectura de almacén en tabla
                        LogManager.getInstance().logInfo("No encontrado el punto de lectura de almacén para grabar la traza del envío " + strEnvio);
                        muestraMensajeError(getResources().getString(R.string.punto_lectura_ruta_no_valido));
                    }
                } catch (Exception e) {
                    LogManager.getInstance().logError("Error al grabar la traza de almacén del envío " + strEnvio + ". " + e.getMessage());
                    muestraMensajeError("Se ha producido un error al realizar la lectura".toUpperCase());
                }
            } else {
                // el código de la ruta no coincide
                String strMensaje = String.format(getResources().getString(R.string.datos_ruta_distribucion_ruta),
                        rutDis.getvCod(), rutDis.getvDes(), rutDis.getVDes2());
                muestraMensajeError(strMensaje);
            }
        } else {
            // no encontrada en la tabla la ruta de distribución
            muestraMensajeError(getResources().getString(R.string.sin_ruta_distribucion));
        }
    }


    // Función que procesa el indicador del estado devuelto.
    public void procesaEstadoEnvio(String strEstado, String strIndicador) {

        // si el estado no es uno de los admitidos se muestra el mensaje correspondiente
        if (!strEstado.equals(VarGen.getVarGenValue("EstCrearInci", getDinaActivity()))
                && !strEstado.equals(VarGen.getVarGenValue("EstPenNuevoRep", getDinaActivity()))
                && !strEstado.equals(VarGen.getVarGenValue("EstRecDel", getDinaActivity()))
                && !strEstado.equals(VarGen.getVarGenValue("EstRecCenDis", getDinaActivity()))) {

            // si el estado es devuelto se muestra como aviso
            if (strEstado.equals(VarGen.getVarGenValue("EstDevuelto", getDinaActivity()))) {
                // devolucion correcta
                muestraMensajeError(getResources().getString(R.string.devolucion));

            } else {
                //incidencia en el pedido
                muestraMensajeError(getResources().getString(R.string.consulta_dpto_trafico));

            }


            // con estado admitido se revisa el indicador; si no hay error se vuelve a abrir la cámara si se había elegido esta opción
        } else if (strIndicador.equals("N")) {
            // no entregar
            muestraMensajeError(getResources().getString(R.string.no_entregar));
        } else if (strIndicador.equals("D")) {
            // pendiente devolución
            muestraMensajeError(getResources().getString(R.string.pendiente_devolucion));
        } else {
            // Only an admitted state whose indicator is neither "N" nor "D" counts as a good
            // reading. Only then is the camera reopened, and only if this reading came from the
            // scanner.
            SoundManager.playSound(1, 1);
            // reset
            if (boAbreCamara) {
                // abrir la cámara
                Funciones.scan(getDinaActivity());
            }
        }
    }

    /*
   * inicializa los datos de la vista
   * */
    private void inicializaVista() {
        // atributos
        boAbreCamara = false;

        // The font is loaded from assets again on every reset of the view.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        // ruta distribución
        ((TextView) findViewById(R.id.tv_ruta_dis)).setTypeface(typeFace);
        // cambiar ruta distribución
        ((TextView) findViewById(R.id.tv_cambio_ruta)).setTypeface(typeFace);
        // mensaje error
        ((TextView) findViewById(R.id.tv_mensaje_error)).setText("");
        findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
        // datos textView lectura
        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.tv_lectura_trazabilidad)).setText("");
        // datos editText
        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setTypeface(typeFace);
        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).setText("");
        // se evita registrar el listener más de una vez al reinicializar la vista
        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).removeTextChangedListener(tw);
        ((EditText) findViewById(R.id.et_lectura_trazabilidad)).addTextChangedListener(tw);

        // foco en el editText
        findViewById(R.id.et_lectura_trazabilidad).requestFocus();

        // se asegura de que el teclado no se muestre al cargar la ventana
        Funciones.ocultaTeclado(this);

        // scannQr
        findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                Funciones.scan(getDinaActivity());
            }
        });
        // sincronizar
        findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate.execute();
                // llamo a la sincronizacion
                Services.getInstance(context, getDinaActivity()).sincronizaManual(true);
            }
        });
    }

    /*
     * Método para mostrar el mensaje que llega por parámetro.
     */
    private void muestraMensajeError(String strMensaje) {

        // sonido de ERROR
        SoundManager.playSound(2, 1);
        // tras un error no se vuelve a abrir la cámara
        boAbreCamara = false;
        // mensaje
        ((TextView) findViewById(R.id.tv_mensaje_error)).setText(strMensaje);
        // color fondo

        if (strMensaje.equals(getResources().getString(R.string.sin_ruta_distribucion))
                || strMensaje.equals(getResources().getString(R.string.no_entregar))
                || strMensaje.equals(getResources().getString(R.string.pendiente_devolucion))) {
            // estas casuisticas se muestran en rojo.
            ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
            // Messages are styled by comparing their text with string resources. A message built
            // from other text, or a resource that changes, falls into the generic red left-aligned
            // style.
            findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_error));
            ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
        } else {
            // A returned shipment is a warning: black text on the warning border instead of the
            // error style.
            if (strMensaje.equals(getResources().getString(R.string.devolucion))) {
                // el envío sera devuelto.
                ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
                findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_warning));
                ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.negro));
            } else {
                ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.START);
                findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable(R.drawable.border_error));
                ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));

            }
        }

        // se muestra el mensaje
        findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }

    /*
    * Resultado del escáner: el código leído se procesa como una lectura del lector
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for request code 5 are handled. Everything else goes to the superclass
        // alone.
        if (requestCode == Constantes.RESULT_SCAN) {
            // si sale bien el scanQR
            if (resultCode == RESULT_OK) {
                // Set before the watcher runs, because processing a bad code calls inicializaVista
                // or muestraMensajeError, and those clear it again.
                boAbreCamara = true;
                String contents = intent.getStringExtra("SCAN_RESULT");
                // disparamos el evento
                tw.afterTextChanged(new SpannableStringBuilder(contents.concat("\n")));
                // Checked after the watcher has run, so it reflects the mode after the reading. A
                // rejected route stays in route mode and does not reopen the camera. An accepted
                // route has already switched modes, so reopening stays enabled.
                if (boAddRutaDis) {
                    boAbreCamara = false;
                }

            } else {
                // no se abre nada
                boAbreCamara = false;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // cargamos el sonido de OK o ERROR
        SoundManager.getInstance();
        // Sounds are loaded again on every resume and released only in onDestroy.
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // liberamos sonidos
        SoundManager.cleanup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


}
