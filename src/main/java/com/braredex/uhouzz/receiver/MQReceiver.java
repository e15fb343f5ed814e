/*
 * Routes chat broadcasts by action. A new message id goes to ChatManager and a JsCallbackEvent is
 * posted, while an agent change is forwarded to ChatManager. Typing notices and other actions do
 * nothing.
 */
package com.braredex.uhouzz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;

import de.greenrobot.event.EventBus;

import chat.ChatManager;

import events.JsCallbackEvent;

public class MQReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Constant-first equals lets a null action fall through every branch without throwing.
		if ("new_msg_received_action".equals(action)) {
			// 收到新消息提醒
			String msgId = intent.getStringExtra("msgId");
			ChatManager.getInstance(context).handleNewMessage(msgId);
			LogUtils.v("获取到美洽新消息");

			EventBus.getDefault().post(new JsCallbackEvent());
		} else if ("agent_inputting_action".equals(action)) {
			// 收到客服正在输入提醒，不做处理
		} else if ("agent_change_action".equals(action)) {
			// 客服改变
			ChatManager.getInstance(context).handleAgentChanged();
		}
	}
}
