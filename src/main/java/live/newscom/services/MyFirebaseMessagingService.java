/*
 * Handles Firebase Cloud Messaging events. A new registration token is stored in the
 * PreferenceUtils preference store together with a refreshed flag, and each incoming message's
 * data payload becomes a system notification that opens MainActivity. The stored token is what
 * SettingsFragment later reads and posts to the push endpoint.
 */
package live.newscom.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import live.newscom.R;
import live.newscom.constants.Constants;
import live.newscom.mainActivity.MainActivity;
import live.newscom.utils.PreferenceUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String refreshToken) {
        // The token is saved together with a true refreshed flag, and apply writes both
        // asynchronously.
        PreferenceUtils.getInstance().
                getPreference(getApplicationContext()).edit().putString("firebaseRegistrationToken", refreshToken)
                .putBoolean("firebaseRegistrationTokenRefreshed", true).apply();
        System.out.println("Mira: token refreshed");
        super.onNewToken(refreshToken);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data map is read. A missing title, body or publishedIndex key yields null for
        // that field.
        sendNotification(remoteMessage.getData());
    }

    private void sendNotification(Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Data payload values are strings, so MainActivity receives publishedIndex as a String
        // extra. With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing MainActivity in
        // the task are cleared.
        intent.putExtra("publishedIndex", data.get("publishedIndex"));
        // With the fixed request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one
        // PendingIntent and replaces its extras, so the newest publishedIndex is the one
        // delivered. FLAG_IMMUTABLE meets the explicit mutability requirement of newer Android
        // versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*Request code*/, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "newscom_malayalam")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(data.get("title"))
                        .setContentText(data.get("body"))
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Re-creating an existing channel id does nothing, and
        // this id must match the one passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("newscom_malayalam",
                    "Newscom malayalam notification channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Because the ID is constant, each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(Constants.NOTIFICATION_ID /* ID of notification */, notificationBuilder.build());
    }
}
