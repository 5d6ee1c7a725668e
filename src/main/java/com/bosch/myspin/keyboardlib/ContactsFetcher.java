/*
 * Reads the Android contacts provider and keeps the user's favorites in preferences.
 * searchContacts first collects the ids of contacts that have phone or postal data, or email too.
 * It then loads their given and family names and queries the contacts table with the address book
 * index and a search selection, sorted by the preferred name order. The matching rows are copied
 * into a MatrixCursor, with AddressBookIndex supplying the letter filter and the set of letters
 * that have entries. getContactDetails groups every data row of the requested ids into Contact
 * objects. The favorite methods load the stored strings, sort them by position and bind details,
 * and each save renumbers positions from zero.
 */
package com.bosch.myspin.keyboardlib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;

import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Convenience class to handle contacts. This provides methods to query the phone contact database and associated details.
 */
public class ContactsFetcher {

    /**
     * Columns of the main contacts query; both display names are requested so either sort order's
     * name can be read, as DISPLAY_NAME and DISPLAY_NAME_PRIMARY name the same column.
     */
    private static final String[] contactProjection = new String[] {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE
    };

    /**
     * Search the phone contact database for contacts matching the search term provided.
     * @param context the context to perform the contacts db query.
     * @param searchTerm the term used for filtering the results
     * @param requiresContactInfo if set, only contacts with a phone number or postal address are returned,
     *                            otherwise contacts with an email address are returned as well
     * @param group Letter group to filter in addition to the searchTerm. Ignored if null.
     * @return a {@link ContactsResult} object wrapping the cursor with the result set and a set of letters available
     * in the results
     */
    public static ContactsResult searchContacts(Context context, CharSequence searchTerm, boolean requiresContactInfo, ListGroup group) {
        // Without READ_CONTACTS the method returns null, so callers must check the result.
        if (hasContactsPermission(context)) {
            Cursor contactInfoCursor;

            // Each data row is one phone, address or email, so a contact id may appear several
            // times.
            if (requiresContactInfo) {
                contactInfoCursor = queryPhoneContacts(context);
            } else {
                contactInfoCursor = queryPhoneOrEmailContacts(context);
            }

            Set<Integer> contactIds = new HashSet<>();
            StringBuilder contactIdsStringBuilder = new StringBuilder();
            if (contactInfoCursor != null) {
                // Rewinds before the first row so moveToNext visits every row.
                contactInfoCursor.moveToPosition(-1);
                while (contactInfoCursor.moveToNext()) {
                    int contactId = contactInfoCursor.getInt(0);
                    contactIds.add(contactId);
                    contactIdsStringBuilder.append(contactId);
                    // The separator is skipped after the last row, e.g. ids 4 and 7 become "4, 7";
                    // repeated ids may appear and simply repeat in the IN list.
                    if (!contactInfoCursor.isLast()) {
                        contactIdsStringBuilder.append(", ");
                    }
                }
                contactInfoCursor.close();
            }
            // Given and family names keyed by contact id, used to fill the last two output
            // columns.
            HashMap<Integer, AddressStatePair<String, String>> nameData = loadNameData(context, contactIdsStringBuilder.toString());

            // Sort and display by the alternative name unless the preferences ask for the given name first.
            boolean sortingByAlt = !UiPreferences.getInstance(context).isSortingByGivenName();

            String searchSelection = buildSearchSelection(context, searchTerm);

            // This query parameter asks the provider to attach index titles and counts to the
            // cursor extras, which AddressBookIndex reads.
            Uri contactUri = ContactsContract.Contacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter("android.provider.extra.ADDRESS_BOOK_INDEX", "true")
                    .build();
            // The sort key chosen here must match the name order, because the index sections
            // describe runs of rows in this order.
            Cursor cursor = context.getContentResolver().query(contactUri,
                    contactProjection,
                    searchSelection,
                    null,
                    sortingByAlt ? ContactsContract.Contacts.SORT_KEY_ALTERNATIVE : ContactsContract.Contacts.SORT_KEY_PRIMARY);

            // A local array of the same name hides the static projection here and only defines the
            // output columns: id, chosen display name, given name, family name.
            String[] contactProjection = new String[] {
                    ContactsContract.Contacts._ID,
                    sortingByAlt ? ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE : ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
            };

            MatrixCursor matrixCursor = new MatrixCursor(contactProjection);
            final Set<Character> letters = new HashSet<>();

            // Built from the cursor's extras before iteration so positions can be counted and
            // filtered as rows are read.
            AddressBookIndex index = new AddressBookIndex(cursor, group);

            // Iterate the results and count the entries per index letter. Use this to provide the letters
            // for navigating by letters.
            if (cursor != null) {
                // Position advances for every provider row, including skipped ones, because index
                // ranges refer to the full cursor order.
                int position = -1;
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    ++position;
                    int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    if (!contactIds.contains(id)) {
                        // Do not display entries without the required contact data
                        continue;
                    }

                    String sortKey;
                    if (sortingByAlt) {
                        sortKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));
                    } else {
                        sortKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));
                    }

                    Character letter = null;
                    if (sortKey != null) {
                        // The upper-cased first character of the shown name, in the default
                        // locale, is this row's letter.
                        letter = sortKey.toUpperCase(Locale.getDefault()).charAt(0);
                        if (!letters.contains(letter)) {
                            letters.add(letter);
                        }
                    }

                    // Counting happens before the group filter, so the returned letters cover
                    // every letter with a listable contact even when a group hides some rows.
                    index.countPosition(position);
                    if (!matchesGroup(letter, position, group, index)) {
                        continue;
                    }

                    String firstName = "";
                    String lastName = "";

                    // Contacts without a structured name row keep empty strings rather than null.
                    if (nameData.containsKey(id)) {
                        AddressStatePair<String, String> name = nameData.get(id);
                        firstName = name.first;
                        lastName = name.second;
                    }

                    matrixCursor.addRow(new Object[] {
                            id, sortKey, firstName, lastName
                    });
                }
                cursor.close();
            }
            // Only letters whose index range received at least one listed contact are returned.
            Set<Character> filteredLetters = index.getNonEmptyLetters();

            // Positions the cursor on the first row; on an empty result this just returns false
            // and the cursor is still handed back.
            matrixCursor.moveToFirst();
            return new ContactsResult(matrixCursor, filteredLetters);
        }
        return null;
    }

    private static boolean matchesGroup(Character letter, int position, ListGroup group, AddressBookIndex index) {
        // Without a group every entry matches, otherwise only positions inside the group's index sections
        if (group == null) {
            return true;
        } else {
            // With a group, a row is kept only if its position falls inside one of the group's
            // index ranges.
            return index.isInSelectedSection(position);
        }
    }

    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, AddressStatePair<String, String>> loadNameData(Context context, String contactIds) {
        HashMap<Integer, AddressStatePair<String, String>> nameData = new HashMap<>();

        String[] projection = new String[] {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
        };
        // Restricts to structured name rows of the given ids; the mimetype is bound through the
        // single placeholder.
        String selection = ContactsContract.Data.MIMETYPE +" = ? AND "
                + ContactsContract.Data.CONTACT_ID + " IN (" + contactIds + ")";
        String[] selectionArgs = new String[] {
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
        };
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                String lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                // A contact with several name rows keeps the last one read, because put
                // overwrites.
                nameData.put(contactId, new AddressStatePair<>(firstName, lastName));
            }
            cursor.close();
        }
        return nameData;
    }

    // We want to search on multiple fields with multiple terms - so we need to craft the query selection by hand.
    private static String buildSearchSelection (Context context, CharSequence searchTerm) {
        // A null or blank term yields "( 1 )", which matches every row.
        if (searchTerm == null || String.valueOf(searchTerm).trim().isEmpty()) {
            return " ( 1 ) "; // If we have no search term, return a query that always delivers all items.
        }

        StringBuilder query = new StringBuilder(" ( ");
        // Terms are split on whitespace and each becomes its own clause, joined by AND, so "ann
        // smi" requires both to match.
        String[] terms = String.valueOf(searchTerm).split("\\s+");
        for (String term : terms) {
            // Escape single quotes
            String queryString = term.replaceAll("'", "''");
            int originalSearchLength = queryString.length();
            // Percent signs get a ~ prefix, and the length growth signals that an escape clause is
            // needed, e.g. "50%" becomes "50~%" (3 to 4 characters).
            queryString = queryString.replaceAll("%", "~%");

            // Append escape statement to query <string> (custom % wildcard) match
            String escape = (queryString.length() > originalSearchLength) ? " escape '~'" : "";
            // The trailing % turns the term into a prefix match.
            String likeClause = " LIKE '" + queryString + "%' " + escape;

            // Match the term at the start of either display name.
            String queryTermPrefix =
                    " ( " + ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + likeClause +
                    " OR " + ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE + likeClause + " ) ";

            // Also match contacts whose organization or email contains the term
            String contactIdsMatchingQuery = queryContactIdsMatching(queryString, context);
            // Each term adds "( name prefix match OR _ID IN (ids) ) AND", and the final (1)
            // completes the last AND.
            query.append(" ( ").append(queryTermPrefix).append(" OR ( ").append(ContactsContract.Contacts._ID)
                    .append(" IN (").append(contactIdsMatchingQuery).append(" ) ) ) ").append(" AND ");
        }
        // Append enclosing () and final 1 to cancel last ongoing AND
        query.append("(1)").append(" ) ");
        return query.toString();
    }

    /**
     * Returns comma-separated ids of contacts having an organization or email row whose DATA1
     * contains the term, or an empty string when none match.
     */
    private static String queryContactIdsMatching(CharSequence searchTerm, Context context) {
        String[] projection = new String[] {
                ContactsContract.Data.CONTACT_ID
        };
        String mimetypeField = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;

        String likeTerm = " LIKE '%" + searchTerm + "%'";
        String dataClause = " ( " + ContactsContract.Data.DATA1 + likeTerm +
                " OR " + ContactsContract.Data.DATA1 + likeTerm + " ) ";
        String selection = " (" +
                ContactsContract.Data.MIMETYPE + " = '"+ mimetypeField + "'" +
                " OR " +
                ContactsContract.Data.MIMETYPE + " = '"+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE +"' )  AND " +
                dataClause;
        // The term is already quote-escaped by the caller before it is placed in the selection.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, null, null);
        StringBuilder ids = new StringBuilder();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.append(cursor.getInt(0));
                if (!cursor.isLast()) {
                    ids.append(", ");
                }
            }
            cursor.close();
        }

        return ids.toString();
    }

    /**
     * One row per phone or postal data item; only CONTACT_ID is read, as column 0.
     */
    private static Cursor queryPhoneContacts(Context context) {
        String[] projection = new String[] {
                ContactsContract.Data.CONTACT_ID
        };

        String phoneTypeSelection = "(" +
                ContactsContract.Data.MIMETYPE + " = " + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" +
                " OR " + ContactsContract.Data.MIMETYPE + " = " + "'" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'" + " )" ;

        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, phoneTypeSelection, null, null);
    }

    /**
     * Same as queryPhoneContacts with email rows included as well.
     */
    private static Cursor queryPhoneOrEmailContacts(Context context) {
        String[] projection = new String[] {
                ContactsContract.Data.CONTACT_ID
        };

        String phoneTypeSelection = "(" +
                ContactsContract.Data.MIMETYPE + " = " + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" +
                " OR " + ContactsContract.Data.MIMETYPE + " = " + "'" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'" +
                " OR " + ContactsContract.Data.MIMETYPE + " = " + "'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'" + " )" ;

        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, phoneTypeSelection, null, null);
    }

    /**
     * Fetches all the details available about the contact(s) specified.
     * @param contactIds List of contact IDs in the contacts database
     * @param context context to make the query
     * @return the {@link Contact} objects with available details, keyed by contact id
     */
    public static SparseArray<Contact> getContactDetails(int[] contactIds, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        boolean sortingByAlternative = !UiPreferences.getInstance(context).isSortingByGivenName();

        // The initial capacity is only a size hint; an entry appears only for ids that have data
        // rows.
        SparseArray<Contact> contacts = new SparseArray<>(contactIds.length);

        // Cache of group titles by group id
        final SparseArray<String> groupMap = new SparseArray<>();

        // An empty id array, a null resolver or missing permission returns an empty array, never
        // null.
        if (contactIds.length < 1
                || contentResolver == null
                || !hasContactsPermission(context)) {
            Log.w("MySpin:ContactsFetcher", "getContactDetails: returned empty list because: "+
                    "[ids-length: "+contactIds.length+"], " +
                    "[contentResolver is null? "+(contentResolver==null)+"], " +
                    "[contacts permission granted? "+(hasContactsPermission(context))+"]");
            return contacts;
        }

        // One "= ?" placeholder per id, joined by "or"; ids 5 and 9 give "contact_id = ? or
        // contact_id = ?" with args "5" and "9".
        StringBuilder selection = new StringBuilder(ContactsContract.Data.CONTACT_ID+" = ?");
        for (int i = 1; i < contactIds.length; ++i) {
            selection.append(" or ");
            selection.append(ContactsContract.Data.CONTACT_ID);
            selection.append(" = ?");
        }
        String selectionString = selection.toString();

        String[] args = new String[contactIds.length];
        for (int i = 0; i < contactIds.length; ++i) {
            args[i] = String.valueOf(contactIds[i]);
        }

        // A null projection returns all columns, which is needed because each mimetype reads
        // different columns.
        Cursor c = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selectionString, args,
                //sort the query by contact id as some results may be a list of items that belong to the same contact
                ContactsContract.Data.CONTACT_ID);
        if (c == null) {
            Log.w("MySpin:ContactsFetcher", "getContactDetails: cursor was null");
            return contacts;
        }

        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));

            // The first row of an id creates its Contact, and later rows add details to it.
            Contact contact = contacts.get(id);
            if (contact == null) {
                contact = new Contact();
                contact.setContactId(id);
                contacts.put(id, contact);
            }

            // The MIMETYPE constant read through StructuredName names the data row's mimetype
            // column; rows with a null mimetype are ignored.
            String mimeType = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE));
            if(mimeType!=null){
            switch (mimeType) {
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                    // StructuredName keeps its display name in DATA1, so the alternative name is
                    // used only when sorting by alternative name.
                    String displayName = c.getString(c.getColumnIndex(sortingByAlternative ?
                            ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE : ContactsContract.Data.DATA1));
                    contact.setDisplayName(displayName);
                    boolean isFavorite = (c.getInt(c.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1);
                    contact.setFavorite(isFavorite);
                    String lookupKey = c.getString(c.getColumnIndex(ContactsContract.Data.DATA2));
                    contact.setLookupKey(lookupKey);
                    String sortName = c.getString(c.getColumnIndex(ContactsContract.Data.DATA3));
                    contact.setSortName(sortName);
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                    // Postal fields are mapped onto ContactName as they stand: street to last
                    // name, postcode to first, city to middle, country to suffix and region to
                    // prefix.
                    ContactName n = new ContactName();
                    n.setDisplayName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));
                    n.setTypeId(c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
                    n.setLastName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
                    n.setFirstName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
                    n.setMiddleName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
                    n.setSuffix(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
                    n.setPrefix(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)));
                    String addressLabel = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                    // The address's type id and custom label are stored with the entry.
                    contact.addName(n, n.getTypeId(), addressLabel);
                    break;
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    String phoneLabel = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                    // Number, type and custom label are stored together as one phone entry.
                    contact.addPhone(
                            c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                            c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                            phoneLabel);
                    break;
                case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                    // The organization's company becomes the contact's alternate name.
                    contact.setAlternateName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
                    break;
                case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                    String emailLabel = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                    contact.addEmail(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)),
                        c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)), emailLabel);
                    break;
                case ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE:
                    int groupId = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
                    if (groupId==1||groupId==2){
                        // Groups 1 and 2 are not listed
                        break;
                    }
                    // A missing cache entry triggers one lookup, and the title, empty if none, is
                    // cached.
                    String groupTitle = groupMap.get(groupId);
                    if(groupTitle==null){
                        groupTitle = getGroupTitle(groupId,context);
                        groupMap.put(groupId,groupTitle);
                    }
                    contact.addNote(groupTitle);
                    break;
            }
            }
        }
        c.close();
        return contacts;
    }

    private static String getGroupTitle(int groupId, Context context) {
        // Looks up one group by id and returns its title, or an empty string when the cursor is
        // null or has no row.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups.TITLE},
                ContactsContract.Groups._ID + " = ?",
                new String[]{String.valueOf(groupId)}, null);
        String groupTitle = "";
        if(cursor!=null){
            if(cursor.moveToNext()){
                groupTitle = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
            }
            cursor.close();
        }
        return groupTitle;
    }

    static boolean hasContactsPermission(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fetches the current stored favorites
     * @param context the context of the application
     * @param limit maximum number of favorites, or -1 for all
     * @return A list where every element represents a single favorite
     */
    public static ArrayList<ContactFavorite> getFavorites(Context context, int limit){
        // The limit is applied before binding, so favorites removed below can leave fewer than the
        // limit.
        List<ContactFavorite> favList = loadFavorites(context,limit);
        int[] ids = new int[favList.size()];
        for(int i=0;i<ids.length;i++) {
            ContactFavorite f = favList.get(i);
            if (f != null) {
                ids[i] = favList.get(i).getContactId();
            } else {
                // -1 stands in for a null entry so the id array stays aligned with the list.
                ids[i] = -1;
            }
        }
        // A favorite whose contact is missing gets null details, so bindDetails sets match state
        // -1.
        SparseArray<Contact> contacts = ContactsFetcher.getContactDetails(ids, context);
        ArrayList<ContactFavorite> finalFavList = new ArrayList<>();
        for(ContactFavorite fav : favList) {
            if (fav != null) {
                fav.bindDetails(contacts.get(fav.getContactId()), context);
                // Only add the favorite to the new list if the matchState is not -1
                if (fav.getMatchState()!=-1){
                    finalFavList.add(fav);
                } else {
                    // ...otherwise remove it from preferences as well.
                    removeFavorite(context,fav);
                }
            }
        }
        return finalFavList;
    }

    /**
     * Adds a new favorite
     * @param context the context of the application
     * @param newFavorite new favorite, which should be added
     */
    public static void addFavorite(Context context, ContactFavorite newFavorite){
        // The new favorite goes last, and saveFavorites overwrites its position with its index.
        ArrayList<ContactFavorite> favList = loadFavorites(context,-1);
        favList.add(newFavorite);
        saveFavorites(context, favList);
    }

    /**
     * Removes a favorite
     * @param context the context of the application
     * @param removedFavorite favorite to be removed
     */
    public static void removeFavorite(Context context, ContactFavorite removedFavorite){
        ArrayList<ContactFavorite> favList = loadFavorites(context, -1);
        // List removal uses equals, which compares position, contact id and field, so the argument
        // must carry its stored position.
        favList.remove(removedFavorite);
        saveFavorites(context,favList);
    }

    /**
     * Positions are renumbered 0..n-1 in list order; preferences keep an unordered set, so order
     * is recovered from these positions on load.
     */
    private static void saveFavorites(Context context, ArrayList<ContactFavorite> favorites){
        Set<String> favSet = new HashSet<>();
        // Only the first null is removed by this call.
        favorites.remove(null);
        for(int i=0;i<favorites.size();i++){
            ContactFavorite fav = favorites.get(i);
            fav.setPosition(i);
            // '/~' is used as an escape sequence for ';' which is occupied by defining favorites on preferences via serialization.
            // '/~' should never occur in natural text
            favSet.add(fav.toStorageString());
        }
        UiPreferences.getInstance(context).setSortedFavoriteContacts(favSet);
    }

    private static ArrayList<ContactFavorite> loadFavorites(Context context, int limit){
        // Any negative limit means all favorites, and 0 yields an empty list.
        boolean limitResults = limit>-1;
        Set<String> favSet = UiPreferences.getInstance(context).getSortedFavoriteContacts();
        List<ContactFavorite> favList = new ArrayList<>();
        // Entries that fail to parse are logged and dropped, and the next save rewrites only the
        // entries that parsed.
        for(String fav : favSet){
            try {
                favList.add(new ContactFavorite(fav));
            }
            catch(IllegalArgumentException e) {
                Log.w("MySpin:ContactsFetcher", "The favorite: " + fav + " could not be restored " +
                        "from the persistent storage.");
            }
        }
        // Sorts ascending by position through compareTo.
        Collections.sort(favList);
        ArrayList<ContactFavorite> finalList = new ArrayList<>();
        int finalLength = favList.size();
        if(limitResults) {
            finalLength = Math.min(finalLength, limit);
        }
        for(int i=0;i<finalLength;i++){
            ContactFavorite nextFavorite = favList.get(i);
            if(nextFavorite != null) {
                finalList.add(nextFavorite);
            }
        }
        return finalList;
    }

    /**
     * Helper class to wrap up the results from the contacts database query, including some
     * additional information about those results that can be used to navigate the results
     */
    public static class ContactsResult {
        /**
         * Cursor positioned on its first row, plus the letters that have entries.
         */
        private Cursor cursor;
        private Set<Character> letters;

        ContactsResult(Cursor cursor, Set<Character> letters) {
            this.cursor = cursor;
            this.letters = letters;
        }

        public Cursor getCursor() {
            return cursor;
        }

        public Set<Character> getLetters() {
            return letters;
        }
    }
}
