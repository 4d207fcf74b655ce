// Stand-in for the game's native layer (the Cocos2d-x Lua host, not rebuilt): Robolectric shadows
// for every native method of org.cocos2dx.lua. Each call is recorded and printed with its
// arguments; getGameData, isOverseas, getAppId and getAppKey answer from values a run fills.
package org.cocos2dx.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeLayer {
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    public static final Map<String, String> gameData = new HashMap<>();
    public static boolean overseas = false;
    public static String appId = "";
    public static String appKey = "";

    /** One call that reached the native layer. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                text.append(i == 0 ? "" : ", ");
                if (arg instanceof String) {
                    text.append('"').append(arg).append('"');
                } else if (arg instanceof byte[]) {
                    text.append("byte[").append(((byte[]) arg).length).append(']');
                } else {
                    text.append(arg);
                }
            }
            return text.append(')').toString();
        }
    }

    private static void record(String name, Object... args) {
        Call call = new Call(name, args);
        calls.add(call);
        System.out.println("[native] " + call);
    }

    /** The calls of that name, oldest first. */
    public static List<Call> named(String name) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    public static void reset() {
        calls.clear();
        gameData.clear();
        overseas = false;
        appId = "";
        appKey = "";
    }

    @Implements(className = "org.cocos2dx.lua.SDKPlatformBase")
    public static class ShadowSDKPlatformBase {
        @Implementation
        protected static String getGameData(String key) {
            String value = gameData.get(key);
            return value == null ? "" : value;
        }

        @Implementation
        protected static void dispatchEvent(int cmd, String data) {
            record("dispatchEvent", cmd, data);
        }
    }

    @Implements(className = "org.cocos2dx.lua.PermissionUtils")
    public static class ShadowPermissionUtils {
        @Implementation
        protected static void nativeGrantCallback(int requestCode, boolean isGranted) {
            record("nativeGrantCallback", requestCode, isGranted);
        }
    }

    @Implements(className = "org.cocos2dx.lua.ChatHelper")
    public static class ShadowChatHelper {
        @Implementation
        protected static String getAppKey() {
            return appKey;
        }

        @Implementation
        protected static String getAppId() {
            return appId;
        }

        @Implementation
        protected static boolean isOverseas() {
            return overseas;
        }

        @Implementation
        protected static void nativeExecuteCallback(int type, String jsonData, String convrId) {
            record("nativeExecuteCallback", type, jsonData, convrId);
        }

        @Implementation
        protected static void nativeErrorCallback(int opType, String errMsg, String convrId) {
            record("nativeErrorCallback", opType, errMsg, convrId);
        }
    }

    @Implements(className = "org.cocos2dx.lua.FileCloud")
    public static class ShadowFileCloud {
        @Implementation
        protected static void nativeUploadComplete(String url) {
            record("nativeUploadComplete", url);
        }

        @Implementation
        protected static void nativeDownloadImgComplete(String url, boolean isThumb, byte[] data, int length) {
            record("nativeDownloadImgComplete", url, isThumb, data, length);
        }

        @Implementation
        protected static void nativeOperationFailed(int opType, String msg) {
            record("nativeOperationFailed", opType, msg);
        }
    }

    @Implements(className = "org.cocos2dx.lua.DeviceHelper")
    public static class ShadowDeviceHelper {
        @Implementation
        protected static void nativeVerifyAssetsFinish(String assetsKey, String assetsValue) {
            record("nativeVerifyAssetsFinish", assetsKey, assetsValue);
        }

        @Implementation
        protected static void nativeCopybegin(int count) {
            record("nativeCopybegin", count);
        }

        @Implementation
        protected static void nativeCopyfinish(String filename) {
            record("nativeCopyfinish", filename);
        }

        @Implementation
        protected static void nativeCopyAllfinish() {
            record("nativeCopyAllfinish");
        }

        @Implementation
        protected static void nativeCopyError(String error) {
            record("nativeCopyError", error);
        }

        @Implementation
        protected static void nativeKeyboardWillHide(int height) {
            record("nativeKeyboardWillHide", height);
        }

        @Implementation
        protected static void nativeKeyboardWillShow(int height) {
            record("nativeKeyboardWillShow", height);
        }

        @Implementation
        protected static void nativeDispatchEvent(String event) {
            record("nativeDispatchEvent", event);
        }

        @Implementation
        protected static void nativePhotoPicked(byte[] bitmapRGBA, int length) {
            record("nativePhotoPicked", bitmapRGBA, length);
        }
    }
}
