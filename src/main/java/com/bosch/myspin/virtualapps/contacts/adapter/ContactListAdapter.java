/*
 * Lists one contact's details in a scrolling list. The constructor flattens the contact into a
 * single item list: a null placeholder for the header at position 0, then the phone entries, the
 * name entries and, optionally, the email entries. getItemViewType maps position 0 to one of two
 * header layouts, depending on whether the contact has a non-blank alternate name, and maps every
 * later position to the detail row layout. createItemHolder then builds the matching holder.
 * Detail rows wrap the clicked value in an ItemHolder and pass it to the click listener, while the
 * header row reads the contact directly and ignores clicks.
 */
package com.bosch.myspin.virtualapps.contacts.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.BaseScrollAdapter;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.keyboardlib.AddressStatePair;
import com.bosch.myspin.launcherapp.R;
import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.keyboardlib.Contact;
import com.bosch.myspin.keyboardlib.ContactItem;
import com.bosch.myspin.keyboardlib.ContactName;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.virtualapps.common.photo.ContactAvatarDrawable;
import com.bosch.myspin.virtualapps.common.ui.ConstraintLayoutWithDisableState;
import com.bosch.myspin.virtualapps.contacts.ContactsUtils;

import java.util.ArrayList;

/**
 * RecyclerView adapter to list the details of a contact.
 */
public class ContactListAdapter extends BaseScrollAdapter {

    /**
     * The contact whose details are listed. The header row and the phone rows read it again at
     * bind time, not only in the constructor.
     */
    private Contact dataSource;
    /**
     * True when compact mode was requested or navigation is available. Name rows are enabled and
     * clickable only when this is true.
     */
    private boolean compactMode;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The item list is built once here, so the row order is fixed as header, phones, names, then
     * emails.
     */
    public ContactListAdapter(final ItemClickListener<ItemHolder> listener, final Contact dataSource,
            final boolean addresses, final boolean compactMode) {
        super(listener);
        this.dataSource = dataSource;
        this.compactMode = compactMode || ContactsUtils.isNavigationAvailable();
        final ArrayList<ContactItem> items = new ArrayList<>();
        // Null takes position 0 so that list positions line up with the header row. getItemId
        // never reads this entry, and PhotoRowHolder.bind never uses its item argument.
        items.add(null);
        items.addAll(this.dataSource.getPhones());
        items.addAll(this.dataSource.getNames());
        // Email entries are only added when the addresses flag is set.
        if (addresses) {
            items.addAll(this.dataSource.getEmails());
        }
        setItems(items);
    }

