package com.ixmedor.trackdelivery;

import android.app.Activity;
import android.content.Context;

import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.ResumenTrazas;
import com.ixmedor.trackdelivery.sincronizacion.Sincronizacion;
import com.ixmedor.trackdelivery.utils.Configuracion;

/**
 * Punto de acceso a la base de datos local y a la sincronización. Hay un adaptador por uso (el
 * general y el del hilo de posiciones GPS), los dos sobre la base de datos del usuario conectado:
 * se crean de nuevo cuando cambia su nombre (otro login) o tras finish().
 */
public class PDACliente {

    private static DBAdapter dbAdapter;
    private static DBAdapter dbAdapterPosicionesGPS;
    private static Sincronizacion ultimaSincronizacion;

    public static synchronized DBAdapter getInstanceDBAdapter(Context context) {
        dbAdapter = getAdaptador(dbAdapter, context);
        return dbAdapter;
    }

    public static synchronized DBAdapter getInstanceDBAdapterPosicionesGPS(Context context) {
        dbAdapterPosicionesGPS = getAdaptador(dbAdapterPosicionesGPS, context);
        return dbAdapterPosicionesGPS;
    }

    private static DBAdapter getAdaptador(DBAdapter adaptador, Context context) {
        // Sin contexto (Busqueda antes de su primera búsqueda, durante la sincronización) sirve el
        // adaptador que ya hay
        if (adaptador != null && context == null) {
            return adaptador;
        }
        String nombreBd = new Configuracion(context).getNombreBd();
        if (adaptador == null || !nombreBd.equals(adaptador.getDatabaseName())) {
            adaptador = new DBAdapter(context.getApplicationContext(), nombreBd);
        }
        return adaptador;
    }

    /**
     * Cada sincronización se hace con una instancia nueva, que guarda la actividad que la pide para
     * mostrar sus avisos.
     */
    public static synchronized Sincronizacion getInstanceSincronizacion(Context context, Activity activity) {
        ultimaSincronizacion = new Sincronizacion(context, getInstanceDBAdapter(context), activity);
        return ultimaSincronizacion;
    }

    /**
     * Instancia de la sincronización automática, aparte de la manual.
     */
    public static synchronized Sincronizacion getInstanceSincronizacionAutomatica(Context context, Activity activity) {
        return new Sincronizacion(context, getInstanceDBAdapter(context), activity);
    }

    /**
     * Resumen de las trazas que devolvió la última sincronización manual, o null si aún no hubo.
     */
    public static synchronized ResumenTrazas getResumenTrazas() {
        return ultimaSincronizacion == null ? null : ultimaSincronizacion.getResumenTrazas();
    }

    /**
     * Suelta los adaptadores y la sincronización; los siguientes usos los crean de nuevo.
     */
    public static synchronized void finish() {
        dbAdapter = null;
        dbAdapterPosicionesGPS = null;
        ultimaSincronizacion = null;
    }
}
