/*
 * Shows a splash layout for two seconds before opening the control activity through the launcher
 * helper, or opens it at once if the server SDK already reports a connection; either way the
 * splash then finishes.
 */
package com.bosch.myspin.disconnected.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.serversdk.MySpinServerSdk;

public class SplashScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!MySpinServerSdk.getInstance().isConnected()) {
			// A Handler built without a looper binds to the current thread's looper, which in
			// onCreate is the main thread's.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(SplashScreenActivity.this, DisconnectedMySpinServiceControlActivity.class);
					GlobalFunctions.startLauncher(SplashScreenActivity.this, intent);
					SplashScreenActivity.this.finish();
				}
			}, 2000);
		} else {
			Intent intent = new Intent(this, DisconnectedMySpinServiceControlActivity.class);
			GlobalFunctions.startLauncher(this, intent);
			this.finish();
		}
		setContentView(R.layout.activity_splash_screen);
	}
}
