/*
 * Handles alarm and service broadcasts, dispatching on the "FLAG" string extra. The Reply, TxwyAd
 * and CheckApp branches first ask CometPassport whether the screen is locked or the app is in the
 * background. When the screen is unlocked and the app is in the foreground they act at once;
 * otherwise Reply and TxwyAd schedule a new broadcast back to this receiver through
 * CometPassport.TxwyAlarmService. CheckApp reschedules itself on every run while checks remain,
 * pushService forwards the intent's fields to CometPassport.pushService, and any other flag opens
 * PushServiceActivity.
 */
package com.soldevel.passport.model;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TxwyBroadcastReceiver extends BroadcastReceiver {
  /**
   * Takes the context and package name from CometOptions.appActivity, so it depends on an activity
   * having stored itself there first.
   */
  public int getIdentifier(String name, String objectName) {
    Context context =  CometOptions.appActivity
                       .getApplicationContext();
    String packageName = CometOptions.appActivity.getPackageName();
    
    return context.getResources().
    getIdentifier(name, objectName, packageName);
  }
  
  @Override 
  public void onReceive(Context context, Intent intent) { 
      String type = intent.getStringExtra("FLAG");
      Boolean isInBackground = CometPassport.isApplicationBroughtToBackground(context);
      Boolean isScreenLocked = CometPassport.isScreenLocked(context);
      Boolean is_show_ad = PassportHelper.model(context).m_is_AdmobShow;
      Boolean is_setreply_alert = PassportHelper.model(context).m_reply_alert;
      Log.d("onReceive", "SDK:" + type);
      if (type.equals("Reply")) {
        // Both times are in seconds. With a stored reply_timestamp of 8000 and a current time of
        // 10000, duration is 2000, which passes the 1800-second threshold; anything shorter makes
        // this broadcast do nothing.
        long timestamp = System.currentTimeMillis() / 1000;
        long duration = timestamp - PassportHelper.model(context).reply_timestamp;
        Log.d("timestamp", String.valueOf(timestamp));
        Log.d("ad_timestamp", String.valueOf(PassportHelper.model(context).reply_timestamp));
        Log.d("duration",String.valueOf(duration));
        if (duration >= 30 * 60){
        	Intent replyIntent = new Intent();
        	replyIntent.putExtra("FLAG", "Reply");
        	replyIntent.setClass(context, TxwyBroadcastReceiver.class);
        	// Request codes 2, 3 and 4 keep the Reply, TxwyAd and CheckApp pending intents
        	// distinct, because pending intents that differ only in request code are not treated
        	// as the same.
        	PendingIntent r = PendingIntent.getBroadcast(context, 2, replyIntent, 0);

        	// On top of an unlocked screen and a foreground app, Reply also requires m_reply_alert
        	// to be false.
        	Boolean is_show_reply = !isScreenLocked & !isInBackground & !is_setreply_alert;

        	if(is_show_reply) {
        		Log.d("Reply", "屏幕解锁,前台运行");
        		CometPassport.model().getReply(context);
        	} else {
        		// Cancels through r first and then schedules again with the same r, using the
        		// model's duration.
        		CometPassport.TxwyAlarmCancel(context, r);
        		CometPassport.TxwyAlarmService(context, PassportHelper.model(context).duration,"Reply", PassportHelper.model(context).duration, r);
        		Log.d("Reply", "屏幕未解锁,或在后台");
        	}
        }
      } else if (type.equals("TxwyAd")) {
    	  Boolean is_start_ad = !isScreenLocked & !isInBackground;
    	  if (is_start_ad) {
    		  Log.d("TxwyAd", "屏幕解锁,前台运行");
    		  // The incoming intent is reused: the url extra is added and its target is switched
    		  // to WebViewActivity. NEW_TASK is required to start an activity from a receiver's
    		  // non-activity context.
    		  intent.putExtra("url", CometPassport.model().txwyWebAdUrl(context, PassportHelper.model(context).txwy_ad_url));
    		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		  intent.setClass(context, WebViewActivity.class);
    		  context.startActivity(intent);
    	  } else {
  				Intent adIntent = new Intent();
  				adIntent.putExtra("FLAG", "TxwyAd");
  				adIntent.setClass(context, TxwyBroadcastReceiver.class);
  				PendingIntent pI = PendingIntent.getBroadcast(context, 3, adIntent, 0);
  				// The retry delay is txwy_ad_delay seconds converted to milliseconds, but never
  				// less than one minute: 20 gives 60000 and 90 gives 90000.
  				long txwy_ad_delay = Math.max(PassportHelper.model(context).txwy_ad_delay * 1000L,60000L);
  				CometPassport.TxwyAlarmService(context, txwy_ad_delay, "Once", 100000L, pI);
  		  }
      } else if (type.equals("CheckApp")) {
				// Needs a non-empty check list and uid. When m_checks is empty, nothing is started
				// and no further CheckApp alarm is set, which ends the cycle that
				// TxwyEmptyActivity drains one entry at a time.
				if (PassportHelper.model(context).m_checks != null && PassportHelper.model(context).m_checks.length() != 0 && PassportHelper.model(context).m_uid != null && PassportHelper.model(context).m_uid.length() != 0){
    		  Log.d("ckeckapp", PassportHelper.model(context).m_checks.toString());
    		  Boolean is_start_check = !isScreenLocked & !isInBackground;
    		  if (is_start_check) {
    			  Log.d("CheckApp", "屏幕解锁,前台运行");
    			  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			  intent.putExtra("type", "check");
    			  intent.setClass(context, TxwyEmptyActivity.class);
    			  context.startActivity(intent);
    		  }
    		  Intent checkIntent = new Intent();
    		  checkIntent.putExtra("FLAG", "CheckApp");
    		  checkIntent.setClass(context, TxwyBroadcastReceiver.class);
    		  PendingIntent c = PendingIntent.getBroadcast(context, 4, checkIntent, 0);
    		  CometPassport.TxwyAlarmService(context, 60000L, "Once", 10000L, c);
    	  }
    } else if (type.equals("pushService")){
    	// A missing id defaults to 0; title and content are passed through as read.
    	CometPassport.pushService(context, 
						    			intent.getIntExtra("id", 0),
						    			intent.getStringExtra("title"),
						    			intent.getStringExtra("content"));
    } else {
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  	intent.setClass(context, PushServiceActivity.class);
  	context.startActivity(intent);
  	Log.d("receive service", "now oncreate");
  }
	}
}
