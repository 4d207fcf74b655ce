/*
 * The login screen makes itself the SDK's current activity while resumed, so toasts, dialogs and
 * request replies attach to it. On destroy it hands CometOptions.appActivity back to the opener
 * saved in onCreate. Each login button is throttled by XDLoginFragment.checkLastClickTime.
 * onActivityResult passes every result to both FacebookHelper and GoogleHelper, and GoogleHelper
 * ignores request codes other than its own.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The login screen: account, Facebook, Google and guest choices; the account choice opens
 * XDLoginFragment in fl_content. The terms screen opens over it until they are agreed.
 */
public class XDMainActivity extends Activity {
	/** The activity that opened the login screen; the SDK's dialogs go back to it afterwards. */
	private Activity opener;

	private int getIdentifier(String name, String type) {
		return getApplicationContext().getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getIdentifier("txwy_xd_main", "layout"));
		// Saved before onResume replaces appActivity with this screen.
		opener = CometOptions.appActivity;
		// After a successful sign-in, signedIn finishes this screen and clears the field.
		CometOptions.regActivity = this;
		if (!CometPreferences.getAgree())
			startActivity(new Intent(this, TermsActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		CometOptions.appActivity = this;
	}

	public void onXdLoginClick(View v) {
		// The choice buttons are hidden while the fragment shows; XDRegistFragment's back button
		// puts a login fragment into the same container.
		findViewById(getIdentifier("ll_mainlogin_content", "id")).setVisibility(View.GONE);
		getFragmentManager().beginTransaction().replace(getIdentifier("fl_content", "id"), new XDLoginFragment()).commit();
	}

	public void onFbLoginClick(View v) {
		if (XDLoginFragment.checkLastClickTime()) {
			// The flag is set before the login starts.
			PassportHelper.model(this).m_facebook_button_login = true;
			FacebookHelper.model().doLogin(this);
		}
	}

	public void onGgLoginClick(View v) {
		if (XDLoginFragment.checkLastClickTime())
			GoogleHelper.getUsername(this);
	}

	public void onGuestLoginClick(View v) {
		if (XDLoginFragment.checkLastClickTime())
			CometPassport.model().signWithDevice(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data);
		GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer login screen's entry is not wiped.
		if (CometOptions.regActivity == this)
			CometOptions.regActivity = null;
		// Restored only while this screen is still current; otherwise the newer value is kept.
		if (CometOptions.appActivity == this)
			CometOptions.appActivity = opener;
		super.onDestroy();
	}
}
