/*
 * Base for Robolectric game tests. It keeps the activity controller for lifecycle steps and
 * provides idle, which drains the main looper. Subclasses call idle after any step that posts
 * work.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.host.NativeLayer;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts AppActivity as the game does, with a clean native layer. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startGame() {
        // The recorder is cleared before the activity is built, so calls made during setup count
        // toward the new test only.
        NativeLayer.reset();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Work posted during startup runs here, so each test starts with an empty looper.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
