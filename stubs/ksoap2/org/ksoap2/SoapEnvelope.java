// Stand-in for ksoap2's SoapEnvelope, written from the app's callers (utils/ConexionSw.java): only
// SOAP 1.2 (VER12), the output header elements, the outgoing body and the parsed incoming body.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

    public static final int VER12 = 120;

    /** SOAP 1.2 envelope namespace. */
    static final String ENV = "http://www.w3.org/2003/05/soap-envelope";

    /** Body of the response: the first child element of Body, built by the subclass. */
    public Object bodyIn;
    /** Body of the request, set by setOutputSoapObject. */
    public Object bodyOut;
    /** Elements written inside Header; null writes no Header at all. */
    public Element[] headerOut;

    public SoapEnvelope(int version) {
        // Only SOAP 1.2 is written, whatever the version asked for.
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Writes the whole envelope; used by HttpTransportSE. */
    public void write(XmlSerializer xml) throws IOException {
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        if (headerOut != null) {
            xml.startTag(ENV, "Header");
            for (Element cabecera : headerOut) {
                if (cabecera != null) {
                    cabecera.write(xml);
                }
            }
            xml.endTag(ENV, "Header");
        }
        xml.startTag(ENV, "Body");
        writeBody(xml);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
    }

    /**
     * Reads a response envelope by local names, skipping Header, and leaves the first child of
     * Body in bodyIn (null for an empty Body). A Fault throws XmlPullParserException.
     */
    public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
        xml.nextTag();
        if (xml.getEventType() != XmlPullParser.START_TAG || !"Envelope".equals(xml.getName())) {
            throw new XmlPullParserException("expected Envelope, found " + xml.getName(), xml, null);
        }
        bodyIn = null;
        while (xml.nextTag() == XmlPullParser.START_TAG) {
            if ("Body".equals(xml.getName())) {
                if (xml.nextTag() == XmlPullParser.START_TAG) {
                    bodyIn = parseBody(xml);
                    // Anything after the first body element is ignored.
                    while (xml.getEventType() != XmlPullParser.END_TAG || !"Body".equals(xml.getName())) {
                        xml.next();
                    }
                }
            } else {
                saltar(xml);
            }
        }
    }

    /** Writes the body content; the serialization envelope writes its SoapObject. */
    protected void writeBody(XmlSerializer xml) throws IOException {
    }

    /**
     * Called on the START_TAG of the first child of Body; must return on its END_TAG. Here a Fault
     * becomes an XmlPullParserException whose message holds its code and reason texts.
     */
    protected Object parseBody(XmlPullParser xml) throws IOException, XmlPullParserException {
        if (!"Fault".equals(xml.getName())) {
            saltar(xml);
            return null;
        }
        String codigo = "";
        StringBuilder motivo = new StringBuilder();
        int nivel = 1;
        String elemento = "";
        while (nivel > 0) {
            int evento = xml.next();
            if (evento == XmlPullParser.START_TAG) {
                nivel++;
                elemento = xml.getName();
            } else if (evento == XmlPullParser.END_TAG) {
                nivel--;
            } else if (evento == XmlPullParser.TEXT) {
                // SOAP 1.2 Code/Value and Reason/Text; SOAP 1.1 faultcode and faultstring.
                if ("Value".equals(elemento) || "faultcode".equals(elemento)) {
                    codigo = xml.getText().trim();
                } else if ("Text".equals(elemento) || "faultstring".equals(elemento)) {
                    motivo.append(xml.getText().trim());
                }
            } else if (evento == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        throw new XmlPullParserException("SoapFault - faultcode: '" + codigo + "' faultstring: '" + motivo + "'");
    }

    /** Skips the element whose START_TAG is current, up to its END_TAG. */
    protected static void saltar(XmlPullParser xml) throws IOException, XmlPullParserException {
        int nivel = 1;
        while (nivel > 0) {
            int evento = xml.next();
            if (evento == XmlPullParser.START_TAG) {
                nivel++;
            } else if (evento == XmlPullParser.END_TAG) {
                nivel--;
            } else if (evento == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", xml, null);
            }
        }
    }
}
