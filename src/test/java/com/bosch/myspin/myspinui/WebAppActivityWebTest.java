/*
 * Checks WebAppActivity when it is started with an app id that has no entry, and checks the
 * manifest meta-data the launcher looks for. The fallback page must show the unknown-error text,
 * and after onHttpError the fallback page must show the HTTP-error text. URLs are read from
 * Robolectric's WebView shadow, which records the last loaded URL.
 */
package com.bosch.myspin.myspinui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web-app screen as the session starts it for the car. */
@RunWith(RobolectricTestRunner.class)
public class WebAppActivityWebTest {

    @Test
    public void manifestNamesTheContainerAndAnUnknownWebAppShowsTheFallbackPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher finds the HTML container by its meta-data.
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new android.content.ComponentName(app, WebAppActivity.class), PackageManager.GET_META_DATA);
        // GET_META_DATA is needed for metaData to be filled; without it metaData is null and this
        // line throws NullPointerException.
        assertTrue(info.metaData.containsKey("com.bosch.myspin.webapp"));

        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, WebAppActivity.class.getName())
                .putExtra("com.bosch.myspin.EXTRA_HTML_CONTAINER_APP_ID", "No such app");
        // setup runs the activity through create, start and resume, so the first page load has
        // happened before get returns.
        WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();

        String url = shadowOf(activity.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/fallbackpage.html"));
        // The message travels in the URL query encoded by Uri.encode, so the expected text is
        // encoded the same way before the contains check.
        assertTrue(url, url.contains(android.net.Uri.encode(app.getString(com.bosch.myspin.launcherapp.R.string.unknownError))));

        // A page that fails to load is replaced by the fallback page, whose reload button calls back.
        activity.onHttpError(activity.getWebView(), 404);
        url = shadowOf(activity.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.contains("message=" + android.net.Uri.encode(app.getString(com.bosch.myspin.launcherapp.R.string.httpError))));
        // The page's script reaches the activity through the interface registered under the name
        // WebAppInterface, which must be a JavascriptBridge.
        assertTrue(shadowOf(activity.getWebView()).getJavascriptInterface("WebAppInterface") instanceof JavascriptBridge);
    }
}
