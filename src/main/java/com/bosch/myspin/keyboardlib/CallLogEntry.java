/*
 * Holds one call log record whose fields are fixed after construction, apart from count. Its
 * identity rests only on the integer id: equals and hashCode compare and return id, and
 * getStableId derives the adapter's RecyclerView id from hashCode. toString builds a readable
 * summary that names the call type and adds name, label and combined count only when present.
 */
package com.bosch.myspin.keyboardlib;

import android.provider.CallLog;

/**
 * Class that holds the call log entry data.
 */

public class CallLogEntry {

    /**
     * callType follows the CallLog.Calls type values, as toString interprets it.
     */
    private int id, callType;
    private String number, date, contactName, contactLabel;
    /**
     * Number of consecutive calls this entry stands for; 1 for a single call.
     */
    private int count;

    public CallLogEntry(int id, int callType, String number, String date, String contactName, String contactLabel, int count) {
        this.id = id;
        this.callType = callType;
        this.number = number;
        this.date = date;
        this.contactName = contactName;
        this.contactLabel = contactLabel;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public int getCallType() {
        return callType;
    }

    public String getNumber() {
        return number;
    }


    public String getDate() {
        return date;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactLabel() {
        return contactLabel;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Count is the only mutable field, so merging can raise it in place without changing the
     * entry's id.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Same as <Code>Math.abs(hashcode());</Code>
     */
    public long getStableId() {
        // Because hashCode returns id, this is the absolute id widened to long; for example, id
        // -42 gives 42.
        return Math.abs(this.hashCode());
    }

    /**
     * Will return the same value as <Code>getId();</Code>
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object that) {
        // Two entries are equal when they are the same object or share an id; number, date, type
        // and count are ignored. For example, two entries with id 7 but different numbers are
        // equal.
        if (that == null ||
                !(that instanceof CallLogEntry) ||
                (this != that && this.id != ((CallLogEntry) that).getId()))
            return false;

        return true;
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();

        string.append("[ ")
                .append("Id: ").append(this.id);

        switch (callType) {
            case CallLog.Calls.OUTGOING_TYPE:
                string.append(", Call Type: Outgoing");
                break;
            case CallLog.Calls.MISSED_TYPE:
                string.append(", Call Type: Missed");
                break;
            default:
                string.append(", Call Type: Incoming");
        }

        string.append(", Phone Number: ").append(this.number);

        string.append(", Call Date: ").append(this.date);

        if (contactName != null) {
            string.append(", Contact Name: ").append(this.contactName);
        }

        if (contactLabel != null) {
            string.append(", Contact label: ").append(this.contactLabel);
        }

        // Count 1 is the plain case and is left out.
        if (count > 1) {
            string.append(", Combined: ").append(this.count);
        }

        string.append(" ]");

        return string.toString();
    }
}
