/*
 * Activity whose creation does only the framework default and sets no layout.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;

public class TxwyAdviewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
