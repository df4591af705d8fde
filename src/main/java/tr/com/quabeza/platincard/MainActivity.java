/*
 * Runs the startup screen, where a spinner rotates while the app checks the device and then the
 * server before opening MenuLoginActivity. A rooted device or no network shows a toast and
 * finishes after one second. Otherwise, after one second, Android M and later first ask for the
 * Bluetooth permission. CheckUpdateTask then sends the app version and device info to the service
 * and either opens the store page or starts LoadSettingsTask, which copies the virtual POS and
 * call centre values into SessionStore. The tasks pass their outcome to onPostExecute through the
 * shared connected flag and, for settings, the settings field.
 */
package tr.com.quabeza.platincard;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.RootDetector;
import tr.com.quabeza.platincard.helper.SessionStore;
import tr.com.quabeza.platincard.soap.PlatinCardService;
import tr.com.quabeza.platincard.model.AppInfo;

public class MainActivity extends Activity {

    PlatinCardService apiClient;
    /**
     * A task sets this to true just before its service call and to false if the call throws, and
     * onPostExecute reads it on the UI thread to tell a connection failure from a reply.
     */
    public boolean connected = false;
    SessionStore preferences = SessionStore.getInstance();

    /**
     * The last AppInfo fetched by LoadSettingsTask, whose onPostExecute reads this field and not
     * its own argument.
     */
    AppInfo settings = null;

    /**
     * onRequestPermissionsResult checks the first entry when deciding whether to ask again.
     */
    String[] requiredPermissions = new String[]
            {
                    Manifest.permission.BLUETOOTH
            };

    /**
     * Returns the installed versionName, or null when the package manager cannot find this
     * package, and either value goes straight to checkVersion.
     */
    private String getAppVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestBluetoothPermission() {
        // A permission not yet granted is requested with code 1, and the answer comes back through
        // onRequestPermissionsResult, while one already granted starts the version check here.
        for(String permission : requiredPermissions) {
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(permission);
                requestPermissions(new String[] { permission }, 1);
            }
            else {
                new CheckUpdateTask().execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1) {
            // A denial, or an empty result from a cancelled request, asks again, unless the system
            // no longer shows the request (denied for good): then the screen finishes. A grant
            // starts the version check.
            if(grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if(shouldShowRequestPermissionRationale(requiredPermissions[0]))
                    requestBluetoothPermission();
                else
                    finish();
                Toast.makeText(this, "Lütfen, gerekli izinleri veriniz!", Toast.LENGTH_SHORT).show();
            }
            else {
                new CheckUpdateTask().execute();
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ImageView loading = (ImageView)findViewById(R.id.imageView8);

        Animator rotate = AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.rotate);
        rotate.setTarget(loading);

        rotate.start();

        // The root check runs before the network check, so a rooted device gets only the root
        // message.
        if(RootDetector.isDeviceRooted()) {
            Toast.makeText(getApplicationContext(), "Uygulama güvenliğimiz gereği \"root\" yapılmış cihazlarda çalışmamaktadır!", Toast.LENGTH_LONG).show();
            // Finishes one second later, while the long toast is still showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.finish();
                }
            }, 1000);
        }
        else if(!AppUtils.isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(getApplicationContext(), "İnternet bağlantınız bulunmamaktadır!", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.finish();
                }
            }, 1000);
        }
        else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runtime permissions exist only from Android M on, so older versions go
                    // straight to the version check.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestBluetoothPermission();
                    else {
                        new CheckUpdateTask().execute();
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Asks the service whether this app version may run, and is started from
     * requestBluetoothPermission, from onRequestPermissionsResult, or directly below Android M.
     */
    private class CheckUpdateTask extends AsyncTask {

        /**
         * Holds the same string that doInBackground returns, while onPostExecute reads its own
         * parameter of the same name, which shadows this field.
         */
        String result = "";

        @Override
        protected String doInBackground(Object[] params) {

            try {
                String deviceInfo = new AppUtils().buildDeviceInfo(MainActivity.this);

                // Set before the call, so only an exception caught below turns it back to false.
                connected = true;

                apiClient = new PlatinCardService();

                result = apiClient.checkVersion(getAppVersion(),deviceInfo);

                return result;
            } catch (Exception e) {
                connected = false;
                AppLogger.log(e.toString());
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {

            if(connected) {
                if(result!=null) {

                    // The reply is split on '#'. Example: "1#OK" gives ["1","OK"] and loads
                    // settings, and "0#Update needed" shows the second part and opens the store.
                    // "OK" or "1#a#b" has a length other than two and also loads settings, and
                    // because Java's split drops trailing empty parts, "0#" gives length one and
                    // loads settings as well.
                    String[] resultArray = result.toString().split("\\#");

                    if(resultArray.length==2)
                    {
                        if(resultArray[0].equals("1")) {
                            new LoadSettingsTask().execute();
                        }
                        else {
                            Toast.makeText(MainActivity.this, resultArray[1], Toast.LENGTH_LONG).show();

                            Intent intent = new Intent("android.intent.action.VIEW");
                            // Opens this package's page in the store app and then finishes the
                            // startup screen, so the app goes no further.
                            intent.setData(Uri.parse("market://details?id=tr.com.quabeza.platincard"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();
                        }
                    }
                    else {
                        new LoadSettingsTask().execute();
                    }
                }
            }
            else {
                // Reached only when checkVersion threw.
                Toast.makeText(MainActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.finish();
                    }
                }, 1000);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Fetches AppInfo off the UI thread, and it counts as a success only when the reply has a
     * non-empty virtual POS id.
     */
    private class LoadSettingsTask extends AsyncTask<Void, Void, AppInfo> {

        @Override
        protected AppInfo doInBackground(Void[] params) {

            try {
                apiClient = new PlatinCardService();

                connected = true;

                settings = apiClient.getAppInfo();

                // A reply without a virtual POS id is passed on as null.
                if(settings!=null && settings.getVirtualPosId()!=null)
                    return settings;
                else
                    return null;
            } catch (Exception e) {
                connected = false;
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AppInfo result) {

            if(connected) {
                // An empty virtual POS id counts as failed loading, as does null.
                if(settings!=null && settings.getVirtualPosId()!=null && !settings.getVirtualPosId().equals("")) {
                    // Stores the four values in the SessionStore singleton, from which
                    // LoggedActivity later reads the call centre number.
                    preferences.setVirtualPosType(settings.getVirtualPosType());
                    preferences.setVirtualPosId(settings.getVirtualPosId());
                    preferences.setCallCenter(settings.getCallCenter());
                    preferences.setMinTopUpAmount(settings.getMinTopUpAmount());

                    // Opens MenuLoginActivity after 100 ms and finishes, so pressing back on the
                    // login menu does not return to this screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, MenuLoginActivity.class);
                            startActivity(intent);
                            MainActivity.this.finish();
                        }
                    }, 100);
                }
                else {
                    // A settings failure finishes at once, without the one-second delay used for
                    // connection failures.
                    Toast.makeText(MainActivity.this, "Ayarlar yüklenemedi!", Toast.LENGTH_LONG).show();
                    MainActivity.this.finish();
                }
            }
            else {
                Toast.makeText(MainActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.finish();
                    }
                }, 1000);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }
}
