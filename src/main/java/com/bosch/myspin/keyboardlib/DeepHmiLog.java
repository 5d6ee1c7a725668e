/*
 * Static helpers that route every message through one private println, which picks a logcat
 * priority and a tag built from the category. The many public names are aliases: each short or
 * long form maps onto one of logVerbose, logDebug, logInfo, logWarning or logError, which pass the
 * priority down. Overloads taking a Throwable append its stack trace; the others pass null. No
 * state is kept between calls.
 */
package com.bosch.myspin.keyboardlib;

import android.util.Log;

/**
 * The app's logger: every message goes to logcat under its category's tag.
 */
public final class DeepHmiLog {

    /**
     * Categories name the area a message belongs to; the constant's name becomes part of the tag,
     * so renaming a constant changes the tag seen in logcat.
     */
    public enum LogCategory {
        AnalyticsData, AppOverLockScreen, AppTransitions, AudioManagement, Config, ConnLifecycle, Connection,
        ConnectionDetector, DeepHMIIntegration, Keyboard, LauncherSDK, MySpinProtocol, MySpinProxy, MySpinService,
        NavigateTo, PhoneCall, PushToTalk, SDKMain, ScreenCapturing, TouchInjection, UI, VehicleData, VirtualDisplay,
        VoiceControl;

        /**
         * Prefixes the constant name, so Keyboard gives the tag "MySpin:Keyboard".
         */
        String tag() {
            return "MySpin:" + name();
        }
    }

    /**
     * Private so the class is never instantiated; all access is through the static methods.
     */
    private DeepHmiLog() {
    }

    /**
     * With a throwable, the message and Log.getStackTraceString(tr) are joined by a newline into
     * one log entry; with null, the message is logged unchanged.
     */
    private static void println(int priority, LogCategory category, String message, Throwable tr) {
        Log.println(priority, category.tag(), tr == null ? message : message + '\n' + Log.getStackTraceString(tr));
    }

    public static void logVerbose(LogCategory category, String message) {
        println(Log.VERBOSE, category, message, null);
    }

    public static void logDebug(LogCategory category, String message) {
        println(Log.DEBUG, category, message, null);
    }

    public static void logDebug(LogCategory category, String message, Throwable tr) {
        println(Log.DEBUG, category, message, tr);
    }

    public static void logInfo(LogCategory category, String message) {
        println(Log.INFO, category, message, null);
    }

    public static void logInfo(LogCategory category, String message, Throwable tr) {
        println(Log.INFO, category, message, tr);
    }

    public static void logWarning(LogCategory category, String message) {
        println(Log.WARN, category, message, null);
    }

    public static void logWarning(LogCategory category, String message, Throwable tr) {
        println(Log.WARN, category, message, tr);
    }

    public static void logError(LogCategory category, String message) {
        println(Log.ERROR, category, message, null);
    }

    public static void logError(LogCategory category, String message, Throwable tr) {
        println(Log.ERROR, category, message, tr);
    }

    /** Keyboard messages, which carry no category of their own. */
    public static void logDebug(String message) {
        logDebug(LogCategory.Keyboard, message);
    }

    /**
     * Like logDebug(String), these use the Keyboard category, here at WARN level.
     */
    public static void logWarning(String message) {
        logWarning(LogCategory.Keyboard, message);
    }

    public static void logWarning(String message, Throwable tr) {
        logWarning(LogCategory.Keyboard, message, tr);
    }

    /**
     * log, logD, d and debug below all log at DEBUG level, exactly as logDebug does.
     */
    public static void log(LogCategory category, String message) {
        logDebug(category, message);
    }

    public static void logD(LogCategory category, String message) {
        logDebug(category, message);
    }

    public static void d(LogCategory category, String message) {
        logDebug(category, message);
    }

    public static void debug(LogCategory category, String message) {
        logDebug(category, message);
    }

    /**
     * i and info log at INFO; w, warn and warning at WARN; e and error at ERROR, each through the
     * matching log method.
     */
    public static void i(LogCategory category, String message) {
        logInfo(category, message);
    }

    public static void info(LogCategory category, String message) {
        logInfo(category, message);
    }

    public static void w(LogCategory category, String message) {
        logWarning(category, message);
    }

    public static void w(LogCategory category, String message, Throwable tr) {
        logWarning(category, message, tr);
    }

    public static void warn(LogCategory category, String message) {
        logWarning(category, message);
    }

    public static void warning(LogCategory category, String message) {
        logWarning(category, message);
    }

    public static void warning(LogCategory category, String message, Throwable tr) {
        logWarning(category, message, tr);
    }

    public static void e(LogCategory category, String message) {
        logError(category, message);
    }

    public static void e(LogCategory category, String message, Throwable tr) {
        logError(category, message, tr);
    }

    public static void error(LogCategory category, String message) {
        logError(category, message);
    }

    public static void error(LogCategory category, String message, Throwable tr) {
        logError(category, message, tr);
    }
}
