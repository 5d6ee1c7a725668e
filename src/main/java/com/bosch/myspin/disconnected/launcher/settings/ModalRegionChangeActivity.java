/*
 * Modal screen whose mode comes from the "MODAL_MODE_EXTRA_KEY" extra. EULA-only mode shows
 * EulaFragment for the region passed in the intent. Region mode first shows RegionPickerFragment
 * and switches to the EULA once a region is picked. Agree stores the region through RegionManager
 * and finishes with RESULT_OK, and disagree finishes with RESULT_CANCELED. The system back key is
 * ignored, and the on-screen back button returns to the picker.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.ActivityHelper;
import com.bosch.myspin.disconnected.launcher.RegionListFragment;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.launcherlib.Region;

/**
 * Shows the EULA for a given region, or lets the user pick a region first.
 */
public class ModalRegionChangeActivity extends AppCompatActivity implements View.OnClickListener, RegionListFragment.RegionSelectionListener {
    private TextView titleView;
    private View container;
    private ImageView backButton;

    /**
     * Set from the intent in EULA-only mode or by onRegionSelected; agree stores whatever value it
     * holds at click time.
     */
    private Region region;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modal_region_change);
        ActivityHelper.applyTheme(this, R.color.modal_background);
        container = findViewById(R.id.button_container);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setGravity(Gravity.CENTER);
        backButton = (ImageView) findViewById(R.id.back_button);

        final View disagreeButton = findViewById(R.id.disagree_button);
        disagreeButton.setOnClickListener(this);
        final View agreeButton = findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        final String eulaMode = getIntent().getStringExtra("MODAL_MODE_EXTRA_KEY");
        // A missing or unknown mode finishes the activity at once, without setting a result.
        if ((eulaMode != null) && (eulaMode.equals("MODAL_MODE_EXTRA_EULA_ONLY") || (eulaMode.equals("MODAL_MODE_EXTRA_REGION")))) {
            if (eulaMode.equals("MODAL_MODE_EXTRA_EULA_ONLY")) {
                region = getIntent().getParcelableExtra("MODAL_REGION_EXTRA_KEY");
                showEula();
            } else {
                showRegionPicker();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRegionSelected(final Region region) {
        this.region = region;
        showEula();
        // Must follow showEula, which hides the back button; the button is visible only when the
        // EULA was reached through the picker.
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.back_button) {
            showRegionPicker();
        } else if (view.getId() == R.id.disagree_button) {
            finishWithResult(Activity.RESULT_CANCELED);
        } else if (view.getId() == R.id.agree_button) {
            // The region is stored before finishing, so the caller already sees it when the result
            // arrives.
            RegionManager.getInstance().setRegion(region, this);
            finishWithResult(Activity.RESULT_OK);
        }
    }

    private void finishWithResult(final int result) {
        setResult(result);
        finish();
        // Called after finish: no enter animation, and the modal slides out.
        overridePendingTransition(0, R.anim.slide_out);
    }

    /**
     * Override this method to disable the back-button in this class.
     */
    @Override
    public final void onBackPressed() {
        // onBackPressed disabled
    }

    private void showEula() {
        container.setVisibility(View.VISIBLE);
        // the back button is shown only if the user chooses the region
        backButton.setVisibility(View.INVISIBLE);
        titleView.setText(getString(R.string.eula_title));
        final EulaFragment fragment = new EulaFragment();
        final Bundle arguments = new Bundle();
        // Same key that EulaFragment reads in onCreateView.
        arguments.putParcelable("MODAL_EULA_BUNDLE_KEY_REGION", region);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void showRegionPicker() {
        // The agree/disagree buttons are hidden while picking, so agreeing is only possible once a
        // EULA is showing.
        container.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.region_title));
        final RegionPickerFragment fragment = new RegionPickerFragment();
        // This activity receives the picked region through onRegionSelected.
        fragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
