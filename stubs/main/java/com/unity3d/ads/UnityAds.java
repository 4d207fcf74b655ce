// Stand-in for Unity Ads (ad service, not rebuilt): show() counts the ads asked for and shows
// nothing.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
    private static int shown;

    public static void show(Activity activity) {
        shown++;
        Log.i("UnityAds", "ad " + shown + " asked for by " + activity.getClass().getSimpleName());
    }

    public static int getShownCount() {
        return shown;
    }
}
