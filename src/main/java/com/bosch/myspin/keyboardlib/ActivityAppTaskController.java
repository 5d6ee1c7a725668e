/*
 * Collects this app's own tasks from ActivityManager as TaskEntry wrappers and launches a
 * component in a new task using the action "com.bosch.myspin.action.MAIN". Each wrapper checks its
 * task's base intent for that same action, so tasks started through startTask match
 * hasCorrectAction, and remove finishes and drops the task.
 */
package com.bosch.myspin.keyboardlib;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * AppTask-based implementation of {@link ActivityTaskStore}.
 */
class ActivityAppTaskController implements ActivityTaskStore {

  private final Context context;
  private final ActivityManager activityManager;

  ActivityAppTaskController(Context context) {
    this.context = context;
    activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
  }

  @Override
  public List<TaskEntry> getTasks() {
    List<TaskEntry> tasks = new ArrayList<>();
    // getAppTasks lists only tasks belonging to the calling app; with none, an empty list is
    // returned.
    for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
      tasks.add(new AppTaskWrapper(task));
    }
    return tasks;
  }

  @Override
  public void startTask(ComponentName componentName) {
    Intent intent = new Intent("com.bosch.myspin.action.MAIN");
    intent.setComponent(componentName);
    // A new task is required because the context need not be an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent, null);
  }

  class AppTaskWrapper implements ActivityTaskStore.TaskEntry {

    final ActivityManager.AppTask appTask;

    AppTaskWrapper(ActivityManager.AppTask appTask) {
      this.appTask = appTask;
    }

    @Override
    public boolean hasCorrectAction() {
      // The literal is the receiver, so a base intent with a null action yields false instead of
      // throwing.
      return "com.bosch.myspin.action.MAIN".equalsIgnoreCase(appTask.getTaskInfo().baseIntent.getAction());
    }

    @Override
    public void remove() {
      appTask.finishAndRemoveTask();
    }

    @Override
    public String toString() {
      return appTask.getTaskInfo().taskDescription.toString();
    }
  }
}
