package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Graph;
import com.facebook.Session;
import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.XDLoginFragment;
import com.soldevel.passport.server.PassportServer;

import org.cocos2dx.host.NativeLayer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The game started and initialised against the passport stand-in server, nobody signed in. */
public abstract class PassportTestBase extends GameTestBase {
    /** The app's helper lives as long as its process: a replaced one is kept, so that its finalize can't cancel
     *  alarms and make pending intents with an old activity while a later test runs. */
    private static final List<Object> replacedHelpers = new ArrayList<Object>();
    protected PassportServer server;

    @Before
    public void startPassport() throws Exception {
        Field helper = PassportHelper.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        replacedHelpers.add(helper.get(null));
        helper.set(null, null);
        CometOptions.regActivity = null;
        Session.setActiveSession(null);
        Graph.reset();
        server = new PassportServer().useAsProxy();
        SDKPlatform.initSDK();
        idle();
        NativeLayer.calls.clear();
    }

    @After
    public void stopPassport() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while worker threads talk to the server. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out; native " + NativeLayer.calls);
    }

    protected static void awaitEvent(final String event) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return NativeLayer.named("dispatchEvent").toString().contains(event);
            }
        });
    }

    /** Signs in as a registered user without the screens, as the login fragment would. */
    protected void signInAs(String username) throws Exception {
        server.addAccount(username, "secret1");
        SDKPlatform.loginIn();
        idle();
        CometPassport.model().signIn(activity, username, "secret1", "");
        awaitEvent("dispatchEvent(2, \"\")");
        shadowOf(activity).clearNextStartedActivities();
        NativeLayer.calls.clear();
    }

    /** Starts the activity that the last startActivity asked for. */
    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity activity, String idName) {
        XDLoginFragment.lastClick = 0;
        activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
        idle();
    }
}
