package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Utility class to help with fetching and working with call log entries
 */

public class CallLogHelper {

    /**
     * Get call log items. Items that were contiguously made to/from same number
     * are combined into 1 entry.
     * <p>
     * Uses the cached contact name of the call log, otherwise the phone number.
     *
     * @param context current context
     * @return list of call log entries, or null if there are none or permission is missing
     */
    public static ArrayList<CallLogEntry> getCallLog(Context context) {
        // Stays null without permission or when the query gives no rows. If every row lacks a
        // number, the result is an empty list rather than null.
        ArrayList<CallLogEntry> entries = null;


        // check if permission is given
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // get calls sorted by date descending order
            Cursor cursor = context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    null,
                    null,
                    null,
                    CallLog.Calls.DATE + " DESC");

            if (cursor != null && cursor.getCount() > 0) {
                entries = new ArrayList<>();

                // Always succeeds, because the count above is greater than 0.
                cursor.moveToFirst();

                do {
                    // get call fields
                    int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    long callDate = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                    String contactName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    int numberType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));

                    // unique id based on the call type, number and date
                    int uniqueEntryId = Objects.hash(callType, phoneNumber, callDate);

                    // Calls without a number are skipped entirely and do not break a run: A,
                    // blank, A merges into A(2).
                    if (phoneNumber != null && !phoneNumber.isEmpty()) {
                        // convert call date long into pretty string
                        String callDateStr = CallLogHelper.formatCallDate(context, callDate);

                        String contactDisplayName = contactName == null ? phoneNumber : contactName;
                        String contactLabel;

                        // a number type of 0 (custom) uses the label cached in the call log
                        if (numberType == 0) {
                            contactLabel = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                        } else {
                            contactLabel = getCallTypeLabel(context, numberType);
                        }

                        int lastIndex = entries.size() - 1;
                        // Only calls adjacent in date order merge: A, A, B, A gives A(2), B, A(1).
                        // The merged entry keeps the type, date, name and label of its newest
                        // call.
                        if (entries.size() > 0 && phoneNumber.equals(entries.get(lastIndex).getNumber())) {
                            CallLogEntry lastEntry = entries.get(lastIndex);

                            // increment counter to keep track of number of consecutive calls
                            lastEntry.setCount(lastEntry.getCount() + 1);
                            entries.set(lastIndex, lastEntry);
                        } else {
                            //use standard data for new phone number
                            entries.add(new CallLogEntry(
                                    uniqueEntryId,
                                    callType,
                                    phoneNumber,
                                    callDateStr,
                                    contactDisplayName,
                                    contactLabel,
                                    1));
                        }
                    }
                } while (cursor.moveToNext());
            }
            // Closed whenever the query returned a cursor, including when it had no rows.
            if (cursor != null) {
                cursor.close();
            }
        }

        return entries;
    }

    /**
     * Format call date to string.
     *
     * @param context current context
     * @param time    call date as long
     * @return pretty string
     */

    private static String formatCallDate(Context context, long time) {
        String date;
        String dateTimePattern;

        // Uses the default time zone for both the call and the current time.
        Calendar currentTime = Calendar.getInstance();
        Calendar callTime = Calendar.getInstance();
        callTime.setTimeInMillis(time);

        // Checking if device is set to 24 hour
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            dateTimePattern = "HH:mm"; // 24:00 pattern
        } else {
            dateTimePattern = "hh:mm a"; // 12 AM/PM pattern
        }

        // Same calendar day shows the time. The previous day of the same year shows a relative
        // span. Fewer than 7 days back in the same year shows the weekday. Anything else shows the
        // full date. A call on 31 December, viewed on 1 January, differs in year and shows the
        // full date.
        if (currentTime.get(Calendar.YEAR) == callTime.get(Calendar.YEAR)
                && currentTime.get(Calendar.DAY_OF_YEAR) == callTime.get(Calendar.DAY_OF_YEAR)) {
            //show time for calls made on the same day
            date = (String) android.text.format.DateFormat.format(dateTimePattern, callTime);
        } else if (currentTime.get(Calendar.YEAR) == callTime.get(Calendar.YEAR)
                && currentTime.get(Calendar.DAY_OF_YEAR) - callTime.get(Calendar.DAY_OF_YEAR) == 1) {
            //show time ago if from yesterday
            date = (String) DateUtils.getRelativeTimeSpanString(time, currentTime.getTimeInMillis(), DateUtils.DAY_IN_MILLIS);
        } else if ((currentTime.get(Calendar.YEAR) - callTime.get(Calendar.YEAR)) == 0
                && (currentTime.get(Calendar.DAY_OF_YEAR) - callTime.get(Calendar.DAY_OF_YEAR)) < 7) {
            //show day name for last week calls
            // Thursday
            String formatter = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE");
            SimpleDateFormat callTimeFormatter = new SimpleDateFormat(formatter, Locale.getDefault());
            date = callTimeFormatter.format(time);
        } else {
            //show date for older calls
            String formatter = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "dd/MM/yyyy");
            SimpleDateFormat callTimeFormatter = new SimpleDateFormat(formatter, Locale.getDefault());
            date = callTimeFormatter.format(time);
        }

        return date;
    }

    /**
     * Label for the number type of a call.
     *
     * @param context current context
     * @param type    number type
     * @return label of the number type
     */
    private static String getCallTypeLabel(Context context, int type) {
        String label;
        // The values follow the contact phone type constants; related kinds share one label (3, 17
        // and 19 are work; 6 and 18 are pager; 10 and 12 are main). Any unlisted type is shown as
        // other.
        switch (type) {
            case 1:
                label = context.getString(R.string.numberTypeHome);
                break;
            case 2:
                label = context.getString(R.string.numberTypeMobile);
                break;
            case 3:
            case 17:
            case 19:
                label = context.getString(R.string.numberTypeWork);
                break;
            case 4:
                label = context.getString(R.string.numberTypeFaxWork);
                break;
            case 5:
                label = context.getString(R.string.numberTypeFaxHome);
                break;
            case 6:
            case 18:
                label = context.getString(R.string.numberTypePager);
                break;
            case 10:
            case 12:
                label = context.getString(R.string.numberTypeMain);
                break;
            default:
                label = context.getString(R.string.numberTypeOther);
        }
        return label;
    }

    /**
     * Lookup contact name by using provided phone number.
     * @param context current context
     * @param number phone number to lookup
     * @return contact name
     */
    public static String lookupContactName(Context context, String number) {
        // Returns the name of the last matching row, or null when nothing matches.
        String name = null;
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup.DISPLAY_NAME};

        Cursor cursor = context.getContentResolver().query(
                lookupUri, mPhoneNumberProjection, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return name;
    }
}
