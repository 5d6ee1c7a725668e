package com.bosch.myspin.keyboardlib;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for whitelist blacklists.
 * A blacklist element has the form of "min..max" to disable versions in the range min &lt;= version &lt; max.
 * Wildcards "*" are allowed to denote the range of all lower/higher versions, e.g. "*..2.9" denotes all versions below 2.9.
 */
public class BlacklistParser {

    private List<VersionRange> ranges = new ArrayList<>();

    /**
     * Parse a whitelist version blacklist.
     * @param blacklist a comma-separated list of version ranges
     * @throws ParseException if the blacklist has the wrong format
     */
    public BlacklistParser(final String blacklist) throws ParseException {
        for (String e : blacklist.split(",")) {
            ranges.add(new VersionRange(e.trim()));
        }
    }

    /**
     * Returns whether a version matches the blacklist.
     * @param version a version string
     * @return true if the given version matches
     */
    public boolean matches(final String version) {
        for (VersionRange r : ranges) {
            if (r.matches(version)) {
                return true;
            }
        }
        return false;
    }

    private static class VersionRange {

        private static final Pattern versionPattern = Pattern.compile("^\\d+(?:\\.\\d+(?:\\.\\d+)?)?$|^[A-Z]$");

        private static final Pattern rangePattern = Pattern.compile("^((?:\\d+(?:\\.\\d+(?:\\.\\d+)?)?)|\\*)"
                + "\\.\\."
                + "((?:\\d+(?:\\.\\d+(?:\\.\\d+)?)?)|\\*)$");

        private String lower;
        private String upper;

        /**
         * A single version sets lower equal to upper. Ranges with equal bounds, e.g. "2..2" or
         * "*..*", are rejected so they cannot be mistaken for a single version. Input matching
         * neither pattern leaves the bounds null and throws.
         */
        private VersionRange(final String versionRange) throws ParseException {
            Matcher versionMatch = versionPattern.matcher(versionRange);
            Matcher rangeMatch = rangePattern.matcher(versionRange);
            if (versionMatch.matches()) {
                lower = normalize(versionRange);
                upper = lower;
            } else if (rangeMatch.matches()) {
                lower = normalize(rangeMatch.group(1));
                upper = normalize(rangeMatch.group(2));
            }
            if (lower == null || upper == null || (rangeMatch.matches() && lower.equals(upper))) {
                throw new ParseException("Blacklist element has wrong format: " + versionRange, 0);
            }
        }

        /*
         * "2.1.7..3.0" blocks versions 2.1.7, 2.1.8, ..., 2.9999999..
         * "3" blocks versions 3.0.0, 3.999999..
         * "X" blocks independent version X.0.0, X.9999999..
         */
        private boolean matches(final String version) {
            String normalizedVersion = normalize(version);
            if (lower.equals(upper)) {
                return normalizedVersion.startsWith(lower);
            } else if (lower.equals("*")) {
                // Plain string comparison works only because both sides are zero-padded, e.g.
                // "2.9" gives "002.009", which sorts below "002.010" from "2.10".
                return normalizedVersion.compareTo(upper) < 0;
            } else if (upper.equals("*")) {
                return normalizedVersion.compareTo(lower) >= 0;
            } else {
                // Example: "2.1.7..3.0" gives "002.001.007" and "003.000"; version "2.9" gives
                // "002.009", which lies between them and matches.
                return normalizedVersion.compareTo(lower) >= 0 && normalizedVersion.compareTo(upper) < 0;
            }
        }

        private String normalize(final String version) {
            String normalized = version;
            // Pads each numeric part to three digits so string order follows numeric order.
            // Letters and "*" are left unchanged.
            if (TextUtils.isDigitsOnly(version.replaceAll("\\.", ""))) {
                String[] parts = version.split("\\.");
                for (int i = 0; i < parts.length; i++) {
                    // A fixed locale keeps the digit output independent of the device default.
                    parts[i] = String.format(Locale.GERMAN, "%03d", Integer.parseInt(parts[i]));
                }
                normalized = TextUtils.join(".", parts);
            }
            return normalized;
        }

    }
}
