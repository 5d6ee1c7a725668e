/*
 * Combines two abstract notifications with a process-wide registry of HTML container activity
 * classes, which addHtmlContainerAttributes consults when an activity's attributes are built.
 */
package com.bosch.myspin.keyboardlib;

import android.app.Activity;
import android.os.Bundle;

import com.bosch.myspin.serversdk.MySpinLauncherSDK;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives the state changing calls of the {@link MySpinLauncherSDK} and holds the activities
 * registered as HTML containers.
 */
public abstract class LauncherCallback {

    /**
     * Static and shared by all instances. The copy-on-write set lets lookups run while another
     * thread registers, and adding a class twice keeps one entry.
     */
    private static final Set<Class<? extends MySpinLauncherSDK.HtmlContainerActivity>> htmlContainerActivities =
            new CopyOnWriteArraySet<>();

    /**
     * Capturing of the views was enabled again.
     */
    public abstract void onCapturingEnabled();

    /**
     * The launcher app state was changed.
     */
    public abstract void onLauncherAppStateChanged();

    /**
     * Registers an activity class that shows HTML apps. When such an activity is on the head unit,
     * the service is told the container class and the app it shows, so it can bring that app back.
     */
    public static void registerHtmlContainerActivity(Class<? extends MySpinLauncherSDK.HtmlContainerActivity> activity) {
        htmlContainerActivities.add(activity);
    }

    /**
     * Adds the HTML container class and the contained app's id to the attributes the activity is
     * registered with at the service, if the activity is a registered HTML container.
     */
    public static void addHtmlContainerAttributes(Activity activity, Bundle attributes) {
        // The lookup matches the exact runtime class, so a subclass of a registered class is not
        // treated as a container unless it is registered too. For unmatched activities the
        // attributes stay unchanged.
        if (htmlContainerActivities.contains(activity.getClass())) {
            attributes.putString("com.bosch.myspin.KEY_HTML_CONTAINER_APP_CLASS_NAME", activity.getClass().getName());
            // The cast holds because only subclasses of HtmlContainerActivity can be registered,
            // and the class just matched one.
            attributes.putString("com.bosch.myspin.KEY_WHITELIST_APP_ID",
                    ((MySpinLauncherSDK.HtmlContainerActivity) activity).getHtmlContainerName());
        }
    }
}
