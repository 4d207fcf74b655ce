/*
 * Drives the passport sign-in flows through their real screens against the local PassportServer
 * that PassportTestBase starts, then checks what SDKPlatform reports and which dispatchEvent calls
 * reached the native layer. loginScreen() opens XDMainActivity through SDKPlatform.loginIn() and
 * passes the terms screen when no agreement is stored; accountLogin() builds on it to submit a
 * username and password. Server calls run on worker threads, so the tests wait with await or
 * awaitEvent rather than a single idle(). In these tests dispatchEvent(2, "") follows a finished
 * sign-in and dispatchEvent(7, "") a logout.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.CometPreferences;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.TermsActivity;
import com.soldevel.passport.model.WebViewActivity;
import com.soldevel.passport.model.XDMainActivity;

import org.cocos2dx.host.NativeLayer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class SignInTest extends PassportTestBase {
    /**
     * Returns the login screen that loginIn() asks for, having agreed to the terms first when
     * CometPreferences holds no agreement yet.
     */
    private XDMainActivity loginScreen() {
        SDKPlatform.loginIn();
        idle();
        XDMainActivity screen = startNext(activity, XDMainActivity.class);
        if (!CometPreferences.getAgree()) {
            TermsActivity terms = startNext(screen, TermsActivity.class);
            click(terms, "cbTerms1");
            // With only the first box ticked, Agree stays disabled; both boxes are needed, and
            // agreeing finishes the terms screen.
            assertFalse(terms.findViewById(terms.getResources().getIdentifier("btnAgree", "id", terms.getPackageName())).isEnabled());
            click(terms, "cbTerms2");
            click(terms, "btnAgree");
            assertTrue(terms.isFinishing());
        }
        return screen;
    }

    /**
     * Finds the field by its id name in the screen's own package and sets its text.
     */
    private static void type(android.app.Activity screen, String idName, String text) {
        ((EditText) screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()))).setText(text);
    }

    /**
     * Opens the account form and submits it, returning at once; callers wait for the server's
     * answer themselves.
     */
    private XDMainActivity accountLogin(String username, String password) {
        XDMainActivity screen = loginScreen();
        click(screen, "iv_xd_login");
        type(screen, "et_input_username", username);
        type(screen, "et_input_password", password);
        click(screen, "btn_submit");
        return screen;
    }

    @Test
    public void newUserAgreesRegistersAndIsSignedIn() throws Exception {
        XDMainActivity screen = loginScreen();
        // loginScreen has just passed the terms screen, so the agreement is now stored.
        assertTrue(CometPreferences.getAgree());
        click(screen, "iv_xd_login");
        click(screen, "tv_register");
        type(screen, "et_input_username", "player01");
        type(screen, "et_input_password", "secret1");
        // A mismatched confirmation is caught with a toast and the form stays open; the second try
        // with matching passwords registers.
        type(screen, "et_input_confirm_password", "secret2");
        click(screen, "btn_register");
        assertEquals("兩次輸入的密碼不一致", ShadowToast.getTextOfLatestToast());
        type(screen, "et_input_confirm_password", "secret1");
        click(screen, "btn_register");
        awaitEvent("dispatchEvent(2, \"\")");
        assertTrue(screen.isFinishing());
        assertTrue(SDKPlatform.isLogined());
        // After registering, SDKPlatform reports the passport model's uid and sid, the uid is all
        // digits, and login type 1 marks an account sign-in where a guest gets 0.
        assertEquals(PassportHelper.model(activity).m_uid, SDKPlatform.getUserID());
        assertTrue(SDKPlatform.getUserID().matches("\\d+"));
        assertEquals(PassportHelper.model(activity).m_sid, SDKPlatform.getToken());
        assertEquals(1, SDKPlatform.getLoginType());
        // No value saved in the txwy.passport preferences may equal the password.
        assertFalse(activity.getSharedPreferences("txwy.passport", 0).getAll().containsValue("secret1"));
    }

    @Test
    public void emptyUsernameAndWrongPasswordAreRefused() throws Exception {
        server.addAccount("player02", "right1");
        // An empty username is refused with a toast right away; the wrong password is refused by
        // the server, so that toast has to be awaited.
        accountLogin("", "x");
        assertEquals("請輸入帳號", ShadowToast.getTextOfLatestToast());
        XDMainActivity screen = accountLogin("player02", "wrong1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "密碼錯誤".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(screen.isFinishing());
        assertFalse(SDKPlatform.isLogined());
    }

    @Test
    public void captchaAfterRepeatedWrongPasswords() throws Exception {
        server.addAccount("player03", "right1");
        XDMainActivity screen = loginScreen();
        click(screen, "iv_xd_login");
        type(screen, "et_input_username", "player03");
        // Three wrong passwords, each awaited until the server has logged that many requests, so
        // the attempts don't overlap.
        for (int i = 0; i < 3; i++) {
            type(screen, "et_input_password", "wrong" + i);
            click(screen, "btn_submit");
            final int tries = i + 1;
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return server.log.size() == tries;
                }
            });
        }
        // The fourth try, though right, brings up a captcha dialog instead of signing in.
        type(screen, "et_input_password", "right1");
        click(screen, "btn_submit");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing();
            }
        });
        final AlertDialog captcha = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        final ImageButton image = (ImageButton) captcha.findViewById(screen.getResources().getIdentifier("captcha_image", "id", screen.getPackageName()));
        // The captcha image arrives later, so the test waits for a drawable and then checks that
        // it has a real width.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
        // The answer is taken from the server for the image id the model holds, then entered and
        // confirmed, which completes the sign-in.
        String code = server.captchaCode(String.valueOf(PassportHelper.model(activity).m_xdimage));
        ((EditText) captcha.findViewById(screen.getResources().getIdentifier("captcha", "id", screen.getPackageName()))).setText(code);
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitEvent("dispatchEvent(2, \"\")");
        assertEquals(1, SDKPlatform.getLoginType());
    }

    @Test
    public void guestSignInThenLogoutAndSwitch() throws Exception {
        XDMainActivity screen = loginScreen();
        click(screen, "iv_guest_login");
        awaitEvent("dispatchEvent(2, \"\")");
        // Guest sign-in gives login type 0.
        assertEquals(0, SDKPlatform.getLoginType());
        SDKPlatform.loginOut();
        idle();
        // Logout adds dispatchEvent(7) after the sign-in's 2 and clears both the saved passport
        // and the user id.
        assertEquals("[dispatchEvent(2, \"\"), dispatchEvent(7, \"\")]", NativeLayer.named("dispatchEvent").toString());
        assertFalse(SDKPlatform.isLogined());
        assertFalse(CometPreferences.getPassportInfo());
        assertEquals("", SDKPlatform.getUserID());
        shadowOf(activity).clearNextStartedActivities();
        // Switching account adds a third event and starts the login screen again; the
        // started-activity queue was cleared so startNext sees only that one.
        SDKPlatform.switchAccount();
        idle();
        assertEquals(3, NativeLayer.named("dispatchEvent").size());
        assertNotNull(startNext(activity, XDMainActivity.class));
    }

    @Test
    public void thirdPartyLinkSignsIn() throws Exception {
        // The server issues a sid for a third-party user, and the web page is opened on the
        // model's third-party url.
        String sid = server.issueThirdSid("line_user");
        loginScreen();
        Intent page = new Intent(activity, WebViewActivity.class).putExtra("url", CometPassport.model().getThirdURL("line"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = (WebView) web.findViewById(web.getResources().getIdentifier("webView", "id", web.getPackageName()));
        // Giving the sign-in url with that sid to the WebViewClient plays the page's redirect: the
        // activity finishes and the user is signed in under the third-party name.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.login.example/api_third_signin?sid=" + sid);
        assertTrue(web.isFinishing());
        awaitEvent("dispatchEvent(2, \"\")");
        assertEquals("line_user", PassportHelper.model(activity).m_uname);
    }

    @Test
    public void savedPassportSignsInWithoutScreen() throws Exception {
        // A guest sign-in saves the passport, so the next loginIn signs in again without starting
        // any screen.
        click(loginScreen(), "iv_guest_login");
        awaitEvent("dispatchEvent(2, \"\")");
        shadowOf(activity).clearNextStartedActivities();
        SDKPlatform.loginIn();
        idle();
        // Two events: the first sign-in's and the one from the saved passport.
        assertEquals(2, NativeLayer.named("dispatchEvent").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
