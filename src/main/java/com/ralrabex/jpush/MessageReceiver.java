/*
 * Passes the text of each custom push message to MainActivity.instance.HandlerMsg. Other actions,
 * and messages that arrive while no instance is set, are ignored.
 */
package com.ralrabex.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.example.liabarpersonal.MainActivity;

/**
 * 接收推送的自定义消息，交给主界面处理
 */
public class MessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				&& MainActivity.instance != null) {
			MainActivity.instance.HandlerMsg(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		}
	}
}
