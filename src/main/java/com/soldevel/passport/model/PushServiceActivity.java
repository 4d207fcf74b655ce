/*
 * Posts one system notification and then closes: on start it reads the notification texts from the
 * PassportHelper instance, builds a notification whose tap opens the class of
 * PassportHelper.PushIncoming, posts it under a fixed ID and calls finish(). Creating the activity
 * also stores it in three CometOptions static fields, and onStart stores it again as appActivity.
 * The remaining overrides only call super, return true or do nothing.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class PushServiceActivity extends Activity{
	
	private View findView(String name,String type)
	{
		return this.findViewById(getIdentifier(name,type));
	}
	
	/**
	 * Resources.getIdentifier returns 0 when the package has no resource with that name and type.
	 */
	private int getIdentifier(String name,String type)
	{
		return this.getApplicationContext().getResources().getIdentifier(name, type, this.getPackageName());
	}
	
	public PushServiceActivity(){
		CometOptions.appActivity = this;
		CometOptions.regActivity = this;
		CometOptions.GuestBindActivity = this;
	}
	
	//Calls when the activity is first created or gets recreated.
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before any content view is set, hence its place right
		// after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//set full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		Log.e("push service", "now oncreate");
	}
	

	protected void onStart()
	{
		CometOptions.appActivity = this;
		super.onStart();
		
		int icon = getIdentifier("txwysdk_guest_btn_nobd_on", "drawable");
		String tickerText = PassportHelper.model(this).m_notification_floatcontent;
		
										
	 	CharSequence contentTitle = PassportHelper.model(this).m_notification_title;
	 	CharSequence contentText = PassportHelper.model(this).m_notification_content;
	 	
	 	Notification notification = new Notification();
	 	notification.icon = icon;
	 	notification.tickerText = tickerText;
	 	notification.flags  |= Notification.FLAG_AUTO_CANCEL;
	 	notification.defaults  = Notification.DEFAULT_SOUND;
	 	
	 	NotificationManager  notificationManager = (NotificationManager)PassportHelper.PushIncoming.getSystemService(NOTIFICATION_SERVICE);
	 	  
	 		Intent messageIntent = new Intent(PassportHelper.PushIncoming, PassportHelper.PushIncoming.getClass());
	 		 
	 		PendingIntent contentIntent = PendingIntent.getActivity(PassportHelper.PushIncoming,0, messageIntent,0);
	 	
	 		 notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickerText).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).build();
	 	 
	 	 // A fixed ID makes each new post replace the previous notification from here instead of
	 	 // adding another.
	 	 int notificationID = 110;
	 	 notificationManager.notify(notificationID,notification);
	 	
     // Finishing inside onStart means the activity never stays on screen; posting the notification
     // is its whole job.
     this.finish();
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }


	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	
	
	public void onStop()
	{
		super.onStop();
	}
	
	
}
