package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.support.v4.text.BidiFormatter;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.virtualapps.common.photo.ContactAvatarDrawable;
import com.bosch.myspin.virtualapps.common.ui.ConstraintLayoutWithDisableState;

/**
 * Adapter for contact details. The first row shows the contact image and names,
 * every further row shows one detail entry of the contact.
 */
public class ContactDetailAdapter extends ArrayAdapter<ContactItem> {

    /**
     * Row type of a phone entry.
     */
    static final int CONTENT_TYPE_PHONE = 4;

    /**
     * Row type of a name entry.
     */
    static final int CONTENT_TYPE_NAME = 8;

    /**
     * Row type of an email entry.
     */
    static final int CONTENT_TYPE_EMAIL = 16;

    /**
     * {@link Contact} used by this {@link ContactDetailAdapter} for rendering the data.
     */
    private Contact mContact;

    /**
     * Flag which indicates whether navigation to an address is currently available.
     */
    private boolean navigationAvailable;

    /**
     * add(null) reserves position 0 for the header row, so getItem(0) is null and isEnabled(0) is
     * false. Phones, then names, then (only when detailsEnabled) emails follow.
     */
    public ContactDetailAdapter(Context context, Contact contact, boolean detailsEnabled) {
        super(context, R.layout.contact_detail_row);
        mContact = contact;
        add(null);
        addAll(contact.getPhones());
        addAll(contact.getNames());
        if (detailsEnabled) {
            addAll(contact.getEmails());
        }
        // Navigation availability is read once here. Rows keep using it until
        // updateNavigationCapability is called again.
        updateNavigationCapability();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        final BidiFormatter calendarTextFormatter = BidiFormatter.getInstance();
        final float mRowHeightForCurrentProfile = ScreenHelper.getRowHeight();
        final int type = getItemViewType(position);
        // Only position 0 uses type 0. Its height is set only when the row is newly inflated, and
        // recycled header rows keep it.
        if (type == 0) {
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.contact_detail_header, parent, false);

                // set row height
                int baseHeight = getContext().getResources().getDimensionPixelSize(R.dimen.detail_header_height);
                // For example, a 40 px header dimension and a 60 px row height give 40 + 90 = 130
                // px.
                row.getLayoutParams().height = baseHeight + (int) (mRowHeightForCurrentProfile * 1.5);
            }

            ImageView imageViewContact = (ImageView) row.findViewById(R.id.contact_image);
            TextView text1 = (TextView) row.findViewById(R.id.contact_name);
            TextView text2 = (TextView) row.findViewById(R.id.contact_alternate_name);


