/*
 * Settings screen for the server connection URL. A text field holds the current URL, and a
 * dropdown of preset connections fills it with the chosen entry minus its environment prefix.
 * Saving an unchanged URL just closes the screen. Saving a changed one asks for confirmation, then
 * stores it, deletes every app database, clears the last sync date and closes.
 */
package com.ixmedor.trackdelivery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;
import com.ixmedor.trackdelivery.utils.rtspinner.RTSpinner;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ConfigActivity extends DinaActivity {

    /**
     * Persistent settings; they provide the URL the text field starts with and receive the new URL
     * and sync date on save.
     */
    private Configuracion cfg;
    private RTSpinner rtspinner_servidor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogManager.getInstance().logInfo("Abriendo la actividad de configuración...");

        setContentView(R.layout.activity_config);

        cfg = new Configuracion(this);

        Typeface fntLight = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        ((TextInputLayout) findViewById(R.id.til_servidor)).setTypeface(fntLight);
        ((EditText) findViewById(R.id.et_servidor)).setTypeface(fntLight);

        ((EditText) findViewById(R.id.et_servidor)).setFilters(Funciones.getFiltroKeyboard());
        ((EditText) findViewById(R.id.et_servidor)).setText(cfg.getUrlConexion());

        // Opens the dropdown of the spinner currently attached under rtspinner_servidor.
        findViewById(R.id.iv_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RTSpinner) findViewById(R.id.rtspinner_servidor)).showDropDown();
            }
        });

        creaSpinner();

        findViewById(R.id.iv_guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the stored URL with the field text; only a change triggers the warning
                // and the data wipe.
                if(!cfg.getUrlConexion().equals(((EditText) findViewById(R.id.et_servidor)).getText().toString())){
                    new AlertDialog.Builder(ConfigActivity.this)
                        .setIcon(R.drawable.ic_warning)
                        .setTitle(getString(R.string.aviso))
                        .setMessage(getString(R.string.cambio_conexion))
                        .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Vibrate.execute();
                                cfg.setUrlConexion(((EditText) findViewById(R.id.et_servidor)).getText().toString());
                                // Local databases are removed because their data belongs to the
                                // previous server.
                                eliminarTodasLasBaseDeDatos(getBaseContext());
                                // The last sync date is emptied, since the data it described has
                                // just been deleted.
                                cfg.setFechaUltimaSincro("");
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                }else{
                    finish();
                }
            }
        });
    }

    /**
     * Removes the previous spinner from rl_main and adds a fresh one with the same id, so the
     * click on iv_selector always finds the current instance.
     */
    private void creaSpinner(){
        ((RelativeLayout) findViewById(R.id.rl_main)).removeView(rtspinner_servidor);

        final List listConexiones = Arrays.asList(getResources().getStringArray(R.array.conexiones));

        rtspinner_servidor = new RTSpinner(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                48
        );
        rtspinner_servidor.setLayoutParams(layoutParams);
        rtspinner_servidor.setElevation(-1);
        rtspinner_servidor.setId(R.id.rtspinner_servidor);
        rtspinner_servidor.attachDataSource(listConexiones);
        rtspinner_servidor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Removes each prefix, so "Pro: host" becomes "host". replace acts anywhere in the
                // string, not only at the start.
                String servidor = ((String) listConexiones.get(i))
                        .replace("Pro:", "").trim()
                        .replace("Val:", "").trim()
                        .replace("Des:", "").trim();
                ((EditText) findViewById(R.id.et_servidor)).setText(servidor);
                // Rebuilds the spinner after each choice, replacing the one that fired the event.
                creaSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        ((RelativeLayout) findViewById(R.id.rl_main)).addView(rtspinner_servidor);
    }

    /**
     * Deletes the file of every database listed by the context. A failure on one file is logged
     * and the loop goes on with the rest.
     */
    public static void eliminarTodasLasBaseDeDatos(Context context) {
        String[] databases = context.databaseList(); // Obtiene todas las bases de datos creadas por la app

        for (String dbName : databases) {
            File dbFile = context.getDatabasePath(dbName);
            try {
                if (dbFile.exists()) {
                    dbFile.delete();
                    LogManager.getInstance().logInfo("Base de datos eliminada: " + dbName);
                }
            } catch (Exception e) {
                LogManager.getInstance().logError(e.toString());
            }
        }
    }
}
