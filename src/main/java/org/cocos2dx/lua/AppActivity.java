/*
 * Registers itself with the bridge helpers in onCreate and forwards each lifecycle step, activity
 * result and permission result to them. s_activity is the static handle the static bridge methods
 * reach the activity through, so those methods work only once onCreate has run.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It wires the Java bridge classes to itself and passes the lifecycle on to
 * the SDK platform.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and never cleared here; getVersionName and PhotoAlbumHelper use it.
     */
    static AppActivity s_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_activity = this;
        SDKPlatform.setActivity(this);
        DeviceHelper.setActivity(this);
        PermissionUtils.setActivity(this);
        ChatHelper.init(this);
        // The keyboard observer watches the GL view's layout, whose changes reach native code as
        // keyboard show and hide calls.
        DeviceHelper.observerKeyboard(getGLSurfaceView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKPlatform.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKPlatform.onResume(this);
        ChatHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKPlatform.onPause(this);
        ChatHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKPlatform.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Battery monitoring and the platform are torn down before super.onDestroy, while the
        // activity is still whole.
        DeviceHelper.unMonitorBattleryState();
        SDKPlatform.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handlers get every result; PhotoAlbumHelper ignores any request code other than its
        // own.
        SDKPlatform.onActivityResult(requestCode, resultCode, data);
        PhotoAlbumHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults);
        SDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Immersive full screen: navigation and status bars hidden until swiped in. */
    public void hideNavigationBar() {
        // IMMERSIVE_STICKY exists from API 19, so older devices keep their bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static String getVersionName() {
        try {
            return s_activity.getPackageManager().getPackageInfo(s_activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string rather than null when the package lookup fails.
            return "";
        }
    }

    public String getResString(int id) {
        return getResources().getString(id);
    }

    public String getApplicationName() {
        return getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
    }
}
