package com.bosch.myspin.keyboardlib;

import android.app.Activity;

import com.bosch.myspin.serversdk.MySpinLauncherSDK;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives the state changing calls of the {@link MySpinLauncherSDK} and holds the activities
 * registered as HTML containers.
 */
public abstract class LauncherCallback {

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
     * Registers an activity class that shows HTML apps; such an activity is shown on the head unit
     * under the name of the app it contains.
     */
    public static void registerHtmlContainerActivity(Class<? extends MySpinLauncherSDK.HtmlContainerActivity> activity) {
        htmlContainerActivities.add(activity);
    }

    /**
     * @return the name the activity is shown and managed under: the contained app's name for a
     * registered HTML container activity, the class name otherwise
     */
    public static String getActivityName(Activity activity) {
        if (htmlContainerActivities.contains(activity.getClass())) {
            return ((MySpinLauncherSDK.HtmlContainerActivity) activity).getHtmlContainerName();
        }
        return activity.getClass().getName();
    }
}
