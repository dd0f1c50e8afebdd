// Stand-in for ksoap2's HttpTransportSE: one SOAP 1.2 POST over java.net.HttpURLConnection. The
// errors follow the stand-in contract that utils/ConexionSw.java relies on: a body read for HTTP
// 200 and 500 (a Fault or a non-XML body becomes XmlPullParserException), any other status an
// IOException, timeouts a SocketTimeoutException.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the whole request in memory (the XML version tag, then the envelope written by
 * KXmlSerializer) so that its length is known for fixed-length streaming, then posts it once and
 * disconnects whether parsing succeeds or throws.
 */
public class HttpTransportSE {

    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag == null ? "" : tag;
    }

    /**
     * Sends the envelope and leaves the response in envelope.bodyIn. soapAction is not sent: with
     * SOAP 1.2 there is no SOAPAction header.
     */
    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
            throws IOException, XmlPullParserException {
        ByteArrayOutputStream peticion = new ByteArrayOutputStream();
        peticion.write(xmlVersionTag.getBytes(StandardCharsets.UTF_8));
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(peticion, "UTF-8");
        envelope.write(xml);
        xml.flush();
        byte[] cuerpo = peticion.toByteArray();

        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexion.setConnectTimeout(timeout);
            conexion.setReadTimeout(timeout);
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            conexion.setUseCaches(false);
            conexion.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
            if (headers != null) {
                for (HeaderProperty cabecera : headers) {
                    if (cabecera.getKey() != null && cabecera.getValue() != null) {
                        conexion.setRequestProperty(cabecera.getKey(), cabecera.getValue());
                    }
                }
            }
            conexion.setFixedLengthStreamingMode(cuerpo.length);
            try (OutputStream os = conexion.getOutputStream()) {
                os.write(cuerpo);
            }

            int estado = conexion.getResponseCode();
            if (estado != HttpURLConnection.HTTP_OK && estado != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP request failed, HTTP status: " + estado);
            }
            byte[] respuesta = leerTodo(estado == HttpURLConnection.HTTP_OK ? conexion.getInputStream() : conexion.getErrorStream());

            String texto = new String(respuesta, StandardCharsets.UTF_8);
            String inicio = texto.replaceFirst("^[\\s\\uFEFF]+", "");
            if (!inicio.startsWith("<")) {
                // Plain text answer: the message names it like kxml does ("TEXT " + first chars).
                throw new XmlPullParserException("Unexpected token (position:TEXT "
                        + inicio.substring(0, Math.min(16, inicio.length())) + "@1:1)");
            }
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(respuesta), null);
            envelope.parse(parser);
        } finally {
            conexion.disconnect();
        }
    }

    private static byte[] leerTodo(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (is == null) {
            return bos.toByteArray();
        }
        try (InputStream entrada = is) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = entrada.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
        }
        return bos.toByteArray();
    }
}
