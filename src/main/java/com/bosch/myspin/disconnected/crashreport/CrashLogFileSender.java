/*
 * Appends each ACRA crash report to a crashes.log file as a readable text block. send converts the
 * report to JSON, getCrashLogFile picks the external app files folder and falls back to the
 * internal one, and formatCrashLog renders fixed sections, each headed by appendSection. JSON and
 * file errors both end as a ReportSenderException. When neither folder yields a writable file, the
 * report is dropped without error.
 */
package com.bosch.myspin.disconnected.crashreport;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.JSONReportBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACRA report sender that appends crashes to a "crashes.log" file in external storage, or in internal storage if
 * the external one is not available.
 */
public class CrashLogFileSender implements ReportSender {
    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
        // The outer catch turns file errors, and the IOException rethrown for JSON failures, into
        // one ReportSenderException type for ACRA.
        try {
            File crashLogFile = getCrashLogFile(context);
            if (crashLogFile != null) {
                // Append mode keeps earlier crashes in the file; try-with-resources closes the
                // writer even when formatting throws.
                try (FileWriter crashFileWriter = new FileWriter(crashLogFile, /* append */ true)) {
                    crashFileWriter.write(formatCrashLog(errorContent.toJSON()));
                    crashFileWriter.flush();
                } catch (JSONException | JSONReportBuilder.JSONReportException e) {
                    throw new IOException("Can't create a crash log file neither on internal nor on external storage.");
                }
            }
        } catch (IOException e) {
            throw new ReportSenderException("Exception while reading the error-content JSON or writing the crash log" +
                    " file.", e);
        }
    }

    private File getCrashLogFile(Context context) throws IOException {
        // getExternalFilesDir returns null when shared storage is unavailable, and
        // getWritableLogFile maps that to null so internal storage is tried. An IOException from
        // creating the external file propagates instead, and internal storage is then not tried.
        File result = getWritableLogFile(context.getExternalFilesDir((String) null));
        if (result == null) {
            result = getWritableLogFile(context.getFilesDir());
        }
        return result;
    }

    private File getWritableLogFile(File folder) throws IOException {
        File result = null;
        if (folder != null) {
            File logFile = new File(folder.getAbsoluteFile() + File.separator + "crashes.log");
            // createNewFile returns false for an existing path, so exists is checked first; the
            // next test yields null for a directory named crashes.log or a read-only file.
            if (logFile.exists() || logFile.createNewFile()) {
                if (logFile.isFile() && logFile.canWrite()) {
                    result = logFile;
                }
            }
        }
        return result;
    }

    private String formatCrashLog(JSONObject errorContentJson) throws JSONException {
        StringBuilder result = new StringBuilder();

        // Three newlines leave two blank lines between this block and the previous crash in the
        // file.
        result.append("\n\n\n");
        appendSection(result, "CRASH LOG:");
        // get and getJSONObject throw JSONException when a field is absent, so a report missing
        // any of these fields is not written at all.
        result.append("at ").append(errorContentJson.get(ReportField.USER_CRASH_DATE.name()))
                .append(" after app start at ")
                .append(errorContentJson.get(ReportField.USER_APP_START_DATE.name()))
                .append("\n\n");

        appendSection(result, "VERSION INFO:");
        result.append("Android version: ")
                .append(errorContentJson.get(ReportField.ANDROID_VERSION.name())).append("\n")
                .append("App version: ").append(errorContentJson.get(ReportField.APP_VERSION_NAME.name())).append("\n")
                .append("Build-No (Version-Code): ")
                .append(errorContentJson.get(ReportField.APP_VERSION_CODE.name())).append("\n")
                .append("App package: ").append(errorContentJson.get(ReportField.PACKAGE_NAME.name())).append("\n\n");

        appendSection(result, "STACK TRACE:");
        result.append(errorContentJson.get(ReportField.STACK_TRACE.name())).append("\n\n");

        appendSection(result, "CRASH CONFIGURATION:");
        JSONObject crashConfiguration = errorContentJson.getJSONObject(ReportField.CRASH_CONFIGURATION.name());
        if (crashConfiguration != null) {
            Iterator<String> crashConfigurationKeys = crashConfiguration.keys();
            while (crashConfigurationKeys.hasNext()) {
                String key = crashConfigurationKeys.next();
                // Each nested entry becomes one "key : value" line, in the order JSONObject.keys()
                // returns.
                result.append(key).append(" : ").append(crashConfiguration.get(key)).append("\n");
            }
        }
        result.append("\n\n");

        appendSection(result, "ENVIRONMENT:");
        JSONObject environment = errorContentJson.getJSONObject(ReportField.ENVIRONMENT.name());
        if (environment != null) {
            Iterator<String> environmentKeys = environment.keys();
            while (environmentKeys.hasNext()) {
                String key = environmentKeys.next();
                result.append(key).append(" : ").append(environment.get(key)).append("\n");
            }
        }
        result.append("\n\n");

        return result.toString();
    }

    /**
     * Frames the title between two rows of hash marks so sections stand out when scanning the
     * file.
     */
    private void appendSection(StringBuilder stringBuilder, String sectionTitle) {
        stringBuilder.append("######################################################\n")
                .append(sectionTitle).append("\n")
                .append("######################################################\n");
    }
}
