/*
 * Turns incoming Firebase data messages into a local "start-session" broadcast inside this app's
 * process, with session_id, room_id and key as string extras.
 */
package com.syneto.piceaconnector

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PiceaFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }

    /**
     * Called when message is received; a data payload is broadcast as a session start.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Notification-only messages have an empty data map and are ignored.
        if (remoteMessage.data.isNotEmpty()) {
            broadCastStartSession(
                remoteMessage.data["session_id"],
                remoteMessage.data["room_id"],
                remoteMessage.data["key"]
            )
        }
    }

    override fun onNewToken(token: String) {
    }

    private fun broadCastStartSession(sessionId: String?, roomId: String?, key: String?) {
        // A message missing any of the three keys sends nothing; there is no partial broadcast.
        if (sessionId != null && roomId != null && key != null) {
            val intent = Intent("start-session").apply {
                putExtra("session_id", sessionId)
                putExtra("room_id", roomId)
                putExtra("key", key)
            }
            // LocalBroadcastManager delivers only to receivers registered in this process, not to
            // other apps.
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
    }
}
