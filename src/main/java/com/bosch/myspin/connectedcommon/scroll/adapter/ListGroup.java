/*
 * Represents a named, expandable group of entries in a sorted list. Its Section decides, by a
 * one-character regex, which initials belong to the group. The adapter uses getStableId as the
 * RecyclerView item id, and the group travels through a Parcel together with its expanded state.
 * equals and hashCode include that state, so expanding a group changes its equality and hash.
 */
package com.bosch.myspin.connectedcommon.scroll.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

/**
 * Class to build a group of list items on empty space for sorted lists
 */
public class ListGroup implements Parcelable {
    private String name;
    protected Section section;
    /**
     * The constructor does not set this, so a new group starts collapsed (false).
     */
    private boolean expanded;
    /**
     * Constructor getting all mandatory information
     * @param name of the group
     * @param section of the group
     */
    public ListGroup(String name, Section section) {
        this.name = name;
        this.section = section;
    }

    long getStableId() {
        // Joins the decimal text of the name's hash with the section ordinal and parses the result
        // back. For example, name "A" (hash 65) in ABCD (ordinal 0) gives "650", which is 650. A
        // negative hash keeps its minus sign.
        return Long.parseLong("" + name.hashCode() + section.ordinal());
    }

    public boolean matchesInitial(Character initial) {
        return section.matches(initial);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getName() {
        return name;
    }

    public enum Section {
        ABCD("[a-dA-D]"),
        EFGH("[e-hE-H]"),
        IJKL("[i-lI-L]"),
        MNOP("[m-pM-P]"),
        QRST("[q-tQ-T]"),
        UVWXYZ("[u-zU-Z]"),
        /**
         * Matches any single character that is not an ASCII letter, so digits and letters such as
         * 'é' fall here.
         */
        OTHER("[^a-zA-Z]"),
        /**
         * A dot matches any one character except a line terminator, so this section overlaps all
         * the others.
         */
        ALL(".");

        private Pattern pattern;

        Section(String regex) {
            pattern = Pattern.compile(regex);
        }
        /**
         * Checks if the character matches the initial section
         * @param character to check
         * @return true if it is matching the section
         */
        public boolean matches(Character character) {
            // matches() requires the whole one-character string to fit the pattern.
            return pattern.matcher(character.toString()).matches();
        }
    }

    protected ListGroup(Parcel in) {
        name = in.readString();
        expanded = in.readInt() == 1;
        // Reads the fields in the same order writeToParcel writes them. The section travels as its
        // ordinal, so reordering the Section constants changes how both parcels and stable ids
        // decode.
        section = Section.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(expanded ? 1 : 0);
        dest.writeInt(section.ordinal());
    }

    public static final Parcelable.Creator<ListGroup> CREATOR = new Parcelable.Creator<ListGroup>() {
        @Override
        public ListGroup createFromParcel(Parcel in) {
            return new ListGroup(in);
        }

        @Override
        public ListGroup[] newArray(int size) {
            return new ListGroup[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        ListGroup listGroup = (ListGroup) obj;
        return expanded == listGroup.expanded && section == listGroup.section && name.equals(listGroup.name);
    }

    @Override
    public int hashCode() {
        int result = section.hashCode();
        result = 31 * result + (expanded ? 1 : 0);
        result = 31 * result + name.hashCode();
        return result;
    }
}
