/*
 * Calls SOAP 1.2 operations on a server through ksoap2. A ConexionSw is built from a Servicio,
 * which supplies the method name, URL and parameters and holds an error text, and from a session
 * id; execute() makes one call and returns the response body. The two login methods go to the
 * LoginService endpoint with no session headers. Every other method goes to MovilidadService and
 * carries the session id both as an HTTP header and as a SOAP header. Failures are logged, usually
 * copied into the Servicio's error text, and rethrown as DinaException with a readable message.
 */
package com.ixmedor.trackdelivery.utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;


public class ConexionSw {

    /**
     * Used for the request element, the header elements and the SOAPAction, which is this
     * namespace followed by the method name.
     */
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String METODO_LOGIN = "LoginMovilidad";
    public static final String METODO_LOGIN_USU = "LoginUsuMovilidad";

    public static final String METODO_SINCRONIZAR_PDA = "SincPDA";
    public static final String METODO_SINCROINIZAR_FECHA_HORA = "SincFechaHora";
    public static final String METODO_COMUNICA_ENV_PENDIENTES = "ComunicaEnvPendientes";
    public static final String METODO_CONSULTA_TIPO_SERVICIO = "ConsultaTipoServEnvio";
    public static final String METODO_SUBIR_COMPROBANTE = "SubirComprobante";
    public static final String METODO_CONSULTA_ESTADO_ENVIO = "ConsultaEstadoEnvio";
    public static final String METODO_REALIZA_REPARTO_PUNTO_PUDO = "RealizaRepartoPuntoPudo";
    public static final String METODO_ASIGNA_REC_REF = "AsignaRecogidaRef";
    public static final String METODO_CIERRE_CARGA = "CierreCarga";
    public static final String METODO_ASGINA_REP_ENVIO = "AsignaRepEnvio";
    public static final String METODO_CIERRE_REPARTO = "CierraReparto";
    public static final String METODO_REENVIA_PIN_REP = "ReenviaPinRep";
    public static final String METODO_CONSULTA_CP_DESTINO = "ConsultaCpDestino";
    public static final String METODO_LOGOUT = "Logout";
    public static final String METODO_CONSULTA_RESUMEN_REP = "ConsultaResumenRep";


    private static final String servicioLogin = "LoginService";
    private static final String servicioMovilidad = "MovilidadService";



    public static final String strTipoConexion = "ANDROID";

    private final Servicio servicio;
    private final String SessionID;
    /**
     * Filled by ejecutarServicio and returned by execute; it is set to null for Logout, whose
     * response is not read.
     */
    private SoapObject resultado;

    public ConexionSw(Servicio servicio, String sessionID) {
        this.servicio = servicio;
        SessionID = sessionID;
    }

    /**
     * Each call sends a new request and blocks until the response arrives or an error is thrown,
     * so it must run off the UI thread.
     */
    public SoapObject execute() throws DinaException {
        ejecutarServicio(servicio, SessionID);
        return resultado;
    }

