/*
 * Tests the news detail page. A helper adds NewsFragment with an item and a header listener to a
 * bare FragmentActivity. Each test writes an index.html under the files folder and points the
 * item's content path at that folder. The WebView's loaded data, base URL, link handling and
 * header texts are then checked. A missing folder must load a fallback page. Deleting through the
 * header and its confirm dialog must mark the item deleted and call back exactly once.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.launcher.common.PageHeaderListener;
import com.bosch.myspin.keyboardlib.NewsItem;
import com.bosch.myspin.keyboardlib.NewsItemImpl;
import com.bosch.myspin.keyboardlib.NewsMessage;
import com.bosch.myspin.launcherapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentNewsTest {

    /**
     * Counts onBackClicked calls so the delete test can check the page asked to go back exactly
     * once.
     */
    private int backs;

    /**
     * Every callback but onBackClicked is a no-op, so showPage and navigation calls from the
     * fragment have no effect in these tests.
     */
    private final PageHeaderListener pages = new PageHeaderListener() {
        @Override public void showPage(HeaderIconType type) { }
        @Override public void showFragment(Fragment fragment, boolean addToBackStack) { }
        @Override public void onNavigateUp() { }
        @Override public void onMenuClicked() { }
        @Override public void onClose() { }
        @Override public void onBackClicked() { backs++; }
    };

    /**
     * The item and listener are set before commitNow, so they are in place when the fragment
     * builds its view during the commit.
     */
    private NewsFragment open(NewsItem item) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsFragment fragment = new NewsFragment();
        fragment.setNewsItem(item);
        fragment.setListener(pages);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static NewsItem item(String contentPath) {
        NewsMessage message = new NewsMessage();
        message.setHeadline("New car apps");
        message.setPublishDate(1500000000L);
        message.setContentPath(contentPath);
        // The item is built as already read, not deleted and not new, so the delete test starts
        // from an undeleted item.
        return new NewsItemImpl(message, true, false, false, new NewsItemImpl.StateChangeListener() {
            @Override
            public void onStateChanged(long messageId, boolean read, boolean deleted, boolean isNew) {
            }
        });
    }

    @Test
    public void detailShowsTheNewsHtmlFromItsFolderAndOpensLinksInTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "news/1");
        folder.mkdirs();
        Files.write(new File(folder, "index.html").toPath(),
                "<html><body>\n<p>Six new apps</p>\n<a href=\"https://example.com/apps\">more</a></body></html>".getBytes("UTF-8"));
        NewsItem item = item(folder.getAbsolutePath());
        NewsFragment fragment = open(item);
        WebView web = (WebView) fragment.getView().findViewById(R.id.news_web_view);

        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file://" + folder.getAbsolutePath() + File.separator, loaded.baseUrl);
        assertTrue(loaded.data.contains("<p>Six new apps</p>"));
        assertEquals(View.VISIBLE, web.getVisibility());
        // The date text must match the item's own formatting, so a change to the format there does
        // not break this check.
        assertEquals(item.getPublishDateText(),
                ((TextView) fragment.getView().findViewById(R.id.news_header_date)).getText().toString());
        assertEquals(app.getString(R.string.news_title),
                ((TextView) fragment.getView().findViewById(R.id.sub_header_title)).getText().toString());

        // http(s) links leave the app for the browser; other links stay in the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/apps"));
        Intent browser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/apps", browser.getDataString());
        // A file link returns false, so the WebView loads it in place and no browser intent is
        // started.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/x.html"));
    }

    @Test
    public void lineBreaksOfTheNewsHtmlAreKept() throws Exception {
        // The newline inside the paragraph is the case checked: the page text must reach the
        // WebView unchanged.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "news/2");
        folder.mkdirs();
        Files.write(new File(folder, "index.html").toPath(),
                "<html><body>\n<p>Six new\napps</p></body></html>".getBytes("UTF-8"));
        NewsFragment fragment = open(item(folder.getAbsolutePath()));
        WebView web = (WebView) fragment.getView().findViewById(R.id.news_web_view);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Six new\napps</p>"));
    }

    @Test
    public void missingNewsFileShowsTheFallbackPage() {
        // No file exists at this path, so the fragment falls back to its built-in page.
        NewsFragment fragment = open(item("/nonexistent/news"));
        WebView web = (WebView) fragment.getView().findViewById(R.id.news_web_view);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        // The fallback page is loaded with the assets' css folder as base, so its style sheets
        // resolve from the app's assets.
        assertEquals("file:///android_asset/css/", loaded.baseUrl);
        assertTrue(loaded.data.contains("News file could not be found."));
    }

    @Test
    public void deletingFromTheHeaderMarksTheItemAndGoesBack() {
        NewsItem item = item("/nonexistent/news");
        NewsFragment fragment = open(item);
        // The header action opens a confirm dialog first; the item is only deleted once its
        // positive button is clicked.
        fragment.getView().findViewById(R.id.news_header_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        // Idling runs work posted by the dialog, after which the item is deleted and the single
        // back call has been made.
        ShadowLooper.idleMainLooper();
        assertTrue(item.isDeleted());
        assertEquals(1, backs);
    }
}
