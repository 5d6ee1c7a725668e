/*
 * Hosts the launcher's main screen: a drawer menu whose entries either replace the page shown in
 * the toolbar container or start an activity, plus a stack of sub-pages pushed over that page.
 * onCreateView builds the menu adapter and shows the first entry as the home page; later
 * navigation goes through onItemClick, handleIntentAction and showFragment. mCurrentFragment,
 * mHomeFragment and the child back stack together decide what handleBack does. Every added
 * sub-page locks the drawer, and popBackStack unlocks it once the child back stack is empty.
 */
package com.bosch.myspin.disconnected.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.disconnected.launcher.common.MenuHost;
import com.bosch.myspin.disconnected.launcher.common.PageHeaderListener;
import com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.VehicleFinderFragment;
import com.bosch.myspin.disconnected.launcher.notification.NewsNotifier;
import com.bosch.myspin.keyboardlib.ContentGenUtil;
import com.bosch.myspin.keyboardlib.ContentListener;
import com.bosch.myspin.keyboardlib.MainMenuAdapter;
import com.bosch.myspin.keyboardlib.MenuEntry;
import com.bosch.myspin.keyboardlib.SubInfoListFragment;
import com.bosch.myspin.keyboardlib.ToolbarIndicator;

import java.util.Objects;

/**
 * This is the class holding all the UI elements for the disconnected launcher app.
 */
