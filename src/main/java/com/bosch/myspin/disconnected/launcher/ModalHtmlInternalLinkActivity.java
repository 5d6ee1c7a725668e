/*
 * Shows one of six bundled HTML documents in a WebView, chosen by a string extra, with a title, a
 * share button and a back button. onCreate sets up the views and a direction-aware entry
 * animation. loadContent picks the title, raw resource, resource id and error text, and
 * ContentGenUtil builds the HTML from them using the launcher's region. Back presses play the
 * matching exit animation.
 */
package com.bosch.myspin.disconnected.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.ActivityHelper;
import com.bosch.myspin.keyboardlib.ContentGenUtil;
import com.bosch.myspin.keyboardlib.WebPageResolver;
import com.bosch.myspin.launcherlib.LauncherRegistry;

public class ModalHtmlInternalLinkActivity
		extends AppCompatActivity implements View.OnClickListener {

	protected WebView contentView;
	protected WebPageResolver document;
	private TextView titleView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Right-to-left layouts use mirrored slide animations; hold keeps the screen underneath
		// still.
		if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			overridePendingTransition(R.anim.enter_rtl, R.anim.hold);
		} else {
			overridePendingTransition(R.anim.enter_ltr, R.anim.hold);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modal_html);
		
		ActivityHelper.applyThemeColor(this, R.color.theme_color);
		
		titleView =
			(TextView) findViewById(R.id.modal_title);
		titleView.setGravity(Gravity.CENTER);
		
		findViewById(R.id.modal_share).setOnClickListener(this);
		findViewById(R.id.modal_back).setOnClickListener(this);
		
		contentView =
			(WebView) findViewById(R.id.modal_content);
		
		contentView.setBackgroundColor(0x00000000);
		// Caching is disabled, so every load goes back to the generated content.
		contentView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// The extra must be present: loadContent switches on the string, and a switch on null
		// throws NullPointerException.
		loadContent(getIntent().getStringExtra("INTERNAL_LINK_DIFFERENTIATOR"));	
	}
	
	/**
	 * For a key matching no case, the title stays unchanged, resourceId and errMessage stay null,
	 * and document keeps its earlier value (null on first load) when passed to ContentGenUtil.
	 */
	private void loadContent(String uniqueUserIdentifier) {
		String errMessage = null;
		String resourceId = null;
		switch (uniqueUserIdentifier) {
			case "APP_DESCRIPTION":
				this.titleView.setText(getString(R.string.app_description_title));
				resourceId = "app_description";
				errMessage = "App description not found";
				document = new WebPageResolver(this, R.raw.app_description); break;
			case "TERMS_OF_USE":
				this.titleView.setText(getString(R.string.terms_of_use_title));
				resourceId = "eula";
				errMessage = "EULA not found";
				document = new WebPageResolver(this, R.raw.eula); break;
			case "FOSS_INFORMATION":
				this.titleView.setText(getString(R.string.foss_title));
				resourceId = "foss";
				errMessage = "Free and Open Software Content not found";
				document = new WebPageResolver(this, R.raw.foss); break;
			case "THIRD_PARTY_CONTENT":
				this.titleView.setText(getString(R.string.third_party_content_title));
				resourceId = "third_party_content";
				errMessage = "Third Party Content not found";
				document = new WebPageResolver(this, R.raw.third_party_content); break;
			case "DATA_PROTECTION_NOTICE":
				this.titleView.setText(getString(R.string.data_protection_title));
				resourceId = "data_protection";
				errMessage = "Data Protection Content not found";
				document = new WebPageResolver(this, R.raw.data_protection); break;
			case "LEGAL_NOTICE":
				this.titleView.setText(getString(R.string.legal_notice_title));
				resourceId = "legal_notices";
				errMessage = "Legal notices not found";
				document = new WebPageResolver(this, R.raw.legal_notices); break;
		}
		String htmlContent = ContentGenUtil.loadHtmlContent(document, resourceId, errMessage,
				LauncherRegistry.getInstance().getLauncher().getRegion(), this);
		// The base URL points at the asset css folder, so relative stylesheet links in the
		// generated HTML resolve there.
		contentView.loadDataWithBaseURL("file:///android_asset/css/",
				htmlContent, "text/html", "UTF-8", null);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first, so the following override applies to
		// that finish.
		super.onBackPressed();
		if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			overridePendingTransition(R.anim.hold, R.anim.exit_rtl);
		} else {
			overridePendingTransition(R.anim.hold, R.anim.exit_ltr);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.modal_back) {
			onBackPressed();
		}
		else if (v.getId() == R.id.modal_share) {
			Intent share = ContentGenUtil.createShareIntent(this, this.getPackageName());
			// A null share intent is ignored; otherwise the chooser opens only when some installed
			// app can handle the intent, and a warning is logged if none can.
			if (null != share) {
				if (share.resolveActivity(getPackageManager()) != null)
					startActivity(Intent.createChooser(share, ""));
				else Log.w("MySpin:ModalActivity", "Could not export pdf. No compatible app installed.");
			}
		}
	}

}
