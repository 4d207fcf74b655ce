/*
 * Connects the game's platform calls to the SDKTxwyPassport account and billing SDK, hiding the
 * throwing or empty static methods of SDKPlatformBase with working versions. initSDK creates the
 * shared SDKDelegate on the UI thread, and login, product query and payment all pass that
 * delegate, so initSDK must have run first. SDK callbacks arrive in SDKDelegate, which turns them
 * into SDKEventCode values and posts them to the game on the GL thread. Game-side values such as
 * server id and role name come from getGameData, with fallbacks.
 */
package org.cocos2dx.lua;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;

class SDKPlatform extends SDKPlatformBase {

    /**
     * Null until the runnable posted by initSDK has run.
     */
    private static SDKDelegate s_delegate=null;

    /**
     * getLoginType reports 0 while this is false.
     */
    private static boolean s_isInited = false;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKTxwyPassportEx.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expects a JSON array of product id strings, such as ["a","b"]. Prices come back later in
     * SDKDelegate.txwyDidInventory as a kProductQuery event, not as a return value.
     */
    public static void queryProducts(String jsonStr) {
        JSONArray productIds = JSON.parseArray(jsonStr);
        String sid = getSvrId();
        List<String> products = JSONArray.toJavaObject(productIds,List.class);
        SDKTxwyPassportEx.googleInventory(s_activity,sid,products,null, s_delegate);
    }
    /**
     * Expects a JSON object with Product_Id, Sid and EXT keys. Each value goes through toString,
     * so numbers are accepted as well as strings.
     */
    public static void payForProduct(String info) {
        Map<String,Object> payInfo = JSON.parseObject(info);
        String productId = payInfo.get("Product_Id").toString();
        String svrId = payInfo.get("Sid").toString();
        String ext = payInfo.get("EXT").toString();
        SDKTxwyPassport.payWithProductIDv2(s_activity,productId, svrId, ext, 0,s_delegate);
    }

    public static void initSDK() {
        s_activity.runOnUiThread(new Runnable() {
            public void run () {

                String appID = "YOUR_APP_ID";
                String appKey = "YOUR_APP_KEY";
                String fuid = "YOUR_FUID";

                SDKTxwyPassport.setAppInfo(s_activity,appID,appKey,fuid);

                String lang = "tw";
                SDKTxwyPassport.setLanguage(s_activity, lang);

                s_delegate = new SDKDelegate();
                dispatchEventToNative(SDKEventCode.kInitSuccess);
                s_isInited = true;
            }
        });
    }

    public static String getSDKVersion() {
        return "I don't know";
    }

    public static void loginIn() {
        s_activity.runOnUiThread(new Runnable() {
            public void run () {
                SDKTxwyPassport.signIn(s_activity,s_delegate);
            }
        });
    }

    public static void loginOut() {
        s_activity.runOnUiThread(new Runnable() {
            public void run () {
                SDKTxwyPassport.signOut(s_activity);
            }
        });
    }

    public static boolean isLogined() {
        return SDKTxwyPassport.getPassportInfo(s_activity)!=null;
    }

    public static String getUserID() {
        // Gives an empty string, not null, when no one is signed in; otherwise the passport uid as
        // text.
        return !isLogined() ? "" : String.valueOf(SDKTxwyPassport.getPassportInfo(s_activity).uid);
    }

    public static void switchAccount() {
        s_activity.runOnUiThread(new Runnable() {
            public void run () {
                SDKTxwyPassport.signOut(s_activity);
                // loginIn posts another UI-thread runnable, so sign-in starts only after this
                // runnable, including signOut, has finished.
                SDKPlatform.loginIn();
            }
        });
    }

    /**
     * Falls back to server id "1" when the game has stored an empty sid.
     */
    private static String getSvrId() {
        String svrId = getGameData("sid");
        if (svrId.isEmpty()) svrId="1";
        return svrId;
    }

    private static String getNickName() {
        String nickName = getGameData("rname");
        if (nickName.isEmpty()) nickName="未登入";
        return nickName;
    }

    private static String getVersionName() {
        return AppActivity.getVersionName();
    }

