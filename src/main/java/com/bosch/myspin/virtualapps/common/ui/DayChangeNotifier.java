package com.bosch.myspin.virtualapps.common.ui;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * Helps checking for day changes, i.e. system date day changes.
 * </p>
 */
public class DayChangeNotifier {

    private static DayChangeNotifier instance;
    private final ArrayList<DayChangeListener> listeners = new ArrayList<>();
    private Timer timer;
    private Calendar lastUpdated;

    private DayChangeNotifier() {
    }

    /**
     * <p>
     * Get a {@link DayChangeNotifier} <b>singleton</b> instance.
     * </p>
     *
     * @return the day change notifier of the application
     */
    public static DayChangeNotifier getInstance() {
        // The instance is created on first use.
        if (instance == null) {
            instance = new DayChangeNotifier();
        }
        return instance;
    }

    /**
     * Only the calendar date fields are compared. The time of day is ignored.
     */
    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
                a.get(Calendar.MONTH) == b.get(Calendar.MONTH) &&
                a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
    }

    private void scheduleNextReset() {
        Calendar nextReset = Calendar.getInstance();
        // The target is the next midnight plus 100 ms, so the run falls just after the day
        // boundary. Called at 14:30, it fires at 00:00:00.100 the next day.
        nextReset.add(Calendar.DAY_OF_MONTH, 1);
        nextReset.set(Calendar.HOUR_OF_DAY, 0);
        nextReset.set(Calendar.MINUTE, 0);
        nextReset.set(Calendar.SECOND, 0);
        nextReset.set(Calendar.MILLISECOND, 100);

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                notifyListeners();
            }
        };

        // Cancelling the previous timer keeps exactly one pending notification. Each Timer runs
        // its own thread.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        // The task runs on the timer's background thread, so listeners are not called on the UI
        // thread.
        timer.schedule(task, nextReset.getTime());
    }

    /**
     * <p>
     * Add a {@link DayChangeListener} to the list of listeners managed by this {@link DayChangeNotifier}.
     * </p>
     * <p>
     * If the day has changed since the last removal of a listener, all listeners, including the new one, are
     * notified.
     * </p>
     * <p>
     * Only one scheduled day change event will be maintained, since only one timer will be used at a time.
     * </p>
     *
     * @param listener an object which wants to be notified when the day changes
     */
    public void addListener(DayChangeListener listener) {
        // Duplicates are accepted. A listener added twice is notified twice.
        listeners.add(listener);

        // lastUpdated is only set by removeListener. Before any removal, adding a listener just
        // reschedules.
        if (lastUpdated != null && !isSameDay(lastUpdated, Calendar.getInstance())) {
            notifyListeners();
        } else {
            scheduleNextReset();
        }
    }

    /**
     * <p>
     * Remove a {@link DayChangeListener} from the list of listeners managed by this {@link DayChangeNotifier}.
     * </p>
     *
     * @param listener an object which wants to be notified when the day changes
     * @return <code>true</code>if the listener was actually removed, <code>false</code> otherwise.
     */
    public boolean removeListener(DayChangeListener listener) {
        // The time is recorded even when the listener was not in the list.
        lastUpdated = Calendar.getInstance();
        return listeners.remove(listener);
    }

    private void notifyListeners() {
        for (DayChangeListener listener : listeners) {
            // Null entries are kept in the list but skipped here.
            if (listener != null) {
                listener.onDayChanged();
            }
        }
        // After every notification, the next midnight is scheduled.
        scheduleNextReset();
    }

    /**
     * <p>
     * Calendar days can change. Classes wanting to display day dependent information should
     * implement this interface and register with {@link #addListener(DayChangeListener)} if they want to be notified
     * upon potential changes.
     * </p>
     */
    public interface DayChangeListener {

        /**
         * <p>
         * The system date's day has changed.
         * </p>
         * <p>
         * If this method is called, either the timer reached the start of a new day, or a listener was added on
         * another day than the last removal of a listener,
         * so objects which manage day dependent views should consider reloading their view.
         * </p>
         */
        void onDayChanged();
    }
}
