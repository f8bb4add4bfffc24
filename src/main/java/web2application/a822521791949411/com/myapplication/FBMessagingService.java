/*
 * Firebase calls onNewToken when the device's push token changes. The token is saved in the
 * preferences under FCM_TOKEN, copied into Constants.FCM_TOKEN and broadcast locally as
 * "tokenReceiver" with a "token" extra. Each incoming message is turned into a notification.
 */
package web2application.a822521791949411.com.myapplication;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the FCM token and push messages.
 */
public class FBMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        SharedPref.shared().saveStringWithKey(getApplicationContext(), token, "FCM_TOKEN");
        Constants.FCM_TOKEN = token;
        Intent intent = new Intent("tokenReceiver");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new NotificationHelper(this).createNotification(remoteMessage);
    }
}
