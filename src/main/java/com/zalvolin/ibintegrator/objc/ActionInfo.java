/*
 * Holds one Interface Builder action as a selector and a Java method name, plus a segue flag.
 * Equality and hashing use only the two names, so entries that differ only in segue count as the
 * same.
 */
package com.zalvolin.ibintegrator.objc;

/**
 * This class represents an IBAction.
 */
final public class ActionInfo {
    String action;
    String javaMethod;
    private boolean segue;

    final public void setAction(String action) {
        this.action = action;
    }

    final public void setJavaMethod(String javaMethod) {
        this.javaMethod = javaMethod;
    }

    @Override
    final public int hashCode() {
        // Both names must be set first, because a null field throws here and in equals.
        int hash = 1;
        hash = 41 * hash + action.hashCode();
        hash = 41 * hash + javaMethod.hashCode();
        return hash;
    }

    @Override
    final public boolean equals(Object obj) {
        if (obj instanceof ActionInfo) {
            ActionInfo iba = (ActionInfo)obj;
            return action.equals(iba.action) && javaMethod.equals(iba.javaMethod);
        }
        
        return false;
    }

    final public void setSegue(boolean segue) {
        this.segue = segue;
    }

    final public boolean isSegue() {
        return segue;
    }
}
