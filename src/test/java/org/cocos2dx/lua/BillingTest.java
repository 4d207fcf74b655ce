/*
 * Drives Google Play purchases against a fake billing service: catalogue prices sent to native
 * code, and the purchase screen reached from the payment web page. purchaseScreen sets up the
 * shared path, and each purchase test then buys one row and waits for a native event and the
 * screen finishing.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.InAppBillingService;
import com.soldevel.passport.model.InventoryActivity;
import com.soldevel.passport.model.WebViewActivity;

import org.cocos2dx.host.NativeLayer;
import org.junit.Before;
import org.junit.Test;

public class BillingTest extends PassportTestBase {
    /**
     * Builds one catalogue entry whose price string is x, so the prices asserted below must come
     * from the micros and the currency code.
     */
    private static String sku(String id, String title, long micros, String currency) {
        return "{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"price\":\"x\",\"title\":\"" + title
                + "\",\"description\":\"\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"" + currency + "\"}";
    }

    @Before
    public void fillCatalogue() throws Exception {
        InAppBillingService.reset();
        InAppBillingService.addProduct(sku("p1", "60 gems", 30000000L, "TWD"));
        InAppBillingService.addProduct(sku("p2", "Gold pack", 1000000000L, "KRW"));
        InAppBillingService.addProduct(sku("p3", "Starter", 25000000000L, "VND"));
    }

    private InventoryActivity purchaseScreen() throws Exception {
        // The query comes first so that the screen has p1 and p2 to list, which the wait for 2
        // rows at the end relies on.
        SDKPlatform.queryProducts("[\"p1\",\"p2\"]");
        awaitEvent("dispatchEvent(30001");
        signInAs("buyer01");
        SDKPlatform.payForProduct("{\"Product_Id\":\"p1\",\"Sid\":\"2\",\"EXT\":\"mark-1\"}");
        idle();
        WebViewActivity pay = startNext(activity, WebViewActivity.class);
        WebView view = (WebView) pay.findViewById(pay.getResources().getIdentifier("webView", "id", pay.getPackageName()));
        // The page's payment link is triggered by hand, and must start InventoryActivity carrying
        // the server id and ext given to payForProduct.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "comet://sdk_googleplay_payment");
        Intent intent = shadowOf(pay).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("svrId"));
        assertEquals("mark-1", intent.getStringExtra("mark"));
        final InventoryActivity screen = org.robolectric.Robolectric.buildActivity(InventoryActivity.class, intent).setup().get();
        await(() -> list(screen).getCount() == 2);
        return screen;
    }

    /** The screen's content view is its product list. */
    private static ListView list(InventoryActivity screen) {
        return (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String row(InventoryActivity screen, int position) {
        ListView list = list(screen);
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static void buy(InventoryActivity screen, int position) {
        list(screen).performItemClick(null, position, position);
    }

    @Test
    public void productQueryGivesCataloguePrices() throws Exception {
        // p9 is not in the catalogue, so three entries come back; 30000000 micros is 30.0, shown
        // as NT$30.00, and 25000000000 micros is 25000, shown as ₫25k.
        SDKPlatform.queryProducts("[\"p1\",\"p2\",\"p3\",\"p9\"]");
        awaitEvent("dispatchEvent(30001");
        JSONObject prices = JSON.parseObject((String) NativeLayer.named("dispatchEvent").get(0).args[1]);
        assertEquals(3, prices.size());
        assertEquals(30.0, prices.getJSONObject("p1").getDoubleValue("price"), 0.001);
        assertEquals("NT$30.00", prices.getJSONObject("p1").getString("priceTxt"));
        assertEquals("₩1100", prices.getJSONObject("p2").getString("priceTxt"));
        assertEquals("₫25k", prices.getJSONObject("p3").getString("priceTxt"));
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        InventoryActivity screen = purchaseScreen();
        // Each row reads title, two spaces, then the price text.
        assertEquals("60 gems  NT$30.00", row(screen, 0));
        assertEquals("Gold pack  ₩1100", row(screen, 1));
        // p2 was never marked paid, and buying it ends in dispatch event 24 rather than 22.
        buy(screen, 1);
        awaitEvent("dispatchEvent(24");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidPurchaseSucceeds() throws Exception {
        // Marking p1 paid before the screen opens is what leads to event 22 when row 0 is bought.
        InAppBillingService.markPaid("p1");
        InventoryActivity screen = purchaseScreen();
        buy(screen, 0);
        awaitEvent("dispatchEvent(22");
        assertTrue(screen.isFinishing());
    }
}
