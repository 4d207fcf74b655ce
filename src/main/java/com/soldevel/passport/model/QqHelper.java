/*
 * QqHelper.login takes an Activity but has an empty body, so calling it has no effect.
 */
package com.soldevel.passport.model;

import android.app.Activity;

public class QqHelper {
	public static void login(final Activity activity) {
	}
}
