package com.ixmedor.trackdelivery;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.ixmedor.trackdelivery.listeners.CoordenadasListener;
import com.ixmedor.trackdelivery.services.Services;
import com.ixmedor.trackdelivery.task.CierreRepartoTask;
import com.ixmedor.trackdelivery.task.ConsultaResumenRepTask;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.SoundManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

/**
 * Pantalla principal de los repartidores y de los usuarios sin acceso "U" a la distribución. Cada
 * opción abre su pantalla con el código de petición de Constantes; las que dependen del login se
 * muestran según los permisos guardados al identificarse. Arranca los hilos de Services y la
 * primera sincronización, como el menú de trazabilidad.
 */
public class MainActivity extends DinaActivity {

    private Configuracion cfg;
    private Typeface face;

    @Override
    public void onBackPressed() {
        salir();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad principal...");

        setContentView(R.layout.activity_main);

        cfg = getConfiguracion();
        face = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        boolean boRepartidor = !cfg.isLoginUsuario();

        opcion(R.id.ll_menu_repartos, R.id.tv_menu_repartos, true, RepartosListActivity.class, Constantes.RESULT_REPARTOS);
        opcion(R.id.ll_menu_mensajes, R.id.tv_menu_mensajes, boRepartidor, MensajesActivity.class, Constantes.RESULT_MENSAJES);
        opcion(R.id.ll_menu_localizar, R.id.tv_menu_localizar, true, LocalizarActivity.class, Constantes.RESULT_LOCALIZAR);
        opcion(R.id.ll_menu_trazabilidad, R.id.tv_menu_trazabilidad, true, TrazarMenuActivity.class, Constantes.RESULT_TRAZABILIDAD);
        opcion(R.id.ll_menu_reasignar_repartidor, R.id.tv_menu_reasignar_repartidor, cfg.isPermiteAsignar(), AsignaRepActivity.class, Constantes.RESULT_REASIGNAR_REPARTIDOR);
        opcion(R.id.ll_menu_preasignados, R.id.tv_menu_preasignados, boRepartidor && cfg.isPermiteAsignar(), PreasignadosActivity.class, Constantes.RESULT_PREASIGNADOS);
        opcion(R.id.ll_menu_control_almacen, R.id.tv_menu_control_almacen, cfg.isLoginUsuario(), ControlAlmacenActivity.class, Constantes.RESULT_CONTROL_ALMACEN);
        opcion(R.id.ll_menu_asig_rec_ref, R.id.tv_menu_asig_rec_ref, boRepartidor, AsigRecPorRefActivity.class, Constantes.RESULT_ASIG_REC_REF);
        opcion(R.id.ll_menu_comprobantes, R.id.tv_menu_comprobantes, true, SubirComprobantesActivity.class, Constantes.RESULT_COMPROBANTES);
        opcion(R.id.ll_menu_mapa_ruta, R.id.tv_menu_mapa_ruta, boRepartidor, PlanificacionActivity.class, Constantes.RESULT_MAPA_RUTA);
        opcion(R.id.ll_menu_cierre_carga, R.id.tv_menu_cierre_carga, cfg.isLoginUsuario() && cfg.isCierreCargas(), CierreCargaActivity.class, 0);

        // Los informes se abren tras sincronizar, para que muestren los datos del servidor
        muestraOpcion(R.id.ll_menu_informes, R.id.tv_menu_informes, true).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();
                Services.getInstance(MainActivity.this, getDinaActivity()).sincronizaManual(true, Services.ACCIONES.ABRE_INFORME);
            }
        });

        muestraOpcion(R.id.ll_menu_resumen_repartidor, R.id.tv_menu_resumen_repartidor, boRepartidor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();
                new ConsultaResumenRepTask(getDinaActivity(), cfg.getCodUsu()).execute();
            }
        });

        muestraOpcion(R.id.ll_menu_cierre_reparto, R.id.tv_menu_cierre_reparto, boRepartidor && !cfg.isRepartoCerrado()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();
                new CierreRepartoTask(getDinaActivity()).execute();
            }
        });

        // Arrancar hilos
        Services.getInstance(this, getDinaActivity()).arrancarHilos();

        // Primera sincronizacion
        sincroniza();

        ((TextView) findViewById(R.id.tv_fecha_hora_ultima_sinc)).setTypeface(face);
        ((TextView) findViewById(R.id.tv_sinc_pendiente)).setTypeface(face);

        // Backup automático
        Funciones.hacerBackUp(cfg.getNombreBd());

        // Instanciar singleton de CoordenadasListener
        CoordenadasListener.getInstance(this);

        // Borrar logs, cuando la pantalla ya se ha dibujado
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                borraLogs();
            }
        });

        LogManager.getInstance().logInfo("Hecho, abierta la actividad principal.");
    }

    /**
     * Muestra u oculta la opción y le pone la fuente a su texto.
     */
    private View muestraOpcion(int idOpcion, int idTexto, boolean visible) {
        View opcion = findViewById(idOpcion);
        opcion.setVisibility(visible ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(idTexto)).setTypeface(face);
        return opcion;
    }

    private void opcion(int idOpcion, int idTexto, boolean visible, final Class<?> pantalla, final int requestCode) {
        muestraOpcion(idOpcion, idTexto, visible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();
                LogManager.getInstance().logInfo("Abriendo pantalla " + pantalla.getSimpleName());
                startActivityForResult(new Intent(MainActivity.this, pantalla), requestCode);
            }
        });
    }

    /**
     * Abre los informes; Services lo llama tras la sincronización pedida con ABRE_INFORME.
     */
    public void abreInformes() {
        startActivityForResult(new Intent(this, InformesActivity.class), Constantes.RESULT_INFORMES);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    // Mostrar si hay pendiente sincronizar, fecha/hora última sincro y mensajes sin leer
    @Override
    protected void onResume() {
        super.onResume();

        SoundManager.getInstance();
        SoundManager.initSounds(getBaseContext());
        SoundManager.loadSounds();

        findViewById(R.id.tv_sinc_pendiente).setVisibility(Constantes.AVISA_SINC_PEND ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_fecha_hora_ultima_sinc)).setText(
                getResources().getString(R.string.ultima_sincronizacion).concat(cfg.getFechaUltimaSincro()));

        if (!cfg.isLoginUsuario()) {
            actualizaContadorMensajesSinLerr(this);
        }
    }
}
