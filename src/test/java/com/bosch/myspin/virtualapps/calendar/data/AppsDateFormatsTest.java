/*
 * Checks the DateFormats day, month and week comparisons on Calendars built from explicit fields
 * in the default time zone.
 */
package com.bosch.myspin.virtualapps.calendar.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AppsDateFormatsTest {

    @Test
    public void sameDayMonthAndWeekCompareCalendarFieldsNotMilliseconds() {
        // The start and end of one day, the next day's start, and the same month and day a year
        // on.
        Calendar morning = new GregorianCalendar(2026, Calendar.MARCH, 31, 0, 0);
        Calendar night = new GregorianCalendar(2026, Calendar.MARCH, 31, 23, 59);
        Calendar nextDay = new GregorianCalendar(2026, Calendar.APRIL, 1, 0, 0);
        Calendar yearLater = new GregorianCalendar(2027, Calendar.MARCH, 31, 0, 0);

        assertTrue(DateFormats.isSameDay(morning, night));
        assertFalse(DateFormats.isSameDay(night, nextDay));
        // Equal month and day a year apart don't count as the same day, so the year takes part in
        // the comparison.
        assertFalse(DateFormats.isSameDay(morning, yearLater));
        assertTrue(DateFormats.isSameMonth(morning, night));
        assertFalse(DateFormats.isSameMonth(night, nextDay));
        assertFalse(DateFormats.isSameWeek(morning, yearLater));
    }

    @Test
    public void theFirstAndTheLastWeekOfAYearAreNotTheSameWeek() {
        // The late-December day can be counted in the next year's first week, so both may read
        // week-of-year 1 with the same year field; comparing those two fields alone would call
        // them the same week.
        Calendar newYear = new GregorianCalendar(2024, Calendar.JANUARY, 1);
        Calendar yearEnd = new GregorianCalendar(2024, Calendar.DECEMBER, 30);

        assertFalse(DateFormats.isSameWeek(newYear, yearEnd));
    }
}
