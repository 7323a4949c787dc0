package com.dravodex.adianteapps.lib.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes a push from the push host (com.google.android.c2dm.intent.RECEIVE) and hands it to the
 * app's GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GcmIntentService"));
	}
}
