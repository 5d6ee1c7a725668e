/*
 * Holds one converted clause with the input range it came from, and flattens it into a Parcel for
 * the decoder binder. The CREATOR restores it by reading the string, from, to and the nested word
 * in the order writeToParcel wrote them.
 */
package com.bosch.myspin.serversdk.uielements.romajikeyboard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One converted clause of the input: its text, the input positions it covers (from..to,
 * inclusive) and the word it was converted to. Parcelable, so it crosses the romaji decoder binder.
 */
public class StrSegmentClause implements Parcelable {

    public String string;

    public int from;

    public int to;

    public WnnWord clause;

    public StrSegmentClause(WnnWord clause, int from, int to) {
        // The string is copied from the word's candidate once. Both are public fields, so
        // reassigning either one later does not change the other, and a null clause throws here.
        this.string = clause.candidate;
        this.from = from;
        this.to = to;
        this.clause = clause;
    }

    protected StrSegmentClause(Parcel in) {
        string = in.readString();
        from = in.readInt();
        to = in.readInt();
        // writeParcelable stores the word's class name, so reading it back needs a class loader
        // that can find WnnWord.
        clause = in.readParcelable(WnnWord.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(string);
        dest.writeInt(from);
        dest.writeInt(to);
        dest.writeParcelable(clause, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StrSegmentClause> CREATOR = new Creator<StrSegmentClause>() {
        @Override
        public StrSegmentClause createFromParcel(Parcel in) {
            return new StrSegmentClause(in);
        }

        @Override
        public StrSegmentClause[] newArray(int size) {
            return new StrSegmentClause[size];
        }
    };
}
