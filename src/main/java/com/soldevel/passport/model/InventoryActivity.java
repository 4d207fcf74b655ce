/*
 * Queries billing details for the comma-separated ids in PassportHelper.m_products and lists each
 * product as its title and price; tapping a row buys that product. products and the adapter are
 * filled in the same order inside one callback, so a row's position indexes its SkuDetails.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldevel.passport.model.billing.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Google Play products of the last inventory query with their prices. A purchase ends in
 * the pay delegate's txwyDidPay, or txwyPayCancelled when it is not paid, and closes the screen.
 */
public class InventoryActivity extends Activity {
	private final List<SkuDetails> products = new ArrayList<SkuDetails>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ListView list = new ListView(this);
		setContentView(list);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		String ids = PassportHelper.model(this).m_products;
		// An empty id string is checked first, because splitting "" would yield one empty id.
		CometIabHelper.model().querySkuDetails(this, ids.isEmpty() ? new ArrayList<String>() : Arrays.asList(ids.split(",")),
				new CometIabHelper.SkuDetailsListener() {
					public void onSkuDetails(List<SkuDetails> details) {
						products.addAll(details);
						for (SkuDetails sku : details)
							adapter.add(sku.getTitle() + "  " + sku.getDisplayPrice());
					}
				});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				buy(products.get(position));
			}
		});
	}

	private void buy(final SkuDetails sku) {
		// Both values come from the starting intent and are passed through unchanged to
		// txwyDidPay.
		final String svrId = getIntent().getStringExtra("svrId");
		final String mark = getIntent().getStringExtra("mark");
		CometIabHelper.model().purchase(this, sku.getSku(), new CometIabHelper.PurchaseListener() {
			public void onPurchased(boolean paid) {
				PassportHelper helper = PassportHelper.model(InventoryActivity.this);
				// Without a passport delegate the result is dropped, but the screen still closes.
				if (helper.m_passport_delegete != null) {
					if (paid)
						helper.m_passport_delegete.txwyDidPay(sku.getSku(), sku.getAmount(), svrId, 0, mark);
					else
						helper.m_passport_delegete.txwyPayCancelled(sku.getSku());
				}
				finish();
			}
		});
	}
}
