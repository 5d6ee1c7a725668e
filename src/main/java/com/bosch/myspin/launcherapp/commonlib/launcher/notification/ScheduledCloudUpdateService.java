/*
 * Runs a set of background cloud-update tasks on a repeating alarm. Callers add tasks to a
 * process-wide static map with registerTask. scheduleCloudUpdates then arms an inexact repeating
 * alarm that starts this service, and it also starts the service once right away. Each start
 * attaches the service as context to every registered task and runs each task on its own new
 * thread, so a slow task can overlap its next run.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.bosch.myspin.common.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ScheduledCloudUpdateService extends Service {

    /**
     * Subclasses implement run(). The context and updateNotifier fields stay null until the
     * service attaches the task, which happens just before each run.
     */
    public static abstract class CloudUpdateTask implements Runnable {

        protected Context context;

        protected UpdateNotifier updateNotifier;

        private void attach(Context context) {
            this.context = context;
            this.updateNotifier = new UpdateNotifier(this.context);
        }
    }

    private static final String ACTION_SERVICE_INIT =
            "com.bosch.myspin.launcherapp.commonlib.launcher.notification.ACTION_INIT_CLOUD_UPDATE_SERVICE";

    /**
     * Keyed by task id and shared across the whole process. A task registered after a start runs
     * only from the next start onward.
     */
    private static Map<Integer, CloudUpdateTask> cloudUpdateTasks = new HashMap<Integer, CloudUpdateTask>();

    protected UpdateNotifier notifier;

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new UpdateNotifier(this);
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        for (CloudUpdateTask cloudUpdateTask : cloudUpdateTasks.values()) {
            // Each attach builds a new UpdateNotifier bound to the service instance that is
            // starting the task now.
            cloudUpdateTask.attach(this);
            (new Thread(cloudUpdateTask)).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    public static void scheduleCloudUpdates(final Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time. Calling
        // this again therefore replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, ScheduledCloudUpdateService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        long alarmStartMillis = SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR; // check every hour
        long alarmIntervalMillis = AlarmManager.INTERVAL_HOUR;
        // Example: normally the first alarm comes one hour from now and then about hourly. With
        // the short interval the start offset drops to zero and the period becomes 3,600,000 / 60
        // = 60,000 ms.
        if (AppConfig.getInstance(context).isShortUpdateIntervalEnabled()) {
            // start right away with a short interval
            alarmStartMillis -= AlarmManager.INTERVAL_HOUR;
            alarmIntervalMillis = AlarmManager.INTERVAL_HOUR / 60; // check every minute
        }

        alarmManager.setInexactRepeating(SystemClock.ELAPSED_REALTIME_WAKEUP,
                alarmStartMillis,
                alarmIntervalMillis,
                pendingIntent);

        // having set the alarm, also start the service immediately
        Intent i = new Intent(context, ScheduledCloudUpdateService.class);
        i.setAction(ACTION_SERVICE_INIT);
        context.startService(i);
    }

    public static void registerTask(final int id, final CloudUpdateTask cloudUpdateTask) {
        // The first task registered under an id wins, and later registrations with the same id are
        // ignored.
        if (!cloudUpdateTasks.containsKey(id)) {
            cloudUpdateTasks.put(id, cloudUpdateTask);
        }

    }
}
