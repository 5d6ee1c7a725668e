/*
 * Two log4j Level constants that the log setup uses as defaults, DEBUG for the root logger and ALL
 * for outputs. A subclass is needed to create them because Level's constructor is protected.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.log4j.Level;

/**
 * The log4j levels the log setup applies.
 */
public class LogLevel extends Level {

    private static final long serialVersionUID = 1L;

    /** The root of the hierarchy passes DEBUG and above (log4j's own root default). */
    public static final LogLevel ROOT_DEFAULT = new LogLevel(DEBUG_INT, "DEBUG", 7);

    /** An output passes every line that reaches it. */
    public static final LogLevel OUTPUT_DEFAULT = new LogLevel(ALL_INT, "ALL", 7);

    protected LogLevel(int level, String levelStr, int syslogEquivalent) {
        super(level, levelStr, syslogEquivalent);
    }
}
