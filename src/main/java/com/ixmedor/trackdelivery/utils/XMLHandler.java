/*
 * Turns a synchronization XML response, read through SAX callbacks, into entity objects queued for
 * deletion or for update, plus side results that are read once parsing has run. startElement picks
 * an entity type from the element name, fills it from the element's attributes and leaves it in
 * the shared entidad field. endElement then files that entity into the delete list or the change
 * list, according to the mode set by the most recent BORRADOS or MOD element. SIS_VERSION elements
 * also raise a running maximum row version, POBLA_TRACKING rows are concatenated into batched SQL
 * delete and insert statements instead of entities, and ERROR and FALTA elements fill a trace
 * summary. Two elements act at once: one starts a background thread that mails a log file, and
 * another shows a sync error on the UI thread. Every result stays in the handler's fields and is
 * exposed through getters.
 */
package com.ixmedor.trackdelivery.utils;

import android.app.Activity;
import android.widget.Toast;

import com.ixmedor.trackdelivery.DinaActivity;
import com.ixmedor.trackdelivery.R;
import com.ixmedor.trackdelivery.entidades.AgeZonaDistribucion;
import com.ixmedor.trackdelivery.entidades.Agencia;
import com.ixmedor.trackdelivery.entidades.CargosRep;
import com.ixmedor.trackdelivery.entidades.CierreCarga;
import com.ixmedor.trackdelivery.entidades.DiasFiesta;
import com.ixmedor.trackdelivery.entidades.Entidad;
import com.ixmedor.trackdelivery.entidades.EnvPreasignados;
import com.ixmedor.trackdelivery.entidades.EnvTrazRep;
import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.EnviosUsu;
import com.ixmedor.trackdelivery.entidades.ErroresTrazas;
import com.ixmedor.trackdelivery.entidades.FaltasTrazas;
import com.ixmedor.trackdelivery.entidades.LiqDiariaRep;
import com.ixmedor.trackdelivery.entidades.MsgPred;
import com.ixmedor.trackdelivery.entidades.PuntoLec;
import com.ixmedor.trackdelivery.entidades.RecDestinos;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.entidades.RepMensajesChat;
import com.ixmedor.trackdelivery.entidades.RepPlanRuta;
import com.ixmedor.trackdelivery.entidades.RepPlanRutaCoor;
import com.ixmedor.trackdelivery.entidades.RepPlanRutaSin;
import com.ixmedor.trackdelivery.entidades.Repartidores;
import com.ixmedor.trackdelivery.entidades.ResumenTrazas;
import com.ixmedor.trackdelivery.entidades.RutaDisCp;
import com.ixmedor.trackdelivery.entidades.RutaDisEnvNoAsig;
import com.ixmedor.trackdelivery.entidades.RutaDisTipoServ;
import com.ixmedor.trackdelivery.entidades.RutaDistribucion;
import com.ixmedor.trackdelivery.entidades.RutaEnc;
import com.ixmedor.trackdelivery.entidades.ServArtiConformeCli;
import com.ixmedor.trackdelivery.entidades.ServUrbanos;
import com.ixmedor.trackdelivery.entidades.SincAceptaServUrb;
import com.ixmedor.trackdelivery.entidades.SincAsignaRepEnvio;
import com.ixmedor.trackdelivery.entidades.SincComprobantes;
import com.ixmedor.trackdelivery.entidades.SincControlKilos;
import com.ixmedor.trackdelivery.entidades.SincDocCap;
import com.ixmedor.trackdelivery.entidades.SincDocCapNoAsoc;
import com.ixmedor.trackdelivery.entidades.SincDocCapRec;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnvios;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosParcial;
import com.ixmedor.trackdelivery.entidades.SincEntregaEnviosUsu;
import com.ixmedor.trackdelivery.entidades.SincEntregaServUrb;
import com.ixmedor.trackdelivery.entidades.SincEnvioLog;
import com.ixmedor.trackdelivery.entidades.SincEnviosIncidencia;
import com.ixmedor.trackdelivery.entidades.SincEnviosReparto;
import com.ixmedor.trackdelivery.entidades.SincFirmas;
import com.ixmedor.trackdelivery.entidades.SincFirmasRec;
import com.ixmedor.trackdelivery.entidades.SincFirmasServUrb;
import com.ixmedor.trackdelivery.entidades.SincFirmasServicios;
import com.ixmedor.trackdelivery.entidades.SincGrabaTrazaEnvio;
import com.ixmedor.trackdelivery.entidades.SincMensajesLeidos;
import com.ixmedor.trackdelivery.entidades.SincNuevoServUrb;
import com.ixmedor.trackdelivery.entidades.SincPreAsignaRepEnvio;
import com.ixmedor.trackdelivery.entidades.SincReasignaRepServUrb;
import com.ixmedor.trackdelivery.entidades.SincRecogidasIncidencia;
import com.ixmedor.trackdelivery.entidades.SincRecogidasLeidas;
import com.ixmedor.trackdelivery.entidades.SincRecogidasRealizadas;
import com.ixmedor.trackdelivery.entidades.SincRecogidasReparto;
import com.ixmedor.trackdelivery.entidades.SincServArtiConformeCli;
import com.ixmedor.trackdelivery.entidades.SincServComprobantes;
import com.ixmedor.trackdelivery.entidades.SisVarAdm;
import com.ixmedor.trackdelivery.entidades.SisVersion;
import com.ixmedor.trackdelivery.entidades.SisVersionEnvTrazRep;
import com.ixmedor.trackdelivery.entidades.SisVersionEnvios;
import com.ixmedor.trackdelivery.entidades.SisVersionRecDestinos;
import com.ixmedor.trackdelivery.entidades.SisVersionRecogidas;
import com.ixmedor.trackdelivery.entidades.SisVersionRutaDistribucion;
import com.ixmedor.trackdelivery.entidades.TipoEstados;
import com.ixmedor.trackdelivery.entidades.TipoIncidencias;
import com.ixmedor.trackdelivery.entidades.TipoServ;
import com.ixmedor.trackdelivery.entidades.VarGen;
import com.ixmedor.trackdelivery.entidades.VarGenDNINoValidos;
import com.ixmedor.trackdelivery.entidades.VarGenDetAmplEnvios;
import com.ixmedor.trackdelivery.entidades.VarGenDetAmplRecogidas;
import com.ixmedor.trackdelivery.entidades.VarGenMotIncRecFallida;
import com.ixmedor.trackdelivery.entidades.VarGenTipoActuTipoInci;
import com.ixmedor.trackdelivery.entidades.Vehiculos;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance keeps the whole state of a parse in its fields, so two parses running on it at once
 * would interleave in the same lists, counters and strings. startDocument resets only the mode and
 * the trace summary. The version maximum, the POBLA_TRACKING counters, the open SQL strings and
 * the batch lists carry over if the same instance parses a second document.
 */
public class XMLHandler extends DefaultHandler {

    /**
     * Mode values read by endElement: 1 sends each finished entity to the delete list and 2 to the
     * change list. 0 is set by startDocument and stays until a BORRADOS or MOD element appears; an
     * entity closed in that mode is dropped without being queued.
     */
    private static final int MODO_BORRADO = 1;
    private static final int MODO_ACTUALIZACION = 2;
    private static final int MODO_DEFECTO = 0;

    /**
     * Entity built by the latest recognised startElement. It stays here until the next endElement
     * queues it and clears it, so only one record is in progress at a time; a second recognised
     * start before an end replaces the first entity, which is then lost.
     */
    private Entidad entidad;

    /**
     * Set by every startElement and cleared by endElement or by the first characters call. As a
     * result, only the first text chunk after an opening tag is copied into currentValue.
     */
    private Boolean currentElement = false;
    private String currentValue = null;
    /**
     * Current routing mode. It changes only when a BORRADOS or MOD element opens and is not
     * restored when that element closes, so it applies to every later record until the next
     * switch.
     */
    private int modo;

    /**
     * Highest row version seen in SIS_VERSION elements. It starts at 0, so any positive version
     * replaces it, and getMaxrvVersionSincronizado exposes it.
     */
    private BigInteger intMaxrvVersionSincro = new BigInteger("0");
    /**
     * Created fresh by startDocument. ERROR and FALTA append to its lists only while it is
     * non-null, which matters if setResumenTrazas has been given null.
     */
    private ResumenTrazas resumenTrazas;
    /**
     * Queues filled by endElement. A SINCRONIZACION element swaps in new empty lists instead of
     * clearing these, so a list already taken through a getter keeps the entities it held.
     */
    private ArrayList<Entidad> registrosPendientesBorrar = new ArrayList<>();
    private ArrayList<Entidad> registrosPendientesCambios = new ArrayList<>();
    /**
     * Number of rows in the open delete statement and in the open delete/insert pair. Each counter
     * goes back to 0 when it reaches 500, and its statements are then moved into the batch lists.
     */
    private int iContadorDelete = 0;
    private int iContadorDeleteInsert = 0;
    /**
     * Open statements grown one POBLA_TRACKING row at a time. After a flush each one is reset to
     * exactly these prefixes, so the initial text here and the reset literals in startElement must
     * stay identical.
     */
    private String sqlDeleteBatchPoblaTracking = "delete from POBLA_TRACKING where ";
    private String sqlDeleteBatchPoblaTrackingInsert = "delete from POBLA_TRACKING where ";
    private String sqlInsertBatchPoblaTrackingDelete = "insert into POBLA_TRACKING (V_CP, V_COD_AGE) values ";
    /**
     * Completed 500-row statements. The lists are created lazily on the first matching row, so a
     * getter returns null when no row of that kind arrived. The delete-for-insert list and the
     * insert list are always appended together, so entries with the same index come from the same
     * 500 rows.
     */
    private List<String> arrSqlDeleteBatchPoblaTracking, arrSqlDeleteBatchPoblaTrackingInsert, arrSqlInsertBatchPoblaTrackingDelete;

    /**
     * Called from endElement in MODO_BORRADO. The entity is appended with no duplicate check, so
     * two elements with the same GUID give two entries, in the order their closing tags appeared.
     */
    public void addRegBorrar(Entidad entidad) {
        registrosPendientesBorrar.add(entidad);
    }

    /**
     * Called from endElement in MODO_ACTUALIZACION. Like the delete queue, it keeps document order
     * and accepts duplicates.
     */
    public void addRegModificar(Entidad entidad) {
        registrosPendientesCambios.add(entidad);
    }

