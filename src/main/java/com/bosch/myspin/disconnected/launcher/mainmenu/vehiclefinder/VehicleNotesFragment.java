package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.notification.VehicleNotifier;

/**
 * The page to add and store a note to the vehicle position
 */
public class VehicleNotesFragment extends BasePageFragment {

    private AppPreferences notesStore;
    private EditText notesField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View result = inflater.inflate(R.layout.vehicle_notes_fragment, container, false);
        // set up internal views
        notesField = ((EditText) result.findViewById(R.id.notes_field));
        notesStore = AppPreferences.getInstance(getActivity());
        // set old/last text
        String text = notesStore.getVehicleFinderNotes();
        notesField.setText(text);
        SubPageHeaderView view = (SubPageHeaderView) result.findViewById(R.id.header_view);
        view.setTitle(getString(R.string.vehicle_notes_title));
        view.setListener(listener);
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.hideKeyboard();
        // get the current content of the edit text view and save it
        notesStore.setVehicleFinderNotes(notesField.getText().toString());
        // The notification is refreshed after saving, so it reflects the saved note.
        VehicleNotifier.sendNotification(getContext(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard opens each time the page resumes, not only when it is first created.
        this.showKeyboard();
    }

    /** hide keyboard */
    private void hideKeyboard() {
        Log.i("MySpin:VehicleNotesFrag", "Keyboard hidden!");
        // Hiding needs the window token of a focused view; with nothing focused the keyboard is
        // left as it is.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /** show keyboard */
    private void showKeyboard() {
        Log.i("MySpin:VehicleNotesFrag", "Keyboard displayed!");
        // post the event to the end of the current queue. this will allow the fragment to be visible
        // and after that, the keyboard will also be visible. if we don't delay the keyboard request,
        // sometimes it won't be displayed
        notesField.post(new Runnable() {
            @Override
            public void run() {
                notesField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(notesField, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
