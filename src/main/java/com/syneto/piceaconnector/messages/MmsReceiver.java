/*
 * Accepts MMS broadcasts but does nothing with them, since onReceive has an empty body.
 */
package com.syneto.piceaconnector.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
    }
}
