package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the push SDK's entry point, whose Maven artifact does not resolve here. It only
 * logs that the app asked for push set-up; no notifications are registered.
 */
public class z2 {

    public static void L0(Context context) {
        android.util.Log.d("PlatinCard", "push set-up asked by " + context.getPackageName());
    }
}
