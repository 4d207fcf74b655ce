/*
 * Sends the game's product ids to Google Play billing and hands the returned details to the
 * delegate, and forwards every activity result to the Facebook and Google helpers so their login
 * flows can finish.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.soldevel.passport.model.CometIabHelper;
import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.FacebookHelper;
import com.soldevel.passport.model.GoogleHelper;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.billing.SkuDetails;

import java.util.List;

/**
 * Google Play products and the activity results that the SDK's sign-in flows wait for.
 */
public class SDKTxwyPassportEx {
	public interface InventoryDelegete {
		void txwyDidInventory();
		void txwyDidInventory(List<SkuDetails> inventoryList);
	}

	/** The details of the asked products that the store knows reach the delegate. */
	public static void googleInventory(Activity activity, String svrId, List<String> products, String mark, final InventoryDelegete delegate) {
		PassportHelper helper = PassportHelper.model(activity);
		helper.m_inventory_delegete = delegate;
		helper.m_serverId = svrId;
		// The ids are also kept on the model as one comma-joined string, so [p1, p2] becomes
		// "p1,p2".
		helper.m_products = TextUtils.join(",", products);
		CometIabHelper.model().querySkuDetails(activity, products, new CometIabHelper.SkuDetailsListener() {
			@Override
			public void onSkuDetails(List<SkuDetails> details) {
				// Only the list overload is called, and a null delegate skips the callback.
				if (delegate != null)
					delegate.txwyDidInventory(details);
			}
		});
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookHelper.model().handleActivityResult(requestCode, resultCode, data);
		// The Google helper needs the activity set by setAppInfo; before that only Facebook sees
		// the result.
		if (CometOptions.appActivity != null)
			GoogleHelper.onActivityResult(CometOptions.appActivity, requestCode, resultCode, data);
	}
}
