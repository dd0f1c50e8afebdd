package com.ixmedor.trackdelivery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmedor.trackdelivery.adapters.RepartosAdapter;
import com.ixmedor.trackdelivery.entidades.EnvTrazRep;
import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.EnviosUsu;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.entidades.Repartos;
import com.ixmedor.trackdelivery.entidades.ServUrbanos;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosParcial;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosUsu;
import com.ixmedor.trackdelivery.entidades.SincRecogidasLeidas;
import com.ixmedor.trackdelivery.entidades.SincRecogidasRealizadas;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.Funciones;
import com.ixmedor.trackdelivery.utils.FuncionesAndroid;
import com.ixmedor.trackdelivery.utils.LogManager;
import com.ixmedor.trackdelivery.utils.Vibrate;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de los repartos pendientes de hoy del repartidor (envíos, recogidas y servicios urbanos) o,
 * en los login de usuario, de los envíos de su cartera. Cada fila abre su pantalla de detalle
 * (RepartosAdapter), y los envíos y recogidas marcados se pueden firmar a la vez.
 */
public class RepartosListActivity extends DinaActivity {

    private Configuracion cfg;
    private ListView lv_repartos;

    /**
     * Repartos que se muestran; el adaptador trabaja sobre esta misma lista.
     */
    private List<Repartos> repartos;

    /**
     * Guid de los repartos marcados para la firma agrupada. Se guardan aparte porque las filas de
     * la lista se reutilizan y el check de una fila no conserva su estado.
     */
    private final List<String> seleccionados = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance().logInfo("Abriendo la actividad de repartos...");

        setContentView(R.layout.activity_repartos_list);

        cfg = getConfiguracion();

        lv_repartos = findViewById(R.id.lv_repartos);
        lv_repartos.setEmptyView(findViewById(R.id.tv_sin_repartos));
        lv_repartos.setOnItemClickListener(creaListenerSeleccionReparto());

        findViewById(R.id.accion_firma_agrupada).setOnClickListener(creaListenerFirmaAgrupada());

        cargarRepartos();

