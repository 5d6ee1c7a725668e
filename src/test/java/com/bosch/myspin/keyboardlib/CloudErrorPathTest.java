/*
 * Drives news fetches into the client's failure paths on the local gateway port: nothing
 * listening, a server answering with a malformed header, and stored credentials the server
 * refuses. Each case closes or reconfigures the server from CloudTestSupport before the fetcher is
 * obtained. The final NewsStatus is then read through the blocking fetchNews helper.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class CloudErrorPathTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void connectionRefusedEndsTheFetchWithAConnectionError() throws Exception {
        // With the stub server closed nothing listens on the gateway port, so the client's connect
        // attempt is refused.
        cloud.server.close();
        NewsFetcher news = LiveServiceFactory.getInstance(context).getService(NewsFetcher.class);

        assertEquals(NewsStatus.CLIENT_CONNECTION_ERROR, CloudTestSupport.fetchNews(news));
    }

    @Test
    public void badFrameFromTheServerEndsTheFetchWithAConnectionError() throws Exception {
        cloud.server.close();
        try (final ServerSocket junk = new ServerSocket()) {
            // Reuse-address lets the port the just-closed server held be bound again at once.
            junk.setReuseAddress(true);
            junk.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), CloudTestSupport.GATEWAY_PORT));
            Thread answer = new Thread(new Runnable() {
                @Override
                public void run() {
                    try (Socket socket = junk.accept()) {
                        // Consumes up to 64 bytes of the client's first message before answering;
                        // their content is ignored.
                        socket.getInputStream().read(new byte[64]);
                        // A header of protocol 3.0 whose response code no frame may carry.
                        OutputStream out = socket.getOutputStream();
                        // A 22-byte buffer: ByteBuffer writes big-endian, so the first four bytes
                        // hold 3000, the next two hold 7, and the remaining sixteen stay zero.
                        out.write(ByteBuffer.allocate(22).putInt(3000).putShort((short) 7).array());
                        out.flush();
                        // Blocks until the client sends more or hangs up, so the socket stays open
                        // while the client reacts to the header.
                        socket.getInputStream().read();
                    } catch (Exception ignored) {
                        // the client hung up
                    }
                }
            });
            answer.start();
            NewsFetcher news = LiveServiceFactory.getInstance(context).getService(NewsFetcher.class);

            assertEquals(NewsStatus.CLIENT_CONNECTION_ERROR, CloudTestSupport.fetchNews(news));
        }
    }

    @Test
    public void refusedCredentialsAreDroppedAndTheDeviceRegistersAgain() throws Exception {
        NewsFetcher news = LiveServiceFactory.getInstance(context).getService(NewsFetcher.class);
        // The first fetch registers the device and stores its credentials in the client's
        // preferences.
        assertEquals(NewsStatus.CHANGES, CloudTestSupport.fetchNews(news));

        // The stored device password no longer matches the cloud's: refused once, then replaced.
        CloudService.createHosts().stop();
        context.getSharedPreferences("com.bosch.softtec.cloud.client.core", Context.MODE_PRIVATE)
                .edit().putString("2", "outdated").commit();
        CloudService.createHosts().start();
        news = LiveServiceFactory.getInstance(context).getService(NewsFetcher.class);
        // The refused session ends this fetch with a connection error.
        assertEquals(NewsStatus.CLIENT_CONNECTION_ERROR, CloudTestSupport.fetchNews(news));
        // After re-registering, this fetch finds the news stored by the first fetch, hence
        // NO_CHANGES.
        assertEquals(NewsStatus.NO_CHANGES, CloudTestSupport.fetchNews(news));

        int registrations = 0;
        for (String entry : cloud.server.getLog()) {
            registrations += entry.startsWith("AUTOREG") ? 1 : 0;
        }
        // Two registrations: one at the first start and one after the refusal.
        assertEquals(2, registrations);
        // The refusal is logged with the value stored under key "1", read after the second
        // registration.
        assertTrue(cloud.server.getLog().toString(), cloud.server.getLog().contains("refused "
                + context.getSharedPreferences("com.bosch.softtec.cloud.client.core", Context.MODE_PRIVATE).getString("1", null)));
    }
}
