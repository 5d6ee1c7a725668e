/*
 * Takes the web app from a cloud whitelist fetch through the launcher into WebAppActivity and
 * checks the container's WebViewClient. It checks the start URL, an HTTP auth request answered
 * with the whitelist's credentials, and SSL errors accepted only for a certificate issued by the
 * pinned root. The steps run in order: start the car session, set the region, wait on a queue for
 * the fetch result, connect the car, capture the launch intent with a LaunchCallback, then build
 * the activity from that intent. tearDown undoes the activity, the callback and the session so
 * that later tests start without them.
 */
package com.bosch.myspin.myspinui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bosch.myspin.homescreen.HomeCarSession;
import com.bosch.myspin.htmlcontainer.WebContainerBridgeTest;
import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.AppType;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.UpdateResult;
import com.bosch.myspin.launcherlib.internal.RegionImpl;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A web app from the cloud's whitelist opened by the launcher in the HTML container (stubs/cloud-data, app 201). */
@RunWith(RobolectricTestRunner.class)
public class WebAppCloudLaunchTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    /**
     * Created here but started inside the test; tearDown stops it in every case.
     */
    private final HomeCarSession car = new HomeCarSession();
    /**
     * Stays null unless the test got as far as building the activity, which tearDown checks.
     */
    private ActivityController<WebAppActivity> webAppScreen;

    @After
    public void tearDown() {
        if (webAppScreen != null) {
            // its listener leaves the launcher, which outlives the test
            webAppScreen.pause().stop().destroy();
        }
        // Clears the launch callback so that the launcher, which later tests also use, does not
        // keep this test's callback.
        car.launcher.setLaunchCallback(null);
        car.stop();
    }

    /**
     * Reads a PEM file from the test classpath and parses it with an X.509 factory, which is why
     * the cast holds.
     */
    private static X509Certificate certificate(String resource) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(WebAppCloudLaunchTest.class.getResourceAsStream(resource));
    }

    @Test
    public void launcherOpensTheWebAppWithItsCredentialsAndThePinnedRoot() throws Exception {
        car.start();
        // the cloud whitelist switched on (settings) and the region chosen, as on the phone before connecting
        car.launcher.getAltType();
        car.launcher.setRegion(new RegionImpl("DE"));
        final LinkedBlockingQueue<UpdateResult> results = new LinkedBlockingQueue<>();
        AppManager apps = car.launcher.getAppManager();
        apps.addStateListener(new AppManager.StateListener() {
            @Override
            public void onResult(UpdateResult result) {
                results.add(result);
            }
        });
        // Waits up to 20 seconds for the fetch result; the server log is the failure message.
        assertEquals(cloud.server.getLog().toString(), UpdateResult.CHANGES, results.poll(20, TimeUnit.SECONDS));
        HomeCarSession.idle();

        LauncherApp webApp = null;
        // The loop keeps the last entry of type WEB; the next asserts require one to exist and
        // carry the expected title.
        for (LauncherApp entry : apps.getApps()) {
            if (entry.getType() == AppType.WEB) {
                webApp = entry;
            }
        }
        assertNotNull("web app in the list", webApp);
        assertEquals("com.example.webnews", webApp.getTitle());

        // the car shows the app's screen, then the user picks the web app
        Robolectric.buildActivity(Activity.class).setup();
        MySpinServerSdk.getInstance().setActive(true);
        car.connect();
        final List<Intent> started = new ArrayList<>();
        car.launcher.setLaunchCallback(new LauncherController.LaunchCallback() {
            @Override
            public boolean handles(Intent intent) {
                // ArrayList.add always returns true, so handles records each intent and reports it
                // as handled.
                return started.add(intent);
            }

            @Override
            public void onFailure(LauncherController.LaunchFailure launchFailure) {
                // Any launch failure fails the test at once.
                throw new AssertionError(launchFailure);
            }
        });
        car.launcher.launchApp(webApp);
        assertEquals(1, started.size());
        Intent intent = started.get(0);
        assertEquals(WebAppActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, so the activity receives exactly the extras the launcher
        // put into it.
        webAppScreen = Robolectric.buildActivity(WebAppActivity.class, intent).setup();
        WebAppActivity activity = webAppScreen.get();
        assertEquals("com.example.webnews", activity.getHtmlContainerName());
        WebView webView = activity.getWebView();
        assertEquals("https://webnews.example.com/car/index.html", shadowOf(webView).getLastLoadedUrl());

        // the server asks for the whitelist's credentials
        WebViewClient client = shadowOf(webView).getWebViewClient();
        final List<String> credentials = new ArrayList<>();
        // The client's auth callback is called directly with a host and a realm, and the handler
        // records what proceed receives.
        client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                credentials.add(username);
                credentials.add(password);
            }
        }, "webnews.example.com", "car");
        assertEquals("[webnews-user, webnews-pass]", credentials.toString());

        // a server certificate issued by the pinned root (assets/root_ca.cer) is taken, another is refused
        final List<String> decisions = new ArrayList<>();
        // One handler serves both errors, so decisions records both outcomes in call order.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                decisions.add("proceed");
            }

            @Override
            public void cancel() {
                decisions.add("cancel");
            }
        };
        // Both errors are SSL_UNTRUSTED: the first certificate was issued by the pinned root and
        // must lead to proceed, while the self-signed one must lead to cancel.
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate(certificate("/webapp/issued_by_root.pem")), "https://webnews.example.com/car/index.html"));
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate(certificate("/webapp/self_signed.pem")), "https://webnews.example.com/car/index.html"));
        assertEquals("[proceed, cancel]", decisions.toString());
        // the refused page is replaced by the fallback page
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/fallbackpage.html"));
    }
}
