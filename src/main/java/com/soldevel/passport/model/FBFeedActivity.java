package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Posts the feed that FacebookHelper.showfeed asked for, by its type: "feed", "feedWithImage"
 * (PassportHelper.m_image) or "feedWithImageAndTags" (m_image and m_tags); FacebookHelper closes it.
 * Facebook does nothing under China, so the screen closes at once there.
 */
public class FBFeedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CometOptions.FBFeedActivity = this;
		CometOptions.InviteActivity = this;
		if (CometOptions.lang == Locale.CHINA) {
			finish();
			return;
		}
		PassportHelper helper = PassportHelper.model(this);
		String type = getIntent().getStringExtra("type");
		try {
			URL url = new URL(getIntent().getStringExtra("url"));
			String message = getIntent().getStringExtra("message");
			if ("feedWithImage".equals(type))
				FacebookHelper.model().feedWithImage(this, url, message, helper.m_image);
			else if ("feedWithImageAndTags".equals(type))
				FacebookHelper.model().feedWithImageAndTags(this, url, message, helper.m_image, helper.m_tags);
			else
				FacebookHelper.model().feed(this, url, message);
		} catch (MalformedURLException e) {
			Log.e("FBFeedActivity", "bad url", e);
			finish();
		}
	}
}
