/*
 * Shows the splash layout, then opens DisconnectedMySpinServiceControlActivity through
 * LaunchHelper and finishes. When the SDK is not connected the hand-off waits splashDelayMs (2000
 * ms by default). When it is connected the hand-off happens at once.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bosch.myspin.common.MySpinSdk;

import com.bosch.myspin.launcherapp.R;
import unnamed.LaunchHelper;

/**
 * This {@link Activity} is displayed at the very start and allows specifying a custom splash screen.
 */
public class SplashScreenActivity extends Activity {

    /** Set the time delay for splash screen here. */
    protected int splashDelayMs = 2000;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MySpinSdk.getInstance().isConnected()) {
            // new Handler() binds to the looper of the calling thread, which here is the main
            // thread, so run() executes on the UI thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    final Intent intent = new Intent(SplashScreenActivity.this, DisconnectedMySpinServiceControlActivity.class);
                    LaunchHelper.launch(SplashScreenActivity.this, intent);
                    // Finishing after the launch keeps the splash screen off the back stack.
                    SplashScreenActivity.this.finish();
                }
            }, splashDelayMs);
        } else {
            final Intent intent = new Intent(this, DisconnectedMySpinServiceControlActivity.class);
            LaunchHelper.launch(this, intent);
            finish();
        }
        // This is called on both paths, even right after finish() in the connected case.
        setContentView(R.layout.activity_splash);
    }
}
