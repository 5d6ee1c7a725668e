/*
 * Shows one week as a strip of seven day cells above the list of events for the selected day, and
 * lets the user page between weeks or pick a day. Three WeekRow pages behind the inherited swiper
 * are bound to dates by setDate. Picking a day calls showDate, which calls scrollPage(0).
 * scrollPage moves currentDate, reloads the adjacent pages, stores the date in the fragment
 * arguments and starts an EventLoadTask. That task recolors the visible row's cells in the
 * background and then restores the highlight through setActive. The list's scroll position is kept
 * in static fields across pause and resume.
 */
package com.bosch.myspin.virtualapps.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableListView;
import com.bosch.myspin.connectedcommon.scroll.ScrollBar;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.calendar.data.CalendarEvent;
import com.bosch.myspin.virtualapps.calendar.data.CalendarQuery;
import com.bosch.myspin.virtualapps.calendar.data.DateFormats;
import com.bosch.myspin.virtualapps.common.ui.DayChangeNotifier;
import com.bosch.myspin.virtualapps.common.ui.ViewSwiper;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventListFragment extends CalendarPagerFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, DayChangeNotifier.DayChangeListener {

	private MySpinScrollableListView listView;
	private TextView emptyView;
	private CalendarEventAdapter eventAdapter;

	/**
	 * Cell index 0-6 of currentDate within its week, set by WeekRow.setDate. It is shared by all
	 * three rows, so the last row bound that contains currentDate decides it. EventLoadTask
	 * subtracts it from currentDate to find the first day of the row.
	 */
	private int selectedIndex;

	/**
	 * Weekday labels rotated to start at the locale's first day of the week; the first WeekRow
	 * builds them and the other rows reuse them.
	 */
	private String[] dayNames;

	/**
	 * Static so the list position outlives this fragment instance; onPause writes it, onResume
	 * restores it and resetSavedPosition zeroes it.
	 */
	private static int savedFirstPosition;
	private static int savedTop;

	/**
	 * Latest load; constructing a new EventLoadTask cancels this one while it is still running.
	 */
	private EventLoadTask loadTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_list, container, false);

		swiper = (ViewSwiper) rootView.findViewById(R.id.weekSwiper);

		DateFormats.setViewHeight(swiper);

		View selectedDayLayout = rootView.findViewById(R.id.selectedDayLayout);
		DateFormats.setViewHeight(selectedDayLayout);

		listView = (MySpinScrollableListView) rootView.findViewById(R.id.eventList);
		emptyView = (TextView) rootView.findViewById(R.id.emptyEventsText);
		listView.setEmptyView(emptyView);
		eventAdapter = new CalendarEventAdapter(getActivity());
		listView.setAdapter(eventAdapter);
		listView.setOnItemClickListener(this);

		listView.setSmoothScrollbarEnabled(true);
		final ScrollBar scrollbar = (ScrollBar) rootView.findViewById(R.id.scrollBar);
		scrollbar.setScrollable(listView);
		// One WeekRow per swiper page; each binds the seven day cells inside the view with the
		// matching tabViewIds entry.
		for (int i = 0; i < 3; i++) {
			pages[i] = new WeekRow(rootView, tabViewIds[i]);
		}

		rootView.findViewById(R.id.weekPrevious).setOnClickListener(this);
		rootView.findViewById(R.id.weekNext).setOnClickListener(this);

		// Keeps the current value of currentDate when the arguments carry no date.
		currentDate.setTimeInMillis(getArguments().getLong("com.bosch.myspin.calendar.DATE", currentDate.getTimeInMillis()));

		return rootView;
	}

	static void resetSavedPosition() {
		savedFirstPosition = 0;
		savedTop = 0;
	}

	@Override
	public void onResume() {
		super.onResume();

		listView.setSelectionFromTop(savedFirstPosition, savedTop);
	}

	@Override
	public void onPause() {
		savedFirstPosition = listView.getFirstVisiblePosition();
		// Pixel offset of the first visible child, so onResume puts the same row back at the same
		// spot; 0 when the list shows no rows.
		savedTop = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;

		super.onPause();
	}

	@Override
	protected void scrollPage(int scrollPages) {
		// Only the sign is used, so one call moves at most one week, and 0 keeps the week and just
		// reloads.
		final int direction = Integer.signum(scrollPages);

		currentDate.add(Calendar.WEEK_OF_YEAR, direction);
		// Paging lands on Monday of the new week, while scrollPage(0) from showDate keeps the day
		// just picked.
		if (Math.abs(direction) == 1) {
			currentDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		}

		// The first flag is false only when moving forward and the second only when moving
		// backward; with direction 0 both are true.
		loadAdjacentPages(direction != 1, direction != -1, Calendar.WEEK_OF_YEAR);
		// Written back under the key onCreateView reads, so a recreated view starts at this date.
		getArguments().putLong("com.bosch.myspin.calendar.DATE", currentDate.getTimeInMillis());

		loadTask = (EventLoadTask) new EventLoadTask().execute(swiper.getIndex());

		// The empty-list text names the weekday unless the day is today.
		if (DateFormats.isSameDay(currentDate, Calendar.getInstance())) {
			emptyView.setText(getResources().getString(R.string.noEventsToday));
		} else {
			emptyView.setText(String.format(getResources().getString(R.string.noEventsOnDay),
					currentDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
		}

		if (actionCallback != null) {
			actionCallback.onDateChanged(currentDate.getTimeInMillis());
			actionCallback.onPageSelected(0);
		}
	}

	@Override
	public void onClick(View clickView) {

		if (clickView.getId() == R.id.weekPrevious) {
			// The current row loses its highlight before the swiper moves; EventLoadTask restores
			// the highlight on the page that ends up in front.
			pages[swiper.getIndex()].setActive(false);
			swiper.moveBackward();
			swiper.startScrollTask();
		} else if (clickView.getId() == R.id.weekNext) {
			pages[swiper.getIndex()].setActive(false);
			swiper.moveForward();
			swiper.startScrollTask();
		} else {
			// Day cells carry their date in millis as a Long tag, set in DayCell.bindDay.
			Object date = clickView.getTag();
			if (date instanceof Long) {
				showDate(((Long) date).longValue());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (actionCallback != null) {
			actionCallback.onEventSelected((CalendarEvent) parent.getItemAtPosition(position));
		}
	}

	private class DayCell {

		/**
		 * Color state list resource for both labels. bindDay sets it, EventLoadTask overwrites it
		 * with the busy-day result, and applyState paints it.
		 */
		private int colorRes;

		private TextView weekdayLabel;
		private TextView dateLabel;
		private LinearLayout container;

		private DayCell(View parent, int cellId, String day) {
			colorRes = R.color.dayText;
			container = (LinearLayout) parent.findViewById(cellId);
			container.setOnClickListener(EventListFragment.this);

			weekdayLabel = (TextView) container.findViewById(R.id.dayCellWeekday);
			weekdayLabel.setText(day);

			dateLabel = (TextView) container.findViewById(R.id.dayCellDate);
		}

		private void applyState(boolean pressed) {
			// Activation marks the selected cell; the colors are reapplied so that a colorRes
			// changed by EventLoadTask becomes visible.
			container.setActivated(pressed);
			weekdayLabel.setTextColor(getResources().getColorStateList(colorRes));
			dateLabel.setTextColor(getResources().getColorStateList(colorRes));
		}

		private void bindDay(Calendar day, boolean newWeekLabel) {
			final NumberFormat format = NumberFormat.getInstance();
			Calendar today = Calendar.getInstance();

			dateLabel.setText(format.format(day.get(Calendar.DATE)));
			container.setTag(Long.valueOf(day.getTimeInMillis()));
			// Today always gets todayText, and a new week resets to dayText; otherwise colorRes
			// keeps its earlier value, such as a color EventLoadTask set for this week.
			if (DateFormats.isSameDay(day, today)) {
				colorRes = R.color.todayText;
			} else if (newWeekLabel) {
				colorRes = R.color.dayText;
			}

			weekdayLabel.setTextColor(getResources().getColorStateList(colorRes));
			dateLabel.setTextColor(getResources().getColorStateList(colorRes));
		}
	}

	private class WeekRow extends DayPage {

		private LinearLayout rowLayout;

		private Calendar weekStart;

		private DayCell[] cells;

		private WeekRow(View layout, int rowId) {
			cells = new DayCell[7];

			rowLayout = (LinearLayout) layout.findViewById(rowId);

			// Only the first row builds the rotated names. Example: with firstDayOfWeek 2
			// (Monday), i = 0 reads index 1 and i = 6 wraps to index (2 - 1 + 6) % 7 = 0.
			if (dayNames == null) {
				dayNames = getResources().getStringArray(R.array.weekdayNames);

				int firstDayOfWeek = currentDate.getFirstDayOfWeek();
				String[] dayNamesAdjusted = new String[7];
				for (int i = 0; i < 7; i++) {
					dayNamesAdjusted[i] = dayNames[(firstDayOfWeek - 1 + i) % 7].toUpperCase(Locale.getDefault());
				}

				dayNames = dayNamesAdjusted;
			}

			for (int i = 0; i < 7; i++) {
				cells[i] = new DayCell(rowLayout, menuViewIds[i], dayNames[i]);
			}

			// Sizes the labels after layout, when the cell width is known.
			rowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

					TextView template = cells[0].weekdayLabel;

					String longestDay = ""; //$NON-NLS-1$
					float longestWidth = 0;
					for (String day : dayNames) {
						float width = template.getPaint().measureText(day);
						if (longestWidth < width) {
							longestWidth = width;
							longestDay = day;
						}
					}

					float textSize = template.getTextSize();

					// shrink the text at most three times until the longest day name fits
					for (int i = 0; i < 3 && template.getPaint().measureText(longestDay) > cells[0].container.getMeasuredWidth(); i++) {
						// Each step is one density-independent pixel. Setting it on the template
						// makes the next measureText use the smaller size. Example: 30 px at
						// density 2 ends at no less than 24 px.
						textSize -= metrics.density;
						template.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					}

					// Every cell takes the template's final size so the row stays uniform.
					for (DayCell day : cells) {
						day.weekdayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						day.dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					}

					// Removing the listener makes the sizing run only once.
					rowLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}

		@Override
		protected void setDate(Calendar date) {
			if (!isAdded() || date == null) {
				return;
			}

			// Rebinds only when the date changes. newWeekLabel is true on the first binding or
			// when date lies in another week, and it tells bindDay to reset the colors.
			if (weekStart == null || (!DateFormats.isSameDay(weekStart, date))) {
				boolean newWeekLabel = weekStart == null || !DateFormats.isSameWeek(weekStart, date);
				weekStart = (Calendar) date.clone();
				Calendar currentDay = Calendar.getInstance();

				currentDay.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), 0, 0, 0);
				currentDay.set(Calendar.MILLISECOND, 0);

				// Steps back from date at midnight until it leaves date's week, so currentDay ends
				// on the last day of the previous week. The loop below adds a day before each
				// bind, which fills cells 0 to 6 with the seven days of date's week.
				while (date.get(Calendar.WEEK_OF_YEAR) == currentDay.get(Calendar.WEEK_OF_YEAR)) {
					currentDay.add(Calendar.DAY_OF_MONTH, -1);
				}

				for (int i = 0; i < cells.length; i++) {
					currentDay.add(Calendar.DAY_OF_MONTH, 1);
					cells[i].bindDay(currentDay, newWeekLabel);

					// Records which cell holds currentDate for setActive and EventLoadTask.
					if (currentDate.get(Calendar.WEEK_OF_YEAR) == currentDay.get(Calendar.WEEK_OF_YEAR) && DateFormats.isSameDay(currentDate, currentDay)) {
						selectedIndex = i;
					}
				}
			}
		}

		@Override
		protected void setActive(boolean isSelected) {
			if (!isAdded()) {
				return;
			}

			DayCell cell;
			for (int i = 0; i < cells.length; i++) {
				// Only the selectedIndex cell is activated, and only when the row itself is
				// selected; all other cells are cleared.
				final boolean cellSelected = isSelected && i == selectedIndex;
				cell = cells[i];
				cell.applyState(cellSelected);
			}
		}
	}

	@Override
	protected void showDate(long date) {
		Calendar newSelectedDate = Calendar.getInstance();
		newSelectedDate.setTimeInMillis(date);

		if (!DateFormats.isSameDay(newSelectedDate, currentDate)) {
			currentDate.setTimeInMillis(date);
			scrollPage(0);
		}
	}

	/**
	 * Recolors one WeekRow's cells by busy days. The constructor runs on the thread that creates
	 * the task and resets the list for currentDate. doInBackground builds a color array, and
	 * onPostExecute copies it into the cells and repaints them.
	 */
	private class EventLoadTask extends AsyncTask<Integer, Void, Void> {

		private int[] loadedColorIds;
		private int loadedTabIndex;

		private EventLoadTask() {
			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);
			}

			// Points the adapter at the new day and returns the list to the top before loading.
			eventAdapter.setDay(currentDate);
			listView.scrollTo(0, 0);
		}

		@Override
		protected Void doInBackground(Integer... tabIndex) {
			Calendar weekStart = Calendar.getInstance();
			weekStart.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), 0, 0, 0);
			weekStart.set(Calendar.MILLISECOND, 0);
			// Midnight of currentDate minus its cell index gives the row's first day. Example: a
			// Thursday in cell 3 gives the Monday of that week.
			weekStart.add(Calendar.DAY_OF_WEEK, -selectedIndex);

			// The array starts from the cells' current colorRes. markBusyDays receives it with
			// weekStart, and whatever it leaves in the array is copied back to the cells.
			int[] weekDayColorIds = new int[7];
			for (int i = 0; i < 7; i++) {
				weekDayColorIds[i] = ((WeekRow) pages[tabIndex[0].intValue()]).cells[i].colorRes;
			}

			CalendarQuery.markBusyDays(weekDayColorIds, weekStart, getActivity());

			// Kept in fields because onPostExecute receives no result.
			loadedColorIds = weekDayColorIds;
			loadedTabIndex = tabIndex[0].intValue();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask calls onPostExecute only for tasks that were not cancelled, so a
			// superseded load never writes colors.
			for (int i = 0; i < loadedColorIds.length; i++) {
				((WeekRow) pages[loadedTabIndex]).cells[i].colorRes = loadedColorIds[i];
			}
			applyLoaded(result);
		}

		protected void applyLoaded(Void result) {
			if (isAdded()) {
				// Highlights the page now in front, unless the swiper is still animating.
				pages[swiper.getIndex()].setActive(!swiper.isAnimating());
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public void onSwipeStarted() {
		// A swipe clears the highlight of the page being left.
		pages[swiper.getIndex()].setActive(false);
	}
}
