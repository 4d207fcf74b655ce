/*
 * Defines the default static API that a platform class hides with its own static methods.
 * Lifecycle and UI hooks do nothing, simple getters return fixed values, and account methods such
 * as loginIn, isLogined, getUserID, getToken and enterPlatform throw RuntimeException unless
 * redeclared. It holds the activity shared with subclasses in s_activity, set by setActivity, and
 * sends events to native code by posting dispatchEvent onto the GL thread. Static methods are
 * hidden, not overridden, so the class named at the call site decides which version runs.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

import tw.txwy.and.yqoxj.R;

class SDKPlatformBase {
    /**
     * Shared with subclasses; every method that uses it needs setActivity to have been called.
     */
    protected static AppActivity s_activity=null;

    /* 一些生命週期事件，各SDK看狀況實現 */
    public static void onStart(AppActivity activity) {}
    public static void onResume(AppActivity activity) {}
    public static void onPause(AppActivity activity) {}
    public static void onStop(AppActivity activity) {}
    public static void onDestroy(AppActivity activity) {}

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {}
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /* 初始化 */
    public static void initSDK() {}

    /* 设置和隐藏关键字的方法 */
    // 工具栏
    public static void setShowToolBar(boolean isShow) { }
    public static void setHideVC(boolean isHide) { }
    // 遊客登入
    public static void setHideGuester(boolean isHide) { }
    // WeChat登入
    public static void setHideWX(boolean isHide) { }

    // 設置Activity
    public static void setActivity(AppActivity activity){
        /* 隐藏虚拟按键，沉浸式全屏 */
        activity.hideNavigationBar();
        s_activity = activity;
    }

    /* 登入登出切換相关方法 */
    // 登入
    public static void loginIn() {
        // A call that reaches one of these defaults fails with a RuntimeException naming the
        // method.
        throw new RuntimeException("loginIn: must be override");
    }
    // 登出
    public static void loginOut() {
        throw new RuntimeException("loginOut: must be override");
    }

    // 返回是否已經登入
    public static boolean isLogined () {
        throw new RuntimeException("isLogined: must be override");
    }
    // 返回用戶ID字符串
    public static String getUserID() {
        throw new RuntimeException("getUserID: must be override");
    }

    // 获取登录方式
    public static int getLoginType() { return 1; }


    /* 平台UI相关方法 */
    // 切换帐号
    public static void switchAccount() {
    }

    // 退出
    public static void exitPage() {
        // Builds the confirmation on the UI thread. Confirm finishes the activity and then kills
        // the current process by its pid; Cancel only dismisses the dialog.
        s_activity.runOnUiThread(new Runnable() {
            public void run () {
                AlertDialog.Builder diaBuilder = new AlertDialog.Builder(s_activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                diaBuilder.setMessage(s_activity.getString(R.string.QUIT_CONFIRM));
                diaBuilder.setTitle(s_activity.getString(R.string.tips));
                diaBuilder.setPositiveButton(s_activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        s_activity.finish();
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    }
                });
                diaBuilder.setNegativeButton(s_activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                diaBuilder.create().show();
            }
        });
    }

    private static String getVersionName() {
        return AppActivity.getVersionName();
    }

    // 顯示平臺UI
    public static void enterPlatform() {
        throw new RuntimeException("enterPlatform: must be override");
    }

    // 聯繫客服
    public static void enterReport() { }

    /* 其余方法 */
    // 获取SDK版本号
    public static String getSDKVersion() {
        return "I don't know";
    }

    // 返回用戶凭证
    public static String getToken() {
        throw new RuntimeException("getToken: must be override");
    }
    // 返回訂單號
    public static String getOrderId() { return ""; }
    // 返回渠道号
    public static String getChannelId() { return ""; }

    // 返回是否独立于游戏显示平台
    public static boolean isSwitchIndependent() {
        return false;
    }
    public static boolean isReportIndependent() {
        return false;
    }

    // 分享链接
    public static void feedUrl(String msg,String url) {
    }

    // 分享
    public static void share(String msg) {

    }

    // 查询商品
    public static void queryProducts(String jsonStr) {

    }

    /* 判断游戏状态，获取游戏数据 */
    public static void onReady() {}
    public static void onPlay() {}
    public static void onCreation(String roleName,String role) {}

    /* 从游戏c++层获取数据 */
    public static native String getGameData(String key);

    /* 分发消息到游戏层 */
    public static void dispatchEventToNative(final int code, final String json) {
        // runOnGLThread makes the native dispatchEvent run on the thread that drives the game. The
        // one-argument form sends an empty string as the data.
        s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(code, json);
            }
        });
    }

    /* 分发消息到游戏层 */
    public static void dispatchEventToNative(final int code) {
        dispatchEventToNative(code,"");
    }

    /* 将消息从java分发到c++游戏层 */
    public static native void dispatchEvent(int cmd, String data);
}
