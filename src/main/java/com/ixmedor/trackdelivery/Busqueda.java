/*
 * Looks up a scanned shipment or pickup code in the local database and opens the shipment or
 * pickup detail screen, or returns a not-found message. Which screen opens, and with which
 * buttons, depends on the first state query that matches. The two public entry points store the
 * calling activity and its base context in static fields, and every private helper reads those
 * fields, so a helper must run only after an entry point has set them. Each state helper opens the
 * shared PDACliente database adapter, runs one query, checks whether any row came back and closes
 * the adapter again. State codes are not written into the code: the queries fetch them from
 * VAR_GEN by name, and rows waiting in the SINC_ tables count as if the state change had already
 * happened. A shipment code with no match of its own falls back to the pickups linked to it, which
 * reuses the pickup search.
 */
package com.ixmedor.trackdelivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.EnviosUsu;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosParcial;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosUsu;
import com.ixmedor.trackdelivery.entidades.SincRecogidasIncidencia;
import com.ixmedor.trackdelivery.entidades.SincRecogidasLeidas;
import com.ixmedor.trackdelivery.entidades.SincRecogidasRealizadas;
import com.ixmedor.trackdelivery.utils.Configuracion;
import com.ixmedor.trackdelivery.utils.Constantes;
import com.ixmedor.trackdelivery.utils.LogManager;

/**
 * buscarEnvio: <br>
 * 1. recibe un código de recogida/envío.<br>
 * 2. consulta con el código Envío. <br>
 * 3. abre el detalle de envío (si lo hay) o devuelve un mensaje de error.
 *
 */
public class Busqueda
{
    /**
     * Base context of the last activity passed to an entry point; it is used to build intents and
     * to reach the database adapter.
     */
    private static Context context;
    /**
     * Last activity passed to an entry point; detail screens are started from it, so their results
     * return to that activity.
     */
    private static Activity activity;
    /**
     * Configuration that is rebuilt from context before each use; its isLoginUsuario flag chooses
     * between the ENVIOS and ENVIOS_USU tables and one button flag.
     */
    private static Configuracion cfg;

    /**
     * metodo principal de búsqueda de entregas
     */
    public static String buscarEnvio(Activity act, String numEnvio, boolean muestraError)
    {

        LogManager.getInstance().logInfo("Buscando envío...");
        // These must be set before any helper runs, because the helpers read the static fields
        // instead of taking them as parameters.
        Busqueda.activity=act;
        Busqueda.context= act.getBaseContext();

        // Stays empty unless nothing matches, so an empty return means that a state or linked
        // pickup was found, whether or not a screen was opened.
        String mensajeEncontrado=new String();


        String numAlbaran = "";
        String numAgeCargo = "";

        // Only a code of exactly Constantes.LONGITUD_CB characters is split: the first six
        // characters become the agency code and characters 6 to 15 the delivery note. For example,
        // a code starting ABCDEF0123456789 gives ABCDEF and 0123456789. Any other length leaves
        // both parts empty, and the lookups still run with those values.
        if (numEnvio.length()==Constantes.LONGITUD_CB) {
            numAgeCargo = numEnvio.substring(0, 6);
            numAlbaran = numEnvio.substring(6, 16);

        }

            // The checks run in a fixed order, and the first match wins: delivered, with
            // incidence, pending, stored, then linked pickups. So a delivered shipment that also
            // has a waiting incidence opens as delivered.
            if (Busqueda.envioRealizado(numAgeCargo,numAlbaran)){
                // muestraError only decides whether the detail screen opens; with false this
                // branch does nothing, and the method just reports found or not found.
                if (muestraError)
                    Busqueda.abreDetalleEnvio(numEnvio, false, false,
                            true, false, false, false,false);
            } else {
                // Incidence cases show the incidence photos button, and the return-to-delivery
                // flag, the last argument, depends on the next check.
                if (Busqueda.envioConIncidencia(numAgeCargo,numAlbaran)){
                    // envioPermEstadoReparto returns false when any incidence on the shipment is
                    // marked as no-deliver, so the return-to-delivery button is shown only when
                    // none is.
                    if (Busqueda.envioPermEstadoReparto(numAgeCargo, numAlbaran)){

                        if (muestraError)
                            Busqueda.abreDetalleEnvio(numEnvio, false, false,
                                    true, false, true, false,true);

                    }  else { //El envío está incidentando, pero no permite el estado de reparto.
                        if (muestraError)
                            Busqueda.abreDetalleEnvio(numEnvio, false, false,
                                    true, false, true, false,false);
                    }
                } else {
                    // A pending shipment is the only case that enables delivering, stamp capture
                    // and signing, and creating an incidence is offered only when user login mode
                    // is off.
                    if (Busqueda.envioPendiente(numAgeCargo,numAlbaran)){
                        if (muestraError) {
                            // Configuration is read here because the incidence button depends on
                            // the current login mode.
                            Busqueda.cfg = new Configuracion(Busqueda.context);
                            Busqueda.abreDetalleEnvio(numEnvio, true, true,
                                    true, !Busqueda.cfg.isLoginUsuario(), false, true,
                                    false);
                        }
                    } else {
                        // Reached when the shipment is stored but in none of the states above, so
                        // only the extended detail is offered.
                        if (Busqueda.existeEnvio(numAgeCargo,numAlbaran)){
                            if (muestraError)
                                Busqueda.abreDetalleEnvio(numEnvio, false, false,
                                        true, false, false, false,false);
                        } else {
                            // envioRecAsociada and envioPudoRecAsociada open the linked pickups
                            // themselves; they return true as soon as one linked pickup row
                            // exists, which suppresses the not-found message.
                            if (Busqueda.envioRecAsociada(numAgeCargo,numAlbaran)){
                                LogManager.getInstance().logInfo("Envío con recogida asociada");
                            }else {
                                if (Busqueda.envioPudoRecAsociada(numAgeCargo,numAlbaran)){
                                    LogManager.getInstance().logInfo("Envío original PUDO con recogida asociada");
                                }
                                else {

                                    // Reached only when no shipment state, stored row or linked
                                    // pickup matched; the caller decides how to show this text.
                                    mensajeEncontrado= "El envío "+numEnvio+" no se ha encontrado.";

                                }
                            }
                        }
                    }

                }
            }



        return mensajeEncontrado;

    }

