/*
 * Shows one month as a grid of six week rows of seven day cells, highlights a selected day and
 * offers buttons to page between months. Three MonthPage pages behind the inherited swiper are
 * bound by setDate, which finds the date of the first cell and fills each DayRow. scrollPage moves
 * currentDate by one month, reloads the adjacent pages and starts a MonthStateTask. That task
 * recolors the 42 cells of one page by busy days in the background. It then calls setActive, which
 * paints the colors and activates the cell of selectedDate. selectedDate is the picked day;
 * currentDate is the month on display.
 */
package com.bosch.myspin.virtualapps.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import android.support.v4.content.res.ResourcesCompat;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.virtualapps.common.ui.ViewSwiper;
import com.bosch.myspin.virtualapps.calendar.data.CalendarQuery;
import com.bosch.myspin.virtualapps.calendar.data.DateFormats;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class MonthFragment extends CalendarPagerFragment implements View.OnClickListener {

	private static final int[] ROW_IDS = { R.id.weekRow1, R.id.weekRow2, R.id.weekRow3,
			R.id.weekRow4, R.id.weekRow5, R.id.weekRow6 };
	private static final int[] HEADER_IDS = { R.id.weekdayHeader1, R.id.weekdayHeader2, R.id.weekdayHeader3, R.id.weekdayHeader4, R.id.weekdayHeader5, R.id.weekdayHeader6,
			R.id.weekdayHeader7 };

	/**
	 * The picked day, read from and saved to the arguments; it stays put while currentDate moves
	 * to other months.
	 */
	private Calendar selectedDate = Calendar.getInstance();

	private MonthStateTask loadTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_month, container, false);

		swiper = (ViewSwiper) rootView.findViewById(R.id.monthSwiper);
		selectedDate.setTimeInMillis(getArguments().getLong("com.bosch.myspin.calendar.DATE", selectedDate.getTimeInMillis()));

		currentDate.setTimeInMillis(selectedDate.getTimeInMillis());
		for (int i = 0; i < 3; i++) {
			pages[i] = new MonthPage(rootView, tabViewIds[i]);
		}

		Locale locale = Locale.getDefault();
		int firstDayOfWeek = selectedDate.getFirstDayOfWeek();
		String[] dayNames = getResources().getStringArray(R.array.weekdayNames);
		ScreenHelper.getRowCount();
		// Header i shows the name at (firstDayOfWeek - 1 + i) % 7, so the first column is the
		// locale's first day of the week; with Monday (2) the last header wraps to index 0.
		for (int i = 0; i < 7; i++) {
			String dayOfWeek = dayNames[(firstDayOfWeek - 1 + i) % 7].toUpperCase(locale);
			((TextView) rootView.findViewById(HEADER_IDS[i])).setText(dayOfWeek);
		}

		rootView.findViewById(R.id.monthPrevious).setOnClickListener(this);
		rootView.findViewById(R.id.monthNext).setOnClickListener(this);

		// Direction 0 loads the pages and colors for the starting month without moving it.
		scrollPage(0);
		return rootView;
	}

	@Override
	protected void scrollPage(int scrollPages) {
		final int direction = Integer.signum(scrollPages);

		// Only the sign is used, so one call moves at most one month.
		currentDate.add(Calendar.MONTH, direction);
		loadAdjacentPages(direction != 1, direction != -1, Calendar.MONTH);

		loadTask = (MonthStateTask) new MonthStateTask().execute(swiper.getIndex());

		if (actionCallback != null) {
			actionCallback.onPageSelected(1);
		}
	}

	@Override
	protected void showDate(long date) {
		if (selectedDate == null || currentDate == null) {
			return;
		}

		Calendar newSelectedDate = Calendar.getInstance();
		newSelectedDate.setTimeInMillis(date);

		// Acts when another day is picked, or when the display has left the picked day's month, so
		// showing the same date again brings its month back.
		if (!DateFormats.isSameDay(newSelectedDate, selectedDate) || !DateFormats.isSameMonth(currentDate, newSelectedDate)) {
			selectedDate = newSelectedDate;
			getArguments().putLong("com.bosch.myspin.calendar.DATE", newSelectedDate.getTimeInMillis());
			currentDate.setTimeInMillis(date);
			scrollPage(0);
		}
	}

	/**
	 * Returns the live field, not a copy, so changes made through it move the displayed month.
	 */
	Calendar getDisplayCalendar() {
		return currentDate;
	}

	private class MonthStateTask extends AsyncTask<Integer, Void, Integer> {

		private MonthStateTask() {
			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);
			}
		}

		@Override
		protected Integer doInBackground(Integer... tabIndex) {
			DayRow[] rows = ((MonthPage) pages[tabIndex[0]]).rows;
			// The page's weekStart is the date of the grid's first cell, which may lie in the
			// previous month.
			Calendar monthStart = (Calendar) ((MonthPage) pages[tabIndex[0]]).weekStart.clone();

			// 42 = 6 rows x 7 days, stored row by row; row i occupies indices i*7 to i*7+6.
			int[] weekDayColorIds = new int[42];
			for (int i = 0; i < 6; i++) {
				System.arraycopy(rows[i].dayColors, 0, weekDayColorIds, i * 7, 7);
			}

			CalendarQuery.markBusyDays(weekDayColorIds, monthStart, getActivity());

			// The colors are written back here on the background thread, and none are written once
			// the task is cancelled; painting happens in onPostExecute.
			for (int i = 0; i < 6 && !isCancelled(); i++) {
				((MonthPage) pages[tabIndex[0]]).rows[i].dayColors = Arrays.copyOfRange(weekDayColorIds, i * 7, i * 7 + 7);
			}

			// Returns the tab index so onPostExecute knows which page to repaint.
			return tabIndex[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			applyResult(result);
		}

		protected void applyResult(Integer result) {
			if (isAdded()) {
				// The highlight is shown only while the displayed month contains selectedDate.
				pages[result.intValue()].setActive(DateFormats.isSameMonth(currentDate, selectedDate));
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View clickView) {
		if (clickView.getId() == R.id.monthPrevious) {
			swiper.moveBackward();
			swiper.startScrollTask();

		} else if (clickView.getId() == R.id.monthNext) {
			swiper.moveForward();
			swiper.startScrollTask();

		} else {
			Object date = clickView.getTag();

			// A tap on a day reports that date and then calls onPreviousClicked on the host.
			if (actionCallback != null && date instanceof Long) {
				actionCallback.onDateChanged(((Long) date).longValue());
				actionCallback.onPreviousClicked();
			}
		}
	}

	@Override
	public void onSwipeStarted() {
		// do nothing
	}

	private class DayRow {
		private TextView[] dayViews;
		private int[] dayColors;

		private DayRow(View parent, int rowId) {
			dayViews = new TextView[7];
			dayColors = new int[7];
			View dayRow = parent.findViewById(rowId);

			for (int i = 0; i < 7; i++) {
				dayViews[i] = (TextView) dayRow.findViewById(menuViewIds[i]);
				dayViews[i].setOnClickListener(MonthFragment.this);
			}
		}

		/**
		 * position is the column to activate; values outside 0-6, such as those
		 * MonthPage.setActive passes to the other rows, activate nothing.
		 */
		private void applyHighlight(int position) {
			for (int i = 0; i < 7; i++) {
				dayViews[i].setActivated(i == position);
				dayViews[i].setTextColor(ResourcesCompat.getColor(getResources(), dayColors[i], null));
			}
		}

		private void fillDays(Calendar weekStart, Calendar monthDate) {
			Calendar date = (Calendar) weekStart.clone();
			Calendar today = Calendar.getInstance();
			NumberFormat format = NumberFormat.getInstance();
			for (int i = 0; i < 7; i++) {
				dayViews[i].setText(format.format(date.get(Calendar.DAY_OF_MONTH)));
				dayViews[i].setTag(Long.valueOf(date.getTimeInMillis()));

				// Days of other months get otherMonthText; inside the month, today gets todayText
				// and every other day gets dayText.
				if (DateFormats.isSameMonth(date, monthDate)) {
					if (DateFormats.isSameDay(date, today)) {
						dayColors[i] = R.color.todayText;
					} else {
						dayColors[i] = R.color.dayText;
					}
				} else {
					dayColors[i] = R.color.otherMonthText;
				}
				dayViews[i].setTextColor(ResourcesCompat.getColor(getResources(), dayColors[i], null));

				// Advances only the clone, so the caller's weekStart is not changed.
				date.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
	}

	private class MonthPage extends DayPage {
		private LinearLayout rowLayout;
		private DayRow[] rows;
		private Calendar weekStart;

		private MonthPage(View parent, int layoutId) {
			rows = new DayRow[6];
			rowLayout = (LinearLayout) parent.findViewById(layoutId);

			for (int i = 0; i < 6; i++) {
				rows[i] = new DayRow(rowLayout, ROW_IDS[i]);
			}
		}

		@Override
		protected void setActive(boolean isActive) {
			if (!isAdded()) {
				return;
			}

			// One week after weekStart is the first day of the second row, which lies in the
			// displayed month because the first row holds the 1st.
			Calendar lastWeekSunday = (Calendar) weekStart.clone();
			lastWeekSunday.add(Calendar.WEEK_OF_YEAR, 1);
			int selectedDay = -1;
			if (isActive && DateFormats.isSameWeek(currentDate, selectedDate)) {
				// Example, in a non-leap year: weekStart 27 Feb gives 6 Mar, and selected 15 Mar
				// gives 7 + 15 - 6 = 16, which is row 2, column 2. -1 activates nothing.
				selectedDay = 7 + selectedDate.get(Calendar.DATE) - lastWeekSunday.get(Calendar.DATE);
			}

			for (int i = 0; i < 6; i++) {
				// Each row receives the index minus its own offset, so only the row that holds
				// selectedDay sees a column in 0-6.
				rows[i].applyHighlight(selectedDay - i * 7);
			}
		}

		@Override
		protected void setDate(Calendar date) {
			if (!isAdded()) {
				return;
			}

			Calendar monthFirst = Calendar.getInstance();
			monthFirst.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1, 0, 0, 0);
			monthFirst.set(Calendar.MILLISECOND, 0);
			monthFirst.getTimeInMillis();// forces the calendar fields to be recomputed

			// Aims for the first day of the week holding the 1st; the loop below steps back a week
			// while the result is still inside the month but not the 1st.
			monthFirst.set(Calendar.DAY_OF_WEEK, monthFirst.getFirstDayOfWeek());

			while (date.get(Calendar.MONTH) == monthFirst.get(Calendar.MONTH) && monthFirst.get(Calendar.DAY_OF_MONTH) != 1) {
				monthFirst.add(Calendar.WEEK_OF_YEAR, -1);
			}

			// Rows are refilled only when the first cell's date changes, and fillDays resets
			// dayColors, so colors from MonthStateTask survive while the same month stays bound.
			if (weekStart == null || !DateFormats.isSameDay(weekStart, monthFirst)) {
				weekStart = (Calendar) monthFirst.clone();
				for (int i = 0; i < 6; i++) {
					rows[i].fillDays(monthFirst, date);
					// Each row starts one week after the previous one, so the grid covers 42
					// consecutive days.
					monthFirst.add(Calendar.WEEK_OF_YEAR, 1);
				}
			}
		}
	}
}
