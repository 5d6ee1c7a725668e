/*
 * Runs a web app container under Robolectric against a stub of the service side of the SDK binder
 * and checks what reaches the page. setUp binds the stub, builds the activity and activates the
 * SDK; the stub's registerClient then pushes screen attributes and visibility back to the client.
 * Page calls on the bridge reach the stub as command codes with argument bundles, while head-unit
 * events are sent as Messages through the messenger the SDK handed over. Each path is checked
 * through the last javascript: URL loaded into the WebView, and tearDown releases the shared SDK
 * instance after every test.
 */
package com.bosch.myspin.htmlcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.bosch.myspin.keyboardlib.IMySpinService;
import com.bosch.myspin.keyboardlib.MySpinServiceClient;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebContainerBridgeTest {

    /** A web app container as the app builds one: the base class with credentials and an error listener. */
    public static class CarWebContainer extends BaseContainerAppActivity implements MySpinWebViewErrorListener {
        /**
         * The HTTP and WebView error callbacks both append here, so a test sees every reported
         * code in one list, in arrival order.
         */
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
    static class SessionService extends IMySpinService.Stub {
        /**
         * Both handle methods add to methods and arguments together, so a command's index in one
         * list is its bundle's index in the other; the tests rely on this with lastIndexOf.
         */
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
            // The physical size is twice the screen size in both directions, which matches the
            // device pixel ratio of 2.0 that the bridge test expects.
            screen.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_WIDTH", 1600);
            screen.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT", 960);
            screen.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_PHONE_CALL_CAPABILITY", true);
            client.setAppAttributes(screen);
            // No test sets visibility before checking it, so the isVisible result of true rests on
            // this call during registration.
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
            // Every call that expects a result gets this flag as true, whatever its command.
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
        // Robolectric answers a bindService for this intent with the stub, so the SDK's binding
        // reaches SessionService and no real service is needed.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE").setPackage(app.getPackageName()),
                new ComponentName(app, "MySpinService"), session);
        MySpinServerSdk.getInstance().setApplication(app);
        container = Robolectric.buildActivity(CarWebContainer.class).setup().get();
        MySpinServerSdk.getInstance().setActive(true);
        // Idling runs the work posted to the main looper during build and activation, so each test
        // starts after that work has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws RemoteException {
        // Ending visibility and then releasing the SDK resets the shared instance, so one test's
        // session does not carry into the next.
        session.client.setVisible(false);
        shadowOf(Looper.getMainLooper()).idle();
        MySpinServerSdk.getInstance().release();
    }

    private String lastScript() {
        // Idles first so that scripts queued on the main looper are loaded before the last URL is
        // read; only the latest script is visible, so the tests check right after each step.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(container.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void failedMainPageLoadsAreReportedButSubresourcesAreNot() {
        WebView webView = container.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The subresource request, with its main-frame flag false, goes first and the main-frame
        // one second; only one code arrives, -2, which is WebViewClient.ERROR_HOST_LOOKUP.
        client.onReceivedError(webView, request(false), error(WebViewClient.ERROR_HOST_LOOKUP));
        client.onReceivedError(webView, request(true), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals("[-2]", container.errors.toString());
    }

    @Test
    public void bridgeCallsAnswerThroughTheServerSdk() {
        // The container registers the bridge as a JavaScript interface under "myspin"; null here
        // means it was never added.
        MySpinBridge bridge = (MySpinBridge) shadowOf(container.getWebView()).getJavascriptInterface("myspin");
        assertNotNull(bridge);
        assertTrue(MySpinServerSdk.getInstance().isConnected());

        bridge.getScreenSize("size");
        // Results come back as a resolvePromise call with the page's promise id, a JSON string or
        // plain value, and null in the error slot.
        assertEquals("javascript:mySPINBridge.resolvePromise('size', '{\"width\":800,\"height\":480}', null)", lastScript());

        bridge.getDevicePixelRatio("ratio");
        assertEquals("javascript:mySPINBridge.resolvePromise('ratio', 2.0, null)", lastScript());

        bridge.initiatePhoneCall("call", "+49 711 400 40990", "Service");
        assertEquals("javascript:mySPINBridge.resolvePromise('call', true, null)", lastScript());
        // lastIndexOf finds the latest recording of command 20, and the same index gives its
        // argument bundle.
        int call = session.methods.lastIndexOf(20);
        assertEquals("+49 711 400 40990", session.arguments.get(call).getString("phonenumber"));
        assertEquals("Service", session.arguments.get(call).getString("name"));

        bridge.initiateNavigationByLocation("nav", 48.78, 9.18, "Stuttgart");
        assertEquals("javascript:mySPINBridge.resolvePromise('nav', true, null)", lastScript());
        // Checks only that navigation was the last command sent, by its code.
        assertEquals(9, (int) session.methods.get(session.methods.size() - 1));
    }

    @Test
    public void vehiclePositionFromTheHeadUnitReachesThePage() throws Exception {
        MySpinBridge bridge = (MySpinBridge) shadowOf(container.getWebView()).getJavascriptInterface("myspin");
        bridge.registerVehicleLocationListener("position", "positionError");

        Messenger sdk = sdkMessenger();
        Message update = Message.obtain(null, 65347);
        update.getData().putLong("com.bosch.myspin.EXTRA_VEHICLE_DATA_KEY", 1L);
        update.getData().putString("value", "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
        sdk.send(update);

        String script = lastScript();
        assertTrue(script, script.startsWith("javascript:position({"));
        // The script passes a single object, so cutting the prefix and the closing parenthesis
        // leaves JSON whose coords member holds the position.
        JSONObject coords = new JSONObject(script.substring("javascript:position(".length(), script.length() - 1))
                .getJSONObject("coords");
        // 4807.038 is degrees then minutes, 48 + 7.038/60 = 48.1173; 01131.000 gives 11 + 31/60 =
        // 11.5167; the altitude field 545.4 is passed through as it is.
        assertEquals(48.1173, coords.getDouble("latitude"), 0.0001);
        assertEquals(11.5167, coords.getDouble("longitude"), 0.0001);
        assertEquals(545.4, coords.getDouble("altitude"), 0.01);

        // a sentence without a fix is an error of the position source
        Message noFix = Message.obtain(null, 65347);
        noFix.getData().putLong("com.bosch.myspin.EXTRA_VEHICLE_DATA_KEY", 1L);
        // Differs from the first sentence only in the fix quality field, 0 instead of 1.
        noFix.getData().putString("value", "$GPGGA,123519,4807.038,N,01131.000,E,0,08,0.9,545.4,M,46.9,M,,*47");
        sdk.send(noFix);
        assertTrue(lastScript().startsWith("javascript:positionError('"));
    }

    @Test
    public void stateVehicleDataAndAudioFocusReachThePage() throws Exception {
        MySpinBridge bridge = (MySpinBridge) shadowOf(container.getWebView()).getJavascriptInterface("myspin");
        Messenger sdk = sdkMessenger();

        bridge.isConnected("connected");
        assertEquals("javascript:mySPINBridge.resolvePromise('connected', true, null)", lastScript());
        bridge.isVisible("visible");
        assertEquals("javascript:mySPINBridge.resolvePromise('visible', true, null)", lastScript());

        // a vehicle data key the page listens to, then reads
        bridge.registerVehicleDataListenerForKey(3L, "onVehicleData");
        Message update = Message.obtain(null, 65347);
        update.getData().putLong("com.bosch.myspin.EXTRA_VEHICLE_DATA_KEY", 3L);
        update.getData().putString("value", "moving");
        sdk.send(update);
        // The listener gets the key as a number and the whole entry as a JSON string holding both
        // key and value.
        assertEquals("javascript:onVehicleData(3, '{\"key\":3,\"value\":\"moving\"}')", lastScript());
        // The read returns the same entry, so the value delivered by the message above is what the
        // page reads back.
        bridge.getVehicleData("data", 3L);
        assertEquals("javascript:mySPINBridge.resolvePromise('data', '{\"key\":3,\"value\":\"moving\"}', null)",
                lastScript());

        // audio focus asked of the head unit, and its answer
        bridge.registerAudioFocusListener("onAudioFocus");
        bridge.requestAudioFocus(1, 1);
        // The request is recorded as command 3, with control 1 and type 1 taken from the two
        // arguments.
        Bundle request = session.arguments.get(session.methods.lastIndexOf(3));
        assertEquals(1, request.getInt("KEY_AUDIO_CONTROL"));
        assertEquals(1, request.getInt("KEY_AUDIO_TYPE"));
        Message granted = Message.obtain(null, 7);
        granted.getData().putInt("KEY_AUDIO_TYPE", 1);
        granted.getData().putInt("KEY_AUDIO_FOCUS_EVENT", 1);
        granted.getData().putInt("KEY_AUDIO_FOCUS_REASON", 1);
        sdk.send(granted);
        // The head unit's answer reaches the page as type, focus event and reason, in that order.
        assertEquals("javascript:onAudioFocus(1, 1, 1)", lastScript());
        bridge.releaseAudioFocus(1);
        // The release is sent as the same command with control 5, so the latest command-3 bundle
        // is the release.
        assertEquals(5, session.arguments.get(session.methods.lastIndexOf(3)).getInt("KEY_AUDIO_CONTROL"));

        // the head unit's session ends
        bridge.registerConnectionStateListener("onConnection");
        // Turning the stored client invisible stands for the session ending; tearDown makes the
        // same call again afterwards.
        session.client.setVisible(false);
        assertEquals("javascript:onConnection(false)", lastScript());
    }

    @Test
    public void keyboardInputAndFocusControlEventsReachThePage() throws Exception {
        MySpinBridge bridge = (MySpinBridge) shadowOf(container.getWebView()).getJavascriptInterface("myspin");
        bridge.registerTextWatcher("onText");
        bridge.registerSubmitButtonListener("onSubmit");

        // the page's input field opens the keyboard with its text; the keyboard types into the hidden field
        bridge.showKeyboard("{\"action\":\"search\"}", "Stutt");
        // The text passed with showKeyboard is reported to the watcher at once, before any typing.
        assertEquals("javascript:onText(\"Stutt\")", lastScript());
        // The hidden field is the first child of the WebView's parent; if it lacks focus, the
        // assertion message shows the view that has it.
        EditText field = (EditText) ((ViewGroup) container.getWebView().getParent()).getChildAt(0);
        assertTrue(String.valueOf(container.getCurrentFocus()), field.isFocused());
        assertEquals(EditorInfo.IME_ACTION_SEARCH, field.getImeOptions());
        field.append("gart");
        assertEquals("javascript:onText(\"Stuttgart\")", lastScript());
        // Firing the search action on the hidden field is what calls the submit listener on the
        // page.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("javascript:onSubmit()", lastScript());

        // a knob event of the head unit
        bridge.registerFocusControlListener("onFocusControl");
        Message knob = Message.obtain(null, 5);
        knob.getData().putParcelable("KEY_FOCUS_CONTROL_EVENT",
                new MySpinFocusControlEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 42L));
        sdkMessenger().send(knob);
        // The event becomes JSON: action 0 is ACTION_DOWN, key code 22 is KEYCODE_DPAD_RIGHT, and
        // the event time stays 42.
        assertEquals("javascript:onFocusControl('{\"action\":0,\"keyCode\":22,\"eventTime\":42}')", lastScript());
    }

    /** The messenger the server SDK handed to the session for its messages. */
    private Messenger sdkMessenger() {
        // Takes the first recorded bundle that holds the messenger; if the SDK never sent one, the
        // AssertionError fails the test with a plain message.
        for (Bundle argument : session.arguments) {
            if (argument.containsKey("com.bosch.myspin.KEY_SDK_MESSENGER")) {
                return argument.getParcelable("com.bosch.myspin.KEY_SDK_MESSENGER");
            }
        }
        throw new AssertionError("no SDK messenger");
    }

    private static WebResourceRequest request(final boolean mainFrame) {
        // Only the main-frame flag varies between calls; the URL, method and other values are
        // fixed.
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
