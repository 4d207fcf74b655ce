/*
 * Parses one product-details JSON string into fields and works out a display price once, at
 * construction. The two-argument constructor reads the raw fields, turns the micros price into a
 * float amount rounded to cents, and passes that amount and the currency code to displayPrice. The
 * getters then only return the stored values.
 */
package com.soldevel.passport.model.billing;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    String mJson;
    float mAmount;
    String mCur;
    String mDisplayPrice;

    private String displayPrice(Number amt, String cur){
        if(cur.equals("KRW")){
            // KRW amounts are raised by a tenth and truncated to an int, e.g. 1000 gives 1100.
            amt = (int)(amt.doubleValue() * 1.1);
        }
        if(cur.equals("VND")){
            // VND amounts are shown in thousands with a "k" suffix added below, e.g. 25000 gives
            // 25.0, trimmed to "25".
            amt = amt.doubleValue() / 1000;
        }
        Log.d("displayPrice", amt + "");
        DecimalFormat df = new DecimalFormat("0.00");
        // Currency.getInstance throws IllegalArgumentException for a code that is not a known ISO
        // 4217 currency.
        Currency currency = Currency.getInstance(cur);
        String payment;
        if (cur.equals("VND")) {
            payment = amt.toString();
            Log.d("displayPrice", payment);
            // 判断amt是不是double
            if (payment.indexOf(".") > 0) {
                //正则表达
                payment = payment.replaceAll("0+?$", "");// 去掉后面无用的零
                payment = payment.replaceAll("[.]$", "");// 如小数点后面全是零则去掉小数点
            }

            payment =currency.getSymbol()+ payment;
            payment = payment + "k";
            Log.d("displayPrice", payment);
        }else {
            // Amounts of 100 or more keep their toString form with trailing zeros trimmed, e.g.
            // 150.0 gives "150". Smaller amounts get two decimals, e.g. 4.5 gives "4.50".
            if(Double.parseDouble(amt.toString()) >=100){
                payment = amt.toString();
                Log.d("displayPrice", payment);
                // 判断amt是不是double
                if (payment.indexOf(".") > 0) {
                    //正则表达
                    payment = payment.replaceAll("0+?$", "");// 去掉后面无用的零
                    payment = payment.replaceAll("[.]$", "");// 如小数点后面全是零则去掉小数点
                }

                payment =currency.getSymbol()+ payment;

            }else {
                payment =currency.getSymbol()+ df.format(amt);
            }
            Log.d("displayPrice", payment);
        }
        return payment;
    }
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Defaults the item type to "inapp".
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        // optLong yields 0 when the key is absent, so the amount becomes 0. Otherwise 1990000
        // micros gives 1.99.
        mAmount = (float)(o.optLong("price_amount_micros") / 1000000.0);
        mAmount = Math.round(mAmount * 100) / 100f;
        mCur = o.optString("price_currency_code");
        // Runs last because it needs both mAmount and mCur to be set.
        mDisplayPrice = displayPrice(mAmount, mCur);
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public float getAmount () { return mAmount;}
    public String getCur(){ return  mCur;}
    public String getDisplayPrice() {return mDisplayPrice;}

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
