/*
 * Keeps the signed-in account and the app's identity on the per-activity PassportHelper model, and
 * turns each game request into an activity start, a Facebook or Google call, or a web page.
 * setAppInfo and setLanguage fill the model and CometOptions that later calls read, so they come
 * first; accountQuery builds every page's query from that state. Delegates are stored on the model
 * when a flow starts, and of them only the sign-in delegate is called in this class.
 * getPassportInfo answers from the model's uid and sid alone.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.CometPreferences;
import com.soldevel.passport.model.FacebookHelper;
import com.soldevel.passport.model.GoogleHelper;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.WebViewActivity;
import com.soldevel.passport.model.XDMainActivity;

import java.net.URL;

/**
 * The passport SDK's entry points for the game: account, pages, payment and sharing.
 */
public class SDKTxwyPassport {
	/**
	 * Called when sign-in finds a valid saved passport, and again from signOut so the game can
	 * react to the cleared account.
	 */
	public interface SignInDelegete {
		void txwyDidPassport();
	}

	public interface PassportPayDelegete {
		void txwyWillPay(String s, Number number, String s1, Number number1);
		void txwyDidPay(String s, Number number, String s1, Number number1, String s2);
		void txwyDidBindAdExchange(String s, Number number, String s1, Number number1);
		void txwyPayCancelled(String s);
	}

	public interface PayDelegete {
		void txwyDidPay(String s, Number number, String s1, Number number1);
		void txwyPayCancelled();
	}

	public interface feedDelegete {
		void txwyDidFeed(String result);
	}

	public interface BindPhoneDelegete {
		void txwyDidBindPhone();
	}

	/**
	 * These declare no methods, so no callback reaches the game through them.
	 */
	public interface guestUpgradeDelegete {
	}

	public interface snsGetDelegete {
	}

	public interface OtherPayDelegete {
	}

	public interface snsRewardsDelegete {
	}

	public interface AmazonInventoryDelegete {
	}

	public interface BindFBDelegete {
	}

	public interface GetExchangeDelegete {
	}

	private static PassportHelper helper(Activity activity) {
		return PassportHelper.model(activity);
	}

	/**
	 * Stores the app's id, key and fuid on the model, makes this activity the one that
	 * CometOptions and push handling use, and starts the Facebook helper with no saved state.
	 */
	public static void setAppInfo(Activity activity, String appid, String appkey, String fuid) {
		PassportHelper helper = helper(activity);
		helper.m_appid = appid;
		helper.m_appkey = appkey;
		helper.m_fuid = fuid;
		CometOptions.appActivity = activity;
		PassportHelper.PushIncoming = activity;
		FacebookHelper.model().onCreate(activity, null);
	}

	/**
	 * The raw code stays on the model, while the GetLang value becomes the shared language that
	 * accountQuery puts in every page's lang parameter.
	 */
	public static void setLanguage(Activity activity, String lang) {
		helper(activity).m_set_language = lang;
		PassportHelper.m_lang = PassportHelper.GetLang(lang);
		CometOptions.lang = PassportHelper.m_lang;
	}

	/** A saved passport that is still valid answers at once; otherwise the login screen opens. */
	public static void signIn(Activity activity, SignInDelegete delegate) {
		helper(activity).m_signin_delegete = delegate;
		// Both must hold: the saved-passport flag, and a model uid and sid that getPassportInfo
		// accepts; otherwise XDMainActivity opens.
		if (CometPreferences.getPassportInfo() && getPassportInfo(activity) != null) {
			delegate.txwyDidPassport();
		} else {
			activity.startActivity(new Intent(activity, XDMainActivity.class));
		}
	}

	public static void signOut(Activity activity) {
		PassportHelper helper = helper(activity);
		// Clears the account fields, the stored passport and password, and the alarms, then signs
		// out of Facebook, so a later signIn shows the login screen.
		helper.m_uid = "";
		helper.m_sid = "";
		helper.m_uname = "";
		helper.m_isGuest = false;
		helper.m_facebook_id = 0;
		helper.m_access_token = "";
		CometPreferences.clearPassportInfo();
		CometPreferences.clearPassword();
		CometPassport.cancelAlarms(activity);
		FacebookHelper.model().signOut();
		// Null if signIn never ran.
		if (helper.m_signin_delegete != null)
			helper.m_signin_delegete.txwyDidPassport();
	}

	/** Null while no one is signed in. */
	public static SDKTxwyPassportInfo getPassportInfo(Activity activity) {
		PassportHelper helper = helper(activity);
		// An empty uid or sid counts the same as null, so signOut's empty strings read as signed
		// out.
		if (helper.m_uid == null || helper.m_uid.isEmpty() || helper.m_sid == null || helper.m_sid.isEmpty())
			return null;
		SDKTxwyPassportInfo info = new SDKTxwyPassportInfo();
		info.uid = helper.m_uid;
		info.sid = helper.m_sid;
		info.isGuest = helper.m_isGuest;
		return info;
	}

	private static void openWeb(Activity activity, String url, boolean pay) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("pay", pay);
		// Request code 1 is the one the page's result comes back under; pay marks a payment page.
		activity.startActivityForResult(intent, 1);
	}

	private static String accountQuery(Activity activity, String svrId, String nickName, String version) {
		PassportHelper helper = helper(activity);
		// Every value is percent-encoded, so a nickname "A B" goes out as nick=A%20B.
		return "appid=" + Uri.encode(helper.m_appid) + "&uid=" + Uri.encode(helper.m_uid) + "&sid=" + Uri.encode(helper.m_sid)
				+ "&svr=" + Uri.encode(svrId) + "&nick=" + Uri.encode(nickName) + "&version=" + Uri.encode(version)
				+ "&lang=" + Uri.encode(CometOptions.lang.toString());
	}

	public static void userCenter(Activity activity, String svrId, String nickName, String version) {
		openWeb(activity, CometPassport.BASE_URL + "/user/center?" + accountQuery(activity, svrId, nickName, version), false);
	}

	public static void bugReport(Activity activity, String svrId, String nickName, String version) {
		helper(activity).m_serverId = svrId;
		CometPassport.model().bugReport(activity, svrId, nickName, version);
	}

	/**
	 * The delegate, server and ext are stored on the model before the page opens; nick and version
	 * go out empty.
	 */
	public static void payWithProductIDv2(Activity activity, String productId, String svrId, String ext, int amount, PassportPayDelegete delegate) {
		PassportHelper helper = helper(activity);
		helper.m_passport_delegete = delegate;
		helper.m_serverId = svrId;
		helper.m_mark = ext;
		openWeb(activity, CometPassport.BASE_URL + "/pay?" + accountQuery(activity, svrId, "", "") + "&product=" + Uri.encode(productId)
				+ "&ext=" + Uri.encode(ext) + "&amount=" + amount, true);
	}

	public static void shareToLine(Activity activity, String text, URL url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(text + "\n" + url)));
		activity.startActivity(intent);
	}

	public static void feed(Activity activity, URL url, String message, feedDelegete delegate) {
		helper(activity).m_feed_delegete = delegate;
		FacebookHelper.showfeed(activity, url, message, "feed");
	}

	/** Facebook login whose account is bound to the signed-in guest. */
	public static void guestbinding(Activity activity) {
		helper(activity).m_facebook_bind = true;
		FacebookHelper.model().doLogin(activity);
	}

	/** Google account chooser whose account is bound to the signed-in guest. */
	public static void googlebinding(Activity activity) {
		GoogleHelper.binding = true;
		GoogleHelper.getUsername(activity);
	}
}
