/*
 * Watches directory trees on a background thread and forwards file-system changes to a
 * DirectoryListener. watchAll registers each given tree recursively, reporting every existing
 * entry as created. It then drops any watched directory that is no longer under the given roots
 * and reports it as deleted. run blocks on the watch service and hands each signalled key to the
 * listener, wrapped in a PendingEvent. dispatchEvent maps one event kind and path to the matching
 * callback, registering new directories and unregistering deleted ones.
 */
package com.zalvolin.ibintegrator.objc;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchEvent.Kind;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.robovm.compiler.log.Logger;

public final class DirectoryWatcher extends Thread {
    final DirectoryListener listener;
    final Logger logger;

    /**
     * Keyed by canonical file, so lookups match whether a directory was reached by a relative,
     * absolute or linked path; guarded by its own monitor.
     */
    Map<File, WatchKey> watchedKeys = new HashMap<>();
    private WatchService watchService;
    
    // On macOS, the high-sensitivity modifier is used when the JDK provides it.
    private static final WatchEvent.Modifier highSensitivityModifier;

    static {
        WatchEvent.Modifier tempMod = null;

        // Outside macOS, or when the class or field cannot be loaded, the modifier stays null and
        // directories are registered with default sensitivity.
        if (System.getProperty("os.name").toLowerCase().contains("mac"))
            try {
                Class<?> c = Class.forName("com.sun.nio.file.SensitivityWatchEventModifier");
                Field f = c.getField("HIGH");
                tempMod = (WatchEvent.Modifier) f.get(c);
            } catch (Exception x) {
                // ignore
            }
        
        highSensitivityModifier = tempMod;
    }
    
    @SneakyThrows
    public DirectoryWatcher(String name, final Logger logger, final DirectoryListener listener) {
        this.listener = Objects.requireNonNull(listener, "listener");
        this.logger = Objects.requireNonNull(logger, "logger");
        
        setName(name);
        
        // An IOException from creating the watch service is rethrown unchecked.
        watchService = FileSystems.getDefault().newWatchService();
    }
    
    @SneakyThrows
    public final void watchAll(final Collection<File> directories) {
        // The finally block prunes stale registrations even if registering a tree fails part way.
        try {
            for (final File dir : directories) {
                watchTree(dir);
            }
        } finally {
            synchronized (watchedKeys) {
                loop:
                for (File path : new HashSet<>(watchedKeys.keySet())) {
                    for (File dir : directories) {
                        if (path.toPath().startsWith(dir.getCanonicalFile().toPath())) {
                            continue loop;
                        }
                    }

                    logger.debug("Unwatching directory: %s", path.getAbsolutePath());
                    unregister(path);

                    handleDeleted(path, true);
                }
            }
        }
    }
    
    @SneakyThrows
    private void watchTree(File dir) {
        // Only the map update is under the lock; listing the directory and the callbacks run
        // outside it.
        synchronized (watchedKeys) {
            WatchKey key;
            
            if (highSensitivityModifier != null)  {
                key = dir.toPath().register(
                        watchService, 
                        new Kind[]{StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY},
                        highSensitivityModifier);
            } else {
                key = dir.toPath().register(
                        watchService, 
                        new Kind[]{StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY});
            }
            
            watchedKeys.put(dir.getCanonicalFile(), key);
        }
        logger.debug("Watching directory: %s", dir.getAbsolutePath());

        // A directory removed since it was registered lists as null; its delete event follows.
        for (File f : ArrayUtils.nullToEmpty(dir.listFiles(), File[].class)) {
            // Existing entries are reported as created, so a newly watched tree emits callbacks
            // for content that arrived before any event could be seen.
            handleCreated(f);

            if (f.isDirectory()) {
                watchTree(f);
            }
        }
    }

    final void handleCreated(File f) {
        logger.debug("Created %s: %s", f.isDirectory() ? "directory" : "file", f.getAbsolutePath());
        
        // Listener exceptions are printed and swallowed, so one failing callback neither stops the
        // event thread nor aborts a tree walk.
        try {
            listener.onCreated(f);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void handleModified(File f) {
        logger.debug("Modified %s: %s", f.isDirectory() ? "directory" : "file", f.getAbsolutePath());
        
        try {
            listener.onModified(f);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected final void handleDeleted(File f, boolean wasDir) {
        logger.debug("Deleted %s: %s", wasDir ? "directory" : "file", f.getAbsolutePath());
        
        try {
            listener.onDeleted(f, wasDir);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    @SneakyThrows
    private void register(File f) {
        // Registers a single directory like watchTree, but without listing it or recursing into
        // it.
        synchronized (watchedKeys) {
            WatchKey key;
            
            if (highSensitivityModifier != null)  {
                key = f.toPath().register(
                        watchService, 
                        new Kind[]{StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY},
                        highSensitivityModifier);
            } else {
                key = f.toPath().register(
                        watchService, 
                        new Kind[]{StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY});
            }
            
            watchedKeys.put(f.getCanonicalFile(), key);
        }
    }
    
    @SneakyThrows
    final void unregister(File dir) {
        synchronized (watchedKeys) {
            // Removing by canonical name matches how watchTree and register stored the key.
            WatchKey key = watchedKeys.remove(dir.getCanonicalFile());

            if (key != null) {
                key.cancel();
            }
        }
    }

    @Override
    public final void run() {
        for (;;) {
            WatchKey watchKey;
            
            try {
                // Blocks until a key is signalled. An interrupt ends the thread and closes the
                // watch service with its keys.
                watchKey = watchService.take();
            } catch (InterruptedException e) {
                IOUtils.closeQuietly(watchService);
                break;
            }

            // Listener errors are logged and the loop continues; only an interrupt ends it.
            try {
                listener.onEvent(new PendingEvent(this, watchKey));
            } catch (Throwable t) {
                logger.error(t.getMessage());
                t.printStackTrace();
            }
        }
    }

    @SneakyThrows
    void dispatchEvent(Kind kind, Path path) {        
        // Any other kind, such as the watch service's overflow event, falls through with no
        // callback.
        if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
            handleCreated(path.toFile());

            // A new directory is watched and its current contents reported, catching entries
            // created before its key was registered.
            if (path.toFile().isDirectory()) {
                watchTree(path.toFile());
            }
        } else if (kind == StandardWatchEventKinds.ENTRY_MODIFY) {
            // Modify events on directories are dropped, so onModified sees only paths that are not
            // directories when the event is handled.
            if (path.toFile().isDirectory()) {
                return;
            }

            handleModified(path.toFile());
        } else if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
            // The path no longer exists, so whether it was a directory is judged by whether it was
            // a watched key; a deleted unwatched directory is reported as a file.
            boolean wasWatchedDir;

            synchronized (watchedKeys) {
                File file = path.toFile().getCanonicalFile();
                
                wasWatchedDir = watchedKeys.containsKey(file);

                if (wasWatchedDir) {
                    // unregister takes the same monitor again, which Java allows because monitors
                    // are reentrant.
                    unregister(file);
                }
            }

            handleDeleted(path.toFile(), wasWatchedDir);
        }
    }
}
