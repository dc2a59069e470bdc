// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (outside code, not shipped here):
// a plain Service that the messaging backend hands received messages and new tokens to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Unlike Firebase's class, nothing here passes incoming intents to onMessageReceived.
 */
public abstract class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
