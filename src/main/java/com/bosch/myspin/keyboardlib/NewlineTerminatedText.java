/*
 * log4j pattern layout whose header is the given text plus the platform line separator, so the
 * text stands on its own line at the top of each log file.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.log4j.PatternLayout;

/**
 * Pattern layout that writes a header text, ended by a newline, at the start of each log file.
 */
public class NewlineTerminatedText extends PatternLayout {

    private final String header;

    public NewlineTerminatedText(String pattern, String header) {
        super(pattern);
        this.header = header;
    }

    @Override
    public String getHeader() {
        return header + LINE_SEP;
    }
}
