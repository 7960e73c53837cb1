/*
 * Hands incoming SMS broadcasts to IncomingSmsHandler as parsed messages, on API 19 or later only.
 */
package com.syneto.piceaconnector.messages;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

@TargetApi(19)
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Telephony.Sms.Intents.getMessagesFromIntent exists only from API 19, so older devices
	    // drop the broadcast.
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    IncomingSmsHandler.handleMessages(context, Telephony.Sms.Intents.getMessagesFromIntent(intent));
	    }
	}
}
