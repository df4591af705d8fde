/*
 * Runs the splash screen's start-up checks and shows which one ends it and which lets it open the
 * login screen. On a normal start the splash checks the version, loads the card service settings
 * into SessionStore, opens login and finishes. The other tests each break one condition through
 * Robolectric shadows or the service settings: a Bluetooth permission refusal, a version below the
 * lowest allowed, no active network, or build tags marking a rooted device.
 */
package tr.com.quabeza.platincard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import tr.com.quabeza.platincard.helper.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    @Test
    public void splashChecksVersionLoadsSettingsAndOpensLogin() {
        // The values read from SessionStore below come from the settings reply the splash requests
        // before it opens login.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuLoginActivity login = follow(MenuLoginActivity.class);
        SessionStore session = SessionStore.getInstance();
        assertEquals("10008", session.getVirtualPosId());
        assertEquals("UCD", session.getVirtualPosType());
        assertEquals("08502220000", session.getCallCenter());
        assertEquals("10.00", session.getMinTopUpAmount());
        assertTrue(splash.isFinishing());
        assertTrue(texts(login.getWindow().getDecorView()).contains("GİRİŞ"));
    }

    /** Hands the permission dialog's answer to the splash, as the system does. */
    private static void answer(MainActivity splash, int result) {
        // The two extras carry the permission names and results under the keys Android uses to
        // return a permission request, so the splash sees one answer for BLUETOOTH.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.BLUETOOTH})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Permission results come back as an activity result for the
        // "@android:requestPermissions:" target; request code 1 is the one this answer is
        // delivered with.
        shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, data);
    }

    @Test
    public void bluetoothPermissionGrantGoesOnDenialAsksAgainAndDenialForGoodEndsSplash() {
        // The permission starts denied so the splash must ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        // With the rationale flag true, a denial counts as one the user may still change, so the
        // splash asks again: the requested permission object after the denial is a new one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH, true);
        Object asked = shadowOf(splash).getLastRequestedPermission();
        answer(splash, PackageManager.PERMISSION_DENIED);
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
        // Once granted, earlier starts are cleared so follow only sees the login screen the grant
        // opens.
        answer(splash, PackageManager.PERMISSION_GRANTED);
        shadowOf(app).clearNextStartedActivities();
        follow(MenuLoginActivity.class);

        // With the rationale flag false the denial is final and the splash finishes instead of
        // asking again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH, false);
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(denied).getLastRequestedPermission() != null);
        answer(denied, PackageManager.PERMISSION_DENIED);
        assertTrue(denied.isFinishing());
    }

    @Test
    public void versionBelowLowestOpensStoreAndEndsSplash() {
        // The lowest allowed version is set above the installed one, so the version check fails
        // before settings are loaded.
        service.settings.setProperty("lowest.version", "9.0");
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=tr.com.quabeza.platincard", store.getDataString());
        waitForToast("Uygulamanın yeni sürümünü yükleyiniz.");
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkShowsMessageAndEndsSplash() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash report no connection, finish, and start nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("İnternet bağlantınız bulunmamaktadır!");
        waitFor(splash::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rootedDeviceIsRefused() {
        // "test-keys" in the build tags makes the device count as rooted, which stops the splash
        // before any screen opens.
        ShadowBuild.setTags("test-keys");
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("Uygulama güvenliğimiz gereği \"root\" yapılmış cihazlarda çalışmamaktadır!");
        waitFor(splash::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
