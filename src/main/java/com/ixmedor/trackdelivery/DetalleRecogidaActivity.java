/*
 * Shows one recogida read from the local database, fills its detail views directly and can build
 * extended rows from VAR_GEN_DET_AMPL_RECOGIDAS. onCreate loads the row with cargaRecogida into
 * the recogida field. muestraDatos and cargaDetalleAmpliado run only when the recogida was found,
 * and every action likewise needs a found recogida plus its own extra. The actions either open
 * another screen (collection, PUDO point, incident, destinations) or, for marking the recogida as
 * read, insert a sync row and finish through terminaAccion. cfg is kept from onCreate for the
 * clock offset used to stamp that read.
 */
package com.ixmedor.trackdelivery;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.entidades.Repartos;
import com.ixmedor.trackdelivery.entidades.SincRecogidasLeidas;
import com.ixmedor.trackdelivery.entidades.SincRecogidasReparto;
import com.ixmedor.trackdelivery.entidades.TipoEstados;
import com.ixmedor.trackdelivery.entidades.TipoIncidencias;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.Date;

/**
 * Detalle de una recogida (extra "recogida": su código V_COD). Los extras verBtn* (y
 * "verbtnVerDestinos", escrito así por quien llama) deciden qué acciones se ofrecen; cuando una
 * acción termina bien la pantalla se cierra con RESULT_OK para que quien la abrió recargue.
 */
public class DetalleRecogidaActivity extends DetalleRepartoActivity {

    /**
     * Kept from onCreate so the read listener can apply the app-to-server time difference.
     */
    private Configuracion cfg;

    /**
     * Recogida mostrada, o null si el código no está en la base de datos.
     */
    private Recogidas recogida;

