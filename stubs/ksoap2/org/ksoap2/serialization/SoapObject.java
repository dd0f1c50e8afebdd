// Stand-in for ksoap2's SoapObject: a named element with properties kept in order. The app builds
// requests with addProperty and reads responses by property name (utils/SoapParser.java).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> nombres = new ArrayList<>();
    final List<Object> valores = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        nombres.add(name);
        valores.add(value);
        return this;
    }

    /** The first property with that name; like ksoap2, a missing name throws. */
    public Object getProperty(String name) {
        int indice = nombres.indexOf(name);
        if (indice < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return valores.get(indice);
    }

    public Object getProperty(int index) {
        return valores.get(index);
    }

    public int getPropertyCount() {
        return valores.size();
    }
}
