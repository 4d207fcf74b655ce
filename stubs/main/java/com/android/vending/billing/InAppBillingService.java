// Stand-in for Google Play's in-app billing service (a billing service, not rebuilt): a catalogue
// of SKU details in Google's JSON form that a run fills. A purchase answers unpaid (user
// cancelled) unless a test's own call marks that SKU paid.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    private static final Set<String> paid = new HashSet<>();

    public static synchronized void addProduct(String skuDetailsJson) throws JSONException {
        catalogue.put(new JSONObject(skuDetailsJson).getString("productId"), skuDetailsJson);
    }

    public static synchronized void markPaid(String sku) {
        paid.add(sku);
    }

    public static synchronized void reset() {
        catalogue.clear();
        paid.clear();
    }

    /** The details of the known SKUs among those asked, in the asked order. */
    public static synchronized List<String> getSkuDetails(List<String> skus) {
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        return details;
    }

    public static synchronized int purchase(String sku) {
        if (!catalogue.containsKey(sku)) {
            return BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
        }
        return paid.contains(sku) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_USER_CANCELED;
    }
}
