/*
 * When started with the "check" type extra, as TxwyBroadcastReceiver does, shows one dialog for
 * the first entry of PassportHelper's m_checks list. onCreate reads body, title, link and target
 * from that entry and stores the link with CometPreferences.saveCheckUrl. It turns the link into a
 * url through CometPassport.txwyWebAdUrl and removes the entry before the dialog appears. Cancel,
 * and confirm with target 0 or 1, call CometPassport.broadcast and finish the activity.
 */
package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.json.JSONException;

public class TxwyEmptyActivity extends Activity {
  /**
   * Holds this activity so the dialog listeners can finish it and use it as a context.
   */
  private Activity ctx;
  
  private View findView(String name, String objectName) {
    return findViewById(getIdentifier(name, objectName));
  }

  private int getIdentifier(String name, String objectName) {
    Context context =  getApplicationContext();
    String packageName = getPackageName();

    return context.getResources().
    getIdentifier(name, objectName, packageName);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    ctx = this;
    // Any other type value leaves the activity with no content and no dialog.
    if (getIntent().getExtras().getString("type").equals("check")){
    	String body = "", title = "", link = "";
    	int target = 0;
    	Log.e("check", PassportHelper.model(TxwyEmptyActivity.this).m_checks.toString());
    	// Each key is optional, and a missing one keeps the empty-string or zero default. A
    	// JSONException resets the three strings, while target keeps any value already read.
    	try {
    		if(PassportHelper.model(ctx).m_checks.getJSONObject(0).has("body")){
    			body = PassportHelper.model(TxwyEmptyActivity.this).m_checks.getJSONObject(0).getString("body");
			}
    		if(PassportHelper.model(ctx).m_checks.getJSONObject(0).has("title")){
    			title = PassportHelper.model(TxwyEmptyActivity.this).m_checks.getJSONObject(0).getString("title");
			}
    		if(PassportHelper.model(ctx).m_checks.getJSONObject(0).has("link")){
    			link = PassportHelper.model(TxwyEmptyActivity.this).m_checks.getJSONObject(0).getString("link");
			}
    		if(PassportHelper.model(ctx).m_checks.getJSONObject(0).has("target")){
    			target = PassportHelper.model(TxwyEmptyActivity.this).m_checks.getJSONObject(0).getInt("target");
    		}
		} catch (JSONException e1) {
			body = "";
			title = "";
			link = "";
		}
    	CometPreferences.saveCheckUrl(link);
    	final String url = CometPassport.model().txwyWebAdUrl(ctx, link);
    	// target is reassigned above, so a final copy is made for the anonymous listener to
    	// capture.
    	final int web_target = target;
    	// The entry is removed before the user answers, so it is used up whether they confirm or
    	// cancel, and the next CheckApp broadcast shows the following entry.
    	PassportHelper.model(TxwyEmptyActivity.this).m_checks.remove(0);
    	Log.e("check", PassportHelper.model(TxwyEmptyActivity.this).m_checks.toString());
    	new AlertDialog.Builder(this).setMessage(body)
        .setTitle(title)
        .setPositiveButton(getString(getIdentifier("MSG_REPLY_COMFIRM", "string")),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int i) {
          	// Target 0 opens the url in WebViewActivity and 1 hands it to
          	// CometPassport.startBrower; any other value only lets the dialog close, without
          	// finishing the activity.
          	if(web_target == 0)
          	{
            	CometPassport.broadcast(ctx);
            	Intent change = new Intent();
          		change.putExtra("url", url);
          		change.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          		change.setClass(ctx, WebViewActivity.class);
          		startActivity(change);
          		ctx.finish();
          	}
          	else if(web_target == 1)
          	{
          		CometPassport.broadcast(ctx);
          		Uri uri = Uri.parse(url);
          		CometPassport.startBrower(ctx, uri);
          		ctx.finish();
          	}
          }
        })
        .setNegativeButton(getString(getIdentifier("MSG_REPLY_CANCEL", "string")),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
          	CometPassport.broadcast(ctx);
            dialog.dismiss();
            ctx.finish();
          }
        })
        .create()
        .show();
    	
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    // Stores this activity in CometOptions.appActivity before super.onStart;
    // TxwyBroadcastReceiver.getIdentifier reads that field.
    CometOptions.appActivity = this;
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}
