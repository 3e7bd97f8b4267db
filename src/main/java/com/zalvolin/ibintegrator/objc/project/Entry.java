package com.zalvolin.ibintegrator.objc.project;

import java.util.Map;
import java.util.TreeMap;

/**
 * One object of the Xcode project file: its id and its attributes, kept in name order.
 */
public class Entry {
    private final String id;
    private final Map<String, String> attributes = new TreeMap<>();

    public Entry(String id) {
        this.id = id;
    }

    public final String getId() {
        return id;
    }

    /**
     * Returns null for an attribute that was never set.
     */
    public final String getAttribute(String name) {
        return attributes.get(name);
    }

    public final void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public final Map<String, String> getAttributes() {
        return attributes;
    }
}
