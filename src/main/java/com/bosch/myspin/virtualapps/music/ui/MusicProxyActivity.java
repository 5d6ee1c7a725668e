/*
 * Picks where the music entry point goes each time focus resumes. Without WRITE_EXTERNAL_STORAGE
 * it shows a no-permission layout and stays open. Otherwise it starts the two-way or four-wheeler
 * music activity, chosen by isTwoWayUi, forwards the now-playing extra and finishes itself.
 */
package com.bosch.myspin.virtualapps.music.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.BaseActivity;

public class MusicProxyActivity extends BaseActivity
{
    @Override
    protected void initContent()
    {
    }

    @Override
    protected View getContentView()
    {
        return getWindow().getDecorView().getRootView();
    }

    @Override
    public void onResumeFocus()
    {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean readEnabled = permissionCheck == PackageManager.PERMISSION_GRANTED;
        if (!readEnabled)
        {
            setContentView(R.layout.music_no_permission);
        }
        else
        {
            Class cls = isTwoWayUi() ? MusicTwoWheelerActivity.class :
                    MusicFourWheelerActivity.class;
            Intent intent = new Intent(this, cls);
            // The extra is forwarded only when present, so the target's hasExtra checks see it
            // only for a now-playing launch. A present extra is copied as a boolean, defaulting to
            // false.
            if (getIntent().hasExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING"))
            {
                intent.putExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING",
                        getIntent().getBooleanExtra("com.bosch.myspin.MUSIC_SHOW_NOW_PLAYING",
                                false));
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void setButtonVisible(final boolean isButtonVisible)
    {
    }

    @Override
    public void onModeChanged(final boolean isTouchModeEnabled)
    {
    }

    @Override
    public void requestModeChange(final boolean isTouchModeEnabled)
    {
    }

    @Override
    protected boolean handleFocusKey(final int keyCode)
    {
        // Any focus key closes this activity without consuming the key.
        finish();
        return false;
    }
}
