/*
 * Shows contact favorites in a launcher widget. createContent inflates the layout, sizes the
 * button and empty-state views from the inherited rowHeight, and sets the row count based on
 * READ_CONTACTS permission. onStart fetches up to rowCount favorites, rebuilds the rows only when
 * the list changed, and toggles the empty state. Each row is a contacts_widget_entry view tagged
 * with its ContactFavorite. Rows with match state 1 place a phone call through the
 * PhoneCallDelegate; rows with match state 2 navigate to an address and are greyed out when the
 * SDK reports no navigation capability. The fragment also hosts the delegate's dialogs,
 * registering each with the SDK before showing it.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.support.v4.text.BidiFormatter;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.virtualapps.calendar.CalendarActivity;
import com.bosch.myspin.virtualapps.common.photo.ContactAvatarDrawable;
import com.bosch.myspin.virtualapps.contacts.ContactsUtils;
import com.bosch.myspin.virtualapps.contacts.PhoneCallDelegate;

import java.util.List;

/**
 * Favorites widget fragment.
 */
public class ContactsWidget extends WidgetFragment
        implements PhoneCallDelegate.DialogHost {

    /**
     * 2 with contacts permission, otherwise left at 0. It serves as the fetch limit, the layout's
     * weight sum and the number of slots addEmptySpacers fills.
     */
    private int rowCount;

    /**
     * Rebuilt in onStart only when refreshEntries reports a change; otherwise the existing rows
     * stay across stop and start.
     */
    private LinearLayout entriesLayout;

    /**
     * Result of the last fetch, null before the first refresh. It may hold null slots, which
     * onStart counts as empty.
     */
    private List<ContactFavorite> entries;

    private EntryClickListener entryClickListener = new EntryClickListener();

    private PhoneCallDelegate contactsObserver;

    private TextView emptyText;

    private ImageView emptyIcon;

    private FrameLayout emptyFrame;

    /**
     * Set by refreshNavigationState, which onStart calls only when the entries changed; read when
     * binding rows and on click.
     */
    private boolean navigationAvailable;

    /**
     * Handles both the header button and the no-permission frame. The context check skips the
     * intent once the fragment is detached.
     */
    @Override
    public void onClick(View v) {
        if (getContext() != null) {
            Intent intent = new Intent("com.bosch.myspin.ACTION_CONTACTS_FAVORITE");
            getContext().startActivity(intent);
        }
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.contacts_widget, container, false);
        entriesLayout = root.findViewById(R.id.favoritesLayout);
        TextView button = root.findViewById(R.id.favoritesButton);
        button.setText(R.string.favorites);
        final float buttonRatio = 1f / 2f;
        // The button is half a row high; for example, rowHeight 120 gives 60 px.
        button.getLayoutParams().height = (int) (rowHeight * buttonRatio);
        button.setOnClickListener(this);

        emptyText = root.findViewById(R.id.emptyText);
        emptyIcon = root.findViewById(R.id.emptyIcon);
        // The empty icon is two rows high.
        emptyIcon.getLayoutParams().height = (int) (rowHeight * 2);
        emptyFrame = root.findViewById(R.id.emptyFrame);

        // Without permission, the empty frame stays visible with the permission message and
        // becomes clickable to open the favorites screen.
        if (hasContactsPermission()) {
            // show two favorites
            rowCount = 2;
            emptyFrame.setVisibility(View.GONE);
        } else {
            // no entries without permission
            entriesLayout.setVisibility(View.GONE);
            emptyFrame.setOnClickListener(this);
            emptyText.setText(R.string.contactsPermissionMissing);
        }

        // Weighted children in entriesLayout are measured against rowCount, so weight 1 takes one
        // row's share.
        entriesLayout.setWeightSum(rowCount);

        if (getActivity() != null) {
            // Created only when an activity is attached; onStart and onStop start and stop its
            // listening.
            contactsObserver = new PhoneCallDelegate(getActivity(), this);
        }
        return root;
    }

    private boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onStart() {
        super.onStart();
        contactsObserver.startListening();

        // refreshEntries runs first and replaces entries as a side effect. When it returns false,
        // the existing rows and empty state stay as they were.
        if (hasContactsPermission() && refreshEntries()) {
            refreshNavigationState();
            // Old rows and spacers are cleared before the rows are rebuilt.
            entriesLayout.removeAllViewsInLayout();
            boolean isEmpty = true;
            for (int pos = 0; pos < entries.size(); pos++) {
                ContactFavorite entry = entries.get(pos);
                // isEmpty stays true only while every entry seen so far is null. One non-null
                // entry makes it false for good, and an empty list leaves it true.
                if (isEmpty && entry == null) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }
                bindEntry(entry, pos);
                if (pos != entries.size()) {
                    addSpacer();
                }
            }
            // Pads the missing slots so present rows keep one row's share each; for example,
            // rowCount 2 with one favorite adds one weighted filler.
            if (entries.size() < rowCount) {
                addEmptySpacers();
            }
            if (isEmpty) {
                emptyFrame.setVisibility(View.VISIBLE);
                emptyIcon.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.noFavorites);
            } else {
                emptyFrame.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        // Stops listening before the base class stops, mirroring onStart's order.
        contactsObserver.stopListening();
        super.onStop();
    }


    private void addSpacer() {
        // The spacer has zero width and a fixed favoritesSpacing height in pixels.
        int dimen = getResources().getDimensionPixelSize(R.dimen.favoritesSpacing);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, dimen);
        Space spacer = new Space(getContext());
        entriesLayout.addView(spacer, spacerParams);
    }

    private void addEmptySpacers() {
        // Number of missing slots; for example, rowCount 2 and one entry gives 1. Zero or a
        // negative value adds nothing.
        int add = rowCount - entries.size();
        for (int i = 0; i < add; i++) {
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            spacerParams.weight = 1f;
            Space spacer = new Space(getContext());
            entriesLayout.addView(spacer, spacerParams);
            addSpacer();
        }
    }

    /**
     * Builds one row from contacts_widget_entry and appends it to entriesLayout. The entry must be
     * non-null, because its match state, details and value are read unconditionally.
     */
    private void bindEntry(ContactFavorite entry, int position) {
        View entryView = LayoutInflater.from(getContext()).inflate(R.layout.contacts_widget_entry, entriesLayout, false);

        ImageView photo = entryView.findViewById(R.id.entryPhoto);
        ImageView icon = entryView.findViewById(R.id.entryIcon);
        TextView name = entryView.findViewById(R.id.entryName);
        TextView number = entryView.findViewById(R.id.entryValue);

        // set contact image
        if (entry.getDetails() != null) {
            int backColor = ContextCompat.getColor(getContext(), R.color.contactPhotoBackground);
            int textColor = ContextCompat.getColor(getContext(), R.color.contactPhotoText);
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.contactPhotoSize);
            Contact contact = entry.getDetails();
            // The avatar builder gets the name, lookup key and loaded photo, plus a default image,
            // colors and a size in pixels.
            photo.setImageDrawable(
                    new ContactAvatarDrawable.Builder()
                            .withNameAndPhoto(contact.getBestDisplayName(), contact.getLookupKey(), contact.loadPhoto(getContext()))
                            .withDefaultImage(R.drawable.contact_photo_default)
                            .withColorsAndSize(backColor, textColor, size)
                            .build(getContext())
            );
            // set layout parameters
            int imageContentSize = (int) (rowHeight * 0.9);
            // The image takes 90% of the row height, with 5% margins on each side; for example,
            // rowHeight 100 gives a 90 px image with 5 px start and end margins.
            int marginEnd = (int) (rowHeight * 0.05);
            // The cast requires the photo's parent in contacts_widget_entry to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) photo.getLayoutParams();
            imageParams.height = imageContentSize;
            imageParams.width = imageContentSize;
            photo.setMaxWidth(imageContentSize);
            imageParams.setMarginStart(marginEnd);
            imageParams.setMarginEnd(marginEnd);
        }

        // The icon tint starts at the normal color and is swapped for the disabled color below
        // when the row is disabled.
        int default_color = ContextCompat.getColor(getContext(), R.color.entryIconColor);

        // set appearance of unavailable items
        boolean enable = navigationAvailable || entry.getMatchState() != 2;
        if (!enable) {
            // set gray color
            name.setTextColor(ContextCompat.getColor(getContext(), R.color.entryTextDisabled));
            number.setTextColor(ContextCompat.getColor(getContext(), R.color.entryTextDisabled));
            // set grayscale of image
            ContactsUtils.toGrayscale(photo);
            default_color = ContextCompat.getColor(getContext(), R.color.entryIconDisabled);
        }

        // set icon and ellipsis
        if (entry.getMatchState() == 1) {
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_phone));
            icon.setColorFilter(default_color, PorterDuff.Mode.SRC_IN);
            number.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        } else if (entry.getMatchState() == 2) {
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_navigation));
            icon.setColorFilter(default_color, PorterDuff.Mode.SRC_IN);
            number.setEllipsize(TextUtils.TruncateAt.END);
        }

        // format name and number and set to textviews
        BidiFormatter formatter = BidiFormatter.getInstance();
        // unicodeWrap isolates each string's text direction, so right-to-left names or values
        // display correctly beside the surrounding text.
        String nameStr = formatter.unicodeWrap(entry.getDetails().getBestDisplayName());
        String numberStr = formatter.unicodeWrap(entry.getValue());
        // set name and value
        name.setText(nameStr);
        number.setText(numberStr);
        // The tag carries the entry to EntryClickListener, which checks its type before use.
        entryView.setTag(entry);
        entryView.setOnClickListener(entryClickListener);
        entriesLayout.addView(entryView);
    }

    /**
     * Fetches up to rowCount favorites into entries and reports whether they differ from the
     * previous fetch. It returns true on the first call, on a size change, or when any index holds
     * a non-equal entry; a null slot matches only null. For example, old [A, null] against new [A,
     * B] returns true at index 1.
     */
    private boolean refreshEntries() {
        boolean result = false;
        List<ContactFavorite> oldEntries = entries;
        entries = ContactsFetcher.getFavorites(getActivity(), rowCount);
        if (oldEntries == null || oldEntries.size() != entries.size()) {
            result = true;
        }

        if (!result) {
            for (int i = 0; i < oldEntries.size(); i++) {
                // Stops comparing at the first difference.
                if (result) {
                    break;
                }
                // compare the entries at each index
                if (oldEntries.get(i) == null) {
                    if (entries.get(i) != null) {
                        result = true;
                    }
                } else if (!oldEntries.get(i).equals(entries.get(i))) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Requests the navigation capability from the MySpinServerSdk and sets the local state accordingly.
     */
    public void refreshNavigationState() {
        int navigationCapability;
        try {
            navigationCapability = MySpinServerSdk.getInstance().getNavigationCapability();
        } catch (SdkException sdkException) {
            Log.e("MySpin:Widget:Contacts", "Could not get navigation capability from MySpinSdk!", sdkException);
            // Any value other than 0 leaves navigationAvailable false, so an SDK failure is
            // treated as navigation being unavailable.
            navigationCapability = Integer.MAX_VALUE;
        }
        // 0 is the only capability value treated as available.
        navigationAvailable = navigationCapability == 0;
    }

    /**
     * Builds a one-button dialog with the OK text, registers it with the SDK and shows it without
     * taking focus. It returns null when no activity is attached.
     */
    @Override
    public FocusAwareDialog createDialog(String headline, DialogFactory.ButtonClickListener listener) {
        FocusAwareDialog myDialog = null;
        if (getActivity() != null) {
            myDialog = DialogFactory
                    .createOneButtonDialog(getActivity(), R.style.dialog)
                    .setMessage(headline)
                    .setButton(0, getResources().getString(R.string.dialogOk), listener, true)
                    .createDialog();
            MySpinServerSdk.getInstance().registerDialog(myDialog);
            myDialog.showWithoutFocus(false);
        }
        return myDialog;
    }

    @Override
    public FocusAwareDialog createChoiceDialog(String headline, DialogFactory.ButtonClickListener positiveListener, DialogFactory.ButtonClickListener negativeListener) {
        FocusAwareDialog myDialog = null;
        if (getActivity() != null) {
            myDialog = DialogFactory
                    .createTwoButtonDialog(getActivity(), R.style.dialog)
                    .setMessage(headline)
                    .setButton(0, getResources().getString(R.string.dialogPositive), positiveListener, false)
                    .setButton(1, getResources().getString(R.string.dialogNegative), negativeListener, true)
                    .createDialog();
            MySpinServerSdk.getInstance().registerDialog(myDialog);
            myDialog.showWithoutFocus(false);
        }
        return myDialog;
    }

    @Override
    public void dismissDialog(FocusAwareDialog dialog) {
        dialog.dismiss();
    }

    /**
     * OnClickListener to handle clicks on call/navigation items
     */
    private class EntryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Ignores views whose tag is not a ContactFavorite, including a null tag.
            if (view.getTag() instanceof ContactFavorite) {
                ContactFavorite entry = (ContactFavorite) view.getTag();
                // Dispatches on the same match states bindEntry uses for the icons; any other
                // state does nothing.
                switch (entry.getMatchState()) {
                    case 2:
                        openCalendarEvent(entry);
                        break;
                    case 1:
                        // Passes the display name and the entry's field to the delegate, which
                        // places the call.
                        contactsObserver.callPhone(entry.getDetails().getBestDisplayName(), entry.getField());
                        break;
                    default:
                        break;
                }
            }
        }


        /**
         * Does nothing without navigation, so tapping a greyed row has no effect. Otherwise it
         * navigates to the first name item whose string form equals the entry's field, and does
         * nothing if none match.
         */
        private void openCalendarEvent(final ContactFavorite entry) {
            if (navigationAvailable) {
                for (ContactItem item : entry.getDetails().getNames()) {
                    if (item != null && item.getName() != null && item.getName().toString().equals(entry.getField())) {
                        ContactName address = item.getName();
                        CalendarActivity.navigateToAddress(address.getFirstName(), address.getMiddleName(), address.getLastName(), null, null, address.getSuffix(), address.getPrefix());
                        break;
                    }
                }
            }
        }
    }
}
