/*
 * Shows one envío read from the local database and offers delivery, mailbox delivery, incident,
 * photo, return-to-route and extended-detail actions on it. onCreate picks the table from the
 * login type and loads the row with cargaEnvio into the envio field. It then enables each action
 * from its extra, and every action except the extended detail also needs the envío to have been
 * found. The screen does not draw the data itself: the DetalleEnvio and DetalleEnvioAmpliado
 * fragments get the loaded envío through getEnvio. The delivery, PUDO and incident actions start
 * their screens for a result with a request code.
 */
package com.ixmedor.trackdelivery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixmedor.trackdelivery.entidades.EnvTrazRep;
import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.Repartos;
import com.ixmedor.trackdelivery.entidades.SincEnviosReparto;
import com.ixmedor.trackdelivery.entidades.TipoIncidencias;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.layouts.DetalleEnvio;
import com.ixmedor.trackdelivery.layouts.DetalleEnvioAmpliado;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;


/**
 * Detalle de un envío (extra "envio": su código, agencia de cargo y albarán en los 16 primeros
 * caracteres). Los datos los muestran los fragmentos DetalleEnvio y DetalleEnvioAmpliado, que los
 * piden con getEnvio(). Los extras verBtn* deciden qué acciones se ofrecen; cuando una acción
 * termina bien la pantalla se cierra con RESULT_OK para que quien la abrió recargue.
 */
public class DetalleEnvioActivity extends DetalleRepartoActivity {

    /**
     * Read once in onCreate; here it is only asked for the login type, which chooses the table.
     */
    private Configuracion cfg;

    /**
     * Envío mostrado, o null si el código no está en la base de datos.
     */
    private Envios envio;

    /**
     * Tabla de la que se ha leído el envío: ENVIOS, o ENVIOS_USU en los login de usuario.
     */
    private String strTabla;

    /**
     * The table is chosen before cargaEnvio reads from it, and the envío is loaded before any
     * action is set up, because the enabling conditions check envio != null. If the envío is not
     * found, the screen still opens and shows an error message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad de detalle de envío...");

        setContentView(R.layout.activity_detalle_envio);

        cfg = getConfiguracion();

        // getExtras() is used without a null check, so callers must always send the extras bundle
        // with at least "envio".
        Bundle extras = getIntent().getExtras();
        String strCodigo = extras.getString("envio");
        // The raw code becomes the title, so it is shown even when the lookup fails.
        setTitle(strCodigo);

        strTabla = "ENVIOS";
        // The same table name is later passed to the incident photo viewer, so both look in the
        // table the envío came from.
        if (cfg.isLoginUsuario()) {
            strTabla = "ENVIOS_USU";
        }

        envio = cargaEnvio(strCodigo);

        if (envio == null) {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha encontrado el envío " + strCodigo);
        }

        // EntregaRepartoActivity hace la entrega con firma y también la captura del sello, así que
        // las tres opciones de entrega abren la misma acción.
        boolean boEntregar = extras.getBoolean("verBtnEntregar") || extras.getBoolean("verBtnFirmar")
                || extras.getBoolean("verBtnCapturarSello");
        boolean boDetalleAmp = extras.getBoolean("verBtnDetalleAmp");

        // Normal and mailbox delivery share one listener factory; the flag it is built with
        // decides whether the mailbox path is taken.
        muestraAccion(R.id.accion_entregar_envio, envio != null && boEntregar, creaListenerEntregar(false));
        // La entrega en buzón sólo se ofrece si el cliente o su departamento la permiten.
        muestraAccion(R.id.accion_entregar_envio_buzon, envio != null && boEntregar
                && (envio.isbEntrBuzonCli() || envio.isbEntrBuzonCliDep()), creaListenerEntregar(true));
        muestraAccion(R.id.accion_incidencia_envio, envio != null && extras.getBoolean("verBtnCrearIncidencia"), creaListenerIncidencia());
        muestraAccion(R.id.accion_fotos_incidencias_envio, envio != null && extras.getBoolean("verBtnVerFotosIncidencias"), v -> abreFotosIncidencias(envio.getuGuid(), strTabla));
        muestraAccion(R.id.accion_volver_reparto_envio, envio != null && extras.getBoolean("verBtnPermiteIncidenciaVolverAReparto"),
                v -> confirmaVolverReparto("el envío", envio.getNumeroEnvio(), SincEnviosReparto.TABLE, SincEnviosReparto.U_GUID_ENV, envio.getuGuid()));
        // This action depends only on its extra, not on the envío being found; the two ids are the
        // extended and basic fragment containers.
        muestraAccion(R.id.accion_detalle_ampliado_envio, boDetalleAmp, v -> alternaDetalleAmpliado(R.id.fl_detalle_envio_ampliado, R.id.fl_detalle_envio));

        // Los fragmentos necesitan un contenedor (sin él no crean su vista). Al recrear la
        // actividad se restauran solos.
        if (savedInstanceState == null) {
            // Both fragments go in one transaction. Without the extended flag, the extended
            // container gets no fragment.
            if (boDetalleAmp) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_detalle_envio, new DetalleEnvio())
                        .add(R.id.fl_detalle_envio_ampliado, new DetalleEnvioAmpliado())
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_detalle_envio, new DetalleEnvio())
                        .commit();
            }
        }

        LogManager.getInstance().logInfo("Hecho, abierta la actividad de detalle de envío.");
    }

    /**
     * Lo usan los fragmentos DetalleEnvio y DetalleEnvioAmpliado.
     */
    public Envios getEnvio() {
        // Returns null when the lookup failed or found nothing, so callers must handle that case.
        return envio;
    }

