package com.bosch.myspin.keyboardlib;

import android.content.ComponentName;

import java.util.List;

/**
 * Interface that describes the in-app task stack of the activity.
 */
interface ActivityTaskStore {

    /**
     * @return List of application{@link TaskEntry}
     */
    List<TaskEntry> getTasks();

    /**
     * Starts task
     *
     * @param componentName Activity component name
     */
    void startTask(ComponentName componentName);

    /**
     * Specific interface that related to task entry
     */
    interface TaskEntry {

        /**
         * Indicates whether a task has an action, related to correct activity perform
         *
         * @return {@code true} if task has correct action. in other cases return {@code false}
         */
        boolean hasCorrectAction();

        /**
         * Removes current task entry from in-app task stack
         */
        void remove();
    }

}
