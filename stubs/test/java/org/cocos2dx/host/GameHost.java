// Stand-in for the game's host program (Cocos2d-x's native start, not rebuilt): launches
// AppActivity under Robolectric with the passport stand-in server running, makes the game's first
// call, SDKPlatform.initSDK(), and prints what reaches the native layer. Run it with
// mvn test -Dtest=GameHost -Dsurefire.failIfNoSpecifiedTests=false
package org.cocos2dx.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldevel.passport.server.PassportServer;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void start() throws Exception {
        PassportServer server = new PassportServer().useAsProxy();
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            Method initSDK = Class.forName("org.cocos2dx.lua.SDKPlatform").getDeclaredMethod("initSDK");
            initSDK.setAccessible(true);
            System.out.println("[game] SDKPlatform.initSDK()");
            initSDK.invoke(null);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[game] native layer received " + NativeLayer.calls);
        } finally {
            server.stop();
        }
    }
}
