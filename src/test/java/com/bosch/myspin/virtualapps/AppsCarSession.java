/*
 * Supplies the car side for the launcher tests: a recording session subclass, a constructor pair
 * that keeps a typed handle on that session, and static helpers for finding, settling and reading
 * lists. A test builds AppsCarSession and calls start. It then launches an activity with the
 * intent virtualAppIntent finds and reads car.session.last(command) to see what the app sent.
 * handleMethod and handleReturnMethod append to two parallel lists, which last scans from the end.
 * list, settle and plain let tests reach RecyclerViews whose ids aren't fixed and compare text
 * without bidi marks.
 */
package com.bosch.myspin.virtualapps;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.homescreen.HomeCarSession;
import com.bosch.myspin.keyboardlib.MySpinServiceClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The car's side for the built-in apps: the launcher registered as at start-up, and a session that
 * reports the head unit connected, can call and navigate, and records what the apps ask of it.
 */
public class AppsCarSession extends HomeCarSession {

    /** A session whose head unit navigates and calls; each request is kept as command and bundle. */
    public static class Session extends HomeCarSession.Session {
        /**
         * Parallel to arguments: index i in both lists describes the same request, in arrival
         * order, whether it came through handleMethod or handleReturnMethod.
         */
        public final List<Integer> commands = new ArrayList<>();
        /**
         * Keeps each Bundle reference as passed, without copying, so last returns the very object
         * the app sent.
         */
        public final List<Bundle> arguments = new ArrayList<>();

        /** The car can also place phone calls: each set of attributes it sends says so. */
        @Override
        public void registerClient(final MySpinServiceClient client, int activityId, String packageName,
                                   String activityName, int sdkVersion, Bundle appAttributes) {
            // Every call to the client goes through this handler, so the base class only ever
            // holds the proxy, never the original client.
            MySpinServiceClient withPhone = (MySpinServiceClient) Proxy.newProxyInstance(
                    MySpinServiceClient.class.getClassLoader(), new Class<?>[] {MySpinServiceClient.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Only setAppAttributes with a non-null bundle is changed. The name is
                            // checked first, so args is never indexed for calls without arguments,
                            // where a proxy receives null. The flag is written into the caller's
                            // own bundle before forwarding.
                            if (method.getName().equals("setAppAttributes") && args[0] != null) {
                                ((Bundle) args[0]).putBoolean(
                                        "com.bosch.myspin.clientdata.KEY_HAS_PHONE_CALL_CAPABILITY", true);
                            }
                            // All methods, including equals, hashCode and toString, go to the real
                            // client with the same arguments, and its result is returned.
                            return method.invoke(client, args);
                        }
                    });
            // The proxy takes the client's place in the registration; the other arguments pass
            // unchanged.
            super.registerClient(withPhone, activityId, packageName, activityName, sdkVersion, appAttributes);
        }

        @Override
        public void handleMethod(int command, Bundle argument) {
            super.handleMethod(command, argument);
            commands.add(command);
            arguments.add(argument);
        }

        @Override
        public Bundle handleReturnMethod(int command, Bundle argument) {
            // Unlike handleMethod, nothing is passed to the base class: requests that expect an
            // answer are only recorded and answered here.
            commands.add(command);
            arguments.add(argument);
            // Every such request, whatever its command, gets a new bundle with KEY_NAV_TO_STATE 0
            // and KEY_NAV_TO_RESULT true.
            Bundle result = new Bundle();
            result.putInt("KEY_NAV_TO_STATE", 0);
            result.putBoolean("KEY_NAV_TO_RESULT", true);
            return result;
        }

        /** The argument of the last request with this command, or null. */
        public Bundle last(int command) {
            // Scans from the newest entry so a repeated command yields its latest argument; for
            // example, with commands [16, 20, 16], last(16) stops at index 2.
            for (int i = commands.size() - 1; i >= 0; i--) {
                // The Integer from the list unboxes to int here, so the comparison is by value,
                // not by object identity.
                if (commands.get(i) == command) {
                    return arguments.get(i);
                }
            }
            return null;
        }
    }

    /** The session with the recording Session type (it hides HomeCarSession's field of the base type). */
    public final Session session;

    public AppsCarSession() {
        // Creates the recording Session and hands the same instance to the base class and to this
        // class's field.
        this(new Session());
    }

    protected AppsCarSession(Session session) {
        super(session);
        // Assigned after super so both fields hold the same object; tests use this one for its
        // typed commands and last.
        this.session = session;
    }

    @Override
    public AppsCarSession start() {
        // The body adds nothing but the narrower return type, so new AppsCarSession().start()
        // yields an AppsCarSession.
        super.start();
        return this;
    }

    /** The intent the launcher starts for a built-in app: the activity whose meta-data names it. */
    public Intent virtualAppIntent(String identifier) throws Exception {
        // Reads the app's own manifest activities with their meta-data; without GET_META_DATA,
        // metaData would be null and no activity could match.
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).activities;
        for (ActivityInfo info : activities) {
            // An activity matches only when its identifier meta-data equals the argument and its
            // start flag is true. getBoolean gives false for an absent flag, so an activity
            // carrying the identifier without the flag is passed over.
            if (info.metaData != null && identifier.equals(info.metaData.getString("com.bosch.myspin.virtualapp.identifier"))
                    && info.metaData.getBoolean("com.bosch.myspin.virtualapp.start_app_identifier")) {
                // The intent carries only an explicit component, with no action or extras.
                return new Intent().setComponent(new ComponentName(app, info.name));
            }
        }
        // Fails the calling test instead of returning null, naming the identifier that had no
        // launcher activity.
        throw new AssertionError("no activity for " + identifier);
    }

    /** The first list under the view (list ids are generated at run time). */
    public static RecyclerView list(View view) {
        // Searches depth first in child order and returns the view itself when it is a list, so a
        // nested list is found before a later sibling's.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the list's background load finish and lays out at least count rows. */
    public static RecyclerView settle(RecyclerView list, int count) throws InterruptedException {
        // Loops while the adapter is missing, holds fewer than count items, or fewer than count
        // rows are laid out. It runs at most 1000 rounds of about 10 ms each, so the wait is
        // capped near ten seconds plus layout time. At the cap the list is returned anyway, and
        // the caller's assertions report the shortfall.
        for (int i = 0; i < 1000 && (list.getAdapter() == null || list.getAdapter().getItemCount() < count
                || list.getChildCount() < count); i++) {
            idle();
            Thread.sleep(10);
            // The exact 1000 by 3000 pixel size leaves room for many rows, since a RecyclerView
            // creates child views only for rows that fit once it is measured and laid out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 3000);
        }
        return list;
    }

    /** Text without the direction marks the app wraps names in. */
    public static String plain(CharSequence text) {
        // Removes the isolate controls U+2066 to U+2069, the marks U+200E and U+200F, and the
        // embeddings and overrides U+202A to U+202E, keeping every other character, spaces
        // included.
        return text.toString().replaceAll("[\\u2066-\\u2069\\u200e\\u200f\\u202a-\\u202e]", "");
    }
}
