package com.bosch.myspin.disconnected.launcher.notification;

import com.bosch.myspin.launcherapp.R;

import java.util.List;

/**
 * This class represents data that is required for the visualization of a news notification.
 */
class NewsNotificationData {

    /**
     * The action that should be triggered when the notification is clicked/touched.
     */
    private String action;

    /**
     * The target activity class that should be opened when the notification is clicked/touched.
     */
    private Class targetClass;

    /**
     * The channel id that is targeted by this notification
     */
    private String channelId;

    /**
     * The title text that will be used.
     */
    private String title;

    /**
     * The big text that will be used.
     */
    private String bigText;

    /**
     * The content text that will be used.
     */
    private String contentText;

    /**
     * The content info that will be used.
     */
    private String contentInfo;

    /**
     * The summary that will be used.
     */
    private String summary;

    /**
     * The group that should be used to group this notification.
     */
    private String group;

    /**
     * List of lines (strings) that will be shown in the notification.
     */
    private List<String> lines;

    /**
     * Resource ID for the icon that will be used.
     */
    private int icon = R.drawable.notification_icon;

    /**
     * Resource ID for the color that will be used for the icon.
     */
    private int color = R.color.notificationColor;

    /**
     * Each constructor delegates to the one with one fewer argument. Fields not passed keep their
     * defaults: null for strings and lists, and the fixed icon and color resources.
     */
    NewsNotificationData() {

    }

    NewsNotificationData(String channelId, String title) {
        this();
        this.channelId = channelId;
        this.title = title;
    }

    NewsNotificationData(String channelId, String title, String contentText) {
        this(channelId, title);
        this.contentText = contentText;
    }

    NewsNotificationData(String channelId, String title, String contentText, String action) {
        this(channelId, title, contentText);
        this.action = action;
    }

    NewsNotificationData(String channelId, String title, String contentText, String action, List<String> lines) {
        this(channelId, title, contentText, action);
        // The list is stored by reference, so later changes to it show in any notification built
        // from this object. Null is allowed and means no inbox style.
        this.lines = lines;
    }

    NewsNotificationData(String channelId, String title, String contentText, String action, List<String> lines, String summary) {
        this(channelId, title, contentText, action, lines);
        // This is the constructor NewsNotifier.showNews uses.
        this.summary = summary;
    }

    /**
     * @return the target activity class that should be opened when the notification is clicked/touched.
     */
    final Class getTargetClass() {
        return targetClass;
    }

    /**
     * @return the action
     */
    String getAction() {
        return action;
    }

    /**
     * @return the channelId
     */
    String getChannelId() {
        return channelId;
    }

    /**
     * @return the title
     */
    String getTitle() {
        return title;
    }

    /**
     * @return the bigText
     */
    String getBigText() {
        return bigText;
    }

    /**
     * @return the contentText
     */
    String getContentText() {
        return contentText;
    }

    /**
     * @return the contentInfo
     */
    String getContentInfo() {
        return contentInfo;
    }

    /**
     * @return the summary
     */
    String getSummary() {
        return summary;
    }

    /**
     * @return the group
     */
    String getGroup() {
        return group;
    }

    /**
     * @return the lines
     */
    List<String> getLines() {
        return lines;
    }

    /**
     * @return the icon
     */
    int getIcon() {
        return icon;
    }

    /**
     * @return the color
     */
    int getColor() {
        // Returns a resource id, not a color value. postNotification resolves it through the
        // resources.
        return color;
    }
}
