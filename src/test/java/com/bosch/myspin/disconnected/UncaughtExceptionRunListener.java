/*
 * Installs a default uncaught-exception handler that only prints, once, when the JUnit run starts.
 */
package com.bosch.myspin.disconnected;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Gives the test JVM the default uncaught-exception handler every Android process has. The app's
 * crash reporting (ACRA, set up by MySpinApplication) hands an uncaught exception on to that handler
 * after writing its reports; without one it ends the process with System.exit(10), which would end
 * the whole test run. This handler only prints the exception, as the JVM does by default.
 * Registered as a surefire listener in the pom.
 */
public class UncaughtExceptionRunListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        // A handler that is already installed is kept, so this listener never replaces one set
        // elsewhere.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    // Writes the same header and stack trace to standard error that the JVM prints
                    // when no handler is set.
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    error.printStackTrace();
                }
            });
        }
    }
}
