package com.zalvolin.ibintegrator.objc;

import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;

/**
 * The events of one signalled WatchKey, waiting until the listener has them dispatched.
 */
public final class PendingEvent {
    private final DirectoryWatcher watcher;
    private final WatchKey key;

    PendingEvent(DirectoryWatcher watcher, WatchKey key) {
        this.watcher = watcher;
        this.key = key;
    }

    /**
     * Passes each event to the watcher with its path resolved against the key's directory, then
     * resets the key so it can be signalled again, even when an event failed. Overflow events carry
     * no path and are skipped.
     */
    public final void dispatch() {
        final Path dir = (Path) key.watchable();

        try {
            for (WatchEvent<?> event : key.pollEvents()) {
                if (event.kind() != StandardWatchEventKinds.OVERFLOW) {
                    watcher.dispatchEvent(event.kind(), dir.resolve((Path) event.context()));
                }
            }
        } finally {
            key.reset();
        }
    }
}
