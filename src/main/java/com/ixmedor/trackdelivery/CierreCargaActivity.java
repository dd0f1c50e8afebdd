/*
 * Screen for the daily load closing ("cierre de carga") by agency, with two modes in one layout.
 * The list mode shows closings already done, and the selection mode lets the user tick active
 * agencies and confirm a closing for them. The filter box serves whichever mode is visible, and
 * the back key returns from selection to the list. The field arrListAgencias holds the master
 * agency list and its selection flags: the filter and seleccionarAgencia write to it, and the
 * confirm button reads it. The title date moves to tomorrow once the configured change hour has
 * passed.
 */
package com.ixmedor.trackdelivery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmedor.trackdelivery.adapters.AgenciasAdapter;
import com.ixmedor.trackdelivery.adapters.CierreCargaListAdapter;
import com.ixmedor.trackdelivery.entidades.Agencia;
import com.ixmedor.trackdelivery.entidades.CierreCarga;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.task.CierreCargaTask;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CierreCargaActivity extends DinaActivity {

    /**
     * List view for the agencies in selection mode; its adapter is set in cargaRealizaCierreCarga
     * and is cast to AgenciasAdapter by the filter and the select-all box.
     */
    private ListView list_agencias;

    /**
     * Master list of active agencies with their selection flags, reloaded unfiltered each time
     * list mode is shown, so any earlier ticks are dropped.
     */
    private ArrayList<Agencia> arrListAgencias;

    @Override
    public void onBackPressed() {
        // In selection mode, back returns to list mode instead of closing the activity.
        if(findViewById(R.id.rl_realiza_cierre_carga).getVisibility() == View.VISIBLE)
            cargaCierreCargaRealizados();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cierre_carga);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        getSupportActionBar().getThemedContext().setTheme(R.style.AppTheme);
        getSupportActionBar().setTitle(getString(R.string.fecha_cierre_carga).concat(": ").concat(cargaFechaCierreCarga()));
        list_agencias = findViewById(R.id.list_agencias);

        Typeface fntLight = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        ((TextView) findViewById(R.id.tv_filtro_agencias)).setTypeface(fntLight);
        ((TextView) findViewById(R.id.et_filtro_agencias)).setTypeface(fntLight);
        ((TextView) findViewById(R.id.cb_select_all)).setTypeface(fntLight);

        ((EditText) findViewById(R.id.et_filtro_agencias)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The visible panel decides what the filter applies to: completed closings in list
                // mode, agencies in selection mode.
                if(findViewById(R.id.rl_cierre_carga_realizados).getVisibility() == View.VISIBLE) {
                    cargaListCierreCarga(s.toString());
                }else {
                    // The search returns new Agencia objects, so each one takes the flag of the
                    // master entry with the same code. Ticks made before filtering are kept that
                    // way.
                    ArrayList<Agencia> arrListAge = Agencia.buscaAgenciasActivas(getDinaActivity(), s.toString());
                    for(int i = 0;i < arrListAge.size();i++){
                        for(Agencia ageList : arrListAgencias){
                            if(arrListAge.get(i).getvCod().equals(ageList.getvCod())){
                                arrListAge.get(i).setbSeleccionada(ageList.isbSeleccionada());
                            }
                        }
                    }
                    ((AgenciasAdapter) list_agencias.getAdapter()).actualizarDatos(arrListAge);
                }
            }
        });

        findViewById(R.id.cb_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AgenciasAdapter) list_agencias.getAdapter()).seleccionarTodas(((CheckBox) findViewById(R.id.cb_select_all)).isChecked());
            }
        });

        // Starts in list mode.
        cargaCierreCargaRealizados();
    }

    /**
     * Returns today's date as dd/MM/yyyy, or tomorrow's once the current time is past
     * HoraCierreCarga, which defaults to 07:30 when unset or empty.
     */
    private String cargaFechaCierreCarga(){
        String fechaCierreCarga = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        String parametro = "HoraCierreCarga";
        String horaCambioCierreCarga = VarGen.getVarGenValue(parametro, this);
        if(horaCambioCierreCarga == null || horaCambioCierreCarga.isEmpty()) {
            horaCambioCierreCarga = "07:30";
        }

        SimpleDateFormat horaHmm = new SimpleDateFormat("HH:mm",Locale.getDefault());
        try {
            // Both times are parsed with the same HH:mm pattern, so they share one base date and
            // only the time of day is compared.
            Date fechaCierre = horaHmm.parse(horaCambioCierreCarga);
            Date horaActualDate = horaHmm.parse(horaHmm.format(new Date()));

            // The check is strictly after, at minute precision. With 07:30, a time of 07:30 keeps
            // today and 07:31 gives tomorrow.
            if(fechaCierre != null && horaActualDate != null && horaActualDate.after(fechaCierre)) {
                Calendar hoy = Calendar.getInstance();
                hoy.add(Calendar.DAY_OF_YEAR, 1);

                fechaCierreCarga = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(hoy.getTime());
            }
        }catch(Exception e){
            // If parsing fails, the error is logged and today's date stays.
            LogManager.getInstance().logError("No se ha podido parsear la fecha.", e);
        }

        return fechaCierreCarga;
    }

    /**
     * Switches to list mode, reloads the master agency list, and shows all completed closings with
     * no filter.
     */
    public void cargaCierreCargaRealizados(){
        LogManager.getInstance().logInfo("Cargando cierre carga realizados...");
        findViewById(R.id.rl_realiza_cierre_carga).setVisibility(View.GONE);
        findViewById(R.id.cb_select_all).setVisibility(View.INVISIBLE);
        findViewById(R.id.ib_confirmar).setVisibility(View.GONE);
        findViewById(R.id.rl_cierre_carga_realizados).setVisibility(View.VISIBLE);
        findViewById(R.id.ib_cierre_carga).setVisibility(View.VISIBLE);

        Typeface fntLight = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        ((TextView) findViewById(R.id.tv_agencia)).setTypeface(fntLight);
        ((TextView) findViewById(R.id.tv_usuario)).setTypeface(fntLight);
        ((TextView) findViewById(R.id.tv_fecha)).setTypeface(fntLight);
        ((TextView) findViewById(R.id.tv_sin_resultado)).setTypeface(fntLight);

        arrListAgencias = Agencia.buscaAgenciasActivas(this, "");
        cargaListCierreCarga("");

        // The listener is set again on each call and replaces the previous one. Selection mode
        // opens only when at least one active agency exists; otherwise a long message is shown.
        findViewById(R.id.ib_cierre_carga).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!arrListAgencias.isEmpty()){
                    cargaRealizaCierreCarga();
                }else{
                    FuncionesAndroid.mostrarMensaje(getLayoutInflater(),new Toast(CierreCargaActivity.this),String.format(getString(R.string.sin_agencias)), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * When no closing matches the filter, the header and list are hidden and the no-result text is
     * shown. Otherwise a new adapter is built for the matches.
     */
    private void cargaListCierreCarga(String filtro){
        List<CierreCarga> arrCierreCarga = CierreCarga.getCierreCarga(this, filtro);

        if(arrCierreCarga.isEmpty()) {
            findViewById(R.id.ll_cabecera).setVisibility(View.GONE);
            findViewById(R.id.lv_cierre_carga).setVisibility(View.GONE);
            findViewById(R.id.tv_sin_resultado).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_cabecera).setVisibility(View.VISIBLE);
            findViewById(R.id.lv_cierre_carga).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_sin_resultado).setVisibility(View.GONE);

            CierreCargaListAdapter cierreCargaListAdapter = new CierreCargaListAdapter(this, arrCierreCarga);

            ((ListView) findViewById(R.id.lv_cierre_carga)).setAdapter(cierreCargaListAdapter);
        }
    }

    /**
     * Switches to selection mode and binds arrListAgencias itself to the adapter. Selection flags
     * changed there live in the same objects that the confirm button reads.
     */
    private void cargaRealizaCierreCarga(){
        LogManager.getInstance().logInfo("Cargando realiza cierre carga...");

        findViewById(R.id.rl_cierre_carga_realizados).setVisibility(View.GONE);
        findViewById(R.id.ib_cierre_carga).setVisibility(View.GONE);
        findViewById(R.id.rl_realiza_cierre_carga).setVisibility(View.VISIBLE);
        findViewById(R.id.cb_select_all).setVisibility(View.VISIBLE);
        findViewById(R.id.ib_confirmar).setVisibility(View.VISIBLE);

        AgenciasAdapter arrAgenciasAdapter = new AgenciasAdapter(this, arrListAgencias);
        list_agencias.setAdapter(arrAgenciasAdapter);

        findViewById(R.id.ib_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the ticked agencies and builds a "code - name" text for each, separated
                // by a blank line, for the confirmation message.
                StringBuilder sbAgencias = new StringBuilder();
                final ArrayList<Agencia> arrListAgeSeleccionadas = new ArrayList<>();
                for(Agencia age : arrListAgencias) {
                    if(age.isbSeleccionada()){
                        arrListAgeSeleccionadas.add(age);
                        sbAgencias.append(age.getvCod().concat(" - ").concat(age.getvNom()).concat("\n\n"));
                    }
                }

                // With no agency ticked, a message is shown and no dialog opens.
                if(arrListAgeSeleccionadas.isEmpty()) {
                    FuncionesAndroid.mostrarMensaje(getLayoutInflater(),new Toast(CierreCargaActivity.this),String.format(getString(R.string.selec_agencia)), Toast.LENGTH_LONG);
                }else{
                    new AlertDialog.Builder(CierreCargaActivity.this, R.style.MyDialogTheme)
                        .setIcon(R.drawable.ic_cierre_carga)
                        .setTitle(getString(R.string.cierre_carga).toUpperCase())
                        .setMessage(String.format(getString(R.string.realizar_cierre_carga), sbAgencias))
                        .setPositiveButton(getString(R.string.button_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Vibrate.execute();
                                // The background task gets only the ticked agencies. The dialog
                                // has no negative button, so cancelling it is done by dismissing.
                                new CierreCargaTask(getDinaActivity(), arrListAgeSeleccionadas).execute();
                            }
                        })
                    .show();
                }
            }
        });
    }

    /**
     * Copies the selection flag of age onto every master entry with the same code, so a tick made
     * in a filtered view is kept in arrListAgencias.
     */
    public void seleccionarAgencia(Agencia age){
        for(int i = 0;i < arrListAgencias.size();i++){
            if(arrListAgencias.get(i).getvCod().equals(age.getvCod())){
                arrListAgencias.get(i).setbSeleccionada(age.isbSeleccionada());
            }
        }
    }
}