public final class DisconnectedFragment extends Fragment implements DrawerLayout.DrawerListener, OnClickListener,
        AdapterView.OnItemClickListener, PageHeaderListener, ContentListener.Callback {

    // drawer
    private DrawerLayout mDrawerLayout;
    /**
     * Created in initMenu; its adapter positions match mMenu's rows, and position 0 is the home
     * entry.
     */
    private MainMenuAdapter mMenuAdapter;
    private ListView mMenu;
    /**
     * Menu row of the page currently shown, used to restore the checked row after an entry only
     * starts an activity.
     */
    private int mSelectedPosition;

    /**
     * Last value read from GlobalFunctions.isNewsFeatureEnabled, compared in onResume to decide
     * whether menu rows must be redrawn.
     */
    private boolean mDarkMode;
    /**
     * Set once in onCreateView from the layout direction and chooses the slide animations in
     * showFragment.
     */
    private boolean rtl;

    /**
     * Page built from menu entry 0; handleBack falls back to it when nothing else consumes back.
     */
    private Fragment mHomeFragment;
    /**
     * Page last passed to setContentFragment; it receives forwarded activity results and is
     * compared with mHomeFragment in handleBack.
     */
    private Fragment mCurrentFragment;

    private ImageView mLogoView;
    private ToolbarIndicator mToolbarIndicator;
    /**
     * Elapsed-realtime stamp of the last accepted showFragment call; it starts at 0, so the first
     * call is accepted.
     */
    private long mLastNavigationTime;

    /**
     * Stays null when the attached context is not a MenuHost.
     */
    private MenuHost mListener;

    private Dialog mDialog;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_disconnected, container, false);
        setupHelpButton(layout);
        mMenu = (ListView) layout.findViewById(R.id.menu_list);
        mMenu.setOnItemClickListener(this);
        mDrawerLayout = (DrawerLayout) layout.findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(this);
        // The scrim color is read from the fragment's context, so the view must be created while
        // the fragment is attached.
        mDrawerLayout.setScrimColor(ContextCompat.getColor(getContext(), R.color.drawer_color));

        mLogoView = (ImageView) layout.findViewById(R.id.logo);

        mToolbarIndicator = new ToolbarIndicator(layout.findViewById(R.id.toolbar), mLogoView);

        layout.findViewById(R.id.menu_button).setOnClickListener(this);

        // initMenu needs mMenu to be assigned already, and it also shows the home page.
        initMenu();

        mDarkMode = GlobalFunctions.isNewsFeatureEnabled();

        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            rtl = true;
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView so the drawer does not call back into a
        // fragment whose view is gone.
        mDrawerLayout.removeDrawerListener(this);
    }

    private void setupHelpButton(View view) {
        ImageButton helpButton = (ImageButton) view.findViewById(R.id.help_button);
        TextView helpLabel = (TextView) view.findViewById(R.id.help_button_text);
        // The help button and its label are only shown when WLAN P2P connectivity is available;
        // otherwise both are GONE and the click listener is never set.
        if (AppPreferences.getInstance(getActivity()).isWlanP2pConnectivityAvailable()) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(this);
            Resources res = getResources();
            helpLabel.setVisibility(View.VISIBLE);
            // The title is wrapped in bold tags and Html.fromHtml renders it bold in front of the
            // plain help text.
            String help = "<b>" + res.getString(R.string.help_title) + "</b> "
                    + res.getString(R.string.help_text);
            helpLabel.setText(Html.fromHtml(help));
        } else {
            helpButton.setVisibility(View.GONE);
            helpLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MenuHost) {
            mListener = (MenuHost) context;
        }
    }

    private void selectHomeItem() {
        setContentFragment(mHomeFragment);
        mMenu.setItemChecked(0, true);
        mSelectedPosition = 0;
    }

    @Override
    public void onComplete() {
        // Posted to the main looper so that the adapter notification runs on the UI thread,
        // whichever thread onComplete is called on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mMenuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Refresh menu items
     */
    public void refreshMenu() {
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuEntry menuEntry = mMenuAdapter.getMenuItem(position);
        if (menuEntry != null) {
            // entry that shows a fragment
            if (menuEntry.getOrder() == 47806) {
                setContentFragment(menuEntry.createFragment(getActivity()));
                mSelectedPosition = position;
                mDrawerLayout.closeDrawers();
            }
            // entry that starts an activity
            else if (menuEntry.getOrder() == 48877) {
                startActivity(menuEntry.createIntent(getActivity()));
                // Starting an activity leaves the shown page unchanged, so the check mark moves
                // back from the tapped row to mSelectedPosition.
                mMenu.setItemChecked(position, false);
                mMenu.setItemChecked(mSelectedPosition, true);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onSaveInstanceState always stores true under this key, so any restored state returns the
        // screen to the home page.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("ACTIVITY_INSTANCE_STATE_RESTORED_KEY")) {
            selectHomeItem();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ACTIVITY_INSTANCE_STATE_RESTORED_KEY", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Menu rows are only redrawn when the flag differs from the value cached at creation or at
        // the last resume.
        boolean darkModeNow = GlobalFunctions.isNewsFeatureEnabled();
        if (darkModeNow != mDarkMode) {
            mMenuAdapter.notifyDataSetChanged();
            mDarkMode = darkModeNow;
        }
        // Runs after the dark-mode check on every resume, so a pending intent action selects its
        // menu entry each time the screen comes back.
        handleIntentAction();
        showNewFeatureDialog();
        // With force false, RegionManager only requests an app list update when the last one is
        // more than 24 hours old.
        RegionManager.getInstance().requestUpdate(false, getContext(), null);

        NewsNotifier notifier = new NewsNotifier(getActivity());
        notifier.cancelAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // propagate the result to the current page fragment
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.help_button) {
            // mListener is only set when the attached context implements MenuHost.
            mListener.startConnectionFlow();
        } else if (v.getId() == R.id.menu_button) {
            mDrawerLayout.closeDrawers();
        }
    }

    private void showNewFeatureDialog() {
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            int savedVersionCode = AppPreferences.getInstance(getActivity()).getNewFeatDialogVersionCode();
            int versionCode = packageInfo.versionCode;
            // The dialog appears only while the stored version code is below the installed one;
            // for example, stored 5 and installed 6 shows it, while 6 and 6 does not.
            if (savedVersionCode < versionCode) {
                NewFeatureDialog dialog = NewFeatureDialog.newInstance(getActivity());
                dialog.setCancelable(false);
                if (dialog.getShowFlag()) {
                    // getShowFlag can still hold back the dialog even after a version change.
                    dialog.show(getFragmentManager().beginTransaction(), "NewFeatureDialog");
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MySpin:DisconnectedFrag", "Error on loading the saved version code from the SharedPreferences.  \"New Feature\"-dialog is not shown.", e);
        }
    }

    private void initMenu() {
        if (mMenu != null) {
            mMenuAdapter = MainMenuAdapter.create(getActivity(), this, this);
            mMenu.setAdapter(mMenuAdapter);
            // With an empty menu, firstEntry is null, so no home page is created and nothing is
            // selected.
            MenuEntry firstEntry = mMenuAdapter.getMenuItem(0);
            if (firstEntry != null) {
                mHomeFragment = firstEntry.createFragment(getActivity());
                selectHomeItem();
            }
        }
    }

    @Override
    public void onPause() {
        // Dismissed before pausing so that no dialog outlives the visible fragment.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onPause();
    }

    /**
     * Handle back button.
     *
     * @return true if back handled, false otherwise
     */
    public boolean handleBack() {
        boolean consumed = false;

        // Back is consumed in order: first an open drawer is closed, then a stacked sub-page is
        // popped, and finally a non-home page goes back to home.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
            consumed = true;
        }

        if (!consumed) {
            consumed = popBackStack();
        }

        // When the home page is already shown and nothing else consumed back, false is returned so
        // the caller can handle it.
        if (!consumed && mCurrentFragment != mHomeFragment) {
            selectHomeItem();
            consumed = true;
        }
        return consumed;
    }

    private void handleIntentAction() {
        if (getActivity() != null && getActivity().getIntent() != null) {
            String action = getActivity().getIntent().getAction();
            // The action is cleared right after reading it, so later resumes with the same intent
            // do not navigate again.
            getActivity().getIntent().setAction(null);
            int position = mMenuAdapter.indexOfKey(action);
            if (position != -1) {
                // onItemClick only reads the position, so null parent and view are passed in.
                onItemClick(null, null, position, 0);
                mMenu.setItemChecked(0, false);
                mMenu.setItemChecked(position, true);
            }
        }
    }

    @Override
    public void showFragment(Fragment fragment, boolean animate) {
        // ignore navigation events that follow the last one within 350 ms
        if (!isAdded() || mLastNavigationTime + 350L >= SystemClock.elapsedRealtime()) {
            return;
        }
        mLastNavigationTime = SystemClock.elapsedRealtime();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (animate) {
            if (rtl){
                transaction.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl, R.anim.slide_in_rtl, R.anim.slide_out_rtl);
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_ltr, R.anim.slide_out_ltr, R.anim.slide_in_ltr, R.anim.slide_out_ltr);
            }
        }
        // The page is added over the current content, not replacing it, so popping the back stack
        // reveals the page underneath.
        transaction.add(R.id.toolbar, fragment);
        transaction.addToBackStack("BACKSTACK");
        transaction.commit();
        // The drawer lock mode is set to 1 while sub-pages are stacked, and popBackStack sets it
        // back to 0 once the stack is empty.
        mDrawerLayout.setDrawerLockMode(1);
    }

    @Override
    public void onBackClicked() {
        popBackStack();
    }

    @Override
    public void onNavigateUp() {
        handleBack();
    }

    /**
     * Handle menu click.
     */
    @Override
    public void onMenuClicked() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onClose() {
        mToolbarIndicator.update();
    }

    @Override
    public void showPage(PageHeaderListener.HeaderIconType type) {
        switch (type) {
            case INFORMATION:
                SubInfoListFragment listFrag = new SubInfoListFragment();
                listFrag.setListener(this);
                showFragment(listFrag, true);
                break;
            case EXPORT:
                Context context = Objects.requireNonNull(getContext());
                Intent intent = ContentGenUtil.createShareIntent(context, context.getApplicationContext().getPackageName());
                if (null != intent) {
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(Intent.createChooser(intent, ""));
                    } else {
                        Log.w("MySpin:DisconnectedFrag", "Could not export pdf. No compatible app installed.");
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean popBackStack() {
        // Pops synchronously so that the back stack count read on the next line already reflects
        // the pop.
        boolean consumed = getChildFragmentManager().popBackStackImmediate();
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            mDrawerLayout.setDrawerLockMode(0);
        }

        return consumed;
    }

    private void setContentFragment(Fragment fragment) {
        if (!isAdded()) {
            return;
        }
        // Recorded before the back stack is cleared, so handleBack compares against the new page.
        mCurrentFragment = fragment;
        // Clears every sub-page pushed by showFragment, using flag 1 on entries named BACKSTACK,
        // before the content page is replaced.
        getChildFragmentManager().popBackStack("BACKSTACK", 1);

        FragmentTransaction fr = getChildFragmentManager().beginTransaction();
        Bundle data = getActivity().getIntent().getExtras();
        // On API 23 and above the page animation is used, except for a VehicleFinderFragment
        // opened with either the take-picture or take-notes extra set to true; in that case it
        // appears without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (!(fragment instanceof VehicleFinderFragment) || data == null ||
                        !(data.getBoolean("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_PICTURE")
                                || data.getBoolean("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_NOTES")))) {
            fr.setCustomAnimations(R.anim.page_enter, R.anim.page_exit, R.anim.page_enter, R.anim.page_exit);
        }

        fr.replace(R.id.toolbar, fragment).commit();
    }

    @Override
    public void onDrawerSlide(View view, float maxOffset) {
        // Logo alpha is twice the slide offset, so at offset 0.25 the alpha is 0.5, and from half
        // open onward the value is 1 or more.
        mLogoView.setAlpha(maxOffset * 2);
    }

    @Override
    public void onDrawerOpened(View view) {
        // do nothing
    }

    @Override
    public void onDrawerClosed(View view) {
        // do nothing
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Refreshes the toolbar indicator on each drawer state change, as onClose does.
        mToolbarIndicator.update();
    }
}
