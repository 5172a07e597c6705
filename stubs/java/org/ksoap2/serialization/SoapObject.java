// Stand-in for ksoap2-android's SoapObject (no registry here serves ksoap2): one element of a SOAP
// answer, holding its child elements in order, each a SoapObject or, for a leaf, its text.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    public int getPropertyCount() {
        return values.size();
    }

    @Override
    public String toString() {
        StringBuilder texto = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) {
            texto.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return texto.append('}').toString();
    }
}
