/*
 * Hosts a report grid view taken from the layout and passes the activity title to it. Options menu
 * items are forwarded to the grid: filtering, sorting, saving or clearing filter preferences, and
 * choosing which delivery types it shows. When a launched activity returns RESULT_OK, the grid's
 * views are removed and its data reloaded. The grid field is set in onCreate, and the menu and
 * result handlers all depend on it.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.layouts.RejillaInformeRepartosIncidencias;
import com.ixmedor.trackdelivery.utils.LogManager;

/**
 * Actividad para mostrar los informes de repartos con incidencia
 *
 */
public class InformeRepartosIncidenciasActivity extends DinaActivity {

    /**
     * Receiver para los Broadcast manager
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Rejilla con los datos a mostrar
     */
    private RejillaInformeRepartosIncidencias rejilla;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad de informes de repartos con incidencias...");

        //Seleccionar el layout de la actividad
        setContentView(R.layout.activity_informes_repartos_incidencias);

        //Asignar el titulo
        rejilla = findViewById(R.id.rejilla_informes_repartos_incidencias);
        // The title is read after setContentView, so the grid must already exist in the inflated
        // layout or this call fails on a null reference.
        rejilla.setTituloVentana(this.getTitle().toString());

        // The receiver only logs the action of any intent it gets and changes no state of the
        // screen.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
        LogManager.getInstance().logInfo("Hecho, abierta la actividad de informes de repartos con incidencias.");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The receiver is passed to LocalBroadcastManager before super.onPause runs.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource defines the item ids handled in onOptionsItemSelected; the base class
        // result decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.informes_repartos_incidencias_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true after its action; any other id returns false, so the event
        // is not marked as consumed here.
        switch (item.getItemId()) {
            // The filter preference items and the filter and sort items only call the grid and do
            // not redraw it from here.
            case R.id.cm_borrar_pref_filtrado:
                rejilla.borrarPrefFiltrado();
                break;
            case R.id.cm_filtrar:
                rejilla.verCapaFiltros();
                break;
            case R.id.cm_guardar_pref_filtrado:
                rejilla.guardarPrefFiltrado();
                break;
            case R.id.cm_ordenar:
                rejilla.verCapaOrdenacion();
                break;
            // The visibility flags are set before ver() so the redraw uses them. Each "solo"
            // option turns the other types off.
            case R.id.cm_solo_envios:
                rejilla.setBoMostrarEnvios(true);
                rejilla.setBoMostrarRecogidas(false);
                rejilla.setBoMostrarUrbanos(false);
                rejilla.ver();
                break;
            case R.id.cm_solo_recogidas:
                rejilla.setBoMostrarEnvios(false);
                rejilla.setBoMostrarRecogidas(true);
                rejilla.setBoMostrarUrbanos(false);
                rejilla.ver();
                break;
            case R.id.cm_todos:
                rejilla.setBoMostrarEnvios(true);
                rejilla.setBoMostrarRecogidas(true);
                rejilla.setBoMostrarUrbanos(true);
                // Showing everything sets the three flags and also calls verTodos before redrawing,
                // which the single-type options do not.
                rejilla.verTodos();
                rejilla.ver();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // requestCode is not checked, so any child activity that finishes with RESULT_OK triggers
        // a reload; cancelled or other results leave the grid as it is.
        if (resultCode == RESULT_OK) {
            // Recargar los datos de la rejilla
            rejilla.removeViews();
            rejilla.cargarDatos();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only delegates to the base class; no extras of the new intent are read.
        super.onNewIntent(intent);
    }
}
