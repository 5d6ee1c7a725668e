/*
 * Shows the cloud news list as a launcher feature page, kept in step with CloudManager while
 * visible and refreshed by pull-to-refresh or by a scheduled background task. onResume builds a
 * new adapter from CloudManager's current news and registers the fragment as a data listener, and
 * onPause removes it, so onNewsChanged reaches a live list only between those calls. Hidden items
 * are dropped from every list that is shown or counted. initPresenter adds a separate listener
 * whose only job is to tell the presenter that its feature changed. startNewsUpdate stores the tag
 * that CloudRefreshTask later passes along when it posts a notification for newly arrived items.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.news;

import android.content.Context;
import android.databinding.DataBindingUtil;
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

import com.bosch.myspin.common.MySpinApplication;
import com.bosch.myspin.launcherapp.commonlib.cloud.CloudManager;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.DisconnectedBaseFragment;
import com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.MainPageHeaderView;
import com.bosch.myspin.launcherapp.commonlib.launcher.notification.ScheduledCloudUpdateService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.bosch.myspin.launcherapp.R;
import unnamed.LauncherFeature;
import unnamed.NewsItem;
import unnamed.NotificationSettings;
import unnamed.SettingsRegistry;

public class NewsFeatureFragment extends DisconnectedBaseFragment implements AdapterView.OnItemClickListener, CloudManager.CloudDataListener, LauncherFeature {

    /**
     * Rebuilt on every onResume and null until the first resume, which is why onNewsChanged checks
     * it.
     */
    private NewsListAdapter adapter;
    private ListView listView;
    private LauncherFeature.Presenter presenter;
    /**
     * Set by startNewsUpdate and passed to the notifier by CloudRefreshTask.
     */
    private String updateTag;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onNewsChanged(final List<NewsItem> newsItems) {
        // Cloud callbacks can arrive before the first resume or after the fragment is detached,
        // and then there is nothing to update.
        if (adapter == null || getActivity() == null) {
            return;
        }
        // Posts the update to the UI thread, where adapter and list changes belong, and reads the
        // scroll state there so it matches the list being replaced.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Save the scroll list view position
                int index = 0;
                int top = 0;
                if (listView != null) {
                    index = listView.getFirstVisiblePosition();
                    View childAt = listView.getChildAt(0);
                    // Offset of the first visible row from the list's top padding. For example,
                    // padding 8 and a child top of 3 give -5, so the row is restored 5 pixels
                    // scrolled past the top. An empty list yields 0.
                    top = (childAt == null) ? 0 : (childAt.getTop() - listView.getPaddingTop());
                }
                // Refresh the adapter with new data
                removeItemsNotMatching(newsItems, false);
                adapter.clear();
                adapter.addAll(newsItems);

                // Restore the scroll list view position
                if (listView != null) {
                    listView.setSelectionFromTop(index, top);
                }
            }
        });
    }

    @Override
    public final Fragment getFragment(Context context) {
        return this;
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.news_title);
    }

    /**
     * Unlike the fragment's own listener, the listener added here is not removed in onPause. It
     * only forwards news changes to the current presenter.
     */
    @Override
    public final void initPresenter(LauncherFeature.Presenter newsPresenter, Context context) {
        this.presenter = newsPresenter;

        // Set a listener on Manager in order to react to event from the cloud
        CloudManager.getInstance(context).addListener(new CloudManager.CloudDataListener() {
            @Override
            public void onNewsChanged(List<NewsItem> newsItems) {
                if (presenter != null) {
                    presenter.onFeatureChanged();
                }
            }
        });
    }

    @Override
    public void startNewsUpdate(String updateTag) {
        this.updateTag = updateTag;
        // CloudRefreshTask is an inner class, so the registered task holds this fragment and reads
        // updateTag when it runs.
        ScheduledCloudUpdateService.CloudUpdateTask newTask = new CloudRefreshTask();
        // 1452319 is the id of the news notification
        ScheduledCloudUpdateService.registerTask(1452319, newTask);
    }

    /**
     * True when at least one non-hidden item is unread. For example, three visible items with one
     * unread give a count of 1 and true. Hidden items are removed from the list returned by
     * getNews before counting.
     */
    @Override
    public boolean hasUnread(Context context) {
        // Count the unread news
        List<NewsItem> newsItems = CloudManager.getInstance(context).getNews();
        removeItemsNotMatching(newsItems, false);
        int countUnread = 0;
        for (NewsItem news : newsItems) {
            if (!news.isRead()) {
                countUnread++;
            }
        }

        return  (countUnread > 0);
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_news);
    }

    /**
     * Removes in place, through the iterator, each item whose hidden flag differs from
     * filterByNotRead, so the list must support removal. Every caller passes false, so hidden
     * items are removed and visible ones are kept.
     */
    private void removeItemsNotMatching(List<NewsItem> newsItems, boolean filterByNotRead) {
        for (Iterator<NewsItem> iterator = newsItems.iterator(); iterator.hasNext(); ) {
            NewsItem news = iterator.next();
            if (news.isHidden() != filterByNotRead) {
                iterator.remove();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //make the content
        View contentView = inflater.inflate(R.layout.fragment_news, container, false);
        DataBindingUtil.bind(contentView);
        MainPageHeaderView header=(MainPageHeaderView) contentView.findViewById(R.id.news_header);
        header.setNavigationHost(navigationHost);

        listView = (ListView) contentView.findViewById(R.id.news_list);
        View emptyView = contentView.findViewById(R.id.news_empty_view);
        // ListView shows this view instead of the rows whenever the adapter is empty.
        listView.setEmptyView(emptyView);
        listView.addFooterView(new View(getActivity()));

        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.news_swipe_refresh);
        swipeRefreshLayout.a(new int[]{R.color.refresh_indicator});
        swipeRefreshLayout.a(R.color.refresh_background);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                CloudManager.getInstance(getActivity()).sync(new CloudManager.CloudSyncListener() {
                    @Override
                    public void onSyncComplete(boolean newDataFound) {
                        // The sync callback may come after the fragment is detached; getActivity()
                        // is then null, and neither the spinner nor the message is touched.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                            if (!newDataFound) {
                                CloudManager.getInstance(getActivity()).showNoUpdatesMessage(getActivity());
                            }
                        }

                    }
                });
                // Stop the refresh animation after a timeout
                Handler handler = new Handler();
                // Fallback that clears the spinner after 10000 ms, which is 10 seconds, even if
                // the sync never calls back.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 10000);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    navigationHost.onScrollIdle();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // Allow pull-to-refresh only when the list is scrolled to the very top
                int top = (absListView == null || absListView.getChildCount() == 0) ? 0 : absListView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(i == 0 && top >= 0);
            }
        });

        return contentView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new adapter on each resume makes the list reflect the current news, including read
        // flags changed while paused.
        adapter = new NewsListAdapter(getActivity(), R.layout.news_list_item);
        List<NewsItem> newsItems = CloudManager.getInstance(getActivity()).getNews();
        removeItemsNotMatching(newsItems, false);
        adapter.addAll(newsItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Paired with removeListener in onPause.
        CloudManager.getInstance(getActivity()).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CloudManager.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        NewsItem newsItem = adapter.getItem(i);

        // Start detail view
        NewsDetailFragment detailFragment = new NewsDetailFragment();
        detailFragment.setNewsItem(newsItem);

        detailFragment.setNavigationHost(navigationHost);
        // Stops any running refresh animation before leaving for the detail page.
        swipeRefreshLayout.setRefreshing(false);
        // Only an attached fragment navigates, and the item is marked read only then. An item
        // clicked while detached stays unread.
        if (isAdded()) {
            navigationHost.showSubPage(detailFragment, true);
            if (!newsItem.isRead()) {
                newsItem.setRead(true);
            }
        }
    }

    /**
     * Task run by ScheduledCloudUpdateService under the news notification id. It syncs only when
     * notification settings are enabled, and onSyncComplete decides whether to notify.
     */
    public class CloudRefreshTask extends ScheduledCloudUpdateService.CloudUpdateTask implements CloudManager.CloudSyncListener {
        @Override
        public void run() {
            if (SettingsRegistry.get(context, NotificationSettings.class).isEnabled()) {
                CloudManager.getInstance(context).sync(this);
            }
        }

        @Override
        public void onSyncComplete(boolean newDataFound) {
            // Collect the ids of newly arrived news
            ArrayList<String> newIds = new ArrayList<>();
            for (NewsItem news : CloudManager.getInstance(context).getNews()) {
                // Clearing the flag while collecting means the same item is not reported again on
                // a later run.
                if (news.isNew()) {
                    // New one found, add it to array and reset flag directly
                    newIds.add(news.getId());
                    news.setNew(false);
                }
            }

            // Nothing is shown while the app is in the foreground, yet the new flags are already
            // cleared, so those items are not notified later either.
            if (newIds.size() > 0 && !MySpinApplication.isInForeground()) {
                // Show the new news in a notification
                updateNotifier.showNotification(updateTag, 1452319, newIds);
            }
        }
    }
}
