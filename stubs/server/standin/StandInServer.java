// Stand-in for the app's SOAP server, written from the app's own callers and the contract in
// /work/shared/notes/server.md (sections 1.4-1.5, 2 and 3). JDK only, one file:
//     java stubs/server/standin/StandInServer.java <port> [data file]
// It listens on 127.0.0.1, keeps its state in memory and loads it from the data file
// (default stubs/server/datos.xml; its header comment describes the format).
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Methods: LoginMovilidad, LoginUsuMovilidad, Logout, SincFechaHora, SincPDA and the twelve
 * others of server.md sections 2.6-2.17 (ComunicaEnvPendientes ... ConsultaResumenRep), which
 * work on the same in-memory rows. Any other method gets the EROServer fault; an unknown session
 * on a non-login method the EROSession fault.
 * <p>
 * Data rows are kept per table in the data file's order. A row attribute whose name starts with
 * "_" is never sent: _REP (courier code) and _AGE (agency) give the row to one courier, _USU to
 * one office user (strCod); rows without them go to everybody, rows with an empty _REP or _USU to
 * nobody (shipments and pick-ups still to assign). _TIPO_BLOQUEO is the lock type that
 * ConsultaEstadoEnvio reports, _COD_REP of a route the courier who gets its pre-assignments.
 * PUNTO_PUDO elements are PUDO points with their code. Values "HOY", "HOY+N"/"HOY-N", optionally
 * followed by " HH:mm:ss", are sent as that day in MM/dd/yyyy HH:mm:ss.
 */
public class StandInServer {