    /**
     * The recogida is loaded before anything else uses it, and the display methods run only when
     * it was found, because both read its fields without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad de detalle de recogida...");

        setContentView(R.layout.activity_detalle_recogida);

        cfg = getConfiguracion();

        Bundle extras = getIntent().getExtras();
        // As with envíos, the extras bundle must be present; the code under "recogida" becomes the
        // title even if the lookup fails.
        String strCodigo = extras.getString("recogida");
        setTitle(strCodigo);

        recogida = cargaRecogida(strCodigo);

        if (recogida == null) {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha encontrado la recogida " + strCodigo);
        } else {
            muestraDatos();
        }

        boolean boDetalleAmp = extras.getBoolean("verBtnDetalleAmp");

        muestraAccion(R.id.accion_entregar_recogida, recogida != null && extras.getBoolean("verBtnEntregar"), creaListenerEntregar());
        muestraAccion(R.id.accion_leer_recogida, recogida != null && extras.getBoolean("verBtnLeer"), creaListenerLeer());
        muestraAccion(R.id.accion_incidencia_recogida, recogida != null && extras.getBoolean("verBtnCrearIncidencia"), creaListenerIncidencia());
        muestraAccion(R.id.accion_fotos_incidencias_recogida, recogida != null && extras.getBoolean("verBtnVerFotosIncidencias"), v -> abreFotosIncidencias(recogida.getuGuid(), Recogidas.TABLE));
        // The return-to-route confirmation is given the recogida code, the sync table, its guid
        // column and the recogida guid.
        muestraAccion(R.id.accion_volver_reparto_recogida, recogida != null && extras.getBoolean("verBtnPermiteIncidenciaVolverAReparto"),
                v -> confirmaVolverReparto("la recogida", recogida.getvCod(), SincRecogidasReparto.TABLE, SincRecogidasReparto.U_GUID_REC, recogida.getuGuid()));
        // The key uses a lower-case b, as callers send it; changing it only here would always hide
        // the button.
        muestraAccion(R.id.accion_destinos_recogida, recogida != null && extras.getBoolean("verbtnVerDestinos"), creaListenerDestinos());
        // Unlike the envío screen, the extended detail here also needs a found recogida, because
        // its rows read values from it.
        muestraAccion(R.id.accion_detalle_ampliado_recogida, recogida != null && boDetalleAmp, v -> alternaDetalleAmpliado(R.id.sv_detalle_ampliado_recogida, R.id.sv_detalle_recogida));

        // The extended rows are built once, at creation, and only when that detail is offered.
        if (recogida != null && boDetalleAmp) {
            cargaDetalleAmpliado();
        }

        LogManager.getInstance().logInfo("Hecho, abierta la actividad de detalle de recogida.");
    }

    /**
     * Lee la recogida por su código, con la previsión del plan de ruta.
     */
    private Recogidas cargaRecogida(String strCodigo) {

        // Only null is rejected; any other code is matched exactly against V_COD.
        if (strCodigo == null) {
            return null;
        }

        Recogidas recogidaLeida = null;

        try {
            PDACliente.getInstanceDBAdapter(this).open(false);

            // The same left join as for envíos: recogidas without a route-plan row still load, and
            // the limit "1" keeps the first match.
            Cursor c = PDACliente.getInstanceDBAdapter(this).query(false,
                    "RECOGIDAS R left join REP_PLAN_RUTA RPR on R." + Recogidas.U_GUID + " = RPR.U_GUID_SERV",
                    new String[]{"R.*", "RPR.D_FEC_HORA_INI AS V_PREVISION"},
                    "R." + Recogidas.V_COD + " = ?", new String[]{strCodigo},
                    null, null, null, "1");

            if (c != null) {
                if (c.moveToFirst()) {
                    recogidaLeida = new Recogidas();
                    recogidaLeida.setuGuid(texto(c, Recogidas.U_GUID));
                    recogidaLeida.setbAutKm(booleano(c, Recogidas.B_AUT_KM));
                    recogidaLeida.setbSabado(booleano(c, Recogidas.B_SABADO));
                    recogidaLeida.setdFecHoraAlta(texto(c, Recogidas.D_FEC_HORA_ALTA));
                    recogidaLeida.setdFecRec(texto(c, Recogidas.D_FEC_REC));
                    recogidaLeida.setfAnticipo(c.getFloat(c.getColumnIndex(Recogidas.F_ANTICIPO)));
                    recogidaLeida.setfPeso(c.getFloat(c.getColumnIndex(Recogidas.F_PESO)));
                    recogidaLeida.setfValor(c.getFloat(c.getColumnIndex(Recogidas.F_VALOR)));
                    recogidaLeida.setiBul(c.getInt(c.getColumnIndex(Recogidas.I_BUL)));
                    recogidaLeida.setuGuidRecInc(texto(c, Recogidas.U_GUID_REC_INC));
                    recogidaLeida.setvRef(texto(c, Recogidas.V_REF));
                    recogidaLeida.setvCod(texto(c, Recogidas.V_COD));
                    recogidaLeida.setvCodAgeCargo(texto(c, Recogidas.V_COD_AGE_CARGO));
                    recogidaLeida.setvCodAgeDes(texto(c, Recogidas.V_COD_AGE_DES));
                    recogidaLeida.setvCodAgeOri(texto(c, Recogidas.V_COD_AGE_ORI));
                    recogidaLeida.setvCodAgeSol(texto(c, Recogidas.V_COD_AGE_SOL));
                    recogidaLeida.setvCodCli(texto(c, Recogidas.V_COD_CLI));
                    recogidaLeida.setvCodRep(texto(c, Recogidas.V_COD_REP));
                    recogidaLeida.setvCodTipoEst(texto(c, Recogidas.V_COD_TIPO_EST));
                    recogidaLeida.setvCodTipoInc(texto(c, Recogidas.V_COD_TIPO_INC));
                    recogidaLeida.setvCodTipoServ(texto(c, Recogidas.V_COD_TIPO_SERV));
                    recogidaLeida.setvCodVeh(texto(c, Recogidas.V_COD_VEH));
                    recogidaLeida.setvCpDes(texto(c, Recogidas.V_CP_DES));
                    recogidaLeida.setvCpOri(texto(c, Recogidas.V_CP_ORI));
                    recogidaLeida.setvDesTipoServ(texto(c, Recogidas.V_DES_TIPO_SERV));
                    recogidaLeida.setvDesVeh(texto(c, Recogidas.V_DES_VEH));
                    recogidaLeida.setvDirDes(texto(c, Recogidas.V_DIR_DES));
                    recogidaLeida.setvDirOri(texto(c, Recogidas.V_DIR_ORI));
                    recogidaLeida.setvNomCli(texto(c, Recogidas.V_NOM_CLI));
                    recogidaLeida.setvNomDes(texto(c, Recogidas.V_NOM_DES));
                    recogidaLeida.setvNomOri(texto(c, Recogidas.V_NOM_ORI));
                    recogidaLeida.setvNomRep(texto(c, Recogidas.V_NOM_REP));
                    recogidaLeida.setvNumDes(texto(c, Recogidas.V_NUM_DES));
                    recogidaLeida.setvNumOri(texto(c, Recogidas.V_NUM_ORI));
                    recogidaLeida.setvObs(texto(c, Recogidas.V_OBS));
                    recogidaLeida.setvPersContacto(texto(c, Recogidas.V_PERS_CONTACTO));
                    recogidaLeida.setvPisoDes(texto(c, Recogidas.V_PISO_DES));
                    recogidaLeida.setvPisoOri(texto(c, Recogidas.V_PISO_ORI));
                    recogidaLeida.setvPobDes(texto(c, Recogidas.V_POB_DES));
                    recogidaLeida.setvPobOri(texto(c, Recogidas.V_POB_ORI));
                    recogidaLeida.setvTipoViaDes(texto(c, Recogidas.V_TIPO_VIA_DES));
                    recogidaLeida.setvTipoViaOri(texto(c, Recogidas.V_TIPO_VIA_ORI));
                    recogidaLeida.setvCodCliDep(texto(c, Recogidas.V_COD_CLI_DEP));
                    recogidaLeida.setiNumDes(c.getInt(c.getColumnIndex(Recogidas.I_NUM_DES)));
                    recogidaLeida.setvHorario(texto(c, Recogidas.V_HORARIO));
                    recogidaLeida.setvTlfDes(texto(c, Recogidas.V_TLF_DES));
                    recogidaLeida.setvTlfOri(texto(c, Recogidas.V_TLF_ORI));
                    recogidaLeida.setbPermiteInciRep(booleano(c, Recogidas.B_PERMITE_INCI_REP));
                    // Coordinates are stored as the origin's, since the recogida is made at the
                    // origin.
                    recogidaLeida.setvLatitudDirOri(texto(c, "V_LATITUD"));
                    recogidaLeida.setvLongitudDirOri(texto(c, "V_LONGITUD"));
                    recogidaLeida.setvPrevision(texto(c, "V_PREVISION"));
                    recogidaLeida.setvCodEnv(texto(c, Recogidas.V_COD_ENV));
                    recogidaLeida.setvCodEnvOri(texto(c, Recogidas.V_COD_ENV_ORI));
                    recogidaLeida.setvPinDni(texto(c, Recogidas.V_PIN_DNI));
                    recogidaLeida.setbPinOblig(booleano(c, Recogidas.B_PIN_OBLIG));
                    recogidaLeida.setbDniOblig(booleano(c, Recogidas.B_DNI_OBLIG));
                    recogidaLeida.setbValidaDni(booleano(c, Recogidas.B_VALIDA_DNI));
                    recogidaLeida.setdFecHoraAsigRep(texto(c, Recogidas.D_FEC_HORA_ASIG_REP));
                    recogidaLeida.setbNomDniOblig(booleano(c, Recogidas.B_NOM_DNI_OBLIG));
                    recogidaLeida.setvCodPudo(texto(c, Recogidas.V_COD_PUDO));
                    recogidaLeida.setvIdPudo(texto(c, Recogidas.V_ID_PUDO));
                    recogidaLeida.setvRemDirEmails(texto(c, Recogidas.V_REM_DIR_EMAILS));
                    recogidaLeida.setbPermRecRef(booleano(c, Recogidas.B_PERM_REC_REF));
                }
                c.close();
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido leer la recogida " + strCodigo + ".", e);
            // A failure discards any partly filled object, so onCreate shows the not-found message
            // instead of incomplete data.
            recogidaLeida = null;
        } finally {
            // Runs on every path, so the adapter is closed even after an exception.
            PDACliente.getInstanceDBAdapter(this).close();
        }

        return recogidaLeida;
    }

    /**
     * Rellena los campos de la recogida. La recogida se hace en el origen; el destino es a quien
     * va. La fila de incidencia sólo se ve si la recogida tiene una.
     */
    private void muestraDatos() {
        // The font is created from the assets on each call and passed to every setTexto below.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        setTexto(R.id.tv_detalle_recogida_estado, TipoEstados.getDescripcion(recogida.getvCodTipoEst(), this), font);
        setTexto(R.id.tv_detalle_recogida_origen, recogida.getDireccionRemitente().toString(), font);
        setTexto(R.id.tv_detalle_recogida_pers_contacto, recogida.getvPersContacto(), font);
        setTexto(R.id.tv_detalle_recogida_destino, recogida.getDireccionDestinatario().toString(), font);
        setTexto(R.id.tv_detalle_recogida_bultos, String.valueOf(recogida.getiBul()), font);
        // String.valueOf keeps Java float formatting, so 2.5 shows as "2.5 kg", while the anticipo
        // goes through FloatToStr.
        setTexto(R.id.tv_detalle_recogida_kilos, String.valueOf(recogida.getfPeso()).concat(" kg"), font);
        setTexto(R.id.tv_detalle_recogida_anticipo, Funciones.FloatToStr(recogida.getfAnticipo()).concat(" €"), font);
        // trim removes the joining space when the description is empty, so a code with no
        // description shows as the code alone.
        setTexto(R.id.tv_detalle_recogida_tipo_servicio, recogida.getvCodTipoServ().concat(" ").concat(recogida.getvDesTipoServ()).trim(), font);
        setTexto(R.id.tv_detalle_recogida_horario, recogida.getvHorario(), font);
        setTexto(R.id.tv_detalle_recogida_prevision, recogida.getvPrevision(), font);
        setTexto(R.id.tv_detalle_recogida_referencia, recogida.getvRef(), font);
        setTexto(R.id.tv_detalle_recogida_num_destinos, String.valueOf(recogida.getiNumDes()), font);
        setTexto(R.id.tv_detalle_recogida_observaciones, recogida.getvObs(), font);

        // A code made only of spaces counts as no incident, and the row is hidden.
        if (recogida.getvCodTipoInc().trim().isEmpty()) {
            findViewById(R.id.ll_detalle_recogida_incidencia).setVisibility(View.GONE);
        } else {
            setTexto(R.id.tv_detalle_recogida_incidencia, TipoIncidencias.getDescripcion(recogida.getvCodTipoInc(), this), font);
            // Visibility is set in both branches, so the row does not depend on the layout's
            // default.
            findViewById(R.id.ll_detalle_recogida_incidencia).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Una fila por cada campo visible de VAR_GEN_DET_AMPL_RECOGIDAS, con su descripción y el valor
     * de la recogida, como hace DetalleEnvioAmpliado con los envíos.
     */
    private void cargaDetalleAmpliado() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");
        // The rows are appended to this layout's existing content.
        LinearLayout ll_detalle_ampliado = findViewById(R.id.ll_detalle_ampliado_recogida);

        try {
            PDACliente.getInstanceDBAdapter(this).open(false);

            // B_VISIBLE is compared with the text "True", so only rows stored with exactly that
            // value appear. No ordering is requested, so the rows follow the cursor's order.
            Cursor c = PDACliente.getInstanceDBAdapter(this).query(false, "VAR_GEN_DET_AMPL_RECOGIDAS",
                    new String[]{"V_CAMPO", "V_DES"}, "B_VISIBLE = ?", new String[]{"True"},
                    null, null, null, null);

            if (c != null) {
                // An empty result adds no rows, and the extended section stays as the layout
                // defines it.
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    LinearLayout ll_fila = new LinearLayout(this);
                    ll_fila.setOrientation(LinearLayout.HORIZONTAL);

                    TextView nombreCampo = new TextView(this);
                    nombreCampo.setText(c.getString(c.getColumnIndex("V_DES")));
                    nombreCampo.setTypeface(font);
                    nombreCampo.setTextSize(18);
                    nombreCampo.setTextColor(getResources().getColor(R.color.primary));
                    ll_fila.addView(nombreCampo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    TextView valorCampo = new TextView(this);
                    // The row's V_CAMPO names the recogida field whose value getValorCampo
                    // returns.
                    valorCampo.setText(recogida.getValorCampo(c.getString(c.getColumnIndex("V_CAMPO"))));
                    valorCampo.setTypeface(font);
                    valorCampo.setTextSize(18);
                    valorCampo.setTextColor(getResources().getColor(R.color.negro));
                    // Width 0 with weight 1 lets the value fill the rest of the row after the
                    // description, which wraps its text. The 10-pixel left margin keeps the two
                    // apart.
                    LinearLayout.LayoutParams lpValor = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    lpValor.setMargins(10, 0, 0, 0);
                    ll_fila.addView(valorCampo, lpValor);

                    ll_detalle_ampliado.addView(ll_fila);
                }
                c.close();
            }
        } catch (Exception e) {
            // Rows added before the failure stay on screen.
            LogManager.getInstance().logError("No se ha podido cargar el detalle ampliado de la recogida " + recogida.getvCod() + ".", e);
        } finally {
            PDACliente.getInstanceDBAdapter(this).close();
        }
    }

    /**
     * Realiza la recogida con firma o sello (EntregaRepartoActivity); en un punto PUDO, con la
     * entrega al punto (BePudoActivity).
     */
    private View.OnClickListener creaListenerEntregar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                // recogida is not null here, because this action is only enabled when it was
                // found.
                LogManager.getInstance().logInfo("Abriendo la realización de la recogida " + recogida.getvCod() + "...");

                // Con la entrega en punto PUDO habilitada (HabEntrPudoMov), la recogida de un punto
                // PUDO se hace en BePudoActivity con los demás repartos de ese punto.
                if (!recogida.getvCodPudo().isEmpty() && !recogida.getvIdPudo().isEmpty()
                        && Funciones.stringToBoolean(VarGen.getVarGenValue("HabEntrPudoMov", DetalleRecogidaActivity.this))) {
                    Intent intent = new Intent(DetalleRecogidaActivity.this, BePudoActivity.class);
                    intent.putExtra("codPudo", recogida.getvCodPudo());
                    intent.putExtra("idPudo", recogida.getvIdPudo());
                    startActivityForResult(intent, Constantes.RESULT_BEPUDO);
                    return;
                }

                // En la recogida se cuentan como leídos todos sus bultos.
                Repartos reparto = new Repartos(recogida.getuGuid(), recogida.getvCod(),
                        recogida.getvCodAgeCargo(), recogida.getvCodCli(), recogida.getvPinDni(), recogida.isbPinOblig(),
                        recogida.isbDniOblig(), recogida.isbNomDniOblig(), recogida.getvRemDirEmails(),
                        recogida.getiBul(), recogida.getiBul(), recogida.getfPeso());

                Intent intent = new Intent(DetalleRecogidaActivity.this, EntregaRepartoActivity.class);
                intent.putExtra("reparto", reparto);
                // Lo que se cobra en la recogida es el anticipo.
                intent.putExtra("total", Funciones.FloatToStr(recogida.getfAnticipo()));
                // Recogidas never use mailbox mode, and unlike envíos no mobile message is sent.
                intent.putExtra("boEntregaBuzon", false);

                // RESULT_REALIZAR_RECOGIDAS tells this return apart from the PUDO one.
                startActivityForResult(intent, Constantes.RESULT_REALIZAR_RECOGIDAS);
            }
        };
    }

    /**
     * Marca la recogida como leída: se guarda en SINC_RECOGIDAS_LEIDAS hasta la sincronización.
     */
    private View.OnClickListener creaListenerLeer() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                LogManager.getInstance().logInfo("Marcando la recogida " + recogida.getvCod() + " - " + recogida.getuGuid() + " como leída...");

                ContentValues valores = new ContentValues();
                valores.put(SincRecogidasLeidas.U_GUID, recogida.getuGuid());
                // The read time is the device clock shifted by the configured difference in
                // milliseconds, formatted as dd/MM/yyyy HH:mm:ss; for example, an offset of 60000
                // stamps one minute later.
                valores.put(SincRecogidasLeidas.D_FEC, Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));

                // Only a successful insert finishes the action; on failure the screen stays open
                // with an error so the user can try again.
                if (inserta(SincRecogidasLeidas.TABLE, valores)) {
                    LogManager.getInstance().logInfo("Hecho, la recogida " + recogida.getvCod() + " está leída.");
                    terminaAccion();
                } else {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido marcar la recogida como leída");
                }
            }
        };
    }

    /**
     * Opens the incident screen for recogidas with the whole Recogidas object under the "reparto"
     * key; the GPS photo option is turned off.
     */
    private View.OnClickListener creaListenerIncidencia() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                Intent intent = new Intent(DetalleRecogidaActivity.this, IncidenciasActivity.class);
                intent.putExtra("reparto", recogida);
                intent.putExtra("tipoIncidencias", TipoIncidencias.TIPO_RECOGIDAS);
                intent.putExtra("fotoGPS", false);

                startActivityForResult(intent, Constantes.RESULT_INCIDENTAR_RECOGIDAS);
            }
        };
    }

    /**
     * Opens the list of the recogida's destinations, passing the whole Recogidas object.
     */
    private View.OnClickListener creaListenerDestinos() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                Intent intent = new Intent(DetalleRecogidaActivity.this, RecDestinosListActivity.class);
                intent.putExtra("recogida", recogida);

                // Started without a request code, so coming back from the destinations list does
                // not end this screen.
                startActivity(intent);
            }
        };
    }

}
