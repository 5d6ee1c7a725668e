package com.bosch.myspin.keyboardlib;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * The logic of prevention double relaunch of app activity in different tasks.
 */
public class ActivityTaskFeature {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.SDKMain;

    /**
     * Task store
     */
    ActivityTaskStore taskStore;

    /**
     * Specifies whether this feature is enabled or not
     */
    private boolean enabled;

    /**
     * Initializes the activity task feature.
     */
    public void init(Context context) {
        taskStore = new ActivityAppTaskController(context);
        enabled = true;
    }

    /**
     * Frees the activity task feature. I.e. disable it.
     */
    public void release() {
        // Clearing enabled along with the store keeps relaunchInMySpinTask from reaching the null
        // store after release.
        taskStore = null;
        enabled = false;
    }

    /**
     * Relaunch activity up from task store with same component name
     * <p>
     * Tasks with incorrect action are removed. The activity is started only if no task with correct action remains
     * and at least one task was removed.
     *
     * @param componentName Component name of activity to relaunch
     * @return boolean value indicates whether activity actually relaunched
     */
    public boolean relaunchInMySpinTask(ComponentName componentName) {
        boolean isRelaunched = false;
        DeepHmiLog.logDebug(logCategory, "ActivityTaskFeature/relaunchInMySpinTask called with: componentName = [" + componentName + "], enabled = ["
                + enabled + "]");
        // When disabled, no task is removed or started and false is returned.
        if (enabled) {
            List<ActivityTaskStore.TaskEntry> taskList = taskStore.getTasks();
            final int taskSize = taskList.size();
            boolean needToStartActivity = true;
            // With no tasks there is nothing to replace, so nothing is started.
            if (taskList.isEmpty()) {
                needToStartActivity = false;
                DeepHmiLog.logDebug(logCategory, "ActivityTaskFeature/relaunchInMySpinTask empty task list");
            } else if (taskSize == 1) {
                ActivityTaskStore.TaskEntry entry = taskList.get(0);
                if (entry.hasCorrectAction()) {
                    needToStartActivity = false;
                    DeepHmiLog.logDebug(logCategory, "ActivityTaskFeature/relaunchInMySpinTask exist one task with correct action");
                } else {
                    DeepHmiLog.logDebug(logCategory, "ActivityTaskFeature/relaunchInMySpinTask recreation - one task with incorrect action. Removed task: " + entry);
                    // A single task with the wrong action is removed and the activity is started
                    // afresh.
                    entry.remove();
                    needToStartActivity = true;
                }
            } else {
                // The loop does not stop at a task with the correct action, so every incorrect
                // task is still removed. For example, tasks [incorrect, correct, incorrect] lose
                // two entries but nothing is started.
                for (ActivityTaskStore.TaskEntry entry: taskList) {
                    if(!entry.hasCorrectAction()) {
                        DeepHmiLog.logDebug(logCategory, "ActivityTaskFeature/relaunchInMySpinTask removed task: " + entry);
                        entry.remove();
                        needToStartActivity = needToStartActivity && true;
                    } else {
                        needToStartActivity = false;
                    }
                }
                DeepHmiLog.logDebug(logCategory, "ActivityTaskFeature/relaunchInMySpinTask more than one task. " + (needToStartActivity ?
                        "All tasks with incorrect action. Will relaunch" : "Exist at least one task" +
                        "with correct action. Will not relaunch."));
            }
            // The return value is true exactly when startTask is called below.
            isRelaunched = needToStartActivity;
            if (needToStartActivity) {
                taskStore.startTask(componentName);
            }
        }
        return isRelaunched;
    }
}
