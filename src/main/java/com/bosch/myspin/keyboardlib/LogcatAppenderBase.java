/*
 * Bridges log4j events to Android's Logcat. append formats the event, adds any stack trace, takes
 * a short tag from the logger name and maps the log4j level onto a Logcat priority.
 */
package com.bosch.myspin.keyboardlib;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * log4j appender that writes each event to the Android Logcat, tagged with the last segment of
 * the logger name, at the Logcat priority of its level.
 */
public class LogcatAppenderBase extends AppenderSkeleton {

    private String encoding;

    /** Logcat takes text as it is; the encoding is only kept with the configuration. */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    public void activate() {
        activateOptions();
    }

    @Override
    protected void append(LoggingEvent event) {
        // requiresLayout reports that a layout is needed, yet a missing one still falls back to
        // the bare rendered message.
        String message = layout != null ? layout.format(event) : event.getRenderedMessage();
        if (event.getThrowableInformation() != null) {
            message = message + '\n' + Log.getStackTraceString(event.getThrowableInformation().getThrowable());
        }
        String loggerName = event.getLoggerName();
        // The tag is the text after the last dot, so com.example.Foo logs as Foo; a name without a
        // dot gives lastIndexOf -1 and stays whole.
        String tag = loggerName.substring(loggerName.lastIndexOf('.') + 1);
        Log.println(priorityOf(event.getLevel()), tag, message);
    }

    /**
     * Checked from the highest threshold down: FATAL maps to ERROR, and TRACE or anything else
     * below DEBUG ends at VERBOSE.
     */
    static int priorityOf(Level level) {
        if (level.isGreaterOrEqual(Level.ERROR)) {
            return Log.ERROR;
        } else if (level.isGreaterOrEqual(Level.WARN)) {
            return Log.WARN;
        } else if (level.isGreaterOrEqual(Level.INFO)) {
            return Log.INFO;
        } else if (level.isGreaterOrEqual(Level.DEBUG)) {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }
}