    /**
     * Types 0 and 1 both build a header at 1.5 times the row height and differ only in layout,
     * with type 1 carrying a subtitle. Type 2 builds a detail row. Any other type throws, so
     * getItemViewType must only return these three values.
     */
    public ScrollViewHolder<ContactItem, ItemHolder> createItemHolder(final ViewGroup parent, final int viewType) {
        final ScrollViewHolder holder;
        if (viewType == 0) {
            holder = new PhotoRowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_header, parent, false), 1.5);
        } else if (viewType == 1) {
            holder = new PhotoRowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_header_with_subtitle, parent, false), 1.5);
        } else if (viewType == 2) {
            holder = new ContactRowHolder(
                    (ConstraintLayoutWithDisableState) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.contact_detail_item, parent, false));
        } else {
            throw new IllegalArgumentException("Invalid view type.");
        }
        return holder;
    }

    @Override
    public int getItemViewType(final int position) {
        int viewType;
        // Position 0 is always the header. It takes the subtitle layout (type 1) only when the
        // alternate name is non-null and not blank, so a name of "  " still gives type 0.
        if (position == 0) {
            final String title = dataSource.getAlternateName();
            if (title == null || title.trim().isEmpty()) {
                viewType = 0;
            } else {
                viewType = 1;
            }
        } else {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public long getItemId(final int position) {
        // The id joins the item's stable id and its position as decimal digits. For example,
        // stable id 42 at position 3 gives the string "423" and the id 423. The header at position
        // 0, and every position while items is null, gets -1.
        return items == null || position == 0 ? -1 :
                Long.parseLong(((ContactItem)((ArrayList)items).get(position)).getStableId() + "" + position);
    }

    /**
     * Value handed to the click listener when a detail row is clicked, paired with the label shown
     * on that row. The constructors are private, so only this adapter creates instances.
     */
    public static class ItemHolder<T extends Object> {

        private T value;
        private String label;

        private ItemHolder(final T value, final String label) {
            this.value = value;
            this.label = label;
        }

        public T getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Built by name rows around the row's ContactName.
     */
    public static class ContactHolder extends ItemHolder<ContactName> {

        private ContactHolder(final ContactName contact, final String label) {
            super(contact, label);
        }
    }

    /**
     * Built by phone rows; it pairs the contact's best display name with the row's phone number.
     */
    public static class PairHolder extends ItemHolder<AddressStatePair<String, String>> {

        private PairHolder(final AddressStatePair<String, String> value, final String label) {
            super(value, label);
        }
    }

    /**
     * Detail row for one phone, name or email entry. bind decides, per entry kind, what text and
     * icon are shown and whether the row reacts to clicks.
     */
    private class ContactRowHolder extends ScrollViewHolder<ContactItem, ItemHolder> {

        private ConstraintLayoutWithDisableState rootLayout;
        private TextView numberView;
        private TextView nameView;
        private ImageView photoView;
        private ItemHolder item;

        private ContactRowHolder(final ConstraintLayoutWithDisableState root) {
            super(root);
            rootLayout = root;
            rootLayout.setId(View.generateViewId());
            // The screen row height sets both the row's minimum height and the icon's height,
            // truncated to whole pixels.
            final float rowHeight = ScreenHelper.getRowHeight();
            rootLayout.setMinimumHeight((int)rowHeight);
            nameView = rootLayout.findViewById(R.id.detailLabel);
            numberView = rootLayout.findViewById(R.id.detailValue);
            photoView = rootLayout.findViewById(R.id.detailIcon);
            photoView.getLayoutParams().height = (int)rowHeight;
        }

        @Override
        public void bind(final Context context, final ContactItem item,
                final ItemClickListener<ItemHolder> clickListener) {
            this.clickListener = clickListener;
            // Cleared first so a recycled holder never keeps the previous row's click value; only
            // phone and name rows set a new one.
            this.item = null;
            // Line limit for the value text: unlimited for phone and name rows, two for email rows
            // and one for any other kind.
            int lines = Integer.MAX_VALUE;
            String name = "";
            String label = "";
            int icon = -1;
            boolean isClickable = false;
            boolean isEnabled = false;
            // Phone rows are always clickable and enabled. They report a PairHolder of the
            // contact's best display name and this number.
            if (item.isPhoneOnly()) {
                name = item.getPhone();
                label = item.getPhoneLabel(context);
                icon = item.getBadgeIconId();
                this.item = new PairHolder(
                        new AddressStatePair<>(ContactListAdapter.this.dataSource.getBestDisplayName(),
                                item.getPhone()), label);
                isClickable = true;
                isEnabled = true;
            } else if (item.isNameOnly()) {
                name = item.getName().getDisplayName();
                label = item.getEmailLabel(context);
                icon = item.getIconId();
                this.item = new ContactHolder(item.getName(), label);
                isClickable = true;
                isEnabled = compactMode;
            } else if (item.isEmailOnly()) {
                name = item.getEmail();
                label = item.getAddressLabel(context);
                icon = -1;
                lines = 2;
            } else {
                lines = 1;
            }
            nameView.setText(label);
            numberView.setText(formatLines(name));
            numberView.setMaxLines(lines);
            // An icon id of -1 hides the icon with zero alpha but still loads the entry's own icon
            // drawable, so the image view keeps its place in the layout.
            if (icon != -1) {
                photoView.setAlpha(0.4f);
                photoView.setImageDrawable(ContextCompat.getDrawable(context, icon));
            } else {
                photoView.setAlpha(0.0f);
                photoView.setImageDrawable(ContextCompat.getDrawable(context, item.getIconId()));
            }
            // Text enablement, the root's disabled state and the click listener all follow the
            // same test, so a row is interactive only when it is both clickable and enabled.
            nameView.setEnabled(isClickable && isEnabled);
            numberView.setEnabled(isClickable && isEnabled);
            rootLayout.setDisabled(!isClickable || !isEnabled);
            // Every detail row stays focusable, disabled ones included.
            rootLayout.setFocusable(true);
            rootLayout.setOnClickListener(!isClickable || !isEnabled ? null : this);
        }

        /**
         * Returns "" for null. Otherwise it splits on LF or CRLF, wraps each line separately with
         * BidiFormatter so each line's text direction is isolated from the others, and rejoins the
         * lines with LF. For example, "12\r\n34" becomes two wrapped lines joined by a single LF.
         * String.split drops trailing empty lines.
         */
        private String formatLines(final String value) {
            if (value == null) {
                return "";
            }
            final BidiFormatter formatter = BidiFormatter.getInstance();
            final String[] lines = value.split("\\r?\\n");
            final StringBuilder builder = new StringBuilder();
            for (final String str : lines) {
                final String t = formatter.unicodeWrap(str);
                if (builder.length() != 0) {
                    builder.append("\n");
                }
                builder.append(t);
            }
            return builder.toString();
        }

        /**
         * Reachable only for clickable, enabled rows, because bind registers this holder as the
         * listener only then. At that point item is a PairHolder or a ContactHolder.
         */
        @Override
        public void onClick(final View v) {
            clickListener.onItemClick(item);
        }
    }

    /**
     * Header row showing the contact's name, optional alternate name and avatar. It is not
     * focusable and its onClick does nothing.
     */
    class PhotoRowHolder extends ScrollViewHolder<ContactItem, ItemHolder> {

        TextView titleView;
        TextView subtitleView;
        private ImageView photoView;
        private int photoSize;

        PhotoRowHolder(final View itemView, final double scale) {
            super(itemView);
            itemView.setId(View.generateViewId());
            itemView.setFocusable(false);
            final Context context = itemView.getContext();
            final float rowHeight = ScreenHelper.getRowHeight();
            // Sizes scale with the row height. With a 100 px row and scale 1.5, the header is 150
            // px tall and the photo view is a 135 px square (90% of the header).
            itemView.getLayoutParams().height = (int)(rowHeight * scale);
            titleView = itemView.findViewById(R.id.headerTitle);
            subtitleView = itemView.findViewById(R.id.headerSubtitle);
            photoView = itemView.findViewById(R.id.contactPhoto);
            final int photoSize = (int)(rowHeight * scale * 0.9);
            final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)photoView.getLayoutParams();
            layoutParams.height = photoSize;
            layoutParams.width = photoSize;
            photoView.setMinimumHeight(photoSize);
            photoView.setMinimumWidth(photoSize);
            photoView.setMaxHeight(photoSize);
            photoView.setMaxWidth(photoSize);
            // The avatar drawable's size is the avatarSize dimension times the scale, independent
            // of the photo view size set above. The local photoSize only sizes the view.
            this.photoSize = (int)(context.getResources().getDimensionPixelSize(
                    R.dimen.avatarSize) * scale);
        }

        @Override
        public void bind(final Context context, final ContactItem item,
                final ItemClickListener<ItemHolder> clickListener) {
            this.clickListener = clickListener;
            final BidiFormatter formatter = BidiFormatter.getInstance();
            // Title and subtitle come from the adapter's contact, not from the item argument,
            // because the header's list entry is null.
            final String title = formatter.unicodeWrap(ContactListAdapter.this.dataSource.getBestDisplayName());
            titleView.setText(title);
            final String subtitle = ContactListAdapter.this.dataSource.getAlternateName();
            final String subtitleFormatted = formatter.unicodeWrap(subtitle);
            // getItemViewType picks the subtitle layout under this same non-blank test, so the
            // subtitle text is only set on holders inflated from that layout.
            if (subtitle != null && !subtitle.trim().isEmpty()) {
                subtitleView.setText(subtitleFormatted);
            }
            final int color1 = ContextCompat.getColor(context, R.color.avatarPrimary);
            final int color2 = ContextCompat.getColor(context, R.color.avatarSecondary);
            // The avatar is built from the contact's lookup key, sort name and loaded photo, with
            // default_avatar as the default image, the two avatar colors and the size photoSize.
            ContactAvatarDrawable avatar = new ContactAvatarDrawable.Builder()
                    .withNameAndPhoto(ContactListAdapter.this.dataSource.getLookupKey(),
                            ContactListAdapter.this.dataSource.getSortName(),
                            ContactListAdapter.this.dataSource.loadPhoto(context))
                    .withDefaultImage(R.drawable.default_avatar)
                    .withColorsAndSize(color1, color2, photoSize)
                    .build(context);
            photoView.setImageDrawable(avatar);
        }

        @Override
        public void onClick(final View v) {
            // nothing to do
        }
    }
}
