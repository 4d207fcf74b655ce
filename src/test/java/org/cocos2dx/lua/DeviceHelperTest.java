/*
 * Checks DeviceHelper's bridge calls against Robolectric shadows for battery, memory, network,
 * storage, processes, clipboard and settings, and reads what reached native code from the
 * NativeLayer record. Several tests set shadow state first, such as mounted storage or StatFs
 * figures, and call idle() so work posted to the main looper runs before the asserts. The asset
 * copy runs off the test thread and is polled instead.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import org.cocos2dx.host.NativeLayer;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class DeviceHelperTest extends GameTestBase {
    /**
     * Writes an 8x6 PNG filled with the one ARGB colour 0xFF336699, so any scaled pixel keeps that
     * value.
     */
    private File imageFile(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void batteryLevelFollowsBatteryBroadcast() {
        // -1 until a battery broadcast has arrived.
        assertEquals(-1f, DeviceHelper.getBatteryLevel(), 0f);
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50));
        idle();
        // Level over scale: 37 / 50 = 0.74.
        assertEquals(0.74f, DeviceHelper.getBatteryLevel(), 0.0001f);
    }

    @Test
    public void availableMemoryInMegabytes() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 2147483648L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 2147483648 bytes divided by 1024 twice is 2048 megabytes.
        assertEquals(2048.0, DeviceHelper.getAvailableMemory(), 0.0);
    }

    @Test
    public void md5OfStringAndFile() throws Exception {
        // Digests come back as uppercase hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", DeviceHelper.md5String("abc"));
        File file = new File(activity.getCacheDir(), "abc.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes());
        }
        assertEquals("900150983CD24FB0D6963F7D28E17F72", DeviceHelper.md5sum(file.getPath()));
        // A missing file gives null, not an exception.
        assertNull(DeviceHelper.md5sum(new File(activity.getCacheDir(), "missing").getPath()));
    }

    @Test
    public void manifestValues() {
        // The channel id and the raw meta-data value differ: 1001 against txwy_1001.
        assertEquals("1001", DeviceHelper.getChannelId());
        assertEquals("txwy_1001", DeviceHelper.getApplicationMetaValue("com.ssjjsy.channelId"));
        assertEquals("tw.txwy.and.yqoxj", DeviceHelper.packageName());
    }

    @Test
    public void networkStateByActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // With wifi the active network the state is 1; removing the mobile entry changes nothing,
        // and only a missing active network gives 0.
        assertEquals(1, DeviceHelper.networkState());
        assertTrue(DeviceHelper.isWifiConnected());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(1, DeviceHelper.networkState());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, DeviceHelper.networkState());
        assertFalse(DeviceHelper.isWifiConnected());
    }

    @Test
    public void udidIsStableUuid() {
        String udid = DeviceHelper.UDID();
        // Lowercase UUID form, and the same value on a second call.
        assertTrue(udid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(udid, DeviceHelper.UDID());
    }

    @Test
    public void storagePathIsCreatedAndSpaceChecked() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder is created under the app's external files directory, not just named.
        File dir = new File(DeviceHelper.getAbsolutePathForStorage("update/"));
        assertTrue(dir.isDirectory());
        assertTrue(dir.getPath().endsWith("/Android/data/tw.txwy.and.yqoxj/files/update"));
        // Only the available-block count differs between the two cases: 10 is too little, 50000 is
        // enough.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        assertFalse(DeviceHelper.isMuchSpace());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        assertTrue(DeviceHelper.isMuchSpace());
    }

    @Test
    public void blackListedProcessIsFound() {
        ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo("com.cheat.tool", 42, null);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(cheat));
        assertTrue(DeviceHelper.isBlackProRuning("com.other|com.cheat.tool"));
        // The list is split on |, and a process must match one whole name, so com.cheat and tool
        // each fall short of com.cheat.tool.
        assertFalse(DeviceHelper.isBlackProRuning("com.cheat|tool"));
    }

    @Test
    public void clipboardUrlAndSettings() {
        DeviceHelper.copyToClipboard("invite-code-42");
        // idle lets posted work run before the clipboard is read.
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        DeviceHelper.openURL("https://game.example/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://game.example/news"), view.getData());
        // 1 opens wifi settings, 0 this app's details page by package URI, and an unlisted value
        // such as 9 the general settings.
        DeviceHelper.openSetting(1);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        DeviceHelper.openSetting(0);
        assertEquals("package:tw.txwy.and.yqoxj", shadowOf(activity).getNextStartedActivity().getDataString());
        DeviceHelper.openSetting(9);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void multipleTouchAndKeyboard() {
        DeviceHelper.setMultipleTouchEnabled(false);
        idle();
        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
        // Earlier calls are cleared so only the layout passes below count.
        NativeLayer.calls.clear();
        android.view.View root = activity.getGLSurfaceView().getRootView();
        activity.getGLSurfaceView().getViewTreeObserver().dispatchOnGlobalLayout();
        // The first layout pass gives a hide with 0; making the root 800 pixels taller then gives
        // a show with 800.
        root.layout(0, 0, root.getWidth(), root.getHeight() + 800);
        activity.getGLSurfaceView().getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        assertEquals("[nativeKeyboardWillHide(0), nativeKeyboardWillShow(800)]", NativeLayer.calls.toString());
    }

    @Test
    public void savedPhotosAlbumReportsMissingImage() {
        // A missing image file is reported as a native event rather than thrown.
        DeviceHelper.savedPhotosAlbum(new File(activity.getCacheDir(), "none.png").getPath());
        idle();
        assertEquals("[nativeDispatchEvent(\"SaveImageToPhotosError\")]", NativeLayer.named("nativeDispatchEvent").toString());
    }

    @Test
    public void assetsAreCopiedToUpdateFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        int count = activity.getAssets().list("").length;
        DeviceHelper.copyAssetsFiles();
        // The copy runs off the test thread, so the test polls up to 100 times, 20 ms apart, for
        // the final callback.
        for (int i = 0; i < 100 && NativeLayer.named("nativeCopyAllfinish").isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        // One begin with the root asset count, one finish per asset and one final call;
        // version.manifest then matches its source by MD5.
        assertEquals("[nativeCopybegin(" + count + ")]", NativeLayer.named("nativeCopybegin").toString());
        assertEquals(count, NativeLayer.named("nativeCopyfinish").size());
        assertEquals(1, NativeLayer.named("nativeCopyAllfinish").size());
        File copied = new File(DeviceHelper.getAbsolutePathForStorage("update/"), "version.manifest");
        assertEquals(DeviceHelper.md5String("{\"version\":\"1.0.0\"}\n"), DeviceHelper.md5sum(copied.getPath()));
    }

    @Test
    public void noSpaceReportsCopyError() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        DeviceHelper.copyAssetsFiles();
        idle();
        // The keyboard observer may add a hide call from layout, so it is cut from the record
        // before comparing; what remains is the single copy error DeviceHelper sends when space is
        // short.
        assertEquals("[nativeCopyError(\"存储空间不足,请腾出一些空间后重试\")]", NativeLayer.calls.toString().replace("nativeKeyboardWillHide(0), ", ""));
    }

    @Test
    public void wrongApkIsDeletedAndRefused() throws Exception {
        File apk = new File(activity.getCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("not an apk".getBytes());
        }
        // A file that is not a valid APK fails the check and is deleted.
        assertFalse(DeviceHelper.verifyApk(apk.getPath(), 2));
        assertFalse(apk.exists());
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("not an apk".getBytes());
        }
        // installApk checks the same way, deletes the file and starts no installer.
        assertFalse(DeviceHelper.installApk(apk.getPath(), 2));
        assertFalse(apk.exists());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void quitDialogsUseAppStrings() {
        SDKPlatform.exitPage();
        idle();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Message and title come from the app's string resources.
        assertEquals("確定要退出遊戲嗎？", shadowOf(exit).getMessage().toString());
        assertEquals("提示", shadowOf(exit).getTitle().toString());
        // The negative button only closes the dialog; the activity keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        // DeviceHelper.dialog's positive button finishes the activity.
        DeviceHelper.dialog();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedPhotoReachesNativeLayerAsRgba() throws Exception {
        // A 4x2 target gives 8 pixels of 4 bytes each, 32 in all, scaled from the 8x6 source.
        DeviceHelper.pickPhoto(4, 2);
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageFile("pick.png"))));
        idle();
        NativeLayer.Call call = NativeLayer.named("nativePhotoPicked").get(0);
        byte[] rgba = (byte[]) call.args[0];
        assertEquals(32, call.args[1]);
        assertEquals(32, rgba.length);
        // The first pixel reads 33, 66, 99, FF: the source's ARGB colour reordered to RGBA.
        assertEquals(0x33, rgba[0] & 0xFF);
        assertEquals(0x66, rgba[1] & 0xFF);
        assertEquals(0x99, rgba[2] & 0xFF);
        assertEquals(0xFF, rgba[3] & 0xFF);
    }
}
