/*
 * Runs the screen for checking parcels at a pickup point. It loads the deliveries for the pickup
 * code and id passed in the launching intent, then accepts tracking codes from three sources:
 * typed in, sent by a hardware scanner that ends with Enter, or returned by the camera scanner. It
 * marks each matching delivery as read. All three input paths end in the TextWatcher tw, which
 * acts only once the text holds a newline. repartos keeps the full set with its leido flags, while
 * repartosLeidos backs the list adapter, the counters and the JSON handed to the QR dialog.
 */
package com.ixmedor.trackdelivery;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.adapters.BePudoAdapter;
import com.ixmedor.trackdelivery.entidades.RepartoBePudo;
import com.ixmedor.trackdelivery.listeners.CoordenadasListener;
import com.ixmedor.trackdelivery.utils.BePudoQRScanDialogFragment;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.SoundManager;
import com.ixmedor.trackdelivery.utils.Vibrate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class BePudoActivity extends DinaActivity {

    // region Variables
    private Configuracion cfg;
    private Context context;
    /**
     * Every delivery for this pickup point; the leido flag on each entry marks it as already
     * scanned, and the watcher uses it to reject repeats.
     */
    private ArrayList<RepartoBePudo> repartos;
    /**
     * Read entries, in the order they were read; since a flagged entry is never added twice, its
     * size equals the size of repartos only when everything is read, and several handlers use that
     * as the all-read test.
     */
    private ArrayList<RepartoBePudo> repartosLeidos;
    private BePudoAdapter adapter;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Taken from the intent extras, kept across instance state, and passed both to obtenerRepartos
     * and to the QR dialog.
     */
    private String strCodPudo, strIdPudo;
    /**
     * Becomes true once a camera scan result returns, so after each later read the camera scanner
     * reopens by itself until every item is read.
     */
    private boolean boAbreCamara;

    /**
     * Only afterTextChanged does work; the other two callbacks are required by the interface.
     */
    private final TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The newline marks a finished code; it is added by the Enter key listener or by
            // onActivityResult, and text without it is left alone as partial input.
            boolean boEnterKey = s.toString().contains("\n");
            // Spaces and newlines are stripped, so " AB 12\n" is matched as "AB12".
            String strTrack = s.toString().replace(" ", "").replace("\n", "");

            if (!strTrack.equals("") && boEnterKey) {
                LogManager.getInstance().logInfo(String.format(getString(R.string.lectura_codigo), strTrack));
                // Codes longer than LONGITUD_TRACKING are cut to their first 16 characters before
                // matching.
                if (strTrack.length() > Constantes.LONGITUD_TRACKING) {
                    strTrack = strTrack.substring(0, 16);
                }

                boolean boEncontrado = false;
                // Linear search by getCodRep that stops at the first match; an entry already
                // flagged leido gets the error sound and message instead of being added again.
                for (int i = 0; i < repartos.size(); i++) {
                    if (repartos.get(i).getCodRep().equals(strTrack)) {
                        boEncontrado = true;
                        if (repartos.get(i).isLeido()) {
                            SoundManager.playSound(2, 1);
                            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.codigo_leido), Toast.LENGTH_LONG);
                        } else {
                            SoundManager.playSound(1, 1);
                            repartos.get(i).setLeido(true);
                            // The same object is flagged and added to the read list, then the
                            // adapter is handed the list, redrawn and the counters recounted.
                            repartosLeidos.add(repartos.get(i));
                            adapter.updateData(repartosLeidos);
                            adapter.notifyDataSetChanged();
                            actualizaContadorLeidos();
                        }
                        break;
                    }
                }

                // Codes matching no delivery play the same sound as a repeated read but show a
                // different message.
                if (!boEncontrado) {
                    SoundManager.playSound(2, 1);
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getString(R.string.codigo_no_encontrado), Toast.LENGTH_LONG);
                }

                ((EditText) findViewById(R.id.et_bepudo_lectura)).setText("");
                // The field was just cleared, which fires this watcher again with empty text; the
                // non-empty check at the top turns that call into a no-op.
                Funciones.ocultaTeclado(BePudoActivity.this);

                // Once all items are read the all-read message is shown instead of reopening the
                // camera; otherwise, in camera mode, the scanner is launched for the next code.
                if (repartos.size() == repartosLeidos.size()) {
                    FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), getString(R.string.todo_leido), Toast.LENGTH_LONG);
                } else if (boAbreCamara) {
                    Funciones.scan(BePudoActivity.this);
                }
            }
        }
    };
    // endregion Variables

    // region Métodos sobrecarga
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Lists are stored as JSON strings and read back with getString in onRestoreInstanceState, so
     * the keys must match in both methods.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("codPudo", strCodPudo);
        outState.putString("idPudo", strIdPudo);
        Gson gson = new Gson();
        outState.putSerializable("repartos", gson.toJson(repartos));
        outState.putSerializable("repartosLeidos", gson.toJson(repartosLeidos));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Gson gson = new Gson();
        // The TypeToken keeps the generic ArrayList<RepartoBePudo> type so Gson builds typed
        // entries.
        Type listaRepartos = new TypeToken<ArrayList<RepartoBePudo>>() {
        }.getType();
        strCodPudo = savedInstanceState.getString("codPudo", "");
        strIdPudo = savedInstanceState.getString("idPudo", "");
        // Gson creates new instances, so after a restore the entries of repartosLeidos are
        // separate objects from those in repartos.
        repartos = gson.fromJson(savedInstanceState.getString("repartos", ""), listaRepartos);
        repartosLeidos = gson.fromJson(savedInstanceState.getString("repartosLeidos", ""), listaRepartos);
        // onCreate has already bound the list loaded before the restore, so the adapter and
        // counters are rebuilt on the restored lists.
        cargaListRepPudo();
    }

    /**
     * Back asks for confirmation; only the positive button finishes the activity, and the negative
     * one just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_warning)
                .setTitle(getString(R.string.salir))
                .setMessage(getString(R.string.salir_reparto_pudo))
                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pone el fichero de layout asociado
        setContentView(R.layout.activity_bepudo);

        cfg = getConfiguracion();
        context = getDinaActivity().getBaseContext();

        // requireNonNull throws if the activity was started without extras; missing keys fall back
        // to empty strings.
        strCodPudo = Objects.requireNonNull(getIntent().getExtras()).getString("codPudo", "");
        strIdPudo = Objects.requireNonNull(getIntent().getExtras()).getString("idPudo", "");
        // Nothing is read yet, so the read list starts empty.
        repartos = RepartoBePudo.obtenerRepartos(context, strCodPudo, strIdPudo);
        repartosLeidos = new ArrayList<>();

        // inicializaVista binds the adapter and computes counters, so both lists must be set
        // before it runs.
        inicializaVista();

        // The receiver only logs the actions it receives.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A successful scan switches on camera mode and feeds the result plus a newline into the
        // watcher, the same path as typed input; cancelled scans and other request codes are
        // ignored.
        switch (requestCode) {
            // Según el código de retorno (5: lectura del escáner)
            case Constantes.RESULT_SCAN:
                if (resultCode == RESULT_OK) {
                    boAbreCamara = true;
                    // requireNonNull throws if the result intent carries no SCAN_RESULT extra.
                    String strTrack = Objects.requireNonNull(intent.getStringExtra("SCAN_RESULT")).concat("\n");
                    tw.afterTextChanged(new SpannableStringBuilder(strTrack));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Carga audios
        SoundManager.getInstance();
        // Sounds are loaded on each resume and released in onDestroy.
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();

        // Si está en una sesión de reparto
        if (!cfg.isLoginUsuario()) {
            // Actualiza la posición una vez
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With GPS off the location settings screen is opened and no position is read;
            // otherwise the current position from CoordenadasListener is stored as the send
            // coordinates.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                // Obtiene la posición actual para el envío desde el listener de coordenadas
                Location oLoc = CoordenadasListener.getInstance(BePudoActivity.this).getLocalizacion();
                // Si hay posición guarda latitud y longitud
                if (oLoc != null) {
                    // Latitude and longitude are doubles narrowed to float for the configuration.
                    cfg.setLatitudEnvio((float) oLoc.getLatitude());
                    cfg.setLongitudEnvio((float) oLoc.getLongitude());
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
    public void onDestroy() {
        super.onDestroy();
        // Releases the sounds loaded in onResume.
        SoundManager.cleanup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    // endregion Métodos sobrecarga

    // region Métodos
    private void inicializaVista() {
        // Camera mode stays off until the first camera scan result arrives.
        boAbreCamara = false;
        // Fuentes
        Typeface tf_saira_extra_light = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        // Inicializa fuentes
        ((TextView) findViewById(R.id.tv_bepudo_reparto)).setTypeface(tf_saira_extra_light);
        ((TextView) findViewById(R.id.tv_bepudo_total_label)).setTypeface(tf_saira_extra_light);
        ((TextView) findViewById(R.id.tv_bepudo_total_envios)).setTypeface(tf_saira_extra_light);
        ((TextView) findViewById(R.id.tv_bepudo_total_recogidas)).setTypeface(tf_saira_extra_light);
        ((TextView) findViewById(R.id.tv_bepudo_leidos_label)).setTypeface(tf_saira_extra_light);
        ((TextView) findViewById(R.id.tv_bepudo_leidos_envios)).setTypeface(tf_saira_extra_light);
        ((TextView) findViewById(R.id.tv_bepudo_leidos_recogidas)).setTypeface(tf_saira_extra_light);
        ((TextView) findViewById(R.id.tv_bepudo_sin_leer_label)).setTypeface(tf_saira_extra_light);
        ((TextView) findViewById(R.id.tv_bepudo_sin_leer_envios)).setTypeface(tf_saira_extra_light);
        ((TextView) findViewById(R.id.tv_bepudo_sin_leer_recogidas)).setTypeface(tf_saira_extra_light);

        // Carga la lectura de código de barras
        ((TextView) findViewById(R.id.tv_bepudo_lectura)).setTypeface(tf_saira_extra_light);
        ((TextView) findViewById(R.id.tv_bepudo_lectura)).setText("");

        // Campo de lectura del código
        ((EditText) findViewById(R.id.et_bepudo_lectura)).setTypeface(tf_saira_extra_light);
        ((EditText) findViewById(R.id.et_bepudo_lectura)).setText("");
        ((EditText) findViewById(R.id.et_bepudo_lectura)).addTextChangedListener(tw);
        // Focus goes to the field so that hardware scanner input lands in it.
        findViewById(R.id.et_bepudo_lectura).requestFocus();
        // On Enter key-down, a newline is appended to the field text, which is what makes tw
        // process it; when all items are already read the field is cleared and the all-read
        // message is shown instead.
        findViewById(R.id.et_bepudo_lectura).setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (repartos.size() == repartosLeidos.size()) {
                                ((EditText) findViewById(R.id.et_bepudo_lectura)).setText("");
                                FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), getString(R.string.todo_leido), Toast.LENGTH_LONG);
                            } else {
                                String strCodigo = ((EditText) findViewById(R.id.et_bepudo_lectura)).getText().toString();
                                ((EditText) findViewById(R.id.et_bepudo_lectura)).setText(strCodigo.concat("\n"));
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Returning false leaves the key unconsumed, so the EditText still handles it as
                // well.
                return false;
            }
        });
        Funciones.ocultaTeclado(BePudoActivity.this);

        // Evento click del botón para escanear código
        findViewById(R.id.ic_accion_lectura).setOnClickListener(new View.OnClickListener() {
            // Vibrates, then launches the camera scanner unless every item is read; boAbreCamara
            // changes only when a result comes back.
            public void onClick(View arg0) {
                Vibrate.execute();
                if (repartos.size() == repartosLeidos.size()) {
                    FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), getString(R.string.todo_leido), Toast.LENGTH_LONG);
                } else {
                    Funciones.scan(getDinaActivity());
                }
            }
        });

        // Delivery needs at least one read item; the read list goes to the non-cancelable QR
        // dialog as JSON, together with the pickup code and id.
        findViewById(R.id.ic_accion_entregar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Vibrate.execute();
                if (repartosLeidos.size() > 0) {
                    Gson gson = new Gson();
                    String myJson = gson.toJson(repartosLeidos);
                    BePudoQRScanDialogFragment dialogScanQR = new BePudoQRScanDialogFragment(BePudoActivity.this, myJson, strCodPudo, strIdPudo);
                    dialogScanQR.setCancelable(false);
                    dialogScanQR.show(getSupportFragmentManager(), "");
                } else {
                    FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), getString(R.string.falta_lecturas), Toast.LENGTH_LONG);
                }
            }
        });

        // Carga los datos en el listView
        cargaListRepPudo();
    }

    /**
     * Builds a fresh adapter over the current repartosLeidos, so it is called whenever that field
     * is replaced by a new list, as after a restore or a reload.
     */
    public void cargaListRepPudo() {
        adapter = new BePudoAdapter(this, repartosLeidos);
        ((ListView) findViewById(R.id.lv_bepudo_listado)).setAdapter(adapter);
        adapter.notifyDataSetChanged();
        actualizaContadorLeidos();
    }

    /**
     * Counts entries by getTipoRep: "E" goes to the envíos counters and any other value to
     * recogidas. For example, 5 items with 3 of type "E", and one "E" read, show totals 3 and 2,
     * read 1 and 0, and unread 2 and 2.
     */
    private void actualizaContadorLeidos() {
        int intEnvios = 0, intRecogidas = 0;
        for (RepartoBePudo item : repartos) {
            if (item.getTipoRep().equals("E")) {
                intEnvios++;
            } else {
                intRecogidas++;
            }
        }
        int intEnviosLeidos = 0, intRecogidasLeidas = 0;
        for (RepartoBePudo item : repartosLeidos) {
            if (item.getTipoRep().equals("E")) {
                intEnviosLeidos++;
            } else {
                intRecogidasLeidas++;
            }
        }

        ((TextView) findViewById(R.id.tv_bepudo_total_envios)).setText(String.format(getString(R.string.a_entregar), String.valueOf(intEnvios)));
        ((TextView) findViewById(R.id.tv_bepudo_total_recogidas)).setText(String.format(getString(R.string.a_recoger), String.valueOf(intRecogidas)));
        ((TextView) findViewById(R.id.tv_bepudo_leidos_envios)).setText(String.valueOf(intEnviosLeidos));
        ((TextView) findViewById(R.id.tv_bepudo_leidos_recogidas)).setText(String.valueOf(intRecogidasLeidas));
        ((TextView) findViewById(R.id.tv_bepudo_sin_leer_envios)).setText(String.valueOf(intEnvios - intEnviosLeidos));
        ((TextView) findViewById(R.id.tv_bepudo_sin_leer_recogidas)).setText(String.valueOf(intRecogidas - intRecogidasLeidas));
    }

    /**
     * Reloads the full list, flags each reloaded entry whose getCodRep matches a read one, and
     * then rebuilds repartosLeidos from the leido flags in repartos order. For example, with A and
     * B read, a reload returning B and C leaves the read list as [B].
     */
    public void actualizaServiciosRealizar() {
        repartos = RepartoBePudo.obtenerRepartos(context, strCodPudo, strIdPudo);
        // Devolvemos los repartos leídos
        for (int i = 0; i < repartos.size(); i++) {
            // Nested scan compares every reloaded entry with every read entry, so duplicate codes
            // are all flagged.
            for (int j = 0; j < repartosLeidos.size(); j++) {
                // Si coincide
                if (repartos.get(i).getCodRep().equals(repartosLeidos.get(j).getCodRep())) {
                    repartos.get(i).setLeido(true);
                }
            }
        }
        // Volvemos a cargar los leídos
        repartosLeidos = new ArrayList<>();
        // Any entry flagged leido after the reload joins the read list, in the order of repartos
        // rather than the order of reading.
        for (int i = 0; i < repartos.size(); i++) {
            if (repartos.get(i).isLeido()) {
                repartosLeidos.add(repartos.get(i));
            }
        }
        // The read list is a new object, so the adapter and counters are rebuilt on it.
        cargaListRepPudo();
    }
    // endregion Métodos
}
