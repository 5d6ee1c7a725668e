/*
 * Tests ScheduledCloudUpdateService and NewsNotifier. scheduleCloudUpdate must leave one periodic
 * hourly job. Starting the job must run the registered CloudUpdateTasks in id order and then
 * finish without asking for a reschedule. RecordingTask appends its name to the static runs list
 * and marks any run where the service had not set context and notifier. This way both order and
 * initialisation show up in one list.
 */
package com.bosch.myspin.disconnected.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudUpdateJobNewsTest {

    /**
     * Synchronized because tasks may append from a thread other than the test thread that reads
     * the list.
     */
    private static final List<String> runs = Collections.synchronizedList(new ArrayList<String>());

    /** Records its run; the service must have given it a context and a notifier first. */
    private static class RecordingTask extends ScheduledCloudUpdateService.CloudUpdateTask {
        private final String name;

        RecordingTask(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            // context and notifier are fields inherited from CloudUpdateTask; the suffix marks a
            // run where the service had not set them.
            runs.add(name + (context != null && notifier != null ? "" : "-uninitialised"));
        }
    }

    @Test
    public void hourlyJobIsScheduledOnceUnderItsFixedId() {
        Context context = RuntimeEnvironment.getApplication();
        ScheduledCloudUpdateService.scheduleCloudUpdate(context);
        // Scheduling twice must still leave exactly one pending job under the same id.
        ScheduledCloudUpdateService.scheduleCloudUpdate(context);

        List<JobInfo> jobs = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(49148, job.getId());
        assertTrue(job.isPeriodic());
        // 60 * 60 * 1000 = 3,600,000 ms, one hour between runs, and the job may run on any
        // network.
        assertEquals(60 * 60 * 1000L, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(ScheduledCloudUpdateService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void jobRunsRegisteredTasksInIdOrderThenFinishes() throws Exception {
        runs.clear();
        // only this test's tasks (the task list outlives earlier tests in this process)
        org.robolectric.util.ReflectionHelpers.setStaticField(ScheduledCloudUpdateService.class, "tasks",
                new android.util.SparseArray<ScheduledCloudUpdateService.CloudUpdateTask>());
        // Id 20 is registered before id 10. SparseArray keeps its keys sorted, so running in key
        // order yields "first" before "second" whatever the registration order.
        ScheduledCloudUpdateService.registerTask(20, new RecordingTask("second"));
        ScheduledCloudUpdateService.registerTask(10, new RecordingTask("replaced"));
        // The same id replaces the earlier task.
        ScheduledCloudUpdateService.registerTask(10, new RecordingTask("first"));

        ScheduledCloudUpdateService service = Robolectric.buildService(ScheduledCloudUpdateService.class).create().get();
        // true tells the job system the work continues after onStartJob returns, so the test waits
        // for jobFinished; null parameters are enough here.
        assertTrue(service.onStartJob(null));

        ShadowJobService shadow = shadowOf(service);
        long deadline = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s without idling the looper; the job must finish on its own.
        while (!shadow.getIsJobFinished() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertTrue(shadow.getIsJobFinished());
        // The job must finish without asking for a reschedule.
        assertFalse(shadow.getIsRescheduleNeeded());
        // "replaced" must be absent, the other two in id order, and neither may carry the
        // uninitialised suffix.
        assertEquals(Arrays.asList("first", "second"), runs);
    }

    @Test
    public void newsNotifierPostsOnNewsChannelAndOpensTheNewsAction() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Arguments are the action the content intent opens, the notification id, and the
        // headlines listed one per line.
        new NewsNotifier(context).showNews("com.bosch.myspin.launcherapp.LAUNCHER_NEWS", 1452319,
                Arrays.asList("Headline one", "Headline two"));

        Notification n = shadowOf(nm).getNotification(1452319);
        assertNotNull(n);
        assertEquals("myspin_notification_channel_news", n.getChannelId());
        assertEquals("New news", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
        // Headlines keep their order: the second one is the second line.
        assertEquals("Headline two", lines[1].toString());
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.bosch.myspin.launcherapp.LAUNCHER_NEWS", opened.getAction());
        // The content intent must start an activity, not send a broadcast.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());

        new NewsNotifier(context).cancelAll();
        // cancelAll must leave no notification of the app.
        assertEquals(0, shadowOf(nm).size());
    }
}
