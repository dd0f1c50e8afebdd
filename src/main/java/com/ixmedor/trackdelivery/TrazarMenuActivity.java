/*
 * Builds the traceability menu screen, where each tappable row opens TrazabilidadActivity for a
 * result and passes a type code in the "tipoPuntoLec" extra. Rows for kilo control and
 * distribution are shown only to logged-in users, and the kilo-control row only to platform
 * admins. The boUsuAlmacen flag is computed once in onCreate from the Configuracion login state
 * and access code, and it gates the rest of the screen. For flagged users it starts background
 * threads and a first sync on creation, inflates toolbar actions that open
 * TrazabilidadTC55Activity in a chosen reading mode, reloads sounds and refreshes the sync bar on
 * every resume, and sends back presses to salir. onCreateOptionsMenu and onResume read fields that
 * onCreate sets, and the Activity lifecycle runs onCreate before them.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixmedor.trackdelivery.listeners.CoordenadasListener;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.SoundManager;

public class TrazarMenuActivity extends DinaActivity {
    /**
     * True only when a user is logged in and the distribution access code equals "U". It is set
     * once in onCreate and read by back handling, the options menu and onResume.
     */
    private boolean boUsuAlmacen = false;
    /**
     * Built in onCreate and read again in every onResume call for the last-sync text.
     */
    private Configuracion cfg;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    public void onBackPressed() {
        // Flagged users leave through salir, inherited from DinaActivity, instead of the default
        // back navigation.
        if (boUsuAlmacen) {
            salir();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad de menu trazabilidad...");

        setContentView(R.layout.activity_traza_menu);

        // Verificar que el usuario se ha identificado
        cfg = new Configuracion(getBaseContext());
        // The && short-circuit reads the access code only when isLoginUsuario is true. For
        // example, logged in with "U" gives true, while logged in with any other code, or not
        // logged in at all, gives false.
        boUsuAlmacen = cfg.isLoginUsuario()
                && cfg.getAccesoUsuDistribucion().equals("U");

        // Carga de fuente personalizada para los textos menu trazabilidad
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        // Menú trazabilidad ************************************
        // Cada opción del menú (salidas, llegadas, clientes, inventario)
        // abre TrazabilidadActivity con el tipo de punto de lectura adecuado.

        TextView tvMenuTrazarSalidas = findViewById(R.id.tv_menu_trazar_salidas);
        // Every label reuses the single Typeface loaded from assets above, so the font file is
        // read once per onCreate rather than once per view.
        tvMenuTrazarSalidas.setTypeface(face);
        // The listener goes on the ll_ row view rather than the label. Each row differs only in
        // the type code it hands to abrirTrazabilidad.
        findViewById(R.id.ll_menu_trazar_salidas).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirTrazabilidad("O");
                    }
                });

        TextView tvMenuTrazarLlegadas = findViewById(R.id.tv_menu_trazar_llegadas);
        tvMenuTrazarLlegadas.setTypeface(face);
        findViewById(R.id.ll_menu_trazar_llegadas).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirTrazabilidad("D");
                    }
                });

        TextView tvMenuTrazarClientes = findViewById(R.id.tv_menu_trazar_clientes);
        tvMenuTrazarClientes.setTypeface(face);
        findViewById(R.id.ll_menu_trazar_clientes).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirTrazabilidad("CL");
                    }
                });

        TextView tvMenuTrazarInventario = findViewById(R.id.tv_menu_trazar_inventario);
        tvMenuTrazarInventario.setTypeface(face);
        findViewById(R.id.ll_menu_trazar_inventario).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirTrazabilidad("I");
                    }
                });

        // El resto de menus solo los ve el personal de almacén o admin
        if (cfg.isLoginUsuario()) {

            // This branch runs only for logged-in users. Admins get the kilo-control row made
            // visible and wired with code "CK", and other logged-in users have it hidden.
            // ll_distribucion keeps the visibility its layout declares in both cases.
            if (cfg.isUsuAdminPlataforma()) {
                TextView tvControlKilos = findViewById(R.id.tv_menu_control_kilos);
                tvControlKilos.setTypeface(face);
                findViewById(R.id.ll_control_kilos).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_menu_control_kilos).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                abrirTrazabilidad("CK");
                            }
                        });
            } else {
                findViewById(R.id.ll_control_kilos).setVisibility(View.GONE);
            }

            // Menú distribución ************************************
            TextView tvMenuDistribucion = findViewById(R.id.tv_menu_distribucion);
            tvMenuDistribucion.setTypeface(face);
            findViewById(R.id.ll_menu_distribucion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Distribution opens DistribucionActivity instead of TrazabilidadActivity,
                    // always with tipoPuntoLec "D". It uses its own request code,
                    // RESULT_DISTRIBUCION, so its result can be told apart from the traceability
                    // screens by requestCode.
                    Intent i = new Intent(getBaseContext(), DistribucionActivity.class);
                    i.putExtra("tipoPuntoLec", "D");
                    startActivityForResult(i, Constantes.RESULT_DISTRIBUCION);
                }
            });

        } else {
            // Without a logged-in user both optional rows are hidden, and only the four
            // traceability rows wired above have click handlers.
            findViewById(R.id.ll_control_kilos).setVisibility(View.GONE);
            findViewById(R.id.ll_distribucion).setVisibility(View.GONE);
        }

        // Everything in this block runs only for boUsuAlmacen users. Threads are started through
        // Services before the first sincroniza call. The sync bar views whose fonts are set here
        // are the same ones onResume later fills and toggles.
        if (boUsuAlmacen) {

            // Arrancar hilos
            Services.getInstance(this, getDinaActivity()).arrancarHilos();

            // Primera sincronizacion
            sincroniza();

            // Barra sincronizacion ************************************
            // Cargar datos layout personalizado
            TextView tvFechaHoraUltimaSinc = findViewById(R.id.tv_fecha_hora_ultima_sinc);
            tvFechaHoraUltimaSinc.setTypeface(face);

            // barra superior: sincronizar pendiente
            TextView tvSincPendiente = findViewById(R.id.tv_sinc_pendiente);
            tvSincPendiente.setTypeface(face);

            // Backup automático
            Funciones.hacerBackUp(cfg.getNombreBd());

            // Instanciar singleton de CoordenadasListener
            CoordenadasListener.getInstance(this);

            // Borrar logs
            Handler handler = new Handler();
            // A no-argument Handler is bound to the thread running onCreate, which is the main
            // thread. Posting to it defers borraLogs until the current message finishes, so log
            // deletion runs after creation rather than during it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    borraLogs();
                }
            });

            // No se usa los broadcast manager, si se quiere registrar algún broadcast se haría así
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                    LogManager.getInstance().logInfo("intent.getAction()");
                }
            };

        }

        LogManager.getInstance().logInfo("Hecho, abierta la actividad de menu trazabilidad.");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only flagged users get toolbar actions; every other user passes an empty menu to the
        // superclass. The inflated Menu is stored in the inherited menu field.
        if (boUsuAlmacen) {
            // Inflar el menu de la barra superior
            getMenuInflater().inflate(R.menu.traza_activity_menu, menu);
            // recordar objeto Menu
            this.menu = menu;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The first three actions open TrazabilidadTC55Activity, each with a different
            // modoLectura constant. The fourth asks Services to run sincronizaSellos. Returning
            // true marks the item as handled, and any other id goes to the superclass.
            case R.id.accion_leer_bultos:
                abrirTrazabilidadTC55Activity(Constantes.MODO_LEER_BULTOS);
                return true;

            case R.id.accion_leer_rutas:
                abrirTrazabilidadTC55Activity(Constantes.MODO_LEER_RUTAS);
                return true;

            case R.id.accion_lectura_irregular:
                abrirTrazabilidadTC55Activity(Constantes.MODO_CONTROL_DE_KILOS);
                return true;

            case R.id.accion_forzar_sellos:
                Services.getInstance(this, getDinaActivity()).sincronizaSellos();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Mostrar si hay pendiente sincronizar y fecha/hora última sincro
    // Cargar tonos avisadores
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the inherited dina-activity reference points at this screen
        // again whenever it returns to the foreground. getDinaActivity() is what gets handed to
        // Services.getInstance in onCreate and onOptionsItemSelected.
        setDinaActivity(this);

        if (boUsuAlmacen) {
            // cargar tonos avisadores
            SoundManager.getInstance(); // constructor
            // getInstance is called first only to create the singleton, then the static initSounds
            // and loadSounds run. All three repeat on every resume, not just the first.
            SoundManager.initSounds(getBaseContext());
            SoundManager.loadSounds();

            // Barra inferior
            if (Constantes.AVISA_SINC_PEND) {
                // The pending-sync label follows Constantes.AVISA_SINC_PEND as it stands each time
                // the screen resumes.
                findViewById(R.id.tv_sinc_pendiente).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_sinc_pendiente).setVisibility(View.GONE);
            }

            // Barra superior fecha última sincronización
            TextView tvFechaHoraUltimaSinc = findViewById(R.id.tv_fecha_hora_ultima_sinc);
            // The label is the ultima_sincronizacion string with cfg.getFechaUltimaSincro()
            // appended directly; concat("") adds no separator. Because it is rebuilt on each
            // resume, it reflects a sync that finished while a child screen was open.
            String texto = getResources().getString(R.string.ultima_sincronizacion).concat("")
                    .concat(cfg.getFechaUltimaSincro());
            tvFechaHoraUltimaSinc.setText(texto);
        }
    }

    /*
     * ------------------ FUNCIONES DEL MENU ------------------------------------------
     */

    private void abrirTrazabilidad(String tipoPuntoLec) {
        LogManager.getInstance().logInfo("Abriendo pantalla TrazabilidadActivity");
        Intent i = new Intent(getBaseContext(), TrazabilidadActivity.class);
        i.putExtra("tipoPuntoLec", tipoPuntoLec);

        // This launcher and abrirTrazabilidadTC55Activity both use RESULT_TRAZABILIDAD, so results
        // from the two activities arrive with the same request code.
        startActivityForResult(i, Constantes.RESULT_TRAZABILIDAD);
    }

    private void abrirTrazabilidadTC55Activity(String modoLectura) {
        LogManager.getInstance().logInfo("Abriendo pantalla TrazabilidadTC55Activity");
        Intent i = new Intent(getBaseContext(), TrazabilidadTC55Activity.class);
        // The mode goes under the key "modoLectura", not the "tipoPuntoLec" key used by
        // abrirTrazabilidad.
        i.putExtra("modoLectura", modoLectura);
        startActivityForResult(i, Constantes.RESULT_TRAZABILIDAD);
        LogManager.getInstance().logInfo("Hecho, abierta pantalla de traza bultos.");
    }
}
