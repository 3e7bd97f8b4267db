/*
 * Describes one outlet by a name and a type, and compares and hashes by both. Both setters must
 * run before it goes into a hash set.
 */
package com.zalvolin.ibintegrator.objc;

/**
 * This class represents an IBOutlet.
 */
public final class OutletInfo {
    String name;

    String type;
    
    public final void setName(String name, String selector, String java) {
        this.name = ObjcClassWriter.deriveName(name, selector, java);
    }

    final public void setType(String type) {
        // Keeps the text after the last '.', so "x.y.Label" gives "Label". A string without a dot
        // stays whole, since -1 + 1 is 0.
        this.type = type.substring(type.lastIndexOf('.')+1);
    }

    @Override
    final public int hashCode() {
        int hash = 1;
        hash = 41 * hash + name.hashCode();
        hash = 41 * hash + type.hashCode();
        return hash;
    }

    @Override
    final public boolean equals(Object obj) {
        if (obj instanceof OutletInfo) {
            OutletInfo ib = (OutletInfo)obj;
            return name.equals(ib.name) && type.equals(ib.type);
        }
        
        return false;
    }
}
