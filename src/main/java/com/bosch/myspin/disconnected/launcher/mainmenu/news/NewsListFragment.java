/*
 * Main page that lists all news items not flagged deleted, and also describes itself as a page:
 * title, icon, badge, order, and createFragment returning this same instance. Each onResume builds
 * a new adapter from NewsServiceClient's items and registers for change events, which onPause
 * unregisters. A change rebuilds the adapter on the UI thread while keeping the scroll position.
 * Pull-to-refresh asks the client for an update and stops the spinner on the result or after ten
 * seconds. Tapping a row opens NewsFragment and marks the item read. scheduleUpdate registers a
 * static background task that loads updates and may post a notification of new headlines.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.MySpinApplication;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.MainPageHeaderView;
import com.bosch.myspin.disconnected.launcher.notification.ScheduledCloudUpdateService;
import com.bosch.myspin.keyboardlib.ContentListener;
import com.bosch.myspin.keyboardlib.NewsItem;
import com.bosch.myspin.keyboardlib.NewsServiceClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the page fragment for the News - it builds a list of all available news items and displays an
 * overview. The actual content of a news item is shown in {@link NewsFragment}, which is opened when a news list item
 * is chosen.
 */
public class NewsListFragment extends BasePageFragment
        implements AdapterView.OnItemClickListener, NewsServiceClient.NewsListener, ContentListener {
    /** NewsAdapter of the NewsListFragment. */
    private NewsAdapter adapter;

    /** The listView representing the NewsListFragment. */
    private ListView listView;

    /** The refresh action for downloading Data. */
    private SwipeRefreshLayout swipeRefreshLayout;

    /** The callback which is notified when the news list changes. */
    private Callback itemClickListener;

    /**
     * The page listener from BasePageFragment is handed to the header; the list's adapter is set
     * in onResume, not here.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.news_list_fragment, container, false);
        ((MainPageHeaderView) view.findViewById(R.id.main_page_header)).setListener(listener);

        listView = (ListView) view.findViewById(R.id.news_list);

        View emptyView = view.findViewById(R.id.news_list_empty);
        listView.setEmptyView(emptyView);

        // A blank footer row is added after the last item, here before onResume calls setAdapter.
        listView.addFooterView(new View(getActivity()));

        swipeRefreshLayout =
                (SwipeRefreshLayout) view.findViewById(R.id.news_swipe_refresh);
        // One colour resource is used for the whole spinner scheme.
        swipeRefreshLayout.setColorSchemeResources(new int[]{
            R.color.refresh_scheme
        });
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.refresh_background);
        swipeRefreshLayout.setOnRefreshListener((new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped through runOnUiThread, and the getActivity check skips
                // all UI work once the fragment is detached. A false result shows the connection
                // dialog.
                NewsServiceClient.getInstance(getActivity()).loadUpdate(new NewsServiceClient.UpdateCallback() {
                        @Override
                        public void onResult(final boolean result) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                                if (!result) {
                                    NewsServiceClient.getInstance(getActivity()).showConnectionDialog(getActivity());
                                }
                            }
                        }
                    });

                // Fallback stop after 10000 ms, even if no result arrives. The Handler is bound to
                // the thread running onRefresh.
                new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 10000);
            }
        }));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                    // SCROLL_STATE_IDLE means scrolling has stopped, and the page listener is told
                    // so.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        listener.onScrollFinished();
                    }
                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                        final int totalItemCount) {
                    // Pull-to-refresh is enabled only when the first row is at the very top. With
                    // the first item scrolled 20 px up, top is -20 and refresh is disabled, so a
                    // downward drag scrolls the list instead.
                    int topRowVerticalPosition =
                            (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
                    swipeRefreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
                }
            });

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new adapter each resume means the items are read again from the client, which picks up
        // read and deleted flags changed on the detail page.
        adapter = new NewsAdapter(getActivity(), R.layout.news_list_item);

        // The returned list is filtered in place, so its iterator must support remove.
        List<NewsItem> unseenItems = NewsServiceClient.getInstance(getActivity()).getNewsItems();
        filterByReadState(unseenItems, false);
        adapter.addAll(unseenItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Registered here and removed in onPause, so change events only reach a resumed fragment.
        NewsServiceClient.getInstance(getActivity()).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NewsServiceClient.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public void onNewsListChanged(final List<NewsItem> newsItems) {
        // adapter is null before the first onResume, and getActivity is null once detached; both
        // cases drop the event.
        if (adapter == null || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first visible position and its pixel offset below the list padding are
                // saved. For example, position 3 at top -15 is restored by setSelectionFromTop(3,
                // -15) after the contents are replaced.
                int newsListPosition = 0;
                int top = 0;
                if (listView != null) {
                    newsListPosition = listView.getFirstVisiblePosition();
                    View firstChild = listView.getChildAt(0);
                    top = (firstChild == null ? 0 : firstChild.getTop() - listView.getPaddingTop());
                }

                // Deleted items are removed from the incoming list before it replaces the
                // adapter's contents.
                filterByReadState(newsItems, false);
                adapter.clear();
                adapter.addAll(newsItems);
                if (listView != null) {
                    listView.setSelectionFromTop(newsListPosition, top);
                }
            }
        });
    }

    /** Schedules a background task to check for new news items in the cloud. */
    public void scheduleUpdate() {
        // The same number 1452319 is passed to showNews by NewsUpdateTask.
        ScheduledCloudUpdateService.registerTask(1452319, new NewsUpdateTask());
    }

    public String getActionName() {
        // NewsUpdateTask's notification uses the same action string.
        return "com.bosch.myspin.launcherapp.LAUNCHER_NEWS";
    }

    @Override
    public final String getTitle(final Context context) {
        return context.getString(R.string.news_title);
    }

    @Override
    public final Fragment createFragment(final Context context) {
        // The fragment is its own page descriptor, so the page shows this instance, not a new one.
        return this;
    }

    @Override
    public Intent createIntent(final Context context) {
        // The page provides no intent.
        return null;
    }

    @Override
    public int getOrder() {
        return 47806;
    }

    @Override
    public boolean hasBadge(final Context context) {
        // The badge shows when at least one non-deleted item is unread; counting stops mattering
        // after the first one.
        List<NewsItem> newsItems = NewsServiceClient.getInstance(context).getNewsItems();
        filterByReadState(newsItems, false);
        int newItems = 0;
        for (NewsItem item : newsItems) {
            if (!item.isRead()) {
                newItems++;
            }
        }
        return newItems > 0;
    }

    @Override
    public Drawable getIcon(final Context context) {
        return context.getResources().getDrawable(R.drawable.news_icon);
    }

    /**
     * Removes the deleted (or not deleted) news items from the list.
     *
     * @param unfilteredNewsList the unfiltered list of news items
     * @param markAsReadItems if true only deleted items will remain in the list
     */
    private void filterByReadState(final List<NewsItem> unfilteredNewsList, final boolean markAsReadItems) {
        // The test is on isDeleted(), not isRead(). With false, every deleted item is removed;
        // with true, only deleted items remain. The list's iterator must support remove.
        Iterator<NewsItem> it = unfilteredNewsList.iterator();
        while (it.hasNext()) {
            NewsItem item = it.next();
            if (item.isDeleted() != markAsReadItems) {
                it.remove();
            }
        }
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The row position maps straight to the adapter item, and the refresh spinner is stopped
        // before leaving the list.
        NewsItem item = adapter.getItem(position);
        NewsFragment fragment = new NewsFragment();
        fragment.setNewsItem(item);
        fragment.setListener(listener);
        swipeRefreshLayout.setRefreshing(false);
        // The detail page opens only while the fragment is attached. The item is then marked read,
        // so the next onResume rebuild shows the row in read style.
        if (isAdded()) {
            listener.showFragment(fragment, true);
            if (!item.isRead()) {
                item.setRead(true);
            }
        }
    }

    /**
     * Each call stores the callback and registers another anonymous listener. Every registered
     * listener calls onComplete on the current itemClickListener for any news change.
     */
    public final void setUpdateListener(final Callback listener, final Context context) {
        itemClickListener = listener;
        NewsServiceClient.getInstance(context).addListener(new NewsServiceClient.NewsListener() {

            @Override
            public void onNewsListChanged(final List<NewsItem> newsItems) {
                if (itemClickListener != null) {
                    itemClickListener.onComplete();
                }
            }
        });
    }

    /**
     * Static, so the task holds no reference to the fragment; context and notifier are inherited
     * from CloudUpdateTask.
     */
    private static class NewsUpdateTask extends ScheduledCloudUpdateService.CloudUpdateTask
            implements NewsServiceClient.UpdateCallback {
        @Override
        public void run() {
            // With the news feature disabled, no update is loaded and onResult is not called from
            // here.
            if (GlobalFunctions.isNewsFeatureEnabled()) {
                NewsServiceClient.getInstance(context).loadUpdate(this);
            }
        }

        @Override
        public void onResult(final boolean result) {
            // The result flag is not checked; headlines are collected from all items flagged new,
            // whatever the load returned.
            ArrayList<String> newNewsHeadlines = new ArrayList<String>();

            List<NewsItem> newsItems = NewsServiceClient.getInstance(context).getNewsItems();
            for (NewsItem item : newsItems) {
                if (item.isNew()) {
                    newNewsHeadlines.add(item.getHeadline());
                    // Clearing the flag keeps a later run from listing this headline again.
                    item.setNew(false);
                }
            }

            // Notifies only if at least one headline was collected, the app is not visible, and
            // news notifications are enabled in preferences.
            if (newNewsHeadlines.size() > 0 && !MySpinApplication.isAppVisible()
                    && AppPreferences.getInstance(context).isNewsNotificationEnabled()) {
                notifier.showNews("com.bosch.myspin.launcherapp.LAUNCHER_NEWS", 1452319,
                                    newNewsHeadlines);
            }
        }
    }
}
