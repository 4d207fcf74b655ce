/*
 * Keeps one lazily created, shared instance of the SDK's state, reached through model(Context).
 * The private constructor fills the stored fields from UPreference under keys spelled exactly like
 * the field names, defaulting to empty strings, zero, false or 9999. finalize writes that same set
 * of keys back, then builds three broadcast PendingIntents for TxwyBroadcastReceiver and passes
 * each to CometPassport.TxwyAlarmCancel. Every other field, including the notification texts, ad
 * timing values, JSON arrays and delegate slots, lives only in memory. GetLang is a separate
 * static lookup from a code string to a Locale.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.Session;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassportHelper {
	/**
	 * The one instance returned by model(); null until the first call, then held by this static
	 * field.
	 */
	private static PassportHelper mHelper = null;
	/**
	 * The Context from the first model() call; every UPreference read and write and all three
	 * PendingIntents in finalize use it.
	 */
	public Context ctx;//全局变量
	public int m_third_pay;//第三方支付
	public int m_third_pay_level;//第三方支付
	/**
	 * Neither m_third_pay_level above nor this field is read from or written to preferences, so
	 * both start at 0 in each new instance.
	 */
	public int m_incoming_pay_level;
	public int m_inviter_uid;
	public String m_appid;//应用identity id
	public String m_appkey;
	public String m_facebook_app_id;//facebook app id
	public Boolean m_isclose_m_ctx = true;
	public String m_products;
	/**
	 * These false initialisers run before the constructor body, which then replaces them with the
	 * stored value; they only mirror the default passed to getBoolean there.
	 */
	public Boolean m_isGuest = false;
	public Boolean m_isBindPhoneNum = false;
	public int m_google_thirdpay; //google 第三方充值
	public long m_facebook_id;
	public String m_access_token;
	public String m_set_language;
	public String m_ad_callback;
	public String m_username;
	public String m_password;
	
	public boolean m_is_update = false;
	
	public boolean is_admob = false;
	
	public boolean is_facebook_login = false;
	public boolean m_is_AdmobShow = false;
	
	/**
	 * Read by PushServiceActivity.onStart as ticker, title and body of its notification; they are
	 * never persisted, so they stay null until assigned in the running process.
	 */
	public String m_notification_floatcontent;
	public String m_notification_title;
	public String m_notification_content;
	
	public String m_uid;//UID 
	public String m_uname;
	public String m_fuid;
	public String m_sid;//Session id;
	public String m_mark;
	public String m_pubkey;
	public Bitmap m_image=null;
	public String ad_unit_id;
	public String line_content;
	public String amazon_mark;
	
	public String amazon_price;
	public String amazon_userid;
	public int adnum = 0;
	public long ad_delay = 0;
	public long ad_timestamp = 0;
	public long reply_timestamp = 0;
	public long ad_interval = 0;
	public long duration = 300000;
	public boolean m_reply_alert = false;
	public JSONObject m_data;
	public JSONArray m_checks;
	public JSONArray m_friends;
	public JSONArray m_tags;
	public JSONArray m_rewardsArray;
	public String m_rewards_svrID;
	
	public long txwy_ad_delay;
	public String txwy_ad_url;
	public URL m_url;
	//tapjoy
	public String m_tapjoy_appid;
	public String m_tapjoy_appkey;
	public String m_msg;
	public Session fbsession;
	public int m_fb_age = 0;
	public String m_fb_name;
	public String m_fb_gender;
	public String m_serverId;
	
	//facebook button
	public boolean m_facebook_button_login= false;
	public boolean m_facebook_bind = false;
	
	public String m_xd_uid;
	public String m_xd_uname;
	public int m_xdimage = 0;
	
	public int m_update_code;
	public String m_update_url;
	public String m_update_msg;
	
	public int m_web_pay_level;
	
	
	
	
	public static Activity DeepAct;
	/**
	 * PushServiceActivity.onStart uses this without a null check, both for the NotificationManager
	 * and for the activity class the notification opens, so it must be set before that activity
	 * starts.
	 */
	public static Activity PushIncoming;
	public static Locale m_lang; 
	
	
	public String m_advertising_id;
	
	
	
	/**
	 * Runs once, from the first model() call. Each key equals its field name and is written back
	 * under the same name in finalize, so a key renamed here must be renamed there too or the
	 * value is lost. A missing key yields the third argument.
	 */
	private PassportHelper(Context ctx){
		this.ctx= ctx;
		m_appid = UPreference.getString(this.ctx, "m_appid","");
		m_appkey = UPreference.getString(this.ctx, "m_appkey","");
		m_fuid = UPreference.getString(this.ctx, "m_fuid","");
		m_facebook_app_id = UPreference.getString(this.ctx, "m_facebook_app_id","");
		m_uid = UPreference.getString(this.ctx, "m_uid","");
		m_uname = UPreference.getString(this.ctx, "m_uname","");
		m_sid  = UPreference.getString(this.ctx, "m_sid","");
		
		m_third_pay = UPreference.getInt(this.ctx, "m_third_pay",0);
		m_inviter_uid = UPreference.getInt(this.ctx, "m_inviter_uid",0);
		m_products  = UPreference.getString(this.ctx, "m_products","");
		
		m_isGuest         = UPreference.getBoolean(this.ctx, "m_isGuest",false);
		m_isBindPhoneNum = UPreference.getBoolean(this.ctx, "m_isBindPhoneNum",false);
		
		m_tapjoy_appid = UPreference.getString(this.ctx, "m_tapjoy_appid","");
		m_tapjoy_appkey = UPreference.getString(this.ctx, "m_tapjoy_appkey","");
		m_pubkey = UPreference.getString(this.ctx, "m_pubkey","");
		m_serverId = UPreference.getString(this.ctx, "m_serverId","");
		m_mark = UPreference.getString(this.ctx, "m_mark","");
		m_msg = UPreference.getString(this.ctx, "m_msg","");
		m_xd_uid = UPreference.getString(this.ctx, "m_xd_uid","");
		m_xd_uname = UPreference.getString(this.ctx, "m_xd_uname","");
		
		m_update_code = UPreference.getInt(this.ctx, "m_update_code",0);
		m_update_url = UPreference.getString(this.ctx, "m_update_url","");
		m_update_msg = UPreference.getString(this.ctx, "m_update_msg","");
		
		m_advertising_id = UPreference.getString(this.ctx, "m_advertising_id","");
		
		m_google_thirdpay  = UPreference.getInt(this.ctx, "m_google_thirdpay",0);
		m_facebook_id = UPreference.getLong(this.ctx,"m_facebook_id", 0);
		m_access_token = UPreference.getString(this.ctx, "m_access_token","");
		
		// Unlike every other int read here, which defaults to 0, this one falls back to 9999 when
		// nothing is stored.
		m_web_pay_level = UPreference.getInt(this.ctx, "m_web_pay_level",9999);
		m_set_language = UPreference.getString(this.ctx, "m_set_language","");
		
		m_ad_callback = UPreference.getString(this.ctx, "m_ad_callback","");
		m_username = UPreference.getString(this.ctx, "m_username","");
		m_password = UPreference.getString(this.ctx, "m_password","");
		m_xdimage = UPreference.getInt(this.ctx, "m_xdimage",0);
	}
	//Maps a channel code to its UI locale; unknown codes fall back to traditional Chinese.
	  public static Locale GetLang(String lang)
	  {
		  // Starts from the fallback and only a matching branch overwrites it; the if/else chain
		  // stops at the first match. Example: "1424" fails the first test, matches the second and
		  // returns Locale.CHINA, while an unlisted code such as "999999" matches nothing and
		  // returns TRADITIONAL_CHINESE.
		  Locale l = Locale.TRADITIONAL_CHINESE;
		  //taiwan
		  if(lang.equals("141714"))
		  {
			  l = Locale.TAIWAN;
		  }
		  //china
		  else if(lang.equals("1424"))
		  {
			  l = Locale.CHINA;
		  }
		  else if(lang.equals("2405"))
		  {
			  l = Locale.ENGLISH;
		  }
		  else if(lang.equals("24051"))
		  {
			  l = Locale.ENGLISH;
		  }
		  //taiwan
		  else if(lang.equals("141715"))
		  {
			  l = Locale.TAIWAN;
		  }
		//china
		  else if(lang.equals("1418"))
		  {
			  l = Locale.CHINA;
		  }
		  else if(lang.equals("150614")||lang.equals("150615"))
		  {
			  l = Locale.TAIWAN;
		  }
		//china
		  else if(lang.equals("3508"))
		  {
			  l = Locale.CHINA;
		  }
		  else if(lang.equals("640514"))
		  {
			  // Built with the one-argument Locale constructor, so the whole string becomes the
			  // language value and no country is set, unlike the Locale constants used in the
			  // other branches.
			  l = new Locale("tr_tr");
		  }
		  else if(lang.equals("451014"))
		  {
			  l = new Locale("dny");
		  }
		  else if(lang.equals("451015"))
		  {
			  l = new Locale("dny");
		  }
		  else if(lang.equals("351314"))//简中
		  {
			  l = Locale.CHINA;
		  }
		  else if(lang.equals("34051"))//简中
		  {
			  l = Locale.CHINA;
		  }
		  else if(lang.equals("251014"))
		  {
			  l = Locale.ENGLISH;
		  }
		  else if(lang.equals("251015"))
		  {
			  l = Locale.ENGLISH;
		  }
		  else if(lang.equals("251016"))
		  {
			  l = Locale.ENGLISH;
		  }
		  else if(lang.equals("251018"))
		  {
			  l = Locale.ENGLISH;
		  }
		  else if(lang.equals("252514"))
		  {
			  l = Locale.ENGLISH;
		  }
		  else if(lang.equals("350014"))
		  {
			  l = Locale.CHINA;
		  }
		  else if(lang.equals("351914"))
		  {
			  l = Locale.CHINA;
		  }
		  else if(lang.equals("651014"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("651015"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("651018"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("651019"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("651020"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("651016"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("653914"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("252814"))
		  {
			  l = Locale.ENGLISH;
		  }
		  else if(lang.equals("650314"))
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("650315"))
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("654214"))
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("650316"))
		   {
			  l = Locale.KOREA;
		   }
		  else if(lang.equals("650317"))
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("851014"))//德语
		  {
			  l = Locale.GERMANY;
		  }
		  else if(lang.equals("653414"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("351414"))//中文
		  {
			  l = Locale.CHINA;
		  }
		  else if(lang.equals("653417"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("653416"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("553414"))//日语
		  {
			  l = Locale.JAPAN;
		  }
		  else if(lang.equals("653418"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("653419"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("654614")||lang.equals("654617")||lang.equals("654618"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("655314"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("655316"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("654518"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("655317"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("653419"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("654514"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("651011"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("955114")||lang.equals("955115"))//越南语
		  {
			  l = new Locale("vi_vn");
		  }
		  else if(lang.equals("554614"))//日语
		  {
			  l = Locale.JAPAN;
		  }
		  else if(lang.equals("656114"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("656118"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("655114"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("655117"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("155218"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("653514"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("157314")||lang.equals("157315"))
		  {
			  l = new Locale("th_th");
		  }
		  else if(lang.equals("653518"))//韩语
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("157614"))//韩语        
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("157714")||lang.equals("157715")||lang.equals("157718"))//韩语        
		  {
			  l = Locale.KOREA;
		  }
		  else if(lang.equals("156414")||lang.equals("156415"))//越南语
		  {
			  l = new Locale("vi_vn");
		  }
		  else if(lang.equals("155214")||lang.equals("155215")||lang.equals("155216"))
		  {
			  l = Locale.ENGLISH;
		  }
		  else if(lang.equals("158114")||lang.equals("158115")||lang.equals("158118"))
		  {
			  l = Locale.ENGLISH;
		  }
		return l;   
	  }
	
	/**
	 * Creates the instance only when none exists; the ctx given on that first call is kept, and
	 * the argument of every later call is ignored.
	 */
	public static PassportHelper model(Context ctx){
		if(mHelper == null){
			mHelper = new PassportHelper(ctx);
		}
		return mHelper;
	}
	/**
	 * Called by the garbage collector once the instance is unreachable. It first writes every key
	 * the constructor reads, so a later instance starts from these values, then hands the three
	 * PendingIntents below to CometPassport.
	 */
	@Override
	public void finalize()
	{
		Log.e("PassportHelper","the object is going!");
		UPreference.putString(this.ctx, "m_appid", m_appid);
		UPreference.putString(this.ctx, "m_appkey", m_appkey);
		
		UPreference.putString(this.ctx, "m_fuid", m_fuid);
		
		UPreference.putString(this.ctx, "m_facebook_app_id", m_facebook_app_id);
		UPreference.putString(this.ctx, "m_uid", m_uid);
		UPreference.putString(this.ctx, "m_uname", m_uname);
		UPreference.putString(this.ctx, "m_sid", m_sid);
		UPreference.putString(this.ctx, "m_products", m_products);
		UPreference.putString(this.ctx, "m_tapjoy_appid", m_tapjoy_appid);
		UPreference.putString(this.ctx, "m_tapjoy_appkey", m_tapjoy_appkey);
		UPreference.putString(this.ctx, "m_pubkey", m_pubkey);
		UPreference.putString(this.ctx, "m_serverId", m_serverId);
		UPreference.putString(this.ctx, "m_mark", m_mark);
		// ctx and this.ctx name the same field; the mixed spellings here make no difference.
		UPreference.putInt(ctx, "m_third_pay", m_third_pay);
		UPreference.putInt(ctx, "m_inviter_uid", m_inviter_uid);
		
		UPreference.putInt(ctx, "m_google_thirdpay", this.m_google_thirdpay);
		UPreference.putBoolean(this.ctx, "m_isGuest", this.m_isGuest);
		UPreference.putBoolean(this.ctx, "m_isBindPhoneNum", this.m_isBindPhoneNum);
		
		UPreference.putInt(this.ctx, "m_update_code", this.m_update_code);
		UPreference.putString(this.ctx, "m_update_url", this.m_update_url);
		UPreference.putString(this.ctx, "m_update_msg", this.m_update_msg);
		UPreference.putString(this.ctx, "m_advertising_id", m_advertising_id);
		
		UPreference.putLong(this.ctx, "m_facebook_id", m_facebook_id);
		UPreference.putString(this.ctx, "m_access_token", m_access_token);
		UPreference.putInt(this.ctx, "m_web_pay_level", m_web_pay_level);
		
		UPreference.putString(this.ctx, "m_set_language", m_set_language);
		
		UPreference.putString(this.ctx, "m_ad_callback", this.m_ad_callback);
		UPreference.putString(this.ctx, "m_username", this.m_username);
		UPreference.putString(this.ctx, "m_password", this.m_password);
		
		UPreference.putString(this.ctx, "m_msg", this.m_msg);
		UPreference.putString(this.ctx, "m_xd_uid", this.m_xd_uid);
		UPreference.putString(this.ctx, "m_xd_uname", this.m_xd_uname);
		UPreference.putInt(this.ctx, "m_xdimage", m_xdimage);
		
		
		
		// Extras are not part of PendingIntent matching, so these three Intents for the same
		// receiver class are told apart only by the request codes 0, 2 and 3 passed to
		// getBroadcast.
		Intent intent1 = new Intent();
		intent1.putExtra("FLAG", "AdMob");
		intent1.setClass(this.ctx, TxwyBroadcastReceiver.class);
		// With flags 0, getBroadcast returns an already registered PendingIntent with the same
		// request code and receiver class unchanged, keeping its original extras, and creates a
		// new one only if none exists.
		PendingIntent admobPIntent = PendingIntent.getBroadcast(this.ctx, 0, intent1, 0);
		//for reply
		Intent intent2 = new Intent();
		intent2.putExtra("FLAG", "Reply");
		intent2.setClass(this.ctx, TxwyBroadcastReceiver.class);
		PendingIntent replyPIntent = PendingIntent.getBroadcast(this.ctx, 2, intent2, 0);
		//for txwy ad
		Intent intent3 = new Intent();
		intent3.putExtra("FLAG", "TxwyAd");
		intent3.setClass(this.ctx, TxwyBroadcastReceiver.class);
		PendingIntent txwyadPIntent = PendingIntent.getBroadcast(this.ctx, 3, intent3, 0);
		
		CometPassport.TxwyAlarmCancel(this.ctx,admobPIntent);
		CometPassport.TxwyAlarmCancel(this.ctx,replyPIntent);
		CometPassport.TxwyAlarmCancel(this.ctx,txwyadPIntent);
		
	} 

	/**
	 * Delegate slots shared by every holder of the instance; this class never sets or persists
	 * them, so each is null until assigned.
	 */
	public SDKTxwyPassport.guestUpgradeDelegete m_guestupgrade_delegete;
	public SDKTxwyPassport.snsGetDelegete m_snsget_delegete;
	public SDKTxwyPassport.PayDelegete m_pay_delegete;
	public SDKTxwyPassport.OtherPayDelegete m_otherpay_delegete;
	public SDKTxwyPassport.feedDelegete m_feed_delegete;
	public SDKTxwyPassportEx.InventoryDelegete m_inventory_delegete;
	public SDKTxwyPassport.snsRewardsDelegete m_snsrewards_delegete;
	public SDKTxwyPassport.AmazonInventoryDelegete m_amazon_inventory_delegete;
	public SDKTxwyPassport.BindFBDelegete m_bindfb_delegete;
	public SDKTxwyPassport.GetExchangeDelegete m_exchange_delegete;
	public SDKTxwyPassport.BindPhoneDelegete m_bind_phone_delegete;
	public SDKTxwyPassport.SignInDelegete m_signin_delegete;
	public SDKTxwyPassport.PassportPayDelegete m_passport_delegete;
}
