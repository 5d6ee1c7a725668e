/*
 * Holds one entry of a contact, which is a phone number, an email address, a structured name or a
 * note, together with a type code and a custom label, and turns that code into a localized label
 * string. Each setter fills only its own value field, while the phone, name and email setters
 * share the type and label fields. An item built through one setter with a non-null value
 * therefore passes exactly one of the isPhoneOnly, isNameOnly and isEmailOnly checks. Equality and
 * hashing look only at the four value fields, which lets Contact skip duplicate entries and gives
 * equal items the same getStableId.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.provider.ContactsContract;

import java.util.Objects;

/**
 * Instances of this type hold only one data item of a Contact.
 *
 */
public class ContactItem {
    /**
     * Custom label text; the label methods return it only when type is the TYPE_CUSTOM code of the
     * kind being asked for and the text is not empty.
     */
    private String label;
    /**
     * Type code from ContactsContract, read against the phone, email or postal constants depending
     * on which label method is called; it stays 0 unless a setter sets it.
     */
    private int type;
    private String note;
    private String phone;
    private ContactName name;
    private String email;

    public String getPhone() {
        return phone;
    }

    /**
     * Sets phone, type and label together and leaves the other value fields as they are, so
     * calling a second setter on the same item would give it two values and make every isXxxOnly
     * check return false.
     */
    void setPhoneWithType(String phone, int type, String label) {
        this.phone = phone;
        this.type = type;
        this.label = label;
    }

    public ContactName getName() {
        return this.name;
    }

    void setNameWithType(ContactName name, int type, String label) {
        this.name = name;
        this.type = type;
        this.label = label;
    }

    public String getEmail() {
        return email;
    }

    void setEmailWithType(String address, int type, String label) {
        this.email = address;
        this.type = type;
        this.label = label;
    }

    void setNote(String note) {
        this.note = note;
    }

    public int getIconId() {
        return R.drawable.item_icon;
    }

    /**
     * Checks if this contact item instance is a phone-only
     * type contact item.
     * @return True if this item is only a phone item.
     */
    public boolean isPhoneOnly() {
        // True only when phone is set and name, note and email are all null; a note item, or an
        // item whose phone was set to null, returns false.
        return this.phone != null
                && this.name == null
                && this.note == null
                && email == null;
    }

    /**
     * Checks if this contact item instance is a name-only
     * type contact item.
     * @return True if this item is only a name item.
     */
    public boolean isNameOnly() {
        return this.name != null
                && this.phone == null
                && this.note == null
                && email == null;
    }

    /**
     * Checks if this contact item instance is an email-only
     * type contact item.
     * @return True if this item is only a mail item.
     */
    public boolean isEmailOnly() {
        return email != null
                && name == null
                && phone == null
                && note == null;
    }

    public int getBadgeIconId() {
        return R.drawable.badge_icon;
    }

    /**
     * The same type int is matched against Email constants here, Phone constants in getPhoneLabel
     * and StructuredPostal constants in getAddressLabel, so the method called must fit the kind of
     * item. For TYPE_CUSTOM the stored label is returned, e.g. a label of "Club" gives "Club",
     * while a null or empty label falls back to label_other. Any unmatched type gives label_home.
     */
    public String getEmailLabel(Context context) {
        String emailLabel = null;
        switch (type) {
            case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                if (label == null || label.isEmpty()) {
                    emailLabel = context.getString(R.string.label_other);
                } else {
                    emailLabel = label;
                }
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                emailLabel = context.getString(R.string.label_home);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                emailLabel = context.getString(R.string.label_work);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                emailLabel = context.getString(R.string.label_other);
                break;
            default:
                emailLabel = context.getString(R.string.label_home);
                break;
        }
        return emailLabel;
    }

    /**
     * Many phone types share a string: work mobile and assistant map to label_work, company main
     * and main to label_main, work pager to label_pager. Callback, car, ISDN, other fax, radio,
     * telex, TTY, MMS and any unmatched code map to label_other.
     */
    public String getPhoneLabel(Context context) {
        String numberLabel = null;
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                if (label == null || label.isEmpty()) {
                    numberLabel = context.getString(R.string.label_other);
                } else {
                    numberLabel = label;
                }
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                numberLabel = context.getString(R.string.label_home);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                numberLabel = context.getString(R.string.label_mobile);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                numberLabel = context.getString(R.string.label_work);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                numberLabel = context.getString(R.string.label_fax_work);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                numberLabel = context.getString(R.string.label_fax_home);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                numberLabel = context.getString(R.string.label_pager);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                numberLabel = context.getString(R.string.label_other);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                numberLabel = context.getString(R.string.label_other);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                numberLabel = context.getString(R.string.label_other);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                numberLabel = context.getString(R.string.label_main);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                numberLabel = context.getString(R.string.label_other);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                numberLabel = context.getString(R.string.label_main);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                numberLabel = context.getString(R.string.label_other);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                numberLabel = context.getString(R.string.label_other);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                numberLabel = context.getString(R.string.label_other);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                numberLabel = context.getString(R.string.label_other);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                numberLabel = context.getString(R.string.label_work);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                numberLabel = context.getString(R.string.label_pager);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                numberLabel = context.getString(R.string.label_work);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                numberLabel = context.getString(R.string.label_other);
                break;
            default:
                numberLabel = context.getString(R.string.label_other);
        }
        return numberLabel;
    }
    
    /**
     * Reads type as a postal address code; custom labels are handled as in getEmailLabel, but an
     * unmatched code gives label_other instead of label_home.
     */
    public String getAddressLabel(Context context) {
        String addrLabel = null;
        switch (this.type) {
            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                if (this.label == null || this.label.isEmpty()) {
                    addrLabel = context.getString(R.string.label_other);
                } else {
                    addrLabel = this.label;
                }
                break;
            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                addrLabel = context.getString(R.string.label_home);
                break;
            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                addrLabel = context.getString(R.string.label_work);
                break;
            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                addrLabel = context.getString(R.string.label_other);
                break;
            default:
                addrLabel = context.getString(R.string.label_other);
                break;
        }
        return addrLabel;
    }
    
    /**
     * Stable id for this object.
     * @return the id.
     */
    public long getStableId() {
        // The int hashCode is widened to long, so items that are equal by equals always share one
        // id.
        return this.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContactItem item = (ContactItem) o;
        // Compares only phone, email, name and note; type and label are ignored, so two entries
        // with the same number but different labels count as equal. ContactName.equals decides
        // whether two names are equal.
        return Objects.equals(phone, item.phone) && Objects.equals(email, item.email)
                && Objects.equals(name, item.name) && Objects.equals(note, item.note);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal items always get equal hash
        // codes.
        return Objects.hash(phone, email, name, note);
    }
}
