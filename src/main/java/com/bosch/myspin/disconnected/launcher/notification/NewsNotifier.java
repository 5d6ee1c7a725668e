package com.bosch.myspin.disconnected.launcher.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bosch.myspin.launcherapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class shows a notification on the driver's phone for some news.
 */
public class NewsNotifier {

    /**
     * Contains all notification ids that are shown
     */
    private static final ArrayList<Integer> shownIds = new ArrayList<>();

    /**
     * App's context
     */
    private Context context;

    /**
     * Creates a new instance of this notifier
     *
     * @param context application's context
     */
    public NewsNotifier(Context context) {
        this.context = context;
    }

    /**
     * Shows some news alert to the driver with the passed action that is executed when clicking on the news alert
     *
     * @param action the intent action that should be executed when the news are accepted/clicked
     */
    public final void showNews(final String action, final int id, final List<String> lines) {
        // The summary string serves as both the content text and the inbox summary.
        final String title = context.getResources().getString(R.string.newsTitle);
        final String summary = context.getResources().getString(R.string.newsSummary);

        NewsNotificationData data = new NewsNotificationData("myspin_notification_channel_news", title, summary, action, lines, summary);
        postNotification(context, id, data);
    }

    /**
     * Posts a notification in the notification bar based on the passed data.
     *
     * @param context the application's context.
     * @param data    data that will be used for the visualization of the notification
     */
    private void postNotification(Context context, final int id, final NewsNotificationData data) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, data.getChannelId());
        mBuilder.setSmallIcon(data.getIcon());
        mBuilder.setColor(context.getResources().getColor(data.getColor()));
        mBuilder.setContentTitle((CharSequence) data.getTitle());
        mBuilder.setContentText(data.getContentText());
        mBuilder.setContentInfo(data.getContentInfo());

        if (data.getGroup() != null && !data.getGroup().isEmpty()) {
            mBuilder.setGroup(data.getGroup());
        }

        // A target class wins over an action. With neither, tapping the notification opens
        // nothing.
        if (data.getTargetClass() != null) {
            mBuilder.setContentIntent(createContentIntent(context, data.getTargetClass()));
        } else if (data.getAction() != null) {
            Intent notificationIntent = new Intent(data.getAction());
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);
        }

        //Add the inbox style if there are lines to show
        if (data.getLines() != null && data.getLines().size() > 0) {
            mBuilder.setStyle(createInboxStyle(data));
        }

        mBuilder.setDefaults(Notification.DEFAULT_ALL);

        final Notification notification = mBuilder.build();

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(id, notification);

        // Ids gather across all instances because the list is static. The same id can appear twice
        // when reposted, and cancelling it twice is harmless.
        shownIds.add(id);
    }

    private PendingIntent createContentIntent(Context context, Class<?> targetActivity) {
        Intent notificationIntent = new Intent(context, targetActivity);
        // The parent stack gives the opened activity back navigation. FLAG_CANCEL_CURRENT replaces
        // any earlier PendingIntent with request code 0.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(targetActivity);
        stackBuilder.addNextIntent(notificationIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates a change log notification style.
     *
     * @param data the data
     * @return the Change Log style
     */
    private NotificationCompat.InboxStyle createInboxStyle(NewsNotificationData data) {

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        if (data.getBigText() != null) {
            inboxStyle.setBigContentTitle(data.getBigText());
        }

        inboxStyle.setSummaryText(data.getSummary());

        // Each string becomes one row of the inbox view.
        for (String l : data.getLines()) {
            inboxStyle.addLine(l);
        }

        return inboxStyle;
    }

    /**
     * Cancels all notifications that are shown from this notifier.
     */
    public final void cancelAll() {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer id : shownIds) {
            notificationManager.cancel(id);
        }

        // Clearing also forgets ids of notifications the user already dismissed or tapped away.
        shownIds.clear();
    }
}
