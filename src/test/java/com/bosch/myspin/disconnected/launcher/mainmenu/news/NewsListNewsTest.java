/*
 * Exercises the news list page and the hourly cloud update job against the test cloud that
 * CloudTestSupport provides. A rule chain first waits until local port 47330 can be bound, then
 * runs CloudTestSupport around each test. setUp clears the static NewsServiceClient instance and
 * turns cloud news on, so every test builds a fresh client for its own cloud. The first test
 * drives the swipe-refresh listener and a list tap. The second runs the scheduled service twice
 * and expects only the first run to notify. Both tests poll with waitUntil, which idles the main
 * looper so results posted from background threads get delivered.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.MySpinApplication;
import com.bosch.myspin.disconnected.launcher.common.PageHeaderListener;
import com.bosch.myspin.disconnected.launcher.notification.ScheduledCloudUpdateService;
import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.keyboardlib.NewsItem;
import com.bosch.myspin.keyboardlib.NewsServiceClient;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.internal.LauncherPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The news page and the hourly news check, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsListNewsTest {

    /** Waits until the stand-in's port is free again (connections of the previous test may still be closing). */
    private static final org.junit.rules.TestRule PORT_FREE = new org.junit.rules.ExternalResource() {
        // Binds a probe socket and closes it at once. If the bind succeeds, the port is free and
        // the test may start. A BindException means something still holds the port, so the probe
        // retries every 50 ms; after the 10 s deadline it rethrows that exception and the test
        // fails.
        @Override
        protected void before() throws Throwable {
            long deadline = System.currentTimeMillis() + 10000;
            while (true) {
                try (java.net.ServerSocket probe = new java.net.ServerSocket()) {
                    // SO_REUSEADDR lets the probe bind while old connections linger in TIME_WAIT,
                    // so only a socket still listening on the port counts as busy.
                    probe.setReuseAddress(true);
                    probe.bind(new java.net.InetSocketAddress("127.0.0.1", 47330));
                    return;
                } catch (java.net.BindException busy) {
                    if (System.currentTimeMillis() > deadline) {
                        throw busy;
                    }
                    Thread.sleep(50);
                }
            }
        }
    };

    /**
     * The outer rule runs its before step first, so CloudTestSupport starts only once the port can
     * be bound.
     */
    @Rule
    public org.junit.rules.RuleChain cloudRules = org.junit.rules.RuleChain.outerRule(PORT_FREE).around(new CloudTestSupport());

    /**
     * Fragments passed to showFragment, in call order; index 0 shows what the first tap opened.
     */
    private final List<Fragment> shown = new ArrayList<>();
    private final PageHeaderListener pages = new PageHeaderListener() {
        @Override public void showPage(HeaderIconType type) { }
        @Override public void showFragment(Fragment fragment, boolean addToBackStack) { shown.add(fragment); }
        @Override public void onNavigateUp() { }
        @Override public void onMenuClicked() { }
        @Override public void onClose() { }
        @Override public void onBackClicked() { }
    };

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The client is a singleton of the process: each test talks to its own stand-in.
        ReflectionHelpers.setStaticField(NewsServiceClient.class, "instance", null);
        LauncherPreferences.getInstance(context).setCloudNewsEnabled(true);
    }

    /**
     * Checks the condition every 20 ms and idles the main looper each round, so callbacks posted
     * from worker threads run on the test thread. If 20 s pass without the condition holding, the
     * assertion fails with "timed out".
     */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pullToRefreshLoadsTheCloudNewsAndATapOpensTheDetail() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsListFragment list = new NewsListFragment();
        list.setListener(pages);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        final ListView view = (ListView) list.getView().findViewById(R.id.news_list);
        // The adapter count includes footer views, so subtracting them gives the number of news
        // rows: none before any refresh.
        assertEquals(0, view.getAdapter().getCount() - view.getFooterViewsCount());

        // as the pull gesture does
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getView().findViewById(R.id.news_swipe_refresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Done only when the spinner has stopped and exactly two rows are listed, footer excluded;
        // either condition alone could still be mid-load.
        waitUntil(() -> !swipe.isRefreshing() && view.getAdapter().getCount() - view.getFooterViewsCount() == 2);

        NewsItem first = (NewsItem) view.getAdapter().getItem(0);
        // Tapping position 0 must hand a NewsFragment to showFragment and mark that item as read.
        view.performItemClick(null, 0, 0);
        assertTrue(shown.get(0) instanceof NewsFragment);
        assertTrue(first.isRead());
    }

    @Test
    public void hourlyJobNotifiesNewNewsOnlyOnceWhileTheAppIsInTheBackground() throws Exception {
        AppPreferences.getInstance(context).setNewsNotificationEnabled(true);
        // No activity of the app is started: it is in the background (the counts outlive earlier tests).
        ReflectionHelpers.setStaticField(MySpinApplication.class, "startedCount", 0);
        ReflectionHelpers.setStaticField(MySpinApplication.class, "stoppedCount", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new NewsListFragment().scheduleUpdate();

        runJob();
        // After the first run, the notification with this id must be on the news channel, list two
        // lines and open the news action.
        Notification n = shadowOf(manager).getNotification(1452319);
        assertEquals("myspin_notification_channel_news", n.getChannelId());
        assertEquals(2, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertEquals("com.bosch.myspin.launcherapp.LAUNCHER_NEWS", shadowOf(n.contentIntent).getSavedIntent().getAction());

        // The next hour brings nothing new: no second notification.
        manager.cancelAll();
        runJob();
        assertNull(shadowOf(manager).getNotification(1452319));
    }

    /**
     * Starts the job service with null JobParameters and waits until it calls jobFinished. It then
     * polls up to 2 s more for any notification, because the news answer can arrive after the job
     * finished. A run that posts nothing simply spends those 2 s and returns, which the second run
     * in the test depends on.
     */
    private void runJob() throws Exception {
        final ScheduledCloudUpdateService service = Robolectric.buildService(ScheduledCloudUpdateService.class).create().get();
        service.onStartJob(null);
        waitUntil(() -> shadowOf(service).getIsJobFinished());
        // the news answer arrives after the job has handed the task over
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 2000;
        while (shadowOf(manager).size() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
