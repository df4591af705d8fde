/*
 * Exercises the login menu screen against the local card service. It covers the NFC dialogs and
 * their do-not-show-again setting, a tapped card tag leading to its balance, the menu gallery and
 * the call icons, and the token service, including its retries when the service cannot be reached.
 */
package tr.com.quabeza.platincard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

import tr.com.quabeza.platincard.helper.SessionStore;
import tr.com.quabeza.platincard.helper.TokenReceiver;
import tr.com.quabeza.platincard.helper.TokenService;
import tr.com.quabeza.platincard.soap.PlatinCardService;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends AppRun {

    /**
     * Declares the NFC feature and hardware present and turns the adapter on or off. It must run
     * before the activity is built, because the dialogs appear during setup.
     */
    private void nfc(boolean enabled) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
    }

    @Test
    public void nfcInfoDialogShowsUntilDoNotShowAgainIsTicked() {
        nfc(true);
        Robolectric.buildActivity(MenuLoginActivity.class).setup();
        ((CheckBox) inDialog(R.id.checkBox)).setChecked(true);
        // Ticking the box before confirming stores the choice, so the second screen opens no new
        // dialog.
        inDialog(R.id.bildirimtamam).performClick();
        // Counts the dialogs so far; an equal count after the second setup shows that none was
        // added.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MenuLoginActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nfcSettingsDialogOpensNfcSettings() {
        nfc(false);
        Robolectric.buildActivity(MenuLoginActivity.class).setup();
        // With NFC off a different dialog appears, recognised by its checkBox2.
        assertNotNull(inDialog(R.id.checkBox2));
        inDialog(R.id.bildirimAyarlar).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void tappedCardOpensItsBalance() throws Exception {
        nfc(true);
        ActivityController<MenuLoginActivity> login = Robolectric.buildActivity(MenuLoginActivity.class).setup();
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, (byte) 0xf6, (byte) 0xe5, (byte) 0xd4, (byte) 0xc3, (byte) 0xb2, (byte) 0xa1});
        // Sends the tag intent through the pending intent that the screen gave the adapter for
        // foreground dispatch, as a tap would.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent().send(app, 0, tag);
        // The pending intent starts the login screen again, so handing that intent to newIntent
        // delivers the tag as a real relaunch would.
        login.newIntent(nextStarted());
        // The screen then starts the balance screen for the card behind the tag.
        BakiyeActivity balance = follow(BakiyeActivity.class);
        waitFor(() -> ((TextView) balance.findViewById(R.id.bakiyeYazi1)).length() > 0);
        assertEquals("Mehmet Demir", ((TextView) balance.findViewById(R.id.bakiyeYazi1)).getText().toString());
        assertEquals("6035 8765 8765 8765 ", ((TextView) balance.findViewById(R.id.bakiyeYazi2)).getText().toString());
    }

    @Test
    public void menuGalleryOpensAdvantagesTopUpAndCallsTheCallCentre() {
        // The call centre number comes from the session, so it is set first.
        SessionStore.getInstance().setCallCenter("08502220000");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Gallery gallery = Robolectric.buildActivity(MenuLoginActivity.class).setup().get().findViewById(R.id.menuGallery);
        // Gallery item 0 opens the advantages screen with extras, item 1 the top-up screen, and
        // item 2 a direct call to the session's number.
        gallery.performItemClick(null, 0, 0);
        Intent advantages = nextStarted();
        assertEquals(AvantajlarActivity.class.getName(), advantages.getComponent().getClassName());
        assertNotNull(advantages.getExtras());
        gallery.performItemClick(null, 1, 1);
        assertEquals(TlYukleActivity.class.getName(), nextStarted().getComponent().getClassName());
        gallery.performItemClick(null, 2, 2);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:08502220000", call.getDataString());
    }

    @Test
    public void tokenServiceRefreshesTheTokenThatTheNextRequestCarries() {
        Robolectric.buildActivity(MenuLoginActivity.class).setup();
        // Building the login screen starts TokenService. Robolectric only records started
        // services, so the test creates the service by hand.
        assertEquals(TokenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(TokenService.class).create();
        // FIRST_GET is the token before any refresh, so waiting until it changes means a new token
        // has been fetched.
        waitFor(() -> !SessionStore.getInstance().getClientToken().equals("FIRST_GET"));
        String token = SessionStore.getInstance().getClientToken();
        new PlatinCardService().checkVersion("1.0.0", "test");
        // The local service records the token of the last request, which shows that the client
        // sends the refreshed one.
        assertEquals(token, service.lastClientToken());
        assertNotEquals("FIRST_GET", token);
    }

    /**
     * Counts failed SOAP requests by the log lines the client writes under the PlatinCard tag.
     */
    private static long failedRequests() {
        return ShadowLog.getLogsForTag("PlatinCard").stream().filter(entry -> entry.msg.startsWith("Soap Service Exception")).count();
    }

    @Test
    public void failedTokenFetchIsTriedAgainLaterAtMostThreeTimes() {
        serviceUnreachable();
        // Broadcasting the USER_ACTION intent to the receiver makes it try to fetch a token once.
        new TokenReceiver().onReceive(app, new Intent("tr.com.quabeza.platincard.USER_ACTION"));
        waitFor(() -> failedRequests() == 1);
        // About a second of looper and real time brings no retry yet.
        runFor(1000);
        assertEquals(1, failedRequests());
        for (long tries = 2; tries <= 4; tries++) {
            // Each 30-second step of the looper clock brings one more attempt, up to the fourth.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            long expected = tries;
            waitFor(() -> failedRequests() == expected);
        }
        // After three retries, five more minutes bring none: the count stays at four, the first
        // try plus three retries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        runFor(1000);
        assertEquals(4, failedRequests());
    }

    @Test
    public void callIconsCallTheCallCentreOnlyWithPermission() {
        SessionStore.getInstance().setCallCenter("08502220000");
        LoggedActivity menu = Robolectric.buildActivity(LoggedActivity.class).setup().get();
        // Without CALL_PHONE the icon starts nothing.
        menu.findViewById(R.id.callIcon).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the call icon on both the logged-in menu and the info
        // screen dials the session's number.
        for (Class<? extends android.app.Activity> screen : new Class[]{LoggedActivity.class, InfoActivity.class}) {
            Robolectric.buildActivity(screen).setup().get().findViewById(R.id.callIcon).performClick();
            Intent call = nextStarted();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:08502220000", call.getDataString());
        }
    }
}
