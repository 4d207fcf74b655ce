package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.PassportActivity;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.PushServiceActivity;
import com.soldevel.passport.model.TxwyBroadcastReceiver;
import com.soldevel.passport.model.TxwyEmptyActivity;
import com.soldevel.passport.model.WebViewActivity;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.host.NativeLayer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

public class PassportPagesTest extends PassportTestBase {
    private WebViewActivity web(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(WebViewActivity web) {
        return shadowOf((WebView) web.findViewById(web.getResources().getIdentifier("webView", "id", web.getPackageName())));
    }

    /**
     * Returns what shouldOverrideUrlLoading answers, which is true when the page takes over the
     * link itself.
     */
    private static boolean link(WebViewActivity web, String url) {
        WebView view = (WebView) web.findViewById(web.getResources().getIdentifier("webView", "id", web.getPackageName()));
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Inflates the adapter row at position and finds info_tv using a fixed package name rather
     * than the activity's own.
     */
    private static TextView row(ListView list, int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(list.getResources().getIdentifier("info_tv", "id", "tw.txwy.and.yqoxj"));
    }

    @Test
    public void userCenterOnlyWhenSignedIn() throws Exception {
        // Before sign-in, enterPlatform starts no activity.
        SDKPlatform.enterPlatform();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        signInAs("center01");
        // The sid stored in game data appears as the svr parameter of the user-center URL.
        NativeLayer.gameData.put("sid", "7");
        SDKPlatform.enterPlatform();
        idle();
        WebViewActivity web = startNext(activity, WebViewActivity.class);
        assertTrue(page(web).getLastLoadedUrl().startsWith("http://www.login.example/user/center?appid=YOUR_APP_ID&uid="));
        assertTrue(page(web).getLastLoadedUrl().contains("&svr=7&nick=%E6%9C%AA%E7%99%BB%E5%85%A5&version=1.0.0"));
        // The close link is handled, so the method returns true, and it finishes the page.
        assertTrue(link(web, "comet://sdk_webview_close"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void customerServiceListsAndAddsQuestions() throws Exception {
        signInAs("service01");
        SDKPlatform.enterReport();
        idle();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // The question list is fetched with the user's id and nick before the services screen is
        // started.
        assertTrue(server.log.toString().contains("/api/questions appid=YOUR_APP_ID&uid=")
                && server.log.toString().contains("&nick=%E6%9C%AA%E7%99%BB%E5%85%A5&version=1.0.0"));
        PassportActivity services = startNext(activity, PassportActivity.class);
        ((TextView) services.findViewById(services.getResources().getIdentifier("send_et", "id", services.getPackageName()))).setText("Lost my sword");
        services.onServicesSendClick(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.log.toString().contains("/api/questions/add");
            }
        });
        // After the server answers, reopening the report screen lists the question as one resolved
        // entry, and clicking it opens a screen showing the reply.
        server.answer("service01", 0, "Restored it");
        SDKPlatform.enterReport();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        PassportActivity again = startNext(activity, PassportActivity.class);
        ListView resolved = (ListView) again.findViewById(again.getResources().getIdentifier("processed_lv", "id", again.getPackageName()));
        assertEquals(1, resolved.getAdapter().getCount());
        TextView entry = row(resolved, 0);
        assertTrue(entry.getText().toString().endsWith("Lost my sword"));
        entry.performClick();
        PassportActivity replies = startNext(again, PassportActivity.class);
        TextView info = (TextView) replies.findViewById(replies.getResources().getIdentifier("info_tv", "id", replies.getPackageName()));
        assertTrue(info.getText().toString().endsWith("Restored it"));
        // Of these two resolved entries, which differ in id, title and star, only one is listed in
        // processed_lv.
        String rated = "{\"ret\":0,\"data\":{\"unresolved\":[],\"resolved\":[{\"id\":1,\"title\":\"a\",\"time\":\"t\",\"star\":4.5,\"replies\":\"[]\"},"
                + "{\"id\":2,\"title\":\"b\",\"time\":\"t\",\"star\":5,\"replies\":\"[]\"}]}}";
        PassportActivity list = Robolectric.buildActivity(PassportActivity.class, new Intent().putExtra("type", "services").putExtra("result", rated)).setup().get();
        assertEquals(1, ((ListView) list.findViewById(list.getResources().getIdentifier("processed_lv", "id", list.getPackageName()))).getAdapter().getCount());
    }

    @Test
    public void webPayCallbackAndBackButton() throws Exception {
        signInAs("payer01");
        SDKPlatform.payForProduct("{\"Product_Id\":\"gem60\",\"Sid\":\"3\",\"EXT\":\"order-9\"}");
        idle();
        WebViewActivity pay = startNext(activity, WebViewActivity.class);
        // payForProduct parses the JSON argument: Sid becomes m_serverId and EXT becomes m_mark,
        // and the page is opened with the pay flag set.
        assertTrue(pay.getIntent().getBooleanExtra("pay", false));
        assertEquals("3", PassportHelper.model(activity).m_serverId);
        assertEquals("order-9", PassportHelper.model(activity).m_mark);
        link(pay, "comet://sdk_payment_callback?order=9");
        idle();
        SDKPlatform.payForProduct("{\"Product_Id\":\"gem60\",\"Sid\":\"3\",\"EXT\":\"order-10\"}");
        idle();
        WebViewActivity second = startNext(activity, WebViewActivity.class);
        click(second, "btn_back");
        assertTrue(second.isFinishing());
        // The payment callback dispatches event 22 and the back button dispatches event 24, and no
        // other event is dispatched.
        assertEquals("[dispatchEvent(22, \"\"), dispatchEvent(24, \"\")]", NativeLayer.named("dispatchEvent").toString());
    }

    @Test
    public void lineShareCarriesTextAndUrl() {
        SDKPlatform.feedUrl("Join me", "https://game.example/i/42");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // The text and the URL are joined with a newline, encoded as one segment and opened with
        // ACTION_VIEW.
        assertEquals("line://msg/text/" + Uri.encode("Join me\nhttps://game.example/i/42"), share.getDataString());
        // An argument that is not a URL starts nothing.
        SDKPlatform.feedUrl("Join me", "not a url");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webLinksOfThePages() throws Exception {
        server.adCallback = "http://www.login.example/ad/reward?back=%2Fgame";
        signInAs("links01");
        WebViewActivity web = web(new Intent(activity, WebViewActivity.class).putExtra("url", "http://www.login.example/user/center"));
        // A link with sdk_target_outside=1 opens outside the page, with the same URL as its data.
        link(web, "http://www.login.example/help?sdk_target_outside=1");
        assertEquals("http://www.login.example/help?sdk_target_outside=1", shadowOf(web).getNextStartedActivity().getDataString());
        link(web, "comet://sdk_should_guest_bind_facebook");
        // The sdk_should_ links are answered by loading a JavaScript callback with 'ok'.
        assertEquals("javascript:sdk_should_guest_bind_facebook('ok');", page(web).getLastLoadedUrl());
        link(web, "comet://sdk_should_take_photos");
        assertEquals("javascript:sdk_should_take_snapshot('ok');", page(web).getLastLoadedUrl());
        link(web, "comet://sdk_request_photos");
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        java.io.File photo = new java.io.File(web.getCacheDir(), "snap.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked PNG is returned to the page as a sdk_snapshot JavaScript call, with the
        // argument prefix asserted.
        shadowOf(web).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(page(web).getLastLoadedUrl().startsWith("javascript:sdk_snapshot('/9j/"));
        link(web, "comet://sdk_bind_phone");
        // The bind-phone link sets m_isBindPhoneNum and leaves the page open.
        assertTrue(PassportHelper.model(activity).m_isBindPhoneNum && !web.isFinishing());
        int unity = UnityAds.getShownCount();
        link(web, "comet://display_ads?u3d");
        assertEquals(unity + 1, UnityAds.getShownCount());
        // The applovin variant opens a web page on server.adCallback only after the looper is
        // drained.
        link(web, "comet://display_ads?applovin");
        idle();
        assertEquals("http://www.login.example/ad/reward?back=%2Fgame", shadowOf(web).getNextStartedActivity().getStringExtra("url"));
        assertTrue(link(web, "mailto:help@game.example"));
        link(web, "comet://sdk_question_callback");
        assertTrue(web.isFinishing());
    }

    @Test
    public void replyAlarmNotifiesNewReplies() throws Exception {
        signInAs("reply01");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Signing in schedules a single alarm in this setup.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        CometPassport.model().bugReportAddWithText(activity, "Where is my gift?");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.log.toString().contains("/api/questions/add");
            }
        });
        server.answer("reply01", 0, "Sent to your mailbox");
        // The Reply broadcast checks for answers; the new reply shows up as a single notification
        // whose text is the answer.
        new TxwyBroadcastReceiver().onReceive(activity, new Intent().putExtra("FLAG", "Reply"));
        final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).size() == 1;
            }
        });
        assertEquals("Sent to your mailbox", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void checkNoticeOpensItsLinkAndAdAlarmIsSet() throws Exception {
        server.checks = new JSONArray().put(new JSONObject().put("title", "Event").put("body", "New event!").put("link", "http://www.login.example/event").put("target", 0));
        server.adUrl = "http://www.login.example/ad";
        signInAs("check01");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // With checks and an ad URL configured, sign-in schedules three alarms.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        // The CheckApp broadcast starts an empty activity that shows the check body in a dialog.
        new TxwyBroadcastReceiver().onReceive(activity, new Intent().putExtra("FLAG", "CheckApp"));
        TxwyEmptyActivity notice = startNext(activity, TxwyEmptyActivity.class);
        assertEquals("New event!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With target 0, the positive button opens the link in the in-app page with the user's
        // query added, finishes the notice and leaves m_checks empty.
        Intent opened = shadowOf(notice).getNextStartedActivity();
        assertTrue(opened.getStringExtra("url").startsWith("http://www.login.example/event?appid=YOUR_APP_ID&uid="));
        assertTrue(notice.isFinishing());
        assertEquals(0, PassportHelper.model(activity).m_checks.length());
        // The TxwyAd broadcast starts the ad page from the application context with the user's
        // query added.
        new TxwyBroadcastReceiver().onReceive(activity, new Intent().putExtra("FLAG", "TxwyAd"));
        Intent ad = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(ad.getStringExtra("url").startsWith("http://www.login.example/ad?appid=YOUR_APP_ID&uid="));
    }

    @Test
    public void browserCheckThenNextCheckCancelled() throws Exception {
        server.checks = new JSONArray().put(new JSONObject().put("body", "Update!").put("link", "http://www.login.example/store").put("target", 1))
                .put(new JSONObject().put("body", "Survey").put("link", "http://www.login.example/survey").put("target", 0));
        signInAs("check02");
        new TxwyBroadcastReceiver().onReceive(activity, new Intent().putExtra("FLAG", "CheckApp"));
        TxwyEmptyActivity first = startNext(activity, TxwyEmptyActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With target 1, the link opens in a browser via ACTION_VIEW, and the next check is shown
        // in a new empty activity started by the first.
        TxwyEmptyActivity second = startNext(first, TxwyEmptyActivity.class);
        Intent browser = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://www.login.example/store?appid="));
        assertEquals("Survey", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button finishes the second notice and starts nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void pushFlagsNotify() throws Exception {
        // The pushService flag posts a notification with the given title right away, without
        // sign-in.
        new TxwyBroadcastReceiver().onReceive(activity, new Intent().putExtra("FLAG", "pushService").putExtra("id", 5)
                .putExtra("title", "Gift").putExtra("content", "Log in for a gift"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Gift", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle().toString());
        server.notice = new JSONObject().put("title", "Notice").put("content", "Server maintenance at 3:00").put("ticker", "Maintenance").put("delay", 120);
        signInAs("notice01");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // A notice with a delay adds a second alarm at sign-in.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // Firing the alarm starts PushServiceActivity, which finishes at once and leaves
        // notification 110 with the notice content.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        Intent push = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PushServiceActivity.class.getName(), push.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(PushServiceActivity.class, push).setup().get().isFinishing());
        assertEquals("Server maintenance at 3:00", shadowOf(shadowOf(nm).getNotification(110)).getContentText().toString());
        // Logging out cancels every scheduled alarm.
        SDKPlatform.loginOut();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
