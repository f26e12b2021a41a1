/*
 * Stand-in for Firebase Cloud Messaging's service base class, which no registry here serves.
 * The push connection is not rebuilt: a host delivers tokens and messages by calling the methods.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
