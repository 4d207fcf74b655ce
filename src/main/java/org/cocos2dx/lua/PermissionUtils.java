/*
 * Bridges runtime permission requests from native game code to Android and reports each outcome
 * back through nativeGrantCallback. Native code names a permission by a Code ordinal, and
 * code2Permission maps it to a manifest permission string. requestPermission then either reports a
 * grant at once, shows a rationale dialog, or starts the system request, whose answer
 * requestPermissionsResult turns into a callback. Every path uses the activity held in sActivity,
 * so setActivity must run first; callbacks are posted to the GL thread and dialogs to the UI
 * thread.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import tw.txwy.and.yqoxj.R;

public class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Request codes are these ordinals, so the order is part of the contract: inserting or
     * reordering values changes which permission an int from native code selects, and which entry
     * of the permissions string array is shown as the rationale.
     */
    public enum Code {
        RECORD_AUDIO,
        READ_PHONE_STATE,
        WRITE_EXT_STORAGE,
        CAMERA,
        READ_EXT_STORAGE
    }

    /**
     * Filled once in the static block with an entry for every Code, so a lookup yields null only
     * for an out-of-range int.
     */
    private static final HashMap<Code, String> PermissionNames = new HashMap<>();

    static {
        PermissionNames.put(Code.RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
        PermissionNames.put(Code.CAMERA, Manifest.permission.CAMERA);
        PermissionNames.put(Code.READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
        PermissionNames.put(Code.WRITE_EXT_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionNames.put(Code.READ_EXT_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Held weakly so this class does not keep a finished activity alive; methods call get() on it
     * and use the result directly.
     */
    private static WeakReference<AppActivity> sActivity;

    interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Posts the result with runOnGLThread, so nativeGrantCallback runs on the game's GL thread
     * rather than on the calling thread, which for dialog buttons is the UI thread.
     */
    private static void executeCallback(final int requestCode, final boolean isGrant) {
        sActivity.get().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeGrantCallback(requestCode, isGrant);
            }
        });
    }

    public static void setActivity(AppActivity activity) {
        sActivity = new WeakReference<AppActivity>(activity);
    }

    /**
     * Used by hasPermission below Android M: only RECORD_AUDIO is probed, through
     * VoiceHitter.hit(), and every other code is reported as held.
     */
    public static boolean hitTest(int requestCode) {
        boolean ret = true;
        if (requestCode==Code.RECORD_AUDIO.ordinal()) {
            ret = VoiceHitter.hit();
        }
        return ret;
    }

    /**
     * Accepts 0 to Code.values().length - 1; for example, 3 maps to Manifest.permission.CAMERA,
     * while 5 is rejected with a warning and gives null.
     */
    private static String code2Permission(int requestCode) {
        Log.i(TAG,"requestPermission requestCode:"+requestCode);
        String permission = null;
        if (requestCode<0 || requestCode>=Code.values().length) {
            Log.w(TAG,"requestPermission illegal requestCode:"+requestCode);
            permission = null;
        } else {
            permission = PermissionNames.get(Code.values()[requestCode]);
        }
        return permission;
    }

    /**
     * An already granted permission gives a true callback at once. A denial with rationale shows
     * the OK/Cancel dialog; otherwise the system prompt opens and its answer comes back through
     * requestPermissionsResult with the same requestCode. A missing activity or an invalid code
     * returns without sending any callback.
     */
    public static void requestPermission(final int requestCode){
        if (sActivity == null) { return; }
        final String requestPermission = code2Permission(requestCode);
        if (requestPermission == null) {
            return;
        }
        int checkSelfPermission;
        // If the check throws a RuntimeException, the permission is treated as denied: a toast
        // asks the user to enable it and a false callback is sent.
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(sActivity.get(),requestPermission);
        } catch (RuntimeException e) {
            Toast.makeText(sActivity.get(), "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e(TAG,"RuntimeException:" + e.getMessage());
            executeCallback(requestCode, false);
            return;
        }

        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG,"ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            // This is true after an earlier denial where the user did not choose never to be asked
            // again, so the dialog explains the need before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(sActivity.get(), requestPermission)){
                Log.i(TAG,"requestPermission shouldShowRequestPermissionRationale");
                shouldShowRationale(sActivity.get(),requestCode,requestPermission);
            } else {
                Log.d(TAG,"requestCameraPermission else");
                ActivityCompat.requestPermissions(sActivity.get(),new String[]{requestPermission},requestCode);
            }
        } else {
            executeCallback(requestCode, true);
        }
    }
    /**
     * Answers synchronously and never prompts. It gives false when no activity is set, the code is
     * invalid, or the check throws, and in that last case it shows the same toast as
     * requestPermission.
     */
    public static boolean hasPermission(int requestCode) {
        boolean ret = false;
        if (sActivity == null) {
            return ret;
        }

        // Before API 23 permissions are granted at install time, so the answer comes from hitTest
        // instead of checkSelfPermission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ret = PermissionUtils.hitTest(requestCode);
        } else {
            final String requestPermission = code2Permission(requestCode);
            if (requestPermission == null) {
                ret = false;
            } else {
                try {
                    int checkSelfPermission = ActivityCompat.checkSelfPermission(sActivity.get(), requestPermission);
                    ret = (checkSelfPermission == PackageManager.PERMISSION_GRANTED);

                } catch (RuntimeException e) {
                    Toast.makeText(sActivity.get(), "please open this permission", Toast.LENGTH_SHORT).show();
                    ret = false;
                    Log.e(TAG,"RuntimeException:" + e.getMessage());
                }
            }
        }
        return ret;
    }

    /**
     * OK re-issues the system request. Cancel, back or a tap outside reports a denial.
     */
    private static void shouldShowRationale(final Activity activity, final int requestCode ,final String requestPermission){
        // OK only issues the request again; its outcome then arrives through
        // requestPermissionsResult, like a first request.
        showMessageOKCancel(activity, requestCode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity,new String[]{requestPermission},requestCode);
                Log.d(TAG,"showMessageOKCancel requestPermissions:" + requestPermission);
            }
        });
    }

    private static void showMessageOKCancel(final Activity context,final int requestCode , final DialogInterface.OnClickListener okListener) {
        // requestCode indexes R.array.permissions directly, so that array needs one message per
        // Code, in ordinal order.
        String[] permissionsHint = context.getResources().getStringArray(R.array.permissions);
        final String message = permissionsHint[requestCode];
        sActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Cancel button dismisses the dialog rather than cancelling it, so the
                // negative button and the cancel listener never both fire, and leaving without OK
                // sends one false callback.
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton("OK", okListener)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                executeCallback(requestCode, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                executeCallback(requestCode, false);
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * A grant needs exactly one result that is PERMISSION_GRANTED. An empty grantResults, which
     * the system delivers when a request is interrupted, counts as denied. Codes outside Code
     * return silently.
     */
    public static void requestPermissionsResult(final Activity activity, final int requestCode,
            final String[] permissions, final int[] grantResults){
        if (activity==null) {
            return;
        }
        Log.d(TAG,"requestPermissionsResult requestCode:"+requestCode);
        String permissionName = code2Permission(requestCode);
        if (permissionName==null) {
            return;
        }
        Log.i(TAG,"onRequestPermissionsResult requestCode:"+requestCode+",permissions:" + permissions.toString()+",grantResults:"+grantResults.toString()+",length:"+grantResults.length);
        if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){//用户同意权限,执行我们的操作
            Log.i(TAG,"onRequestPermissionsResult PERMISSION_GRANTED");
            executeCallback(requestCode, true);
        } else {//用户拒绝之后,弹出窗口,可跳转到系统设置页面
            Log.i(TAG,"onRequestPermissionsResult PERMISSION NOT GRANTED");
            // The settings dialog is only shown here; the false callback follows immediately and
            // does not wait for the user's choice in that dialog.
            showMissingPermissionDialog();
            executeCallback(requestCode, false);
        }
    }

    private static void showDialog(final String msg, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener,
                                   final String okTxt, final String cancelTxt, final String titleTxt) {
        sActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(sActivity.get())
                        .setMessage(msg)
                        .setPositiveButton(okTxt, okListener)
                        .setNegativeButton(cancelTxt, cancelListener)
                        .setTitle(titleTxt)
                        .create();
                alertDialog.show();
            }
        });
    }
    /**
     * Resolves the three string resource ids against the activity's resources and passes the texts
     * to the String overload.
     */
    private static void showDialog(final String msg, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener,
                                   final int okTxtId, final int cancelTxtId, final int titleTxtId) {
        final Resources res = sActivity.get().getResources();
        showDialog(msg, okListener, cancelListener, res.getString(okTxtId),res.getString(cancelTxtId), res.getString(titleTxtId));
    }
    /**
     * 显示缺失权限提示
     */
    private static void showMissingPermissionDialog() {
        // Puts the app name into request_permission_desc with String.format. The positive button
        // opens this app's settings page, and the negative button finishes the activity.
        final AppActivity activity = sActivity.get();
        String msg =String.format(activity.getResString(R.string.request_permission_desc),activity.getApplicationName());
        showDialog(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startAppSettings();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppActivity activity = sActivity.get();
                        activity.finish();
                    }
                },
                R.string.goto_setting,R.string.cancel,R.string.request_permission);
    }

    /**
     *  启动应用的设置
     */
    private static void startAppSettings() {
        // The package: URI selects this app's own details screen in system settings, where the
        // user can grant the permission by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + sActivity.get().getPackageName()));
        sActivity.get().startActivity(intent);
    }

    //Bridge
    public static native void nativeGrantCallback(int requestCode, boolean isGranted);
}
