/*
 * Application subclass that initialises the OneSignal SDK with the application context as the
 * process starts.
 */
package tr.com.quabeza.platincard.helper;

import android.app.Application;

import com.onesignal.OneSignal;

public class MyOneSignal extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.initWithContext(this);
    }
}
