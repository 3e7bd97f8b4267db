package com.zalvolin.ibintegrator.objc;

import java.io.File;

/**
 * Receives what a DirectoryWatcher sees in its trees.
 */
public interface DirectoryListener {
    void onCreated(File file);

    void onModified(File file);

    /**
     * wasDir tells whether the deleted path was a watched directory.
     */
    void onDeleted(File file, boolean wasDir);

    /**
     * Receives each signalled key; the listener decides when its events are dispatched.
     */
    void onEvent(PendingEvent event);
}
