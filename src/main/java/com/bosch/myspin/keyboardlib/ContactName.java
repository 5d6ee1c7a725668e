/*
 * Holds the pieces of one structured contact name plus a type id, and builds a single display
 * string from them. toString prefers the display name and otherwise joins the pieces that are set,
 * while equality and hashing cover every field, the type id included.
 */
package com.bosch.myspin.keyboardlib;

import java.util.Objects;

/**
 * POJO class for holding contact name data.
 */
public class ContactName {
    private String displayName;
    /**
     * Stays -1 until setTypeId is called; equals compares it, so two names that differ only here
     * are not equal.
     */
    private int typeId = -1;
    private String lastName;
    private String middleName;
    private String firstName;
    private String suffix;
    private String prefix;

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String name) {
        this.lastName = name;
    }

    public String getMiddleName() {
        return this.middleName;
    }

    public void setMiddleName(String name) {
        this.middleName = name;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String name) {
        this.firstName = name;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Returns the display name or else a combination of name pieces.
     * Contains e.g. prefix, suffix, etc.
     * @return the joined name.
     */
    @Override
    public String toString() {
        String result = displayName;
        if (result == null || result.isEmpty()) {
            // Joins the pieces in the order last, first, middle, prefix, suffix and skips each one
            // that is null. An empty string is kept, not skipped. For last "Doe" and first "Jane"
            // this builds "Doe, Jane ".
            result = ""
                    + ((lastName != null) ? (lastName + ", ") : "")
                    + ((firstName != null) ? (firstName + " ") : "")
                    + ((middleName != null) ? (middleName + ", ") : "")
                    + ((prefix != null) ? (prefix + ", ") : "")
                    + ((suffix != null) ? suffix : "");
            // Trimming removes the trailing space left after a first name. Then one trailing comma
            // is cut: "Doe, " becomes "Doe," and then "Doe", and a name with only the prefix "Dr"
            // becomes "Dr".
            result = result.trim();
            if (!result.isEmpty() && result.charAt(result.length() - 1) == ',') {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContactName that = (ContactName) o;
        return typeId == that.typeId && Objects.equals(displayName, that.displayName)
                && Objects.equals(lastName, that.lastName) && Objects.equals(firstName, that.firstName)
                && Objects.equals(middleName, that.middleName) && Objects.equals(suffix, that.suffix)
                && Objects.equals(prefix, that.prefix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, typeId, lastName, firstName, middleName, suffix, prefix);
    }
}