        LogManager.getInstance().logInfo("Hecho, abierta la actividad de repartos.");
    }

    /**
     * Cualquier pantalla que vuelva con RESULT_OK (detalles con 11 y 13, firma agrupada) ha
     * cambiado algún reparto, así que se vuelve a cargar la lista.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            cargarRepartos();
        }
    }

    /**
     * Lee los repartos pendientes y monta la lista. Las marcas de firma se pierden al recargar.
     */
    private void cargarRepartos() {
        LogManager.getInstance().logInfo("Cargando los repartos pendientes...");

        repartos = new ArrayList<>();
        seleccionados.clear();

        try {
            PDACliente.getInstanceDBAdapter(this).open(false);

            Cursor c = PDACliente.getInstanceDBAdapter(this).query(getQuery(cfg));

            if (c != null) {
                int i = 0;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Repartos reparto = leeReparto(c, i);

                    // En los envíos los bultos leídos salen de las lecturas de destino, como en los
                    // informes: están todos leídos sólo si coinciden con I_BUL.
                    if (reparto.getTipo() == Repartos.TIPO_ENVIO) {
                        reparto.setiBultosLeidos(EnvTrazRep.getLectDestinoBultosEnv(this, reparto.getCodigo()));
                        reparto.setbTodosBultosLeidos(reparto.getBultos() == reparto.getiBultosLeidos());
                    }

                    repartos.add(reparto);

                    i++;
                    c.moveToNext();
                }
                c.close();
            }
        } catch (Exception e) {
            LogManager.getInstance().logError("No se han podido cargar los repartos pendientes.", e);
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se han podido cargar los repartos");
        } finally {
            PDACliente.getInstanceDBAdapter(this).close();
        }

        // El adaptador abre los detalles con startActivityForResult sobre esta actividad. Se
        // amplía sólo para que el check de cada fila muestre si el reparto está marcado.
        lv_repartos.setAdapter(new RepartosAdapter(this, repartos) {
            @Override
            public View getView(int position, View vistaRecibida, ViewGroup padre) {
                View fila = super.getView(position, vistaRecibida, padre);
                ((CheckedTextView) fila.findViewById(R.id.ch_reparto)).setChecked(seleccionados.contains(getList().get(position).getGuid()));
                return fila;
            }
        });

        setTitle("Repartos pendientes (" + repartos.size() + ")");

        LogManager.getInstance().logInfo("Hecho, cargados " + repartos.size() + " repartos pendientes.");
    }

    /**
     * Reparto de la fila actual del cursor, con las columnas de getQuery. El código es
     * V_COD_AGE_CARGO seguido de V_COD_SERVICIO; las recogidas y los servicios urbanos traen '' como
     * agencia.
     */
    static Repartos leeReparto(Cursor c, int orden) {
        return new Repartos(orden, c.getInt(c.getColumnIndex("I_TIPO")),
                c.getInt(c.getColumnIndex("I_NUM_REG")),
                c.getInt(c.getColumnIndex("I_TOTAL_REG")),
                c.getString(c.getColumnIndex("V_COD_AGE_CARGO")) +
                        c.getString(c.getColumnIndex("V_COD_SERVICIO")),
                c.getString(c.getColumnIndex("V_COD_TIPO_SERV")),
                c.getString(c.getColumnIndex("V_DES_TIPO_SERV")),
                c.getString(c.getColumnIndex("V_REMITENTE")),
                c.getString(c.getColumnIndex("V_NOMBRE")),
                c.getString(c.getColumnIndex("V_DIRECCION")),
                c.getString(c.getColumnIndex("V_NUM_DIR")),
                Funciones.isNull(c.getString(c.getColumnIndex("V_POBLACION")), ""),
                Funciones.isNull(c.getString(c.getColumnIndex("V_C_POSTAL")), ""),
                c.getString(c.getColumnIndex("V_PISO")),
                c.getString(c.getColumnIndex("V_TIPO_VIA")),
                c.getString(c.getColumnIndex("V_COD_TIPO_EST")),
                c.getInt(c.getColumnIndex("I_BULTOS")),
                c.getString(c.getColumnIndex("D_FECHA_HORA_ASIG")),
                c.getString(c.getColumnIndex("V_HORARIO")),
                c.getFloat(c.getColumnIndex("F_COBRO")),
                c.getInt(c.getColumnIndex("I_NUM_DES")),
                c.getString(c.getColumnIndex("U_GUID")),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DNI_OBLIG"))),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_FIRMA_OBLIG"))),
                c.getFloat(c.getColumnIndex("F_PEND_COBRAR")),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_RETORNO"))),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_ACUSE"))),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_GEST_DES"))),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_VALIDA_DNI"))),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DIR_DES_MOD_DES"))),
                c.getString(c.getColumnIndex("V_PREVISION")),
                c.getString(c.getColumnIndex("V_LATITUD")),
                c.getString(c.getColumnIndex("V_LONGITUD")),
                c.getFloat(c.getColumnIndex("F_PESO")),
                c.getString(c.getColumnIndex("V_TLF")),
                Funciones.isNull(c.getString(c.getColumnIndex("V_OBS")), ""),
                Funciones.isNull(c.getString(c.getColumnIndex("V_FRANJA_HORARIA")), ""),
                Funciones.isNull(c.getString(c.getColumnIndex("V_COD_ENV_ASOC")), ""),
                Funciones.isNull(c.getString(c.getColumnIndex("V_COD_ENV_ORI")), ""),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_TODOS_BULTOS_LEIDOS"))),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_NOM_DNI_OBLIG"))),
                c.getString(c.getColumnIndex("V_PERS_CONTACTO")),
                c.getString(c.getColumnIndex("V_COD_PUDO")),
                c.getString(c.getColumnIndex("V_ID_PUDO")),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_PIN_OBLIG"))),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_NOM_OBLIG"))),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_NOM_PIN_OBLIG"))),
                Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_DNI_PIN_OBLIG"))));
    }

    /**
     * Consulta de los repartos pendientes, con las mismas columnas que los informes de repartos
     * para leer todas las filas igual. Ningún valor viene de fuera: los estados se buscan en
     * VAR_GEN.
     */
    static String getQuery(Configuracion cfg) {

        // Login de usuario: sólo los envíos de su cartera (ENVIOS_USU) en estado EstRecDel que no
        // tienen una entrega pendiente de sincronizar, como en Busqueda.
        if (cfg.isLoginUsuario()) {
            return getSelectEnvios("ENVIOS_USU")
                    + "where E.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstRecDel') "
                    + "and not exists (select SEE." + SincEntregaEnviosUsu.U_GUID + " from SINC_ENTREGA_ENVIOS_USU SEE "
                    + "where SEE." + SincEntregaEnviosUsu.U_GUID + " = E." + EnviosUsu.U_GUID + ") "
                    + "ORDER BY I_TIPO, I_NUM_REG, V_COD_SERVICIO";
        }

        // Envíos: asignados al repartidor (EstAsigRep) sin entrega total o parcial pendiente de
        // sincronizar, y sin una incidencia local posterior a su última vuelta a reparto. También
        // los incidentados (EstCrearInci) que se han vuelto a poner en reparto después de su
        // última incidencia. Es lo contrario de lo que el informe de incidencias muestra.
        String strSelectEnv = getSelectEnvios("ENVIOS")
                + "where not exists (select SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE "
                + "where SEE." + SincEntregaEnvios.U_GUID + " = E." + Envios.U_GUID + ") "
                + "and not exists (select SEEP." + SincEntregaEnviosParcial.U_GUID + " from SINC_ENTREGA_ENVIOS_PARCIAL SEEP "
                + "where SEEP." + SincEntregaEnviosParcial.U_GUID + " = E." + Envios.U_GUID + ") "
                + "and ("
                + "(E.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRep') "
                + "and not exists (select SEI.U_GUID_ENV "
                + "from (select SEI2.D_FEC, SEI2.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI2 "
                + "where SEI2.U_GUID_ENV = E." + Envios.U_GUID + " order by D_FEC desc limit 1) as SEI "
                + "left join (select SER2.D_FEC, SER2.U_GUID_ENV from SINC_ENVIOS_REPARTO SER2 "
                + "where SER2.U_GUID_ENV = E." + Envios.U_GUID + " order by D_FEC desc limit 1) as SER "
                + "on SEI.U_GUID_ENV = SER.U_GUID_ENV "
                + "where SEI.D_FEC > SER.D_FEC or ifNull(SER.D_FEC, 0) = 0)) "
                + "or (E.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci') "
                + "and exists (select SER.U_GUID_ENV "
                + "from (select SER2.D_FEC, SER2.U_GUID_ENV from SINC_ENVIOS_REPARTO SER2 "
                + "where SER2.U_GUID_ENV = E." + Envios.U_GUID + " order by D_FEC desc limit 1) as SER "
                + "left join (select SEI2.D_FEC, SEI2.U_GUID_ENV from SINC_ENVIOS_INCIDENCIA SEI2 "
                + "where SEI2.U_GUID_ENV = E." + Envios.U_GUID + " order by D_FEC desc limit 1) as SEI "
                + "on SER.U_GUID_ENV = SEI.U_GUID_ENV "
                + "where SER.D_FEC > SEI.D_FEC or ifNull(SEI.D_FEC, 0) = 0))"
                + ") ";

        // Recogidas: sin leer (EstAsigRepR, EstLeido) o leídas (EstLeidoRep o lectura pendiente de
        // sincronizar), sin realizar y sin una incidencia local posterior a su última vuelta a
        // reparto; y las incidentadas (EstCrearInciR) vueltas a poner en reparto.
        String strSelectRec = "union all "
                + "Select 1 AS I_TIPO, 0 AS I_NUM_REG, 0 AS I_TOTAL_REG, "
                + "'' AS V_COD_AGE_CARGO, "
                + "'' AS V_COD_AGE_ORI, "
                + "R.V_COD AS V_COD_SERVICIO, "
                + "R.V_COD_TIPO_SERV AS V_COD_TIPO_SERV, "
                + "R.V_DES_TIPO_SERV AS V_DES_TIPO_SERV, "
                + "R.V_NOM_DES AS V_REMITENTE, "
                + "R.V_HORARIO AS V_HORARIO, "
                + "R.V_NOM_ORI AS V_NOMBRE, "
                + "R.V_DIR_ORI AS V_DIRECCION, "
                + "R.V_NUM_ORI AS V_NUM_DIR, "
                + "R.V_POB_ORI AS V_POBLACION, "
                + "R.V_CP_ORI AS V_C_POSTAL, "
                + "R.V_PISO_ORI AS V_PISO, "
                + "R.V_TIPO_VIA_ORI AS V_TIPO_VIA, "
                + "R.V_COD_TIPO_EST AS V_COD_TIPO_EST, "
                + "R.F_ANTICIPO AS F_COBRO, "
                + "0 AS F_PEND_COBRAR, "
                + "R.B_DNI_OBLIG AS B_DNI_OBLIG, "
                + "0 AS B_FIRMA_OBLIG, "
                + "R.I_BUL AS I_BULTOS, "
                + "R.I_NUM_DES AS I_NUM_DES, "
                + "R.D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG, "
                + "R." + Recogidas.U_GUID + " AS U_GUID, "
                + "0 AS B_RETORNO, "
                + "0 AS B_ACUSE, "
                + "0 AS B_GEST_DES, "
                + "R.B_VALIDA_DNI AS B_VALIDA_DNI, "
                + "0 AS B_DIR_DES_MOD_DES, "
                + "ifNull(R.V_LATITUD, '0') as V_LATITUD, "
                + "ifNull(R.V_LONGITUD, '0') as V_LONGITUD, "
                + "RPR.D_FEC_HORA_INI AS V_PREVISION, "
                + "R.F_PESO AS F_PESO, "
                + "R.V_TLF_ORI AS V_TLF, "
                + "R.V_OBS AS V_OBS, "
                + "'' AS V_FRANJA_HORARIA, "
                + "case when ifNull(R.V_COD_ENV,'') <> '' then (substr(R.V_COD_ENV, 1, 6) || substr(R.V_COD_ENV, 13, 10)) "
                + "else R.V_COD_ENV end as V_COD_ENV_ASOC, "
                + "case when ifNull(R.V_COD_ENV_ORI,'') <> '' then (substr(R.V_COD_ENV_ORI, 1, 6) || substr(R.V_COD_ENV_ORI, 13, 10)) "
                + "else R.V_COD_ENV_ORI end as V_COD_ENV_ORI, "
                + "0 AS B_TODOS_BULTOS_LEIDOS, "
                + "R.B_NOM_DNI_OBLIG AS B_NOM_DNI_OBLIG, "
                + "R.V_PERS_CONTACTO AS V_PERS_CONTACTO, "
                + "R.V_COD_PUDO AS V_COD_PUDO, "
                + "R.V_ID_PUDO AS V_ID_PUDO, "
                + "R.B_PIN_OBLIG AS B_PIN_OBLIG, "
                + "0 AS B_NOM_OBLIG, "
                + "0 AS B_NOM_PIN_OBLIG, "
                + "0 AS B_DNI_PIN_OBLIG "
                + "from RECOGIDAS R "
                + "left join REP_PLAN_RUTA RPR on R." + Recogidas.U_GUID + " = RPR.U_GUID_SERV "
                + "where not exists (select SRR." + SincRecogidasRealizadas.U_GUID + " from SINC_RECOGIDAS_REALIZADAS SRR "
                + "where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + ") "
                + "and ("
                + "((R.V_COD_TIPO_EST in (Select V_VALOR from VAR_GEN where V_NOM in ('EstAsigRepR', 'EstLeido', 'EstLeidoRep')) "
                + "or exists (select SRL." + SincRecogidasLeidas.U_GUID + " from SINC_RECOGIDAS_LEIDAS SRL "
                + "where SRL." + SincRecogidasLeidas.U_GUID + " = R." + Recogidas.U_GUID + ")) "
                + "and not exists (select SRI.U_GUID_REC "
                + "from (select SRI2.D_FEC, SRI2.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI2 "
                + "where SRI2.U_GUID_REC = R." + Recogidas.U_GUID + " order by D_FEC desc limit 1) as SRI "
                + "left join (select SRR2.D_FEC, SRR2.U_GUID_REC from SINC_RECOGIDAS_REPARTO SRR2 "
                + "where SRR2.U_GUID_REC = R." + Recogidas.U_GUID + " order by D_FEC desc limit 1) as SRR "
                + "on SRI.U_GUID_REC = SRR.U_GUID_REC "
                + "where SRI.D_FEC > SRR.D_FEC or ifNull(SRR.D_FEC, 0) = 0)) "
                + "or (R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR') "
                + "and exists (select SRR.U_GUID_REC "
                + "from (select SRR2.D_FEC, SRR2.U_GUID_REC from SINC_RECOGIDAS_REPARTO SRR2 "
                + "where SRR2.U_GUID_REC = R." + Recogidas.U_GUID + " order by D_FEC desc limit 1) as SRR "
                + "left join (select SRI2.D_FEC, SRI2.U_GUID_REC from SINC_RECOGIDAS_INCIDENCIA SRI2 "
                + "where SRI2.U_GUID_REC = R." + Recogidas.U_GUID + " order by D_FEC desc limit 1) as SRI "
                + "on SRR.U_GUID_REC = SRI.U_GUID_REC "
                + "where SRR.D_FEC > SRI.D_FEC or ifNull(SRI.D_FEC, 0) = 0))"
                + ") ";

        // Servicios urbanos: sin entregar ni incidentar (ni en el servidor, V_NOM_ENTR y
        // V_OBS_INCI, ni pendientes de sincronizar) y sin reasignar a otro repartidor. La entrega
        // con firma de EntregaRepartoActivity guarda los servicios urbanos en SINC_ENTREGA_ENVIOS,
        // así que esa tabla también los descarta.
        String strSelectSrv = "union all "
                + "Select 2 AS I_TIPO, "
                + "SU.I_ID AS I_NUM_REG, "
                + "SU.I_TOTAL AS I_TOTAL_REG, "
                + "'' AS V_COD_AGE_CARGO, "
                + "'' AS V_COD_AGE_ORI, "
                + "SU.V_COD_SERV AS V_COD_SERVICIO, "
                + "SU.V_COD_PRIOR AS V_COD_TIPO_SERV, "
                + "SU.V_DES_PRIOR AS V_DES_TIPO_SERV, "
                + "SU.V_NOM_CLI AS V_REMITENTE, "
                + "'' AS V_HORARIO, "
                + "SU.V_EMPRESA AS V_NOMBRE, "
                + "SU.V_DIR AS V_DIRECCION, "
                + "SU.V_NUM AS V_NUM_DIR, "
                + "SU.V_POB AS V_POBLACION, "
                + "SU.V_CP AS V_C_POSTAL, "
                + "SU.V_PISO AS V_PISO, "
                + "SU.V_TIPO_VIA AS V_TIPO_VIA, "
                + "'' AS V_COD_TIPO_EST, "
                + "0 AS F_COBRO, "
                + "0 AS F_PEND_COBRAR, "
                + "0 AS B_DNI_OBLIG, "
                + "0 AS B_FIRMA_OBLIG, "
                + "1 AS I_BULTOS, "
                + "1 AS I_NUM_DES, "
                + "SU.D_FEC_HORA_ALTA AS D_FECHA_HORA_ASIG, "
                + "SU." + ServUrbanos.U_GUID + " AS U_GUID, "
                + "0 AS B_RETORNO, "
                + "0 AS B_ACUSE, "
                + "0 AS B_GEST_DES, "
                + "0 AS B_VALIDA_DNI, "
                + "0 AS B_DIR_DES_MOD_DES, "
                + "'0' AS V_LATITUD, "
                + "'0' AS V_LONGITUD, "
                + "'' AS V_PREVISION, "
                + "0 AS F_PESO, "
                + "SU.V_TLF AS V_TLF, "
                + "SU.V_OBS AS V_OBS, "
                + "'' AS V_FRANJA_HORARIA, "
                + "'' AS V_COD_ENV_ASOC, "
                + "'' AS V_COD_ENV_ORI, "
                + "0 AS B_TODOS_BULTOS_LEIDOS, "
                + "0 AS B_NOM_DNI_OBLIG, "
                + "SU.V_PERS_CONTACTO AS V_PERS_CONTACTO, "
                + "'' AS V_COD_PUDO, "
                + "'' AS V_ID_PUDO, "
                + "0 AS B_PIN_OBLIG, "
                + "0 AS B_NOM_OBLIG, "
                + "0 AS B_NOM_PIN_OBLIG, "
                + "0 AS B_DNI_PIN_OBLIG "
                + "from SERV_URB SU "
                + "where ifNull(SU.V_NOM_ENTR, '') = '' "
                + "and ifNull(SU.V_OBS_INCI, '') = '' "
                + "and not exists (select SSE.U_GUID from SINC_ENTREGA_SERV_URB SSE where SSE.U_GUID = SU." + ServUrbanos.U_GUID + ") "
                + "and not exists (select SEE." + SincEntregaEnvios.U_GUID + " from SINC_ENTREGA_ENVIOS SEE "
                + "where SEE." + SincEntregaEnvios.U_GUID + " = SU." + ServUrbanos.U_GUID + ") "
                + "and not exists (select SSI.U_GUID from SINC_SERV_URB_INCIDENCIA SSI where SSI.U_GUID = SU." + ServUrbanos.U_GUID + ") "
                + "and not exists (select SRS.U_GUID from SINC_REASIGNA_REP_SERV_URB SRS where SRS.U_GUID = SU." + ServUrbanos.U_GUID + ") ";

        // Primero los envíos, después las recogidas y al final los servicios urbanos por su número.
        return strSelectEnv + strSelectRec + strSelectSrv + "ORDER BY I_TIPO, I_NUM_REG, V_COD_SERVICIO";
    }

    /**
     * Columnas de los envíos, iguales en ENVIOS y ENVIOS_USU, con la previsión del plan de ruta.
     */
    private static String getSelectEnvios(String strTabla) {
        return "Select 0 AS I_TIPO, 0 AS I_NUM_REG, 0 AS I_TOTAL_REG, "
                + "E.V_COD_AGE_CARGO AS V_COD_AGE_CARGO, "
                + "E.V_COD_AGE_ORI AS V_COD_AGE_ORI, "
                + "E.V_ALBARAN AS V_COD_SERVICIO, "
                + "E.V_COD_TIPO_SERV AS V_COD_TIPO_SERV, "
                + "E.V_DES_TIPO_SERV AS V_DES_TIPO_SERV, "
                + "E.V_NOM_ORI AS V_REMITENTE, "
                + "E.V_HORARIO AS V_HORARIO, "
                + "E.V_NOM_DES AS V_NOMBRE, "
                + "E.V_DIR_DES AS V_DIRECCION, "
                + "E.V_NUM_DES AS V_NUM_DIR, "
                + "E.V_POB_DES AS V_POBLACION, "
                + "E.V_CP_DES AS V_C_POSTAL, "
                + "E.V_PISO_DES AS V_PISO, "
                + "E.V_TIPO_VIA_DES AS V_TIPO_VIA, "
                + "E.V_COD_TIPO_EST AS V_COD_TIPO_EST, "
                + "round(E.F_REEMBOLSO, 2) AS F_COBRO, "
                + "round(E.F_COB_CLI, 2) + round(E.F_PORTE_DEB, 2) + round(E.F_REEMBOLSO, 2) AS F_PEND_COBRAR, "
                + "E.B_DNI_OBLIG AS B_DNI_OBLIG, "
                + "E.B_FIRMA_OBLIG AS B_FIRMA_OBLIG, "
                + "E.I_BUL AS I_BULTOS, "
                + "1 AS I_NUM_DES, "
                + "E.D_FEC_HORA_ASIG_REP AS D_FECHA_HORA_ASIG, "
                + "E." + Envios.U_GUID + " AS U_GUID, "
                + "E.B_RETORNO AS B_RETORNO, "
                + "E.B_ACUSE AS B_ACUSE, "
                + "E.B_GEST_DES AS B_GEST_DES, "
                + "E.B_VALIDA_DNI AS B_VALIDA_DNI, "
                + "E.B_DIR_DES_MOD_DES AS B_DIR_DES_MOD_DES, "
                + "ifNull(E.V_LATITUD, '0') as V_LATITUD, "
                + "ifNull(E.V_LONGITUD, '0') as V_LONGITUD, "
                + "RPR.D_FEC_HORA_INI AS V_PREVISION, "
                + "E.F_PESO AS F_PESO, "
                + "E.V_TLF_DES AS V_TLF, "
                + "E.V_OBS AS V_OBS, "
                + "E.V_FRANJA_HORARIA AS V_FRANJA_HORARIA, "
                + "'' AS V_COD_ENV_ASOC, "
                + "'' AS V_COD_ENV_ORI, "
                + "E.B_TODOS_BULTOS_LEIDOS AS B_TODOS_BULTOS_LEIDOS, "
                + "E.B_NOM_DNI_OBLIG AS B_NOM_DNI_OBLIG, "
                + "E.V_PERS_CONTACTO AS V_PERS_CONTACTO, "
                + "E.V_COD_PUDO AS V_COD_PUDO, "
                + "E.V_ID_PUDO AS V_ID_PUDO, "
                + "E.B_PIN_OBLIG AS B_PIN_OBLIG, "
                + "E.B_NOM_OBLIG AS B_NOM_OBLIG, "
                + "E.B_NOM_PIN_OBLIG AS B_NOM_PIN_OBLIG, "
                + "E.B_DNI_PIN_OBLIG AS B_DNI_PIN_OBLIG "
                + "from " + strTabla + " E "
                + "left join REP_PLAN_RUTA RPR on E." + Envios.U_GUID + " = RPR.U_GUID_SERV ";
    }

    /**
     * Un toque en la fila fuera de sus datos (en el check) marca o desmarca el reparto para la
     * firma agrupada. Sólo se pueden marcar las filas con el check visible, que RepartosAdapter
     * muestra en los envíos y recogidas que se pueden firmar así.
     */
    private AdapterView.OnItemClickListener creaListenerSeleccionReparto() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView chReparto = view.findViewById(R.id.ch_reparto);

                if (chReparto == null || chReparto.getVisibility() != View.VISIBLE) {
                    return;
                }

                Vibrate.execute();

                String strGuid = repartos.get(position).getGuid();
                if (seleccionados.contains(strGuid)) {
                    seleccionados.remove(strGuid);
                    chReparto.setChecked(false);
                } else {
                    seleccionados.add(strGuid);
                    chReparto.setChecked(true);
                }
            }
        };
    }

    /**
     * Abre la firma agrupada con los repartos marcados, en el orden de la lista.
     */
    private View.OnClickListener creaListenerFirmaAgrupada() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrate.execute();

                ArrayList<Repartos> repartosFirmar = new ArrayList<>();
                for (Repartos reparto : repartos) {
                    if (seleccionados.contains(reparto.getGuid())) {
                        repartosFirmar.add(reparto);
                    }
                }

                if (repartosFirmar.isEmpty()) {
                    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Marque los repartos que desea firmar");
                    return;
                }

                LogManager.getInstance().logInfo("Abriendo la firma agrupada de " + repartosFirmar.size() + " repartos...");

                Intent intent = new Intent(RepartosListActivity.this, FirmaAgrupadaActivity.class);
                intent.putParcelableArrayListExtra("repartos", repartosFirmar);
                startActivityForResult(intent, Constantes.RESULT_FIRMA_AGRUPADA);
            }
        };
    }
}
