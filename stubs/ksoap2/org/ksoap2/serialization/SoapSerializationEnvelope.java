// Stand-in for ksoap2's SoapSerializationEnvelope: writes the request SoapObject (one element per
// property, text only) and turns the response body into SoapObject/SoapPrimitive trees.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** .NET style: the request element declares its namespace as default and the properties inherit it. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(XmlSerializer xml) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject peticion = (SoapObject) bodyOut;
        String ns = peticion.namespace == null ? "" : peticion.namespace;
        String nsPropiedades = dotNet ? ns : "";
        if (dotNet) {
            xml.setPrefix("", ns);
        }
        xml.startTag(ns, peticion.name);
        for (int i = 0; i < peticion.nombres.size(); i++) {
            Object valor = peticion.valores.get(i);
            xml.startTag(nsPropiedades, peticion.nombres.get(i));
            if (valor != null) {
                // The serializer escapes the text (&, <, >).
                xml.text(valor.toString());
            }
            xml.endTag(nsPropiedades, peticion.nombres.get(i));
        }
        xml.endTag(ns, peticion.name);
    }

    @Override
    protected Object parseBody(XmlPullParser xml) throws IOException, XmlPullParserException {
        if ("Fault".equals(xml.getName())) {
            return super.parseBody(xml);
        }
        return leerElemento(xml);
    }

    /**
     * Reads the element whose START_TAG is current, up to its END_TAG: child elements give a
     * SoapObject (one property per child, by local name), text only gives a SoapPrimitive, an
     * empty element an empty SoapObject and xsi:nil="true" null. Text, entities and CDATA come
     * merged by next().
     */
    private static Object leerElemento(XmlPullParser xml) throws IOException, XmlPullParserException {
        String ns = xml.getNamespace();
        String nombre = xml.getName();
        boolean nulo = "true".equals(xml.getAttributeValue(XSI, "nil"));
        SoapObject objeto = null;
        StringBuilder texto = new StringBuilder();
        while (true) {
            int evento = xml.next();
            if (evento == XmlPullParser.START_TAG) {
                if (objeto == null) {
                    objeto = new SoapObject(ns, nombre);
                }
                String hijo = xml.getName();
                objeto.addProperty(hijo, leerElemento(xml));
            } else if (evento == XmlPullParser.TEXT) {
                texto.append(xml.getText());
            } else if (evento == XmlPullParser.END_TAG) {
                break;
            } else if (evento == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", xml, null);
            }
        }
        if (nulo) {
            return null;
        }
        if (objeto != null) {
            return objeto;
        }
        if (texto.length() == 0) {
            return new SoapObject(ns, nombre);
        }
        return new SoapPrimitive(ns, nombre, texto.toString());
    }
}
