package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Logger;

/**
 * Broadcast Receiver that is invoked by a scheduled pending intent once its time is reached.
 *
 * It reads data received by the pending intent, builds a notification with that data and
 * creates the notification in the android system, unless the app is in the foreground.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * The specific ids attached to the extra that act as keys for the bundle data.
     * TITLE -> The notification title.
     * CONTENT -> The text of the notification.
     * ID -> The id of the particular notification pending intent. Note that this is an int and not a string.
     */
    public static String EXTRA_TITLE = "title";
    public static String EXTRA_CONTENT = "content";
    public static String EXTRA_ID = "ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Grab the data passed to this receiver.
        Logger.log("Received pending intent with context = "+context+" and intent = "+intent);
        // The 999 fallback only reaches the log below; the later reads of this extra fall back to
        // 0 instead.
        int ID = intent.getIntExtra(EXTRA_ID, 999);
        Logger.log("ID = "+ID);


        // Create the notification and add it to the notification manager of the android system.
        NotificationCompat.Builder b;
        // Masking with 0xfffffff keeps the low 28 bits of the clock, so the request code is always
        // non-negative and changes every millisecond.
        int requestID = (int) (System.currentTimeMillis() & 0xfffffff); //Request id derived from the current time
        Logger.log("ExtensionManager.isAppInForeground = "+ExtensionManager.isInForeground);
        // This is a static flag read at delivery time. While the game is in front, no notification
        // is posted, but the toast below still shows.
        if(!ExtensionManager.isInForeground){ //Show a new notification only if game is not in foreground.
            //Get android notification manager.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            //Create the notification channel on Android O and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The id "default" must match the channel id passed to the builder below. Creating
                // a channel that already exists does not add a second one, so this runs on every
                // delivery.
                NotificationChannel channel = new NotificationChannel("default", "RENDERED_IDEAS", importance);
                channel.setDescription("RENDERED_IDEAS_NOTIFICATION");
                notificationManager.createNotificationChannel(channel);
            }


            b = new NotificationCompat.Builder(context, "default");
            b.setContentTitle(intent.getStringExtra(EXTRA_TITLE)); //Set the title of the notification.
            b.setColor(Color.GRAY);
            b.setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra(EXTRA_CONTENT))); //Set the content of the notification.

            b.setSmallIcon(AppResources.Drawables.notification_icon); //Small icon of the notification.
            b.setContentText(intent.getStringExtra(EXTRA_CONTENT));

            //Set the large icon of the notification. The launcher icon is set as default.
            b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    AppResources.Drawables.ic_launcher));


            //The following lines sets up an intent that starts the game when the notification is tapped.
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            // There is no launch intent when the package has no launcher activity. Then no ID is
            // attached and the pending intent is built from null.
            if(launchIntent!=null) {
                launchIntent.putExtra(EXTRA_ID, intent.getIntExtra(EXTRA_ID, 0));
            }
            // Both pending intents share the same request code. They do not clash because one
            // targets an activity and the other a broadcast. FLAG_UPDATE_CURRENT replaces the
            // extras of an equal pending intent that already exists.
            PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), requestID
                    , launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            b.setAutoCancel(true);


            //The following lines sets up another intent that responds to notification being swiped off.
            Intent deleteIntent = new Intent(context, DeleteBroadcastReceiver.class);
            // The same ID travels to the swipe receiver so it can record which notification was
            // dismissed.
            deleteIntent.putExtra(EXTRA_ID, intent.getIntExtra(EXTRA_ID, 0));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),requestID,deleteIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            b.setContentIntent(pi);
            b.setDeleteIntent(pendingIntent);

            b.build();


            if (notificationManager != null) {
                // Notifications posted with the same ID replace each other, so alarms that lack
                // the extra all share id 0.
                notificationManager.notify(intent.getIntExtra(EXTRA_ID, 0), b.build()); //Create the notification in the android system, using the ID from the intent as notification id.
            }
        }

        // This runs even when no notification was posted.
        Toast.makeText(context, "Notification Received",Toast.LENGTH_LONG).show(); //Show a toast that the notification was received.
    }
}
