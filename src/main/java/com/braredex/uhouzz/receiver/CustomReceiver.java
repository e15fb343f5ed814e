/*
 * Handles custom push broadcasts. For ACTION_PUSH it posts a PushMessageEvent and parses the
 * AV_DATA_EXTRA string into a PushResult. When the schema is non-empty, it records a tracking
 * event with the title and hands title, alert and schema to onPushReceived. Any exception is
 * printed and ends handling of that broadcast. Two static id lists let callers cancel batches of
 * notifications, and showAdNotification posts a notification that opens ADDetailActivity.
 */
package com.braredex.uhouzz.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.braredex.uhouzz.activitys.ADDetailActivity;
import com.braredex.uhouzz.model.bean.PushResult;
import com.braredex.uhouzz.utils.NotificationUtils;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.utils.TrackUtils;

import de.greenrobot.event.EventBus;

import events.PushMessageEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CustomReceiver extends BroadcastReceiver {
	private Intent pendingIntent;

	public static final String AV_DATA_EXTRA = "com.avos.avoscloud.Data";
	public static final String ACTIVITY_MAIN = "com.braredex.uhouzz.activitys.MainActivity";
	public static final String ACTIVITY_FAVOURABLE = "com.braredex.uhouzz.activitys.FavourabeActivity";
	public static final String ACTIVITY_ME_MESSAGE = "com.braredex.uhouzz.activitys.MeMessageActivity";
	public static final String ACTIVITY_MOMENTS_MESSAGE_LIST = "com.braredex.uhouzz.activitys.MomentsMessageListActivity";
	public static final String ACTION_UPDATE_STATUS = "com.uhouzz.UPDATE_STATUS";
	public static final String ACTION_PUSH = "com.uhouzz.action";

	private static int NOTIFICATION_ID = 10086;
	private static long lastNotifyTime;

	public static ArrayList<Integer> notificationIds = new ArrayList<Integer>();
	/**
	 * Cancels each id in the shared static list, then clears it so a second call cancels nothing;
	 * an empty list does no work.
	 */
	public static void cancelNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int notificationId = 0;
		for (int i = 0; i < notificationIds.size(); i++) {
			notificationId = notificationIds.get(i);
			notificationManager.cancel(notificationId);
		}
		notificationIds.clear();
	}

	public static ArrayList<Integer> secondaryNotificationIds = new ArrayList<Integer>();

	/**
	 * Same cancel-then-clear sequence as cancelNotifications, on a separate list so the two groups
	 * can be dismissed independently.
	 */
	public static void cancelSecondaryNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int notificationId = 0;
		for (int i = 0; i < secondaryNotificationIds.size(); i++) {
			notificationId = secondaryNotificationIds.get(i);
			notificationManager.cancel(notificationId);
		}
		secondaryNotificationIds.clear();
	}
	int pushCount;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			LogUtils.v("接受到推送：" + intent.getAction());
			// A broadcast without an action makes getAction() return null, which throws here and
			// is caught below; any other action is ignored.
			if (intent.getAction().equals(ACTION_PUSH)) {
				// Posted before the payload is parsed, so subscribers are notified even when the
				// data extra turns out missing or malformed.
				EventBus.getDefault().post(new PushMessageEvent());
				JSONObject json = new JSONObject(intent.getExtras().getString(AV_DATA_EXTRA));
				LogUtils.v(json.toString());
				// The text is round-tripped through JSONObject first, so a payload that is not a
				// JSON object fails before Gson sees it.
				PushResult pushResult=new Gson().fromJson(json.toString(),PushResult.class);
				if(pushResult!=null&&!StringUtils2.isEmpty(pushResult.schema)){
					LogUtils.v("接受到推送schema："+pushResult.schema);
					HashMap map=new HashMap();
					map.put("title",pushResult.title);
					TrackUtils.trackEventWithMap(context, "UH_01257",map);
					// onPushReceived has an empty body in this class, so only the tracking event
					// has an effect unless a subclass overrides it.
					onPushReceived(pushResult.title,pushResult.alert,pushResult.schema);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收到带 schema 的推送时调用，目前不做处理
	 */
	public void onPushReceived(String title, String message,
							   String schema) {
	}

	public void onCustomMessage(String customContent) {
	}

	public void showAdNotification(Context context, String title, String adlink, String description) {
		try {
			Intent intent = new Intent(context, ADDetailActivity.class);
			intent.putExtra("adlink", adlink);
			intent.putExtra("title", title);

			// The adlink and title extras reach ADDetailActivity through this intent; on failure
			// the error is printed and no notification is shown.
			NotificationUtils.showNotification(context, title, description, null, intent, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
