package com.bosch.myspin.keyboardlib;

import android.content.Context;

import java.util.Objects;

/**
 * Class handling all contacts the user favorites. This simplifies the handling of those contacts
 * via the application and its preferences. It provides functions to bind details to a single
 * favorite from a persistent storage with an id, one detail and one value.
 */
public class ContactFavorite implements Comparable {

    // position in favorite map (ascending)
    private int position;
    // id of the contact
    private int contactId;
    // field of the detail which draws the reference to the favorite
    private String field;
    // label of the detail the field refers to
    private String value;

    /**
     * Stays -1 until bindDetails finds a matching phone or name.
     */
    private int matchState = -1;

    /** NON-PERSISTENT - ONLY BINDABLE - DO NOT RE-POPULATE AUTOMATICALLY */
    private Contact contactDetails;

    public ContactFavorite(int position, int contactId, String field, String value) {
        this.contactId = contactId;
        this.field = field;
        this.position = position;
        this.value = value;
    }

    /**
     * The position stays 0 until saveFavorites assigns the list index.
     */
    public ContactFavorite(int contactId, String field, String value) {
        this.contactId = contactId;
        this.field = field;
        this.value = value;
    }

    /**
     * Parses "<position>;<contactId>;<field>", e.g. "2;57;a/~b" gives position 2, contact 57 and
     * field "a;b". Extra parts are ignored and value is not restored. Throws
     * IllegalArgumentException for null, fewer than three parts, or a non-numeric position or id.
     * split drops trailing empty strings, so "2;57;" counts as two parts and an empty field cannot
     * round-trip.
     */
    public ContactFavorite(String serializedFavorite) {
        boolean valid = false;
        if (serializedFavorite != null) {
            String[] favoriteCsv = serializedFavorite.split(";");
            // Position, contact id and field are required
            if (favoriteCsv.length >= 3){
                boolean parsed = true;
                try {
                    this.position = Integer.parseInt(favoriteCsv[0]);
                } catch(NumberFormatException e) {
                    parsed = false;
                }
                try {
                    this.contactId = Integer.parseInt(favoriteCsv[1]);
                } catch(NumberFormatException e) {
                    parsed = false;
                }
                this.field = favoriteCsv[2];
                this.field = this.field.replaceAll("/~",";");
                valid = parsed;
            }
        }
        if(!valid) {
            throw new IllegalArgumentException("The parameter has to match the format: <position>;<contactId>;<field>>" +
                    " - but your input is: "+serializedFavorite);
        }
    }

    public int getContactId() {
        return this.contactId;
    }

    public String getField() {
        return this.field;
    }

    public String getValue() {
        return this.value;
    }

    public void setPosition(int position) { this.position = position; }

    public Contact getDetails() {
        return this.contactDetails;
    }
    /**
     * Binds the given details to the current favorite and sets the match state to 1 or 2
     * according to which unique identifier fitted to the field, or to -1 if none did.
     * matchState 1 - the field matched a phone entry
     * matchState 2 - the field matched a name entry
     * @param details Details belonging to the favorite e.g. contactId
     * @param context to provide labels
     */
    public void bindDetails(Contact details, Context context) {
        // Phones are checked before names. Both loops always run, so a name match replaces an
        // earlier phone match and its value.
        this.contactDetails = details;
        boolean foundMatch = false;

        if (details != null) {
            for (ContactItem phone : details.getPhones()) {
                if (phone.getPhone() != null) {
                    if (phone.getPhone().equals(this.field)) {
                        this.value = phone.getPhoneLabel(context);
                        matchState = 1;
                        foundMatch = true;
                        break;
                    }
                }
            }
            for (ContactItem name : details.getNames()) {
                if (name.getName() != null) {
                    if (name.getName().toString().equals(this.field)) {
                        this.value = name.getEmailLabel(context);
                        matchState = 2;
                        foundMatch = true;
                        break;
                    }
                }
            }
        }
        if(!foundMatch) {
            matchState = -1;
        }
    }

    public int getMatchState() {
        return this.matchState;
    }

    /**
     * Converts the favorite into a string that can be stored in an android preferences storage
     * @return favorite information joined with ;
     */
    public String toStorageString() {
        // A null field is written as the text "null" and read back as that text. Example: position
        // 0, contact 12, field "a;b" gives "0;12;a/~b".
        String cleanField = this.field;
        if(cleanField != null) {
            // To store the fields without causing problems an escape sequence has to be used
            cleanField = cleanField.replaceAll(";","/~");
        }
        return String.valueOf(this.position) +";"+
                this.contactId+";"+
                cleanField;
    }

    /**
     * Generate a long, which will only be identical to another long when the underlying favorite
     * is equal to another. Built from the hashCode and the position.
     * @return a long value acting as an identifier for the favorite
     */
    public long getHashId() {
        // Joins the decimal digits of both absolute values, e.g. hash 12345 and position 3 give
        // "123453", which parses to 123453.
        return Long.parseLong(""+Math.abs(this.hashCode())+ Math.abs(this.position));
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContactFavorite that = (ContactFavorite) o;
        // value, matchState and the bound details are not compared, so a favorite read from
        // storage equals one built with the same position, id and field.
        return position == that.position
                && contactId == that.contactId
                && Objects.equals(field, that.field);
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, contactId, field);
    }

    /**
     * Compare the order of two contact favorites based on their position, i.e. ascending.
     *
     * This method is not consistent with {@link #equals(Object)} because the compareTo method compares
     * the items based on their position only while the equals(Object)-method compares on multiple arguments.
     * (e.g. a, b has the same position but different hashCode)
     *
     * @param o the other contact favorite to compare ordering.
     * @return Number > 0 if the first ContactFavorite is greater than the second.
     * Number < 0 if the first ContactFavorite is smaller than the second.
     * Number = 0 if both have the same position.
     */
    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException if the argument is not a ContactFavorite.
        ContactFavorite that = (ContactFavorite) o;
        return this.comparePosition(that);
    }

    public int comparePosition(ContactFavorite that) {
        // saveFavorites assigns positions as list indexes, so the difference stays small.
        return this.position - that.position;
    }

}
