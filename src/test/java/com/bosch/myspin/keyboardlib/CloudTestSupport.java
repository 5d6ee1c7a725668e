/*
 * JUnit rule that gives each test a fresh cloud client and a stub server on the gateway port, fed
 * from a temporary copy of the data. before resets the client's static state, copies the data,
 * marks the network connected and starts the server. after closes the server, resets the client
 * again and deletes the folders. setData and restartServer edit the copied cloud.properties, and
 * fetchNews turns the callback-based fetch into a blocking call.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.stubs.cloud.CloudStubServer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the cloud stand-in on the gateway port the app's settings name, from a copy of
 * stubs/cloud-data (so a test may change its data), and stops the app's cloud client afterwards.
 */
public class CloudTestSupport extends ExternalResource {

    /**
     * Must match the gateway port the app's settings name; CloudErrorPathTest binds it directly as
     * well.
     */
    static final int GATEWAY_PORT = 47330;

    private final TemporaryFolder folder = new TemporaryFolder();
    public CloudStubServer server;
    public File data;
    /**
     * Second temporary folder handed to the server next to the data; the rule itself never reads
     * it.
     */
    public File state;

    @Override
    protected void before() throws Throwable {
        // Reset runs first, so state left by an earlier test cannot reach this test's server or
        // files.
        resetClient();
        folder.create();
        data = folder.newFolder("data");
        state = folder.newFolder("state");
        copy(new File("stubs/cloud-data"), data);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports a connected Wi-Fi network, so work that waits for connectivity can
        // proceed.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The server starts last, once the data it serves from has been fully copied.
        server = new CloudStubServer(data, state, GATEWAY_PORT);
    }

    @Override
    protected void after() {
        try {
            server.close();
            resetClient();
        } catch (Exception e) {
            // A failed close or reset fails the test; the folder is deleted in any case.
            throw new IllegalStateException(e);
        } finally {
            folder.delete();
        }
    }

    /** The client outlives a test in this JVM (an earlier test's app may have started it): start afresh. */
    private static void resetClient() throws Exception {
        // Its live services (bound to an earlier test's files) go.
        LiveServiceFactory.refreshServices();
        // The shared client is stopped before its fields are cleared through reflection.
        CloudService.createHosts().stop();
        Field instance = LiveServiceFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a new factory for the
        // current context.
        instance.set(null, null);
        // The client keeps its first store (of the first test's app).
        Field store = AbstractConnectionService.class.getDeclaredField("store");
        store.setAccessible(true);
        // With the store cleared, the client no longer holds the earlier test's store.
        store.set(CloudService.createHosts(), null);
        // The launcher's app list holds the provider of that test.
        Field appList = Class.forName("com.bosch.myspin.launcherlib.internal.AppListManager").getDeclaredField("instance");
        appList.setAccessible(true);
        appList.set(null, null);
    }

    /** Restarts the stand-in with one setting of cloud.properties changed. */
    public void restartServer(String key, String value) throws Exception {
        // The old server is closed before the file is edited; the new one is built on the same
        // port from the changed data.
        server.close();
        setData(key, value);
        server = new CloudStubServer(data, state, GATEWAY_PORT);
    }

    /** Changes one setting of the stand-in's cloud.properties. */
    public void setData(String key, String value) throws Exception {
        File file = new File(data, "cloud.properties");
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        // Other settings are kept; only this key is set or replaced before the whole file is
        // rewritten.
        properties.setProperty(key, value);
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    public static NewsStatus fetchNews(NewsFetcher news) throws InterruptedException {
        // The service clears its running flag just after the previous fetch's callback.
        NewsStatus status = fetchNewsOnce(news);
        // Retries while a previous run still reports ALREADY_RUNNING, up to 50 more attempts 20 ms
        // apart (about 1 s). Any other status, or ALREADY_RUNNING after the last try, is returned.
        for (int i = 0; i < 50 && status == NewsStatus.ALREADY_RUNNING; i++) {
            Thread.sleep(20);
            status = fetchNewsOnce(news);
        }
        return status;
    }

    private static NewsStatus fetchNewsOnce(NewsFetcher news) throws InterruptedException {
        // The latch and the atomic reference carry the status from the callback's thread to the
        // waiting test thread.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<NewsStatus> result = new AtomicReference<>();
        news.startFetch(new NewsCallback() {
            @Override
            public void onFinished(NewsStatus status) {
                result.set(status);
                done.countDown();
            }
        }, new RequestParameters());
        // Waits at most 20 s, so a fetch that never calls back fails the test instead of hanging
        // it.
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("news fetch did not finish");
        }
        return result.get();
    }

    private static void copy(File from, File to) throws Exception {
        // The source path is relative to the working directory. Directories are created before
        // their contents are copied, and Files.copy throws if a target file already exists.
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                target.mkdirs();
                copy(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }
}
