package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.VehicleUtil;

import java.util.ArrayList;

/**
 * This notification provider shows a notification on the driver's smart phone to indicate where the vehicle was left.
 */
public class VehicleNotifier {


    /**
     * Ids of vehicle notifications currently shown. The list is static, so it is shared by all
     * callers for the life of the process.
     */
    private static ArrayList<Integer> notificationIds = new ArrayList<>();

    /**
     * Posts or refreshes the vehicle finder notification if the driver enabled it. With
     * ignoreCreate true it only refreshes one already shown, alerting with lights only; otherwise
     * it creates it with all default alerts.
     */
    public static void sendNotification(final Context context, boolean ignoreCreate) {
        final AppPreferences appPreferences = AppPreferences.getInstance(context);

        if (appPreferences.isVehicleNotification()) {        // Does the driver want a message
            // A notification auto-cancelled by a tap sends no delete broadcast, so its id is
            // dropped here when it is no longer shown.
            if (ignoreCreate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isVehicleNotificationShown(context)) {
                removeId(-1060454374);
                return;
            }
            if (!notificationIds.contains(-1060454374)) {


                // In update-only mode a notification that is not shown, never posted or swiped
                // away, is not brought back.
                if(ignoreCreate){
                    return;
                }
                // This id must match the one given to notify and removeId so the delete broadcast
                // clears the entry.
                notificationIds.add(-1060454374);
            }

            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "myspin_notification_channel_vehicle_finder");
            Intent goToVehicleFinder = new Intent("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER");               //This intent will redirect to VehicleFinder when clicked
            // Request codes 300, 200 and 100 keep the three activity PendingIntents apart. They
            // share one action and differ only in extras, which PendingIntent matching ignores, so
            // equal codes would let FLAG_UPDATE_CURRENT overwrite each other's extras.
            PendingIntent pendingLaunchVF = PendingIntent.getActivity(context, 300, goToVehicleFinder, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingLaunchVF)                                                  //Assign the intent
                    .setSmallIcon(R.drawable.notification_icon)                                     //Display a suitable icon
                    .setContentTitle((CharSequence) context.getString(R.string.vehicleFinderNotificationTitle))  //Display text
                    .setAutoCancel(true)
                    .addAction(createTakeNotesAction(context))                                      //Add an action button hook to display next activity (TakeVehicleNotes)
                    .setPriority(0)
                    .setOngoing(false)
                    .setDeleteIntent(createDeleteIntent(context));                                   //Add an action to remove the message if it is deleted


            // Whitespace-only notes count as no notes.
            final boolean hasNotes = !appPreferences.getVehicleFinderNotes().trim().isEmpty();
            final boolean hasPicture = appPreferences.isVehicleFinderPositionHasPicture();
            notificationBuilder.setContentText(buildNotificationText(context, hasNotes, hasPicture));

            // Updates only flash the light. A new notification also plays sound and vibrates.
            if(ignoreCreate){
                notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
            }else{
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            }

            // Without camera permission the take-picture button is left out and a toast tells the
            // driver why.
            int requestPermissions = ActivityCompat.checkSelfPermission(context, "android.permission.CAMERA");             //Test for permissions

            if (requestPermissions == PackageManager.PERMISSION_GRANTED) {
                notificationBuilder.addAction(createTakePictureAction(context));                    //Add an action to take a picture (TakeVehiclePicture) if available
            }else{
                //The toast has to be shown on the main thread
                Handler toastHandler = new Handler(Looper.getMainLooper());
                final Context contextToast = context;
                toastHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(contextToast, R.string.cameraPermissionMissing, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if(appPreferences.isVehicleFinderPositionHasPicture()){
                // A picture flagged in preferences may still fail to load. The notification then
                // goes without the big-picture style.
                final Bitmap vehiclePicture = VehicleUtil.loadVehiclePicture(context);              //Returns the picture if one is attached
                if(vehiclePicture != null){
                    NotificationCompat.BigPictureStyle NotificationStyleBigPicture = new NotificationCompat.BigPictureStyle();
                    NotificationStyleBigPicture.bigPicture(vehiclePicture);
                    notificationBuilder.setStyle(NotificationStyleBigPicture);
                }
            }

            // Posting again with the same id replaces the shown notification instead of adding
            // another.
            notificationManager.notify(-1060454374, notificationBuilder.build());                                  //Finally send off the message
        }
    }

    /**
     * Takes Integer so List.remove(Object) removes the value. An int argument would select
     * remove(int) and treat it as an index.
     */
    static boolean removeId(Integer id) {
        return notificationIds.remove(id);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isVehicleNotificationShown(final Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (shown.getId() == -1060454374) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the notifications text from booleans, dynamically chooses message and handles the notifications states
     *
     * @param context    used to access string resources
     * @param hasNotes   Boolean indicating if the parked location has any notes
     * @param hasPicture Boolean indicating if the parked location has a picture
     * @return String containing the notification text
     */
    private static String buildNotificationText(final Context context, final boolean hasNotes, final boolean hasPicture) {
        // Notes and picture texts are joined by a newline, and trim drops the trailing one when
        // only notes exist. With neither, the default text is used.
        String NotificationMessage = "";
        if (hasNotes) {
            NotificationMessage += context.getString(R.string.vehicleFinderHasNotes) + "\n";
        }
        if (hasPicture) {
            NotificationMessage += context.getString(R.string.vehicleFinderHasPicture);
        }
        return (NotificationMessage.isEmpty() ? context.getString(R.string.vehicleFinderDefaultText) : NotificationMessage).trim();
    }

    /**
     * Creates the pendingIntent required to be added to a notification, in this case - TakePicture
     *
     * @param context used to access string resource and create the message
     * @return an <code>NotificationCompat.Action</code> object containing the hooks for sending the TakePicture action when clicked
     */
    private static NotificationCompat.Action createTakePictureAction(final Context context) {
        Intent takeNotes = new Intent("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER");
        takeNotes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // This extra opens picture taking in the vehicle finder. Request code 200 keeps it
        // separate from the notes action.
        takeNotes.putExtra("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_PICTURE", true);
        PendingIntent pendingIntentTakeNotes = PendingIntent.getActivity(context, 200, takeNotes, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(R.drawable.notification_action_icon, context.getString(R.string.takePictureAction), pendingIntentTakeNotes).build();

    }

    /**
     * Creates the pendingIntent required to be added to a notification, in this case - TakeNotes
     *
     * @param context app context, needed to access string resource and generate the intent
     * @return an <code>NotificationCompat.Action</code> object containing the pendingIntent which can be given to <code>NotificationCompat.Builder</code>
     */
    private static NotificationCompat.Action createTakeNotesAction(final Context context) {
        Intent takeNotes = new Intent("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER");
        takeNotes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // This extra opens note taking in the vehicle finder. Request code 100 keeps it separate
        // from the picture action.
        takeNotes.putExtra("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_NOTES", true);
        PendingIntent pendingIntentTakeNotes = PendingIntent.getActivity(context, 100, takeNotes, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(R.drawable.notification_action_icon, context.getString(R.string.takeNotesAction), pendingIntentTakeNotes).build();
    }

    /**
     * Creates a PendingIntent that is used as the notification's delete intent; it sends a broadcast when the notification is deleted so we can clean it up
     *
     * @param context used to create the intent
     * @return usable <code>PendingIntent</code>
     */
    private static PendingIntent createDeleteIntent(final Context context) {
        // The explicit component sends the broadcast only to NotificationBroadcastReceiver. The
        // action must match the string checked there.
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction("com.bosch.myspin.VEHICLE_FINDER_DELETE_ACTION");


        // Code 100 is also used by the notes action, but broadcast and activity PendingIntents are
        // matched separately, so they do not collide.
        return PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
