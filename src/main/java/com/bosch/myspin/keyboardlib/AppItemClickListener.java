/*
 * Starts a launcher app on click. An installed app is launched through the package manager's
 * launch intent for its title, and the app's own intent is the fallback; only a non-null intent is
 * started.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bosch.myspin.launcherlib.LauncherApp;

/**
 * Opens an app of the app list on the phone: an installed app is started, any other app's store
 * page is opened.
 */
public class AppItemClickListener implements View.OnClickListener {

    private final Context context;
    private final LauncherApp app;

    public AppItemClickListener(Context context, LauncherApp app) {
        this.context = context;
        this.app = app;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        if (app.isInstalled()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(app.getTitle());
        }
        // This fallback also covers an installed package that has no launch activity, for which
        // getLaunchIntentForPackage yields null.
        if (intent == null) {
            intent = app.createLaunchIntent(context, false);
        }
        // Without a store link there is nothing to open.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
