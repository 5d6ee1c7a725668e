/*
 * Shows the quick start guide in a full-screen activity. onCreate builds a title-less window,
 * places a QsgFragment in qsgFragmentContainer, tints the system bar and sets the bottom bar to
 * the height that returns. Back presses are handed to that fragment.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.guide.qsg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.bosch.myspin.common.ui.SystemBarTint;

import com.bosch.myspin.launcherapp.R;

/**
 * This Activity shows the QSG
 */
public final class QsgActivity extends FragmentActivity {
    /**
     * Fragment containing the QSG information
     */
    private QsgFragment qsgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qsg_activity);
        qsgFragment = new QsgFragment();
        getSupportFragmentManager().a().b(R.id.qsgFragmentContainer, qsgFragment).b();

        int barHeight = SystemBarTint.apply(this, R.color.guideBackground);

        findViewById(R.id.bottomBar).getLayoutParams().height =
                barHeight;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then return the newest intent when the activity is reused.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (qsgFragment != null) {
            // Super is not called, so the default close does not happen here; what back does is
            // left to the fragment.
            qsgFragment.handleBackPressed();
        }
    }
}
