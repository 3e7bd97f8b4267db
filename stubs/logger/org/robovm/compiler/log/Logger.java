/*
 * Stand-in for the host build tool's logger, which this program is handed when it runs inside
 * that tool. It has only the members this program calls and prints each formatted line to
 * standard error.
 */
package org.robovm.compiler.log;

public class Logger {
    public final void debug(String format, Object... args) {
        log("DEBUG", format, args);
    }

    public final void warn(String format, Object... args) {
        log("WARN", format, args);
    }

    public final void error(String format, Object... args) {
        log("ERROR", format, args);
    }

    /**
     * A null format, such as the message of an exception without one, prints as "null".
     */
    private static void log(String level, String format, Object... args) {
        System.err.println("[" + level + "] " + String.format(String.valueOf(format), args));
    }
}
