/*
 * Describes one outlet collection by a name and an element type. It compares and hashes by both,
 * so setName and setType must run before use.
 */
package com.zalvolin.ibintegrator.objc;

/**
 * This class represents an IBOutletCollection.
 */
public final class OutletCollectionInfo {
    String type;
    String name;

    public final void setName(String name, String selector, String java) {
        this.name = ObjcClassWriter.deriveName(name, selector, java);
    }

    final public void setType(String type) {
        // A missing type falls back to UIView. Otherwise the text after the last '/' is kept, so
        // "a/b/UIButton" gives "UIButton". A string without a slash stays whole, since -1 + 1 is
        // 0.
        if (type == null) {
            this.type = "UIView";
        } else {
            this.type = type.substring(type.lastIndexOf('/')+1);
        }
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
        if (obj instanceof OutletCollectionInfo) {
            OutletCollectionInfo ioc = (OutletCollectionInfo)obj;
            return name.equals(ioc.name) && type.equals(ioc.type);
        }
        
        return false;
    }
}
