/*
 * Client for the passport server's sign-in, guest binding, customer-service and social endpoints,
 * plus the alarms and notifications that follow a sign-in. Every request goes through form() and
 * then post(), which calls HttpHelper.postByte on a new thread and runs the Reply on the UI thread
 * of whatever activity was CometOptions.appActivity at call time. form() reads the app id, uid and
 * sid from that activity's PassportHelper, so appActivity must be set before any call. All
 * sign-ins funnel through signInWith: an ok reply goes to signedIn, which fills PassportHelper,
 * saves the credentials, starts the alarms, closes the login screen and calls the sign-in
 * delegate, while any other reply goes to showError. Alarms are broadcasts to
 * TxwyBroadcastReceiver told apart by a FLAG extra and a request code, and cancelAlarms rebuilds
 * the same pairs.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * Talks to the passport server. Each call posts a form on a worker thread and handles the reply
 * ({"ret":0,"data":{...}} or {"ret":N,"msg":...}) on the UI thread.
 */
public class CometPassport {
	/**
	 * Prefix of every API path and of the pages opened by getThirdURL and forgetPassword.
	 */
	public static final String BASE_URL = "http://www.login.example";
	private static CometPassport m_obj = null;

	/** Server error codes and the message each one shows. */
	private static final String[] ERROR_MESSAGES = { null, "XD_SDK_MSG_INVALID_PARAMS", "XD_SDK_MSG_USERNAME_NOT_FOUND",
			"XD_SDK_MSG_PASSWORD_FAILS", "XD_SDK_MSG_CODE_FAILS", "XD_SDK_MSG_PICTURE_CODE_FAILS",
			"XD_SDK_MSG_USERNAME_EXISTED", "XD_SDK_MSG_INVALID_USERNAME", "XD_SDK_MSG_USERNAME_FAILS_LOCK",
			"XD_SDK_MSG_USERNAME_FAILS_FREEZE", "XD_SDK_MSG_USERNAME_FAILS_APPEAL", "XD_SDK_MSG_REGISTER_FAILS" };
	/**
	 * For these two codes showError shows the message and also opens the captcha dialog.
	 */
	private static final int RET_CAPTCHA_REQUIRED = 4;
	private static final int RET_CAPTCHA_WRONG = 5;

	/**
	 * Called on the UI thread with the parsed reply, which is an empty object when the request or
	 * parse failed, since postByte returns one on any exception.
	 */
	interface Reply {
		void onReply(JSONObject json);
	}

	public static CometPassport model() {
		if (m_obj == null)
			m_obj = new CometPassport();
		return m_obj;
	}

	/**
	 * Resolves against whatever activity CometOptions.appActivity holds at the moment of the call.
	 */
	private static PassportHelper helper() {
		return PassportHelper.model(CometOptions.appActivity);
	}

