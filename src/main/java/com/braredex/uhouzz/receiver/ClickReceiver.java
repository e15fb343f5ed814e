/*
 * Handles a notification click: logs a push click event, then starts the Intent stored in the
 * realIntent extra, but only if it resolves to an activity of this package.
 */
package com.braredex.uhouzz.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.braredex.uhouzz.utils.TrackUtils;

/**
 * 启动通知中携带的 realIntent
 */
public class ClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			TrackUtils.trackEvent(context, "push", "click");

			Intent realIntent = intent.getParcelableExtra("realIntent");
			if (realIntent == null) {
				return;
			}
			ComponentName component = realIntent.resolveActivity(context.getPackageManager());
			// Rejecting unresolved intents and components from other packages keeps the wrapped
			// intent from opening activities outside this app.
			if (component == null || !context.getPackageName().equals(component.getPackageName())) {
				return;
			}
			realIntent.setComponent(component);
			// Stripping the URI grant flags keeps the launched activity from inheriting URI
			// permissions set by whoever built the extra.
			realIntent.setFlags(realIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
			context.startActivity(realIntent);

		}catch (Exception e){
			e.printStackTrace();
		}

	}

}
