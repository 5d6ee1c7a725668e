package com.bosch.myspin.keyboardlib;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Class that initializes the logging of the app (to the Logcat and to a log file).
 */
public class LogSetup {
    /** The root level of the logging hierarchy, used in the install functions. */
    private static final LogLevel rootLevel = LogLevel.ROOT_DEFAULT;

    /** The level of each file log line, used in the install functions. */
    private static final LogLevel fileLevel = LogLevel.OUTPUT_DEFAULT;

    /** The level of each logcat line, used in the install functions. */
    private static final LogLevel logcatLevel = LogLevel.OUTPUT_DEFAULT;

    /**
     * Creates a file logger which logs Java log messages to files within the given directory. It rotates log files daily.
     *
     * @param logDirectory
     *            The full path to the directory where the logs should be written. You need write access to this directory.
     * @param coreVersion
     *            the coreVersion to be written in the log
     * @param androidVersion
     *            the android Version to be written in the log
     * @throws IOException
     *             This exception occurs if an IO error while opening the file occurs.
     */
    public static void setupFileLogging(String logDirectory, String coreVersion, String androidVersion) throws IOException {
        // Keeps at most 30 log files; with the daily pattern set below, each file covers one
        // calendar day.
        configureFileLogger(logDirectory, 30, coreVersion, androidVersion);
    }

    /**
     * Creates a file logger which logs Java log messages to files within the given directory. It rotates log files daily.
     *
     * @param logDirectory
     *            The full path to the directory where the logs should be written. You need write access to this directory.
     * @param maxFiles
     *            the maximum files which should be stored in the log directory
     * @param coreVersion
     *            the coreVersion to be written in the log
     * @param androidVersion
     *            the android Version to be written in the log
     * @throws IOException
     *             This exception occurs if an IO error while opening the file occurs.
     */
    private static void configureFileLogger(String logDirectory, int maxFiles, String coreVersion, String androidVersion)
            throws IOException {
        // Every setter runs before activate(), so the rotator starts with its final file, name,
        // layout, pattern and threshold.
        LogFileRotator logger = new LogFileRotator();
        logger.setMaxFiles(maxFiles);
        logger.setFile(new File(logDirectory).getAbsolutePath());
        logger.setName("log4jFileLogger");
        logger.setEncoding("UTF-8");
        logger.setAppend(true);
        // The version text goes to the layout along with the line pattern. Each line holds the
        // level padded to five characters, a timestamp, the last segment of the logger name and
        // the message.
        logger.setLayout(new NewlineTerminatedText("%-5p %d{yyyy-MM-dd HH:mm:ss} %c{1} - %m%n", buildVersionInfo(coreVersion,
                androidVersion)));
        // The quoted '.' in the pattern is a literal dot, so the rotated suffix is a dot followed
        // by the formatted date.
        logger.setDatePattern(DatePattern.DATE_PATTERN_DAILY.getPattern());
        logger.setThreshold(fileLevel);
        logger.activate();
        logger.deleteOldFiles();

        // Attached to the root logger, so messages from every logger in the hierarchy can reach
        // this file, filtered by fileLevel.
        Logger.getRootLogger().addAppender(logger);

        // Both setup methods set the same root level, so calling either or both leaves the
        // hierarchy at rootLevel.
        applyRootLevel();
    }

    private static String buildVersionInfo(String coreVersion, String androidVersion) {
        // Two lines joined by the platform line separator, e.g. "Core Version: 1.2" then "Android
        // Version: 8.0". A null version is written as the text "null".
        return "Core Version: " + coreVersion + System.getProperty("line.separator") + "Android Version: " + androidVersion;
    }

    /**
     * Creates a log4j Logcat logger which logs Java log messages to the Android Logcat.
     */
    public static void setupLogcatLogging() {
        LogcatLoggerConfig logcatLogger = new LogcatLoggerConfig();

        logcatLogger.setName("log4jLogcatLogger");
        logcatLogger.setEncoding("UTF-8");
        // Unlike the file layout, this pattern has no date field.
        logcatLogger.setLayout(new PatternLayout("%-5p %c{1} - %m%n"));
        logcatLogger.setThreshold(logcatLevel);
        logcatLogger.activate();

        Logger.getRootLogger().addAppender(logcatLogger);

        applyRootLevel();
    }

    /** Applies the root level settings to the actual hierarchy. */
    private static void applyRootLevel() {
        Logger.getRootLogger().setLevel(rootLevel);
    }

    /** An enum with all available date patterns. */
    public enum DatePattern {
        /** A pattern which switches the log file by minute. */
        DATE_PATTERN_MINUTELY("'.'yyyy-MM-dd-HH-mm"),
        /** A pattern which switches the log file hourly. */
        DATE_PATTERN_HOURLY("'.'yyyy-MM-dd-HH"),
        /** A pattern which switches the log file daily. */
        DATE_PATTERN_DAILY("'.'yyyy-MM-dd"),
        /** A pattern which switches the log file weekly. */
        DATE_PATTERN_WEEKLY("'.'yyyy-ww"),
        /** A pattern which switches the log file monthly. */
        DATE_PATTERN_MONTHY("'.'yyyy-MM");

        /** The pattern. */
        private String pattern;

        /**
         * Instantiates a new date pattern.
         *
         * @param pattern
         *            The pattern.
         */
        DatePattern(String pattern) {
            this.pattern = pattern;
        }

        /**
         * Gets the pattern.
         *
         * @return the pattern
         */
        public String getPattern() {
            return pattern;
        }
    }

}
