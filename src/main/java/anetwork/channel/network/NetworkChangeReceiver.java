/*
 * Re-reads connectivity through NetworkStatusHelper.refresh on every broadcast received.
 */
package anetwork.channel.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		NetworkStatusHelper.refresh(context);
	}
}