	private static int getIdentifier(Context ctx, String name, String type) {
		return ctx.getApplicationContext().getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/** Builds a form body from name/value pairs, the passport's app id and session first. */
	private static String form(String... pairs) {
		PassportHelper helper = helper();
		// The session fields are URL-encoded, but pair names are appended as given.
		StringBuilder body = new StringBuilder("appid=" + Uri.encode(helper.m_appid) + "&uid=" + Uri.encode(helper.m_uid)
				+ "&sid=" + Uri.encode(helper.m_sid));
		// Pairs are read two at a time, and i + 1 < length drops an unpaired trailing name. A null
		// value is sent empty: form("captcha", null) ends in "&captcha=".
		for (int i = 0; i + 1 < pairs.length; i += 2)
			body.append('&').append(pairs[i]).append('=').append(Uri.encode(pairs[i + 1] == null ? "" : pairs[i + 1]));
		return body.toString();
	}

	private static void post(final String path, final String form, final Reply reply) {
		// Captured before the thread starts, so the reply runs on this activity even if
		// appActivity changes while the request is in flight.
		final Activity activity = CometOptions.appActivity;
		new Thread() {
			public void run() {
				// Blocks this worker thread and never throws; a network or parse failure yields
				// {}.
				final JSONObject json = HttpHelper.postByte(BASE_URL + path, form.getBytes());
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A null reply makes the call fire-and-forget, as doneShare and the sns
						// calls use it.
						if (reply != null)
							reply.onReply(json);
					}
				});
			}
		}.start();
	}

	private static boolean isOk(JSONObject json) {
		// A missing ret, or any ret other than 0, counts as a refusal; this includes the {} of a
		// failed request.
		return json.has("ret") && json.optInt("ret", -1) == 0;
	}

	/** Shows the message of a refused reply; a captcha code opens the captcha dialog. */
	private static void showError(Activity ctx, JSONObject json, String action) {
		int ret = json.optInt("ret", -1);
		// Codes 1 to 11 pick their table entry. Anything else, including 0, the -1 of a missing
		// ret and codes of 12 or more, shows the network-failure string. For example {} gives -1
		// and so the network message.
		String name = ret > 0 && ret < ERROR_MESSAGES.length ? ERROR_MESSAGES[ret] : "ERROR_NETWORD_FAILED";
		// Every name used here must exist as a string resource, because getString needs a real
		// identifier.
		NotifyWnd.show(ctx.getString(getIdentifier(ctx, name, "string")));
		// The captcha dialog receives the action that failed: "login" or "register" from the
		// sign-in calls.
		if (ret == RET_CAPTCHA_REQUIRED || ret == RET_CAPTCHA_WRONG)
			XDCaptcha.getInstance(ctx).show(action);
	}

	/** The one success path of every sign-in. */
	private void signedIn(Activity ctx, JSONObject data, String username, String password, String type) {
		PassportHelper helper = PassportHelper.model(ctx);
		// Missing fields fall back to an empty string, false or 0, so values from an earlier
		// session are overwritten rather than kept.
		helper.m_uid = data.optString("uid");
		helper.m_sid = data.optString("sid");
		helper.m_uname = data.optString("uname");
		helper.m_isGuest = data.optBoolean("guest", false);
		helper.m_isBindPhoneNum = data.optBoolean("bindphone", false);
		helper.m_facebook_id = data.optLong("fbid", 0);
		helper.m_checks = data.optJSONArray("checks");
		helper.txwy_ad_url = data.optString("ad_url");
		helper.txwy_ad_delay = data.optLong("ad_delay", 0);
		helper.m_ad_callback = data.optString("ad_callback");
		JSONObject notice = data.optJSONObject("notice");
		if (notice != null) {
			helper.m_notification_title = notice.optString("title");
			helper.m_notification_content = notice.optString("content");
			helper.m_notification_floatcontent = notice.optString("ticker");
			// The server gives the delay in seconds, so delay 30 becomes 30000 ms. Request code 0
			// with flag AdMob is the pair that cancelAlarms cancels.
			TxwyAlarmService(ctx, notice.optLong("delay", 0) * 1000L, "Once", 0, alarmIntent(ctx, "AdMob", 0));
		}
		// Guests are saved with "0" and other accounts with "1". Username and password are
		// whatever the caller passed, for example the device id and "" for a guest.
		CometPreferences.save(username, password, helper.m_isGuest ? "0" : "1", type, helper.m_uid);
		CometPreferences.savePassportInfo();
		// startAlarms reads the helper fields set just above, so it must run after them.
		startAlarms(ctx);
		// The login screen is closed and its reference cleared before the delegate runs, so the
		// game gets control with the login UI already gone.
		if (CometOptions.regActivity != null) {
			CometOptions.regActivity.finish();
			CometOptions.regActivity = null;
		}
		if (helper.m_signin_delegete != null)
			helper.m_signin_delegete.txwyDidPassport();
	}

	/**
	 * username, password and type are used only for saving on success, and action only for the
	 * captcha dialog on failure.
	 */
	private void signInWith(final Activity ctx, String path, String form, final String username, final String password,
			final String type, final String action) {
		post(path, form, new Reply() {
			public void onReply(JSONObject json) {
				if (isOk(json))
					signedIn(ctx, json.optJSONObject("data"), username, password, type);
				else
					showError(ctx, json, action);
			}
		});
	}

	public void signIn(Activity ctx, String username, String password, String captcha) {
		signInWith(ctx, "/api/signin", form("username", username, "password", password, "captcha", captcha,
				"captcha_id", String.valueOf(PassportHelper.model(ctx).m_xdimage)), username, password, "txwy", "login");
	}

	/**
	 * A successful sign-up goes through signedIn too, so the new account is signed in at once.
	 * Note that the arguments come in a different order than in signIn.
	 */
	public void signUp(String username, String password, Activity ctx, String captcha) {
		signInWith(ctx, "/api/signup", form("username", username, "password", password, "captcha", captcha,
				"captcha_id", String.valueOf(PassportHelper.model(ctx).m_xdimage)), username, password, "txwy", "register");
	}

	/** Guest sign-in: the device keeps one guest account. */
	public void signWithDevice(final Activity ctx) {
		// The guest id is created once and stored, so later guest sign-ins reuse the same account.
		String device = CometPreferences.getGuest();
		if (device.isEmpty()) {
			String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			// ANDROID_ID can be null; a random UUID is then used and persisted in its place.
			device = androidId != null ? androidId : UUID.randomUUID().toString();
			CometPreferences.saveGuest(device);
		}
		// The device id is saved as the username, with an empty password and type "guest", which
		// is what verifyPassword checks against.
		signInWith(ctx, "/api/guest", form("device", device), device, "", "guest", "login");
	}

	/** True for the device's own guest account, which signs in without a password. */
	public static boolean verifyPassword(String username, String password) {
		String guest = CometPreferences.getGuest();
		// All four conditions must hold. For example, a device whose last sign-in was Google fails
		// the type check even when given the right guest id.
		return !guest.isEmpty() && guest.equals(username) && "guest".equals(CometPreferences.getType())
				&& password.equals(CometPreferences.getPassword());
	}

	public void signWithSid(String sid, Activity ctx) {
		// A third-party sid sign-in saves an empty username and password under type "third".
		signInWith(ctx, "/api/sid", form("third_sid", sid), "", "", "third", "login");
	}

	public void signWithFbid(String fbid, String token, Activity ctx) {
		// The Facebook id is stored before the request, whether or not the sign-in succeeds.
		CometPreferences.saveFacebookID(fbid);
		signInWith(ctx, "/api/facebook", form("fbid", fbid, "token", token), fbid, "", "fb", "login");
	}

	public void signWithGoogle(String account, Activity ctx) {
		signInWith(ctx, "/api/google", form("account", account), account, "", "google", "login");
	}

	/** Binds the signed-in guest to a third-party account; the passport stops being a guest. */
	private void guestBind(String path, String form) {
		final Activity ctx = CometOptions.appActivity;
		post(path, form, new Reply() {
			public void onReply(JSONObject json) {
				PassportHelper helper = PassportHelper.model(ctx);
				// The bind flag is cleared on every reply, success or failure.
				helper.m_facebook_bind = false;
				if (isOk(json)) {
					// Only the local guest flag changes; uid and sid stay as they were.
					helper.m_isGuest = false;
					CometPreferences.savePassportInfo();
				} else {
					showError(ctx, json, "login");
				}
			}
		});
	}

	public void guestBindFB(String fbid) {
		// Both bindings use the same path; the server tells them apart by the field name fbid or
		// account.
		guestBind("/api/guest/bind", form("fbid", fbid));
	}

	public void guestBindGoogle(String account) {
		guestBind("/api/guest/bind", form("account", account));
	}

	public String getThirdURL(String type) {
		// type is appended without encoding.
		return BASE_URL + "/third/" + type + "?appid=" + Uri.encode(helper().m_appid);
	}

	public void forgetPassword(Activity ctx) {
		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.putExtra("url", BASE_URL + "/password/forget?appid=" + Uri.encode(helper().m_appid));
		ctx.startActivity(intent);
	}

	/** The account's questions to customer service, shown in PassportActivity. */
	public void bugReport(final Activity ctx, String svrId, String nickName, String version) {
		// The whole reply, success or not, is handed to PassportActivity as JSON text under type
		// "services".
		post("/api/questions", form("svr", svrId, "nick", nickName, "version", version), new Reply() {
			public void onReply(JSONObject json) {
				Intent intent = new Intent(ctx, PassportActivity.class);
				intent.putExtra("type", "services");
				intent.putExtra("result", json.toString());
				ctx.startActivity(intent);
			}
		});
	}

	public void bugReportAddWithText(final Activity ctx, String text) {
		// The server id comes from the helper, not from a parameter.
		post("/api/questions/add", form("svr", helper().m_serverId, "text", text), new Reply() {
			public void onReply(JSONObject json) {
				// On success the server's own msg text is shown.
				if (isOk(json))
					NotifyWnd.show(json.optString("msg"));
				else
					showError(ctx, json, "login");
			}
		});
	}

	/** New replies from customer service become a notification. */
	public void getReply(final Context context) {
		final PassportHelper helper = PassportHelper.model(context);
		// since carries the time of the previous check, in seconds.
		post("/api/replies", form("since", String.valueOf(helper.reply_timestamp)), new Reply() {
			public void onReply(JSONObject json) {
				// data is read only after isOk, and only its replies array counts.
				JSONArray replies = isOk(json) ? json.optJSONObject("data").optJSONArray("replies") : null;
				// The time moves to now on every reply, including failures, so the next call asks
				// only from this point on.
				helper.reply_timestamp = System.currentTimeMillis() / 1000;
				if (replies != null && replies.length() > 0) {
					// Only the last reply in the array becomes a notification, and its id serves
					// as the notification id.
					JSONObject reply = replies.optJSONObject(replies.length() - 1);
					pushService(context, reply.optInt("id"), reply.optString("title"), reply.optString("reply"));
				}
			}
		});
	}

	public void payCancelled() {
		// Requires m_pay_delegete to be set.
		helper().m_pay_delegete.txwyPayCancelled();
	}

	public void passportPayCancelled(String s) {
		// Requires m_passport_delegete to be set.
		helper().m_passport_delegete.txwyPayCancelled(s);
	}

	/** The link with the passport's parameters added. */
	public String txwyWebAdUrl(Context ctx, String link) {
		PassportHelper helper = PassportHelper.model(ctx);
		// Picks & or ? depending on whether the link already has a query: "page?x=1" becomes
		// "page?x=1&appid=…&uid=…&sid=…", and "page" becomes "page?appid=…".
		return link + (link.indexOf('?') >= 0 ? "&" : "?") + "appid=" + Uri.encode(helper.m_appid) + "&uid="
				+ Uri.encode(helper.m_uid) + "&sid=" + Uri.encode(helper.m_sid);
	}

	public void doneShare(String svrId) {
		post("/api/share", form("svr", svrId), null);
	}

	public void inviteQueryStatus(String svrId, String roleId, String to, final FacebookHelper.FacebookInviteListener listener) {
		post("/api/invite/status", form("svr", svrId, "role", roleId, "to", to), new Reply() {
			public void onReply(JSONObject json) {
				// Reports true only for an ok reply whose data has new set to true; every failure
				// reports false.
				listener.onFinish(isOk(json) && json.optJSONObject("data").optBoolean("new", false));
			}
		});
	}

	public void rewardForFriends(String to, String token, String fbId) {
		post("/api/friends/reward", form("to", to, "token", token, "fbid", fbId), new Reply() {
			public void onReply(JSONObject json) {
				// Only an ok reply records the reward locally.
				if (isOk(json))
					CometPreferences.saveFacebookInviteReward();
			}
		});
	}

	public static void snsUpdate(JSONArray friends) {
		// The friends array is sent as its JSON text in a single field.
		post("/api/sns/update", form("friends", friends.toString()), null);
	}

	public static void snsInvite(JSONArray friends) {
		post("/api/sns/invite", form("friends", friends.toString()), null);
	}

	/** Sends the CheckApp broadcast, so the next check notice shows. */
	public static void broadcast(Context ctx) {
		Intent intent = new Intent(ctx, TxwyBroadcastReceiver.class);
		intent.putExtra("FLAG", "CheckApp");
		ctx.sendBroadcast(intent);
	}

	public static void startBrower(Activity activity, Uri uri) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/** True unless one of this app's activities is in the foreground. */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list and a process that is not found both count as background.
		if (processes != null)
			for (ActivityManager.RunningAppProcessInfo process : processes)
				if (process.processName.equals(context.getPackageName()))
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return true;
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.isKeyguardLocked();
	}

	private static PendingIntent alarmIntent(Context ctx, String flag, int requestCode) {
		Intent intent = new Intent(ctx, TxwyBroadcastReceiver.class);
		intent.putExtra("FLAG", flag);
		// PendingIntent matching ignores extras, so the request code is what keeps these alarms
		// apart. Cancelling one needs the same flag and code it was set with.
		return PendingIntent.getBroadcast(ctx, requestCode, intent, 0);
	}

	/** "Once" fires one time after delay; any other type repeats every interval. */
	public static void TxwyAlarmService(Context ctx, long delay, String type, long interval, PendingIntent pi) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Wall-clock milliseconds from now, woken even when the device sleeps.
		long at = System.currentTimeMillis() + delay;
		if (type.equals("Once"))
			am.set(AlarmManager.RTC_WAKEUP, at, pi);
		else
			am.setRepeating(AlarmManager.RTC_WAKEUP, at, interval, pi);
	}

	public static void TxwyAlarmCancel(Context ctx, PendingIntent pi) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	/** The alarms of a signed-in passport: replies always, checks and the ad when the server sent them. */
	private static void startAlarms(Context ctx) {
		PassportHelper helper = PassportHelper.model(ctx);
		// The reply check first fires after duration ms and then repeats every duration ms.
		TxwyAlarmService(ctx, helper.duration, "Reply", helper.duration, alarmIntent(ctx, "Reply", 2));
		if (helper.m_checks != null && helper.m_checks.length() > 0)
			TxwyAlarmService(ctx, 60000L, "Once", 10000L, alarmIntent(ctx, "CheckApp", 4));
		if (helper.txwy_ad_url != null && !helper.txwy_ad_url.isEmpty())
			TxwyAlarmService(ctx, Math.max(helper.txwy_ad_delay * 1000L, 60000L), "Once", 100000L, alarmIntent(ctx, "TxwyAd", 3));
	}

	public static void cancelAlarms(Context ctx) {
		// These are the same flag and code pairs that startAlarms and signedIn use.
		TxwyAlarmCancel(ctx, alarmIntent(ctx, "Reply", 2));
		TxwyAlarmCancel(ctx, alarmIntent(ctx, "CheckApp", 4));
		TxwyAlarmCancel(ctx, alarmIntent(ctx, "TxwyAd", 3));
		TxwyAlarmCancel(ctx, alarmIntent(ctx, "AdMob", 0));
	}

	/** A notification that opens the game. */
	public static void pushService(Context context, int id, String title, String content) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The id is also the request code, so each reply id gets its own PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(getIdentifier(context, "txwysdk_guest_btn_nobd_on", "drawable"))
				.setContentTitle(title).setContentText(content).setTicker(content)
				.setAutoCancel(true).setContentIntent(pi).build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification.
		nm.notify(id, notification);
		Log.d("pushService", title + ": " + content);
	}
}
