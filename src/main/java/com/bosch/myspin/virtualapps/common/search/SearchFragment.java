/*
 * Shows a list that switches between recent search entries and search results, driven by the text
 * input, keyboard visibility broadcasts and two background tasks. onCreateView builds the search
 * box, installs the recent adapter and starts a recent task, whose result either keeps the recent
 * entries or switches the list to the results adapter. Text changes (with instant search) and
 * editor actions start query tasks whose onPostExecute fills the results adapter. Both task fields
 * are shared with the tasks themselves, which clear them on completion, and focus links are
 * recomputed whenever the clear button's visibility or the list's state changes. Subclasses supply
 * the tasks, the action panel and the callbacks.
 */
package com.bosch.myspin.virtualapps.common.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.connectedcommon.scroll.adapter.DataAdapter;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.DialogFactory;
import com.bosch.myspin.keyboardlib.FocusAwareDialog;
import com.bosch.myspin.keyboardlib.ScrollListFragment;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import java.util.ArrayList;

/**
 * Generic Fragment that handles user input, displays recent search terms and results in a RecyclerView.
 *
 * @param <T> Type of the values searches produce.
 * @param <U> Second type parameter of the result adapter.
 * @param <V> Third type parameter of the result adapter.
 */
public abstract class SearchFragment<T, U, V> extends ScrollListFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /**
     * Box that wraps the input; it is the input's target view and the downward focus target while
     * the list is empty.
     */
    protected View searchBox;
    protected SearchEditText searchInput;
    /**
     * The clear button is visible only while the query is not blank (see updateLayoutMargins); a
     * click on the search icon simulates a touch on the input.
     */
    protected ImageView clearButton,
                searchIcon;
    /**
     * Must be set by the subclass before onCreateView runs, otherwise onCreateView throws.
     */
    protected DataAdapter<T, U, V> resultsAdapter;

    /**
     * Also required before onCreateView; it is the first adapter the list shows.
     */
    protected SearchResultAdapter recentAdapter;

    /** Reference to the search mechanism running in the background. */
    private QueryTask searchTask;

    /** Reference to the mechanism that gathers recent searches. */
    private RecentSearchTask recentTask;

    /** The last view that was focused. Used by focus restore mechanisms. */
    protected View lastFocusedView;

    /** Whether or not the soft keyboard is currently shown. */
    private boolean keyboardVisible;

    /** Whether or not the search task should be executed with each text change. */
    private boolean instantSearch;

    /** Entry that opens the action panel when clicked. */
    protected RecentSearchEntry selectedEntry;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // All setup below runs only when the superclass produced a view.
        final View superView = super.onCreateView(inflater, container, savedInstanceState);
        if (null != superView) {
            // Disable the title button
            labelView.setEnabled(false);
            // Hide the label view
            labelView.setVisibility(View.GONE);

            // An empty view is attached later only by dataObserver, once the shown adapter has
            // zero items.
            recyclerView.setEmptyView(null);

            // Inflate search view in common layout
            final View content = inflater.inflate(R.layout.search_content, container, false);
            // The lookups below search superView, so they rely on this content being added under
            // it through rootLayout.
            rootLayout.addView(content);

            final RelativeLayout searchLayout = (RelativeLayout) superView.findViewById(R.id.searchContainer);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
            // Places the search container after the action button in its RelativeLayout parent.
            layoutParams.addRule(RelativeLayout.END_OF, actionButton.getId());
            searchLayout.setLayoutParams(layoutParams);

            searchIcon = (ImageView) superView.findViewById(R.id.searchIcon);
            searchIcon.setOnClickListener(this);

            clearButton = (ImageView) superView.findViewById(R.id.clearButton);
            clearButton.setVisibility(View.GONE);
            clearButton.setOnClickListener(this);

            searchBox = superView.findViewById(R.id.searchBox);
            searchInput = (SearchEditText) superView.findViewById(R.id.searchInput);
            // The first strong character decides the text direction, so right-to-left queries
            // display correctly.
            searchInput.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
            searchInput.setOnEditorActionListener(this);
            searchInput.setOnFocusChangeListener(this);
            searchInput.setTargetView(searchBox);
            // The target stays disabled until the recent task finishes or focus is restored while
            // active.
            searchInput.setTargetEnabled(false);

            // Register the search input as standby editor
            MySpinServerSdk.getInstance().registerStandbyEditor(searchInput, this);
            // Consume clicks on the search input
            searchInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            });

            // The query is empty at this point, so this hides the clear button and applies the
            // blank-query margins.
            updateLayoutMargins();

            // The recent list is shown first; the task's result decides whether it stays or is
            // replaced by the results.
            if (null != recentAdapter && null != resultsAdapter) {
                recyclerView.setAdapter(recentAdapter);
                recentTask = this.createRecentTask();
                recentTask.execute();

            } else {
                throw new IllegalArgumentException("RecentSearchAdapter and SearchResultAdapter have to be set!");
            }
        }
        return superView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These three registrations are undone in the same order of concerns in onPause.
        searchInput.addTextChangedListener(this);
        resultsAdapter.registerAdapterDataObserver(dataObserver);
        getActivity().registerReceiver(keyboardReceiver, new IntentFilter("com.bosch.myspin.intent.event.KEYBOARD_VISIBILITY_CHANGED"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Handling the keyboard as hidden lets a non-blank instant query be submitted before the
        // fragment pauses.
        if (keyboardVisible) {
            handleKeyboardVisibility(false);
        }
        // Cancelled AsyncTasks skip onPostExecute, so no task result touches the adapters while
        // paused.
        cancelRecentTask();
        cancelSearch();
        getActivity().unregisterReceiver(keyboardReceiver);
        searchInput.removeTextChangedListener(this);
        resultsAdapter.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void suspendFocus() {
        super.suspendFocus();
        // Treats the keyboard as hidden once focus is suspended, with the same submit and target
        // handling as a real hide.
        if (keyboardVisible) {
            handleKeyboardVisibility(false);
        }
    }

    /**
     * @param instantSearch Whether or not the search task should be executed with each text change.
     */
    public void setInstantSearch(final boolean instantSearch) {
        this.instantSearch = instantSearch;
    }

    /**
     * Updates the search box depending on whether text is entered.
     */
    private void updateLayoutMargins() {
        final FrameLayout.LayoutParams inputLayout = (FrameLayout.LayoutParams) searchInput.getLayoutParams();
        final FrameLayout.LayoutParams searchLayout = (FrameLayout.LayoutParams) searchBox.getLayoutParams();
        // Whitespace-only text counts as blank: "  " keeps the margins and hides the clear button,
        // while "ab" sets the margins to 0 and shows it.
        if (isQueryBlank()) {
            final int margin = (int) getResources().getDimension(R.dimen.searchMargin);
            inputLayout.setMarginEnd(margin);
            searchLayout.setMarginEnd(margin);
            clearButton.setVisibility(View.GONE);
        } else {
            inputLayout.setMarginEnd(0);
            searchLayout.setMarginEnd(0);
            clearButton.setVisibility(View.VISIBLE);
        }
        searchInput.setLayoutParams(inputLayout);
        searchBox.setLayoutParams(searchLayout);
        // Focus links depend on the clear button's visibility, so they are rebuilt after every
        // change to it.
        updateFocusLinks();
    }

    @Override
    public boolean handleFocusDirection(final int direction, final boolean isCalledFromSuper) {
        boolean targetScrolled;
        // For FOCUS_BACKWARD or direction 1011, when the list cannot scroll further up, focus
        // moves to the clear button if visible, else the input, and the move counts as handled.
        if (direction == View.FOCUS_BACKWARD || direction == 1011) {
            if (!recyclerView.canScrollVertically(-1)) {
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.requestFocus();
                } else {
                    searchInput.requestFocus();
                }
                targetScrolled = true;
            } else {
                // The second argument tells the superclass whether the list is already scrolled to
                // its top.
                targetScrolled = super.handleFocusDirection(direction, !recyclerView.canScrollVertically(-1));
            }
        } else {
            targetScrolled = super.handleFocusDirection(direction, !recyclerView.canScrollVertically(-1));
        }
        return targetScrolled;
    }

    @Override
    public boolean isFocusRestorable() {
        // Restores focus only while the action callback is active; otherwise it resets the focus
        // state.
        return restoreFocus(actionCallback.isActive());
    }

    @Override
    public void saveFocusState() {
        super.saveFocusState();
        // Checks in priority order: input, then clear button, then the list, but only when it can
        // scroll; otherwise lastFocusedView keeps its previous value.
        if (searchInput.isFocused()) {
            lastFocusedView = searchInput;
        } else if (clearButton.isFocused()) {
            lastFocusedView = clearButton;
        } else if (canScroll()) {
            lastFocusedView = recyclerView;
        }
    }

    @Override
    public boolean restoreFocus(final boolean isActive) {
        boolean success = true;
        updateFocusLinks();
        if (isActive) {
            // While the recent task is still running, its showRecentSearches enables the target
            // itself when it finishes.
            if (null == recentTask) {
                searchInput.setTargetEnabled(true);
            }
            if (lastFocusedView == recyclerView) {
                // Lets the superclass restore the focused child first and falls back to focusing
                // the list as a whole.
                if (!super.restoreFocus(true)) {
                    recyclerView.requestFocus();
                }
            } else if (lastFocusedView != null) {
                lastFocusedView.requestFocus();
            } else {
                searchInput.requestFocus();
            }
        } else {
            searchInput.setTargetEnabled(false);
            // Dropping lastFocusedView makes the next active restore fall back to the input.
            lastFocusedView = null;
            super.restoreFocus(false);
        }
        return success;
    }

    /**
     * Updates all focus directions for search views.
     */
    private void updateFocusLinks() {
        // Links in LTR run input, clear button, list from left to right and mirror in RTL; a link
        // to a view's own id keeps focus on that view at the edge.
        final boolean isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (actionCallback.isActive()) {
            //Focus links between searchInput, clearButton and the recyclerview.
            if (clearButton.getVisibility() == View.VISIBLE) {
                // LTR example with the clear button visible: input right goes to the clear button,
                // and the list's left goes to the clear button.
                searchInput.setNextFocusForwardId(clearButton.getId());
                if (isRtl) {
                    searchInput.setNextFocusLeftId(clearButton.getId());
                    searchInput.setNextFocusRightId(searchInput.getId());
                    recyclerView.setNextFocusLeftId(recyclerView.getId());
                    recyclerView.setNextFocusRightId(clearButton.getId());
                } else {
                    searchInput.setNextFocusLeftId(searchInput.getId());
                    searchInput.setNextFocusRightId(clearButton.getId());
                    recyclerView.setNextFocusLeftId(clearButton.getId());
                    recyclerView.setNextFocusRightId(recyclerView.getId());
                }
            } else if (!recyclerView.isEmpty()) {
                searchInput.setNextFocusForwardId(recyclerView.getId());
                if (isRtl) {
                    searchInput.setNextFocusLeftId(recyclerView.getId());
                    searchInput.setNextFocusRightId(searchInput.getId());
                    recyclerView.setNextFocusLeftId(recyclerView.getId());
                    recyclerView.setNextFocusRightId(searchInput.getId());
                } else {
                    searchInput.setNextFocusLeftId(searchInput.getId());
                    searchInput.setNextFocusRightId(recyclerView.getId());
                    recyclerView.setNextFocusLeftId(searchInput.getId());
                    recyclerView.setNextFocusRightId(recyclerView.getId());
                }
            } else {
                // With neither a clear button nor list content, the input has no forward target
                // and holds focus sideways.
                searchInput.setNextFocusForwardId(View.NO_ID);
                searchInput.setNextFocusLeftId(searchInput.getId());
                searchInput.setNextFocusRightId(searchInput.getId());
            }
            // With list content, down and forward from the search row lead into the list.
            if (!recyclerView.isEmpty()) {
                searchInput.setNextFocusDownId(recyclerView.getId());
                clearButton.setNextFocusDownId(recyclerView.getId());
                clearButton.setNextFocusForwardId(recyclerView.getId());
                if (isRtl) {
                    clearButton.setNextFocusLeftId(recyclerView.getId());
                    clearButton.setNextFocusRightId(searchInput.getId());
                } else {
                    clearButton.setNextFocusLeftId(searchInput.getId());
                    clearButton.setNextFocusRightId(recyclerView.getId());
                }
            } else {
                // With an empty list, down from the input goes to the search box and the clear
                // button keeps focus.
                searchInput.setNextFocusDownId(searchBox.getId());
                clearButton.setNextFocusDownId(clearButton.getId());
                clearButton.setNextFocusForwardId(View.NO_ID);
                if (isRtl) {
                    clearButton.setNextFocusLeftId(clearButton.getId());
                    clearButton.setNextFocusRightId(searchInput.getId());
                } else {
                    clearButton.setNextFocusLeftId(searchInput.getId());
                    clearButton.setNextFocusRightId(clearButton.getId());
                }
            }
            if (clearButton.getVisibility() == View.VISIBLE) {
                // Up from the list returns to the rightmost control of the search row in LTR, the
                // clear button when shown.
                recyclerView.setNextFocusUpId(clearButton.getId());
            } else {
                recyclerView.setNextFocusUpId(searchInput.getId());
            }
            // Down from the list stays on the list.
            recyclerView.setNextFocusDownId(recyclerView.getId());
        } else {
            // While inactive, all input links are cleared so default focus search applies.
            searchInput.setNextFocusLeftId(View.NO_ID);
            searchInput.setNextFocusRightId(View.NO_ID);
            searchInput.setNextFocusUpId(View.NO_ID);
            searchInput.setNextFocusDownId(View.NO_ID);
            searchInput.setNextFocusForwardId(View.NO_ID);
        }
    }

    @Override
    public void onStateChanged(final MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        super.onStateChanged(state);
        // A state change can change whether the list is empty, which the links depend on.
        updateFocusLinks();
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Mirrors focus into the selected state so focused views can be styled.
        v.setSelected(hasFocus);
    }

    @Override
    public void onClick(final View v) {
        if (v == clearButton) {
            // The pending query is cancelled before the text is cleared so a stale result cannot
            // refill the list.
            cancelSearch();
            // Clearing the text fires onTextChanged, which with instant search already starts a
            // new search and clears the results.
            searchInput.getText().clear();
            if (!instantSearch) {
                // Without instant search nothing else empties the results, so they are cleared
                // here.
                resultsAdapter.setItems(null);
            }
            if (actionCallback.isActive()) {
                searchInput.requestFocus();
            }
            searchInput.simulateTouch();
        } else if (v == searchIcon) {
            searchInput.simulateTouch();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        if (instantSearch) {
            // Each keystroke runs an unforced search, so a single result is never auto-selected
            // here.
            startSearch(s, false);
        }
        updateLayoutMargins();
    }

    @Override
    public void afterTextChanged(final Editable editable) {
    }

    /**
     * Executes a new query with the currently entered text.
     *
     * @param query Text in edit box.
     * @param force Whether or not the search should be forced.
     */
    private void startSearch(final CharSequence query, final boolean force) {
        // Results are cleared first and the old task is cancelled, so an earlier, slower query
        // cannot overwrite newer results.
        resultsAdapter.setItems(null);
        cancelSearch();
        searchTask = createSearchTask(force);
        searchTask.execute(query);
    }

    /**
     * @return Whether the query in the edit box is blank.
     */
    private boolean isQueryBlank() {
        // Blank means empty after trimming whitespace.
        return searchInput.getText().toString().trim().isEmpty();
    }

    /**
     * Cancels the query on the background thread.
     */
    private void cancelSearch() {
        if (null != searchTask) {
            // The field is cleared so the task's own completion check no longer matches it.
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * Restores the current search's results. Also restores the instant search behavior.
     *
     * @param keepFocus Whether to focus the result list instead of the search input.
     * @param force     Whether to simulate a touch on the search input.
     */
    private void restoreResults(final boolean keepFocus, final boolean force) {
        // Does nothing when the results are already shown, so repeated calls are harmless.
        if (recyclerView.getAdapter() != resultsAdapter) {
            recyclerView.setAdapter(resultsAdapter);
            if (actionCallback.isActive()) {
                if (!keepFocus) {
                    searchInput.requestFocus();
                } else {
                    recyclerView.requestFocus();
                }
            }
            if (force) {
                searchInput.simulateTouch();
            }
            // With instant search, the results are refilled for the text currently entered.
            if (instantSearch) {
                startSearch(searchInput.getText().toString(), false);
            }
        }
    }

    /**
     * Cancels the task that gathers recent searches.
     */
    private void cancelRecentTask() {
        if (null != recentTask) {
            recentTask.cancel(true);
            recentTask = null;
        }
    }

    /**
     * Updates new keyboard visibility and cancels the recent list restore task.
     *
     * @param visible Whether or not the soft-keyboard is currently open.
     */
    private void handleKeyboardVisibility(final boolean visible) {
        keyboardVisible = visible;
        if (visible) {
            // The target stays disabled while typing and is re-enabled when the keyboard hides and
            // the callback is active.
            searchInput.setTargetEnabled(false);
            // Typing means the recent list is no longer wanted, so its pending load is dropped and
            // the results are shown.
            cancelRecentTask();
            if (recyclerView.getAdapter() != resultsAdapter) {
                restoreResults(false, false);
            }
        } else {
            // Instant searches never submit while typing, so the query is submitted once the
            // keyboard closes.
            if (!isQueryBlank() && instantSearch) {
                onQuerySubmitted(searchInput.getText().toString());
            }
            if (actionCallback.isActive()) {
                searchInput.setTargetEnabled(true);
            }
        }
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        final boolean handled;
        // Only key-down events are handled; a null event or any other action returns false.
        if (null != event && KeyEvent.ACTION_DOWN == event.getAction()) {
            // Without instant search, the action submits the query and starts a forced search that
            // can auto-select a single result.
            if (!instantSearch && !isQueryBlank()) {
                onQuerySubmitted(searchInput.getText().toString());
                startSearch(searchInput.getText().toString(), true);
            } else {
                // With exactly one result, its first child view is focused and clicked as if
                // chosen.
                if (resultsAdapter.getItemCount() == 1) {
                    recyclerView.getChildAt(0).requestFocus();
                    recyclerView.getChildAt(0).callOnClick();
                } else if (resultsAdapter.getItemCount() == 0 && actionCallback.isActive()) {
                    searchInput.requestFocus();
                }
            }
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Methods to be overridden by subclasses
     */

    /**
     * Called when a new query is submitted.
     *
     * @param query Current input.
     */
    protected abstract void onQuerySubmitted(String query);

    /**
     * Called when an auto-selecting search returned precisely one item.
     *
     * @param item The item returned by the search method.
     */
    protected abstract void onSingleResult(T item);

    /**
     * @param force Whether a single result is selected automatically.
     * @return the currently required AsyncTask that performs the search.
     */
    protected abstract QueryTask createSearchTask(boolean force);

    /**
     * Called when the recyclerview adapter data changes.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            // Refreshes the empty text on every change, before deciding whether to show it.
            emptyView.setText(restoreFocusedChild());
            // Counts the adapter currently set on the list, which may differ from the observed
            // results adapter.
            if (recyclerView.getAdapter().getItemCount() == 0) {
                recyclerView.setEmptyView(emptyView);
            } else {
                recyclerView.setEmptyView(null);
            }
        }
    };

    /**
     * @return Text shown when the list is empty.
     */
    protected abstract String restoreFocusedChild();

    /**
     * @return the currently required AsyncTask that gets the recent entries. Hook method for subclasses.
     */
    protected abstract RecentSearchTask createRecentTask();

    /**
     * Restores the previous scroll position.
     */
    protected abstract void restoreScrollPosition();

    /**
     * Builds the action panel shown when the selected recent entry is clicked.
     *
     * @param cancelClickListener Listener of the first button of the panel, which only closes it.
     * @param confirmClickListener Listener of the second button of the panel, which confirms.
     * @return The dialog to show.
     */
    protected abstract FocusAwareDialog createActionPanel(DialogFactory.ButtonClickListener cancelClickListener, DialogFactory.ButtonClickListener confirmClickListener);

    /**
     * Interface implementations
     */

    /**
     * Interface implementation for a RecentSearchEntry's various actions.
     */
    protected ItemClickListener<RecentSearchEntry> itemListener = new ItemClickListener<RecentSearchEntry>() {

        @Override
        public void onItemClick(final RecentSearchEntry item) {
            // A second click on the selected entry opens the action panel; any other entry runs a
            // search with its text.
            if (item == selectedEntry) {
                DialogFactory.ButtonClickListener noClickListener = new DialogFactory.ButtonClickListener() {
                    @Override
                    public void onClick(final FocusAwareDialog dialog, final int which) {
                        // The first button only dismisses the panel.
                        actionCallback.dismissDialog(dialog);
                    }
                };

                DialogFactory.ButtonClickListener yesClickListener = new DialogFactory.ButtonClickListener() {
                    @Override
                    public void onClick(final FocusAwareDialog dialog, final int which) {
                        // Clearing lastFocusedView makes focus restore go to the input after the
                        // panel closes.
                        lastFocusedView = null;
                        actionCallback.dismissDialog(dialog);
                        restoreScrollPosition();
                        // Switches to the results and simulates a touch on the input, with focus
                        // on the input.
                        restoreResults(false, true);
                    }
                };

                FocusAwareDialog actionPanel = createActionPanel(noClickListener,
                        yesClickListener);

                // Focus is saved before the dialog takes it so it can be restored afterwards.
                saveFocusState();
                actionCallback.showDialog(actionPanel);
            } else {
                // Recent entries are dropped and the list scrolls to the top before the results
                // replace them.
                recentAdapter.setItems(null);
                recyclerView.scrollToPosition(0);
                // Setting the text fires onTextChanged, which with instant search already starts
                // an unforced search.
                searchInput.setText(item.getText());
                final int length = searchInput.getText().length();
                // Places the cursor after the inserted text.
                searchInput.setSelection(length);
                // Passes true so focus goes to the result list rather than the input.
                restoreResults(true, false);
                updateLayoutMargins();
                if (!isQueryBlank()) {
                    // A forced search follows so a single result is auto-selected.
                    startSearch(searchInput.getText().toString(), true);
                }
            }
        }
    };

    /**
     * Root class for recent searches retrieval tasks.
     */
    public abstract class RecentSearchTask extends AsyncTask {
        protected RecentSearchTask() {
        }

        @Override
        protected void onPostExecute(final Object entries) {
            // The background result is cast to a list of entries, so subclasses must return such a
            // list.
            showRecentSearches((ArrayList<RecentSearchEntry>) entries);
        }

        protected void showRecentSearches(final ArrayList<RecentSearchEntry> entries) {
            // More than one entry is needed to keep the recent list; with zero or one, the results
            // are shown and the input gets a simulated touch.
            if (entries.size() > 1) {
                if (actionCallback.isActive()) {
                    searchInput.setTargetEnabled(true);
                }
                recentAdapter.setItems(entries);
            } else {
                restoreResults(false, true);
            }
            // Clears the shared field only if no newer task replaced this one.
            if (recentTask == this) {
                recentTask = null;
            }
            super.onPostExecute(entries);
        }
    }

    /**
     * Root class for search task implementations to be overridden by subclasses.
     */
    public abstract class QueryTask extends AsyncTask<CharSequence, Void, T> {

        /**
         * Set by the forced flag; when true, a single result is passed to onSingleResult.
         */
        private boolean autoSelect;

        protected QueryTask(final boolean shouldAutoSelect) {
            super();
            autoSelect = shouldAutoSelect;
        }

        @Override
        protected void onPostExecute(final T items) {
            resultsAdapter.setItems(items);
            final boolean receivedResults = resultsAdapter.getItemCount() != 0;
            // The list accepts focus only when it has results.
            recyclerView.setFocusable(receivedResults);
            // An empty result while the keyboard is hidden and the callback is active sends focus
            // back to the input.
            if (resultsAdapter.getItemCount() == 0
                    && !keyboardVisible
                    && actionCallback.isActive()) {
                searchInput.requestFocus();
            }
            if (autoSelect && resultsAdapter.getItemCount() == 1) {
                // Focus restore after auto-selection returns to the list.
                lastFocusedView = recyclerView;
                onSingleResult(items);
            }
            // Clears the shared field only if this task is still the current one.
            if (searchTask == this) {
                searchTask = null;
            }
            super.onPostExecute(items);
        }
    }

    private BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra is read as the keyboard being hidden.
            final boolean visible = intent.getBooleanExtra("com.bosch.myspin.EXTRA_KEYBOARD_VISIBILITY", false);
            handleKeyboardVisibility(visible);
        }
    };
}
