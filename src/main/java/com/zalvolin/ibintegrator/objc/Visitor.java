package com.zalvolin.ibintegrator.objc;

/**
 * The visitor interface. Just a gimme callback.
 */
public interface Visitor {
    /**
     * Receives the tracker through which every project change is applied.
     */
    void visit(ChangeTracker changeTracker);
}
