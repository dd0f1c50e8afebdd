/*
 * Hosts a report grid from the layout and, under it, a total of reimbursements taken from the
 * grid. The total and its label are styled and shown only when the grid's getRepartos list has
 * entries; otherwise both are hidden. The options menu forwards filtering, sorting and filter
 * preference actions to the grid. It also sets three show flags on the grid (envios, recogidas,
 * urbanos) before calling ver, which gives three single-type views plus one that shows all.
 */
package com.ixmedor.trackdelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmedor.trackdelivery.layouts.RejillaInformeRepartosRealizados;
import com.ixmedor.trackdelivery.utils.LogManager;

import java.util.Locale;

/**
 * Actividad para mostrar los informes de repartos realizados
 *
 */
public class InformeRepartosRealizadosActivity extends DinaActivity {

    /**
     * Receiver para los Broadcast manager
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Rejilla con los datos a mostrar
     */
    private RejillaInformeRepartosRealizados rejilla;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad de informes de repartos realizados...");

        //Seleccionar el layout de la actividad
        setContentView(R.layout.activity_informes_repartos_realizados);

        //Asignar el titulo
        rejilla = findViewById(R.id.rejilla_informes_repartos_realizados);
        // The title is passed to the grid before getRepartos is read, and the grid must exist in
        // the layout set above.
        rejilla.setTituloVentana(this.getTitle().toString());

        // With an empty list, both views are set to GONE rather than showing a zero total, so they
        // take no space in the layout.
        if (rejilla.getRepartos().size() > 0) {
            // The font is loaded from the app assets on each onCreate and shared by the label and
            // the value.
            Typeface mFont = Typeface.createFromAsset(this.getAssets(), "fonts/saira-extra-light.ttf");
            TextView valor = findViewById(R.id.tv_total_reembolsos_label);
            valor.setTypeface(mFont);
            // setTextSize with a single float uses scaled pixels, so the label is 22sp and the
            // value 32sp.
            valor.setTextSize(22);

            valor = findViewById(R.id.tv_total_reembolsos);
            valor.setTypeface(mFont);
            valor.setTextSize(32);
            // The format uses the device locale, so a total of 1234.5 shows as "1234.50 €" with an
            // English locale and as "1234,50 €" with a Spanish one.
            valor.setText(String.format(Locale.getDefault(), "%.2f €", rejilla.getTotalReembolsos()));
        } else {
            findViewById(R.id.tv_total_reembolsos_label).setVisibility(View.GONE);
            findViewById(R.id.tv_total_reembolsos).setVisibility(View.GONE);
        }

        // The receiver only logs the action of any intent it receives.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogManager.getInstance().logInfo("BroadcastReceiver: " + intent.getAction());
                LogManager.getInstance().logInfo("intent.getAction()");
            }
        };
        LogManager.getInstance().logInfo("Hecho, abierta la actividad de informes de repartos realizados.");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The receiver is passed to LocalBroadcastManager before the base class pause runs.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.informe_repartos_realizados_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true; unknown ids return false without touching the grid.
        switch (item.getItemId()) {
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
            // Each "solo" option sets exactly one of the three flags to true and the other two to
            // false, and only then calls ver, so the redraw sees the new flags.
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
            case R.id.cm_solo_urbanos:
                rejilla.setBoMostrarEnvios(false);
                rejilla.setBoMostrarRecogidas(false);
                rejilla.setBoMostrarUrbanos(true);
                rejilla.ver();
                break;
            // Showing all sets every flag, and it alone calls verTodos before ver.
            case R.id.cm_todos:
                rejilla.setBoMostrarEnvios(true);
                rejilla.setBoMostrarRecogidas(true);
                rejilla.setBoMostrarUrbanos(true);
                rejilla.verTodos();
                rejilla.ver();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only delegates to the base class.
        super.onNewIntent(intent);
    }
}
