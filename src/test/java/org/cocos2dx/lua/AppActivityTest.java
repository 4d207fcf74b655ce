/*
 * Checks that the test activity is the one AppActivity registered, and that initSDK reaches native
 * code as dispatchEvent with code 0 and an empty string.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.cocos2dx.host.NativeLayer;
import org.junit.Test;

public class AppActivityTest extends GameTestBase {
    @Test
    public void initSdkReachesNativeLayerAsInitSuccess() {
        assertSame(activity, AppActivity.s_activity);
        SDKPlatform.initSDK();
        idle();
        assertEquals("[dispatchEvent(0, \"\")]", NativeLayer.named("dispatchEvent").toString());
    }
}
