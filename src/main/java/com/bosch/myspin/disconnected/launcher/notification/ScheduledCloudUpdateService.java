package com.bosch.myspin.disconnected.launcher.notification;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Updates information (news) via the cloud when the JobService has been scheduled
 */
public class ScheduledCloudUpdateService extends JobService {

    /**
     * Shared by all service instances. registerTask with an existing id replaces the earlier task.
     */
    private static SparseArray<CloudUpdateTask> tasks = new SparseArray<>();
    private ExecutorService executor;

    @Override
    public boolean onStartJob(final JobParameters params) {

        // A run still going from an earlier start is interrupted before a new one begins.
        if(executor != null && !executor.isTerminated()){
            executor.shutdownNow();
        }

        // One thread runs the tasks one after another in ascending id order, then jobFinished, so
        // the job ends only after every task ran.
        executor = Executors.newSingleThreadExecutor();

        for(int i = 0; i < tasks.size(); i++){
            CloudUpdateTask updateTask = tasks.valueAt(i);
            updateTask.init(this);
            executor.execute(updateTask);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                jobFinished(params, false);
            }
        });
        // shutdown lets queued work finish but accepts no more. Returning true tells the system
        // the job goes on in the background.
        executor.shutdown();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        if(executor != null && !executor.isTerminated()){
            executor.shutdownNow();
        }
        // False means this interrupted run is not retried.
        return false;
    }

    /**
     * Schedules or reschedules a regular cloud update
     */
    public static void scheduleCloudUpdate(Context context){
        JobScheduler jScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName cName = new ComponentName(context, ScheduledCloudUpdateService.class.getName());
        // A fixed job id makes a repeat call replace the earlier job. The period is 3,600,000 ms.
        JobInfo jobInfo = new JobInfo.Builder(49148, cName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(60 * 60 * 1000) //Send a task once an hour
                .build();
        jScheduler.schedule(jobInfo);
    }

    public static void registerTask(int id, CloudUpdateTask task){
        tasks.put(id, task);
    }

    /**
     * Simple abstract class with some set up methods
     */
    public static abstract class CloudUpdateTask implements Runnable{
        protected NewsNotifier notifier; //Used to notify the user of news
        protected Context context;

        /**
         * Called before the task is executed
         * @param context Used to create the notifier
         */
        private void init(Context context){
            this.context = context;
            notifier = new NewsNotifier(this.context);
        }
    }
}
