/*
 * Holds one contact's data, filled in through package-private setters and adders, and exposes
 * display text, its item lists and its photo. Phone, email and name entries are wrapped in
 * ContactItem objects and added only when no equal item is already present, as decided by
 * ContactItem.equals. getBestDisplayName, which toString also uses, picks the first non-empty text
 * from a fixed order of fields. loadPhoto reads the picture from the platform contacts provider
 * using the id given to setContactId.
 */
package com.bosch.myspin.keyboardlib;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Instances of this type hold the data of a contact.
 */
public class Contact {
    /**
     * Row id of the contact in the platform contacts provider; it stays 0 until setContactId is
     * called, and loadPhoto builds its photo URI from it.
     */
    private long contactId;
    /**
     * The db lookup key.
     */
     private String lookupKey = "";
    /**
     * The sort name.
     */
     private String sortName = "";
    /**
     * Display-Name Data Object.
     */
     private String displayName = "";
     /**
     * Alternate-Name Data Object.
     */
     private String alternateName = "";
    /**
     * List of Email-Object instances.
     */
     private ArrayList<ContactItem> emails = new ArrayList<>();
    /**
     * Comment/Note for this contact.
     */
     private ArrayList<ContactItem> notes = new ArrayList<>();
    /**
     * List of Phone-Object instances.
     */
     private ArrayList<ContactItem> phones = new ArrayList<>();

    /**
     * List of Name Object.
     */
     private ArrayList<ContactItem> names = new ArrayList<>();

    /**
     * Whether this contact is a favorite.
     */
     private boolean favorite;

    void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * Tries displayName, then alternateName, then the first phone, then the first email, then the
     * toString of the first name, and keeps the first value that is neither null nor empty. It
     * returns an empty string when none qualifies. For example, with both names empty and a first
     * phone item whose number is empty, the email step runs next.
     */
    public String getBestDisplayName() {
        String name = "";
         if (displayName != null && !displayName.isEmpty()) {
             name = displayName;
         } else if (alternateName != null && !alternateName.isEmpty()) {
             name = alternateName;
         } else if (phones != null && !phones.isEmpty()) {
            String phone = phones.get(0).getPhone();
            if (phone != null && !phone.isEmpty()) {
                name = phone;
            }
        }
        if (name.isEmpty() && emails != null && !emails.isEmpty()) {
            String email = emails.get(0).getEmail();
            if (email != null && !email.isEmpty()) {
                name = email;
            }
        }
        if (name.isEmpty() && names != null && !names.isEmpty()) {
            ContactName contactName = names.get(0).getName();
            if (contactName != null && contactName.toString() != null && !contactName.toString().isEmpty()) {
                name = contactName.toString();
            }
        }
        return name;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getSortName() {
        return sortName;
    }

    void setSortName(String sortName) {
        this.sortName = sortName;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the contact's own list rather than a copy, so changes made by the caller show up in
     * this contact.
     */
    public ArrayList<ContactItem> getEmails() {
        return emails;
    }

    /**
     * Notes are appended without the duplicate check that addPhone, addName and addEmail apply.
     */
    void addNote(String comment) {
        ContactItem item = new ContactItem();
        item.setNote(comment);
        notes.add(item);
    }

    void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Returns null when ContactsFetcher.hasContactsPermission is false, when the provider opens no
     * photo stream, or when BitmapFactory cannot decode the stream.
     */
    public Bitmap loadPhoto(Context context) {
        Bitmap photo = null;
        if (ContactsFetcher.hasContactsPermission(context)) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), contactUri);
            if (photoDataStream != null) {
                try {
                    photo = BitmapFactory.decodeStream(photoDataStream);
                } finally {
                    try {
                        photoDataStream.close();
                    } catch (IOException e) {
                        Log.w("MySpin:Contact", "Exception on closing photoDataStream.");
                    }
                }
            }
        }
        return photo;
    }

    public ArrayList<ContactItem> getPhones() {
        return phones;
    }

    /**
     * The duplicate check compares only phone, email, name and note, so the same number added
     * again with another type or label is dropped and the first type and label are kept.
     */
    void addPhone(String phone, int type, String label) {
        ContactItem item = new ContactItem();
        item.setPhoneWithType(phone, type, label);
        if (!phones.contains(item)) {
            phones.add(item);
        }
    }

    public ArrayList<ContactItem> getNames() {
        return names;
    }

    void addName(ContactName name, int type, String label) {
        ContactItem item = new ContactItem();
        item.setNameWithType(name, type, label);
        if (!names.contains(item)) {
            names.add(item);
        }
    }

    void addEmail(String address, int type, String label) {
        ContactItem item = new ContactItem();
        item.setEmailWithType(address, type, label);
        if (!emails.contains(item)) {
            emails.add(item);
        }
    }

    public String getAlternateName() {
        return alternateName;
    }

    void setAlternateName(String alternateName) {
        this.alternateName = alternateName;
    }

    /**
     * Creates a human readable string representation for this object.
     * @return The human readable string.
     */
    @Override
    public String toString() {
        return getBestDisplayName();
    }
}
