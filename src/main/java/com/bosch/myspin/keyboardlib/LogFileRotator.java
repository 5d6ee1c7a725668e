/*
 * Sets up a log4j daily rolling appender from a directory rather than a file path, and prunes that
 * directory down to a file count. Call setFile first, since it fixes the directory that activate
 * creates and deleteOldFiles scans; setMaxFiles must be called before pruning.
 */
package com.bosch.myspin.keyboardlib;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.DailyRollingFileAppender;

/**
 * Daily rolling log file appender that writes into a directory (given with {@link #setFile}) and
 * keeps at most maxFiles log files there.
 */
public class LogFileRotator extends DailyRollingFileAppender {

    static final String LOG_FILE_NAME = "mySPIN.log";

    private int maxFiles;
    private File directory;

    public void setMaxFiles(int maxFiles) {
        this.maxFiles = maxFiles;
    }

    /** Takes the directory; the current log file is {@link #LOG_FILE_NAME} within it. */
    @Override
    public void setFile(String directory) {
        this.directory = new File(directory);
        super.setFile(new File(this.directory, LOG_FILE_NAME).getAbsolutePath());
    }

    /** Creates the directory when missing and opens the log file. */
    public void activate() {
        directory.mkdirs();
        activateOptions();
    }

    /** Deletes the oldest log files (the current one and the rolled ones) beyond maxFiles. */
    public void deleteOldFiles() {
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().startsWith(LOG_FILE_NAME);
            }
        });
        // listFiles gives null when the directory is missing or unreadable; with no more than
        // maxFiles matches nothing is deleted.
        if (files == null || files.length <= maxFiles) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // The files are sorted newest first, so the indices from maxFiles on are the oldest: with
        // maxFiles 3 and five files, the fourth and fifth newest are deleted.
        for (int i = maxFiles; i < files.length; i++) {
            files[i].delete();
        }
    }
}