    private void ejecutarServicio(Servicio servicio, String SessionID) throws DinaException {

        LogManager.getInstance().logDebug("Ejecutando servicio " + servicio.getMetodo() + ".");

        SoapSerializationEnvelope envelope;

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

        SoapObject request = new SoapObject(NAMESPACE, servicio.getMetodo());


        HttpTransportSE transport;

        // Clearing the error first means any error text a caller sees afterwards belongs to this
        // call.
        servicio.setError("");

        List<HeaderProperty> headerList = null;

        //Si el metodo a llamar es el de login no se añaden cabeceras
        if (!(servicio.getMetodo().equals(METODO_LOGIN) || servicio.getMetodo().equals(METODO_LOGIN_USU))) {

            headerList = new ArrayList<>();

            envelope.headerOut = new Element[1];
            headerList.add(new HeaderProperty("SessionID", SessionID));
            // The SOAP header carries the same session id as the HTTP header, wrapped by
            // buildAuthHeader.
            envelope.headerOut[0] = buildAuthHeader(SessionID);

        }


        // Parameters are added in list order, each value sent as its toString() text; a null or
        // empty list sends a request with no properties.
        if (servicio.getParametros() != null && !servicio.getParametros().isEmpty()) {
            for (int i = 0; i < servicio.getParametros().size(); i++) {

                TipoParametro mParametro = servicio.getParametros().get(i);

                request.addProperty(mParametro.getId(), mParametro.getValor().toString());

            }
        }


        // This makes ksoap2 serialize the request in the form .NET services expect.
        envelope.dotNet = true;

        // Se asigna al envelope el objeto petición
        envelope.setOutputSoapObject(request);


        // The URL is checked only after the envelope is built; a blank or missing URL fails before
        // any network access, with the error text set.
        if (servicio.getUrl() == null || servicio.getUrl().trim().isEmpty()) {
            LogManager.getInstance().logError("No está configurada la conexión");
            servicio.setError("No está configurada la conexión.");
            throw new DinaException("No está configurada la conexión.");
        }


        // cambiamos el servicio en función de la acción
        if (servicio.getMetodo().equals(METODO_LOGIN) || servicio.getMetodo().equals(METODO_LOGIN_USU)) {
                // For example, a URL ending in "svc" becomes "svc?service=LoginService", while one
                // already ending in "?" gets only "service=LoginService"; the timeout is 180000
                // ms, that is, three minutes.
                transport = new HttpTransportSE(servicio.getUrl() + (servicio.getUrl().endsWith("?") ? "" : "?") + "service=" + servicioLogin, 180000);
        } else {
            transport = new HttpTransportSE(servicio.getUrl() + (servicio.getUrl().endsWith("?") ? "" : "?") + "service=" + servicioMovilidad, 180000);
        }
        transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        try {

            // Ejecución del servicio
            transport.call(NAMESPACE + servicio.getMetodo(), envelope, headerList);
            // Analiza los resultados del servicio. Recuperar los datos de la respuesta. Se devuelve un SoapObject

            if (!servicio.getMetodo().equals(METODO_LOGOUT)) {
                resultado = (SoapObject) envelope.bodyIn;
                LogManager.getInstance().logDebug("Registro recuperado.");
            } else {
                resultado = null;
            }

        } catch (SocketTimeoutException e) {

            // This catch must come before IOException because SocketTimeoutException is a subclass
            // of it; a timeout is reported as a failure to connect.
            LogManager.getInstance().logError("No se ha podido establecer la conexión.", e);

            servicio.setError("No se ha podido establecer la conexión.");

            throw new DinaException("No se ha podido establecer la conexión.");

        } catch (IOException e) {

            LogManager.getInstance().logError("El servicio no responde.", e);

            servicio.setError("El servicio no responde.");

            throw new DinaException("El servicio no responde.");

        } catch (XmlPullParserException e) {

            // The parser error's message is searched for marker texts to choose the exception; the
            // session-expired case does not set an error text, so it stays empty as reset above.
            LogManager.getInstance().logError("El servicio no interpreta la petición.", e);

            if (e.getMessage() != null) {

                if (e.getMessage().contains("EROSession")) {
                    LogManager.getInstance().logError("La sesion ha expirado.", e);
                    throw new DinaException("La sesion ha expirado.");
                } else if (e.getMessage().contains("EROServer")) {
                    servicio.setError("Se ha producido un error en el servidor.");
                    throw new DinaException("Se ha producido un error en el servidor.");
                } else if (e.getMessage().contains("TEXT Exception")) {
                    servicio.setError("No se ha podido procesar la respuesta del servidor.");
                    throw new DinaException("No se ha podido procesar la respuesta del servidor.");
                } else {
                    // For an unrecognised message, the raw message and cause go into the error
                    // text, while the exception carries only a generic text.
                    servicio.setError(e.getMessage() + " || " + e.getCause());
                    throw new DinaException("No se ha podido establecer la conexión con el servicio.");
                }


            } else {
                // With no message at all, the error text also stays empty.
                throw new DinaException("Error desconocido.");
            }

        } catch (Exception e) {

            // Catches anything else, such as a response body that cannot be cast to SoapObject.
            LogManager.getInstance().logError("El servicio tuvo un error no esperado.");

            servicio.setError("El servicio tuvo un error no esperado.");

            throw new DinaException("El servicio tuvo un error no esperado.");

        }

    }


    /**
     * Builds a ROClientIDHeader element with a child ID element whose text is the session id, both
     * in NAMESPACE.
     */
    private Element buildAuthHeader(String sessionID) {

        Element cabecera = new Element().createElement(NAMESPACE, "ROClientIDHeader");
        Element elementoId = new Element().createElement(NAMESPACE, "ID");
        elementoId.addChild(Node.TEXT, sessionID);

        cabecera.addChild(Node.ELEMENT, elementoId);

        return cabecera;
    }

}
