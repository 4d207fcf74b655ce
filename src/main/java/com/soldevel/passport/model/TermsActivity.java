/*
 * Shows the terms screen full-screen, sizes its views to the display and blocks the back key.
 * onCreate inflates a layout looked up by name and calls resetView, which picks landView or
 * portView from the current width and height. Both of those find views by resource name through
 * findView and getIdentifier, then overwrite the layout widths, heights and margins. onStart makes
 * the two terms text views scrollable and can swap in a logo. onTermsClick toggles btnAgree from
 * the two checkboxes, and onAgreeClick calls CometPreferences.saveAgree and then finishes. onStart
 * and onResume both store this activity in CometOptions.appActivity.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TermsActivity extends Activity {
	/**
	 * Looks up a view by its resource name instead of a compiled R constant; objectName is the
	 * resource type, and it is "id" at every call here.
	 */
	private View findView(String id, String objectName) {
		return findViewById(getIdentifier(id, objectName));
	}

	/**
	 * Resolves a resource name of the given type in this app's package to its integer id;
	 * Resources.getIdentifier returns 0 when no such resource exists.
	 */
	private int getIdentifier(String name, String objectName) {
		return getApplicationContext().getResources().getIdentifier(name,
				objectName, getPackageName());
	}

	private void landView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Landscape sizes are design numbers multiplied by the factor that
		// CometUtility.getLandViewScale derives from the pixel dimensions, then truncated by the
		// int cast. With scale 1.5 the 570-wide text views become 855 px and the 6 px top margin
		// becomes 9; with 0.75 that margin becomes 4.
		double scale = CometUtility.getLandViewScale(dm.widthPixels, dm.heightPixels);

		LinearLayout linearTopTitle = (LinearLayout) findView("linearTopTitle",
				"id");
		LinearLayout linearTitle = (LinearLayout) findView("linearTitle", "id");
		LinearLayout linearBody = (LinearLayout) findView("linearBody", "id");
		LinearLayout linearBottom = (LinearLayout) findView("linearBottom",
				"id");
		TextView tvTitle1 = (TextView) findView("tvTitle1", "id");
		TextView tvTitle2 = (TextView) findView("tvTitle2", "id");
		TextView tvTerms1 = (TextView) findView("tvTerms1", "id");
		TextView tvTerms2 = (TextView) findView("tvTerms2", "id");
		CheckBox cbTerms1 = (CheckBox) findView("cbTerms1", "id");
		CheckBox cbTerms2 = (CheckBox) findView("cbTerms2", "id");
		Button btnAgree = (Button) findView("btnAgree", "id");
		Button btnTopTitle = (Button) findView("btnTopTitle", "id");
		View vLine = findView("vLine", "id");
		View vLine1 = findView("vLine1", "id");

		// Checkbox side margins are much wider than the text margins (145 against 40 before
		// scaling), which sets the checkboxes further in from both edges than the text views.
		int marginTop = (int) (6 * scale);
		int marginLeft = (int) (40 * scale);
		int marginRight = (int) (40 * scale);
		int marginLeftChB = (int) (145 * scale);
		int marginRightChB = (int) (145 * scale);

		tvTitle1.getLayoutParams().width = (int)(570 * scale);
		tvTitle1.getLayoutParams().height = (int)(54 * scale);
		
		tvTitle2.getLayoutParams().width = (int)(570 * scale);
		tvTitle2.getLayoutParams().height = (int)(54 * scale);
		
		tvTerms1.getLayoutParams().width = (int)(570 * scale);
		tvTerms1.getLayoutParams().height = (int)(390 * scale);
		
		tvTerms2.getLayoutParams().width = (int)(570 * scale);
		tvTerms2.getLayoutParams().height = (int)(390 * scale);

		cbTerms1.getLayoutParams().width = (int) (375 * scale);
		cbTerms1.getLayoutParams().height = (int) (71 * scale);

		cbTerms2.getLayoutParams().width = (int) (375 * scale);
		cbTerms2.getLayoutParams().height = (int) (71 * scale);

		btnAgree.getLayoutParams().width = (int) (200 * scale);
		btnAgree.getLayoutParams().height = (int) (78 * scale);

		btnTopTitle.getLayoutParams().width = (int) (180 * scale);
		btnTopTitle.getLayoutParams().height = (int) (65 * scale);

		vLine1.getLayoutParams().height = (int) (55 * scale);
		vLine.getLayoutParams().height = (int) (420 * scale);

		// All four row containers get the same scaled width of 1300 * scale, so the rows line up
		// at one width.
		linearTopTitle.getLayoutParams().width = (int) (1300 * scale);
		linearTitle.getLayoutParams().width = (int) (1300 * scale);
		linearBody.getLayoutParams().width = (int) (1300 * scale);
		// The margins below are written by casting each view's layout params to
		// MarginLayoutParams, which throws ClassCastException if a parent layout supplies params
		// without margins.
		linearBottom.getLayoutParams().width = (int) (1300 * scale);

		((android.view.ViewGroup.MarginLayoutParams) tvTitle1
				.getLayoutParams()).topMargin = marginTop;
		((android.view.ViewGroup.MarginLayoutParams) tvTitle1
				.getLayoutParams()).leftMargin = marginLeft;
		((android.view.ViewGroup.MarginLayoutParams) tvTitle1
				.getLayoutParams()).rightMargin = marginRight;

		((android.view.ViewGroup.MarginLayoutParams) tvTitle2
				.getLayoutParams()).topMargin = marginTop;
		((android.view.ViewGroup.MarginLayoutParams) tvTitle2
				.getLayoutParams()).leftMargin = marginLeft;
		((android.view.ViewGroup.MarginLayoutParams) tvTitle2
				.getLayoutParams()).rightMargin = marginRight;

		((android.view.ViewGroup.MarginLayoutParams) tvTerms1
				.getLayoutParams()).topMargin = marginTop;
		((android.view.ViewGroup.MarginLayoutParams) tvTerms1
				.getLayoutParams()).leftMargin = marginLeft;
		((android.view.ViewGroup.MarginLayoutParams) tvTerms1
				.getLayoutParams()).rightMargin = marginRight;

		((android.view.ViewGroup.MarginLayoutParams) tvTerms2
				.getLayoutParams()).topMargin = marginTop;
		((android.view.ViewGroup.MarginLayoutParams) tvTerms2
				.getLayoutParams()).leftMargin = marginLeft;
		((android.view.ViewGroup.MarginLayoutParams) tvTerms2
				.getLayoutParams()).rightMargin = marginRight;


		((android.view.ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).topMargin = marginTop;
		((android.view.ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).leftMargin = marginLeftChB;
		((android.view.ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).rightMargin = marginRightChB;

		((android.view.ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).topMargin = marginTop;
		((android.view.ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).leftMargin = marginLeftChB;
		((android.view.ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).rightMargin = marginRightChB;

	}

	/**
	 * Portrait sizes scale each design number by the screen's ratio to a 720 x 1184 reference:
	 * widths and side margins by widthPixels/720, heights and top margins by heightPixels/1184.
	 */
	private void portView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		TextView tvTitle1 = (TextView) findView("tvTitle1", "id");
		TextView tvTitle2 = (TextView) findView("tvTitle2", "id");
		TextView tvTerms1 = (TextView) findView("tvTerms1", "id");
		TextView tvTerms2 = (TextView) findView("tvTerms2", "id");
		CheckBox cbTerms1 = (CheckBox) findView("cbTerms1", "id");
		CheckBox cbTerms2 = (CheckBox) findView("cbTerms2", "id");
		Button btnAgree = (Button) findView("btnAgree", "id");
		Button btnTopTitle = (Button) findView("btnTopTitle", "id");
		View vLine = findView("vLine", "id");
		View vLine1 = findView("vLine1", "id");

		// Multiplying before dividing keeps integer precision. On a 1080 x 1920 screen marginTop
		// is 19200 / 1184 = 16 and marginLeft is 27, and a text view width is 351000 / 720 = 487.
		// The checkboxes later get half of marginTop (8) and the agree button a third (5).
		int marginTop = dm.heightPixels * 10 / 1184;
		int marginLeft = dm.widthPixels * 18 / 720;
		int marginRight = dm.widthPixels * 18 / 720;
		int marginLeftChB = dm.widthPixels * 70 / 720;
		int marginRightChB = dm.widthPixels * 70 / 720;

		tvTitle1.getLayoutParams().width = dm.widthPixels * 325 / 720;
		tvTitle1.getLayoutParams().height = dm.heightPixels * 65 / 1184;
		
		tvTitle2.getLayoutParams().width = dm.widthPixels * 325 / 720;
		tvTitle2.getLayoutParams().height = dm.heightPixels * 65 / 1184;
		
		tvTerms1.getLayoutParams().width = dm.widthPixels * 325 / 720;
		tvTerms1.getLayoutParams().height = dm.heightPixels * 680/ 1184;
		
		tvTerms2.getLayoutParams().width = dm.widthPixels * 325 / 720;
		tvTerms2.getLayoutParams().height = dm.heightPixels * 680 / 1184;

		cbTerms1.getLayoutParams().width = dm.widthPixels  * 230 / 720;
		cbTerms1.getLayoutParams().height = dm.heightPixels * 85 / 1184;

		cbTerms2.getLayoutParams().width = dm.widthPixels * 230 / 720;
		cbTerms2.getLayoutParams().height = dm.heightPixels * 85 / 1184;

		btnAgree.getLayoutParams().width = dm.widthPixels * 400 / 720;
		btnAgree.getLayoutParams().height = dm.heightPixels * 80 / 1184;

		btnTopTitle.getLayoutParams().width = dm.widthPixels * 350 / 720;
		btnTopTitle.getLayoutParams().height = dm.heightPixels * 80 / 1184;

		vLine1.getLayoutParams().height = dm.heightPixels * 50 / 1184;
		vLine.getLayoutParams().height = dm.heightPixels * 630 / 1184;

		((android.view.ViewGroup.MarginLayoutParams) tvTitle1
				.getLayoutParams()).topMargin = marginTop;
		((android.view.ViewGroup.MarginLayoutParams) tvTitle1
				.getLayoutParams()).leftMargin = marginLeft;
		((android.view.ViewGroup.MarginLayoutParams) tvTitle1
				.getLayoutParams()).rightMargin = marginRight;

		((android.view.ViewGroup.MarginLayoutParams) tvTitle2
				.getLayoutParams()).topMargin = marginTop;
		((android.view.ViewGroup.MarginLayoutParams) tvTitle2
				.getLayoutParams()).leftMargin = marginLeft;
		((android.view.ViewGroup.MarginLayoutParams) tvTitle2
				.getLayoutParams()).rightMargin = marginRight;

		((android.view.ViewGroup.MarginLayoutParams) tvTerms1
				.getLayoutParams()).topMargin = marginTop;
		((android.view.ViewGroup.MarginLayoutParams) tvTerms1
				.getLayoutParams()).leftMargin = marginLeft;
		((android.view.ViewGroup.MarginLayoutParams) tvTerms1
				.getLayoutParams()).rightMargin = marginRight;

		((android.view.ViewGroup.MarginLayoutParams) tvTerms2
				.getLayoutParams()).topMargin = marginTop;
		((android.view.ViewGroup.MarginLayoutParams) tvTerms2
				.getLayoutParams()).leftMargin = marginLeft;
		((android.view.ViewGroup.MarginLayoutParams) tvTerms2
				.getLayoutParams()).rightMargin = marginRight;

		((android.view.ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).topMargin = marginTop/2;
		((android.view.ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).leftMargin = marginLeftChB;
		((android.view.ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).rightMargin = marginRightChB;

		((android.view.ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).topMargin = marginTop/2;
		((android.view.ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).leftMargin = marginLeftChB;
		((android.view.ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).rightMargin = marginRightChB;

		((android.view.ViewGroup.MarginLayoutParams) btnAgree.getLayoutParams()).topMargin = marginTop/3;
	}

	/**
	 * Chooses the layout by comparing pixel dimensions: only a screen strictly wider than tall
	 * goes to landView, so a square display takes the portrait path. It runs from onCreate before
	 * the first layout pass, so the in-place edits to layout params take effect without a
	 * requestLayout call.
	 */
	private void resetView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.widthPixels > dm.heightPixels) {
			landView();
		} else {
			portView();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * onTermsClick enables btnAgree only when both boxes are ticked; this handler records the
	 * agreement through CometPreferences.saveAgree before closing the screen.
	 */
	public void onAgreeClick(View view) {
		CometPreferences.saveAgree();

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why the title bar and
		// full-screen flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The layout is resolved by name at runtime, so renaming the layout resource breaks this
		// lookup with no compile error.
		setContentView(getIdentifier("activity_txwy_passport_terms", "layout"));

		resetView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key is not passed on, so the terms screen cannot be left with it
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return false;
		}

		// Every other key, and a held back key whose repeat count is above zero, gets the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Publishes this activity in the shared static CometOptions.appActivity;
		// TxwyBroadcastReceiver.getIdentifier reads its context and package name from that field.
		CometOptions.appActivity = this;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Hands the outgoing bundle to the FacebookHelper model after the framework has saved the
		// view state into it.
		FacebookHelper.model().onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		// Set before super.onStart, so the shared activity reference points here as soon as the
		// screen starts.
		CometOptions.appActivity = this;
		super.onStart();
		
		// A logoSrcId of zero or less means no logo drawable was supplied, and the layout's own
		// image stays in place.
		if (CometOptions.logoSrcId > 0) {
			ImageView image_logo = (ImageView) findView("imageLogo", "id");
			image_logo.setImageDrawable(getResources().getDrawable(CometOptions.logoSrcId));
		}
		
		TextView tvTerms1 = (TextView) findView("tvTerms1", "id");
		TextView tvTerms2 = (TextView) findView("tvTerms2", "id");
		
		// The terms text views get fixed heights from landView or portView, so a
		// ScrollingMovementMethod is needed for longer text to scroll inside them.
		tvTerms1.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvTerms2.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Has the View-argument signature of a layout click handler. It rereads both checkboxes on
	 * every call, so btnAgree is enabled when both are ticked and disabled in every other state.
	 */
	public void onTermsClick(View view) {
		CheckBox cbTerms1 = (CheckBox) findView("cbTerms1", "id");
		CheckBox cbTerms2 = (CheckBox) findView("cbTerms2", "id");

		if (cbTerms1.isChecked() && cbTerms2.isChecked()) {
			((Button) findView("btnAgree", "id")).setEnabled(true);
		} else if (!cbTerms1.isChecked() || !cbTerms2.isChecked()) {
			((Button) findView("btnAgree", "id")).setEnabled(false);
		}
	}
}
