/*
 * Shows a one-screen summary for one courier. It looks the courier up from the "repartidor" intent
 * extra, then fills the delivery and pickup counters and two money totals straight from String
 * extras in the same intent. All the work happens once in onCreate, so the figures stay as they
 * were when the screen opened. When the courier is found, a button asks for confirmation and then
 * starts ComunicarPendientesTask with the courier code, but only if the pending-deliveries count
 * is above zero. When the courier is not found, the name label and that button are hidden and only
 * the counters remain.
 */
package com.ixmedor.trackdelivery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixmedor.trackdelivery.entidades.Repartidores;
import com.ixmedor.trackdelivery.task.ComunicarPendientesTask;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;

public class ResumenRepartidorActivity extends DinaActivity {

    /**
     * Set once in onCreate, and read again later by the confirmation dialog's positive button to
     * get the courier code.
     */
    private Repartidores repartidor;

    /**
     * The extras are read with getExtras().get(...) and cast to String, so every key used here
     * must have been put into the intent as a String, or the cast fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_repartidor);

        // Obtenemos la información del repartidor
        String vRepartidorParam = (String)getIntent().getExtras().get("repartidor");
        // The result may be null, and the branch below depends on that: the name label and the
        // send button only stay on screen when a courier was found.
        repartidor  = Repartidores.obtenerDatosRepartidor(ResumenRepartidorActivity.this, vRepartidorParam);

        // The font is loaded once, before the branch, because the title and counter labels further
        // down use it whether or not a courier was found.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/saira-extra-light.ttf");
        if (repartidor != null) {
            ((TextView) findViewById(R.id.tv_repartidor)).setTypeface(typeface);
            ((TextView) findViewById(R.id.tv_repartidor)).setText(repartidor.getvCod().concat(" - ").concat(repartidor.getvNom().toUpperCase()));

            // The drawable is wrapped before tinting so that DrawableCompat.setTint works the same
            // across API levels. It is then placed to the left of the name.
            Drawable img = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_person));
            DrawableCompat.setTint(img, getResources().getColor(R.color.azul));
            ((TextView) findViewById(R.id.tv_repartidor)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

            // The listener is only attached inside this branch, so repartidor is always non-null
            // when it runs.
            findViewById(R.id.iv_comunica_pendientes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra is read again at click time and converted with
                    // Funciones.stringToInt. For example, "3" opens the dialog, while "0" shows
                    // the no-pending message.
                    if (Funciones.stringToInt((String)ResumenRepartidorActivity.this.getIntent().getExtras().get("totalEnviosPendientes")) > 0) {
                        // The dialog is created and configured here and only becomes visible at
                        // dialog.show(), after its title, message, buttons and icon are set.
                        final AlertDialog dialog = new AlertDialog.Builder(ResumenRepartidorActivity.this).create();
                        dialog.setTitle(ResumenRepartidorActivity.this.getResources().getString(R.string.comunicacion_pendientes));
                        dialog.setMessage(ResumenRepartidorActivity.this.getResources().getString(R.string.comunicar_pendientes));

                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "SI",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this
                                        // task run in parallel with other AsyncTasks, rather than
                                        // waiting in the serial queue that plain execute() uses.
                                        new ComunicarPendientesTask(ResumenRepartidorActivity.this, repartidor.getvCod()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                });
                        // The empty listener still gives the dialog a "NO" button, and AlertDialog
                        // dismisses itself after any button click, so this choice simply closes
                        // it.
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        dialog.setIcon(R.drawable.ic_warning);
                        dialog.show();
                    }
                    else FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(ResumenRepartidorActivity.this), getResources().getString(R.string.sin_envios_pendientes));
                }
            });
        }
        else {
            // Hiding the button as well as the label means the send flow cannot be reached without
            // a courier.
            findViewById(R.id.tv_repartidor).setVisibility(View.GONE);
            findViewById(R.id.iv_comunica_pendientes).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.tv_title_envios)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_title_recogidas)).setTypeface(typeface);

        // Each block below follows the same four steps: load an icon, recolor it, put it above its
        // caption label, then set the font and write the matching extra into the value label.
        // SRC_ATOP paints the primary color only over the icon's opaque pixels, so its transparent
        // background is kept.
        Drawable n = getResources().getDrawable(R.drawable.ic_baseline_av_timer_36);
        n.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_env_pendientes)).setCompoundDrawablesWithIntrinsicBounds(null, n, null, null);
        ((TextView) findViewById(R.id.tv_imagen_env_pendientes)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_env_pendientes)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_env_pendientes)).setText((String)getIntent().getExtras().get("totalEnviosPendientes"));

        // Incidents use their own icon, but the color and layout are the same as for pending
        // deliveries.
        n = getResources().getDrawable(R.drawable.ic_incidence_white_36dp);
        n.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_env_incidencias)).setCompoundDrawablesWithIntrinsicBounds(null, n, null, null);
        ((TextView) findViewById(R.id.tv_imagen_env_incidencias)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_env_incidencias)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_env_incidencias)).setText((String)getIntent().getExtras().get("totalEnviosIncidencia"));

        n = getResources().getDrawable(R.drawable.ic_check_circle_white_36dp);
        n.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_env_entregados)).setCompoundDrawablesWithIntrinsicBounds(null, n, null, null);
        ((TextView) findViewById(R.id.tv_imagen_env_entregados)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_env_entregados)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_env_entregados)).setText((String)getIntent().getExtras().get("totalEnviosEntregados"));

        n = getResources().getDrawable(R.drawable.ic_baseline_360_36);
        n.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_env_retornoes_acuse)).setCompoundDrawablesWithIntrinsicBounds(null, n, null, null);
        ((TextView) findViewById(R.id.tv_imagen_env_retornoes_acuse)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_env_retornoes_acuse)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_env_retornoes_acuse)).setText((String)getIntent().getExtras().get("totalEnviosEntregadosAcuseRet"));

        // The money total gets "€" appended to the raw extra text, so an extra of "12.50" is shown
        // as "12.50€". No number formatting is applied.
        n = getResources().getDrawable(R.drawable.ic_baseline_euro_36);
        n.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_env_cobrado)).setCompoundDrawablesWithIntrinsicBounds(null, n, null, null);
        ((TextView) findViewById(R.id.tv_imagen_env_cobrado)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_env_cobrado)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_env_cobrado)).setText(((String)getIntent().getExtras().get("importeTotalEconomicoEnviosEntregados")).concat("€"));

        // The pickup section repeats the delivery pattern with the recogidas extras, reusing the
        // same timer, incident, check and euro icons.
        n = getResources().getDrawable(R.drawable.ic_baseline_av_timer_36);
        n.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_rec_pendientes)).setCompoundDrawablesWithIntrinsicBounds(null, n, null, null);
        ((TextView) findViewById(R.id.tv_imagen_rec_pendientes)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_rec_pendientes)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_rec_pendientes)).setText((String)getIntent().getExtras().get("totalRecogidasPendientes"));

        n = getResources().getDrawable(R.drawable.ic_incidence_white_36dp);
        n.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_rec_incidencias)).setCompoundDrawablesWithIntrinsicBounds(null, n, null, null);
        ((TextView) findViewById(R.id.tv_imagen_rec_incidencias)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_rec_incidencias)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_rec_incidencias)).setText((String)getIntent().getExtras().get("totalRecogidasIncidencia"));

        n = getResources().getDrawable(R.drawable.ic_check_circle_white_36dp);
        n.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_rec_realizadas)).setCompoundDrawablesWithIntrinsicBounds(null, n, null, null);
        ((TextView) findViewById(R.id.tv_imagen_rec_realizadas)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_rec_realizadas)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_rec_realizadas)).setText((String)getIntent().getExtras().get("totalRecogidasRealizadas"));

        // As with deliveries, the advance total for completed pickups is shown as the extra text
        // plus "€".
        n = getResources().getDrawable(R.drawable.ic_baseline_euro_36);
        n.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.tv_imagen_rec_cobrado)).setCompoundDrawablesWithIntrinsicBounds(null, n, null, null);
        ((TextView) findViewById(R.id.tv_imagen_rec_cobrado)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_rec_cobrado)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_rec_cobrado)).setText(((String)getIntent().getExtras().get("importeTotalAnticipoRecogidasRealizadas")).concat("€"));
    }
}
