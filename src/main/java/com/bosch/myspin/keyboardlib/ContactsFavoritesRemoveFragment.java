/*
 * Reuses the favorites list as a removal screen. Load and focus handling are the same, but the
 * adapter is built with the opposite flags and a tap asks for confirmation before deleting.
 * Confirming removes the favorite and then leaves through onTodayClicked; cancelling only closes
 * the dialog.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ContactsFavoritesRemoveFragment extends ContactsFavoritesFragment {

    @Override
    public String getFocusTag() {
        return "ContactsFavoritesRemove";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // set correct label text
        labelView.setText(getResources().getString(R.string.contacts_remove_favorite));

        // set correct scroll bar style
        scrollBar.setThumbColor(ContextCompat.getColor(getActivity(), R.color.hardKeyColor));

        return view;
    }

    @Override
    protected void restoreScrollPosition() {
        // Called from the inherited onCreate, so this adapter replaces the base one before any
        // view is created.
        adapter = new com.bosch.myspin.virtualapps.contacts.adapter.FavoritesAdapter(this, false, true);
    }

    /**
     * Replaces the base tap handling entirely: pendingAction is not touched, and no call or
     * navigation happens here. Focus is saved just before the dialog is shown.
     */
    @Override
    public void onItemClick(final ContactFavorite favorite) {

        final Resources res = getResources();

        // create a simple message box
        String message =
            String.format(res.getString(R.string.contacts_delete_favorite_confirm_box),
                favorite.getDetails().getBestDisplayName());

        // Button 0 only dismisses the dialog. Button 1 is tinted with the destructive color; it
        // removes the favorite, leaves through onTodayClicked, then dismisses.
        FocusAwareDialog dialog = DialogFactory
            .createTwoButtonDialog(getActivity(), R.style.ContactDialog)
            .setMessage(message)
            .setButton(0,
                res.getString(R.string.general_cancel),
                new DialogFactory.ButtonClickListener() {
                    @Override
                    public void onClick(FocusAwareDialog dialog, int whichButton) {
                        // just close the dialog, no further action
                        actionCallback.dismissDialog(dialog);
                    }
                }, true)
            .setButton(1, res
                .getString(R.string.contacts_remove_favorite_confirm),
                Integer.valueOf(ContextCompat.getColor(getActivity(),
                    R.color.destructiveDialogAction)),
                new DialogFactory.ButtonClickListener() {
                    @Override
                    public void onClick(FocusAwareDialog dialog, int whichButton) {
                        ContactsFetcher.removeFavorite(getActivity(), favorite);
                        callback.onTodayClicked();
                        actionCallback.dismissDialog(dialog);
                    }
                }, false).createDialog();

        // store focus state for later restore
        saveFocusState();

        // show dialog
        actionCallback.showDialog(dialog);
    }


}
