/*
 * Opens Facebook's request dialog on the active session, using the intent's message or the
 * MSG_INVITE_MESSAGE string and its "to" list. When the dialog completes with a request id, the
 * non-empty ids it returns are uploaded as "invite" through FacebookHelper. The activity finishes
 * whether the dialog succeeds, fails or is closed.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;

/**
 * Asks the friends in "to" through Facebook's request dialog and reports the invited ones.
 */
public class FBInviteActivity extends Activity {
	private int getIdentifier(String name, String type) {
		return getApplicationContext().getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CometOptions.InviteActivity = this;
		Bundle params = new Bundle();
		String message = getIntent().getStringExtra("message");
		params.putString("message", message != null ? message : getString(getIdentifier("MSG_INVITE_MESSAGE", "string")));
		params.putString("to", getIntent().getStringExtra("to") != null ? getIntent().getStringExtra("to") : "");
		new WebDialog.RequestsDialogBuilder(this, Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null && values != null && values.getString("request") != null) {
							ArrayList<String> invited = new ArrayList<String>();
							// The scan stops at the first missing index: keys to[0] and to[1] give
							// two ids, but a gap would end it early.
							for (int i = 0; values.containsKey("to[" + i + "]"); i++)
								if (!values.getString("to[" + i + "]").isEmpty())
									invited.add(values.getString("to[" + i + "]"));
							FacebookHelper.upload("invite", invited);
						}
						finish();
					}
				}).build().show();
	}
}
