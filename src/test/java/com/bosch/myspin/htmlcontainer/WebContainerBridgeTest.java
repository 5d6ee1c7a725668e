package com.bosch.myspin.htmlcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Pair;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bosch.myspin.keyboardlib.MySpinService2;
import com.bosch.myspin.keyboardlib.MySpinServiceClient;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebContainerBridgeTest {

    /** A web app container as the app builds one: the base class with credentials and an error listener. */
    public static class CarWebContainer extends BaseContainerAppActivity implements MySpinWebViewErrorListener {
        final List<Integer> errors = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            loadNewApp("car-app", "https://127.0.0.1:8443/app/");
        }

        @Override
        protected MySpinWebViewErrorListener getErrorListener() {
            return this;
        }

        @Override
        protected Pair<String, String> getUserNamePassword() {
            return new Pair<>("driver", "secret");
        }

        @Override
        public void onHttpError(WebView webView, int errorCode) {
            errors.add(errorCode);
        }

        @Override
        public void onWebViewError(WebView webView, int errorCode) {
            errors.add(errorCode);
        }
    }

    /** The mySPIN service's side of the SDK binder, for a session with an 800x480 screen. */
    static class SessionService extends MySpinService2.Stub {
        final List<Integer> methods = new ArrayList<>();
        final List<Bundle> arguments = new ArrayList<>();
        MySpinServiceClient client;

        @Override
        public void registerClient(MySpinServiceClient client, int activityId, String packageName, String activityName,
                                   int sdkVersion, Bundle appAttributes) throws RemoteException {
            this.client = client;
            Bundle screen = new Bundle();
            screen.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH", 800);
            screen.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT", 480);
            screen.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_WIDTH", 1600);
            screen.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT", 960);
            screen.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_PHONE_CALL_CAPABILITY", true);
            client.setAppAttributes(screen);
            client.setVisible(true);
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public void setSize(int width, int height, int bytesPerFrame) {
        }

        @Override
        public Bundle getInfo() {
            return new Bundle();
        }

        @Override
        public Bundle getStatus() {
            return new Bundle();
        }

        @Override
        public void handleMethod(int command, Bundle argument) {
            methods.add(command);
            arguments.add(argument);
        }

        @Override
        public Bundle handleReturnMethod(int command, Bundle argument) {
            methods.add(command);
            arguments.add(argument);
            Bundle result = new Bundle();
            result.putBoolean("KEY_NAV_TO_RESULT", true);
            return result;
        }
    }

    private SessionService session;
    private CarWebContainer container;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        session = new SessionService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE").setPackage(app.getPackageName()),
                new ComponentName(app, "MySpinService"), session);
        MySpinServerSdk.getInstance().setApplication(app);
        container = Robolectric.buildActivity(CarWebContainer.class).setup().get();
        MySpinServerSdk.getInstance().setActive(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws RemoteException {
        session.client.setVisible(false);
        shadowOf(Looper.getMainLooper()).idle();
        MySpinServerSdk.getInstance().release();
    }

    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(container.getWebView()).getLastLoadedUrl();
    }

    private static X509Certificate certificate(String resource) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(WebContainerBridgeTest.class.getResourceAsStream(resource));
    }

    @Test
    public void appPageAnswersWithCredentialsAndTrustsOnlyThePinnedRoot() throws Exception {
        WebView webView = container.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client instanceof MySpinWebViewClient);

        final String[] credentials = new String[2];
        client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                credentials[0] = username;
                credentials[1] = password;
            }
        }, "127.0.0.1", "web apps");
        assertEquals("driver", credentials[0]);
        assertEquals("secret", credentials[1]);

        final List<String> decisions = new ArrayList<>();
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
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate(certificate("/webapp/issued_by_root.pem")), "https://127.0.0.1:8443/app/"));
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate(certificate("/webapp/self_signed.pem")), "https://127.0.0.1:8443/app/"));
        assertEquals("[proceed, cancel]", decisions.toString());
        assertEquals("[-11]", container.errors.toString());
    }

    @Test
    public void failedMainPageLoadsAreReportedButSubresourcesAreNot() {
        WebView webView = container.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, request(false), error(WebViewClient.ERROR_HOST_LOOKUP));
        client.onReceivedError(webView, request(true), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals("[-2]", container.errors.toString());
    }

    @Test
    public void bridgeCallsAnswerThroughTheServerSdk() {
        MySpinBridge bridge = (MySpinBridge) shadowOf(container.getWebView()).getJavascriptInterface("myspin");
        assertNotNull(bridge);
        assertTrue(MySpinServerSdk.getInstance().isConnected());

        bridge.getScreenSize("size");
        assertEquals("javascript:mySPINBridge.resolvePromise('size', '{\"width\":800,\"height\":480}', null)", lastScript());

        bridge.getDevicePixelRatio("ratio");
        assertEquals("javascript:mySPINBridge.resolvePromise('ratio', 2.0, null)", lastScript());

        bridge.initiatePhoneCall("call", "+49 711 400 40990", "Service");
        assertEquals("javascript:mySPINBridge.resolvePromise('call', true, null)", lastScript());
        int call = session.methods.lastIndexOf(20);
        assertEquals("+49 711 400 40990", session.arguments.get(call).getString("phonenumber"));
        assertEquals("Service", session.arguments.get(call).getString("name"));

        bridge.initiateNavigationByLocation("nav", 48.78, 9.18, "Stuttgart");
        assertEquals("javascript:mySPINBridge.resolvePromise('nav', true, null)", lastScript());
        assertEquals(9, (int) session.methods.get(session.methods.size() - 1));
    }

    @Test
    public void vehiclePositionFromTheHeadUnitReachesThePage() throws Exception {
        MySpinBridge bridge = (MySpinBridge) shadowOf(container.getWebView()).getJavascriptInterface("myspin");
        bridge.registerVehicleLocationListener("position", "positionError");

        Messenger sdk = null;
        for (Bundle argument : session.arguments) {
            if (argument.containsKey("com.bosch.myspin.KEY_VEHICLE_DATA_MESSENGER")) {
                sdk = argument.getParcelable("com.bosch.myspin.KEY_VEHICLE_DATA_MESSENGER");
            }
        }
        Message update = Message.obtain(null, 65347);
        update.getData().putLong("com.bosch.myspin.EXTRA_VEHICLE_DATA_KEY", 1L);
        update.getData().putString("value", "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
        sdk.send(update);

        String script = lastScript();
        assertTrue(script, script.startsWith("javascript:position({"));
        JSONObject coords = new JSONObject(script.substring("javascript:position(".length(), script.length() - 1))
                .getJSONObject("coords");
        assertEquals(48.1173, coords.getDouble("latitude"), 0.0001);
        assertEquals(11.5167, coords.getDouble("longitude"), 0.0001);
        assertEquals(545.4, coords.getDouble("altitude"), 0.01);

        // a sentence without a fix is an error of the position source
        Message noFix = Message.obtain(null, 65347);
        noFix.getData().putLong("com.bosch.myspin.EXTRA_VEHICLE_DATA_KEY", 1L);
        noFix.getData().putString("value", "$GPGGA,123519,4807.038,N,01131.000,E,0,08,0.9,545.4,M,46.9,M,,*47");
        sdk.send(noFix);
        assertTrue(lastScript().startsWith("javascript:positionError('"));
    }

    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse("https://127.0.0.1:8443/app/");
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    private static WebResourceError error(final int code) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        };
    }
}
