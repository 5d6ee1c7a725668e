/*
 * Stores one dictionary word with its reading and frequency, and flattens it into a Parcel as
 * candidate, stroke and frequency, in that order. The Parcel constructor, and through the CREATOR
 * the decoder service proxy, read them back in that same order. Adding a field therefore means
 * changing writeToParcel and the Parcel constructor together.
 */
package com.bosch.myspin.serversdk.uielements.romajikeyboard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One word of the romaji engine: the candidate as written, its reading (stroke) and how often it
 * is used. Parcelable, so it crosses the romaji decoder binder.
 */
public class WnnWord implements Parcelable {

    public String candidate;

    public String stroke;

    public int frequency;

    public WnnWord(String candidate, String stroke, int frequency) {
        this.candidate = candidate;
        this.stroke = stroke;
        this.frequency = frequency;
    }

    protected WnnWord(Parcel in) {
        candidate = in.readString();
        stroke = in.readString();
        frequency = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(candidate);
        dest.writeString(stroke);
        dest.writeInt(frequency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WnnWord> CREATOR = new Creator<WnnWord>() {
        @Override
        public WnnWord createFromParcel(Parcel in) {
            return new WnnWord(in);
        }

        @Override
        public WnnWord[] newArray(int size) {
            return new WnnWord[size];
        }
    };
}
