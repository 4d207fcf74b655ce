/*
 * Wraps Google Play billing calls so that each one runs InAppBillingService on a new background
 * thread and hands its result to a listener on the given activity's UI thread. querySkuDetails
 * turns every returned JSON string into a SkuDetails. purchase reduces the service's response code
 * to a paid flag. getIdentifier resolves resources through CometOptions.appActivity, so that field
 * must be set before it is called.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;
import com.soldevel.passport.model.billing.SkuDetails;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing: product details and purchases. Answers arrive on the UI thread.
 */
public class CometIabHelper {
	private static CometIabHelper m_obj = null;

	public interface SkuDetailsListener {
		void onSkuDetails(List<SkuDetails> details);
	}

	public interface PurchaseListener {
		void onPurchased(boolean paid);
	}

	public static CometIabHelper model() {
		if (m_obj == null)
			m_obj = new CometIabHelper();
		return m_obj;
	}

	public int getIdentifier(String name, String type) {
		return CometOptions.appActivity.getApplicationContext().getResources().getIdentifier(name, type, CometOptions.appActivity.getPackageName());
	}

	public void querySkuDetails(final Activity activity, final List<String> skus, final SkuDetailsListener listener) {
		new Thread() {
			public void run() {
				final List<SkuDetails> details = new ArrayList<SkuDetails>();
				// A string that fails to parse is logged and dropped, so the listener can get
				// fewer details than ids asked for, or an empty list.
				for (String json : InAppBillingService.getSkuDetails(skus)) {
					try {
						details.add(new SkuDetails(json));
					} catch (JSONException e) {
						Log.e("CometIabHelper", "bad sku details " + json);
					}
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.onSkuDetails(details);
					}
				});
			}
		}.start();
	}

	public void purchase(final Activity activity, final String sku, final PurchaseListener listener) {
		new Thread() {
			public void run() {
				// Any response code other than OK, whether a cancel or an error, reports as not
				// paid.
				final boolean paid = InAppBillingService.purchase(sku) == InAppBillingService.BILLING_RESPONSE_RESULT_OK;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.onPurchased(paid);
					}
				});
			}
		}.start();
	}
}
