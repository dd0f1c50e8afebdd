/*
 * Reads one SERV_URB row by the "guid" extra into the servicio field, fills the text views from
 * it, then shows each action button only when that row was found and its verBtn* extra is true.
 * Accepting, reporting an incident and reassigning each insert one row into a pending-sync table
 * through the base class's inserta, and on success terminaAccion flags pending sync and closes
 * with RESULT_OK. Delivery and proof of service open other screens with startActivityForResult,
 * and the base onActivityResult closes this one with RESULT_OK when they finish well. Every
 * listener reads servicio without a null check, which works because its button stays hidden when
 * servicio is null.
 */
package com.ixmedor.trackdelivery;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmedor.trackdelivery.entidades.Repartidores;
import com.ixmedor.trackdelivery.entidades.Repartos;
import com.ixmedor.trackdelivery.entidades.ServUrbanos;
import com.ixmedor.trackdelivery.entidades.SincAceptaServUrb;
import com.ixmedor.trackdelivery.entidades.SincReasignaRepServUrb;
import com.ixmedor.trackdelivery.entidades.SincServUrbIncidencia;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.ArrayList;
import java.util.List;

/**
 * Detalle de un servicio urbano (extra "guid": SERV_URB.U_GUID; "servicio": su número para el
 * título). Los extras verBtn* deciden qué acciones se ofrecen; cuando una acción termina bien la
 * pantalla se cierra con RESULT_OK para que quien la abrió recargue.
 */
public class DetalleServicioUrbanoActivity extends DetalleRepartoActivity {

    /**
     * Read once in onCreate; the reassign listener uses it to drop the current user's code from
     * the list of drivers.
     */
    private Configuracion cfg;

    /**
     * Servicio mostrado, o null si el guid no está en la base de datos.
     */
    private ServUrbanos servicio;

    /**
     * Número del servicio ("COD-NN/TT") que muestran la lista y los informes.
     */
    private String strServicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first so the shared static current activity is set before
        // anything here logs or touches the database.
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad de detalle de servicio urbano...");

        // Must come before muestraDatos and muestraAccion, which find their views in this layout.
        setContentView(R.layout.activity_detalle_servicio_urbano);

        cfg = getConfiguracion();

        Bundle extras = getIntent().getExtras();
        String strGuid = extras.getString("guid");
        strServicio = extras.getString("servicio");

        // Null in three cases: no guid extra, no matching row, or a read error. All three show the
        // same message and leave every button hidden.
        servicio = cargaServicio(strGuid);

        if (servicio == null) {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha encontrado el servicio " + Funciones.isNull(strServicio, ""));
        } else {
            // The "servicio" extra is optional. Without it, the title and the log lines use the
            // number stored in the row itself.
            if (strServicio == null) {
                strServicio = servicio.getNumServicio();
            }
            muestraDatos();
        }
        setTitle(strServicio);

        // La entrega y la firma se hacen en la misma pantalla (EntregaRepartoActivity).
        boolean boEntregar = extras.getBoolean("verBtnEntregar") || extras.getBoolean("verBtnFirmar");

        // A missing boolean extra reads as false, so each button is hidden unless the caller asks
        // for it. The servicio != null part of each condition keeps the listeners, which use
        // servicio directly, from ever running without a loaded service.
        muestraAccion(R.id.accion_entregar_servicio, servicio != null && boEntregar, creaListenerEntregar());
        // Un servicio ya aceptado no se vuelve a aceptar.
        muestraAccion(R.id.accion_aceptar_servicio, servicio != null && extras.getBoolean("verBtnAceptar") && !servicio.isbAceptadoRep(), creaListenerAceptar());
        muestraAccion(R.id.accion_incidencia_servicio, servicio != null && extras.getBoolean("verBtnCrearIncidencia"), creaListenerIncidencia());
        muestraAccion(R.id.accion_reasignar_servicio, servicio != null && extras.getBoolean("verBtnReasignarRepartidor"), creaListenerReasignar());
        muestraAccion(R.id.accion_comprobante_servicio, servicio != null && extras.getBoolean("verBtnComprobante"), creaListenerComprobante());