    /**
     * Duplica las comillas simples para poder usar el valor dentro de un literal SQL.
     */
    private static String escapaSql(String valor) {
        // Only single quotes are doubled, so O'Neil becomes O''Neil and stays inside its quoted
        // literal. % and _ are left as they are and keep their LIKE wildcard meaning. A null value
        // returns null.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Invoca a la pantalla de Detalle de Envío con los parametros indicados
     */
    private static void abreDetalleEnvio(String envio, boolean verBtnEntregar,
                                         boolean verBtnCapturarSello, boolean verBtnDetalleAmp,
                                         boolean verBtnCrearIncidencia, boolean verBtnVerFotosIncidencias,
                                         boolean verBtnFirmar, boolean verBtnPermiteIncidenciaVolverAReparto) {

        Intent i;

        // The flags reach DetalleEnvioActivity as boolean extras under fixed key names, which that
        // screen must read with the same keys. The parameter order differs from the order in which
        // the extras are put, so callers must follow the parameter list.
        i = new Intent(Busqueda.context, DetalleEnvioActivity.class);
        i.putExtra("envio", envio);
        i.putExtra("verBtnEntregar", verBtnEntregar);
        i.putExtra("verBtnCapturarSello", verBtnCapturarSello);
        i.putExtra("verBtnDetalleAmp", verBtnDetalleAmp);
        i.putExtra("verBtnCrearIncidencia", verBtnCrearIncidencia);
        i.putExtra("verBtnVerFotosIncidencias", verBtnVerFotosIncidencias);
        i.putExtra("verBtnPermiteIncidenciaVolverAReparto", verBtnPermiteIncidenciaVolverAReparto);
        i.putExtra("verBtnFirmar", verBtnFirmar);
        // The result comes back to the stored activity with request code RESULT_DETALLE_REPARTO,
        // the same code the pickup detail screen uses.
        activity.startActivityForResult(i, Constantes.RESULT_DETALLE_REPARTO);

    }

    /**
     * Busca el envío en BD local. Si lo encuentra devuelve true
     */
    private static boolean existeEnvio(String numAgeCargo, String numAlbaran) {
        boolean exito;
        exito = false;

        // buscar el envio en la base de datos
        String sTabla;
        // Configuration is reread here so that the table choice follows the current login mode.
        cfg = new Configuracion(Busqueda.context);
        sTabla = "ENVIOS";
        // In user login mode the shipment is looked up in ENVIOS_USU instead of ENVIOS.
        if (cfg.isLoginUsuario())
            sTabla = "ENVIOS_USU";
        // Both code parts are matched with LIKE against the escaped values.
        String sWhere = "V_COD_AGE_CARGO like '" + escapaSql(numAgeCargo)
                + "' and V_ALBARAN like '" + escapaSql(numAlbaran) + "' ";
        Cursor cursor ;
        String[] campos = new String[]{Envios.U_GUID};

        PDACliente.getInstanceDBAdapter(Busqueda.context).open(false);
        cursor = PDACliente.getInstanceDBAdapter(Busqueda.context).query(
                true, sTabla, campos, sWhere, null, null, null,
                null, null);

        // Any row sets the result to true. A row whose GUID can't be read is logged and skipped,
        // and the loop moves on to the next row.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                LogManager.getInstance().logDebug(cursor.getString(cursor.getColumnIndex(Envios.U_GUID)));
                exito=true;
            } catch (Exception e){
                LogManager.getInstance().logError(
                        "Error localizando el envío. ", e);
            }
            cursor.moveToNext();
        }
        // Cursor and adapter are closed before returning, so each helper leaves the adapter closed
        // for the next one.
        cursor.close();
        PDACliente.getInstanceDBAdapter(Busqueda.context).close();

