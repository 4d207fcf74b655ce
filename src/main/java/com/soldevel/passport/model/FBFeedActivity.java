package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Posts the feed that FacebookHelper.showfeed asked for; FacebookHelper.feed closes it.
 */
public class FBFeedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CometOptions.FBFeedActivity = this;
		CometOptions.InviteActivity = this;
		try {
			FacebookHelper.model().feed(this, new URL(getIntent().getStringExtra("url")), getIntent().getStringExtra("message"));
		} catch (MalformedURLException e) {
			Log.e("FBFeedActivity", "bad url", e);
			finish();
		}
	}
}
