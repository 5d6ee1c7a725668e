/*
 * Builds locale-aware date and time formatters for the calendar screens, compares two Calendar
 * values by day, week or month, and sizes a view to the shared row height. Each formatter call
 * returns a new instance built with the default locale at that moment.
 */
package com.bosch.myspin.virtualapps.calendar.data;

import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.keyboardlib.ScreenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Set of Date format related utility methods.
 */
public class DateFormats {

    public static SimpleDateFormat getDayMonthYearFormat() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    }

    /**
     * The skeleton names only the fields; getBestDateTimePattern orders them for the locale, such
     * as day before month in German and month before day in US English.
     */
    public static SimpleDateFormat getDayMonthFormat() {
        String skeleton = "ddMMMM";
        Locale locale = Locale.getDefault();
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton);
        return new SimpleDateFormat(pattern, locale);
    }

    public static SimpleDateFormat getDateTimeFormat(boolean is24Format) {
        return is24Format ? new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault())
                : new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());
    }

    public static java.text.DateFormat getLocalizedDateFormat() {
        return SimpleDateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.getDefault());
    }

    public static SimpleDateFormat getTimeFormat(boolean is24Format) {
        return is24Format ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                : new SimpleDateFormat("hh:mm a", Locale.getDefault());
    }

    public static SimpleDateFormat getMonthYearFormat() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    }

    /**
     * Compares calendar fields, so each value is judged in its own time zone; two instants can
     * differ here if the zones differ.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameWeek(Calendar calend, Calendar calen) {
        // WEEK_OF_YEAR follows each Calendar's first-day-of-week. Near New Year, the year the
        // week belongs to is compared rather than the YEAR field.
        return getWeekYear(calend) == getWeekYear(calen)
                && calend.get(Calendar.WEEK_OF_YEAR) == calen.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Corrects YEAR for weeks that cross New Year: a 31 December in week 1 and the following 2
     * January in week 1 both give the later year, while 1 January in week 52 or 53 gives the
     * earlier one.
     */
    private static int getWeekYear(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        int month = cal.get(Calendar.MONTH);
        if (month == Calendar.DECEMBER && week == 1) {
            return year + 1;
        }
        if (month == Calendar.JANUARY && week > 50) {
            return year - 1;
        }
        return year;
    }

    public static boolean isSameMonth(Calendar calend, Calendar calendar) {
        return calend.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && calend.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
    }

    /**
     * Sets the height on the view's existing layout params, truncating the row height to int; a
     * view without layout params throws NullPointerException.
     */
    public static void setViewHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) ScreenHelper.getRowHeight();
    }
}
