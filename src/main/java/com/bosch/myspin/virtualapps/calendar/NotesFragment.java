/*
 * Shows an event's notes in a scroll view with a scroll bar and keeps the scroll offset in a
 * static field across pause and resume. The text comes from the fragment arguments and is split
 * into lines; each line is wrapped with BidiFormatter before the lines are joined again.
 */
package com.bosch.myspin.virtualapps.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableScrollView;
import com.bosch.myspin.connectedcommon.scroll.ScrollBar;
import com.bosch.myspin.launcherapp.R;
import android.support.v4.text.BidiFormatter;

public class NotesFragment extends BaseCalendarFragment {
	/**
	 * Static so the offset outlives the instance; onPause writes it, onResume applies it after the
	 * next layout, and resetSavedScroll zeroes it.
	 */
	private static int savedScrollY;

	private MySpinScrollableScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_notes, container, false);

		TextView notesView = (TextView) layout.findViewById(R.id.notesText);

		String notes = getArguments().getString("com.bosch.myspin.calendar.NOTES");
		BidiFormatter formatter = BidiFormatter.getInstance();

		// Without notes the view keeps the text from its layout.
		if (notes != null) {
			// Splits on both LF and CRLF; String.split drops trailing empty lines.
			final String[] lines = notes.split("\\r?\\n"); //$NON-NLS-1$
			StringBuilder sb = new StringBuilder();
			for (String s : lines) {
				// Each line is wrapped on its own so its text direction does not affect the
				// neighbouring lines.
				s = formatter.unicodeWrap(s);
				if (sb.length() != 0) {
					sb.append("\n"); //$NON-NLS-1$
				}
				sb.append(s);
			}
			notesView.setText(sb.toString());
		}

		scrollView = (MySpinScrollableScrollView) layout.findViewById(R.id.notesScrollView);
		final ScrollBar scrollbar = (ScrollBar) layout.findViewById(R.id.scrollBar);
		scrollbar.setScrollable(scrollView);
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this fragment instance when the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Scrolling waits for the next layout, when the content has its size; the listener removes
		// itself so the restore happens once per resume.
		scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

				scrollView.scrollTo(0, savedScrollY);

				scrollView.removeOnLayoutChangeListener(this);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		savedScrollY = scrollView.getScrollY();
	}

	static void resetSavedScroll() {
		savedScrollY = 0;
	}
}
