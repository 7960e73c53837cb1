/*
 * Receives Firebase Cloud Messaging callbacks without acting on them: onMessageReceived tests for
 * data and notification payloads with empty branches, and onDeletedMessages is empty.
 */
package com.syneto.piceaconnector.sotf;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FirebaseMsgService extends FirebaseMessagingService {

    private static String TAG = "FirebaseMsgService";

    public FirebaseMsgService() {
    }

    /**
     * Any handling of a message's payload would go inside the matching branch below.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
        }
    }

    /**
     * Called when the messaging service drops pending messages; nothing is resynced here.
     */
    @Override
    public void onDeletedMessages() {

    }
}
