/*
 * Modal screen that asks for a region and then for EULA acceptance, returning RESULT_OK or
 * RESULT_CANCELED to its caller. The extra under MODAL_MODE_EXTRA_KEY picks the start: EULA-only
 * mode reads the region from MODAL_REGION_EXTRA_KEY, and region mode starts with
 * RegionSelectionFragment. Any other value, or no extra, finishes at once. Choosing a region moves
 * to the EULA step, and accepting stores the region through CloudClient before finishing.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.settings;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.common.ui.StatusBarUtils;
import com.bosch.myspin.launcherapp.commonlib.cloud.CloudClient;
import com.bosch.myspin.launcherapp.commonlib.launcher.region.RegionSelectionListener;

import com.bosch.myspin.launcherapp.R;

public class ModalRegionChangeActivity extends FragmentActivity implements View.OnClickListener, RegionSelectionListener{
    static final String MODAL_MODE_EXTRA_KEY = "MODAL_MODE_EXTRA_KEY";
    static final String MODAL_MODE_EXTRA_REGION = "MODAL_MODE_EXTRA_REGION";
    static final String MODAL_MODE_EXTRA_EULA_ONLY = "MODAL_MODE_EXTRA_EULA_ONLY";
    static final String MODAL_REGION_EXTRA_KEY = "MODAL_REGION_EXTRA_KEY";

    /**
     * Region shown in the EULA and saved on accept. It comes from the intent in EULA-only mode or
     * from onRegionSelected.
     */
    private String regionCode;

    private View contentView;
    private TextView titleView;
    private ImageView closeButton;




    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DataBindingUtil.setContentView(this, R.layout.activity_modal_region_change);
        // The returned height sizes the spacer so the content starts below the colored status bar.
        int headerHeight = StatusBarUtils.applyStatusBarColor(this, R.color.modal_status_bar);
        findViewById(R.id.status_bar_spacer).getLayoutParams().height = headerHeight;
        // Holds the EULA accept and decline buttons, which are visible only on the EULA step.
        contentView = findViewById(R.id.eula_buttons);
        titleView = (TextView) findViewById(R.id.modal_title);
        titleView.setGravity(Gravity.CENTER);
        closeButton = (ImageView) findViewById(R.id.modal_back);
        findViewById(R.id.eula_decline).setOnClickListener(this);
        findViewById(R.id.eula_accept).setOnClickListener(this);
        closeButton.setOnClickListener(this);

        Intent intent = getIntent();
        String mode = intent.getStringExtra(MODAL_MODE_EXTRA_KEY);
        // Checked before any fragment is shown. An unknown mode ends the activity without calling
        // setResult, so the caller gets RESULT_CANCELED.
        if (mode==null || (!mode.equals(MODAL_MODE_EXTRA_EULA_ONLY) && !mode.equals(MODAL_MODE_EXTRA_REGION))) {
            finish();
            return;
        }
        if (mode.equals(MODAL_MODE_EXTRA_EULA_ONLY)){
            regionCode = intent.getStringExtra(MODAL_REGION_EXTRA_KEY);
            showEulaFragment();
        } else {
            showRegionFragment();
        }
    }

    @Override
    public void onRegionSelected(String countryCode) {
        regionCode = countryCode;
        showEulaFragment();
        // Must follow showEulaFragment, which hides the close button. Shown only when coming from
        // the region step, it lets the user return to the region list; in EULA-only mode it stays
        // hidden.
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.modal_back) {
            showRegionFragment();
        } else if (view.getId() == R.id.eula_decline) {
            finishWithResult(Activity.RESULT_CANCELED);
        } else if (view.getId() == R.id.eula_accept) {
            // Only accepting calls setRegion; declining finishes without it.
            CloudClient.getInstance(this).setRegion(regionCode);
            finishWithResult(Activity.RESULT_OK);
        }
    }

    private void finishWithResult(int result) {
        setResult(result);
        finish();
        // Called after finish so the exit plays modal_exit with no enter animation for the screen
        // beneath.
        overridePendingTransition(0, R.anim.modal_exit);
    }

    /**
     * The empty body swallows the back key, so the modal ends only through accept or decline.
     */
    @Override
    public final void onBackPressed() {
    }

    private void showEulaFragment() {
        contentView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.eula_title));

        Fragment eulaFragment = new EulaFragment();
        Bundle args = new Bundle();
        // The EULA fragment receives the region under this bundle key.
        args.putString("MODAL_EULA_BUNDLE_KEY_REGION", regionCode);
        eulaFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().a();
        transaction.b(R.id.modal_fragment_container, eulaFragment).b();
    }

    private void showRegionFragment() {
        contentView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.region_title));

        RegionSelectionFragment regionFragment = new RegionSelectionFragment();
        // The selection comes back through onRegionSelected on this activity.
        regionFragment.setRegionSelectionListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().a();
        transaction.b(R.id.modal_fragment_container, regionFragment).b();
    }
}
