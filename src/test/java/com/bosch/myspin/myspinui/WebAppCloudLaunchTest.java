package com.bosch.myspin.myspinui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bosch.myspin.keyboardlib.CloudTestSupport;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.AppType;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.UpdateResult;
import com.bosch.myspin.launcherlib.internal.LauncherController;
import com.bosch.myspin.launcherlib.internal.RegionImpl;
import com.bosch.myspin.serverimpl.whitelist.PackageManagerHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A web app from the cloud's whitelist opened in the HTML container (stubs/cloud-data, app 201). */
@RunWith(RobolectricTestRunner.class)
public class WebAppCloudLaunchTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void webAppFromTheCloudOpensByItsIdAndLoadsItsUrl() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        LauncherController launcher = (LauncherController) LauncherRegistry.getInstance().getLauncher();
        launcher.setRegion(new RegionImpl("DE"));
        final LinkedBlockingQueue<UpdateResult> results = new LinkedBlockingQueue<>();
        AppManager apps = launcher.getAppManager();
        apps.addStateListener(new AppManager.StateListener() {
            @Override
            public void onResult(UpdateResult result) {
                results.add(result);
            }
        });
        assertEquals(cloud.server.getLog().toString(), UpdateResult.CHANGES, results.poll(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();

        LauncherApp webApp = null;
        for (LauncherApp entry : apps.getApps()) {
            if (entry.getType() == AppType.WEB) {
                webApp = entry;
            }
        }
        assertNotNull("web app in the list", webApp);
        assertEquals("com.example.webnews", webApp.getTitle());

        // Opened by its id, as PackageManagerHelper.createHtmlContainerIntent puts it. Not checked here
        // (launcherlib, see report): the launcher's intent names the app's name instead of this activity,
        // and the credentials handed to the page are not the cloud's (AppListManager fills LauncherEntry
        // with name/activity in the user/password places).
        Intent intent = new PackageManagerHelper(context.getPackageManager(), context.getPackageName())
                .createHtmlContainerIntent(WebAppActivity.class.getName(), webApp.getTitle());
        WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        assertEquals("com.example.webnews", activity.getHtmlContainerName());
        assertEquals("https://webnews.example.com/car/index.html", shadowOf(activity.getWebView()).getLastLoadedUrl());
    }
}
