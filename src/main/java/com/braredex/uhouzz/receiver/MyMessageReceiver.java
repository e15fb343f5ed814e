/*
 * Push SDK receiver whose callbacks only log, except onNotificationOpened. That method parses the
 * click's extra JSON into an AliPushBean, records a tracking event with title and schema, and
 * starts MainActivity in a new task. The schema, web_schema and from-notification flag are added
 * as extras only when the schema is non-empty, so a push without one still opens the main screen.
 */
package com.braredex.uhouzz.receiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.model.bean.AliPushBean;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.utils.TrackUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 阿里推送回调
 */
public class MyMessageReceiver extends MessageReceiver {
	public static final String TAG = "receiver";

	/**
	 * 推送消息的回调方法
	 */
	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {
		LogUtils.v("收到一条推送消息 ： " + cPushMessage.getTitle()
				+ ", content:" + cPushMessage.getContent());
	}
	
	/**
	 * 推送通知的回调方法
	 * 
	 * @param title
	 *            标题
	 * @param summary
	 *            内容
	 * @param extraMap
	 *            额外参数
	 */
	@Override
	public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
		// extraMap may be null, in which case only a notice is logged.
		if (extraMap != null) {
			for (Map.Entry<String, String> entry : extraMap.entrySet()) {
				LogUtils.v("@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
			}
		} else {
			LogUtils.v("@收到通知 && 自定义消息为空");
		}
		LogUtils.v("自由通道收到一条推送通知 ： " + title + ", summary:" + summary);
	}

	/**
	 * 应用处于前台时通知到达回调
	 */
	@Override
	protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
		LogUtils.v("onNotificationReceivedInApp ： "
				+ " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);

	}

	/**
	 * 应用处于前台时通知打开回调
	 */
	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
		LogUtils.v(TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
	}

	/**
	 * 推送通知被点击的时候回调。
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param extra
	 *            额外参数
	 */
	@Override
	public void onNotificationOpened(Context context, String title, String content, String extra) {
		LogUtils.v("onNotificationOpened ： " + " : " + title + " : " + content + " : " + extra);

		try {
			// Malformed JSON throws JsonSyntaxException, caught at the end, so no activity starts;
			// exceptions of other types are not caught here.
			AliPushBean aliPushBean = new Gson().fromJson(extra, AliPushBean.class);
			// No extra parameters parse to null: the notification carries no schema.
			if (aliPushBean == null) {
				// An empty bean lets the lines below read its fields without null checks.
				aliPushBean = new AliPushBean();
			}
			HashMap map=new HashMap();
			map.put("title",title);
			map.put("schema",aliPushBean.schema);
			TrackUtils.trackEventWithMap(context, "UH_00325",map);
			Intent intent=new Intent(context, MainActivity.class);
			// 将 schema 传给主页面
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// For example, extra {"schema":"s","web_schema":"w"} passes s as weexUri, w as
			// web_schema and the notification flag as true; otherwise the intent carries no
			// extras.
			if(!StringUtils2.isEmpty(aliPushBean.schema)) {
				intent.putExtra("weexUri", aliPushBean.schema);
				intent.putExtra("web_schema", aliPushBean.web_schema);
				intent.putExtra(AppConfig.KEY_FROM_NOTIFICATION, true);
			}
			context.startActivity(intent);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

	
	}

	/**
	 * 通知删除回调,当通知被清除的时候触发
	 */
	@Override
	public void onNotificationRemoved(Context context, String messageId) {
		LogUtils.v("onNotificationRemoved ： " + messageId);
	}
}
