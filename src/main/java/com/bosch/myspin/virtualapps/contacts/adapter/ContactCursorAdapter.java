/*
 * Binds rows of a contact cursor to views showing a contact's name and avatar, and reports the
 * contact id on click. Columns are read by position: 0 the contact id, 1 the display name, 2 the
 * sort name, 3 the lookup key. updateFilter swaps in a new cursor from a contacts fetch and keeps
 * the letters that result carries. AlphabetGroupAdapter reads those letters through
 * getFilterLetters to decide which letter groups are active.
 */
package com.bosch.myspin.virtualapps.contacts.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.launcherapp.R;
import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.keyboardlib.Contact;
import com.bosch.myspin.keyboardlib.ContactsFetcher;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.virtualapps.common.photo.ContactAvatarDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * List adapter for contacts.
 */

public class ContactCursorAdapter extends CursorListAdapter<Integer> {
    public ContactCursorAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_item, parent, false));
    }

    /**
     * Moves the shared cursor to the row and returns column 0 as the id; with no cursor the id is
     * -1.
     */
    @Override
    public long getItemId(int position) {
        // return contact id
        if (items != null) {
            ((Cursor) items).moveToPosition(position);
            return ((Cursor)items).getInt(0);
        }
        return -1;
    }

    private class ContactViewHolder extends ScrollViewHolder<Cursor,Integer> {
        private TextView nameView;
        private ImageView photoView;
        private int contactId;

        private ContactViewHolder(View itemView) {
            super(itemView);
            itemView.setId(View.generateViewId());
            float rowHeight = ScreenHelper.getRowHeight();
            itemView.getLayoutParams().height = (int) rowHeight;
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);

            nameView = itemView.findViewById(R.id.contact_name);

            photoView = itemView.findViewById(R.id.contact_image);
            // For a 100 px row height the avatar is 90 px square; min, max and layout sizes are
            // all pinned to that value so the image keeps one size.
            int avatarSize = (int) (0.9*rowHeight); // 90% of row height
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
            params.height = avatarSize;
            params.width = avatarSize;
            photoView.setMinimumWidth(avatarSize);
            photoView.setMinimumHeight(avatarSize);
            photoView.setMaxWidth(avatarSize);
            photoView.setMaxHeight(avatarSize);
            photoView.setLayoutParams(params);
        }

        @Override
        public void bind(Context context, Cursor item, ItemClickListener<Integer> clickListener) {
            this.clickListener = clickListener;
            // CursorListAdapter.onBindViewHolder has already moved the cursor to this row. The id
            // is copied into a field because the cursor moves on to other rows before any click.
            contactId = item.getInt(0);

            String bestDisplayName = item.getString(1);
            String sortName = item.getString(2);
            String lookupKey = item.getString(3);

            // fall back to the contacts fetcher when the cursor row has no names
            if ((bestDisplayName == null || bestDisplayName.isEmpty()) &&
                    (sortName == null || sortName.isEmpty()) &&
                    (lookupKey == null || lookupKey.isEmpty())) {
                // The fetcher is asked for just this id, and only an answer with exactly one entry
                // is used. Any other answer leaves all three names empty, so the text and avatar
                // are still built.
                SparseArray<Contact> details = ContactsFetcher.getContactDetails(new int[]{contactId}, context);
                if (details.size() == 1) {
                    bestDisplayName = details.get(contactId).getBestDisplayName();
                    lookupKey = details.get(contactId).getLookupKey();
                    sortName = details.get(contactId).getSortName();
                } else {
                    bestDisplayName = "";
                    lookupKey = "";
                    sortName = "";
                }
            }

            String name = BidiFormatter.getInstance().unicodeWrap(bestDisplayName);
            nameView.setText(name);

            Uri baseUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            // The stream is null when the contact has no photo. It is closed right after decoding,
            // and a failure to close is ignored because the bitmap has already been read.
            InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), baseUri);
            Bitmap photo = BitmapFactory.decodeStream(photoStream);
            if (photoStream != null) {
                try {
                    photoStream.close();
                } catch (IOException ignored) {
                }
            }
            // The avatar builder gets the sort name, lookup key and possibly null photo, plus a
            // default image and the avatar colours and text size from resources.
            ContactAvatarDrawable avatarDrawable = new ContactAvatarDrawable.Builder()
                    .withNameAndPhoto(sortName, lookupKey, photo)
                    .withDefaultImage(R.drawable.default_avatar)
                    .withColorsAndSize(ContextCompat.getColor(context, R.color.avatarPrimary),
                            ContextCompat.getColor(context, R.color.avatarSecondary),
                            context.getResources().getDimensionPixelSize(R.dimen.avatarTextSize))
                    .build(context);
            photoView.setImageDrawable(avatarDrawable);

        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(contactId);
            }
        }
    }

    private Set<Character> filterLetters;

    /**
     * A null result clears the cursor but leaves the previous letters in place. Otherwise the
     * letters are stored before the new cursor is handed to setItems.
     */
    public void updateFilter(ContactsFetcher.ContactsResult result) {
        if (result != null) {
            filterLetters = result.getLetters();
            super.setItems(result.getCursor());
        } else {
            super.setItems(null);
        }

    }

    /**
     * Null until a non-null result first reaches updateFilter.
     */
    public Set<Character> getFilterLetters() {
        return filterLetters;
    }
}