            // show the image for contact
            int backgroundColor = ContextCompat.getColor(getContext(), R.color.avatar_background);
            int textColor = ContextCompat.getColor(getContext(), R.color.avatar_text);
            int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_text_size);
            imageViewContact.setImageDrawable(new ContactAvatarDrawable.Builder()
                    .withNameAndPhoto(mContact.getLookupKey(), mContact.getSortName(), mContact.loadPhoto(getContext()))
                    .withDefaultImage(R.drawable.default_avatar)
                    .withColorsAndSize(backgroundColor, textColor, textSize)
                    .build(getContext()));
            // set image size
            int size = (int) (mRowHeightForCurrentProfile * 1.5 * 0.9);
            // With a 60 px row height, the image is 81 px and the margin 9 px. Image plus top
            // margin is 90 px, which is 1.5 rows.
            int margin = (int) (mRowHeightForCurrentProfile * 0.15);
            RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) imageViewContact.getLayoutParams();
            imageViewLayoutParams.height = size;
            imageViewLayoutParams.width = size;
            imageViewLayoutParams.setMargins(margin, margin, margin, 0);
            imageViewContact.setMinimumWidth(size);
            imageViewContact.setMaxWidth(size);


            text1.setText(calendarTextFormatter.unicodeWrap(mContact.getBestDisplayName()));

            String secondline = mContact.getAlternateName();

            secondline = calendarTextFormatter.unicodeWrap(secondline);
            // The second line is hidden first, so a recycled header does not keep a previous
            // contact's line. It is shown only when non-blank after formatting.
            text2.setVisibility(View.GONE);

            if (secondline != null && !(secondline.trim().isEmpty())) {
                text2.setText(secondline);
                text2.setVisibility(View.VISIBLE);
            }

        } else if (type == 1) {
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.contact_detail_row, parent, false);
            }
            ContactItem item = getItem(position);
            if (item != null) {

                int detailType = getRowType(item);

                // default values:
                String value = "";
                String title = "";
                int rAnchorId = 0;
                int maxLines = 1;

                // assign the item values:
                switch (detailType) {
                    // The literals 8, 4 and 16 equal CONTENT_TYPE_NAME, CONTENT_TYPE_PHONE and
                    // CONTENT_TYPE_EMAIL, and must change together with them.
                    case 8:
                        value = item.getName().getDisplayName();
                        title = item.getAddressLabel(getContext());
                        rAnchorId = item.getIconId();
                        maxLines = Integer.MAX_VALUE;
                        break;
                    case 4:
                        value = item.getPhone();
                        title = item.getPhoneLabel(getContext());
                        rAnchorId = item.getBadgeIconId();
                        maxLines = 1;
                        break;
                    case 16:
                        value = item.getEmail();
                        title = item.getEmailLabel(getContext());
                        maxLines = 2;
                        break;
                }

                // build the row itself
                ContactRowTag tag = new ContactRowTag(value, detailType);
                // BaseContactDetailsFragment.onItemClick reads this tag to dispatch the click by its
                // mode.
                row.setTag(tag);

                final TextView textView1 = (TextView) row.findViewById(R.id.detail_value);
                textView1.setText(tag.getFormattedText());
                textView1.setMaxLines(maxLines);

                final TextView textView2 = (TextView) row.findViewById(R.id.detail_label);
                textView2.setText(title);

                // Phone rows are always enabled, name rows only when navigation is available, and
                // email rows never. This must match isEnabled.
                boolean rowIsEnabled = detailType == CONTENT_TYPE_NAME && navigationAvailable || detailType == CONTENT_TYPE_PHONE;
                ((ConstraintLayoutWithDisableState) row).setDisabled(!rowIsEnabled);
                textView1.setEnabled(rowIsEnabled);

                final ImageView imageView1 = (ImageView) row.findViewById(R.id.detail_icon);

                // set row icons:
                if (rAnchorId != 0) {
                    imageView1.setAlpha(0.4f);
                    imageView1.setImageDrawable(ContextCompat.getDrawable(getContext(), rAnchorId));
                } else {
                    imageView1.setAlpha(0.0f);
                    imageView1.setImageDrawable(ContextCompat.getDrawable(getContext(), item.getIconId()));
                }

                imageView1.getLayoutParams().height = (int) ScreenHelper.getRowHeight();
                row.setMinimumHeight((int) ScreenHelper.getRowHeight());

            }
        }
        return row;
    }

    /**
     * Extract the row type from the given item.
     *
     * @param item the item to check
     * @return the row type, one of #CONTENT_TYPE_NAME, #CONTENT_TYPE_PHONE and #CONTENT_TYPE_EMAIL, or -1
     */
    private int getRowType(ContactItem item) {
        // The first matching check wins, so the phone check takes precedence over the name and
        // email checks.
        if (item.isPhoneOnly()) {
            return CONTENT_TYPE_PHONE;
        } else if (item.isNameOnly()) {
            return CONTENT_TYPE_NAME;
        } else if (item.isEmailOnly()) {
            return CONTENT_TYPE_EMAIL;
        } else {
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Types must stay within 0 to getViewTypeCount() - 1. Header and detail rows are therefore
        // never recycled into each other.
        return position == 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        ContactItem item = getItem(position);
        if (item != null) {
            int detailType = getRowType(item);
            return detailType == CONTENT_TYPE_PHONE ||
                    (detailType == CONTENT_TYPE_NAME && navigationAvailable);
        }
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row.
        return false;
    }

    /**
     * Tests whether {@link MySpinServerSdk#getNavigationCapability()} returns 0.
     */
    void updateNavigationCapability() {
        // Starting at MAX_VALUE means an SDK failure counts as unavailable. Only status 0 enables
        // navigation.
        int status = Integer.MAX_VALUE;
        try {
            status = MySpinServerSdk.getInstance().getNavigationCapability();
        } catch (SdkException e) {
            Log.e("MySpin:ContactDAdapter", "Could not get navigation capability from MySpinSdk!", e);
        }
        navigationAvailable = status == 0;
    }

    /**
     * Tag storing the value and the mode of a detail row.
     */
    public static class ContactRowTag {

        /**
         * Value for the row.
         */
        private String text;

        /**
         * Mode of the row. Currently, value should be one of
         * {@link ContactDetailAdapter#CONTENT_TYPE_NAME}, {@link ContactDetailAdapter#CONTENT_TYPE_PHONE}
         * or {@link ContactDetailAdapter#CONTENT_TYPE_EMAIL}.
         */
        private int mode;

        /**
         * Constructor.
         *
         * @param value value for the row, mandatory
         * @param mode  mode of the row, mandatory
         */
        private ContactRowTag(String value, int mode) {
            super();

            this.text = value;
            this.mode = mode;
        }

        /**
         * @return value of the mode field
         * @see ContactRowTag
         */
        public int getMode() {
            return mode;
        }

        /**
         * Get formatted text for this row.
         *
         * @return formatted text for this row
         */
        public String getFormattedText() {
            final BidiFormatter calendarTextFormatter = BidiFormatter.getInstance();
            // split the value in different lines and format them:
            String[] lines = text.split("\\r?\\n");

            StringBuilder formatted = new StringBuilder();

            for (String in : lines) {
                in = calendarTextFormatter.unicodeWrap(in);
                if (formatted.length() != 0) {
                    formatted.append("\n");
                }
                formatted.append(in);
            }

            return formatted.toString();
        }

    }
}
