package com.obletec.bplusc.presenter.xml;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One element of a server reply: its name, its text and its child elements in document order.
 */
public class ResponseElement implements Serializable {
    private static final long serialVersionUID = 1L;

    final String name;
    String value;
    final ArrayList<ResponseElement> children = new ArrayList<ResponseElement>();

    ResponseElement(String name) {
        this.name = name;
    }

    /**
     * All child elements, in document order.
     */
    public ArrayList<ResponseElement> getChildren() {
        return children;
    }

    /**
     * The element's own text, or null when it has none.
     */
    public String getValue() {
        return value;
    }

    /**
     * The child elements with this name, or null when there are none.
     */
    public ArrayList<ResponseElement> getChildren(String childName) {
        ArrayList<ResponseElement> list = new ArrayList<ResponseElement>();
        for (ResponseElement child : children) {
            if (child.name.equals(childName)) {
                list.add(child);
            }
        }
        return list.isEmpty() ? null : list;
    }
}
