/*
 * Exercises Facebook and Google sign-in, guest binding, feed posts, sharing, invites and app
 * events against the Graph fixture and the server log from PassportTestBase. fillGraph seeds a
 * profile, a friend list and an invitable list before every test and resets static settings, so
 * each test starts from the same graph. Private helpers drive the UI: loginScreen opens the login
 * activity, webLink hands a custom-scheme link to a page's WebViewClient, chooseGoogleAccount
 * answers the account chooser, and feedScreen builds the feed activity the host last started.
 * Results arrive asynchronously, so tests poll with await or awaitEvent before asserting.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.facebook.AppEventsLogger;
import com.facebook.Graph;
import com.facebook.Session;
import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.CometPreferences;
import com.soldevel.passport.model.FBFeedActivity;
import com.soldevel.passport.model.FBInviteActivity;
import com.soldevel.passport.model.FacebookHelper;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.WebViewActivity;
import com.soldevel.passport.model.XDMainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FacebookGoogleTest extends PassportTestBase {
    /**
     * Receives every result string passed to txwyDidFeed, in call order, so tests can count feed
     * outcomes and compare their text.
     */
    private final List<String> feeds = new ArrayList<>();
    private final SDKTxwyPassport.feedDelegete feedDelegate = new SDKTxwyPassport.feedDelegete() {
        public void txwyDidFeed(String result) {
            feeds.add(result);
        }
    };

    @Before
    public void fillGraph() throws Exception {
        // Profile id 555 is what later assertions see as the user name "fb_555" and as the
        // "&fbid=555" request parameter.
        Graph.me = new JSONObject().put("id", "555").put("name", "Fay").put("gender", "female");
        Graph.friends = new JSONArray().put(new JSONObject().put("id", "7").put("name", "Gus")).put(new JSONObject().put("id", "8").put("name", "Hal"));
        // The invitable list shares id 7 with the friend list and adds id 9, so the invite test
        // expects the "to" extra "7,9", while id 8 exists only among the plain friends.
        Graph.invitableFriends = new JSONArray().put(new JSONObject().put("id", "7").put("name", "Gus")).put(new JSONObject().put("id", "9").put("name", "Ida"));
        // These are static fields, so they are reset before each test to keep a value left by an
        // earlier test from carrying over.
        FacebookHelper.lastTime = 0;
        // appEventsReachLoggerUnlessChina switches the language to Locale.CHINA, so the default
        // must be restored here for the other tests.
        CometOptions.lang = Locale.TRADITIONAL_CHINESE;
    }

    /**
     * Stores the agreement flag, asks the platform to log in, and drains the looper so the start
     * request is posted. It then returns the XDMainActivity that the host activity started.
     */
    private XDMainActivity loginScreen() {
        CometPreferences.saveAgree();
        SDKPlatform.loginIn();
        idle();
        return startNext(activity, XDMainActivity.class);
    }

    /**
     * Builds a WebViewActivity on the user-center page and passes link straight to
     * shouldOverrideUrlLoading, as if the page had navigated to it. The view is looked up by
     * resource name at run time.
     */
    private WebViewActivity webLink(String link) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "http://www.login.example/user/center")).setup().get();
        WebView view = (WebView) web.findViewById(web.getResources().getIdentifier("webView", "id", web.getPackageName()));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        return web;
    }

    /**
     * Takes the startActivityForResult intent that from has just issued, which is the account
     * chooser, and answers it with RESULT_OK and the account name under KEY_ACCOUNT_NAME. Call it
     * only after the chooser has been started.
     */
    private void chooseGoogleAccount(Activity from, String name) {
        Intent chooser = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
    }

    /**
     * Guest sign-in must end with event 2 and login type 0; the binding tests then wait for type 1
     * to show that binding changed the account.
     */
    private void guest() throws Exception {
        click(loginScreen(), "iv_guest_login");
        awaitEvent("dispatchEvent(2, \"\")");
        assertEquals(0, SDKPlatform.getLoginType());
    }

    @Test
    public void facebookSignInFromLoginScreen() throws Exception {
        // The active session is cleared first so the Facebook button has to open a new one. The
        // test then checks the opened session, the "fb_" name built from the profile id, the
        // stored display name and login type 1.
        Session.setActiveSession(null);
        click(loginScreen(), "iv_fb_login");
        awaitEvent("dispatchEvent(2, \"\")");
        assertTrue(Session.getActiveSession().isOpened());
        assertEquals("fb_555", PassportHelper.model(activity).m_uname);
        assertEquals("Fay", CometPreferences.getFacebookName());
        assertEquals(1, SDKPlatform.getLoginType());
    }

    @Test
    public void guestBoundToFacebookFromWebLink() throws Exception {
        guest();
        webLink("comet://sdk_guest_bind_facebook");
        // Binding finishes asynchronously, so the login type is polled until it becomes 1 before
        // the bind request is looked for in the server log.
        await(() -> SDKPlatform.getLoginType() == 1);
        assertTrue(server.log.toString().contains("/api/guest/bind appid=YOUR_APP_ID&uid="));
    }

    @Test
    public void googleSignInAndBinding() throws Exception {
        XDMainActivity screen = loginScreen();
        // The account-login entry must be clicked before the Google button, and the chooser is
        // answered on the login screen. The resulting user name is "google_" followed by the
        // chosen account.
        click(screen, "iv_xd_login");
        click(screen, "btn_gg_login");
        chooseGoogleAccount(screen, "player@gmail.example");
        awaitEvent("dispatchEvent(2, \"\")");
        assertEquals("google_player@gmail.example", PassportHelper.model(activity).m_uname);
        SDKPlatform.loginOut();
        guest();
        WebViewActivity web = webLink("comet://sdk_guest_bind_google");
        // In the bind flow the web page starts the chooser, so it is answered on web rather than
        // on the login screen.
        chooseGoogleAccount(web, "second@gmail.example");
        await(() -> SDKPlatform.getLoginType() == 1);
    }

    private FBFeedActivity feedScreen() {
        // Robolectric does not launch the feed activity by itself, so it is built from the next
        // intent the host activity started. Call this right after the step that starts it, because
        // each call consumes one started intent.
        return Robolectric.buildActivity(FBFeedActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void feedPostsToGraphOrReportsRefusal() throws Exception {
        SDKTxwyPassport.feed(activity, new URL("https://game.example/event"), "Level 10!", feedDelegate);
        final FBFeedActivity screen = feedScreen();
        // The first post succeeds: the delegate gets "success", the feed activity finishes, and
        // the single Graph post has path me/feed and the given link.
        await(() -> feeds.size() == 1);
        assertEquals("success", feeds.get(0));
        assertTrue(screen.isFinishing());
        JSONObject post = Graph.posts.values().iterator().next();
        assertEquals("me/feed", post.getString("path"));
        assertEquals("https://game.example/event", post.getString("link"));
        // Setting a refusal makes the next Graph post fail, and its text comes back to the
        // delegate as the second result instead of "success".
        Graph.refusal = "(#200) Permissions error";
        SDKTxwyPassport.feed(activity, new URL("https://game.example/event"), "again", feedDelegate);
        feedScreen();
        await(() -> feeds.size() == 2);
        assertEquals("(#200) Permissions error", feeds.get(1));
    }

    @Test
    public void shareIsRecordedWithServer() throws Exception {
        signInAs("sharer01");
        FacebookHelper.model().showShare(activity, "Share your win?", "I won", new URL("https://game.example/win"), "4");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        feedScreen();
        await(() -> server.log.toString().contains("/api/share"));
        assertTrue(CometPreferences.getIsShared());
    }

    @Test
    public void imagesAreUploadedSharedAndTagged() throws Exception {
        // A 4x4 bitmap in m_image makes feedWithImage upload the image first. The post's picture
        // must then be an upload URL ending in a numeric .jpg name.
        PassportHelper.model(activity).m_image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FacebookHelper.showfeed(activity, new URL("https://game.example/pic"), "Look", "feedWithImage");
        final FBFeedActivity shared = feedScreen();
        await(() -> Graph.posts.size() == 1 && shared.isFinishing());
        assertTrue(Graph.posts.values().iterator().next().getString("picture").matches("http://upload\\.example/img/\\d+\\.jpg"));
        // The delegate and tags are set only now, so exactly one "success" is collected, from this
        // tagged feed.
        PassportHelper.model(activity).m_feed_delegete = feedDelegate;
        JSONArray tags = new JSONArray().put(new JSONObject().put("tag_uid", "7"));
        PassportHelper.model(activity).m_tags = tags;
        FacebookHelper.showfeed(activity, new URL("https://game.example/pic"), "Us", "feedWithImageAndTags");
        final FBFeedActivity tagged = feedScreen();
        await(() -> !feeds.isEmpty() && tagged.isFinishing());
        assertEquals("[success]", feeds.toString());
        // Index 0 is the post from the first feed. For the tagged feed, the post at index 1 goes
        // to me/photos and the post at index 2 carries the tag list unchanged.
        List<JSONObject> posts = new ArrayList<>(Graph.posts.values());
        assertEquals("me/photos", posts.get(1).getString("path"));
        assertEquals(tags.toString(), posts.get(2).getString("tags"));
        // With no image set, feedWithImage is only expected to finish its activity and leave no
        // dialog showing.
        PassportHelper.model(activity).m_image = null;
        FacebookHelper.showfeed(activity, new URL("https://game.example/pic"), "Plain", "feedWithImage");
        final FBFeedActivity plain = feedScreen();
        await(() -> plain.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inviteReportsInvitedFriendsAndSavesReward() throws Exception {
        click(loginScreen(), "iv_fb_login");
        awaitEvent("dispatchEvent(2, \"\")");
        // Intents started during the Facebook login are cleared so that the next started intent is
        // the invite.
        shadowOf(activity).clearNextStartedActivities();
        FacebookHelper.invite(activity, "4", "role-1");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals("7,9", invite.getStringExtra("to"));
        // Building the invite activity from that intent sends the invite report, whose encoded
        // friends parameter is then compared exactly.
        Robolectric.buildActivity(FBInviteActivity.class, invite).setup();
        await(() -> server.log.toString().contains("/api/sns/invite"));
        assertTrue(server.log.toString().contains("friends=%5B%7B%22thirdid%22%3A%227%22%2C%22thirdname%22%3A%22Gus%22%7D%5D"));
        // The reward flag is stored asynchronously. Once it is set, the log must hold a reward
        // request carrying the profile id.
        await(CometPreferences::getFacebookInviteReward);
        assertTrue(server.log.toString().contains("/api/friends/reward appid=YOUR_APP_ID&uid=") && server.log.toString().contains("&fbid=555"));
        // An empty list is passed, yet the update request is expected to contain a name found only
        // in the Graph friend list.
        FacebookHelper.upload("update", new ArrayList<String>());
        await(() -> server.log.toString().contains("/api/sns/update"));
        assertTrue(server.log.toString().contains("Hal"));
    }

    @Test
    public void appEventsReachLoggerUnlessChina() throws Exception {
        AppEventsLogger.events.clear();
        FacebookHelper.model().completedRegistration(activity);
        FacebookHelper.model().onChargeSuccess(activity, 30, "TWD");
        FacebookHelper.model().trackAccount(activity, "TWD", 12);
        // Each of the three calls adds one logger entry, in call order and in the format shown.
        assertEquals("[fb_mobile_complete_registration app=, purchase 30 TWD, fb_mobile_level_achieved 12.0 app=]", AppEventsLogger.events.toString());
        // Under Locale.CHINA the tutorial event adds no entry (the size stays 3), and a feed only
        // opens an activity that finishes at once without posting to Graph.
        CometOptions.lang = Locale.CHINA;
        FacebookHelper.model().evtCompletedTutorial(activity);
        SDKTxwyPassport.feed(activity, new URL("https://game.example/event"), "ignored", feedDelegate);
        assertTrue(feedScreen().isFinishing());
        assertEquals(3, AppEventsLogger.events.size());
        assertTrue(Graph.posts.isEmpty());
    }
}
