/*
 * Relays the intent that started this activity to the service control activity, then closes itself
 * at once.
 */
package com.bosch.myspin.disconnected.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bosch.myspin.disconnected.common.GlobalFunctions;

/**
 * Forwards the received intent to {@link DisconnectedMySpinServiceControlActivity}.
 */
public class AoapForwardActivity
		extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setClass changes only the target component, so the original action and extras reach the
		// control activity as they were.
		Intent intent = getIntent()
				.setClass(this, DisconnectedMySpinServiceControlActivity.class);
		GlobalFunctions.startLauncher(this, intent);
		finish();
	}

}