    private static final String NS_SOAP = "http://www.w3.org/2003/05/soap-envelope";
    private static final String NS_APP = "http://tempuri.org/";
    private static final String RUTA_SOAP = "/soap";
    private static final String RUTA_APK = "/apk/IxmeDorTrackDelivery.zip";
    private static final DateTimeFormatter FORMATO_FECHA = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.ROOT);
    private static final DateTimeFormatter FORMATO_FECHA_HORA = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss", Locale.ROOT);
    private static final DateTimeFormatter FORMATO_SERVIDOR = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
    private static final Pattern HOY = Pattern.compile("HOY([+-]\\d+)?( \\d{2}:\\d{2}:\\d{2})?");
    /** "name": "text" or "name": true/false/number/null, inside a JSON object. */
    private static final Pattern PAR_JSON = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,\\s}]+))");

    /** Natural key of each table (its primary key in the app); the same key keeps the same U_GUID. Others: U_GUID. */
    private static final Map<String, String[]> CLAVES = new HashMap<>();
    /** Values given to a row that lacks them (every numeric/boolean the app reads). "@X" = value of VAR_GEN X. */
    private static final Map<String, String[]> DEFECTOS = new HashMap<>();
    /** Received nodes that the app deletes when they come back in BORRADOS (server.md 2.5.5). */
    private static final Set<String> CON_ACUSE = new HashSet<>(Arrays.asList(
            "SINC_ENTREGA_ENVIOS", "SINC_ENTREGA_ENVIOS_USU", "SINC_ENTREGA_ENVIOS_PARCIAL", "SINC_RECOGIDAS_LEIDAS",
            "SINC_RECOGIDAS_INCIDENCIA", "SINC_RECOGIDAS_REALIZADAS", "SINC_ENVIOS_INCIDENCIA", "SINC_MENSAJES_LEIDOS",
            "SINC_ASIGNA_REP_ENVIO", "SINC_PRE_ASIGNA_REP_ENVIO", "SINC_GRABA_TRAZA_ENVIO", "SINC_SERV_COMPROBANTES",
            "SINC_SERV_ARTI_CONFORME_CLI", "SINC_ENVIOS_REPARTO", "SINC_RECOGIDAS_REPARTO", "SINC_CONTROL_KILOS",
            "SINC_ENVIO_LOG", "SINC_DOC_CAP", "SINC_COMPROBANTES", "SINC_DOC_CAP_REC", "SINC_FIRMAS", "SINC_FIRMAS_REC",
            "SINC_FIRMAS_SERV_URB", "SINC_FIRMAS_SERVICIOS", "SINC_DOC_CAP_NO_ASOC", "SINC_ENTREGA_SERV_URB",
            "SINC_ACEPTA_SERV_URB", "SINC_REASIGNA_REP_SERV_URB", "SINC_NUEVO_SERV_URB"));

    static {
        String[] envio = {"V_COD_AGE_CARGO", "V_COD_AGE_ORI", "V_ALBARAN"};
        CLAVES.put("ENVIOS", envio);
        CLAVES.put("ENVIOS_USU", envio);
        CLAVES.put("RECOGIDAS", new String[]{"V_COD"});
        CLAVES.put("SERV_URB", new String[]{"V_COD_AGE", "V_COD_SERV", "I_ID"});
        for (String tabla : new String[]{"AGENCIAS", "REPARTIDORES", "TIPO_SERV", "TIPO_ESTADOS", "TIPO_INCIDENCIAS",
                "PUNTO_LECT", "RUTAS_DISTRIBUCION", "MSG_PRED"}) {
            CLAVES.put(tabla, new String[]{"V_COD"});
        }
        CLAVES.put("VEHICULOS", new String[]{"V_DES"});
        CLAVES.put("VAR_GEN", new String[]{"V_NOM"});
        CLAVES.put("SIS_VAR_ADM", new String[]{"V_NOM"});
        CLAVES.put("RUTAS_DIS_CP", new String[]{"V_COD_RUT_DIS", "V_CP_INI", "V_CP_FIN"});
        CLAVES.put("RUTAS_DIS_TIPO_SERV", new String[]{"V_COD_RUT_DIS", "V_COD_TIPO_SERV"});
        CLAVES.put("PUNTO_LECT_RUTA_ENC", new String[]{"V_COD_PUN_LEC", "V_RUTA_ENC"});
        CLAVES.put("DIAS_FIESTA", new String[]{"D_FECHA"});
        CLAVES.put("ENV_PREASIGNACIONES", new String[]{"V_COD_AGE_CARGO", "V_COD_AGE_ORI", "V_ALBARAN"});
        CLAVES.put("CIERRE_CARGAS", new String[]{"V_COD_AGE", "D_FECHA"});
        CLAVES.put("SERV_ARTI_CONFORME_CLI", new String[]{"V_COD_AGE", "V_COD_SERV", "V_COD_ARTI"});

        String[] envioDefectos = {"B_ACUSE", "False", "B_GEST_DES", "False", "B_RETORNO", "False", "B_SABADO", "False",
                "F_ANTICIPO", "0", "F_COB_CLI", "0", "F_PESO", "0", "F_PORTE_DEB", "0", "F_REEMBOLSO", "0", "I_BUL", "1",
                "I_BULTOS_LEIDOS", "0", "B_FIRMA_OBLIG", "False", "B_DNI_OBLIG", "False", "B_PERMITE_INCI_REP", "True",
                "B_VALIDA_DNI", "False", "B_ENTR_BUZON_CLI", "False", "B_ENTR_BUZON_CLI_DEP", "False",
                "B_DIR_DES_MOD_DES", "False", "B_TODOS_BULTOS_LEIDOS", "False", "B_PIN_OBLIG", "False",
                "B_NOM_DNI_OBLIG", "False", "B_NOM_OBLIG", "False", "B_NOM_PIN_OBLIG", "False", "B_DNI_PIN_OBLIG", "False",
                "D_FECHA", "HOY 08:00:00", "D_FEC_ENTR", "HOY 08:00:00", "D_FEC_HORA_ASIG_REP", "HOY 08:00:00"};
        DEFECTOS.put("ENVIOS", concatenar(envioDefectos, "V_COD_TIPO_EST", "@EstAsigRep"));
        DEFECTOS.put("ENVIOS_USU", concatenar(envioDefectos, "V_COD_TIPO_EST", "@EstRecDel"));
        DEFECTOS.put("RECOGIDAS", new String[]{"B_AUT_KM", "False", "B_SABADO", "False", "F_ANTICIPO", "0", "F_PESO", "0",
                "F_VALOR", "0", "I_BUL", "1", "I_NUM_DES", "1", "B_PERMITE_INCI_REP", "True", "B_PIN_OBLIG", "False",
                "B_DNI_OBLIG", "False", "B_VALIDA_DNI", "False", "B_NOM_DNI_OBLIG", "False", "B_PERM_REC_REF", "False",
                "D_FEC_HORA_ALTA", "HOY 08:00:00", "D_FEC_REC", "HOY 08:00:00", "D_FEC_HORA_ASIG_REP", "HOY 08:00:00",
                "V_COD_TIPO_EST", "@EstAsigRepR"});
        DEFECTOS.put("SERV_URB", new String[]{"I_ID", "1", "I_TOTAL", "1", "F_KMS", "0", "B_ACEPTADO_REP", "False",
                "D_FEC_HORA_ALTA", "HOY 08:00:00"});
        DEFECTOS.put("TIPO_INCIDENCIAS", new String[]{"B_ACTIVA", "True", "B_MOVILIDAD", "True", "B_REQUIERE_OBS", "False",
                "B_SOLO_ADMI_PLAT", "False", "B_VERIFICA_LLAMADA", "False"});
        DEFECTOS.put("AGENCIAS", new String[]{"B_ACTIVA", "True"});
        DEFECTOS.put("REPARTIDORES", new String[]{"B_ACTIVO", "True"});
        DEFECTOS.put("TIPO_SERV", new String[]{"B_PRIORITARIO", "False"});
        DEFECTOS.put("PUNTO_LECT", new String[]{"B_ACTIVO", "True", "B_TRACKING", "True", "B_SOLO_ADMIN", "False",
                "B_MOVILIDAD", "True"});
        DEFECTOS.put("REP_MENSAJES_CHAT", new String[]{"B_LEIDO", "False", "D_FEC_HORA_ALTA", "HOY 08:00:00", "V_SENT", "3"});
    }

    /** One data row and the version at which it last changed. */
    private static class Fila {
        final Map<String, String> atr;
        long version;

        Fila(Map<String, String> atr, long version) {
            this.atr = atr;
            this.version = version;
        }
    }

    /** A logged-in courier (usuario false) or office user. */
    private static class Sesion {
        final boolean usuario;
        final String cod;
        final String age;

        Sesion(boolean usuario, String cod, String age) {
            this.usuario = usuario;
            this.cod = cod;
            this.age = age;
        }
    }

    /** A SOAP 1.2 fault (HTTP 500) whose reason is the message. */
    private static class FalloSoap extends Exception {
        FalloSoap(String motivo) {
            super(motivo);
        }
    }

    private final HttpServer servidor;
    private final ExecutorService hilos;
    private final Map<String, List<Fila>> tablas = new LinkedHashMap<>();
    private final List<Map<String, String>> cuentasRep = new ArrayList<>();
    private final List<Map<String, String>> cuentasUsu = new ArrayList<>();
    /** PUDO points: V_COD_PUDO, V_ID_PUDO and the point's code V_CODIGO (what its QR gives as totp). */
    private final List<Map<String, String>> puntosPudo = new ArrayList<>();
    private final Map<String, Sesion> sesiones = new HashMap<>();
    private final Map<String, List<Map<String, String>>> recibidos = new LinkedHashMap<>();
    /** Rows taken away from their owner (key and owner only), sent to that owner in BORRADOS. */
    private final Map<String, List<Fila>> bajas = new HashMap<>();
    /** Parameters of every call, by method. */
    private final Map<String, List<Map<String, String>>> registro = new HashMap<>();
    /** Rounds closed with CierraReparto: "agency|courier|yyyy-MM-dd". */
    private final Set<String> repartosCerrados = new HashSet<>();
    private final byte[] zipApk;
    private String version = "";
    private String numDiasUltSinc = "0";
    /**
     * Last version handed out. It starts from the clock, so a restarted server is always ahead of
     * the versions a client kept from an earlier run and sends it everything again.
     */
    private long contador = System.currentTimeMillis() / 1000;

    private StandInServer(int port, File datos) throws IOException {
        cargar(datos);
        zipApk = crearZipApk();
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        servidor.createContext("/", this::atender);
        hilos = Executors.newCachedThreadPool(r -> {
            Thread hilo = new Thread(r, "StandInServer");
            hilo.setDaemon(true);
            return hilo;
        });
        servidor.setExecutor(hilos);
    }

    // region API

    /** Loads the data file and starts listening; port 0 takes a free port. */
    public static StandInServer start(int port, File datos) throws IOException {
        StandInServer s = new StandInServer(port, datos);
        s.servidor.start();
        return s;
    }

    public int getPort() {
        return servidor.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + RUTA_SOAP;
    }

    public void stop() {
        servidor.stop(0);
        hilos.shutdownNow();
    }

    /** The version LoginMovilidad/LoginUsuMovilidad report from now on. */
    public synchronized void setVersion(String v) {
        version = v;
    }

    /** Every session issued so far becomes unknown (EROSession fault). */
    public synchronized void expireSessions() {
        sesiones.clear();
    }

    /**
     * Adds a row (or replaces the one with the same natural key, keeping its U_GUID), served on the
     * next sync. Missing U_GUID and numeric/boolean values are filled in; _REP/_AGE/_USU give it an owner.
     */
    public synchronized void addRow(String table, Map<String, String> attrs) {
        agregar(table, new LinkedHashMap<>(attrs), ++contador);
    }

    /** Current rows of a table, dates resolved, owner attributes included. */
    public synchronized List<Map<String, String>> rows(String table) {
        List<Map<String, String>> lista = new ArrayList<>();
        for (Fila fila : tablas.getOrDefault(table, new ArrayList<>())) {
            Map<String, String> copia = new LinkedHashMap<>();
            fila.atr.forEach((k, v) -> copia.put(k, resolver(v)));
            lista.add(copia);
        }
        return lista;
    }

    /** Every distinct SINC_* row received, by node name (image nodes by their own name). */
    public synchronized List<Map<String, String>> received(String node) {
        List<Map<String, String>> lista = new ArrayList<>();
        for (Map<String, String> fila : recibidos.getOrDefault(node, new ArrayList<>())) {
            lista.add(new LinkedHashMap<>(fila));
        }
        return lista;
    }

    /**
     * Parameters of every call of that method received so far (logins and calls refused for their
     * session included), by name, in arrival order.
     */
    public synchronized List<Map<String, String>> calls(String method) {
        List<Map<String, String>> lista = new ArrayList<>();
        for (Map<String, String> llamada : registro.getOrDefault(method, new ArrayList<>())) {
            lista.add(new LinkedHashMap<>(llamada));
        }
        return lista;
    }

    public static void main(String[] args) {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File datos = new File(args.length > 1 ? args[1] : "stubs/server/datos.xml");
        try {
            StandInServer s = start(puerto, datos);
            System.out.println("StandInServer en " + s.getUrl() + " (datos: " + datos + ")");
        } catch (IOException e) {
            System.err.println("No se ha podido arrancar: " + e.getMessage());
            System.exit(1);
        }
    }

    // endregion

    // region Datos

    private void cargar(File datos) throws IOException {
        Element raiz;
        try {
            raiz = nuevoParser().parse(datos).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("No se puede leer " + datos + ": " + e.getMessage(), e);
        }
        long inicial = contador;
        // VAR_GEN first: the default states ("@EstAsigRep") are read from it.
        for (int pasada = 0; pasada < 2; pasada++) {
            for (Element e : hijos(raiz)) {
                String nombre = e.getTagName();
                boolean varGen = nombre.equals("VAR_GEN");
                if (pasada == 0 && varGen) {
                    agregar(nombre, atributos(e), inicial);
                } else if (pasada == 1 && !varGen) {
                    if (nombre.equals("CONFIG")) {
                        version = e.getAttribute("strVersionTMobA");
                        numDiasUltSinc = e.getAttribute("intNumDiasUltSinc");
                    } else if (nombre.equals("LOGIN_REP")) {
                        cuentasRep.add(atributos(e));
                    } else if (nombre.equals("LOGIN_USU")) {
                        cuentasUsu.add(atributos(e));
                    } else if (nombre.equals("PUNTO_PUDO")) {
                        puntosPudo.add(atributos(e));
                    } else {
                        agregar(nombre, atributos(e), inicial);
                    }
                }
            }
        }
    }

    /** Inserts a row, or replaces the one with the same natural key keeping its U_GUID. */
    private void agregar(String tabla, Map<String, String> atr, long versionFila) {
        String[] defectos = DEFECTOS.get(tabla);
        if (defectos != null) {
            for (int i = 0; i < defectos.length; i += 2) {
                if (!atr.containsKey(defectos[i])) {
                    String valor = defectos[i + 1];
                    atr.put(defectos[i], valor.startsWith("@") ? valorVarGen(valor.substring(1)) : valor);
                }
            }
        }
        if (tabla.equals("SERV_URB") && !atr.containsKey("U_GUID_SERV")) {
            // The service's own GUID, shared by its registers, by which the app keys its conformity
            atr.put("U_GUID_SERV", guid("SERV|" + atr.get("V_COD_AGE") + "|" + atr.get("V_COD_SERV")));
        }
        List<Fila> filas = tablas.computeIfAbsent(tabla, t -> new ArrayList<>());
        String clave = clave(tabla, atr);
        for (Fila fila : filas) {
            if (clave.equals(clave(tabla, fila.atr))) {
                String guid = fila.atr.get("U_GUID");
                fila.atr.clear();
                fila.atr.putAll(atr);
                if (guid != null) {
                    fila.atr.put("U_GUID", guid);
                }
                fila.version = versionFila;
                return;
            }
        }
        if (!tabla.equals("DIAS_FIESTA") && !atr.containsKey("U_GUID")) {
            atr.put("U_GUID", CLAVES.containsKey(tabla) ? guid(tabla + "|" + clave) : guid(null));
        }
        filas.add(new Fila(atr, versionFila));
    }

    private static String clave(String tabla, Map<String, String> atr) {
        String[] columnas = CLAVES.get(tabla);
        if (columnas == null) {
            return "U_GUID=" + sinLlaves(atr.get("U_GUID"));
        }
        StringBuilder sb = new StringBuilder();
        for (String columna : columnas) {
            sb.append(columna).append('=').append(atr.get(columna)).append('|');
        }
        return sb.toString();
    }

    /** {GUID} in upper case: stable for a natural key, random without one. */
    private static String guid(String semilla) {
        UUID uuid = semilla == null ? UUID.randomUUID() : UUID.nameUUIDFromBytes(semilla.getBytes(StandardCharsets.UTF_8));
        return "{" + uuid.toString().toUpperCase(Locale.ROOT) + "}";
    }

    private String valorVarGen(String nombre) {
        for (Fila fila : tablas.getOrDefault("VAR_GEN", new ArrayList<>())) {
            if (nombre.equals(fila.atr.get("V_NOM"))) {
                return fila.atr.get("V_VALOR");
            }
        }
        return "";
    }

    private static String resolver(String valor) {
        if (valor == null || !valor.startsWith("HOY")) {
            return valor;
        }
        Matcher m = HOY.matcher(valor);
        if (!m.matches()) {
            return valor;
        }
        LocalDate dia = LocalDate.now().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", "")));
        return dia.format(FORMATO_FECHA) + (m.group(2) == null ? " 00:00:00" : m.group(2));
    }

    private static boolean visible(Fila fila, Sesion s) {
        String rep = fila.atr.get("_REP");
        String age = fila.atr.get("_AGE");
        String usu = fila.atr.get("_USU");
        if (rep == null && usu == null) {
            return true;
        }
        if (s.usuario) {
            return s.cod.equals(usu);
        }
        return s.cod.equals(rep) && (age == null || age.equals(s.age));
    }

    private Fila buscarPorGuid(String tabla, String guid) {
        String buscado = sinLlaves(guid);
        for (Fila fila : tablas.getOrDefault(tabla, new ArrayList<>())) {
            if (buscado.equalsIgnoreCase(sinLlaves(fila.atr.get("U_GUID")))) {
                return fila;
            }
        }
        return null;
    }

    // endregion

    // region HTTP y SOAP

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && ruta.equals(RUTA_APK)) {
                responder(ex, 200, "application/zip", zipApk);
                return;
            }
            if (!ex.getRequestMethod().equals("POST") || !ruta.equals(RUTA_SOAP)) {
                responder(ex, 404, "text/plain; charset=utf-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String respuesta;
            try {
                Element envelope = nuevoParser().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
                Element cuerpo = hijo(envelope, "Body");
                List<Element> llamadas = cuerpo == null ? new ArrayList<>() : hijos(cuerpo);
                if (llamadas.isEmpty()) {
                    throw new FalloSoap("EROServerException: empty SOAP body");
                }
                Element llamada = llamadas.get(0);
                Map<String, String> parametros = new LinkedHashMap<>();
                for (Element parametro : hijos(llamada)) {
                    parametros.put(nombre(parametro), parametro.getTextContent());
                }
                // The session travels as the SessionID HTTP header and as ROClientIDHeader/ID.
                List<String> ids = new ArrayList<>();
                if (ex.getRequestHeaders().getFirst("SessionID") != null) {
                    ids.add(ex.getRequestHeaders().getFirst("SessionID"));
                }
                Element cabecera = hijo(hijo(hijo(envelope, "Header"), "ROClientIDHeader"), "ID");
                if (cabecera != null) {
                    ids.add(cabecera.getTextContent());
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                synchronized (this) {
                    registro.computeIfAbsent(nombre(llamada), m -> new ArrayList<>()).add(parametros);
                    respuesta = despachar(nombre(llamada), parametros, ids, host != null ? host : "127.0.0.1:" + getPort());
                }
            } catch (FalloSoap f) {
                responder(ex, 500, "application/soap+xml; charset=utf-8", fallo(f.getMessage()).getBytes(StandardCharsets.UTF_8));
                return;
            } catch (Exception e) {
                responder(ex, 500, "application/soap+xml; charset=utf-8", fallo("EROServerException: " + e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            responder(ex, 200, "application/soap+xml; charset=utf-8", respuesta.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String despachar(String metodo, Map<String, String> p, List<String> ids, String host) throws Exception {
        if (metodo.equals("LoginMovilidad")) {
            return loginRepartidor(p, host);
        } else if (metodo.equals("LoginUsuMovilidad")) {
            return loginUsuario(p, host);
        }
        String id = null;
        Sesion sesion = null;
        for (String candidato : ids) {
            if (sesiones.containsKey(candidato)) {
                id = candidato;
                sesion = sesiones.get(candidato);
                break;
            }
        }
        if (sesion == null) {
            throw new FalloSoap("EROSessionNotFound: Session " + (ids.isEmpty() ? "" : ids.get(0)) + " could not be found");
        }
        Map<String, String> salida = new LinkedHashMap<>();
        switch (metodo) {
            case "Logout":
                sesiones.remove(id);
                break;
            case "SincFechaHora":
                salida.put("Result", LocalDateTime.now().format(FORMATO_SERVIDOR));
                break;
            case "SincPDA":
                salida.put("strServ", sincronizar(p.get("strPDA"), sesion));
                break;
            case "ComunicaEnvPendientes":
                // The app reads no output: the call is only recorded (calls()).
                break;
            case "ConsultaTipoServEnvio":
                salida.put("strCodTipoServ", valor(buscarEnvio(p.get("strCodEnv"), true), "V_COD_TIPO_SERV"));
                break;
            case "SubirComprobante":
                salida.put("strGuidEnv", valor(buscarEnvio(p.get("strCodEnv"), true), "U_GUID"));
                break;
            case "ConsultaEstadoEnvio":
                Fila envio = buscarEnvio(p.get("strCodEnv"), true);
                salida.put("strCodEstEnv", valor(envio, "V_COD_TIPO_EST"));
                salida.put("strTipoBloqueoOut", valor(envio, "_TIPO_BLOQUEO"));
                break;
            case "RealizaRepartoPuntoPudo":
                salida.put("strErrorOut", repartoPuntoPudo(p));
                break;
            case "AsignaRecogidaRef":
                asignaRecogidaRef(p.getOrDefault("strRef", ""), sesion, salida);
                break;
            case "CierreCarga":
                salida.put("strXmlCierreCargaOut", cierreCarga(p.get("strXmlAgencias"), sesion));
                break;
            case "AsignaRepEnvio":
                asignaRepEnvio(p, sesion, salida);
                break;
            case "CierraReparto":
                salida.put("strError", cierraReparto(sesion));
                break;
            case "ReenviaPinRep":
                salida.put("strErrorOut", reenviaPin(p.getOrDefault("strGuid", ""), p.getOrDefault("strTipo", "")));
                break;
            case "ConsultaCpDestino":
                salida.put("strCpDes", valor(buscarEnvio(p.get("strCodEnv"), true), "V_CP_DES"));
                break;
            case "ConsultaResumenRep":
                resumenRepartidor(p.getOrDefault("strCodRep", ""), sesion, salida);
                break;
            default:
                throw new FalloSoap("EROServerException: Unknown method " + metodo);
        }
        return respuesta(metodo, salida);
    }

    /** strError: 1 wrong courier/agency/password, 2 courier not active, 3 courier without access. */
    private String loginRepartidor(Map<String, String> p, String host) {
        String cod = p.getOrDefault("strCodRep", "");
        String age = p.getOrDefault("strCodAge", "");
        Map<String, String> cuenta = null;
        for (Map<String, String> c : cuentasRep) {
            if (cod.equals(c.get("V_COD")) && age.equals(c.get("V_COD_AGE"))) {
                cuenta = c;
            }
        }
        String error = "";
        if (cuenta == null || !p.getOrDefault("strPass", "").equals(cuenta.get("V_PASS"))) {
            error = "1";
        } else if (!verdadero(cuenta.get("B_ACTIVO"))) {
            error = "2";
        } else if (!verdadero(cuenta.get("B_ACCESO"))) {
            error = "3";
        }
        Map<String, String> salida = salidaLogin(error, new Sesion(false, cod, age), host);
        for (String b : new String[]{"boLlamarPDA", "boRepartoCerrado", "boPermiteAsignar", "boLiqDiariaRep"}) {
            salida.put(b, String.valueOf(error.isEmpty() && verdadero(cuenta.get(b))));
        }
        if (error.isEmpty() && repartosCerrados.contains(claveReparto(age, cod))) {
            salida.put("boRepartoCerrado", "true");
        }
        salida.put("strError", error);
        return respuesta("LoginMovilidad", salida);
    }

    private String loginUsuario(Map<String, String> p, String host) {
        Map<String, String> cuenta = null;
        for (Map<String, String> c : cuentasUsu) {
            if (p.getOrDefault("strUsuario", "").equals(c.get("strUsuario")) && p.getOrDefault("strPass", "").equals(c.get("strPass"))) {
                cuenta = c;
            }
        }
        String error = cuenta == null ? "1" : "";
        Map<String, String> salida = salidaLogin(error, cuenta == null ? null : new Sesion(true, cuenta.get("strCod"), cuenta.get("strCodAgeOut")), host);
        salida.put("strCod", cuenta == null ? "" : cuenta.get("strCod"));
        salida.put("strCodAgeOut", cuenta == null ? "" : cuenta.get("strCodAgeOut"));
        salida.put("boUsuAdminPlat", String.valueOf(cuenta != null && verdadero(cuenta.get("boUsuAdminPlat"))));
        salida.put("strAccMovRutaDis", cuenta == null ? "" : cuenta.get("strAccMovRutaDis"));
        salida.put("boCierreCargas", String.valueOf(cuenta != null && verdadero(cuenta.get("boCierreCargas"))));
        salida.put("strError", error);
        return respuesta("LoginUsuMovilidad", salida);
    }

    /** The outputs both logins share; a session is issued only without error. */
    private Map<String, String> salidaLogin(String error, Sesion sesion, String host) {
        Map<String, String> salida = new LinkedHashMap<>();
        String id = "";
        if (error.isEmpty()) {
            id = guid(null);
            sesiones.put(id, sesion);
        }
        salida.put("Result", String.valueOf(error.isEmpty()));
        salida.put("strSesion", id);
        salida.put("strURLApkTMobA", "http://" + host + RUTA_APK);
        salida.put("strVersionTMobA", version);
        salida.put("intNumDiasUltSinc", numDiasUltSinc);
        return salida;
    }

    private static String respuesta(String metodo, Map<String, String> salida) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(NS_SOAP).append("\"><soap:Body>");
        sb.append('<').append(metodo).append("Response xmlns=\"").append(NS_APP).append("\">");
        salida.forEach((k, v) -> sb.append('<').append(k).append('>').append(escapar(v)).append("</").append(k).append('>'));
        sb.append("</").append(metodo).append("Response></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static String fallo(String motivo) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + NS_SOAP + "\"><soap:Body><soap:Fault>"
                + "<soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code>"
                + "<soap:Reason><soap:Text xml:lang=\"en\">" + escapar(motivo) + "</soap:Text></soap:Reason>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    private static void responder(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    // endregion

    // region Reparto y carga (server.md 2.6-2.17)

    /**
     * A shipment by the first 16 characters of a code (V_COD_AGE_CARGO + V_ALBARAN, as on the
     * 24-character label), in ENVIOS and, if asked, then in ENVIOS_USU; null if none or shorter.
     */
    private Fila buscarEnvio(String codigo, boolean tambienUsu) {
        if (codigo == null || codigo.length() < 16) {
            return null;
        }
        String cargo = codigo.substring(0, 6);
        String albaran = codigo.substring(6, 16);
        for (String tabla : tambienUsu ? new String[]{"ENVIOS", "ENVIOS_USU"} : new String[]{"ENVIOS"}) {
            for (Fila fila : tablas.getOrDefault(tabla, new ArrayList<>())) {
                if (cargo.equals(fila.atr.get("V_COD_AGE_CARGO")) && albaran.equals(fila.atr.get("V_ALBARAN"))) {
                    return fila;
                }
            }
        }
        return null;
    }

    /** The value as sent (dates resolved), "" for a missing row or attribute. */
    private static String valor(Fila fila, String atributo) {
        String v = fila == null ? null : resolver(fila.atr.get(atributo));
        return v == null ? "" : v;
    }

    /** The VAR_GEN values of those state names. */
    private Set<String> estados(String... nombres) {
        Set<String> valores = new HashSet<>();
        for (String nombre : nombres) {
            valores.add(valorVarGen(nombre));
        }
        valores.remove("");
        return valores;
    }

    /** States of a shipment or pick-up already done. */
    private Set<String> estadosRealizados() {
        return estados("EstReaRep", "EstEntrRep", "EstEntrRepPar", "EstReaRepPudo", "EstEntrRepPudo", "EstEntregado");
    }

    private static String ahora() {
        return LocalDateTime.now().format(FORMATO_FECHA_HORA);
    }

    /** The courier account with that code, the one of the agency given first. */
    private Map<String, String> cuentaRepartidor(String cod, String age) {
        Map<String, String> encontrada = null;
        for (Map<String, String> c : cuentasRep) {
            if (cod.equals(c.get("V_COD")) && (encontrada == null || c.get("V_COD_AGE").equals(age))) {
                encontrada = c;
            }
        }
        return encontrada;
    }

    /**
     * Gives the row to a courier in the given state, assigned now (version bumped). The courier
     * who had it gets it in BORRADOS on his next sync.
     */
    private void asignar(String tabla, Fila fila, String rep, String age, String estado) {
        String repAnterior = fila.atr.get("_REP");
        if (repAnterior != null && !repAnterior.isEmpty() && !(repAnterior.equals(rep) && age.equals(fila.atr.get("_AGE")))) {
            darDeBaja(tabla, fila);
        }
        fila.atr.put("_REP", rep);
        fila.atr.put("_AGE", age);
        fila.atr.put("V_COD_TIPO_EST", valorVarGen(estado));
        fila.atr.put("D_FEC_HORA_ASIG_REP", ahora());
        if (tabla.equals("RECOGIDAS")) {
            fila.atr.put("V_COD_REP", rep);
            for (Fila repartidor : tablas.getOrDefault("REPARTIDORES", new ArrayList<>())) {
                if (rep.equals(repartidor.atr.get("V_COD"))) {
                    fila.atr.put("V_NOM_REP", repartidor.atr.get("V_NOM"));
                }
            }
        }
        fila.version = ++contador;
    }

    /** Keeps the row's U_GUID and owner, so that the owner gets it in BORRADOS. */
    private void darDeBaja(String tabla, Fila fila) {
        Map<String, String> atr = new LinkedHashMap<>();
        atr.put("U_GUID", fila.atr.get("U_GUID"));
        for (String propietario : new String[]{"_REP", "_AGE", "_USU"}) {
            if (fila.atr.containsKey(propietario)) {
                atr.put(propietario, fila.atr.get(propietario));
            }
        }
        bajas.computeIfAbsent(tabla, t -> new ArrayList<>()).add(new Fila(atr, ++contador));
    }

    /**
     * RealizaRepartoPuntoPudo: every listed item (strJsonRep, Gson array of RepartoBePudo) that is
     * at this PUDO point (V_COD_PUDO, V_ID_PUDO) and not done yet is delivered: a shipment ('E')
     * to EstReaRepPudo, a pick-up (any other type) to EstReaRep. strTOTP must be the point's own
     * code (PUNTO_PUDO). Returns "" or the error text, one line per item refused (the others are
     * delivered all the same).
     */
    private String repartoPuntoPudo(Map<String, String> p) {
        List<Map<String, String>> items = leerJson(p.get("strJsonRep"));
        String codPudo = p.getOrDefault("strCodPudo", "");
        String idPudo = p.getOrDefault("strIdPudo", "");
        if (items.isEmpty()) {
            return "No se ha indicado ningún envío ni recogida.";
        }
        boolean codigoPunto = false;
        for (Map<String, String> punto : puntosPudo) {
            codigoPunto |= codPudo.equals(punto.get("V_COD_PUDO")) && idPudo.equalsIgnoreCase(punto.get("V_ID_PUDO"))
                    && p.getOrDefault("strTOTP", "").equals(punto.get("V_CODIGO"));
        }
        if (!codigoPunto) {
            return "El código del punto no es válido.";
        }
        Set<String> realizados = estadosRealizados();
        List<String> errores = new ArrayList<>();
        for (Map<String, String> item : items) {
            boolean envio = "E".equals(item.get("strTipoRep"));
            String tabla = envio ? "ENVIOS" : "RECOGIDAS";
            String cod = item.getOrDefault("strCodRep", "");
            Fila fila = buscarPorGuid(tabla, item.getOrDefault("strGuidRep", ""));
            if (fila == null) {
                errores.add(cod + ": no se ha encontrado " + (envio ? "el envío." : "la recogida."));
            } else if (!codPudo.equals(fila.atr.get("V_COD_PUDO")) || !idPudo.equalsIgnoreCase(valor(fila, "V_ID_PUDO"))) {
                errores.add(cod + ": no es de este punto.");
            } else if (realizados.contains(fila.atr.get("V_COD_TIPO_EST"))) {
                errores.add(cod + ": ya está " + (envio ? "entregado." : "realizada."));
            } else {
                cambiarEstado(tabla, fila.atr.get("U_GUID"), envio ? "EstReaRepPudo" : "EstReaRep");
            }
        }
        return String.join("\n", errores);
    }

    /**
     * AsignaRecogidaRef: the pick-up whose V_REF is the reference goes to the calling courier
     * (EstAsigRepR) and comes back as the only row of a SINCRONIZACION/MOD document.
     */
    private void asignaRecogidaRef(String ref, Sesion sesion, Map<String, String> salida) {
        Fila recogida = null;
        for (Fila fila : tablas.getOrDefault("RECOGIDAS", new ArrayList<>())) {
            if (!ref.isEmpty() && ref.equals(fila.atr.get("V_REF"))) {
                recogida = fila;
            }
        }
        String error = "";
        if (sesion.usuario) {
            error = "Solo un repartidor puede asignarse recogidas.";
        } else if (recogida == null) {
            error = "No se ha encontrado ninguna recogida con la referencia " + ref + ".";
        } else if (!verdadero(recogida.atr.get("B_PERM_REC_REF"))) {
            error = "La recogida " + recogida.atr.get("V_COD") + " no se puede asignar por referencia.";
        } else if (estadosRealizados().contains(recogida.atr.get("V_COD_TIPO_EST"))) {
            error = "La recogida " + recogida.atr.get("V_COD") + " ya está realizada.";
        }
        String xml = "";
        if (error.isEmpty()) {
            asignar("RECOGIDAS", recogida, sesion.cod, sesion.age, "EstAsigRepR");
            StringBuilder sb = new StringBuilder("<SINCRONIZACION><MOD>");
            fila(sb, "RECOGIDAS", recogida.atr);
            xml = sb.append("</MOD></SINCRONIZACION>").toString();
        }
        salida.put("strXmlRecogida", xml);
        salida.put("strErrorOut", error);
    }

    /**
     * CierreCarga: closes the load of each agency of strXmlAgencias for the load day (today, or
     * tomorrow once past VAR_GEN HoraCierreCarga, 07:30 by default, as the app's screen counts
     * it) and answers one CIERRE_CARGAS row per agency; an agency already closed that day, or
     * unknown, comes back with V_ERROR. Each close is kept as a CIERRE_CARGAS row of the caller.
     */
    private String cierreCarga(String strXmlAgencias, Sesion sesion) throws Exception {
        Element raiz = nuevoParser().parse(new InputSource(new StringReader(strXmlAgencias == null ? "" : strXmlAgencias))).getDocumentElement();
        String dia = diaCierreCarga().format(FORMATO_FECHA) + " 00:00:00";
        StringBuilder sb = new StringBuilder("<SINCRONIZACION><MOD>");
        for (Element agencia : hijos(raiz)) {
            String age = agencia.getAttribute("V_COD");
            Fila cierre = null;
            for (Fila fila : tablas.getOrDefault("CIERRE_CARGAS", new ArrayList<>())) {
                if (age.equals(fila.atr.get("V_COD_AGE")) && dia.equals(resolver(fila.atr.get("D_FECHA")))) {
                    cierre = fila;
                }
            }
            boolean existe = false;
            for (Fila fila : tablas.getOrDefault("AGENCIAS", new ArrayList<>())) {
                existe |= age.equals(fila.atr.get("V_COD"));
            }
            Map<String, String> atr = new LinkedHashMap<>();
            String error = "";
            if (cierre != null) {
                atr.putAll(cierre.atr);
                error = "La carga de la agencia " + age + " ya está cerrada para el " + dia.substring(0, 10)
                        + " (" + cierre.atr.get("V_COD_USU_ALTA") + ").";
            } else if (!existe) {
                atr.put("V_COD_AGE", age);
                atr.put("D_FECHA", dia);
                error = "No existe la agencia " + age + ".";
            } else {
                atr.put("V_COD_AGE", age);
                atr.put("D_FECHA", dia);
                atr.put("D_FEC_HORA_ALTA", ahora());
                atr.put("V_COD_USU_ALTA", sesion.cod);
                asignarPropietario(atr, sesion);
                agregar("CIERRE_CARGAS", atr, ++contador);
            }
            Map<String, String> respuesta = new LinkedHashMap<>(atr);
            respuesta.put("V_ERROR", error);
            fila(sb, "CIERRE_CARGAS", respuesta);
        }
        return sb.append("</MOD></SINCRONIZACION>").toString();
    }

    private LocalDate diaCierreCarga() {
        LocalTime corte = LocalTime.of(7, 30);
        try {
            corte = LocalTime.parse(valorVarGen("HoraCierreCarga"), DateTimeFormatter.ofPattern("H:mm", Locale.ROOT));
        } catch (RuntimeException e) {
            // No value or not H:mm: 07:30, as the app.
        }
        return LocalTime.now().truncatedTo(ChronoUnit.MINUTES).isAfter(corte) ? LocalDate.now().plusDays(1) : LocalDate.now();
    }

    /** _USU for an office user, _REP and _AGE for a courier. */
    private static void asignarPropietario(Map<String, String> atr, Sesion sesion) {
        if (sesion.usuario) {
            atr.put("_USU", sesion.cod);
        } else {
            atr.put("_REP", sesion.cod);
            atr.put("_AGE", sesion.age);
        }
    }

    /**
     * AsignaRepEnvio: the shipment of strCodEnv (in ENVIOS) goes to courier strCodRep
     * (EstAsigRep), its pre-assignments are dropped and, with boAsigRecAsoc, the pick-ups whose
     * V_COD_ENV is that shipment go to the courier as well (listed in strInfoOut).
     */
    private void asignaRepEnvio(Map<String, String> p, Sesion sesion, Map<String, String> salida) {
        String codRep = p.getOrDefault("strCodRep", "");
        Fila envio = buscarEnvio(p.get("strCodEnv"), false);
        Map<String, String> cuenta = cuentaRepartidor(codRep, sesion.age);
        Set<String> realizados = estadosRealizados();
        String error = "";
        List<String> info = new ArrayList<>();
        if (envio == null) {
            error = "No se ha encontrado el envío indicado";
        } else if (cuenta == null) {
            error = "No existe el repartidor " + codRep;
        } else if (!verdadero(cuenta.get("B_ACTIVO"))) {
            error = "El repartidor " + codRep + " no está activo";
        } else if (realizados.contains(envio.atr.get("V_COD_TIPO_EST"))) {
            error = "El envío ya está entregado";
        } else {
            String age = cuenta.get("V_COD_AGE");
            if (codRep.equals(envio.atr.get("_REP")) && age.equals(envio.atr.get("_AGE"))
                    && valorVarGen("EstAsigRep").equals(envio.atr.get("V_COD_TIPO_EST"))) {
                info.add("El envío ya estaba asignado al repartidor " + codRep + ".");
            } else {
                asignar("ENVIOS", envio, codRep, age, "EstAsigRep");
            }
            String cargo = envio.atr.get("V_COD_AGE_CARGO");
            String albaran = envio.atr.get("V_ALBARAN");
            List<Fila> preasignaciones = tablas.getOrDefault("ENV_PREASIGNACIONES", new ArrayList<>());
            for (Fila fila : new ArrayList<>(preasignaciones)) {
                if (cargo.equals(fila.atr.get("V_COD_AGE_CARGO")) && albaran.equals(fila.atr.get("V_ALBARAN"))) {
                    preasignaciones.remove(fila);
                    darDeBaja("ENV_PREASIGNACIONES", fila);
                }
            }
            if (verdadero(p.get("boAsigRecAsoc"))) {
                String codEnv = cargo + envio.atr.get("V_COD_AGE_ORI") + albaran;
                for (Fila recogida : tablas.getOrDefault("RECOGIDAS", new ArrayList<>())) {
                    if (codEnv.equals(recogida.atr.get("V_COD_ENV")) && !realizados.contains(recogida.atr.get("V_COD_TIPO_EST"))) {
                        asignar("RECOGIDAS", recogida, codRep, age, "EstAsigRepR");
                        info.add("Asignada también la recogida " + recogida.atr.get("V_COD") + ".");
                    }
                }
            }
        }
        salida.put("strErrorOut", error);
        salida.put("strInfoOut", String.join("\n", info));
        salida.put("strCodTipoServOut", valor(envio, "V_COD_TIPO_SERV"));
    }

    private static String claveReparto(String age, String cod) {
        return age + "|" + cod + "|" + LocalDate.now();
    }

    /** CierraReparto: closes today's round of the calling courier (boRepartoCerrado at his next login). */
    private String cierraReparto(Sesion sesion) {
        if (sesion.usuario) {
            return "Solo un repartidor puede cerrar su reparto.";
        }
        if (!repartosCerrados.add(claveReparto(sesion.age, sesion.cod))) {
            return "El reparto de hoy ya está cerrado.";
        }
        return "";
    }

    /**
     * ReenviaPinRep: strGuid (no braces) must be a row of the type's table (E ENVIOS or
     * ENVIOS_USU, R RECOGIDAS, L SERV_URB) that has a PIN (V_PIN_DNI); the PIN is "resent" as it
     * is, so nothing changes.
     */
    private String reenviaPin(String guid, String tipo) {
        String[] tablasTipo;
        String nombre;
        switch (tipo) {
            case "E":
                tablasTipo = new String[]{"ENVIOS", "ENVIOS_USU"};
                nombre = "el envío";
                break;
            case "R":
                tablasTipo = new String[]{"RECOGIDAS"};
                nombre = "la recogida";
                break;
            case "L":
                tablasTipo = new String[]{"SERV_URB"};
                nombre = "el servicio";
                break;
            default:
                return "Tipo de reparto no válido: " + tipo;
        }
        Fila fila = null;
        for (String tabla : tablasTipo) {
            if (fila == null && !guid.isEmpty()) {
                fila = buscarPorGuid(tabla, guid);
            }
        }
        if (fila == null) {
            return "No se ha encontrado " + nombre + (tipo.equals("R") ? " indicada." : " indicado.");
        }
        if (valor(fila, "V_PIN_DNI").isEmpty()) {
            return "No hay PIN de entrega para " + nombre + ".";
        }
        return "";
    }

    /**
     * ConsultaResumenRep: totals over the courier's current ENVIOS and RECOGIDAS (those of his
     * agency when he is the caller), by state.
     */
    private void resumenRepartidor(String codRep, Sesion sesion, Map<String, String> salida) {
        String age = !sesion.usuario && sesion.cod.equals(codRep) ? sesion.age : null;
        Set<String> realizados = estadosRealizados();
        Set<String> incidencia = estados("EstCrearInci");
        Set<String> pendientes = estados("EstAsigRep", "EstCanalizaPudo");
        int entregados = 0, conIncidencia = 0, sinEntregar = 0, acuseRetorno = 0;
        double importeEnvios = 0;
        for (Fila fila : tablas.getOrDefault("ENVIOS", new ArrayList<>())) {
            if (!esDe(fila, codRep, age)) {
                continue;
            }
            String estado = fila.atr.get("V_COD_TIPO_EST");
            if (realizados.contains(estado)) {
                entregados++;
                if (verdadero(fila.atr.get("B_ACUSE")) || verdadero(fila.atr.get("B_RETORNO"))) {
                    acuseRetorno++;
                }
                importeEnvios += numero(fila, "F_REEMBOLSO") + numero(fila, "F_PORTE_DEB") + numero(fila, "F_COB_CLI");
            } else if (incidencia.contains(estado)) {
                conIncidencia++;
            } else if (pendientes.contains(estado)) {
                sinEntregar++;
            }
        }
        Set<String> recRealizadas = estados("EstReaRep");
        Set<String> recIncidencia = estados("EstCrearInciR");
        Set<String> recPendientes = estados("EstAsigRepR", "EstLeido", "EstLeidoRep", "EstCanalizaPudo");
        int realizadas = 0, recConIncidencia = 0, recSinRealizar = 0;
        double anticipos = 0;
        for (Fila fila : tablas.getOrDefault("RECOGIDAS", new ArrayList<>())) {
            if (!esDe(fila, codRep, age)) {
                continue;
            }
            String estado = fila.atr.get("V_COD_TIPO_EST");
            if (recRealizadas.contains(estado)) {
                realizadas++;
                anticipos += numero(fila, "F_ANTICIPO");
            } else if (recIncidencia.contains(estado)) {
                recConIncidencia++;
            } else if (recPendientes.contains(estado)) {
                recSinRealizar++;
            }
        }
        salida.put("intTotalEnviosEntregadosOut", String.valueOf(entregados));
        salida.put("intTotalEnviosIncidenciaOut", String.valueOf(conIncidencia));
        salida.put("intTotalEnviosPendientesOut", String.valueOf(sinEntregar));
        salida.put("intTotalEnviosEntregadosAcuseRetOut", String.valueOf(acuseRetorno));
        salida.put("intTotalRecogidasRealizadasOut", String.valueOf(realizadas));
        salida.put("intTotalRecogidasIncidenciaOut", String.valueOf(recConIncidencia));
        salida.put("intTotalRecogidasPendientesOut", String.valueOf(recSinRealizar));
        salida.put("dImporteTotalEconomicoEnviosEntregadosOut", String.format(Locale.ROOT, "%.2f", importeEnvios));
        salida.put("dImporteTotalAnticipoRecogidasRealizadasOut", String.format(Locale.ROOT, "%.2f", anticipos));
    }

    /** The row is the courier's (and of that agency, if one is given). */
    private static boolean esDe(Fila fila, String rep, String age) {
        String ageFila = fila.atr.get("_AGE");
        return rep.equals(fila.atr.get("_REP")) && (age == null || ageFila == null || age.equals(ageFila));
    }

    private static double numero(Fila fila, String atributo) {
        try {
            return Double.parseDouble(valor(fila, atributo));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The objects of a JSON array of flat objects, as Gson writes them (strings, booleans,
     * numbers); values as text. Anything else gives fewer or no objects.
     */
    private static List<Map<String, String>> leerJson(String json) {
        List<Map<String, String>> lista = new ArrayList<>();
        if (json == null) {
            return lista;
        }
        Matcher objeto = Pattern.compile("\\{([^{}]*)\\}").matcher(json);
        while (objeto.find()) {
            Map<String, String> valores = new LinkedHashMap<>();
            Matcher par = PAR_JSON.matcher(objeto.group(1));
            while (par.find()) {
                valores.put(desescaparJson(par.group(1)), par.group(2) != null ? desescaparJson(par.group(2)) : par.group(3));
            }
            lista.add(valores);
        }
        return lista;
    }

    private static String desescaparJson(String texto) {
        StringBuilder sb = new StringBuilder(texto.length());
        for (int i = 0; i < texto.length(); i++) {
            char c = texto.charAt(i);
            if (c != '\\' || i + 1 >= texto.length()) {
                sb.append(c);
                continue;
            }
            char siguiente = texto.charAt(++i);
            switch (siguiente) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (i + 4 < texto.length()) {
                        sb.append((char) Integer.parseInt(texto.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    break;
                default: sb.append(siguiente);
            }
        }
        return sb.toString();
    }

    // endregion

    // region SincPDA

    /**
     * Applies the received SINC_* rows, then answers with their acknowledgements and the rows the
     * session lost since the client's CONS versions (BORRADOS), the rows of the session changed
     * since those versions, every SIS_VERSION, the RESUMEN_TRAZAS of the trace readings received
     * (when it holds anything) and, when asked for, the holidays.
     */
    private String sincronizar(String strPda, Sesion sesion) throws Exception {
        Element raiz = nuevoParser().parse(new InputSource(new StringReader(strPda == null ? "" : strPda))).getDocumentElement();
        StringBuilder borrados = new StringBuilder();
        StringBuilder resumen = new StringBuilder();
        Map<Fila, Set<String>> leidos = new LinkedHashMap<>();
        Map<String, Long> versionesCliente = new HashMap<>();
        boolean fiestas = false;
        for (Element seccion : hijos(raiz)) {
            if (seccion.getTagName().equals("MOD")) {
                for (Element nodo : hijos(seccion)) {
                    if (nodo.getTagName().equals("SINC_IMAGENES")) {
                        for (Element imagen : hijos(nodo)) {
                            recibir(imagen, sesion, borrados, resumen, leidos);
                        }
                    } else {
                        recibir(nodo, sesion, borrados, resumen, leidos);
                    }
                }
            } else if (seccion.getTagName().equals("DIAS_FIESTA")) {
                fiestas = true;
            } else if (seccion.getTagName().equals("CONS")) {
                for (Element sv : hijos(seccion)) {
                    versionesCliente.put(sv.getAttribute("V_NOM_TABLA"), versionCliente(sv));
                }
            }
        }

        for (Map.Entry<Fila, Set<String>> envio : leidos.entrySet()) {
            int total = (int) numero(envio.getKey(), "I_BUL");
            if (envio.getValue().size() < total) {
                resumen.append("<FALTA ENVIO='").append(escapar(envio.getKey().atr.get("V_COD_AGE_CARGO") + envio.getKey().atr.get("V_ALBARAN")))
                        .append("' LEIDOS='").append(envio.getValue().size()).append("' TOTAL='").append(total).append("'/>");
            }
        }
        StringBuilder mod = new StringBuilder(resumen.length() == 0 ? "" : "<RESUMEN_TRAZAS>" + resumen + "</RESUMEN_TRAZAS>");
        StringBuilder versiones = new StringBuilder();
        for (Map.Entry<String, List<Fila>> tabla : tablas.entrySet()) {
            String nombre = tabla.getKey();
            if (nombre.equals("DIAS_FIESTA")) {
                continue;
            }
            long desde = versionesCliente.getOrDefault(nombre, 0L);
            long versionTabla = 0;
            for (Fila baja : bajas.getOrDefault(nombre, new ArrayList<>())) {
                versionTabla = Math.max(versionTabla, baja.version);
                if (baja.version > desde && visible(baja, sesion)) {
                    borrados.append('<').append(nombre).append(" U_GUID='").append(escapar(baja.atr.get("U_GUID"))).append("'/>");
                }
            }
            for (Fila fila : tabla.getValue()) {
                versionTabla = Math.max(versionTabla, fila.version);
                if (fila.version > desde && visible(fila, sesion)) {
                    fila(mod, nombre, fila.atr);
                }
            }
            versiones.append(sisVersion(nombre, versionTabla));
        }
        if (fiestas) {
            for (Fila fila : tablas.getOrDefault("DIAS_FIESTA", new ArrayList<>())) {
                fila(mod, "DIAS_FIESTA", fila.atr);
            }
        }
        return "<SINCRONIZACION><BORRADOS>" + borrados + "</BORRADOS><MOD>" + mod + versiones + "</MOD></SINCRONIZACION>";
    }

    /** The lowest RV_* value the client sent for a table (they are all equal when they come from here). */
    private static long versionCliente(Element sv) {
        long minimo = Long.MAX_VALUE;
        NamedNodeMap atr = sv.getAttributes();
        for (int i = 0; i < atr.getLength(); i++) {
            if (atr.item(i).getNodeName().startsWith("RV_")) {
                try {
                    minimo = Math.min(minimo, Long.parseLong(atr.item(i).getNodeValue().trim()));
                } catch (NumberFormatException e) {
                    minimo = 0;
                }
            }
        }
        return minimo == Long.MAX_VALUE ? 0 : minimo;
    }

    /** SIS_VERSION with the attributes the app reads for that table (XMLHandler). */
    private static String sisVersion(String tabla, long v) {
        String[] columnas;
        switch (tabla) {
            case "ENVIOS":
            case "ENVIOS_USU":
                columnas = new String[]{"RV_VERSION_ENV", "RV_VERSION_ENV_EST", "RV_VERSION_ENV_INC", "RV_VERSION_ENV_SEG_DIR"};
                break;
            case "RECOGIDAS":
                columnas = new String[]{"RV_VERSION_REC", "RV_VERSION_REC_EST", "RV_VERSION_REC_INC", "RV_VERSION_REC_SEG_DIR"};
                break;
            case "REC_DESTINOS":
                columnas = new String[]{"RV_VERSION_REC", "RV_VERSION_REC_DES"};
                break;
            case "RUTAS_DISTRIBUCION":
                columnas = new String[]{"RV_VERSION_RUTA_DIS", "RV_VERSION_RUTA_DIS_GRUPO"};
                break;
            case "ENV_TRAZ_REP":
                columnas = new String[]{"RV_VERSION_ENV", "RV_VERSION"};
                break;
            default:
                columnas = new String[]{"RV_VERSION"};
        }
        StringBuilder sb = new StringBuilder("<SIS_VERSION V_NOM_TABLA='").append(escapar(tabla)).append('\'');
        for (String columna : columnas) {
            sb.append(' ').append(columna).append("='").append(v).append('\'');
        }
        return sb.append("/>").toString();
    }

    private static void fila(StringBuilder sb, String tabla, Map<String, String> atr) {
        sb.append('<').append(tabla);
        atr.forEach((k, v) -> {
            if (!k.startsWith("_")) {
                sb.append(' ').append(k).append("='").append(escapar(resolver(v))).append('\'');
            }
        });
        sb.append("/>");
    }

    /**
     * Acknowledges a received row (echoing its U_GUID text as it came), keeps it, and applies it
     * to the data once: a row received again (the app resends what was not acknowledged) only
     * gets the acknowledgement.
     */
    private void recibir(Element nodo, Sesion sesion, StringBuilder borrados, StringBuilder resumen, Map<Fila, Set<String>> leidos) {
        String nombre = nodo.getTagName();
        if (!nombre.startsWith("SINC_")) {
            return;
        }
        Map<String, String> atr = atributos(nodo);
        if (CON_ACUSE.contains(nombre) && atr.containsKey("U_GUID")) {
            borrados.append('<').append(nombre).append(" U_GUID='").append(escapar(atr.get("U_GUID"))).append("'/>");
        }
        List<Map<String, String>> lista = recibidos.computeIfAbsent(nombre, n -> new ArrayList<>());
        if (lista.contains(atr)) {
            return;
        }
        lista.add(atr);
        Fila fila;
        switch (nombre) {
            case "SINC_ENTREGA_ENVIOS":
                // The app sends an urban service's delivery under the service's GUID
                if (cambiarEstado("ENVIOS", atr.get("U_GUID"), "EstReaRep") == null && (fila = buscarPorGuid("SERV_URB", atr.get("U_GUID"))) != null) {
                    fila.atr.put("V_NOM_ENTR", atr.get("V_NOM"));
                    fila.atr.put("V_DNI_ENTR", atr.get("V_DNI"));
                    fila.atr.put("V_OBS_ENTR", atr.get("V_OBS"));
                    fila.atr.put("D_FEC_HORA_ENTR", fechaServidor(atr.get("D_FEC")));
                    fila.version = ++contador;
                }
                break;
            case "SINC_ENTREGA_ENVIOS_PARCIAL":
                cambiarEstado("ENVIOS", atr.get("U_GUID"), "EstEntrRepPar");
                break;
            case "SINC_ENTREGA_ENVIOS_USU":
                fila = cambiarEstado("ENVIOS_USU", atr.get("U_GUID"), "EstEntregado");
                if (fila != null) {
                    fila.atr.put("V_COD_USU_ALTA_EST", sesion.cod);
                }
                break;
            case "SINC_ENVIOS_INCIDENCIA":
                fila = cambiarEstado("ENVIOS", atr.get("U_GUID_ENV"), "EstCrearInci");
                if (fila == null) {
                    fila = cambiarEstado("ENVIOS_USU", atr.get("U_GUID_ENV"), "EstCrearInci");
                }
                if (fila != null) {
                    fila.atr.put("V_COD_TIPO_INC", atr.get("V_COD"));
                }
                break;
            case "SINC_RECOGIDAS_INCIDENCIA":
                fila = cambiarEstado("RECOGIDAS", atr.get("U_GUID_REC"), "EstCrearInciR");
                if (fila != null) {
                    fila.atr.put("V_COD_TIPO_INC", atr.get("V_COD"));
                }
                break;
            case "SINC_ENVIOS_REPARTO":
                fila = cambiarEstado("ENVIOS", atr.get("U_GUID_ENV"), "EstAsigRep");
                if (fila != null) {
                    fila.atr.remove("V_COD_TIPO_INC");
                }
                break;
            case "SINC_PRE_ASIGNA_REP_ENVIO":
                preasignar(atr);
                break;
            case "SINC_GRABA_TRAZA_ENVIO":
                trazar(atr, resumen, leidos);
                break;
            case "SINC_SERV_COMPROBANTES":
                for (Fila servicio : tablas.getOrDefault("SERV_URB", new ArrayList<>())) {
                    if (sinLlaves(atr.get("U_GUID")).equalsIgnoreCase(sinLlaves(servicio.atr.get("U_GUID_SERV")))) {
                        servicio.atr.put("V_NOM_COMPR_SERV", atr.get("V_NOM"));
                        servicio.atr.put("V_DNI_COMPR_SERV", atr.get("V_DNI"));
                        servicio.version = ++contador;
                    }
                }
                break;
            case "SINC_SERV_ARTI_CONFORME_CLI":
                // The units of the service's article, for the agency of the caller's service
                Map<String, String> unidades = new LinkedHashMap<>(atr);
                unidades.remove("U_GUID");
                for (Fila servicio : tablas.getOrDefault("SERV_URB", new ArrayList<>())) {
                    if (atr.getOrDefault("V_COD_SERV", "").equals(servicio.atr.get("V_COD_SERV")) && visible(servicio, sesion)) {
                        unidades.put("V_COD_AGE", servicio.atr.get("V_COD_AGE"));
                    }
                }
                asignarPropietario(unidades, sesion);
                agregar("SERV_ARTI_CONFORME_CLI", unidades, ++contador);
                break;
            case "SINC_RECOGIDAS_LEIDAS":
                cambiarEstado("RECOGIDAS", atr.get("U_GUID"), "EstLeidoRep");
                break;
            case "SINC_RECOGIDAS_REALIZADAS":
                cambiarEstado("RECOGIDAS", atr.get("U_GUID"), "EstReaRep");
                break;
            case "SINC_MENSAJES":
                // The courier's message joins the chat as a sent one ("2").
                Map<String, String> mensaje = new LinkedHashMap<>();
                mensaje.put("V_MENSAJE", atr.get("V_MENSAJE"));
                mensaje.put("B_LEIDO", "True");
                mensaje.put("D_FEC_HORA_ALTA", atr.get("D_FEC"));
                mensaje.put("V_SENT", "2");
                mensaje.put(sesion.usuario ? "_USU" : "_REP", sesion.cod);
                if (!sesion.usuario) {
                    mensaje.put("_AGE", sesion.age);
                }
                agregar("REP_MENSAJES_CHAT", mensaje, ++contador);
                break;
            case "SINC_MENSAJES_LEIDOS":
                fila = buscarPorGuid("REP_MENSAJES_CHAT", atr.get("U_GUID"));
                if (fila != null) {
                    fila.atr.put("B_LEIDO", "True");
                    fila.version = ++contador;
                }
                break;
            default:
                // Kept only (GPS positions, images, signatures, ...).
        }
    }

    /**
     * A trace reading (V_ENVIO = the 24-character label, V_COD_PUN_LEC) that can't be taken adds
     * an ERROR to the summary, with its code of ResumenTrazas.getDescripcionErrorTraza: 1 no
     * point, 2 point unknown or inactive, 4 shipment unknown, 7 parcel number not three digits, 9
     * no such parcel. A taken one counts its parcel as read for the shipment (leidos).
     */
    private void trazar(Map<String, String> atr, StringBuilder resumen, Map<Fila, Set<String>> leidos) {
        String lectura = atr.getOrDefault("V_ENVIO", "");
        String punto = atr.getOrDefault("V_COD_PUN_LEC", "");
        Fila puntoLect = null;
        for (Fila fila : tablas.getOrDefault("PUNTO_LECT", new ArrayList<>())) {
            puntoLect = punto.equals(fila.atr.get("V_COD")) ? fila : puntoLect;
        }
        Fila envio = buscarEnvio(lectura, true);
        String bulto = lectura.length() < 19 ? "" : lectura.substring(16, 19);
        int error = 0;
        if (punto.isEmpty() || punto.equals("null")) {
            error = 1;
        } else if (puntoLect == null || !verdadero(puntoLect.atr.get("B_ACTIVO"))) {
            error = 2;
        } else if (envio == null) {
            error = 4;
        } else if (!bulto.matches("\\d{3}")) {
            error = 7;
        } else if (Integer.parseInt(bulto) < 1 || Integer.parseInt(bulto) > numero(envio, "I_BUL")) {
            error = 9;
        } else {
            leidos.computeIfAbsent(envio, e -> new HashSet<>()).add(bulto);
        }
        if (error != 0) {
            resumen.append("<ERROR LECTURA='").append(escapar(lectura)).append("' COD_ERROR='").append(error).append("'/>");
        }
    }

    /**
     * A pre-assignment made in Distribución: the shipment (V_COD_AGE_CARGO, V_ALBARAN) goes to the
     * ENV_PREASIGNACIONES of the courier of route V_COD_RUTA_DIS (its _COD_REP in the data file).
     */
    private void preasignar(Map<String, String> atr) {
        Fila envio = buscarEnvio(atr.getOrDefault("V_COD_AGE_CARGO", "") + atr.getOrDefault("V_ALBARAN", ""), false);
        for (Fila ruta : tablas.getOrDefault("RUTAS_DISTRIBUCION", new ArrayList<>())) {
            Map<String, String> cuenta = cuentaRepartidor(valor(ruta, "_COD_REP"), "");
            if (envio != null && cuenta != null && ruta.atr.get("V_COD").equals(atr.get("V_COD_RUTA_DIS"))) {
                Map<String, String> preasignacion = new LinkedHashMap<>();
                preasignacion.put("_REP", cuenta.get("V_COD"));
                preasignacion.put("_AGE", cuenta.get("V_COD_AGE"));
                for (String columna : new String[]{"V_COD_AGE_CARGO", "V_COD_AGE_ORI", "V_ALBARAN"}) {
                    preasignacion.put(columna, envio.atr.get(columna));
                }
                preasignacion.put("V_COD_RUTA_DIS", atr.get("V_COD_RUTA_DIS"));
                agregar("ENV_PREASIGNACIONES", preasignacion, ++contador);
            }
        }
    }

    /** A date as the app writes it (dd/MM/yyyy HH:mm:ss) as the server sends dates; now if it is none. */
    private static String fechaServidor(String fecha) {
        try {
            return LocalDateTime.parse(fecha, DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.ROOT)).format(FORMATO_FECHA_HORA);
        } catch (RuntimeException e) {
            return ahora();
        }
    }

    /** Sets V_COD_TIPO_EST to the VAR_GEN value named estado and bumps the row's version. */
    private Fila cambiarEstado(String tabla, String guid, String estado) {
        Fila fila = guid == null ? null : buscarPorGuid(tabla, guid);
        if (fila != null) {
            fila.atr.put("V_COD_TIPO_EST", valorVarGen(estado));
            fila.version = ++contador;
        }
        return fila;
    }

    // endregion

    // region Utilidades

    private static DocumentBuilder nuevoParser() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder();
    }

    private static String nombre(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getTagName();
    }

    private static List<Element> hijos(Element padre) {
        List<Element> lista = new ArrayList<>();
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                lista.add((Element) n);
            }
        }
        return lista;
    }

    /** First child element with that local name, or null (also for a null parent). */
    private static Element hijo(Element padre, String local) {
        if (padre != null) {
            for (Element e : hijos(padre)) {
                if (local.equals(nombre(e))) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Attributes in name order (DOM keeps no order), namespace declarations left out. */
    private static Map<String, String> atributos(Element e) {
        Map<String, String> ordenados = new TreeMap<>();
        NamedNodeMap atr = e.getAttributes();
        for (int i = 0; i < atr.getLength(); i++) {
            String nombre = atr.item(i).getNodeName();
            if (!nombre.equals("xmlns") && !nombre.startsWith("xmlns:")) {
                ordenados.put(nombre, atr.item(i).getNodeValue());
            }
        }
        return new LinkedHashMap<>(ordenados);
    }

    private static boolean verdadero(String valor) {
        return valor != null && (valor.equalsIgnoreCase("true") || valor.equals("1"));
    }

    private static String sinLlaves(String guid) {
        return guid == null ? "" : guid.replace("{", "").replace("}", "");
    }

    private static String[] concatenar(String[] a, String... b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static String escapar(String texto) {
        if (texto == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(texto.length());
        for (char c : texto.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A zip holding one placeholder APK (itself a zip with a single text entry). */
    private static byte[] crearZipApk() throws IOException {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(apk)) {
            z.putNextEntry(new ZipEntry("LEEME.txt"));
            z.write("APK de relleno del servidor de pruebas.".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("IxmeDorTrack&Delivery.apk"));
            z.write(apk.toByteArray());
            z.closeEntry();
        }
        return zip.toByteArray();
    }

    // endregion
}
