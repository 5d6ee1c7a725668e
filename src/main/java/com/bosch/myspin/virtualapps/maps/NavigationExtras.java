/*
 * Builds destination text for navigation from two sources: the extras of a navigation Intent (a
 * parcelable Location, a description string and separate address parts) and
 * android.location.Address objects. Intent address parts are joined with ", " separators, and an
 * Address is flattened line by line into one comma-separated string. formatAddress reuses
 * formatStyledAddress with styling off, so both produce the same text. With styling on, the text
 * up to the first comma gets the larger font and primary color, and the rest up to the end of the
 * styled part gets the smaller font and secondary color. All methods are static and keep no state.
 */
package com.bosch.myspin.virtualapps.maps;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.ScreenHelper;

/**
 * Handles the extras for navigation apps.
 */
public class NavigationExtras {

    /**
     * Returns the {@link Location} contained in the extras if any.
     *
     * @return The {@link Location}.
     */
    public static Location getDestinationLocation(final Intent intent) {
        // An absent extra yields null, so callers must check the result before using the location.
        if (intent.hasExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_LOCATION")) {
            return intent.getParcelableExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_LOCATION");
        }
        return null;
    }

    /**
     * Returns the destination description from the extras if any.
     *
     * @return The destination
     */
    public static String getDestinationDescription(final Intent intent) {
        // An absent extra yields an empty string instead of null.
        if (intent.hasExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION")) {
            return intent.getStringExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION");
        }
        return "";
    }

    /**
     * Retrieve an address from the various address values in the intent.
     *
     * @param intent the intent
     *
     * @return the formatted address
     */
    public static String getDestinationAddress(final Intent intent) {
        // Parts are joined in a fixed order: street, house number, postcode, city, region,
        // country. A part whose trimmed value is empty is skipped, but non-blank parts are
        // appended untrimmed, and every part but the country is followed by ", ".
        final StringBuilder builder = new StringBuilder();
        if (intent.hasExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET")) {
            final String s = intent.getStringExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET");
            if (!s.trim().isEmpty()) {
                builder.append(s);
                builder.append(", ");
            }
        }
        if (intent.hasExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_HOUSENO")) {
            final String s = intent.getStringExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_HOUSENO");
            if (!s.trim().isEmpty()) {
                builder.append(s);
                builder.append(", ");
            }
        }
        if (intent.hasExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_POSTCODE")) {
            final String s = intent.getStringExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_POSTCODE");
            if (!s.trim().isEmpty()) {
                builder.append(s);
                builder.append(", ");
            }
        }
        if (intent.hasExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY")) {
            final String s = intent.getStringExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY");
            if (!s.trim().isEmpty()) {
                builder.append(s);
                builder.append(", ");
            }
        }
        if (intent.hasExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_REGION")) {
            final String s = intent.getStringExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_REGION");
            if (!s.trim().isEmpty()) {
                builder.append(s);
                builder.append(", ");
            }
        }
        // The country gets no separator, so when it is present the result has nothing to trim.
        if (intent.hasExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_COUNTRY")) {
            final String s = intent.getStringExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_COUNTRY");
            if (!s.trim().isEmpty()) {
                builder.append(s);
            }
        }
        String s = builder.toString();

        // This removes only the final separator. For example, street "Main St" and city "Berlin"
        // with no country build "Main St, Berlin, ", which becomes "Main St, Berlin". With no
        // usable parts the result is empty.
        if (s.endsWith(", ")) {
            final int index = s.lastIndexOf(", ");
            if (index != -1) {
                s = s.substring(0, index);
            }
        }

        return s;
    }

    /**
     * Convert the given address to string.
     *
     * @param address        The address.
     * @param withoutCountry Flag to create an address w/o the country.
     *
     * @return The String.
     */
    public static String formatAddress(final Context context, final Address address, final boolean withoutCountry) {
        // Styling is turned off, so only the plain text of the styled formatter is returned and
        // both methods give identical wording.
        final SpannableString string = NavigationExtras.formatStyledAddress(context, address, withoutCountry, false);
        return string.toString();
    }

    /**
     * Convert the given address to formatted string.
     *
     * @param address                     The address.
     * @param withoutCountry              Flag to create an address w/o the country.
     * @param handleFirstLineSpecialChars Flag to apply the font sizes and colors.
     *
     * @return The string.
     */
    public static SpannableString formatStyledAddress(final Context context, final Address address,
                                                      final boolean withoutCountry, final boolean handleFirstLineSpecialChars) {

        final StringBuilder builder = new StringBuilder();

        // getMaxAddressLineIndex gives -1 for an address with no lines, so lines is 0, the loop is
        // skipped and the result is an empty string with no spans.
        final int lines = address.getMaxAddressLineIndex() + 1;
        int targetLine = 0;
        for (int i = 0; i < lines; i++) {
            if (address.getAddressLine(i) != null) {
                // Null lines are skipped. A line that is the last one, or that contains a newline,
                // gets no separator and sets targetLine to the builder length at that point.
                if (i < lines - 1 && !address.getAddressLine(i).contains("\n")) {
                    builder.append(address.getAddressLine(i));
                    builder.append(", ");
                } else {
                    // the styled part ends after this line
                    builder.append(address.getAddressLine(i));
                    targetLine = builder.length();
                }
            }
        }

        String address1 = builder.toString();
        int targetChar = 0;
        if (address1.length() > 0) {
            if (address1.endsWith(", ")) {
                address1 = address1.replace(", ", "");
            }

            // This drops everything from the last comma onward, which is taken to be the country,
            // and moves targetLine to the new end. For example, "Main St 5, 10115 Berlin, Germany"
            // becomes "Main St 5, 10115 Berlin" with targetLine 23.
            if (withoutCountry) {
                final int index = address1.lastIndexOf(",");
                if (index != -1) {
                    address1 = address1.substring(0, index);
                    targetLine = address1.length();
                }
            }

            // targetChar is one past the first comma, so the comma itself belongs to the large
            // first segment. In the example above the first comma is at index 9, so targetChar is
            // 10. Without a comma targetChar is 0, which selects the single-span branch below.
            targetChar = address1.indexOf(",");
            if (targetChar != -1) {
                targetChar++;
            } else {
                targetChar = 0;
            }
        }

        final SpannableString sb = new SpannableString(address1);

        if (handleFirstLineSpecialChars) {
            // font sizes scaled by the row count of the screen
            float factor = 6.0f / ScreenHelper.getRowCount();
            float largeFontSize = context.getResources().getDimension(R.dimen.adr_list_bold_font_size);
            float smallFontSize = context.getResources().getDimension(R.dimen.adr_list_font_size);
            // The factor is 6 divided by the screen row count, so a count of 12 gives 0.5 and
            // halves both dimension sizes. The (int) casts below truncate the resulting pixel
            // values.
            largeFontSize *= factor;
            smallFontSize *= factor;
            // If there is no comma, or targetLine stayed 0, the whole range 0 to targetLine gets
            // the large font and primary color. A targetLine of 0 makes these spans empty.
            if (targetChar != 0 && targetLine != 0) {
                // up to the first comma: large font
                sb.setSpan(new AbsoluteSizeSpan((int) largeFontSize), 0, targetChar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.address_list_text_color)), 0, targetChar, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // the rest up to targetLine: small font
                sb.setSpan(new AbsoluteSizeSpan((int) smallFontSize), targetChar, targetLine, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.address_list_2nd_line_text_color)), targetChar, targetLine, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                sb.setSpan(new AbsoluteSizeSpan((int) largeFontSize), 0, targetLine, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.address_list_text_color)), 0, targetLine, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }
}