        LogManager.getInstance().logInfo("Hecho, abierta la actividad de detalle de servicio urbano.");
    }

    /**
     * Lee el servicio urbano por su guid.
     */
    private ServUrbanos cargaServicio(String strGuid) {

        // Returns before opening the database, so a missing guid costs no query.
        if (strGuid == null) {
            return null;
        }

        ServUrbanos servicioLeido = null;

        try {
            PDACliente.getInstanceDBAdapter(this).open(false);

            // The guid is bound through "?" rather than concatenated, and the limit "1" means only
            // the first matching row is read even if the guid repeats.
            Cursor c = PDACliente.getInstanceDBAdapter(this).query(false, ServUrbanos.TABLE, null,
                    ServUrbanos.U_GUID + " = ?", new String[]{strGuid}, null, null, null, "1");

            if (c != null) {
                // With no row, moveToFirst is false and servicioLeido stays null, which onCreate
                // reports as not found.
                if (c.moveToFirst()) {
                    servicioLeido = new ServUrbanos();
                    servicioLeido.setuGuid(texto(c, ServUrbanos.U_GUID));
                    servicioLeido.setvCodAge(texto(c, ServUrbanos.V_COD_AGE));
                    servicioLeido.setvCodServ(texto(c, ServUrbanos.V_COD_SERV));
                    // The numeric columns are read directly with getInt or getFloat, not through
                    // texto, so they get no "" default.
                    servicioLeido.setiId(c.getInt(c.getColumnIndex(ServUrbanos.I_ID)));
                    servicioLeido.setiTotal(c.getInt(c.getColumnIndex(ServUrbanos.I_TOTAL)));
                    servicioLeido.setvEmpresa(texto(c, ServUrbanos.V_EMPRESA));
                    servicioLeido.setvDir(texto(c, ServUrbanos.V_DIR));
                    servicioLeido.setvTipoVia(texto(c, ServUrbanos.V_TIPO_VIA));
                    servicioLeido.setvNum(texto(c, ServUrbanos.V_NUM));
                    servicioLeido.setvPiso(texto(c, ServUrbanos.V_PISO));
                    servicioLeido.setvPob(texto(c, ServUrbanos.V_POB));
                    servicioLeido.setvCp(texto(c, ServUrbanos.V_CP));
                    servicioLeido.setvPersContacto(texto(c, ServUrbanos.V_PERS_CONTACTO));
                    servicioLeido.setvTlf(texto(c, ServUrbanos.V_TLF));
                    servicioLeido.setfKms(c.getFloat(c.getColumnIndex(ServUrbanos.F_KMS)));
                    servicioLeido.setdFecHoraAlta(texto(c, ServUrbanos.D_FEC_HORA_ALTA));
                    servicioLeido.setvCodUsuAlta(texto(c, ServUrbanos.V_COD_USU_ALTA));
                    servicioLeido.setvCodCliAlta(texto(c, ServUrbanos.V_COD_CLI_ALTA));
                    servicioLeido.setvCodCliDepAlta(texto(c, ServUrbanos.V_COD_CLI_DEP_ALTA));
                    servicioLeido.setvCodRep(texto(c, ServUrbanos.V_COD_REP));
                    servicioLeido.setvObs(texto(c, ServUrbanos.V_OBS));
                    servicioLeido.setvObsInci(texto(c, ServUrbanos.V_OBS_INCI));
                    servicioLeido.setvNomEntr(texto(c, ServUrbanos.V_NOM_ENTR));
                    servicioLeido.setvDniEntr(texto(c, ServUrbanos.V_DNI_ENTR));
                    servicioLeido.setdFecHoraEntr(texto(c, ServUrbanos.D_FEC_HORA_ENTR));
                    servicioLeido.setvObsEntr(texto(c, ServUrbanos.V_OBS_ENTR));
                    // Same conversion as the base class's booleano helper. The result decides
                    // whether the accept button is offered and the Sí/No shown in the detail.
                    servicioLeido.setbAceptadoRep(Funciones.stringToBoolean(c.getString(c.getColumnIndex(ServUrbanos.B_ACEPTADO_REP))));
                    servicioLeido.setvCodPrior(texto(c, ServUrbanos.V_COD_PRIOR));
                    servicioLeido.setvDesPrior(texto(c, ServUrbanos.V_DES_PRIOR));
                    servicioLeido.setvCodCli(texto(c, ServUrbanos.V_COD_CLI));
                    servicioLeido.setvCodCliDep(texto(c, ServUrbanos.V_COD_CLI_DEP));
                    servicioLeido.setvNomCli(texto(c, ServUrbanos.V_NOM_CLI));
                    servicioLeido.setvNomCliDep(texto(c, ServUrbanos.V_NOM_CLI_DEP));
                    servicioLeido.setuGuidServ(texto(c, ServUrbanos.U_GUID_SERV));
                    servicioLeido.setvNomComprServ(texto(c, ServUrbanos.V_NOM_COMPR_SERV));
                    servicioLeido.setvDniComprServ(texto(c, ServUrbanos.V_DNI_COMPR_SERV));
                    servicioLeido.setvCodVeh(texto(c, ServUrbanos.V_COD_VEH));
                }
                c.close();
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido leer el servicio urbano " + strGuid + ".", e);
            // Any failure while reading throws away a half-filled object, so the caller sees the
            // same null as for a missing row.
            servicioLeido = null;
        } finally {
            // Runs on every path, including the null-cursor and exception cases, so the shared
            // adapter is not left open.
            PDACliente.getInstanceDBAdapter(this).close();
        }

        return servicioLeido;
    }

    /**
     * Rellena los campos del servicio. La incidencia sólo se ve si el servicio tiene una.
     */
    private void muestraDatos() {
        // The font is loaded from the assets on each call. muestraDatos runs only once, from
        // onCreate.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/saira-extra-light.ttf");

        // Tipo de vía, dirección, número y piso en una línea; código postal y población en otra.
        String strDireccion = (servicio.getvTipoVia() + " " + servicio.getvDir()).trim();
        // The string fields were read through texto, so they are "" rather than null and can be
        // trimmed safely. Example: tipo de vía "C/", dir "Mayor", num "5", piso "2B", CP "28001",
        // población "Madrid" gives "C/ Mayor, 5, 2B" and "28001 Madrid". An empty number or floor
        // adds no stray ", ".
        if (!servicio.getvNum().trim().isEmpty()) {
            strDireccion = strDireccion.concat(", ").concat(servicio.getvNum().trim());
        }
        if (!servicio.getvPiso().trim().isEmpty()) {
            strDireccion = strDireccion.concat(", ").concat(servicio.getvPiso().trim());
        }
        // The trim drops the space when either the postcode or the town is empty. With both empty,
        // only the line break is added.
        strDireccion = strDireccion.concat("\n").concat((servicio.getvCp() + " " + servicio.getvPob()).trim());

        String strCliente = servicio.getvNomCli();
        // Example: client "Acme" with department "Almacén" shows "Acme (Almacén)". With an empty
        // department, only "Acme".
        if (!servicio.getvNomCliDep().trim().isEmpty()) {
            strCliente = strCliente.concat(" (").concat(servicio.getvNomCliDep()).concat(")");
        }

        // Las fechas llegan del servidor como MM/dd/yyyy HH:mm:ss.
        String strFechaAlta = "";
        if (!servicio.getdFecHoraAlta().isEmpty()) {
            // Example: "03/15/2024 09:30:00" becomes "15/03/2024 09:30", so the seconds are
            // dropped. An empty value is skipped so that stringToDate never receives "".
            strFechaAlta = Funciones.dateToString(Funciones.stringToDate(servicio.getdFecHoraAlta(), "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm");
        }

        setTexto(R.id.tv_detalle_servicio_empresa, servicio.getvEmpresa(), font);
        setTexto(R.id.tv_detalle_servicio_direccion, strDireccion, font);
        setTexto(R.id.tv_detalle_servicio_pers_contacto, servicio.getvPersContacto(), font);
        setTexto(R.id.tv_detalle_servicio_telefono, servicio.getvTlf(), font);
        setTexto(R.id.tv_detalle_servicio_cliente, strCliente, font);
        setTexto(R.id.tv_detalle_servicio_prioridad, servicio.getvDesPrior(), font);
        // Shown as Java prints a float: 12.5 becomes "12.5" and 3 becomes "3.0".
        setTexto(R.id.tv_detalle_servicio_kms, String.valueOf(servicio.getfKms()), font);
        setTexto(R.id.tv_detalle_servicio_fecha_alta, strFechaAlta, font);
        setTexto(R.id.tv_detalle_servicio_aceptado, servicio.isbAceptadoRep() ? "Sí" : "No", font);
        setTexto(R.id.tv_detalle_servicio_observaciones, servicio.getvObs(), font);

        // A value made only of spaces counts as no incident, so the block is hidden rather than
        // shown blank.
        if (servicio.getvObsInci().trim().isEmpty()) {
            findViewById(R.id.ll_detalle_servicio_incidencia).setVisibility(View.GONE);
        } else {
            setTexto(R.id.tv_detalle_servicio_incidencia, servicio.getvObsInci(), font);
            findViewById(R.id.ll_detalle_servicio_incidencia).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entrega con firma (EntregaRepartoActivity, tipo servicio urbano, que oculta bultos y total).
     */
    private View.OnClickListener creaListenerEntregar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                LogManager.getInstance().logInfo("Abriendo la entrega del servicio urbano " + strServicio + "...");

                // Builds a Repartos entry from the service so the delivery screen can handle it
                // like the other kinds. I_ID and I_TOTAL fill the record number and total, and
                // strServicio becomes the code it shows.
                Repartos reparto = new Repartos("0", "0");
                reparto.setTipo(Repartos.TIPO_SERV_URB);
                reparto.setGuid(servicio.getuGuid());
                reparto.setCodigo(strServicio);
                reparto.setNumReg(servicio.getiId());
                reparto.setTotalReg(servicio.getiTotal());
                // Exactly one package, counted as already read, so the read count matches the
                // package count.
                reparto.setBultos(1);
                reparto.setiBultosLeidos(1);
                // Sin bultos que leer: así la entrega no avisa de bultos pendientes.
                reparto.setbTodosBultosLeidos(true);

                Intent intent = new Intent(DetalleServicioUrbanoActivity.this, EntregaRepartoActivity.class);
                intent.putExtra("reparto", reparto);
                // A service is never delivered to a mailbox from here, so that option is passed as
                // false.
                intent.putExtra("boEntregaBuzon", false);

                // The request code is not checked here: the base onActivityResult closes this
                // screen with RESULT_OK for any successful result.
                startActivityForResult(intent, Constantes.RESULT_ENTREGAR_SERVICIO_LOCAL);
            }
        };
    }

    /**
     * El repartidor acepta el servicio; se guarda en SINC_ACEPTA_SERV_URB hasta la sincronización.
     */
    private View.OnClickListener creaListenerAceptar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                LogManager.getInstance().logInfo("Aceptando el servicio urbano " + strServicio + " - " + servicio.getuGuid() + "...");

                ContentValues valores = new ContentValues();
                // Only the guid is stored. Whether the service was already accepted is settled in
                // onCreate, which hides the button in that case.
                valores.put(SincAceptaServUrb.U_GUID, servicio.getuGuid());

                // inserta returns false when the insert throws or returns -1. The screen then
                // stays open with an error, so the driver can try again.
                if (inserta(SincAceptaServUrb.TABLE, valores)) {
                    LogManager.getInstance().logInfo("Hecho, aceptado el servicio urbano " + strServicio + ".");
                    terminaAccion();
                } else {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido aceptar el servicio");
                }
            }
        };
    }

    /**
     * La incidencia de un servicio urbano es un texto: se pide y se guarda en
     * SINC_SERV_URB_INCIDENCIA.
     */
    private View.OnClickListener creaListenerIncidencia() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                // A new EditText is made on each click, so text typed into an earlier dialog that
                // was cancelled is not kept.
                final EditText et_incidencia = new EditText(DetalleServicioUrbanoActivity.this);
                et_incidencia.setFilters(Funciones.getFiltroKeyboard());
                et_incidencia.setHint("Descripción de la incidencia");

                new AlertDialog.Builder(DetalleServicioUrbanoActivity.this, R.style.MyDialogTheme)
                        .setIcon(R.drawable.ic_warning)
                        .setTitle("Incidencia del servicio " + strServicio)
                        .setView(et_incidencia)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Vibrate.execute();
                                String strIncidencia = et_incidencia.getText().toString().trim();

                                // The dialog still closes when its positive button is pressed, so
                                // on empty text nothing is saved and the driver must open the
                                // dialog again.
                                if (strIncidencia.isEmpty()) {
                                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Escriba la incidencia");
                                    return;
                                }

                                incidentarServicio(strIncidencia);
                            }
                        })
                        .setNegativeButton("Cancelar", null)
                        .show();
            }
        };
    }

    private void incidentarServicio(String strIncidencia) {
        LogManager.getInstance().logInfo("Creando la incidencia del servicio urbano " + strServicio + " - " + servicio.getuGuid() + "...");

        ContentValues valores = new ContentValues();
        valores.put(SincServUrbIncidencia.U_GUID, servicio.getuGuid());
        // The incident text is stored after passing through Funciones.getFormatString, not as
        // typed, and always goes with the service guid.
        valores.put(SincServUrbIncidencia.V_OBS_INCI, Funciones.getFormatString(strIncidencia));

        if (inserta(SincServUrbIncidencia.TABLE, valores)) {
            LogManager.getInstance().logInfo("Hecho, creada la incidencia del servicio urbano " + strServicio + ".");
            terminaAccion();
        } else {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido crear la incidencia");
        }
    }

    /**
     * Pasa el servicio a otro repartidor activo, elegido de la lista de REPARTIDORES; se guarda en
     * SINC_REASIGNA_REP_SERV_URB.
     */
    private View.OnClickListener creaListenerReasignar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                final List<Repartidores> repartidores = new ArrayList<>();
                for (Repartidores repartidor : Repartidores.getRepartidores(DetalleServicioUrbanoActivity.this, "")) {
                    // The current user's code is left out, so the service cannot be reassigned to
                    // the driver who already has it.
                    if (!repartidor.getvCod().equals(cfg.getCodUsu())) {
                        repartidores.add(repartidor);
                    }
                }

                // If only the current user exists, or none at all, an error is shown instead of an
                // empty list.
                if (repartidores.isEmpty()) {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se encuentran repartidores");
                    return;
                }

                // nombres keeps the same order as repartidores, so the position clicked in the
                // list picks the right driver. Each entry reads "code - name".
                String[] nombres = new String[repartidores.size()];
                for (int i = 0; i < repartidores.size(); i++) {
                    nombres[i] = repartidores.get(i).getvCod() + " - " + repartidores.get(i).getvNom();
                }

                new AlertDialog.Builder(DetalleServicioUrbanoActivity.this, R.style.MyDialogTheme)
                        .setTitle("Reasignar el servicio " + strServicio + " a")
                        .setItems(nombres, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Vibrate.execute();
                                // which is the position in nombres, so get(which) returns that
                                // driver, whose code is what gets stored.
                                reasignarServicio(repartidores.get(which).getvCod());
                            }
                        })
                        .setNegativeButton("Cancelar", null)
                        .show();
            }
        };
    }

    private void reasignarServicio(String strCodRep) {
        LogManager.getInstance().logInfo("Reasignando el servicio urbano " + strServicio + " - " + servicio.getuGuid() + " al repartidor " + strCodRep + "...");

        ContentValues valores = new ContentValues();
        valores.put(SincReasignaRepServUrb.U_GUID, servicio.getuGuid());
        // Stores the chosen driver's code with the service guid. The local SERV_URB row is not
        // changed here.
        valores.put(SincReasignaRepServUrb.V_COD_REP, strCodRep);

        if (inserta(SincReasignaRepServUrb.TABLE, valores)) {
            LogManager.getInstance().logInfo("Hecho, reasignado el servicio urbano " + strServicio + ".");
            terminaAccion();
        } else {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido reasignar el servicio");
        }
    }

    /**
     * Conformidad del cliente (ComprobanteActivity lee el servicio entero bajo "servicio").
     */
    private View.OnClickListener creaListenerComprobante() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                Intent intent = new Intent(DetalleServicioUrbanoActivity.this, ComprobanteActivity.class);
                // The whole service loaded by cargaServicio is sent, so the proof screen works
                // from what this screen read and does not read the row again.
                intent.putExtra("servicio", servicio);

                // As with delivery, a RESULT_OK from the proof screen makes the base
                // onActivityResult close this screen with RESULT_OK.
                startActivityForResult(intent, Constantes.RESULT_COMPROBANTES);
            }
        };
    }
}
