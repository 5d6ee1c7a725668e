package com.bosch.myspin.keyboardlib;

/**
 * Logger output to the Android Logcat, used by the log setup.
 */
public class LogcatLoggerConfig extends LogcatAppenderBase {
}
