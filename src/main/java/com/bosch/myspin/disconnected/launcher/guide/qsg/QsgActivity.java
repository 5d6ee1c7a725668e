package com.bosch.myspin.disconnected.launcher.guide.qsg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.ActivityHelper;

/**
 * This activity hosts the quick start guide.
 */
public final class QsgActivity extends AppCompatActivity {

    /** The fragment which holds the view pager. */
    private QsgPagerFragment pagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is attached, so this precedes the
        // fragment transaction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        pagerFragment = new QsgPagerFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, pagerFragment).commit();

        ActivityHelper.applyTheme(this, R.color.qsg_theme);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that finishSetup reads the extras of the latest launch.
        setIntent(intent);

    }

    /**
     * The physical back button acts like the back button of the navigation bar.
     */
    @Override
    public void onBackPressed() {
        // Back is routed entirely to the pager and super is never called, so the activity closes
        // only through the finish branch of onBackClick.
        if (pagerFragment != null) {
            pagerFragment.onBackClick();
        }
    }
}
