/*
 * Shows the device call log as a scrolling list inside the dialer virtual app. RecentsLoadTask
 * loads the entries off the main thread and hands them to a CallLogAdapter. Every reload goes
 * through restoreScrollPosition, which cancels any running load before starting a new one. While
 * the fragment is resumed, a content observer on the call log triggers reloads, and when the list
 * fills, the saved item id is located again so the focus position follows that item if new calls
 * shift it. Clicking an entry passes its name and number to the dialer callback.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.dialer.DialerCallbacks;

import java.util.ArrayList;

/**
 * Virtual app fragment listing the recent calls from the call log.
 */
public class RecentsFragment extends ScrollListFragment
        implements ItemClickListener<CallLogEntry> {
    protected DialerCallbacks dialerCallback;
    /**
     * The single load in flight, or null. cancelLoad and showRecents reset it.
     */
    private RecentsLoadTask loadTask;
    protected CallLogAdapter recentsAdapter;
    /**
     * Created only if READ_CALL_LOG was granted in onCreate. Without it, the list never reloads on
     * its own.
     */
    private ContentObserver callLogObserver;
    /**
     * Adapter index of savedItemId when focus was suspended. After a reload it is compared with
     * that item's new index.
     */
    private int savedPosition2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DialerCallbacks) {
            dialerCallback = (DialerCallbacks) context;
        } else {
            Log.e("MySpin:RecentsFragment", context.toString()
                    + " must implement ContactsVirtualAppActionCallback");
        }
    }

    @Override
    public String getFocusTag() {
        return "RecentsList";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hook into the call log to update content when there are changes
        final Context context = getContext();
        if (context != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                // The Handler is bound to the looper of the thread running onCreate, so onChange
                // runs there and can touch views.
                callLogObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);
                        restoreScrollPosition();
                    }
                };
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // custom title
        labelView.setText(getResources().getString(R.string.recentsTitle));
        labelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.titleText));
        actionButton.setImageResource(R.drawable.recents_action_icon);

        // custom background
        rootLayout.setBackgroundColor(getResources().getColor(R.color.dialerBackground));

        // custom empty view
        emptyView.setText(getResources().getString(R.string.recentsEmpty));

        // custom scroll bar color
        scrollBar.setThumbColor(ContextCompat.getColor(getActivity(), R.color.recentsScrollBar));

        // custom action button
        actionButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.recents_action_background));

        // keep focus on the list when navigating up or down
        recyclerView.setNextFocusUpId(recyclerView.getId());
        recyclerView.setNextFocusDownId(recyclerView.getId());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // create data adapter
        recentsAdapter = new CallLogAdapter(this);
        // load the call log entries
        restoreScrollPosition();
        // listen for changes to the call log
        final Context context = getContext();
        // Watches the call log URI and its descendants. This registration is paired with the
        // unregister in onPause.
        if (context != null && callLogObserver != null) {
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        }
    }

    @Override
    public void onPause() {
        final Context context = getContext();
        if (context != null && callLogObserver != null) {
            context.getContentResolver().unregisterContentObserver(callLogObserver);
        }
        // A pending load is cancelled, so its result is not delivered to a paused fragment.
        cancelLoad();
        super.onPause();
    }

    @Override
    public void resumeFocus() {
        super.resumeFocus();
        // start RecyclerView loading data, then set focus
        pendingRestore = true;
        restoreScrollPosition();
    }

    @Override
    public void suspendFocus() {
        super.suspendFocus();
        saveScrollPosition();
        // Records the current index of savedItemId, so onStateChanged can tell whether a reload
        // moved that item.
        savedPosition2 = restoreFocusedChild();
    }
    private void restoreScrollPosition() {
        // Reloads the list: it cancels any running task, reattaches the current adapter and starts
        // a new load.
        cancelLoad();
        recyclerView.setAdapter(recentsAdapter);
        // start a task to load the call log entries
        loadTask = new RecentsLoadTask();
        loadTask.execute();
    }

    @Override
    public void onStateChanged(MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        if (state == MySpinScrollableRecyclerView.StateListener.AdapterState.FILLED) {
            int restoredPosition = restoreFocusedChild();
            // Runs only when the item was found at a new index. With savedPosition2 3 and
            // restoredPosition 5, savedPosition becomes 5 - 3 + 3 = 5, the item's new index.
            if (restoredPosition != RecyclerView.NO_POSITION && restoredPosition != savedPosition2) {
                int previousPosition = savedPosition2;
                savedPosition = restoredPosition - savedPosition2 + previousPosition;
            }
        }
        super.onStateChanged(state);
    }

    private int restoreFocusedChild() {
        int pos = RecyclerView.NO_POSITION;
        // Linear scan that stops at the first matching id. It returns NO_POSITION when the item is
        // absent or the adapter is empty.
        for (int i = 0; i < recentsAdapter.getItemCount() && pos == RecyclerView.NO_POSITION; i++) {
            long focusedId = recentsAdapter.getItemId(i);
            if (focusedId == savedItemId) {
                pos = i;
            }
        }
        return pos;
    }

    @Override
    public void onItemClick(CallLogEntry item) {
        saveFocusState();

        // Sends the entry's contact name and number to the dialer, the same call the dialpad
        // makes.
        dialerCallback.filterContacts(item.getContactName(), item.getNumber());
    }

    @Override
    public boolean isFocusRestorable() {
        return restoreFocus(actionCallback.isFocusModeActive());
    }

    @Override
    public boolean restoreFocus(boolean useBackground) {
        if (useBackground) {
            // Falls back to focusing the list itself when the base class cannot restore a saved
            // child.
            if (! super.restoreFocus(true)) {
                recyclerView.requestFocus();
            }
        } else {
            super.restoreFocus(false);
        }

        return true;
    }

    @Override
    protected void onButtonClick() {
        dialerCallback.onTodayClicked();
    }


    /**
     * Returns whether there was a task to cancel. A cancelled AsyncTask does not run
     * onPostExecute, so a stale result cannot replace newer entries.
     */
    private boolean cancelLoad() {
        boolean canceled = false;

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
            canceled = true;
        }
        return canceled;
    }


    /**
     * Task that loads the call log entries in the background and hands them to the adapter.
     */
    @SuppressLint("StaticFieldLeak")
    private class RecentsLoadTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... voids) {
            return loadRecents(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> entries) {
            showRecents(entries);
        }

        protected ArrayList<CallLogEntry> loadRecents(Void... voids) {
            // Gives the loading thread a Looper if it has none, before the call log query runs.
            if(Looper.myLooper() == null)
            {
                Looper.prepare();
            }
            return CallLogHelper.getCallLog(getActivity());
        }

        protected void showRecents(ArrayList<CallLogEntry> entries) {
            // Runs on the main thread through onPostExecute. It reattaches the adapter, hands it
            // the entries and marks that no load is pending.
            recyclerView.setAdapter(recentsAdapter);
            recentsAdapter.setEntries(entries);
            loadTask = null;
            super.onPostExecute(entries);
        }


    }

}
