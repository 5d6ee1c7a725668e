package com.bosch.myspin.disconnected.launcher.guide.qsg;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

/**
 * This class represents a single instance of a QSG page.
 * The layout of the page is built from {@link AppResources.Layout#qsg_page}.
 */
public class QsgPageFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /** The text view which holds the text of the current fragment. */
    private TextView textView;

    /** The maximum line count seen on any page, applied as minimum line count to every page's text. */
    private static int maxLineCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page id comes from the adapter's arguments; a missing key yields 0.
        int id = getArguments().getInt("qsg_page_id");
        View view = inflater.inflate(R.layout.qsg_page, container, false);
        textView = (TextView) view.findViewById(R.id.qsg_page_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.qsg_page_image);

        TypedArray drawables = getResources().obtainTypedArray(R.array.qsg_page_images);
        String[] strings = getResources().getStringArray(R.array.qsg_page_texts);

        // The id must index both arrays; if not, the page keeps no text or image and only an error
        // is logged.
        if (drawables.length() > 0 && strings.length > 0 && id < drawables.length() && id < strings.length) {
            // Each text is a format string that gets the qsg_page_text_argument string as its
            // argument.
            textView.setText(String.format(strings[id], getString(R.string.qsg_page_text_argument)));
            int drawableId = drawables.getResourceId(id, -1);
            // -1 marks an entry that is not a resource; the image is then left unset.
            if (drawableId != -1) {
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawableId));
            }
            // The listener stays registered, so the line count is sampled again on every layout
            // pass.
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else {
            Log.e("mySPIN:QsgPageFragment", "onCreateView: Error during creating an QSG-page!");
        }
        // Recycled in both branches.
        drawables.recycle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // maxLineCount is static and shared by all pages, so a page resumed after a taller one
        // reserves as many lines. It only grows while the process lives.
        textView.setMinLines(maxLineCount);
    }

    @Override
    public void onGlobalLayout() {
        int localLineCount = textView.getLineCount();
        // Only raises the maximum, never lowers it.
        if (maxLineCount < localLineCount) {
            maxLineCount = localLineCount;
        }
    }
}