    /**
     * Opens the user center only when signed in; otherwise the call does nothing.
     */
    public static void enterPlatform() {
        if (isLogined()) {
            s_activity.runOnUiThread(new Runnable() {
                public void run() {
                    String sid = getSvrId();
                    String nickName = getNickName();
                    String version = getVersionName();
                    SDKTxwyPassport.userCenter(s_activity, sid, nickName, version);
                }
            });
        }
    }

    public static void enterReport() {
        s_activity.runOnUiThread(new Runnable() {
            public void run () {
                String sid = getSvrId();
                String nickName = getNickName();
                String version = getVersionName();
                SDKTxwyPassport.bugReport(s_activity,sid,nickName,version);
            }
        });
    }

    public static String getToken() {
        // The token is the passport's sid field, not the server id from getSvrId.
        return !isLogined() ? "" : SDKTxwyPassport.getPassportInfo(s_activity).sid;
    }

    /**
     * Gives 0 before init, with no passport, or for a guest account, and 1 for a signed-in account
     * that is not a guest.
     */
    public static int getLoginType() {
        if (s_isInited) {
            SDKTxwyPassportInfo passport = SDKTxwyPassport.getPassportInfo(s_activity);
            return passport==null || passport.isGuest ? 0 : 1;
        } else {
            return 0;
        }
    }

    /* 分发消息到游戏层 */
    public static void dispatchEventToNative(final int code, final String json) {
        s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(code, json);
            }
        });
    }

    /* 分发消息到游戏层 */
    public static void dispatchEventToNative(final int code) {
        dispatchEventToNative(code,"");
    }

    /**
     * Both flags return true here, in place of the base class's false.
     */
    @Contract(pure = true, value = " -> true")
    public static boolean isSwitchIndependent() {
        return true;
    }

    @Contract(pure = true, value = " -> true")
    public static boolean isReportIndependent() {
        return true;
    }

    /**
     * A malformed url is only printed; nothing is shared and no event is sent.
     */
    public static void feedUrl(String msg,String url) {
        try {
            SDKTxwyPassport.shareToLine(s_activity,msg,new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private static class SDKDelegate implements SDKTxwyPassport.SignInDelegete,
            SDKTxwyPassportEx.InventoryDelegete,
            SDKTxwyPassport.PassportPayDelegete,
            SDKTxwyPassport.feedDelegete
    {
        /**
         * Runs after a sign-in state change: a present passport sends kLoginSuccess and an absent
         * one kLogoutSuccess, so signing out also produces an event here.
         */
        @Override
        public void txwyDidPassport() {
            SDKTxwyPassportInfo passport = SDKTxwyPassport.getPassportInfo(s_activity);
            if (passport==null) {
                dispatchEventToNative(SDKEventCode.kLogoutSuccess);
            } else {
                dispatchEventToNative(SDKEventCode.kLoginSuccess);
            }
        }

        @Override
        public void txwyDidInventory() {}

        /**
         * Builds a JSON object keyed by sku, for example {"a":{"price":amount,"priceTxt":display
         * price}}. Null entries are skipped, and an empty list still sends {}.
         */
        @Override
        public void txwyDidInventory(List<SkuDetails> inventoryList) {
            HashMap<String, Object> priceMap = new HashMap<>();
            for (SkuDetails sku : inventoryList) {
                if (sku!=null) {
                    HashMap<String, Object> priceInfo = new HashMap<>();
                    priceInfo.put("price", sku.getAmount());
                    priceInfo.put("priceTxt", sku.getDisplayPrice());
                    priceMap.put(sku.getSku(), priceInfo);
                }
            }
            dispatchEventToNative(SDKEventCode.kProductQuery,JSON.toJSONString(priceMap));
        }

        @Override
        public void txwyWillPay(String s, Number number, String s1, Number number1) { }

        @Override
        public void txwyDidPay(String s, Number number, String s1, Number number1, String s2) {
            // Only the event code is sent; the SDK's order arguments are dropped, and the same
            // holds for cancellation.
            dispatchEventToNative(SDKEventCode.kPaySuccess);
        }

        @Override
        public void txwyDidBindAdExchange(String s, Number number, String s1, Number number1) {

        }

        @Override
        public void txwyPayCancelled(String s) {
            dispatchEventToNative(SDKEventCode.kPayCancel);
        }

        @Override
        public void txwyDidFeed(String s) {}
    }
}
