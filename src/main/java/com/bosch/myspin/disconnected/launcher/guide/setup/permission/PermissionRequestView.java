/*
 * A clickable row that shows one permission group's grant state and guides the user through
 * granting it. Subclasses supply the group and a single-bit request code, and the row reads its
 * title, description and rationale from XML attributes. Clicks do nothing until attachFragment
 * sets the hosting fragment, which is then used to request permissions. The fragment passes
 * results back through handlePermissionResult. Request codes that have already been answered are
 * recorded in AppPreferences, and that record decides between asking again and offering the App
 * Info settings.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.keyboardlib.DialogCreator;

public abstract class PermissionRequestView extends RelativeLayout implements View.OnClickListener {
  /**
   * Formatted from the rationale attribute; stays null when the attribute is absent or the view
   * was built without attributes, and is then handed to the rationale dialog as null.
   */
  private String rationaleText;
  private ImageView statusIcon;
  private TextView titleText;
  private TextView descriptionText;

  private ImageView permissionIcon;
  /**
   * Null until attachFragment; while null, clicks are ignored and showNotGranted does not dim the
   * row.
   */
  private Fragment fragment;

  public PermissionRequestView(Context context) {
    super(context);
    applyAttributes(null);
  }

  public PermissionRequestView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(attrs);
  }

  public PermissionRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyAttributes(attrs);
  }

  private void applyAttributes(AttributeSet attrs) {
    // The layout is attached to this view itself, so the findViewById lookups below only work
    // after this inflate.
    LayoutInflater.from(getContext()).inflate(R.layout.view_permission_request, this, true);
    setOnClickListener(this);
    statusIcon = (ImageView) findViewById(R.id.permission_status_icon);
    permissionIcon = (ImageView) findViewById(R.id.permission_icon);
    titleText = (TextView) findViewById(R.id.permission_title);
    descriptionText = (TextView) findViewById(R.id.permission_description);

    // The one-argument constructor passes null, so title, description and rationale are not set
    // from attributes.
    if (attrs != null) {
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PermissionRequestView);
      String title = a.getString(R.styleable.PermissionRequestView_title);
      titleText.setText(title);
      String description = a.getString(R.styleable.PermissionRequestView_description);
      descriptionText.setText(description);
      String rationale = a.getString(R.styleable.PermissionRequestView_rationale);
      if (rationale != null) {
        // The rationale attribute is treated as a format string, with the rationale app name as
        // its argument.
        rationaleText = String.format(rationale, getContext().getString(R.string.permission_rationale_app_name));
      }
      a.recycle();
    }
  }

  public void setPermissionIcon(Drawable icon) {
    permissionIcon.setImageDrawable(icon);
  }

  public void attachFragment(Fragment fragment) {
    this.fragment = fragment;
    // Uses the fragment's context; if it is null, only the granted state can be shown.
    refreshState(fragment.getContext());
  }

  /**
   * Requires method to get request code
   */
  protected abstract int requestCode();

  /**
   * @return list of permissions that need this code
   */
  protected abstract String[] requiredPermissions();

  /**
   * Sets UI to granted
   */
  private void showGranted() {
    dimContent();
    // Granted rows also lose their background, on top of the dimmed texts.
    setBackgroundResource(0);
    statusIcon.setImageResource(R.drawable.ic_permission_granted);
  }

  /**
   * Sets UI to not granted
   */
  private void showNotGranted() {
    // grey out not granted widgets that no rationale can be shown for anymore
    if (fragment != null && !shouldShowRationale()) {
      dimContent();
    }
    statusIcon.setImageResource(R.drawable.ic_permission_denied);
  }

  private void dimContent() {
    TypedValue alphaValue = new TypedValue();
    // The disabled_alpha fraction resource is read as a float and applied to the title,
    // description and status icon, but not to the permission icon.
    getResources().getValue(R.fraction.disabled_alpha, alphaValue, true);
    float alpha = alphaValue.getFloat();
    titleText.setAlpha(alpha);
    descriptionText.setAlpha(alpha);
    statusIcon.setAlpha(alpha);
  }

  /**
   * Sets UI based on current app preferences and requested permission.
   */
  private void refreshState(Context context) {
    // A row that is neither granted nor recorded as already requested keeps its current look, so a
    // new row shows no denied icon.
    if (isGranted()) {
      showGranted();
    } else if (context != null && AppPreferences.getInstance(context)
        .hasTouchedPermissions(requestCode())) {
      showNotGranted();
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks are ignored without a fragment or context, or when every permission in the group is
    // already granted.
    if (fragment == null || fragment.getContext() == null || isGranted()) return;

    // If the system still allows a rationale, the request is repeated. If not, and this code was
    // already answered, only the settings dialog is left. If not, and the code was never asked,
    // this is the first request.
    if (shouldShowRationale()) {
      // show rationale or request permission
      requestPermission();
    } else if (AppPreferences.getInstance(fragment.getContext()).hasTouchedPermissions(requestCode())) {
      // not granted and can only be granted in App Info Settings
      showSettingsDialog();
    } else {
      // first click requests permission
      requestPermission();
    }
  }

  private void requestPermission() {
    // When the provider requires a rationale dialog, the system request is issued only from that
    // dialog's OK button.
    if (ProviderHolder.getProvider().isRationaleDialogRequired()) {
      // show rationale
      showRationaleDialog();
    } else if (fragment != null) {
      // Show system dialog
      fragment.requestPermissions(requiredPermissions(), requestCode());
    } else {
      Log.w("mySpin:PermissionReq", "Permissions could not be requested for " + titleText.getText());
    }
  }

  /**
   * @return shouldShowRequestPermissionRationale == true
   */
  private boolean shouldShowRationale() {
    // True if any permission in the group allows a rationale; it dereferences fragment, so callers
    // check it first.
    boolean rational = false;
    for (String permission : requiredPermissions()) {
      rational |= fragment.shouldShowRequestPermissionRationale(permission);
    }
    return rational;
  }

  private boolean isGranted() {
    // Granted only if every permission in the group is granted.
    boolean granted = true;
    String[] permissions = requiredPermissions();
    for (String permission : permissions) {
      granted &= ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
    return granted;
  }

  /**
   * Show dialog that explains permission purpose.
   */
  private void showRationaleDialog() {
    final DialogCreator dialog = new DialogCreator(getContext(), false,
        titleText.getText().toString(),
        rationaleText);
    dialog.setOkListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (fragment != null) {
          dialog.dismiss();
          // The dialog is dismissed before the system request is issued.
          fragment.requestPermissions(requiredPermissions(), requestCode());
        } else {
          Log.w("mySpin:PermissionReq", "Permission for " + titleText.getText() + " could not be requested after dialog.");
        }
      }
    });
  }

  /**
   * Show dialog that prompts user to open AppInfo settings to change the permissions.
   */
  private void showSettingsDialog() {
    final DialogCreator dialog = new DialogCreator(getContext(), true,
        R.string.permission_settings_title,
        R.string.permission_settings_message,
        R.string.open_settings,
        R.string.permission_settings_cancel);
    dialog.setPositiveListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          Intent appInfoIntent = new Intent();
          appInfoIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          appInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
          appInfoIntent.setData(Uri.parse("package:" + getContext().getPackageName()));

          // NEW_TASK allows starting from a non-activity context; NO_HISTORY and
          // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and recent tasks.
          appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
          getContext().startActivity(appInfoIntent);
        } catch (ActivityNotFoundException e) {
          // If no activity handles the settings intent, the same message is shown as a toast
          // instead.
          Log.w("MySpin:Permission", "Can't open App-Info activity");
          Toast.makeText(getContext(), R.string.permission_settings_message, Toast.LENGTH_SHORT).show();
        }
        // The dialog is dismissed whether or not the settings screen could be opened.
        dialog.dismiss();
      }
    });
  }

  /**
   * Requires method to handle permission result
   */
  public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    // The row reacts only if its bit is set in the incoming code; for example, bulk code 0x1D
    // (1+4+8+16) passes calendar, location, music and phone, but 0x1D & 2 is 0, so the contacts
    // row returns.
    if ((requestCode() & requestCode) == 0 || fragment == null || fragment.getContext() == null)
      return;
    Context context = fragment.getContext();
    // Empty result arrays occur when the request was interrupted; nothing is recorded then.
    if (permissions.length <= 0 || grantResults.length <= 0 || context == null) return;

    // remember this request
    AppPreferences.getInstance(context).addTouchedPermissions(requestCode());
    // Starts true and is ANDed only with results for this group's own permissions, so other
    // groups' entries in a bulk result are ignored.
    boolean granted = true;
    // Bounded by both arrays, so mismatched lengths cannot index past either one.
    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
      String permission = permissions[i];
      int result = grantResults[i];

      // only check for permission in own permission group
      for (String requiredPermission : requiredPermissions()) {
        if (permission.equals(requiredPermission)) {
          granted &= result == PackageManager.PERMISSION_GRANTED;
        }
      }
    }
    if (granted) {
      showGranted();
    } else {
      showNotGranted();
    }
  }
}
