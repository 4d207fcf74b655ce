/*
 * Offers empty hooks for tracker setup, resume, stop and application creation; every method here
 * does nothing.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;

class GameTracker
{

    static void init(Activity activity, String appId, String channel, String version)
    {
    }

    static void onResume(Activity activity)
    {
    }

    static void onStop(Activity activity)
    {
    }
    
    static void application_oncreate(Application app)
    {
    }
    

}
