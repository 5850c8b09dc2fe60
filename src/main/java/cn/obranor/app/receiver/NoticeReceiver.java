/*
 * Handles JPush broadcasts. When a notification arrives, it reads the numeric type from the extra
 * JSON and rebroadcasts it under a custom action; when the user opens one, it maps that type to a
 * screen and starts it. onReceive dispatches on the intent action, and openNotification relies on
 * toNotice for the notice-center cases.
 */
package cn.obranor.app.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.obranor.app.activity.ActivityActivity;
import cn.obranor.app.activity.NoticeCenterActivity;
import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

public class NoticeReceiver extends BroadcastReceiver {

	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The NotificationManager is fetched on the first broadcast and cached in the field for
		// later calls on the same receiver instance.
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		// Registration-id and custom-message actions fall into this empty branch, which ignores
		// them and keeps them out of the checks below.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())
				|| JPushInterface.ACTION_MESSAGE_RECEIVED
						.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Intent mintent = new Intent();
			String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int typeid;
			try {
				// optInt yields 0 when "type" is absent. A null or malformed JSON string throws
				// instead, and the method then returns without broadcasting or further handling.
				typeid = new JSONObject(json).optInt("type");
			} catch (Exception e) {
				return;
			}
			mintent.setAction("cn.obranor.app.CHANGE_STATUS");
			// Listeners for this action receive only typeid; for example, an extra of {"type":3}
			// arrives as typeid 3.
			mintent.putExtra("typeid", typeid);
			context.sendBroadcast(mintent);
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			openNotification(context, bundle);
		}
	}

	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle
				.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
	}

	private void openNotification(Context context, Bundle bundle) {
		String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			// Types map to notice pages as follows: 1 to 1, 2 to 0, 3 to 2, and both 4 and 5 to 3.
			// Type 6 opens the activity screen instead. Type 0, which is also the result of a
			// missing type, and any other value do nothing, and parse errors are swallowed by the
			// empty catch.
			switch (new JSONObject(json).optInt("type")) {
			case 1:
				toNotice(context, 1);
				break;
			case 2:
				toNotice(context, 0);
				break;
			case 3:
				toNotice(context, 2);
				break;
			case 4:
				toNotice(context, 3);
				break;
			case 5:
				toNotice(context, 3);
				break;
			case 6:
				Intent intent = new Intent(context, ActivityActivity.class);
				intent.putExtra("header", "活动公告");
				intent.putExtra("fun", "");
				intent.putExtra("back", "usercenter");
				// NEW_TASK is required because a receiver's context is not an Activity, and
				// starting an activity from such a context without it fails.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}

	}

	/**
	 * p is passed through unchanged as the noticepage extra, with back fixed to "index".
	 */
	private void toNotice(Context context, int p) {
		Intent intent = new Intent(context, NoticeCenterActivity.class);
		intent.putExtra("header", "消息通知");
		intent.putExtra("fun", "notice");
		intent.putExtra("noticepage", p);
		intent.putExtra("back", "index");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