        return exito;
    }

    /**
     * Comprueba si el envío está en estado Pendiente. En caso afirmativo, true.
     */
    private static boolean envioPendiente(String numAgeCargo, String numAlbaran) {
        boolean exito = false;
        String query="";
        // Reread so that the chosen query follows the current login mode.
        cfg = new Configuracion(Busqueda.context);

        // Without user login, a shipment is pending when its state equals the VAR_GEN value named
        // EstAsigRep and no delivery, partial delivery or incidence for its GUID is waiting in the
        // SINC_ tables. A shipment handled on the device but not yet synced therefore no longer
        // counts as pending. In user login mode the check uses ENVIOS_USU, the VAR_GEN state
        // EstRecDel, and only the deliveries waiting in SINC_ENTREGA_ENVIOS_USU.
        if (!cfg.isLoginUsuario()) {

            query = "Select " + Envios.U_GUID + " from ENVIOS E "
                    + " where "
                    + " E.V_COD_AGE_CARGO like '" + escapaSql(numAgeCargo) + "'"
                    + " and " + " E.V_ALBARAN like '" + escapaSql(numAlbaran) + "'"
                    + " "
                    + " and (" + " E.V_COD_TIPO_EST = "
                    + " ( Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRep')"
                    + " and not exists "
                    + " ("
                    + " select SEE." + SincEntregaEnvios.U_GUID
                    + " from SINC_ENTREGA_ENVIOS SEE "
                    + " where SEE." + SincEntregaEnvios.U_GUID + " = E." + Envios.U_GUID + " "
                    + " )"
                    + " and not exists "
                    + " ("
                    + " select SEEP." + SincEntregaEnviosParcial.U_GUID
                    + " from SINC_ENTREGA_ENVIOS_PARCIAL SEEP "
                    + " where SEEP." + SincEntregaEnviosParcial.U_GUID + " = E." + Envios.U_GUID + " "
                    + " )"
                    + " and not exists "
                    + " ("
                    + " select SEI.U_GUID_ENV"
                    + " from SINC_ENVIOS_INCIDENCIA SEI"
                    + " where SEI.U_GUID_ENV = E." + Envios.U_GUID + " "
                    + " )"
                    + " ) ";

        }
        else{
            //cartera del repartidor propia
            query = "Select " + EnviosUsu.U_GUID + " from ENVIOS_USU E "
                    + " where "
                    + " E.V_COD_AGE_CARGO like '" + escapaSql(numAgeCargo) + "'"
                    + " and " + " E.V_ALBARAN like '" + escapaSql(numAlbaran) + "'"
                    + " "
                    + " and (" + " E.V_COD_TIPO_EST = "
                    + " ( Select V_VALOR from VAR_GEN where V_NOM = 'EstRecDel')"
                    + " and not exists "
                    + " ("
                    + " select SEE." + SincEntregaEnviosUsu.U_GUID
                    + " from SINC_ENTREGA_ENVIOS_USU SEE "
                    + " where SEE." + SincEntregaEnviosUsu.U_GUID + " = E." + EnviosUsu.U_GUID + " "
                    + " )"
                    + " ) ";
        }


        Cursor cursor;
        PDACliente.getInstanceDBAdapter(Busqueda.context).open(false);

        cursor = PDACliente.getInstanceDBAdapter(Busqueda.context).query(query);
        // If query returns null or a closed cursor, the result stays false.
        if (cursor!=null) {
            if (!cursor.isClosed()) {
                // Only the row count matters; the GUID values themselves are never read.
                if (cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug(
                            "El envío " + numAgeCargo + numAlbaran
                                    + " está pendiente de entrega.");
                    exito = true;
                }
            }
            cursor.close();
        }
        PDACliente.getInstanceDBAdapter(Busqueda.context).close();

        return exito;
    }

    /**
     * Comprueba si el envío es Incidentado.
     * En caso afirmativo, devuelve  <code>true</code>,
     * o <code>false</code> en caso contrario
     */
    private static boolean envioConIncidencia(String numAgeCargo, String numAlbaran) {
        boolean exito=false;

        // Queries ENVIOS in both login modes. A shipment counts as having an incidence when its
        // state is the VAR_GEN value EstCrearInci or when an incidence for its GUID is waiting in
        // SINC_ENVIOS_INCIDENCIA.
        String query = "Select " + Envios.U_GUID + " from "
                + "ENVIOS E "
                + " where "
                + " E.V_COD_AGE_CARGO like '" + escapaSql(numAgeCargo) + "'"
                + " and" + " E.V_ALBARAN like '" + escapaSql(numAlbaran) + "'"
                + " "
                + " and (" + " E.V_COD_TIPO_EST = "
                + " ( Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInci')" + " or exists " + " ("
                + " select SEI.U_GUID_ENV"
                + " from SINC_ENVIOS_INCIDENCIA SEI"
                + " where SEI.U_GUID_ENV = E." + Envios.U_GUID + " "
                + " )"
                + " )";


        Cursor cursor;
        PDACliente.getInstanceDBAdapter(Busqueda.context).open(false);

        cursor = PDACliente.getInstanceDBAdapter(Busqueda.context).query(query);
        if (cursor != null) {
            if (!cursor.isClosed()) {
                if (cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug(
                            "El envío " + numAgeCargo + numAlbaran
                                    + " está incidentado.");
                    exito = true;
                }
            }
            cursor.close();
        }
        PDACliente.getInstanceDBAdapter(Busqueda.context).close();

        return exito;
    }


    /**
     * Comprueba si el envío permite volver a estado de reparto.
     * Devuelve false si tiene una incidencia marcada como no entregar,
     * true en caso contrario.
     */
    public static boolean envioPermEstadoReparto(String numAgeCargo, String numAlbaran) {
        // Starts as true, so a null cursor or no match both allow the return to delivery.
        boolean exito=true;
        String query=new String();

        // The union covers both sources of an incidence code: the shipment's own V_COD_TIPO_INC
        // and the codes of incidences waiting in SINC_ENVIOS_INCIDENCIA. Each is joined with the
        // VAR_GEN_TIPO_ACTU_TIPO_INCI rows whose B_NO_ENTREGAR is the text 'True'.
        query = "Select E." + Envios.U_GUID
                + " from ENVIOS E "
                + " inner join VAR_GEN_TIPO_ACTU_TIPO_INCI VG "
                + " on VG.V_COD_TIPO_INC = E.V_COD_TIPO_INC"
                + " and VG.B_NO_ENTREGAR = 'True' "
                + " where E.V_COD_AGE_CARGO like '" + escapaSql(numAgeCargo) + "' "
                + " and E.V_ALBARAN like '" + escapaSql(numAlbaran) + "' "
                + " union "
                + " Select E." + Envios.U_GUID
                + " from ENVIOS E "
                + " inner join SINC_ENVIOS_INCIDENCIA SEI "
                + " on SEI.U_GUID_ENV = E." + Envios.U_GUID
                + " inner join VAR_GEN_TIPO_ACTU_TIPO_INCI VG "
                + " on VG.V_COD_TIPO_INC = SEI.V_COD"
                + " and VG.B_NO_ENTREGAR = 'True' "
                + " where E.V_COD_AGE_CARGO like '" + escapaSql(numAgeCargo) + "' "
                + " and E.V_ALBARAN like '" + escapaSql(numAlbaran) + "' ";



        Cursor cursor;
        PDACliente.getInstanceDBAdapter(Busqueda.context).open(false);

        cursor = PDACliente.getInstanceDBAdapter(Busqueda.context).query(query);
        if (cursor!=null) {
            if (!cursor.isClosed()) {
                // Any matching row means a no-deliver incidence exists, so the result becomes
                // false.
                if (cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug(
                            "El envío " + numAgeCargo + numAlbaran
                                    + " permite meter el estado reparto.");
                    exito = false;
                } else {
                    exito=true;
                }
            }
            cursor.close();
        }
        PDACliente.getInstanceDBAdapter(Busqueda.context).close();

        return exito;
    }

    /**
     * verifica si el envío está entregado.
     */
    private static boolean envioRealizado(String numAgeCargo, String numAlbaran) {
        boolean exito=false;

        // Delivered means the state is one of the VAR_GEN values EstEntrRep, EstEntrRepPar,
        // EstEntrRepPudo or EstDisEnPudo, or that a full or partial delivery for the GUID is
        // waiting to sync. The union all inside exists needs only one row from either table.
        String query = "Select " + Envios.U_GUID
                       + " from ENVIOS E "
                       + " where "
                       + " E.V_COD_AGE_CARGO like '" + escapaSql(numAgeCargo) + "'"
                       + " and" + " E.V_ALBARAN like '" + escapaSql(numAlbaran) + "'"
                       + " "
                       + " and (" + " E.V_COD_TIPO_EST in "
                       + " ( Select V_VALOR from VAR_GEN where V_NOM in ('"
                       + "EstEntrRep', '"
                       + "EstEntrRepPar', '"
                       + "EstEntrRepPudo', '"
                       + "EstDisEnPudo'))"
                       + " or exists "
                       + " ("
                       + " select SEE." + SincEntregaEnvios.U_GUID
                       + " from SINC_ENTREGA_ENVIOS SEE "
                       + " where SEE." + SincEntregaEnvios.U_GUID + " = E." + Envios.U_GUID + " "
                       + " union all "
                       + " select SEEP." + SincEntregaEnviosParcial.U_GUID
                       + " from SINC_ENTREGA_ENVIOS_PARCIAL SEEP "
                       + " where SEEP." + SincEntregaEnviosParcial.U_GUID + " = E." + Envios.U_GUID + " "
                       + " )"
                       + " ) ";

        Cursor cursor;
        PDACliente.getInstanceDBAdapter(Busqueda.context).open(false);

        cursor = PDACliente.getInstanceDBAdapter(Busqueda.context).query(query);
        if (cursor!=null) {
            if (!cursor.isClosed()) {
                // Any row is enough; duplicates from the two sync tables do not change the result.
                if (cursor.getCount() > 0) {
                    LogManager.getInstance().logDebug(
                            "El envío " + numAgeCargo + numAlbaran
                                    + " está entregado.");
                    exito = true;
                }
            }
            cursor.close();
        }
        PDACliente.getInstanceDBAdapter(Busqueda.context).close();

        return exito;
    }

    /**
     * verifica si el envío tiene recogida asociada
     */
    private static boolean envioRecAsociada(String numAgeCargo, String numAlbaran) {
        boolean exito = false;

        // busca las recogidas asociadas al envío y abre su detalle
        String sWhere = "substr(V_COD_ENV, 1, 6) like '"
                + escapaSql(numAgeCargo)
                + "' and substr(V_COD_ENV, 13, 10) like '"
                + escapaSql(numAlbaran)+"' ";

        Cursor cursor;
        String[] campos = new String[]{"V_COD"};

        PDACliente.getInstanceDBAdapter(Busqueda.context).open(false);

        cursor = PDACliente.getInstanceDBAdapter(Busqueda.context).query(
                true, "RECOGIDAS", campos, sWhere, null, null, null,
                null, null);

        // Each linked pickup found sets the result and is opened through buscarRecogida with
        // muestraError true, so several linked pickups can open several detail screens. The
        // message buscarRecogida returns is ignored.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            exito = true;
            try {
                // buscarRecogida reassigns the static activity and context, but it receives the
                // same activity, so both fields keep their values.
                buscarRecogida(Busqueda.activity, cursor.getString(cursor.getColumnIndex("V_COD")), true);
            } catch (Exception e){
                LogManager.getInstance().logError(
                        "Error localizando la recogida asociada al envío. ", e);
            }
            cursor.moveToNext();
        }
        cursor.close();
        PDACliente.getInstanceDBAdapter(Busqueda.context).close();

        return exito;
    }
    /**
     * verifica si el envío es origen original PUDO y tiene recogida asociada
     */
    private static boolean envioPudoRecAsociada(String numAgeCargo, String numAlbaran) {
        boolean exito = false;

        // busca las recogidas asociadas al envío original y abre su detalle
        String sWhere = "substr(V_COD_ENV_ORI, 1, 6) like '"
                + escapaSql(numAgeCargo)
                + "' and substr(V_COD_ENV_ORI, 13, 10) like '"
                + escapaSql(numAlbaran)+"' ";

        Cursor cursor;
        String[] campos = new String[]{"V_COD"};

        PDACliente.getInstanceDBAdapter(Busqueda.context).open(false);

        cursor = PDACliente.getInstanceDBAdapter(Busqueda.context).query(
                true, "RECOGIDAS", campos, sWhere, null, null, null,
                null, null);

        // As in envioRecAsociada, each matching pickup opens its detail, and any row makes the
        // result true.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            exito = true;
            try {
                buscarRecogida(Busqueda.activity, cursor.getString(cursor.getColumnIndex("V_COD")), true);
            } catch (Exception e){
                LogManager.getInstance().logError(
                        "Error localizando la recogida asociada envío original PUDO. ", e);
            }
            cursor.moveToNext();
        }
        cursor.close();
        PDACliente.getInstanceDBAdapter(Busqueda.context).close();

        return exito;
    }

    /**
     * recibe un código de recogida.<br>
     */
    public static String buscarRecogida(Activity act, String codigo, boolean muestraError)
    {

        LogManager.getInstance().logInfo("Buscando recogida...");
        // Sets the shared static fields as buscarEnvio does, so it works both when called on its
        // own and when called from the linked-pickup search.
        Busqueda.activity=act;
        Busqueda.context= act.getBaseContext();

        String mensajeEncontrado=new String();

        // The labeled block lets each matched state break out, so the first match in the order
        // read, incidence, done, stored decides the screen.
        recogida: {

            // A read pickup is the only case that shows the deliver button and allows creating an
            // incidence; it also shows the extended detail and destinations.
            if (recogidaLeida(codigo)){
                if (muestraError)
                    Busqueda.abreDetalleRecogida(codigo, true, true,
                            true, false, false, true,false);

                break recogida;
            }

            // An incidence opens with the photos and return-to-delivery flags set, but without the
            // option to create another incidence.
            if (recogidaConIncidencia(codigo)){
                if (muestraError)
                    Busqueda.abreDetalleRecogida(codigo, false, true,
                            false, true, false, true,true);

                break recogida;
            }

            // A done pickup gets the same screen as an incidence, except that returning to
            // delivery is off.
            if (recogidaRealizada(codigo)){
                if (muestraError)
                    Busqueda.abreDetalleRecogida(codigo, false, true,
                            false, true, false, true,false);

                break recogida;
            }

            // A stored pickup in none of the states above gets only the extended detail and
            // destinations; only here can a not-found message be produced.
            if (existeRecogida(codigo)){
                if (muestraError)
                    Busqueda.abreDetalleRecogida(codigo, false, true,
                            false, false, false, true,false);
            } else {

                mensajeEncontrado="La recogida "+codigo+" no se ha encontrado.";
            }



        }

        return mensajeEncontrado;
    }
    /**
     * Comprueba si la recogida está realizada.<br>
     */
    private static boolean recogidaRealizada(String codigo) {
        boolean realizada=false;
        String query=new String();

        // Done means state EstReaRep or a completed pickup waiting to sync.
        query = "Select " + Recogidas.U_GUID
                    + " from RECOGIDAS R "
                    + " where "
                    + " R.V_COD like '" + escapaSql(codigo) + "' and"
                    + " (R.V_COD_TIPO_EST = "
                    + " (Select V_VALOR from VAR_GEN where V_NOM = 'EstReaRep') "
                    + " or exists("
                    + "select SRR." + SincRecogidasRealizadas.U_GUID
                    + " from SINC_RECOGIDAS_REALIZADAS SRR"
                    + " where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID
                    + ")"
                    + ")";

        // Follows the same open, query, count, close pattern as the shipment helpers, with context
        // taken from the static field.
        PDACliente.getInstanceDBAdapter(context).open(false);
        Cursor c= PDACliente.getInstanceDBAdapter(context).query(query);
        if (c!=null) {
            if ((c.getCount()>0)&&(!c.isClosed())) {
                LogManager.getInstance().logDebug(
                        "La recogida " + codigo + "está realizada.");
                realizada=true;
            }
            c.close();
        }
        PDACliente.getInstanceDBAdapter(context).close();
        return realizada;
    }


    /**
     * Busca la recogida en BD local.<br>
     */
    private static boolean existeRecogida(String codigo) {
        boolean exito;

        exito = false;
        // buscar la recogida en la base de datos
        String sWhere = "V_COD like '" + escapaSql(codigo)+"' ";
        Cursor cursor;
        String[] campos = new String[]{Recogidas.U_GUID};


        PDACliente.getInstanceDBAdapter(context).open(false);
        cursor = PDACliente.getInstanceDBAdapter(context).query(true, "RECOGIDAS", campos,
                sWhere, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                LogManager.getInstance().logDebug(cursor.getString(cursor.getColumnIndex(Recogidas.U_GUID)));
                exito=true;
            } catch (Exception e){
                LogManager.getInstance().logError(
                        "Error localizando la recogida. ", e);
            }
            cursor.moveToNext();
        }
        cursor.close();
        PDACliente.getInstanceDBAdapter(context).close();

        return exito;
    }

    /**
     * Comprueba si la recogida está sin leer. En caso afirmativo, devuelve
     * <code>true</code>
     * o <code>false</code> en caso contrario
     */
    private static boolean recogidaNoLeida(String codigo) {

        boolean noleida=false;

        String query= "Select " + Recogidas.U_GUID
                + " from RECOGIDAS R "
                + " where "
                + " (R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR')"+ " OR"
                + " R.V_COD_TIPO_EST = ( Select V_VALOR from VAR_GEN where V_NOM = 'EstLeido')"+ ") and"
                + " not exists"
                + "(select SRL." + SincRecogidasLeidas.U_GUID
                + " from SINC_RECOGIDAS_LEIDAS SRL "
                + " where SRL." + SincRecogidasLeidas.U_GUID + " = R." + Recogidas.U_GUID
                + ") and"
                + " not exists"
                + "(select SRR." + SincRecogidasRealizadas.U_GUID
                + " from SINC_RECOGIDAS_REALIZADAS SRR"
                + " where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID
                + ") and"
                + " not exists"
                + "(select SRI." + SincRecogidasIncidencia.U_GUID
                + " from SINC_RECOGIDAS_INCIDENCIA SRI"
                + " where SRI." + SincRecogidasIncidencia.U_GUID + " = R." + Recogidas.U_GUID
                + ") ";


        PDACliente.getInstanceDBAdapter(context).open(false);
        Cursor c= PDACliente.getInstanceDBAdapter(context).query(query);
        if (c!=null) {
            if ((c.getCount()>0)&&(!c.isClosed())) {
                LogManager.getInstance().logDebug(
                        "La recogida " + codigo + "está sin leer.");
                noleida=true;
            }
            c.close();
        }
        PDACliente.getInstanceDBAdapter(context).close();
        return noleida;

    }

    /**
     * Comprueba si la recogida es Incidentada. En caso afirmativo, devuelve
     * <code>true</code>
     * o <code>false</code> en caso contrario
     */
    private static boolean recogidaConIncidencia(String codigo) {

        boolean exito=false;

        // The incidence can come from state EstCrearInciR or from a pickup incidence waiting to
        // sync. The match uses LIKE against the pickup's GUID.
        String query= "Select " + Recogidas.U_GUID
                + " from RECOGIDAS R "
                + " where "
                + " R.V_COD like '" + escapaSql(codigo) + "' and"
                + " (R.V_COD_TIPO_EST = "
                + " (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR') "
                + " or exists("
                + "select SRI." + SincRecogidasIncidencia.U_GUID_REC
                + " from SINC_RECOGIDAS_INCIDENCIA SRI"
                + " where SRI." + SincRecogidasIncidencia.U_GUID_REC + " LIKE  R." + Recogidas.U_GUID
                + ")"
                + ")";

        // Any row is enough; the result does not depend on how many incidences are waiting.
        PDACliente.getInstanceDBAdapter(context).open(false);
        Cursor c= PDACliente.getInstanceDBAdapter(context).query(query);
        if (c!=null) {
            if ((c.getCount()>0)&&(!c.isClosed())) {
                LogManager.getInstance().logDebug(
                        "La recogida " + codigo + "está incidentada.");
                exito=true;
            }
            c.close();
        }
        PDACliente.getInstanceDBAdapter(context).close();
        return exito;
    }

    /**
     * Comprueba si la recogida está leída. En caso afirmativo, devuelve
     * <code>true</code>
     * o <code>false</code> en caso contrario
     */
    private static boolean recogidaLeida(String codigo) {

        boolean leida=false;

        // Read means the state is one of the VAR_GEN values EstLeidoRep or EstAsigRepR, or a read
        // mark is waiting in SINC_RECOGIDAS_LEIDAS, and no completion or incidence for the same
        // GUID is waiting to sync. These exclusions let buscarRecogida, which checks read first,
        // fall through to the incidence and done checks for pickups already handled on the device.
        String query= "Select " + Recogidas.U_GUID
                + " from RECOGIDAS R "
                + " where "
                + " R.V_COD like '" + escapaSql(codigo) + "' and"
                + " (R.V_COD_TIPO_EST in"
                + "((Select V_VALOR from VAR_GEN where V_NOM in('EstLeidoRep','EstAsigRepR')) "
                + " ) or exists("
                + "select SRL." + SincRecogidasLeidas.U_GUID
                + " from SINC_RECOGIDAS_LEIDAS SRL"
                + " where SRL." + SincRecogidasLeidas.U_GUID + " = R." + Recogidas.U_GUID
                + ")"
                + ")"
                + " and not exists"
                + "(select SRR." + SincRecogidasRealizadas.U_GUID
                + " from SINC_RECOGIDAS_REALIZADAS SRR"
                + " where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID
                + ")"
                + " and not exists"
                + "(select SRI.U_GUID_REC"
                + " from SINC_RECOGIDAS_INCIDENCIA SRI"
                + " where SRI.U_GUID_REC = R." + Recogidas.U_GUID
                + ") ";

        PDACliente.getInstanceDBAdapter(context).open(false);
        Cursor c= PDACliente.getInstanceDBAdapter(context).query(query);
        if (c!=null) {
            if ((c.getCount()>0)&&(!c.isClosed())) {
                LogManager.getInstance().logDebug(
                        "La recogida " + codigo + "está leida.");
                leida=true;

            }
            c.close();
        }
        PDACliente.getInstanceDBAdapter(context).close();
        return leida;
    }
    /**
     * Invoca a la pantalla de Detalle de Recogida con los parámetros indicados
     */
    private static void abreDetalleRecogida(String recogida, boolean verBtnEntregar,
                                            boolean verBtnDetalleAmp, boolean verBtnCrearIncidencia,
                                            boolean verBtnVerFotosIncidencias,
                                            boolean verBtnLeer, boolean verbtnVerDestinos, boolean verBtnPermiteIncidenciaVolverAReparto)  {

        Intent i;

        // Builds the pickup detail intent the same way abreDetalleEnvio does. The extras are keyed
        // by their parameter names, including the lower-case verbtnVerDestinos, which the detail
        // screen must read with that exact key.
        i = new Intent(context, DetalleRecogidaActivity.class);
        i.putExtra("recogida", recogida);
        i.putExtra("verBtnEntregar", verBtnEntregar);
        i.putExtra("verBtnDetalleAmp", verBtnDetalleAmp);
        i.putExtra("verBtnCrearIncidencia", verBtnCrearIncidencia);
        i.putExtra("verBtnVerFotosIncidencias", verBtnVerFotosIncidencias);
        i.putExtra("verBtnPermiteIncidenciaVolverAReparto", verBtnPermiteIncidenciaVolverAReparto);
        i.putExtra("verBtnLeer", verBtnLeer);
        i.putExtra("verbtnVerDestinos", verbtnVerDestinos);
        // Uses the same request code as the shipment detail, so the receiving activity can't tell
        // the two screens apart by request code alone.
        activity.startActivityForResult(i, Constantes.RESULT_DETALLE_REPARTO);
    }
}
