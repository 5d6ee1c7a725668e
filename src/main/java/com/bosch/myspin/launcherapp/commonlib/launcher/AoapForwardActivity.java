/*
 * Reuses the Intent that started this activity and points it at
 * DisconnectedMySpinServiceControlActivity, then launches it through LaunchHelper and finishes
 * itself.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.LaunchHelper;

/**
 * Forwards the received accessory Intent to the
 * {@link DisconnectedMySpinServiceControlActivity} and finishes itself.
 */
public class AoapForwardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setClass changes only the target class, so the action and extras of the received Intent
        // go with it.
        final Intent intent = getIntent()
                .setClass(this, DisconnectedMySpinServiceControlActivity.class);
        LaunchHelper.launch(this, intent);

        finish();
    }
}