    /**
     * Lee el envío por agencia de cargo y albarán, con la previsión del plan de ruta y los bultos
     * leídos en destino (como la lista de repartos).
     */
    private Envios cargaEnvio(String strCodigo) {

        // Codes shorter than the tracking length are rejected before the database is opened.
        if (strCodigo == null || strCodigo.length() < Constantes.LONGITUD_TRACKING) {
            return null;
        }

        Envios envioLeido = null;

        try {
            // The shared adapter is opened here and closed in the finally block on every exit,
            // including exceptions.
            PDACliente.getInstanceDBAdapter(this).open(false);

            // For a 16-character code, characters 0 to 5 are matched against V_COD_AGE_CARGO and 6
            // to 15 against V_ALBARAN. The left join keeps envíos with no route-plan row (their
            // V_PREVISION is SQL NULL), and the limit "1" keeps only the first match.
            Cursor c = PDACliente.getInstanceDBAdapter(this).query(false,
                    strTabla + " E left join REP_PLAN_RUTA RPR on E." + Envios.U_GUID + " = RPR.U_GUID_SERV",
                    new String[]{"E.*", "RPR.D_FEC_HORA_INI AS V_PREVISION"},
                    "E." + Envios.V_COD_AGE_CARGO + " = ? and E." + Envios.V_ALBARAN + " = ?",
                    new String[]{strCodigo.substring(0, 6), strCodigo.substring(6, 16)},
                    null, null, null, "1");

            // When no row matches, envioLeido stays null and onCreate reports the envío as not
            // found.
            if (c != null) {
                if (c.moveToFirst()) {
                    envioLeido = new Envios();
                    envioLeido.setuGuid(texto(c, Envios.U_GUID));
                    envioLeido.setbAcuse(booleano(c, Envios.B_ACUSE));
                    envioLeido.setbGestDes(booleano(c, Envios.B_GEST_DES));
                    envioLeido.setbRetorno(booleano(c, Envios.B_RETORNO));
                    envioLeido.setbSabado(booleano(c, Envios.B_SABADO));
                    envioLeido.setdFecha(texto(c, Envios.D_FECHA));
                    envioLeido.setdFecEntr(texto(c, Envios.D_FEC_ENTR));
                    envioLeido.setdFecHoraAsigRep(texto(c, Envios.D_FEC_HORA_ASIG_REP));
                    // Numeric columns are read directly with getFloat and getInt, while text and
                    // flag columns go through the inherited texto and booleano helpers.
                    envioLeido.setfAnticipo(c.getFloat(c.getColumnIndex(Envios.F_ANTICIPO)));
                    envioLeido.setfCobCli(c.getFloat(c.getColumnIndex(Envios.F_COB_CLI)));
                    envioLeido.setfPeso(c.getFloat(c.getColumnIndex(Envios.F_PESO)));
                    envioLeido.setfPorteDeb(c.getFloat(c.getColumnIndex(Envios.F_PORTE_DEB)));
                    envioLeido.setfReembolso(c.getFloat(c.getColumnIndex(Envios.F_REEMBOLSO)));
                    envioLeido.setiBul(c.getInt(c.getColumnIndex(Envios.I_BUL)));
                    envioLeido.setuGuidEnvInc(texto(c, Envios.U_GUID_ENV_INC));
                    envioLeido.setvAlbaran(texto(c, Envios.V_ALBARAN));
                    envioLeido.setvCodAgeCargo(texto(c, Envios.V_COD_AGE_CARGO));
                    envioLeido.setvCodAgeDes(texto(c, Envios.V_COD_AGE_DES));
                    envioLeido.setvCodAgeOri(texto(c, Envios.V_COD_AGE_ORI));
                    envioLeido.setvCodCli(texto(c, Envios.V_COD_CLI));
                    envioLeido.setvCodCliDep(texto(c, Envios.V_COD_CLI_DEP));
                    envioLeido.setvCodSalRuta(texto(c, Envios.V_COD_SAL_RUTA));
                    envioLeido.setvCodTipoEst(texto(c, Envios.V_COD_TIPO_EST));
                    envioLeido.setvCodTipoInc(texto(c, Envios.V_COD_TIPO_INC));
                    envioLeido.setvCodTipoServ(texto(c, Envios.V_COD_TIPO_SERV));
                    envioLeido.setvCpDes(texto(c, Envios.V_CP_DES));
                    envioLeido.setvCpOri(texto(c, Envios.V_CP_ORI));
                    envioLeido.setvDesSalRuta(texto(c, Envios.V_DES_SAL_RUTA));
                    envioLeido.setvDesTipoServ(texto(c, Envios.V_DES_TIPO_SERV));
                    envioLeido.setvDirDes(texto(c, Envios.V_DIR_DES));
                    envioLeido.setvDirOri(texto(c, Envios.V_DIR_ORI));
                    envioLeido.setvNomCli(texto(c, Envios.V_NOM_CLI));
                    envioLeido.setvNomCliDep(texto(c, Envios.V_NOM_CLI_DEP));
                    envioLeido.setvNomDes(texto(c, Envios.V_NOM_DES));
                    envioLeido.setvNomOri(texto(c, Envios.V_NOM_ORI));
                    envioLeido.setvNumDes(texto(c, Envios.V_NUM_DES));
                    envioLeido.setvNumOri(texto(c, Envios.V_NUM_ORI));
                    envioLeido.setvObs(texto(c, Envios.V_OBS));
                    envioLeido.setvPersContacto(texto(c, Envios.V_PERS_CONTACTO));
                    envioLeido.setvPisoDes(texto(c, Envios.V_PISO_DES));
                    envioLeido.setvPisoOri(texto(c, Envios.V_PISO_ORI));
                    envioLeido.setvPobDes(texto(c, Envios.V_POB_DES));
                    envioLeido.setvPobOri(texto(c, Envios.V_POB_ORI));
                    envioLeido.setvTipoViaDes(texto(c, Envios.V_TIPO_VIA_DES));
                    envioLeido.setvTipoViaOri(texto(c, Envios.V_TIPO_VIA_ORI));
                    envioLeido.setvTlfDes(texto(c, Envios.V_TLF_DES));
                    envioLeido.setvTlfOri(texto(c, Envios.V_TLF_ORI));
                    envioLeido.setvMensEntrPda(texto(c, Envios.V_MENS_ENTR_PDA));
                    envioLeido.setvHorario(texto(c, Envios.V_HORARIO));
                    envioLeido.setbFirmaOblig(booleano(c, Envios.B_FIRMA_OBLIG));
                    envioLeido.setbDniOblig(booleano(c, Envios.B_DNI_OBLIG));
                    envioLeido.setbPermiteInciRep(booleano(c, Envios.B_PERMITE_INCI_REP));
                    envioLeido.setbValidaDni(booleano(c, Envios.B_VALIDA_DNI));
                    envioLeido.setvCampo3(texto(c, Envios.V_CAMPO_3));
                    envioLeido.setvMensEntrMov(texto(c, Envios.V_MENS_ENTR_MOV));
                    envioLeido.setbEntrBuzonCli(booleano(c, Envios.B_ENTR_BUZON_CLI));
                    envioLeido.setbEntrBuzonCliDep(booleano(c, Envios.B_ENTR_BUZON_CLI_DEP));
                    envioLeido.setbDirDesModDes(booleano(c, Envios.B_DIR_DES_MOD_DES));
                    // Latitude and longitude are read by their literal column names, and
                    // V_PREVISION is the alias given in the projection above.
                    envioLeido.setvLatitudDirDes(texto(c, "V_LATITUD"));
                    envioLeido.setvLongitudDirDes(texto(c, "V_LONGITUD"));
                    envioLeido.setvPrevision(texto(c, "V_PREVISION"));
                    envioLeido.setvRef(texto(c, Envios.V_REF));
                    envioLeido.setvRef2(texto(c, Envios.V_REF_2));
                    envioLeido.setvRef3(texto(c, Envios.V_REF_3));
                    envioLeido.setvFranjaHoraria(texto(c, Envios.V_FRANJA_HORARIA));
                    envioLeido.setvPinDni(texto(c, Envios.V_PIN_DNI));
                    envioLeido.setbPinOblig(booleano(c, Envios.B_PIN_OBLIG));
                    envioLeido.setbNomDniOblig(booleano(c, Envios.B_NOM_DNI_OBLIG));
                    envioLeido.setvCodPudo(texto(c, Envios.V_COD_PUDO));
                    envioLeido.setvIdPudo(texto(c, Envios.V_ID_PUDO));
                    envioLeido.setvDesDirEmails(texto(c, Envios.V_DES_DIR_EMAILS));
                    envioLeido.setbNomOblig(booleano(c, Envios.B_NOM_OBLIG));
                    envioLeido.setbNomPinOblig(booleano(c, Envios.B_NOM_PIN_OBLIG));
                    envioLeido.setbDniPinOblig(booleano(c, Envios.B_DNI_PIN_OBLIG));

                    // Bultos leídos en destino: están todos si coinciden con I_BUL.
                    envioLeido.setiBultosLeidos(EnvTrazRep.getLectDestinoBultosEnv(this, envioLeido.getNumeroEnvio()));
                    // Example: I_BUL 3 with 3 bultos read gives true; with 2 read it gives false.
                    envioLeido.setbTodosBultosLeidos(envioLeido.getiBul() == envioLeido.getiBultosLeidos());
                }
                c.close();
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido leer el envío " + strCodigo + ".", e);
            // Any failure, even after a partial copy, discards the half-filled object, so the
            // screen treats it as not found instead of showing incomplete data.
            envioLeido = null;
        } finally {
            PDACliente.getInstanceDBAdapter(this).close();
        }

        return envioLeido;
    }

    /**
     * Entrega con firma o sello (EntregaRepartoActivity); con boBuzon, entrega en buzón, sin firma
     * ni sello; en un punto PUDO, la entrega al punto (BePudoActivity).
     */
    private View.OnClickListener creaListenerEntregar(final boolean boBuzon) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                // envio is not null here, because this action is only enabled when the envío was
                // found.
                LogManager.getInstance().logInfo("Abriendo la entrega del envío " + envio.getNumeroEnvio() + (boBuzon ? " en buzón" : "") + "...");

                // Con la entrega en punto PUDO habilitada (HabEntrPudoMov), el envío de un punto
                // PUDO se entrega en BePudoActivity con los demás repartos de ese punto.
                if (!boBuzon && !envio.getvCodPudo().isEmpty() && !envio.getvIdPudo().isEmpty()
                        && Funciones.stringToBoolean(VarGen.getVarGenValue("HabEntrPudoMov", DetalleEnvioActivity.this))) {
                    Intent intent = new Intent(DetalleEnvioActivity.this, BePudoActivity.class);
                    intent.putExtra("codPudo", envio.getvCodPudo());
                    intent.putExtra("idPudo", envio.getvIdPudo());
                    // RESULT_BEPUDO tells this return apart from the normal delivery's
                    // RESULT_ENTREGAR_REPARTOS.
                    startActivityForResult(intent, Constantes.RESULT_BEPUDO);
                    return;
                }

                // The delivery screen gets a Repartos copied from the envío: its identity, acuse
                // and retorno flags, the DNI, PIN and name rules, the bultos read, the e-mail
                // addresses, the bulto count and the weight.
                Repartos reparto = new Repartos(envio.getuGuid(), envio.getNumeroEnvio(), envio.isbAcuse(), envio.isbRetorno(),
                        envio.getvCodAgeCargo(), envio.getvCodCli(),
                        envio.isbDniOblig(), envio.isbTodosBultosLeidos(), envio.getiBultosLeidos(),
                        envio.getvPinDni(), envio.isbPinOblig(),
                        envio.isbNomDniOblig(),
                        envio.getvDesDirEmails(),
                        envio.getiBul(), envio.getfPeso(),
                        envio.isbNomOblig(), envio.isbNomPinOblig(), envio.isbDniPinOblig());

                Intent intent = new Intent(DetalleEnvioActivity.this, EntregaRepartoActivity.class);
                intent.putExtra("reparto", reparto);
                // Lo que se cobra en la entrega, como en la lista de repartos (F_PEND_COBRAR).
                intent.putExtra("total", Funciones.FloatToStr(envio.getfCobCli() + envio.getfPorteDeb() + envio.getfReembolso()));
                intent.putExtra("boEntregaBuzon", boBuzon);
                // The mobile delivery message goes as its own extra, alongside the reparto.
                intent.putExtra("mensEntrMov", envio.getvMensEntrMov());

                startActivityForResult(intent, Constantes.RESULT_ENTREGAR_REPARTOS);
            }
        };
    }

    /**
     * Opens the incident screen for envíos with the whole Envios object under the "reparto" key;
     * the GPS photo option is turned off.
     */
    private View.OnClickListener creaListenerIncidencia() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                Intent intent = new Intent(DetalleEnvioActivity.this, IncidenciasActivity.class);
                intent.putExtra("reparto", envio);
                intent.putExtra("tipoIncidencias", TipoIncidencias.TIPO_ENVIOS);
                intent.putExtra("fotoGPS", false);

                startActivityForResult(intent, Constantes.RESULT_INCIDENTAR_ENVIOS);
            }
        };
    }

}
