/*
 * Receives broadcasts without acting on them, since onReceive leaves both its context and intent
 * unused.
 */
package com.solvatro.app.ejianlian.coach.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
