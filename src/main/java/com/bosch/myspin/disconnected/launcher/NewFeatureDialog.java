/*
 * Shows a dialog listing feature notes read from the launcher_version_infos XML resource.
 * loadFeatures walks the XML once, filling mTitle, the mFeatures list and mShowFlag. onCreateView
 * then puts mTitle in the header and binds mFeatures to a non-clickable list through an inline
 * ArrayAdapter. Callers check getShowFlag on an instance from newInstance to decide whether to
 * display it. Tapping the finish button saves the app's current versionCode in AppPreferences and
 * dismisses the dialog.
 */
package com.bosch.myspin.disconnected.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * New Feature Dialog shows a dialog fragment which contains information about
 * the added features.
 */
public class NewFeatureDialog extends DialogFragment
        implements View.OnClickListener {

    /**
     * Factory method to create a new instance of NewFeatureDialog. Has to be used when creating a dialog.
     *
     * @param context the context.
     * @return a new instance of NewFeatureDialog.
     */
    public static NewFeatureDialog newInstance(Context context) {
        // Dialogs must be built here so that mContext is set and loadFeatures has filled
        // mFeatures, mTitle and mShowFlag before getShowFlag runs.
        NewFeatureDialog dialog = new NewFeatureDialog();
        // mContext must be set first, since loadFeatures reads the XML through mContext's
        // resources.
        dialog.mContext = context;
        dialog.loadFeatures();
        return dialog;
    }
    private Context mContext;

    private String mTitle = "";

    /**
     * Null until loadFeatures runs; onCreateView uses that null to detect an instance not built by
     * newInstance.
     */
    private List<FeatureEntry> mFeatures;

    /**
     * Stays false unless some XML start tag has a second attribute show="true".
     */
    private boolean mShowFlag;

    /**
     * One list row: the name attribute of a feature tag and the text nodes that follow it.
     */
    private static class FeatureEntry {
        private String mTitle = "";

        private String mText = "";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the dialog title bar and clears the window background, so only the inflated layout
        // is visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.new_feature_dialog, container);

        View finishButton = view.findViewById(R.id.new_feature_finish);
        finishButton.setOnClickListener(this);

        final ListView listView = (ListView) view.findViewById(R.id.new_feature_list);
        // A fragment rebuilt by the system through its no-argument constructor skips newInstance,
        // so the features are reloaded here using the host activity as context.
        if (mFeatures == null) {
            mContext = getActivity();
            loadFeatures();
        }
        TextView titleTextView = (TextView) view.findViewById(R.id.new_feature_title);
        titleTextView.setText(mTitle);
        ArrayAdapter<FeatureEntry> arrayAdapter =
                new ArrayAdapter<FeatureEntry>(getActivity(), R.layout.new_feature_item, mFeatures) {
                    @Override
                    public boolean isEnabled(int position) {
                        // Returning false for every position keeps rows from being selected or
                        // clicked.
                        return false;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = getActivity().getLayoutInflater().inflate(
                                    R.layout.new_feature_item, parent, false);
                        }
                        TextView title = (TextView) convertView.findViewById(R.id.new_feature_item_title);
                        TextView text = (TextView) convertView.findViewById(R.id.new_feature_item_text);
                        // The list can hold a null entry (see loadFeatures' final add), which is
                        // left with whatever text the row view already had.
                        if (mFeatures.get(position) != null) {
                            title.setText(mFeatures.get(position).mTitle);
                            text.setText(mFeatures.get(position).mText);
                        }
                        // The last row hides its divider, so no separator trails the list.
                        if (position == mFeatures.size() - 1) {
                            convertView.findViewById(R.id.new_feature_item_divider).setVisibility(View.GONE);
                        }
                        return convertView;
                    }
                };

        listView.setAdapter(arrayAdapter);

        return view;
    }

    /**
     * Only the first attribute of a start tag is inspected. title="..." sets the dialog title, and
     * name="..." starts a new entry after pushing the previous one. For tags name="A", text "x",
     * name="B", text "y", the result is [A:"x\n", B:"y\n"].
     */
    private void loadFeatures() {
        FeatureEntry currFeature = null;
        mFeatures = new ArrayList<FeatureEntry>();

        XmlResourceParser parser = mContext.getResources().getXml(R.xml.launcher_version_infos);
        if (parser != null) {
            try {
                int eventType = parser.next();
                while (eventType !=  XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (parser.getAttributeCount() > 0) {
                            if ("title".equals(parser.getAttributeName(0))) {
                                mTitle = parser.getAttributeValue(0);
                            } else if ("name".equals(parser.getAttributeName(0))) {
                                if (currFeature != null) {
                                    mFeatures.add(currFeature);
                                }
                                currFeature = new FeatureEntry();
                                currFeature.mTitle = parser.getAttributeValue(0);
                            }

                            // Any start tag with exactly two attributes can set the flag,
                            // including a title or name tag.
                            if (parser.getAttributeCount() == 2 &&
                                    "show".equals(parser.getAttributeName(1)) &&
                                    "true".equals(parser.getAttributeValue(1))) {
                                mShowFlag = true;
                            }
                        }
                    }
                    // Text met before the first name tag has no entry to attach to and is dropped.
                    if (eventType == XmlPullParser.TEXT && currFeature != null) {
                        if (currFeature.mText == null) {
                            currFeature.mText = parser.getText() + "\n";
                        } else {
                            currFeature.mText = currFeature.mText + parser.getText() + "\n";
                        }
                    }

                    eventType = parser.next();
                }

                // Pushes the last open entry. If the XML had no name tag, currFeature is null and
                // one null element is added.
                mFeatures.add(currFeature);
            } catch (XmlPullParserException e) {
                Log.e("MySpin:NewFeatDialog",
                        "Error with reading launcher_version_infosion_infos.xml: lineNo:" + e.getLineNumber() + " "
                                + e.getDetail(), e);
            } catch (IOException e) {
                Log.e("MySpin:NewFeatDialog",
                        "Error with reading launcher_version_infosion_infos.xml.", e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Activity activity = getActivity();
            // Flag 0 requests only the basic PackageInfo, which is enough for versionCode.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            AppPreferences.getInstance(activity).setNewFeatDialogVersionCode(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MySpin:NewFeatDialog",
                    "Error with loading package info - could not save the version code.", e);
        }
        // Runs whether or not the version code was saved.
        dismiss();
    }

    /**
     * Receives info if the dialog should be shown.
     * @return show flag.
     */
    public boolean getShowFlag() {
        // Only meaningful after loadFeatures has run, as it has for any instance from newInstance.
        return mShowFlag;
    }

}
