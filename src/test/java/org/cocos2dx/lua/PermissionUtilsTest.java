/*
 * Checks, under Robolectric, how PermissionUtils turns its integer codes into Android permissions
 * and answers the native layer through nativeGrantCallback(code, granted) calls recorded in
 * NativeLayer. Each test follows one path: a permission already granted, the system prompt
 * answered, a denial that offers the settings page, a rationale dialog before the prompt, and
 * codes out of range. Each step is followed by idle() so that work posted to the main looper has
 * run before the assertions read NativeLayer or the latest dialog.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.cocos2dx.host.NativeLayer;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionUtilsTest extends GameTestBase {
    /**
     * All nativeGrantCallback calls recorded so far as one string, such as
     * "[nativeGrantCallback(3, true)]", so one assertion checks their count, order and arguments.
     */
    private String grants() {
        return NativeLayer.named("nativeGrantCallback").toString();
    }

    @Test
    public void microphoneProbeRecords() {
        // hitTest takes the ordinal of a Code constant rather than the permission string.
        assertTrue(PermissionUtils.hitTest(PermissionUtils.Code.RECORD_AUDIO.ordinal()));
    }

    @Test
    public void grantedPermissionAnswersAtOnce() {
        // Code 3 is CAMERA: once it is granted, hasPermission(3) holds and the request is answered
        // true through the native callback.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtils.hasPermission(3));
        PermissionUtils.requestPermission(3);
        idle();
        assertEquals("[nativeGrantCallback(3, true)]", grants());
    }

    @Test
    public void systemRequestAnswerReachesNativeLayer() {
        assertFalse(PermissionUtils.hasPermission(0));
        PermissionUtils.requestPermission(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code given to the system is the PermissionUtils code itself, which is how
        // the later result maps back to it; code 0 asks for RECORD_AUDIO.
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Robolectric doesn't answer the prompt, so the test hands the grant back to the activity
        // as the system would.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("[nativeGrantCallback(0, true)]", grants());
    }

    @Test
    public void deniedPermissionOffersSettingsAndReportsFalse() {
        // Code 2 with WRITE_EXTERNAL_STORAGE refused: false goes to native, and then a dialog
        // offers the settings page.
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("[nativeGrantCallback(2, false)]", grants());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Yqoxj 缺少必要的權限，請到設定中開啟。", shadowOf(dialog).getMessage().toString());
        // The positive button opens this app's details page in system settings, addressed by a
        // package: URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:tw.txwy.and.yqoxj", settings.getDataString());
    }

    @Test
    public void codesOutsideCodeAreIgnored() {
        // 7 lies past the codes and -1 before them; neither reaches the native callback, and
        // hasPermission(5) is false.
        activity.onRequestPermissionsResult(7, new String[] {"x"}, new int[] {PackageManager.PERMISSION_GRANTED});
        PermissionUtils.requestPermission(-1);
        idle();
        assertEquals("[]", grants());
        assertFalse(PermissionUtils.hasPermission(5));
    }

    @Test
    public void rationaleDialogComesFirstAndCancelReportsFalse() {
        // With Android asking for a rationale for CAMERA, the explanation dialog comes before any
        // system request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionUtils.requestPermission(3);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("需要相機權限才能拍照", shadowOf(dialog).getMessage().toString());
        // Cancelling the rationale answers the native layer with false.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[nativeGrantCallback(3, false)]", grants());
    }

    @Test
    public void rationaleOkIssuesSystemRequest() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionUtils.requestPermission(3);
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the rationale leads to the system prompt, still under request code 3.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
