package com.soldevel.passport.model;

import android.app.Activity;

import java.util.Locale;

/**
 * The SDK's shared settings and the activities that are on screen now.
 */
public class CometOptions {
	public static Activity appActivity;
	public static Activity regActivity;
	public static Activity GuestBindActivity;
	public static Activity FBFeedActivity;
	public static Activity InviteActivity;
	public static Activity WXEntryActivity;
	public static Locale lang = Locale.TRADITIONAL_CHINESE;
	public static int logoSrcId = 0;
}