    // Doubles single quotes so the value can be placed inside an SQL literal
    private static String escaparSql(String valor) {
        // A null input gives null, and String.format then writes the word null into the statement
        // text. As an example, a'b becomes a''b, so the quote stays inside the literal instead of
        // ending it.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Runs once per parse, before any element. It starts in the default mode and replaces the
     * trace summary, so ERROR and FALTA entries from an earlier parse are not mixed in. The entity
     * lists are not touched here; only a SINCRONIZACION element resets them.
     */
    @Override
    public void startDocument() throws SAXException {
        LogManager.getInstance().logDebug("Comenzamos a leer el xml...");
        modo = MODO_DEFECTO;
        resumenTrazas = new ResumenTrazas();
        // DefaultHandler's own startDocument does nothing, so calling it only keeps the superclass
        // contract.
        super.startDocument();
    }

    /**
     * Dispatches on localName, which SAX fills only when the parser is namespace-aware; a parser
     * that reports names only in qName would match no branch here. Most branches create an entity
     * and set its GUID. Many add their data columns only in update mode, because a delete needs
     * just the key. Unrecognised elements fall through without touching the pending entity.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Arms characters to capture the text that follows this opening tag.
        currentElement = true;

        // The root of a sync batch starts new delete and change lists, so entities queued by an
        // earlier batch in this handler are no longer reachable through the getters.
        if (localName.equals("SINCRONIZACION")) {
            setRegistrosPendientesBorrar(new ArrayList<Entidad>());
            setRegistrosPendientesCambios(new ArrayList<Entidad>());
        } else if (localName.equals("BORRADOS")) {
            // From here on, closed records go to the delete list. The mode is not reset when
            // BORRADOS closes, so only a MOD element switches it back.
            modo = MODO_BORRADO;
        } else if (localName.equals("MOD")) {
            // From here on, closed records go to the change list until a BORRADOS element appears.
            modo = MODO_ACTUALIZACION;
        } else if (localName.equals("REP_MENSAJES_CHAT")) {
            // Chat messages: in delete mode only the GUID is read. In update mode the text, the
            // read flag, the creation time and V_SENT are copied as well.
            entidad = new RepMensajesChat();
            ((RepMensajesChat) entidad).setuGuid(attributes.getValue(RepMensajesChat.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((RepMensajesChat) entidad).setvMensaje(attributes.getValue("V_MENSAJE"));
                ((RepMensajesChat) entidad).setbLeido(Funciones.stringToBoolean(attributes.getValue("B_LEIDO")));
                ((RepMensajesChat) entidad).setdFecHoraAlta(attributes.getValue("D_FEC_HORA_ALTA"));
                ((RepMensajesChat) entidad).setvSent(attributes.getValue("V_SENT"));
            }
        } else if (localName.equals("TIPO_INCIDENCIAS")) {
            // Incident types follow the same split between GUID only and full row. Their flags are
            // converted with Funciones.stringToBoolean.
            entidad = new TipoIncidencias();
            ((TipoIncidencias) entidad).setuGuid(attributes.getValue(TipoIncidencias.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((TipoIncidencias) entidad).setvAplicable(attributes.getValue("V_APLICABLE"));
                ((TipoIncidencias) entidad).setvCod(attributes.getValue("V_COD"));
                ((TipoIncidencias) entidad).setvDes(attributes.getValue("V_DES"));
                ((TipoIncidencias) entidad).setbActiva(Funciones.stringToBoolean(attributes.getValue("B_ACTIVA")));
                ((TipoIncidencias) entidad).setbMovilidad(Funciones.stringToBoolean(attributes.getValue("B_MOVILIDAD")));
                ((TipoIncidencias) entidad).setbRequiereObs(Funciones.stringToBoolean(attributes.getValue("B_REQUIERE_OBS")));
                ((TipoIncidencias) entidad).setbSoloAdmiPlat(Funciones.stringToBoolean(attributes.getValue("B_SOLO_ADMI_PLAT")));
                ((TipoIncidencias) entidad).setbVerifacaLlamada(Funciones.stringToBoolean(attributes.getValue("B_VERIFICA_LLAMADA")));
            }
        } else if (localName.equals("TIPO_ESTADOS")) {
            // TIPO_ESTADOS needs only code and description in update mode.
            entidad = new TipoEstados();
            ((TipoEstados) entidad).setuGuid(attributes.getValue(TipoEstados.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((TipoEstados) entidad).setvCod(attributes.getValue("V_COD"));
                ((TipoEstados) entidad).setvDes(attributes.getValue("V_DES"));
            }
        } else if (localName.equals("VAR_GEN_DET_AMPL_ENVIOS")) {
            // The extended-detail settings are filled in every mode. B_VISIBLE is stored as the
            // raw attribute text, not converted to a boolean.
            entidad = new VarGenDetAmplEnvios();
            ((VarGenDetAmplEnvios) entidad).setuGuid(attributes.getValue(VarGenDetAmplEnvios.U_GUID));

            ((VarGenDetAmplEnvios) entidad).setbVisible(attributes.getValue("B_VISIBLE"));
            ((VarGenDetAmplEnvios) entidad).setvCampo(attributes.getValue("V_CAMPO"));
            ((VarGenDetAmplEnvios) entidad).setvDes(attributes.getValue("V_DES"));
        } else if (localName.equals("VAR_GEN_DET_AMPL_RECOGIDAS")) {
            entidad = new VarGenDetAmplRecogidas();
            ((VarGenDetAmplRecogidas) entidad).setuGuid(attributes.getValue(VarGenDetAmplRecogidas.U_GUID));

            ((VarGenDetAmplRecogidas) entidad).setbVisible(attributes.getValue("B_VISIBLE"));
            ((VarGenDetAmplRecogidas) entidad).setvCampo(attributes.getValue("V_CAMPO"));
            ((VarGenDetAmplRecogidas) entidad).setvDes(attributes.getValue("V_DES"));
        } else if (localName.equals("VAR_GEN")) {
            // VAR_GEN and SIS_VAR_ADM are name/value pairs copied whatever the mode. Because each
            // test uses equals on the whole name, VAR_GEN does not catch the longer VAR_GEN_*
            // elements.
            entidad = new VarGen();
            ((VarGen) entidad).setuGuid(attributes.getValue(VarGen.U_GUID));

            ((VarGen) entidad).setvNom(attributes.getValue("V_NOM"));
            ((VarGen) entidad).setvValor(attributes.getValue("V_VALOR"));
        } else if (localName.equals("SIS_VAR_ADM")) {
            entidad = new SisVarAdm();
            ((SisVarAdm) entidad).setuGuid(attributes.getValue(SisVarAdm.U_GUID));

            ((SisVarAdm) entidad).setvNom(attributes.getValue("V_NOM"));
            ((SisVarAdm) entidad).setvValor(attributes.getValue("V_VALOR"));
        } else if (localName.equals("MSG_PRED")) {
            // MSG_PRED rows keep code and description in every mode.
            entidad = new MsgPred();
            ((MsgPred) entidad).setuGuid(attributes.getValue(MsgPred.U_GUID));

            ((MsgPred) entidad).setvCod(attributes.getValue("V_COD"));
            ((MsgPred) entidad).setvDes(attributes.getValue("V_DES"));
        } else if (localName.equals("SIS_VERSION")) {
            // Version rows are split by V_NOM_TABLA, which must be present. getValue returns null
            // for a missing attribute, and calling equals on it would throw a
            // NullPointerException. Each known table gets its own version entity stamped with
            // today's date, and most also feed the running maximum.
            if (attributes.getValue("V_NOM_TABLA").equals("ENVIOS") ||
                    attributes.getValue("V_NOM_TABLA").equals("ENVIOS_USU")) {
                // BigInteger.compareTo returns 1 only when the new value is larger, so after the
                // four checks the field holds the largest of its previous value and the four ENV
                // versions. For example, with the field at 100 and values 120, 150, 90 and 0, it
                // becomes 120, then 150, and stays at 150.
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV"));
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_EST")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_EST"));
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_INC")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_INC"));
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_SEG_DIR")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_ENV_SEG_DIR"));
                // ENVIOS and ENVIOS_USU share one version entity type. The four versions are kept
                // as the attribute strings, and the date is formatted with two-digit day, month
                // and year.
                entidad = new SisVersionEnvios();
                ((SisVersionEnvios) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));

                ((SisVersionEnvios) entidad).setRvVersionEnv(attributes.getValue("RV_VERSION_ENV"));
                ((SisVersionEnvios) entidad).setRvVersionEnvEst(attributes.getValue("RV_VERSION_ENV_EST"));
                ((SisVersionEnvios) entidad).setRvVersionEnvInc(attributes.getValue("RV_VERSION_ENV_INC"));
                ((SisVersionEnvios) entidad).setRvVersionEnvSegDir(attributes.getValue("RV_VERSION_ENV_SEG_DIR"));
                ((SisVersionEnvios) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"));
            } else if (attributes.getValue("V_NOM_TABLA").equals("RECOGIDAS")) {
                // RECOGIDAS raise the maximum from their four REC versions in the same way.
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC"));
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_EST")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_EST"));
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_INC")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_INC"));
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_SEG_DIR")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_SEG_DIR"));
                entidad = new SisVersionRecogidas();
                ((SisVersionRecogidas) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));

                ((SisVersionRecogidas) entidad).setRvVersionRec(attributes.getValue("RV_VERSION_REC"));
                ((SisVersionRecogidas) entidad).setRvVersionRecEst(attributes.getValue("RV_VERSION_REC_EST"));
                ((SisVersionRecogidas) entidad).setRvVersionRecInc(attributes.getValue("RV_VERSION_REC_INC"));
                ((SisVersionRecogidas) entidad).setRvVersionRecSegDir(attributes.getValue("RV_VERSION_REC_SEG_DIR"));
                ((SisVersionRecogidas) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"));
            } else if (attributes.getValue("V_NOM_TABLA").equals("REC_DESTINOS")) {
                // REC_DESTINOS contributes two versions: RV_VERSION_REC and RV_VERSION_REC_DES.
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC"));
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_DES")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_REC_DES"));
                entidad = new SisVersionRecDestinos();
                ((SisVersionRecDestinos) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));

                ((SisVersionRecDestinos) entidad).setRvVersionRec(attributes.getValue("RV_VERSION_REC"));
                ((SisVersionRecDestinos) entidad).setRvVersionRecDes(attributes.getValue("RV_VERSION_REC_DES"));
                ((SisVersionRecDestinos) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"));
            } else if (attributes.getValue("V_NOM_TABLA").equals("RUTAS_DISTRIBUCION")) {
                // RUTAS_DISTRIBUCION contributes its route version and its route-group version.
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS"));
                if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS_GRUPO")).compareTo(intMaxrvVersionSincro) == 1)
                    intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION_RUTA_DIS_GRUPO"));
                entidad = new SisVersionRutaDistribucion();
                ((SisVersionRutaDistribucion) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));

                ((SisVersionRutaDistribucion) entidad).setRvVersionRutaDis(attributes.getValue("RV_VERSION_RUTA_DIS"));
                ((SisVersionRutaDistribucion) entidad).setRvVersionRutaDisGrupo(attributes.getValue("RV_VERSION_RUTA_DIS_GRUPO"));
                ((SisVersionRutaDistribucion) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"));
            } else if (attributes.getValue("V_NOM_TABLA").equals("ENV_TRAZ_REP")) {
                // ENV_TRAZ_REP versions are stored but are not compared with the running maximum.
                entidad = new SisVersionEnvTrazRep();
                ((SisVersionEnvTrazRep) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));

                ((SisVersionEnvTrazRep) entidad).setRvVersionEnv(attributes.getValue("RV_VERSION_ENV"));
                ((SisVersionEnvTrazRep) entidad).setRvVersion(attributes.getValue("RV_VERSION"));
                ((SisVersionEnvTrazRep) entidad).setvFecha(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yy"));
            } else {
                // For any other table, only REP_MENSAJES_CHAT can raise the maximum. Every other
                // table is stored as a generic SisVersion row with a GUID and a single RV_VERSION.
                if (attributes.getValue("V_NOM_TABLA").equals("REP_MENSAJES_CHAT")) {
                    if (Funciones.stringToBigInteger(attributes.getValue("RV_VERSION")).compareTo(intMaxrvVersionSincro) == 1)
                        intMaxrvVersionSincro = Funciones.stringToBigInteger(attributes.getValue("RV_VERSION"));
                }
                entidad = new SisVersion();
                ((SisVersion) entidad).setvNomTabla(attributes.getValue("V_NOM_TABLA"));

                ((SisVersion) entidad).setuGuid(attributes.getValue(SisVersion.U_GUID));
                ((SisVersion) entidad).setRvVersion(attributes.getValue("RV_VERSION"));
                ((SisVersion) entidad).setvFecha("");
            }
        } else if (localName.equals("ENVIOS")) {
            // Shipments: the GUID is always read. The other columns are read only in update mode;
            // numeric columns go through stringToFloat or stringToInt, and flags through
            // stringToBoolean.
            entidad = new Envios();
            ((Envios) entidad).setuGuid(attributes.getValue(Envios.U_GUID));
            // A column absent from the element gives null from getValue, and that null is passed
            // as is to the setter or to the Funciones converter.
            if (modo == MODO_ACTUALIZACION) {
                ((Envios) entidad).setbAcuse(Funciones.stringToBoolean(attributes.getValue("B_ACUSE")));
                ((Envios) entidad).setbGestDes(Funciones.stringToBoolean(attributes.getValue("B_GEST_DES")));
                ((Envios) entidad).setbRetorno(Funciones.stringToBoolean(attributes.getValue("B_RETORNO")));
                ((Envios) entidad).setbSabado(Funciones.stringToBoolean(attributes.getValue("B_SABADO")));
                ((Envios) entidad).setdFecEntr(attributes.getValue("D_FEC_ENTR"));
                ((Envios) entidad).setdFecHoraAsigRep(attributes.getValue("D_FEC_HORA_ASIG_REP"));
                ((Envios) entidad).setdFecha(attributes.getValue("D_FECHA"));
                ((Envios) entidad).setfAnticipo(Funciones.stringToFloat(attributes.getValue("F_ANTICIPO")));
                ((Envios) entidad).setfCobCli(Funciones.stringToFloat(attributes.getValue("F_COB_CLI")));
                ((Envios) entidad).setfPeso(Funciones.stringToFloat(attributes.getValue("F_PESO")));
                ((Envios) entidad).setfPorteDeb(Funciones.stringToFloat(attributes.getValue("F_PORTE_DEB")));
                ((Envios) entidad).setfReembolso(Funciones.stringToFloat(attributes.getValue("F_REEMBOLSO")));
                ((Envios) entidad).setiBul(Funciones.stringToInt(attributes.getValue("I_BUL")));
                ((Envios) entidad).setuGuidEnvInc(attributes.getValue("U_GUID_ENV_INC"));
                ((Envios) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
                ((Envios) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
                ((Envios) entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
                ((Envios) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
                ((Envios) entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
                ((Envios) entidad).setvCodCliDep(attributes.getValue("V_COD_CLI_DEP"));
                ((Envios) entidad).setvCodSalRuta(attributes.getValue("V_COD_SAL_RUTA"));
                ((Envios) entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
                ((Envios) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
                ((Envios) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
                ((Envios) entidad).setvCpDes(attributes.getValue("V_CP_DES"));
                ((Envios) entidad).setvCpOri(attributes.getValue("V_CP_ORI"));
                ((Envios) entidad).setvDesSalRuta(attributes.getValue("V_DES_SAL_RUTA"));
                ((Envios) entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
                ((Envios) entidad).setvDirDes(attributes.getValue("V_DIR_DES"));
                ((Envios) entidad).setvDirOri(attributes.getValue("V_DIR_ORI"));
                ((Envios) entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
                ((Envios) entidad).setvNomCliDep(attributes.getValue("V_NOM_CLI_DEP"));
                ((Envios) entidad).setvNomDes(attributes.getValue("V_NOM_DES"));
                ((Envios) entidad).setvNomOri(attributes.getValue("V_NOM_ORI"));
                ((Envios) entidad).setvNumDes(attributes.getValue("V_NUM_DES"));
                ((Envios) entidad).setvNumOri(attributes.getValue("V_NUM_ORI"));
                ((Envios) entidad).setvObs(attributes.getValue("V_OBS"));
                ((Envios) entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
                ((Envios) entidad).setvPisoDes(attributes.getValue("V_PISO_DES"));
                ((Envios) entidad).setvPisoOri(attributes.getValue("V_PISO_ORI"));
                ((Envios) entidad).setvPobDes(attributes.getValue("V_POB_DES"));
                ((Envios) entidad).setvPobOri(attributes.getValue("V_POB_ORI"));
                ((Envios) entidad).setvTipoViaDes(attributes.getValue("V_TIPO_VIA_DES"));
                ((Envios) entidad).setvTipoViaOri(attributes.getValue("V_TIPO_VIA_ORI"));
                ((Envios) entidad).setvTlfDes(attributes.getValue("V_TLF_DES"));
                ((Envios) entidad).setvTlfOri(attributes.getValue("V_TLF_ORI"));
                ((Envios) entidad).setvMensEntrPda(attributes.getValue("V_MENS_ENTR_PDA"));
                ((Envios) entidad).setvHorario(attributes.getValue("V_HORARIO"));
                ((Envios) entidad).setbFirmaOblig(Funciones.stringToBoolean(attributes.getValue("B_FIRMA_OBLIG")));
                ((Envios) entidad).setbDniOblig(Funciones.stringToBoolean(attributes.getValue("B_DNI_OBLIG")));
                ((Envios) entidad).setbPermiteInciRep(Funciones.stringToBoolean(attributes.getValue("B_PERMITE_INCI_REP")));
                ((Envios) entidad).setbValidaDni(Funciones.stringToBoolean(attributes.getValue("B_VALIDA_DNI")));
                ((Envios) entidad).setvCampo3(attributes.getValue("V_CAMPO_3"));
                ((Envios) entidad).setvMensEntrMov(attributes.getValue("V_MENS_ENTR_MOV"));
                ((Envios) entidad).setbEntrBuzonCli(Funciones.stringToBoolean(attributes.getValue("B_ENTR_BUZON_CLI")));
                ((Envios) entidad).setbEntrBuzonCliDep(Funciones.stringToBoolean(attributes.getValue("B_ENTR_BUZON_CLI_DEP")));
                ((Envios) entidad).setbDirDesModDes(Funciones.stringToBoolean(attributes.getValue("B_DIR_DES_MOD_DES")));
                ((Envios) entidad).setbTodosBultosLeidos(Funciones.stringToBoolean(attributes.getValue("B_TODOS_BULTOS_LEIDOS")));
                ((Envios) entidad).setvRef(attributes.getValue("V_REF"));
                ((Envios) entidad).setvRef2(attributes.getValue("V_REF_2"));
                ((Envios) entidad).setvRef3(attributes.getValue("V_REF_3"));
                ((Envios) entidad).setiBultosLeidos(Funciones.stringToInt(attributes.getValue("I_BULTOS_LEIDOS")));
                ((Envios) entidad).setvFranjaHoraria(attributes.getValue("V_FRANJA_HORARIA"));
                ((Envios) entidad).setvPinDni(attributes.getValue("V_PIN_DNI"));
                ((Envios) entidad).setbPinOblig(Funciones.stringToBoolean(attributes.getValue("B_PIN_OBLIG")));
                ((Envios) entidad).setbNomDniOblig(Funciones.stringToBoolean(attributes.getValue("B_NOM_DNI_OBLIG")));
                ((Envios) entidad).setvCodPudo(attributes.getValue("V_COD_PUDO"));
                ((Envios) entidad).setvIdPudo(attributes.getValue("V_ID_PUDO"));
                ((Envios) entidad).setvDesDirEmails(attributes.getValue("V_DES_DIR_EMAILS"));
                ((Envios) entidad).setbNomOblig(Funciones.stringToBoolean(attributes.getValue("B_NOM_OBLIG")));
                ((Envios) entidad).setbNomPinOblig(Funciones.stringToBoolean(attributes.getValue("B_NOM_PIN_OBLIG")));
                ((Envios) entidad).setbDniPinOblig(Funciones.stringToBoolean(attributes.getValue("B_DNI_PIN_OBLIG")));
            }
        } else if (localName.equals("ENVIOS_USU")) {
            // ENVIOS_USU is filled completely in every mode. It reads the same columns as ENVIOS
            // plus V_COD_USU_ALTA_EST, but not B_DIR_DES_MOD_DES, which ENVIOS reads.
            entidad = new EnviosUsu();

            ((EnviosUsu) entidad).setbAcuse(Funciones.stringToBoolean(attributes.getValue("B_ACUSE")));
            ((EnviosUsu) entidad).setbGestDes(Funciones.stringToBoolean(attributes.getValue("B_GEST_DES")));
            ((EnviosUsu) entidad).setbRetorno(Funciones.stringToBoolean(attributes.getValue("B_RETORNO")));
            ((EnviosUsu) entidad).setbSabado(Funciones.stringToBoolean(attributes.getValue("B_SABADO")));
            ((EnviosUsu) entidad).setdFecEntr(attributes.getValue("D_FEC_ENTR"));
            ((EnviosUsu) entidad).setdFecHoraAsigRep(attributes.getValue("D_FEC_HORA_ASIG_REP"));
            ((EnviosUsu) entidad).setdFecha(attributes.getValue("D_FECHA"));
            ((EnviosUsu) entidad).setfAnticipo(Funciones.stringToFloat(attributes.getValue("F_ANTICIPO")));
            ((EnviosUsu) entidad).setfCobCli(Funciones.stringToFloat(attributes.getValue("F_COB_CLI")));
            ((EnviosUsu) entidad).setfPeso(Funciones.stringToFloat(attributes.getValue("F_PESO")));
            ((EnviosUsu) entidad).setfPorteDeb(Funciones.stringToFloat(attributes.getValue("F_PORTE_DEB")));
            ((EnviosUsu) entidad).setfReembolso(Funciones.stringToFloat(attributes.getValue("F_REEMBOLSO")));
            ((EnviosUsu) entidad).setiBul(Funciones.stringToInt(attributes.getValue("I_BUL")));
            ((EnviosUsu) entidad).setuGuid(attributes.getValue(EnviosUsu.U_GUID));
            ((EnviosUsu) entidad).setuGuidEnvInc(attributes.getValue("U_GUID_ENV_INC"));
            ((EnviosUsu) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnviosUsu) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnviosUsu) entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
            ((EnviosUsu) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnviosUsu) entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
            ((EnviosUsu) entidad).setvCodCliDep(attributes.getValue("V_COD_CLI_DEP"));
            ((EnviosUsu) entidad).setvCodSalRuta(attributes.getValue("V_COD_SAL_RUTA"));
            ((EnviosUsu) entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
            ((EnviosUsu) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
            ((EnviosUsu) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            ((EnviosUsu) entidad).setvCpDes(attributes.getValue("V_CP_DES"));
            ((EnviosUsu) entidad).setvCpOri(attributes.getValue("V_CP_ORI"));
            ((EnviosUsu) entidad).setvDesSalRuta(attributes.getValue("V_DES_SAL_RUTA"));
            ((EnviosUsu) entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
            ((EnviosUsu) entidad).setvDirDes(attributes.getValue("V_DIR_DES"));
            ((EnviosUsu) entidad).setvDirOri(attributes.getValue("V_DIR_ORI"));
            ((EnviosUsu) entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
            ((EnviosUsu) entidad).setvNomCliDep(attributes.getValue("V_NOM_CLI_DEP"));
            ((EnviosUsu) entidad).setvNomDes(attributes.getValue("V_NOM_DES"));
            ((EnviosUsu) entidad).setvNomOri(attributes.getValue("V_NOM_ORI"));
            ((EnviosUsu) entidad).setvNumDes(attributes.getValue("V_NUM_DES"));
            ((EnviosUsu) entidad).setvNumOri(attributes.getValue("V_NUM_ORI"));
            ((EnviosUsu) entidad).setvObs(attributes.getValue("V_OBS"));
            ((EnviosUsu) entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
            ((EnviosUsu) entidad).setvPisoDes(attributes.getValue("V_PISO_DES"));
            ((EnviosUsu) entidad).setvPisoOri(attributes.getValue("V_PISO_ORI"));
            ((EnviosUsu) entidad).setvPobDes(attributes.getValue("V_POB_DES"));
            ((EnviosUsu) entidad).setvPobOri(attributes.getValue("V_POB_ORI"));
            ((EnviosUsu) entidad).setvTipoViaDes(attributes.getValue("V_TIPO_VIA_DES"));
            ((EnviosUsu) entidad).setvTipoViaOri(attributes.getValue("V_TIPO_VIA_ORI"));
            ((EnviosUsu) entidad).setvTlfDes(attributes.getValue("V_TLF_DES"));
            ((EnviosUsu) entidad).setvTlfOri(attributes.getValue("V_TLF_ORI"));
            ((EnviosUsu) entidad).setvMensEntrPda(attributes.getValue("V_MENS_ENTR_PDA"));
            ((EnviosUsu) entidad).setvHorario(attributes.getValue("V_HORARIO"));
            ((EnviosUsu) entidad).setbFirmaOblig(Funciones.stringToBoolean(attributes.getValue("B_FIRMA_OBLIG")));
            ((EnviosUsu) entidad).setbDniOblig(Funciones.stringToBoolean(attributes.getValue("B_DNI_OBLIG")));
            ((EnviosUsu) entidad).setbPermiteInciRep(Funciones.stringToBoolean(attributes.getValue("B_PERMITE_INCI_REP")));
            ((EnviosUsu) entidad).setbValidaDni(Funciones.stringToBoolean(attributes.getValue("B_VALIDA_DNI")));
            ((EnviosUsu) entidad).setvCampo3(attributes.getValue("V_CAMPO_3"));
            ((EnviosUsu) entidad).setvMensEntrMov(attributes.getValue("V_MENS_ENTR_MOV"));
            ((EnviosUsu) entidad).setbEntrBuzonCli(Funciones.stringToBoolean(attributes.getValue("B_ENTR_BUZON_CLI")));
            ((EnviosUsu) entidad).setbEntrBuzonCliDep(Funciones.stringToBoolean(attributes.getValue("B_ENTR_BUZON_CLI_DEP")));
            ((EnviosUsu) entidad).setbTodosBultosLeidos(Funciones.stringToBoolean(attributes.getValue("B_TODOS_BULTOS_LEIDOS")));
            ((EnviosUsu) entidad).setvRef(attributes.getValue("V_REF"));
            ((EnviosUsu) entidad).setvRef2(attributes.getValue("V_REF_2"));
            ((EnviosUsu) entidad).setvRef3(attributes.getValue("V_REF_3"));
            ((EnviosUsu) entidad).setiBultosLeidos(Funciones.stringToInt(attributes.getValue("I_BULTOS_LEIDOS")));
            ((EnviosUsu) entidad).setvFranjaHoraria(attributes.getValue("V_FRANJA_HORARIA"));
            ((EnviosUsu) entidad).setvPinDni(attributes.getValue("V_PIN_DNI"));
            ((EnviosUsu) entidad).setbPinOblig(Funciones.stringToBoolean(attributes.getValue("B_PIN_OBLIG")));
            ((EnviosUsu) entidad).setvCodUsuAltaEst(attributes.getValue("V_COD_USU_ALTA_EST"));
            ((EnviosUsu) entidad).setbNomDniOblig(Funciones.stringToBoolean(attributes.getValue("B_NOM_DNI_OBLIG")));
            ((EnviosUsu) entidad).setvCodPudo(attributes.getValue("V_COD_PUDO"));
            ((EnviosUsu) entidad).setvIdPudo(attributes.getValue("V_ID_PUDO"));
            ((EnviosUsu) entidad).setvDesDirEmails(attributes.getValue("V_DES_DIR_EMAILS"));
            ((EnviosUsu) entidad).setbNomOblig(Funciones.stringToBoolean(attributes.getValue("B_NOM_OBLIG")));
            ((EnviosUsu) entidad).setbNomPinOblig(Funciones.stringToBoolean(attributes.getValue("B_NOM_PIN_OBLIG")));
            ((EnviosUsu) entidad).setbDniPinOblig(Funciones.stringToBoolean(attributes.getValue("B_DNI_PIN_OBLIG")));
        } else if (localName.equals("RECOGIDAS")) {
            // RECOGIDAS follow the ENVIOS pattern: GUID always, the remaining columns only in
            // update mode, with I_NUM_DES and I_BUL converted to integers.
            entidad = new Recogidas();
            ((Recogidas) entidad).setuGuid(attributes.getValue(Recogidas.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((Recogidas) entidad).setbAutKm(Funciones.stringToBoolean(attributes.getValue("B_AUT_KM")));
                ((Recogidas) entidad).setbSabado(Funciones.stringToBoolean(attributes.getValue("B_SABADO")));
                ((Recogidas) entidad).setdFecHoraAlta(attributes.getValue("D_FEC_HORA_ALTA"));
                ((Recogidas) entidad).setdFecRec(attributes.getValue("D_FEC_REC"));
                ((Recogidas) entidad).setfAnticipo(Funciones.stringToFloat(attributes.getValue("F_ANTICIPO")));
                ((Recogidas) entidad).setfPeso(Funciones.stringToFloat(attributes.getValue("F_PESO")));
                ((Recogidas) entidad).setfValor(Funciones.stringToFloat(attributes.getValue("F_VALOR")));
                ((Recogidas) entidad).setiBul(Funciones.stringToInt(attributes.getValue("I_BUL")));
                ((Recogidas) entidad).setuGuidRecInc(attributes.getValue("U_GUID_REC_INC"));
                ((Recogidas) entidad).setvCod(attributes.getValue("V_COD"));
                ((Recogidas) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
                ((Recogidas) entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
                ((Recogidas) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
                ((Recogidas) entidad).setvCodAgeSol(attributes.getValue("V_COD_AGE_SOL"));
                ((Recogidas) entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
                ((Recogidas) entidad).setvCodRep(attributes.getValue("V_COD_REP"));
                ((Recogidas) entidad).setvCodTipoEst(attributes.getValue("V_COD_TIPO_EST"));
                ((Recogidas) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
                ((Recogidas) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
                ((Recogidas) entidad).setvCodVeh(attributes.getValue("V_COD_VEH"));
                ((Recogidas) entidad).setvCpDes(attributes.getValue("V_CP_DES"));
                ((Recogidas) entidad).setvCpOri(attributes.getValue("V_CP_ORI"));
                ((Recogidas) entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
                ((Recogidas) entidad).setvDesVeh(attributes.getValue("V_DES_VEH"));
                ((Recogidas) entidad).setvDirDes(attributes.getValue("V_DIR_DES"));
                ((Recogidas) entidad).setvDirOri(attributes.getValue("V_DIR_ORI"));
                ((Recogidas) entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
                ((Recogidas) entidad).setvNomDes(attributes.getValue("V_NOM_DES"));
                ((Recogidas) entidad).setvNomOri(attributes.getValue("V_NOM_ORI"));
                ((Recogidas) entidad).setvNomRep(attributes.getValue("V_NOM_REP"));
                ((Recogidas) entidad).setvNumDes(attributes.getValue("V_NUM_DES"));
                ((Recogidas) entidad).setvNumOri(attributes.getValue("V_NUM_ORI"));
                ((Recogidas) entidad).setvObs(attributes.getValue("V_OBS"));
                ((Recogidas) entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
                ((Recogidas) entidad).setvPisoDes(attributes.getValue("V_PISO_DES"));
                ((Recogidas) entidad).setvPisoOri(attributes.getValue("V_PISO_ORI"));
                ((Recogidas) entidad).setvPobDes(attributes.getValue("V_POB_DES"));
                ((Recogidas) entidad).setvPobOri(attributes.getValue("V_POB_ORI"));
                ((Recogidas) entidad).setvTipoViaDes(attributes.getValue("V_TIPO_VIA_DES"));
                ((Recogidas) entidad).setvTipoViaOri(attributes.getValue("V_TIPO_VIA_ORI"));
                ((Recogidas) entidad).setvTlfDes(attributes.getValue("V_TLF_DES"));
                ((Recogidas) entidad).setvTlfOri(attributes.getValue("V_TLF_ORI"));
                ((Recogidas) entidad).setvHorario(attributes.getValue("V_HORARIO"));
                ((Recogidas) entidad).setiNumDes(Funciones.stringToInt(attributes.getValue("I_NUM_DES")));
                ((Recogidas) entidad).setvRef(attributes.getValue("V_REF"));
                ((Recogidas) entidad).setbPermiteInciRep(Funciones.stringToBoolean(attributes.getValue("B_PERMITE_INCI_REP")));
                ((Recogidas) entidad).setvCodEnv(attributes.getValue("V_COD_ENV"));
                ((Recogidas) entidad).setvCodEnvOri(attributes.getValue("V_COD_ENV_ORI"));
                ((Recogidas) entidad).setvPinDni(attributes.getValue("V_PIN_DNI"));
                ((Recogidas) entidad).setbPinOblig(Funciones.stringToBoolean(attributes.getValue("B_PIN_OBLIG")));
                ((Recogidas) entidad).setbDniOblig(Funciones.stringToBoolean(attributes.getValue("B_DNI_OBLIG")));
                ((Recogidas) entidad).setbValidaDni(Funciones.stringToBoolean(attributes.getValue("B_VALIDA_DNI")));
                ((Recogidas) entidad).setdFecHoraAsigRep(attributes.getValue("D_FEC_HORA_ASIG_REP"));
                ((Recogidas) entidad).setbNomDniOblig(Funciones.stringToBoolean(attributes.getValue("B_NOM_DNI_OBLIG")));
                ((Recogidas) entidad).setvCodPudo(attributes.getValue("V_COD_PUDO"));
                ((Recogidas) entidad).setvIdPudo(attributes.getValue("V_ID_PUDO"));
                ((Recogidas) entidad).setvRemDirEmails(attributes.getValue("V_REM_DIR_EMAILS"));
                ((Recogidas) entidad).setbPermRecRef(Funciones.stringToBoolean(attributes.getValue("B_PERM_REC_REF")));
            }
        } else if (localName.equals("SINC_ENTREGA_ENVIOS")) {
            // Each SINC_* element carries only a GUID, so the queued entity is identified by its
            // class and key alone, in either mode.
            entidad = new SincEntregaEnvios();
            ((SincEntregaEnvios) entidad).setuGuid(attributes.getValue(SincEntregaEnvios.U_GUID));
        } else if (localName.equals("SINC_ENTREGA_ENVIOS_USU")) {
            entidad = new SincEntregaEnviosUsu();
            ((SincEntregaEnviosUsu) entidad).setuGuid(attributes.getValue(SincEntregaEnviosUsu.U_GUID));
        } else if (localName.equals("SINC_ENTREGA_ENVIOS_PARCIAL")) {
            entidad = new SincEntregaEnviosParcial();
            ((SincEntregaEnviosParcial) entidad).setuGuid(attributes.getValue(SincEntregaEnviosParcial.U_GUID));
        } else if (localName.equals("SINC_ENVIOS_INCIDENCIA")) {
            entidad = new SincEnviosIncidencia();
            ((SincEnviosIncidencia) entidad).setuGuid(attributes.getValue(SincEnviosIncidencia.U_GUID));
        } else if (localName.equals("SINC_RECOGIDAS_LEIDAS")) {
            entidad = new SincRecogidasLeidas();
            ((SincRecogidasLeidas) entidad).setuGuid(attributes.getValue(SincRecogidasLeidas.U_GUID));
        } else if (localName.equals("SINC_RECOGIDAS_REALIZADAS")) {
            entidad = new SincRecogidasRealizadas();
            ((SincRecogidasRealizadas) entidad).setuGuid(attributes.getValue(SincRecogidasRealizadas.U_GUID));
        } else if (localName.equals("SINC_RECOGIDAS_INCIDENCIA")) {
            entidad = new SincRecogidasIncidencia();
            ((SincRecogidasIncidencia) entidad).setuGuid(attributes.getValue(SincRecogidasIncidencia.U_GUID));
        } else if (localName.equals("SINC_DOC_CAP")) {
            entidad = new SincDocCap();
            ((SincDocCap) entidad).setuGuid(attributes.getValue(SincDocCap.U_GUID));
        } else if (localName.equals("SINC_COMPROBANTES")) {
            entidad = new SincComprobantes();
            ((SincComprobantes) entidad).setuGuid(attributes.getValue(SincComprobantes.U_GUID));
        } else if (localName.equals("SINC_DOC_CAP_REC")) {
            entidad = new SincDocCapRec();
            ((SincDocCapRec) entidad).setuGuid(attributes.getValue(SincDocCapRec.U_GUID));
        } else if (localName.equals("SINC_FIRMAS")) {
            entidad = new SincFirmas();
            ((SincFirmas) entidad).setuGuid(attributes.getValue(SincFirmas.U_GUID));
        } else if (localName.equals("SINC_FIRMAS_REC")) {
            entidad = new SincFirmasRec();
            ((SincFirmasRec) entidad).setuGuid(attributes.getValue(SincFirmasRec.U_GUID));
        } else if (localName.equals("SINC_MENSAJES_LEIDOS")) {
            entidad = new SincMensajesLeidos();
            ((SincMensajesLeidos) entidad).setuGuid(attributes.getValue(SincMensajesLeidos.U_GUID));
        } else if (localName.equals("SERV_URB")) {
            // Urban services are read completely in every mode, including delivery details and the
            // acceptance flag. I_ID and I_TOTAL are read as integers and F_KMS as a float.
            entidad = new ServUrbanos();
            ((ServUrbanos) entidad).setuGuid(attributes.getValue(ServUrbanos.U_GUID));
            ((ServUrbanos) entidad).setvCodAge(attributes.getValue("V_COD_AGE"));
            ((ServUrbanos) entidad).setvCodServ(attributes.getValue("V_COD_SERV"));
            ((ServUrbanos) entidad).setiId(Funciones.stringToInt(attributes.getValue("I_ID")));
            ((ServUrbanos) entidad).setiTotal(Funciones.stringToInt(attributes.getValue("I_TOTAL")));
            ((ServUrbanos) entidad).setvEmpresa(attributes.getValue("V_EMPRESA"));
            ((ServUrbanos) entidad).setvDir(attributes.getValue("V_DIR"));
            ((ServUrbanos) entidad).setvTipoVia(attributes.getValue("V_TIPO_VIA"));
            ((ServUrbanos) entidad).setvNum(attributes.getValue("V_NUM"));
            ((ServUrbanos) entidad).setvPiso(attributes.getValue("V_PISO"));
            ((ServUrbanos) entidad).setvPob(attributes.getValue("V_POB"));
            ((ServUrbanos) entidad).setvPersContacto(attributes.getValue("V_PERS_CONTACTO"));
            ((ServUrbanos) entidad).setvTlf(attributes.getValue("V_TLF"));
            ((ServUrbanos) entidad).setfKms(Funciones.stringToFloat(attributes.getValue("F_KMS")));
            ((ServUrbanos) entidad).setdFecHoraAlta(attributes.getValue("D_FEC_HORA_ALTA"));
            ((ServUrbanos) entidad).setvCodUsuAlta(attributes.getValue("V_COD_USU_ALTA"));
            ((ServUrbanos) entidad).setvCodCliAlta(attributes.getValue("V_COD_CLI_ALTA"));
            ((ServUrbanos) entidad).setvCodCliDepAlta(attributes.getValue("V_COD_CLI_DEP_ALTA"));
            ((ServUrbanos) entidad).setvCodRep(attributes.getValue("V_COD_REP"));
            ((ServUrbanos) entidad).setvObs(attributes.getValue("V_OBS"));
            ((ServUrbanos) entidad).setvCp(attributes.getValue("V_CP"));
            ((ServUrbanos) entidad).setvObsInci(attributes.getValue("V_OBS_INCI"));
            ((ServUrbanos) entidad).setvNomEntr(attributes.getValue("V_NOM_ENTR"));
            ((ServUrbanos) entidad).setvDniEntr(attributes.getValue("V_DNI_ENTR"));
            ((ServUrbanos) entidad).setdFecHoraEntr(attributes.getValue("D_FEC_HORA_ENTR"));
            ((ServUrbanos) entidad).setvObsEntr(attributes.getValue("V_OBS_ENTR"));
            ((ServUrbanos) entidad).setbAceptadoRep(Funciones.stringToBoolean(attributes.getValue("B_ACEPTADO_REP")));
            ((ServUrbanos) entidad).setvCodPrior(attributes.getValue("V_COD_PRIOR"));
            ((ServUrbanos) entidad).setvDesPrior(attributes.getValue("V_DES_PRIOR"));
            ((ServUrbanos) entidad).setvCodCli(attributes.getValue("V_COD_CLI"));
            ((ServUrbanos) entidad).setvCodCliDep(attributes.getValue("V_COD_CLI_DEP"));
            ((ServUrbanos) entidad).setvNomCli(attributes.getValue("V_NOM_CLI"));
            ((ServUrbanos) entidad).setvNomCliDep(attributes.getValue("V_NOM_CLI_DEP"));
            ((ServUrbanos) entidad).setuGuidServ(attributes.getValue("U_GUID_SERV"));
            ((ServUrbanos) entidad).setvNomComprServ(attributes.getValue("V_NOM_COMPR_SERV"));
            ((ServUrbanos) entidad).setvDniComprServ(attributes.getValue("V_DNI_COMPR_SERV"));
            ((ServUrbanos) entidad).setvCodVeh(attributes.getValue("V_COD_VEH"));
        } else if (localName.equals("SINC_ENTREGA_SERV_URB")) {
            entidad = new SincEntregaServUrb();
            ((SincEntregaServUrb) entidad).setuGuid(attributes.getValue(SincEntregaServUrb.U_GUID));
        } else if (localName.equals("SINC_ACEPTA_SERV_URB")) {
            entidad = new SincAceptaServUrb();
            ((SincAceptaServUrb) entidad).setuGuid(attributes.getValue(SincAceptaServUrb.U_GUID));
        } else if (localName.equals("SINC_FIRMAS_SERV_URB")) {
            entidad = new SincFirmasServUrb();
            ((SincFirmasServUrb) entidad).setuGuid(attributes.getValue(SincFirmasServUrb.U_GUID));
        } else if (localName.equals("PUNTO_LECT")) {
            // PUNTO_LECT rows are read in full in every mode, with four boolean flags.
            entidad = new PuntoLec();
            ((PuntoLec) entidad).setuGuid(attributes.getValue(PuntoLec.U_GUID));
            ((PuntoLec) entidad).setvCod(attributes.getValue("V_COD"));
            ((PuntoLec) entidad).setvDes(attributes.getValue("V_DES"));
            ((PuntoLec) entidad).setbActivo(Funciones.stringToBoolean(attributes.getValue("B_ACTIVO")));
            ((PuntoLec) entidad).setbSoloAdmin(Funciones.stringToBoolean(attributes.getValue("B_SOLO_ADMIN")));
            ((PuntoLec) entidad).setbTracking(Funciones.stringToBoolean(attributes.getValue("B_TRACKING")));
            ((PuntoLec) entidad).setbMovilidad(Funciones.stringToBoolean(attributes.getValue("B_MOVILIDAD")));
            ((PuntoLec) entidad).setvCodGrupo(attributes.getValue("V_COD_GRUPO"));
            ((PuntoLec) entidad).setvTipo(attributes.getValue("V_TIPO"));
        } else if (localName.equals("PUNTO_LECT_RUTA_ENC")) {
            // PUNTO_LECT_RUTA_ENC builds a RutaEnc entity: only the GUID in delete mode, and the
            // point code and V_RUTA_ENC as well in update mode.
            entidad = new RutaEnc();
            ((RutaEnc) entidad).setuGuid(attributes.getValue(RutaEnc.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((RutaEnc) entidad).setvCodPunLec(attributes.getValue("V_COD_PUN_LEC"));
                ((RutaEnc) entidad).setvRutaEnc(attributes.getValue("V_RUTA_ENC"));
            }
        } else if (localName.equals("RESUMEN_TRAZAS")) {
            // the summary container itself carries no data
        } else if (localName.equals("ERROR")) {
            // ERROR elements go into the summary list, not the entity queues, and entidad is left
            // as it was. COD_ERROR is converted with stringToInt.
            if (resumenTrazas != null) {
                ErroresTrazas errorTraza = new ErroresTrazas(attributes.getValue("LECTURA"), Funciones.stringToInt(attributes.getValue("COD_ERROR")));
                resumenTrazas.getListaErrores().add(errorTraza);
            }
        } else if (localName.equals("FALTA")) {
            if (resumenTrazas != null) {
                // Each FALTA records an ENVIO value together with its LEIDOS and TOTAL counts as
                // integers.
                FaltasTrazas faltaTraza = new FaltasTrazas(attributes.getValue("ENVIO"), Funciones.stringToInt(attributes.getValue("LEIDOS")), Funciones.stringToInt(attributes.getValue("TOTAL")));
                resumenTrazas.getListaFaltas().add(faltaTraza);
            }
        } else if (localName.equals("SINC_GRABA_TRAZA_ENVIO")) {
            // SINC_GRABA_TRAZA_ENVIO and SINC_ASIGNA_REP_ENVIO are further GUID-only
            // acknowledgements.
            entidad = new SincGrabaTrazaEnvio();
            ((SincGrabaTrazaEnvio) entidad).setuGuid(attributes.getValue(SincGrabaTrazaEnvio.U_GUID));
        } else if (localName.equals("SINC_ASIGNA_REP_ENVIO")) {
            entidad = new SincAsignaRepEnvio();
            ((SincAsignaRepEnvio) entidad).setuGuid(attributes.getValue(SincAsignaRepEnvio.U_GUID));
        } else if (localName.equals("REPARTIDORES")) {
            // REPARTIDORES rows are read completely in every mode, with B_ACTIVO as a boolean.
            entidad = new Repartidores();
            ((Repartidores) entidad).setuGuid(attributes.getValue(Repartidores.U_GUID));
            ((Repartidores) entidad).setvCod(attributes.getValue("V_COD"));
            ((Repartidores) entidad).setvNom(attributes.getValue("V_NOM"));
            ((Repartidores) entidad).setbActivo(Funciones.stringToBoolean(attributes.getValue("B_ACTIVO")));
            ((Repartidores) entidad).setvTlfs(attributes.getValue("V_TLFS"));
        } else if (localName.equals("SINC_ACEPTA_SERV_URB")) {
            entidad = new SincAceptaServUrb();
            ((SincAceptaServUrb) entidad).setuGuid(attributes.getValue(SincAceptaServUrb.U_GUID));
        } else if (localName.equals("SINC_REASIGNA_REP_SERV_URB")) {
            entidad = new SincReasignaRepServUrb();
            ((SincReasignaRepServUrb) entidad).setuGuid(attributes.getValue(SincReasignaRepServUrb.U_GUID));
        } else if (localName.equals("REC_DESTINOS")) {
            // REC_DESTINOS rows carry V_COD_REC and an integer I_ID next to the GUID, and are read
            // completely in every mode.
            entidad = new RecDestinos();
            ((RecDestinos) entidad).setuGuid(attributes.getValue(RecDestinos.U_GUID));

            ((RecDestinos) entidad).setvCodRec(attributes.getValue("V_COD_REC"));
            ((RecDestinos) entidad).setiId(Funciones.stringToInt(attributes.getValue("I_ID")));
            ((RecDestinos) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            ((RecDestinos) entidad).setvDir(attributes.getValue("V_DIR"));
            ((RecDestinos) entidad).setvNom(attributes.getValue("V_NOM"));
            ((RecDestinos) entidad).setvNum(attributes.getValue("V_NUM"));
            ((RecDestinos) entidad).setvPiso(attributes.getValue("V_PISO"));
            ((RecDestinos) entidad).setvPob(attributes.getValue("V_POB"));
            ((RecDestinos) entidad).setvTipoVia(attributes.getValue("V_TIPO_VIA"));
            ((RecDestinos) entidad).setvTlf(attributes.getValue("V_TLF"));
        } else if (localName.equals("SINC_FIRMAS_SERVICIOS")) {
            entidad = new SincFirmasServicios();
            ((SincFirmasServicios) entidad).setuGuid(attributes.getValue(SincFirmasServicios.U_GUID));
        } else if (localName.equals("SINC_SERV_COMPROBANTES")) {
            entidad = new SincServComprobantes();
            ((SincServComprobantes) entidad).setuGuid(attributes.getValue(SincServComprobantes.U_GUID));
        } else if (localName.equals("SERV_ARTI_CONFORME_CLI")) {
            // F_UNIDADES is parsed as a float here, while the CARGOS branch parses its own
            // F_UNIDADES with stringToInt.
            entidad = new ServArtiConformeCli();
            ((ServArtiConformeCli) entidad).setuGuid(attributes.getValue(ServArtiConformeCli.U_GUID));

            ((ServArtiConformeCli) entidad).setvCodAge(attributes.getValue("V_COD_AGE"));
            ((ServArtiConformeCli) entidad).setvCodArti(attributes.getValue("V_COD_ARTI"));
            ((ServArtiConformeCli) entidad).setvCodServ(attributes.getValue("V_COD_SERV"));
            ((ServArtiConformeCli) entidad).setfUnidades(Funciones.stringToFloat(attributes.getValue("F_UNIDADES")));
        } else if (localName.equals("SINC_SERV_ARTI_CONFORME_CLI")) {
            entidad = new SincServArtiConformeCli();
            ((SincServArtiConformeCli) entidad).setuGuid(attributes.getValue(SincServArtiConformeCli.U_GUID));
        } else if (localName.equals("VEHICULOS")) {
            // VEHICULOS rows keep ten V_COD_ARTI_n codes as text, read in every mode.
            entidad = new Vehiculos();
            ((Vehiculos) entidad).setuGuid(attributes.getValue(Vehiculos.U_GUID));
            ((Vehiculos) entidad).setvCod(attributes.getValue("V_COD"));
            ((Vehiculos) entidad).setvDes(attributes.getValue("V_DES"));
            ((Vehiculos) entidad).setvCodArti1(attributes.getValue("V_COD_ARTI_1"));
            ((Vehiculos) entidad).setvCodArti2(attributes.getValue("V_COD_ARTI_2"));
            ((Vehiculos) entidad).setvCodArti3(attributes.getValue("V_COD_ARTI_3"));
            ((Vehiculos) entidad).setvCodArti4(attributes.getValue("V_COD_ARTI_4"));
            ((Vehiculos) entidad).setvCodArti5(attributes.getValue("V_COD_ARTI_5"));
            ((Vehiculos) entidad).setvCodArti6(attributes.getValue("V_COD_ARTI_6"));
            ((Vehiculos) entidad).setvCodArti7(attributes.getValue("V_COD_ARTI_7"));
            ((Vehiculos) entidad).setvCodArti8(attributes.getValue("V_COD_ARTI_8"));
            ((Vehiculos) entidad).setvCodArti9(attributes.getValue("V_COD_ARTI_9"));
            ((Vehiculos) entidad).setvCodArti10(attributes.getValue("V_COD_ARTI_10"));
        } else if (localName.equals("LIQ_DIARIA_REP")) {
            // LIQ_DIARIA_REP reads its GUID through the literal attribute name U_GUID, and fills
            // every field in any mode, with F_PRECIO as a float.
            entidad = new LiqDiariaRep();
            ((LiqDiariaRep) entidad).setuGuid(attributes.getValue("U_GUID"));

            ((LiqDiariaRep) entidad).setvServicio(attributes.getValue("V_SERVICIO"));
            ((LiqDiariaRep) entidad).setvTipo(attributes.getValue("V_TIPO"));
            ((LiqDiariaRep) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            ((LiqDiariaRep) entidad).setvDesTipoServ(attributes.getValue("V_DES_TIPO_SERV"));
            ((LiqDiariaRep) entidad).setdFecha(attributes.getValue("D_FECHA"));
            ((LiqDiariaRep) entidad).setfPrecio(Funciones.stringToFloat(attributes.getValue("F_PRECIO")));
            ((LiqDiariaRep) entidad).setvNom(attributes.getValue("V_NOM"));
            ((LiqDiariaRep) entidad).setvDir(attributes.getValue("V_DIR"));
            ((LiqDiariaRep) entidad).setvNum(attributes.getValue("V_NUM"));
            ((LiqDiariaRep) entidad).setvPiso(attributes.getValue("V_PISO"));
            ((LiqDiariaRep) entidad).setvPob(attributes.getValue("V_POB"));
            ((LiqDiariaRep) entidad).setvCp(attributes.getValue("V_CP"));
        } else if (localName.equals("CARGOS")) {
            // CARGOS rows hold prices and taxed prices as floats, B_ANULADO as a boolean and the
            // units as an integer, linked through V_COD_ENVIO or V_COD_REC.
            entidad = new CargosRep();
            ((CargosRep) entidad).setuGuid(attributes.getValue("U_GUID"));

            ((CargosRep) entidad).setvCod(attributes.getValue("V_COD"));
            ((CargosRep) entidad).setvCodTipoCar(attributes.getValue("V_COD_TIPO_CAR"));
            ((CargosRep) entidad).setvDes(attributes.getValue("V_DES"));
            ((CargosRep) entidad).setfPrecioRep(Funciones.stringToFloat(attributes.getValue("F_PRECIO_REP")));
            ((CargosRep) entidad).setfPrecioSop(Funciones.stringToFloat(attributes.getValue("F_PRECIO_SOP")));
            ((CargosRep) entidad).setfUnidades(Funciones.stringToInt(attributes.getValue("F_UNIDADES")));
            ((CargosRep) entidad).setdFecha(attributes.getValue("D_FECHA"));
            ((CargosRep) entidad).setvCodEnvio(attributes.getValue("V_COD_ENVIO"));
            ((CargosRep) entidad).setvCodRec(attributes.getValue("V_COD_REC"));
            ((CargosRep) entidad).setfPrecioRepImp(Funciones.stringToFloat(attributes.getValue("F_PRECIO_REP_IMP")));
            ((CargosRep) entidad).setfPrecioSopImp(Funciones.stringToFloat(attributes.getValue("F_PRECIO_SOP_IMP")));
            ((CargosRep) entidad).setbAnulado(Funciones.stringToBoolean(attributes.getValue("B_ANULADO")));
        } else if (localName.equals("SINC_NUEVO_SERV_URB")) {
            // More GUID-only acknowledgement elements, handled like the SINC_* ones above.
            entidad = new SincNuevoServUrb();
            ((SincNuevoServUrb) entidad).setuGuid(attributes.getValue(SincNuevoServUrb.U_GUID));
        } else if (localName.equals("SINC_ENVIOS_REPARTO")) {
            entidad = new SincEnviosReparto();
            ((SincEnviosReparto) entidad).setuGuid(attributes.getValue(SincEnviosReparto.U_GUID));
        } else if (localName.equals("SINC_RECOGIDAS_REPARTO")) {
            entidad = new SincRecogidasReparto();
            ((SincRecogidasReparto) entidad).setuGuid(attributes.getValue(SincRecogidasReparto.U_GUID));
        } else if (localName.equals("SINC_DOC_CAP_NO_ASOC")) {
            entidad = new SincDocCapNoAsoc();
            ((SincDocCapNoAsoc) entidad).setuGuid(attributes.getValue(SincDocCapNoAsoc.U_GUID));
        } else if (localName.equals("VAR_GEN_TIPO_ACTU_TIPO_INCI")) {
            // B_NO_ENTREGAR is stored as raw text, like B_VISIBLE.
            entidad = new VarGenTipoActuTipoInci();
            ((VarGenTipoActuTipoInci) entidad).setuGuid(attributes.getValue(VarGenTipoActuTipoInci.U_GUID));
            ((VarGenTipoActuTipoInci) entidad).setbNoEntregar(attributes.getValue("B_NO_ENTREGAR"));
            ((VarGenTipoActuTipoInci) entidad).setvCodTipoActu(attributes.getValue("V_COD_TIPO_ACTU"));
            ((VarGenTipoActuTipoInci) entidad).setvCodTipoInc(attributes.getValue("V_COD_TIPO_INC"));
        } else if (localName.equals("REP_PLAN_RUTA")) {
            // Route plan stops take their key from U_GUID_SERV rather than U_GUID, and their type
            // from V_TIPO_SERV. I_ORDEN is their position as an integer.
            entidad = new RepPlanRuta();
            ((RepPlanRuta) entidad).setuGuid(attributes.getValue("U_GUID_SERV"));
            ((RepPlanRuta) entidad).setiOrden(Funciones.stringToInt(attributes.getValue("I_ORDEN")));
            ((RepPlanRuta) entidad).setvLatitud(attributes.getValue("V_LATITUD"));
            ((RepPlanRuta) entidad).setvLongitud(attributes.getValue("V_LONGITUD"));
            ((RepPlanRuta) entidad).setdFecHoraIni(attributes.getValue("D_FEC_HORA_INI"));
            ((RepPlanRuta) entidad).setdFecHoraFin(attributes.getValue("D_FEC_HORA_FIN"));
            ((RepPlanRuta) entidad).setvTipo(attributes.getValue("V_TIPO_SERV"));
        } else if (localName.equals("REP_PLAN_RUTA_COOR")) {
            // Route plan coordinates carry no GUID, only the two order numbers and a latitude and
            // longitude kept as text.
            entidad = new RepPlanRutaCoor();
            ((RepPlanRutaCoor) entidad).setiOrdenRPR(Funciones.stringToInt(attributes.getValue("I_ORDEN_RPR")));
            ((RepPlanRutaCoor) entidad).setiOrden(Funciones.stringToInt(attributes.getValue("I_ORDEN")));
            ((RepPlanRutaCoor) entidad).setvLatitud(attributes.getValue("V_LATITUD"));
            ((RepPlanRutaCoor) entidad).setvLongitud(attributes.getValue("V_LONGITUD"));
        } else if (localName.equals("REP_PLAN_RUTA_ACTU_COOR")) {
            // U_GUID_SERV must have at least 37 characters, or substring throws a
            // StringIndexOutOfBoundsException. Characters 1 to 36 become the GUID wrapped in
            // braces: for a value X followed by a 36-character GUID g, the entity gets type X and
            // GUID {g}.
            entidad = new RepPlanRutaSin();
            // The first character is the service type, followed by the GUID
            ((RepPlanRutaSin) entidad).setuGuid("{" + attributes.getValue("U_GUID_SERV").substring(1, 37) + "}");
            ((RepPlanRutaSin) entidad).setvTipoServ(attributes.getValue("U_GUID_SERV").substring(0, 1));
            ((RepPlanRutaSin) entidad).setvLatitud(attributes.getValue("V_LATITUD"));
            ((RepPlanRutaSin) entidad).setvLongitud(attributes.getValue("V_LONGITUD"));
        } else if (localName.equals("VAR_GEN_MOT_INC_REC_FALLIDA")) {
            // I_ID is stored as the raw string here, unlike the integer I_ID of REC_DESTINOS and
            // SERV_URB.
            entidad = new VarGenMotIncRecFallida();
            ((VarGenMotIncRecFallida) entidad).setuGuid(attributes.getValue(VarGenMotIncRecFallida.U_GUID));
            ((VarGenMotIncRecFallida) entidad).setiId(attributes.getValue("I_ID"));
            ((VarGenMotIncRecFallida) entidad).setvMotivo(attributes.getValue("V_MOTIVO"));
        } else if (localName.equals("VAR_GEN_DNI_NO_VALIDOS")) {
            entidad = new VarGenDNINoValidos();
            ((VarGenDNINoValidos) entidad).setuGuid(attributes.getValue(VarGenDNINoValidos.U_GUID));
            ((VarGenDNINoValidos) entidad).setDni(attributes.getValue("V_DNI"));
        } else if (localName.equals("DIAS_FIESTA")) {
            // DIAS_FIESTA rows carry only D_FECHA and no GUID.
            entidad = new DiasFiesta();
            ((DiasFiesta) entidad).setdFecha(attributes.getValue("D_FECHA"));
        } else if (localName.equals("POBLA_TRACKING")) {
            // POBLA_TRACKING rows are not queued as entities. entidad is set to null, so the next
            // endElement queues nothing, and the row goes into SQL text instead. B_BORRADO chooses
            // between the delete batch and the delete-then-insert batch.
            entidad = null;
            if (Funciones.stringToBoolean(attributes.getValue("B_BORRADO"))) {
                iContadorDelete++;
                // Batch lists are created on first use, which is why their getters can return
                // null.
                if (arrSqlDeleteBatchPoblaTracking == null)
                    arrSqlDeleteBatchPoblaTracking = new ArrayList<>();

                // Each deleted row adds a condition on both V_CP and V_COD_AGE that ends in or, so
                // any statement built here ends with that connector. For example, delete from
                // POBLA_TRACKING where (V_CP = '1' and V_COD_AGE = '2') or.
                sqlDeleteBatchPoblaTracking = sqlDeleteBatchPoblaTracking + String.format("(V_CP = '%1$s' and V_COD_AGE = '%2$s') or", escaparSql(attributes.getValue("V_CP")), escaparSql(attributes.getValue("V_COD_AGE")));

                // At 500 rows the statement is moved into the list and started again. With 1200
                // deleted rows, the list ends up with two statements of 500 conditions each, and
                // the other 200 stay in sqlDeleteBatchPoblaTracking, readable through its getter.
                if (iContadorDelete == 500) {
                    arrSqlDeleteBatchPoblaTracking.add(sqlDeleteBatchPoblaTracking);
                    sqlDeleteBatchPoblaTracking = "delete from POBLA_TRACKING where ";
                    iContadorDelete = 0;
                }
            } else {
                // A row that is not deleted produces two pieces of text: a condition that matches
                // its V_CP for any agency, and a V_CP/V_COD_AGE tuple for a multi-row insert.
                iContadorDeleteInsert++;
                if (arrSqlDeleteBatchPoblaTrackingInsert == null)
                    arrSqlDeleteBatchPoblaTrackingInsert = new ArrayList<>();
                if (arrSqlInsertBatchPoblaTrackingDelete == null)
                    arrSqlInsertBatchPoblaTrackingDelete = new ArrayList<>();

                sqlDeleteBatchPoblaTrackingInsert = sqlDeleteBatchPoblaTrackingInsert + String.format("(V_CP = '%1$s') or", escaparSql(attributes.getValue("V_CP")));
                // Insert tuples end with a comma, so an insert statement built here ends in a
                // closing parenthesis followed by a comma after its last tuple.
                sqlInsertBatchPoblaTrackingDelete = sqlInsertBatchPoblaTrackingDelete + String.format("('%1$s', '%2$s'),", escaparSql(attributes.getValue("V_CP")), escaparSql(attributes.getValue("V_COD_AGE")));

                // Both statements are flushed together at 500 rows, which keeps the delete at
                // index i in step with the insert at index i. Fewer than 500 leftover rows stay in
                // the two string fields.
                if (iContadorDeleteInsert == 500) {
                    arrSqlDeleteBatchPoblaTrackingInsert.add(sqlDeleteBatchPoblaTrackingInsert);
                    sqlDeleteBatchPoblaTrackingInsert = "delete from POBLA_TRACKING where ";

                    arrSqlInsertBatchPoblaTrackingDelete.add(sqlInsertBatchPoblaTrackingDelete);
                    sqlInsertBatchPoblaTrackingDelete = "insert into POBLA_TRACKING (V_CP, V_COD_AGE) values ";

                    iContadorDeleteInsert = 0;
                }
            }
        } else if (localName.equals("AGENCIAS")) {
            // Agencies: the GUID always; code, name, V_RUTA_ENC and the active flag only in update
            // mode.
            entidad = new Agencia();
            ((Agencia) entidad).setuGuid(attributes.getValue(Agencia.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((Agencia) entidad).setvCod(attributes.getValue("V_COD"));
                ((Agencia) entidad).setvNom(attributes.getValue("V_NOM"));
                ((Agencia) entidad).setvRutaEnc(attributes.getValue("V_RUTA_ENC"));
                ((Agencia) entidad).setbActiva(Funciones.stringToBoolean(attributes.getValue("B_ACTIVA")));
            }
        } else if (localName.equals("TIPO_SERV")) {
            // TIPO_SERV adds code, description and the priority flag in update mode.
            entidad = new TipoServ();
            ((TipoServ) entidad).setuGuid(attributes.getValue(TipoServ.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((TipoServ) entidad).setvCod(attributes.getValue("V_COD"));
                ((TipoServ) entidad).setvDes(attributes.getValue("V_DES"));
                ((TipoServ) entidad).setbPrioritario(Funciones.stringToBoolean(attributes.getValue("B_PRIORITARIO")));
            }
        } else if (localName.equals("RUTAS_DISTRIBUCION")) {
            // RUTAS_DISTRIBUCION also carries the group code, the group description and the
            // reading-point code in update mode.
            entidad = new RutaDistribucion();
            ((RutaDistribucion) entidad).setuGuid(attributes.getValue(RutaDistribucion.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((RutaDistribucion) entidad).setvCod(attributes.getValue("V_COD"));
                ((RutaDistribucion) entidad).setvDes(attributes.getValue("V_DES"));
                ((RutaDistribucion) entidad).setVDes2(attributes.getValue("V_DES_2"));
                ((RutaDistribucion) entidad).setvCodGrupoRutaDis(attributes.getValue("V_COD_GRUPO_RUTA_DIS"));
                ((RutaDistribucion) entidad).setvDesGrupoRutaDis(attributes.getValue("V_DES_GRUPO_RUTA_DIS"));
                ((RutaDistribucion) entidad).setvCodPunLec(attributes.getValue("V_COD_PUN_LEC"));
            }
        } else if (localName.equals("RUTAS_DIS_CP")) {
            // Each RUTAS_DIS_CP row ties a route code to the V_CP_INI to V_CP_FIN range in update
            // mode.
            entidad = new RutaDisCp();
            ((RutaDisCp) entidad).setuGuid(attributes.getValue(RutaDisCp.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((RutaDisCp) entidad).setvCodRutDis(attributes.getValue("V_COD_RUT_DIS"));
                ((RutaDisCp) entidad).setvCpIni(attributes.getValue("V_CP_INI"));
                ((RutaDisCp) entidad).setvCpFin(attributes.getValue("V_CP_FIN"));
            }
        } else if (localName.equals("RUTAS_DIS_TIPO_SERV")) {
            // RUTAS_DIS_TIPO_SERV links a route code to a service type code in update mode.
            entidad = new RutaDisTipoServ();
            ((RutaDisTipoServ) entidad).setuGuid(attributes.getValue(RutaDisTipoServ.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((RutaDisTipoServ) entidad).setvCodRutDis(attributes.getValue("V_COD_RUT_DIS"));
                ((RutaDisTipoServ) entidad).setvCodTipoServ(attributes.getValue("V_COD_TIPO_SERV"));
            }
        } else if (localName.equals("ENVIOS_RUTA_DIS_NO_ASIGNABLES")) {
            // This entity gets no GUID. In update mode it holds V_COD_AGE_CARGO and V_ALBARAN and
            // is stamped with today's date using a four-digit year. In delete mode it is queued
            // with no field set.
            entidad = new RutaDisEnvNoAsig();
            if (modo == MODO_ACTUALIZACION) {
                ((RutaDisEnvNoAsig) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
                ((RutaDisEnvNoAsig) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
                ((RutaDisEnvNoAsig) entidad).setdFecha(Funciones.dateToString(Funciones.getFechaHoy(), "dd/MM/yyyy"));
            }
        } else if (localName.equals("ENV_PREASIGNACIONES")) {
            // Preassignments read in update mode start with the assigned flag set to false.
            entidad = new EnvPreasignados();
            ((EnvPreasignados) entidad).setuGuid(attributes.getValue(EnvPreasignados.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((EnvPreasignados) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
                ((EnvPreasignados) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
                ((EnvPreasignados) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
                ((EnvPreasignados) entidad).setvCodRutaDis(attributes.getValue("V_COD_RUTA_DIS"));
                ((EnvPreasignados) entidad).setBoAsignado(false);
            }
        } else if (localName.equals("SINC_PRE_ASIGNA_REP_ENVIO")) {
            entidad = new SincPreAsignaRepEnvio();
            ((SincPreAsignaRepEnvio) entidad).setuGuid(attributes.getValue(SincPreAsignaRepEnvio.U_GUID));
        } else if (localName.equals("AGE_ZONAS_DISTRIBUCION")) {
            // The GUID attribute name comes from Agencia.U_GUID. Only V_COD_AGE_DES and V_ZONA
            // depend on update mode.
            entidad = new AgeZonaDistribucion();
            ((AgeZonaDistribucion) entidad).setuGuid(attributes.getValue(Agencia.U_GUID));
            if (modo == MODO_ACTUALIZACION) {
                ((AgeZonaDistribucion) entidad).setvCodAgeDes(attributes.getValue("V_COD_AGE_DES"));
                ((AgeZonaDistribucion) entidad).setvZona(attributes.getValue("V_ZONA"));
            }
        } else if (localName.equals("SINC_CONTROL_KILOS")) {
            entidad = new SincControlKilos();
            ((SincControlKilos) entidad).setuGuid(attributes.getValue(SincControlKilos.U_GUID));
        } else if (localName.equals("SIS_ENVIO_LOG")) {
            // SIS_ENVIO_LOG is a command, not a record: it mails the log file for a given day and
            // never sets entidad.
            LogManager.getInstance().logInfo("Envio automático LOG por email...");

            final Configuracion cfg;
            // The static activity reference supplies the context for Configuracion and for the
            // mail step.
            final Activity activity = DinaActivity.dinaActivityStatic;
            cfg = new Configuracion(activity);
            // The GUID is captured in a final local so that the background thread can register the
            // send against it later.
            final String strGuidEnvLog = attributes.getValue(SincEnvioLog.U_GUID);
            // D_FECHA_LOG arrives as month/day/year and is rewritten as day_month_year to match
            // the log file name built next.
            String fechaLog = Funciones.dateToString(Funciones.stringToDate(attributes.getValue("D_FECHA_LOG"), "MM/dd/yyyy"), "dd_MM_yyyy");
            final File logFile = new File(new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"), "log"), fechaLog + "_IxmeDorTrack&Delivery.log");
            // A thread is started only when the file exists. Parsing carries on at once without
            // waiting for it.
            if (logFile.exists()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The mail is sent first and the send is recorded afterwards on the same
                        // thread, so if enviarLogsEmail throws, registraEnvioLog is not reached.
                        Funciones.enviarLogsEmail(activity, cfg.getAgencia(), cfg.getUsuario(), logFile);
                        SincEnvioLog.registraEnvioLog(activity, cfg, strGuidEnvLog);
                    }
                });
                thread.start();
            } else {
                // When the file is missing, only an error is logged and no send is registered.
                LogManager.getInstance().logError("No se ha encuentra el archivo LOG fecha: " + fechaLog);
            }
        } else if (localName.equals("SINC_ENVIO_LOG")) {
            // SINC_ENVIO_LOG is the separate GUID-only acknowledgement entity.
            entidad = new SincEnvioLog();
            ((SincEnvioLog) entidad).setuGuid(attributes.getValue(SincEnvioLog.U_GUID));
        } else if (localName.equals("CIERRE_CARGAS")) {
            // CIERRE_CARGAS rows are read completely in every mode, with their GUID taken from the
            // literal U_GUID attribute.
            entidad = new CierreCarga();
            ((CierreCarga) entidad).setvCodAge(attributes.getValue("V_COD_AGE"));
            ((CierreCarga) entidad).setdFecha(attributes.getValue("D_FECHA"));
            ((CierreCarga) entidad).setdFechaHoraAlta(attributes.getValue("D_FEC_HORA_ALTA"));
            ((CierreCarga) entidad).setvCodUsuAlta(attributes.getValue("V_COD_USU_ALTA"));
            ((CierreCarga) entidad).setuGuid(attributes.getValue("U_GUID"));
            ((CierreCarga) entidad).setvError(Funciones.isNull(attributes.getValue("V_ERROR"), ""));
        } else if (localName.equals("ERROR_SINC")) {
            // ERROR_SINC shows a message instead of queuing anything. It relies on
            // DinaActivity.dinaActivityStatic for both the string resources and the UI thread.
            final Activity activity = DinaActivity.dinaActivityStatic;
            String mensaje = attributes.getValue("MESSAGE");
            // Only the first line of MESSAGE is shown: a message first\nsecond is displayed as
            // first. A missing MESSAGE attribute gives null, and indexOf on null would throw.
            int finLinea = mensaje.indexOf("\n");
            String mensajeCorto = finLinea >= 0 ? mensaje.substring(0, finLinea) : mensaje;
            // The short message fills the placeholder of the error_sincronizacion string resource,
            // formatted with the device locale.
            final String finalStrMsgError = String.format(Locale.getDefault(), activity.getResources().getString(R.string.error_sincronizacion), mensajeCorto);
            // Android views and toasts must be shown from the UI thread, so the display is posted
            // there while parsing continues.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FuncionesAndroid.mostrarMensajeError(activity.getLayoutInflater(), new Toast(activity), finalStrMsgError, Toast.LENGTH_LONG);
                }
            });
        } else if (localName.equals("ENV_TRAZ_REP")) {
            // ENV_TRAZ_REP rows carry the two agency codes, V_ALBARAN and V_BUL, and no GUID, in
            // every mode.
            entidad = new EnvTrazRep();
            ((EnvTrazRep) entidad).setvCodAgeCargo(attributes.getValue("V_COD_AGE_CARGO"));
            ((EnvTrazRep) entidad).setvCodAgeOri(attributes.getValue("V_COD_AGE_ORI"));
            ((EnvTrazRep) entidad).setvAlbaran(attributes.getValue("V_ALBARAN"));
            ((EnvTrazRep) entidad).setvBul(attributes.getValue("V_BUL"));
        }
    }

    /**
     * Queues the pending entity when any element closes, in document order. In MODO_DEFECTO the
     * switch has no matching case, so an entity closed before the first BORRADOS or MOD is
     * discarded. Because entidad is cleared afterwards, the closing tags of containers, and of
     * elements that built no entity, add nothing.
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        // Stops characters from capturing text that follows the closing tag.
        currentElement = false;
        if (entidad != null) {
            switch (modo) {
                case MODO_ACTUALIZACION:
                    addRegModificar(entidad);
                    break;
                case MODO_BORRADO:
                    addRegBorrar(entidad);
                    break;
            }
            entidad = null;
        }
    }


    /**
     * SAX may deliver one text node in several calls. Only the first chunk after an opening tag is
     * kept, because the flag is cleared right after it, and each later opening tag can replace the
     * stored value.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentElement) {
            currentValue = new String(ch, start, length);
            currentElement = false;
        }
    }

    /**
     * Completed 500-row delete statements. The unfinished remainder is returned by
     * getSqlDeleteBatchPoblaTracking.
     */
    public List<String> getArrSqlDeleteBatchPoblaTracking() {
        return arrSqlDeleteBatchPoblaTracking;
    }

    /**
     * Entries here match getArrSqlInsertBatchPoblaTrackingDelete by index, since both were filled
     * from the same 500 rows.
     */
    public List<String> getArrSqlDeleteBatchPoblaTrackingInsert() {
        return arrSqlDeleteBatchPoblaTrackingInsert;
    }

    public List<String> getArrSqlInsertBatchPoblaTrackingDelete() {
        return arrSqlInsertBatchPoblaTrackingDelete;
    }

    /**
     * Highest version found in SIS_VERSION elements, or 0 if none was larger than the starting
     * value.
     */
    public BigInteger getMaxrvVersionSincronizado() {
        return intMaxrvVersionSincro;
    }

    /**
     * Returns the live list, so entities queued later still appear in it, until a SINCRONIZACION
     * element replaces the field.
     */
    public ArrayList<Entidad> getRegistrosPendientesBorrar() {
        return registrosPendientesBorrar;
    }

    /**
     * Replaces the list that endElement appends to. Passing null makes the next queued delete
     * throw a NullPointerException when add is called.
     */
    public void setRegistrosPendientesBorrar(ArrayList<Entidad> registrosBorrados) {
        this.registrosPendientesBorrar = registrosBorrados;
    }

    public ArrayList<Entidad> getRegistrosPendientesCambios() {
        return registrosPendientesCambios;
    }

    /**
     * Same rule as the delete list: a null list makes the next queued change throw.
     */
    public void setRegistrosPendientesCambios(ArrayList<Entidad> registrosPendientesCambios) {
        this.registrosPendientesCambios = registrosPendientesCambios;
    }

    public ResumenTrazas getResumenTrazas() {
        return resumenTrazas;
    }

    /**
     * Passing null stops ERROR and FALTA from being recorded until startDocument creates a new
     * summary.
     */
    public void setResumenTrazas(ResumenTrazas resumenTrazas) {
        this.resumenTrazas = resumenTrazas;
    }

    /**
     * Unflushed part of the delete batch: only the prefix when the row count is 0 or a multiple of
     * 500, otherwise the conditions of the last incomplete group.
     */
    public String getSqlDeleteBatchPoblaTracking() {
        return sqlDeleteBatchPoblaTracking;
    }

    /**
     * Unflushed tail of the delete statement that pairs with getSqlInsertBatchPoblaTrackingDelete.
     * Both strings always cover the same rows.
     */
    public String getSqlDeleteBatchPoblaTrackingInsert() {
        return sqlDeleteBatchPoblaTrackingInsert;
    }

    /**
     * Unflushed insert tuples. When none are pending, only the insert prefix remains.
     */
    public String getSqlInsertBatchPoblaTrackingDelete() {
        return sqlInsertBatchPoblaTrackingDelete;
    }
}
