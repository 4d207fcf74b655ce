/*
 * Posts every UI action to the UI thread of CometOptions.appActivity, so these methods can be
 * called from worker threads. waitDialog holds the single wait dialog that showWait and hideWait
 * share.
 */
package com.soldevel.passport.model;

import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * Short messages (toast) and the wait dialog, shown over CometOptions.appActivity on the UI thread.
 */
public class NotifyWnd {
	private static ProgressDialog waitDialog;

	public static void show(final String text) {
		CometOptions.appActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(CometOptions.appActivity, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showWait(final String text) {
		CometOptions.appActivity.runOnUiThread(new Runnable() {
			public void run() {
				// A new wait dismisses any open one, so at most one stays on screen.
				if (waitDialog != null)
					waitDialog.dismiss();
				// The dialog is indeterminate and cancelable; if the user cancels it, it stays in
				// waitDialog until hideWait or the next showWait dismisses it.
				waitDialog = ProgressDialog.show(CometOptions.appActivity, null, text, true, true);
			}
		});
	}

	public static void hideWait() {
		CometOptions.appActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
			}
		});
	}
}
