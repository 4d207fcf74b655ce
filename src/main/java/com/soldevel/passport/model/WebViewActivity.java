package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.Session;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.unity3d.ads.UnityAds;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class WebViewActivity extends Activity {

    /**
     * Looks views up by resource name at run time rather than through generated R constants.
     */
    private View findView(String name, String type) {
        return findViewById(getIdentifier(name, type));
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists in this
     * package.
     */
    private int getIdentifier(String name, String type) {
        return getApplicationContext().getResources().getIdentifier(name,
                type, getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5002) {
            if (data == null) {
                return;
            }
            Uri selectedImage = data.getData();
            Log.d("uri", selectedImage.toString());
            ContentResolver resolver = this.getContentResolver();
            try {
                InputStream in = resolver.openInputStream(selectedImage);
                // The image is decoded, re-encoded as JPEG at quality 85, then Base64-encoded with
                // NO_WRAP so the string has no line breaks inside the single-quoted JavaScript
                // argument.
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, bout);
                String base64 = Base64.encodeToString(bout.toByteArray(), Base64.NO_WRAP);
                WebView webView = (WebView)findView("webView", "id");
                // The loaded page must define a global sdk_snapshot function to receive the image
                // data.
                webView.loadUrl(String.format("javascript:sdk_snapshot('%s');", base64));
            } catch (Exception e) {
                // If the URI can't be opened or decoding yields no bitmap, the error is logged and
                // the page gets no callback.
                Log.e("Exception", e.getMessage(), e);
            }

        }
        // These checks are independent rather than else-if, so one result can reach both
        // GoogleHelper and an active Facebook session.
        if (requestCode == GoogleHelper.REQUEST_ACCOUNT) {
            GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
        }
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode,
                    resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the loading indicator when the configuration changes, for example on rotation.
        NotifyWnd.hideWait();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebViewActivity activity = this;
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getIdentifier("activity_txwy_passport_web", "layout"));

        // Callers must start this activity with extras holding a "url" string; it is read when the
        // first page is loaded below.
        Bundle params = getIntent().getExtras();

        final WebView webView = (WebView) findView("webView", "id");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every page come from the network rather than the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        final TextView tvTitle = (TextView) findView("tvTitle", "id");

        // Stays visible until onPageFinished or onConfigurationChanged hides it.
        NotifyWnd.showWait(getString(getIdentifier("MSG_LOADING", "string")));

        webView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never navigates on its own. Ordinary URLs are
            // loaded explicitly by the last branch, and the first matching branch wins. Each check
            // lowercases the whole URL, so prefixes match regardless of case.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For example, a path containing "/API_Third_Signin" with query "?sid=abc" matches
                // the first branch after lowercasing, and "abc" is passed to signWithSid.
                Uri uri = Uri.parse(url);
                // An opaque link such as mailto: or tel: has no path.
                if (uri.getPath() != null && uri.getPath().toLowerCase(Locale.CHINESE).indexOf("api_third_signin") != -1) {
                    // finish only schedules the activity's end, so signWithSid still runs with
                    // this activity afterwards.
                    Intent intent = new Intent();
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                    CometPassport.model().signWithSid(uri.getQueryParameter("sid"), activity);
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0) {//支付结束
                    Intent intent = new Intent();
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                    Log.e("WebView", "sdk txwyDidPay start");
                    if (PassportHelper.model(activity).m_pay_delegete != null) {
                        PassportHelper.model(activity).m_pay_delegete.txwyDidPay("", 0, "", 0);
                    }

                    if (PassportHelper.model(activity).m_passport_delegete != null) {
                        PassportHelper.model(activity).m_passport_delegete.txwyDidPay("", 0, "", 0, "");
                    }
                    Log.e("WebView", "sdk txwyDidPay end");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0) {
                    Intent intent = new Intent();
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_googleplay_payment") == 0) {//进入游戏内支付界面
                    // Opens InventoryActivity with the server id and mark stored in the model,
                    // then closes this page.
                    Intent intent = new Intent(activity, InventoryActivity.class);
                    intent.putExtra("svrId", PassportHelper.model(activity).m_serverId);
                    intent.putExtra("mark", PassportHelper.model(activity).m_mark);
                    activity.startActivityForResult(intent, 1);
                    activity.finish();
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    activity.finish();
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://display_ads?u3d") == 0) {
                    UnityAds.show(activity);
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://display_ads?applovin") == 0) {
                    // When the interstitial is hidden, a new WebViewActivity is opened on the
                    // model's m_ad_callback URL; this activity itself is not finished.
                    AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getApplicationContext()), activity);
                    adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                        public void adDisplayed(final AppLovinAd ad) {
                            Log.e("Ad Displayed", "Ad Displayed");
                        }
                        public void adHidden(final AppLovinAd add) {
                            String url = PassportHelper.model(activity).m_ad_callback;
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.setClass(activity, WebViewActivity.class);
                            activity.startActivityForResult(intent, 1);
                            Log.e("Ad Dismissed", "Ad Dismissed");
                        }
                    });
                    adDialog.show();
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside") >= 0) {
                    CometPassport.startBrower(activity,uri);
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_photos") == 0) {
                    // The "should" branches answer a probe from the page by calling the matching
                    // JavaScript function with 'ok'.
                    view.loadUrl(String.format("javascript:sdk_should_take_snapshot('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_facebook") == 0) {
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_facebook('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_facebook") == 0) {
                    SDKTxwyPassport.guestbinding(activity);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_google") == 0) {
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_google('%s');", "ok"));
                }  else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_google") == 0) {
                    SDKTxwyPassport.googlebinding(activity);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_bind_phone") == 0) {
                    // The flag is set before the delegate is called, so the delegate sees the
                    // updated state.
                    PassportHelper.model(activity).m_isBindPhoneNum = true;
                    if (PassportHelper.model(activity).m_bind_phone_delegete != null) {
                        PassportHelper.model(activity).m_bind_phone_delegete.txwyDidBindPhone();
                    }
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_photos") == 0) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 5002);
                }

                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://") != 0){
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows the document title of the page that finished loading.
                tvTitle.setText(view.getTitle());
                NotifyWnd.hideWait();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                tvTitle.setText("Loading...");
            }
        });

        webView.loadUrl(params.getString("url"));

        final Button btnBack = (Button) findView("btn_back", "id");
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "pay" extra defaults to false. When it is true, closing through this button
                // reports a cancelled payment to whichever payment delegates are set.
                if (getIntent().getExtras().getBoolean("pay", false)) {
                    Log.e("close", "sdk txwyPayCancelled start");
                    if (PassportHelper.model(activity).m_pay_delegete != null) {
                        CometPassport.model().payCancelled();
                    }

                    if (PassportHelper.model(activity).m_passport_delegete != null) {
                        CometPassport.model().passportPayCancelled("");
                    }
                    Log.e("close", "sdk txwyPayCancelled end");
                }
                activity.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the WebView's history. Only when there is no
        // history left does the Activity's default handling run.
        WebView webView = (WebView) findView("webView", "id");
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * needs.
     */
    public void onCloseClick(View v) {
        finish();
    }

}
