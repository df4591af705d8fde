/*
 * Drives the login screen, the logged-in menu and the idle timeout end to end on Robolectric,
 * checking results through SessionStore, the shared preferences and the activities each step
 * starts. Each test builds a fresh login screen with loginScreen and waits on the base class
 * helpers for toasts, dialogs and started screens, because the service calls finish
 * asynchronously. Several tests rely on the current SessionStore session id, so tests that need a
 * logged-in state set it first. Card numbers and passwords choose the service's answer: a good
 * login, a wrong password, a blocked card, an unknown card or a short phone number.
 */
package tr.com.quabeza.platincard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tr.com.quabeza.platincard.helper.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppRun {

    /**
     * Builds and resumes a fresh login screen and fills in the two fields, leaving the click to
     * the caller so each test can press login or forgotten password.
     */
    private MenuLoginActivity loginScreen(String card, String password) {
        MenuLoginActivity login = Robolectric.buildActivity(MenuLoginActivity.class).setup().get();
        // The card field goes through type rather than setText so its formatting runs as each
        // digit is entered, as the grouped value in the first test shows.
        type(login.findViewById(R.id.loginKart), card);
        ((EditText) login.findViewById(R.id.loginSifre)).setText(password);
        return login;
    }

    @Test
    public void loginOpensMenuWithSessionAndRemembersTheCard() {
        MenuLoginActivity login = loginScreen("6035123412345678", "123456");
        // Sixteen digits come back in groups of four: "6035123412345678" is shown as "6035 1234
        // 1234 5678".
        assertEquals("6035 1234 1234 5678", ((EditText) login.findViewById(R.id.loginKart)).getText().toString());
        login.findViewById(R.id.girisBut).performClick();
        follow(LoggedActivity.class);
        // After a good login the session id holds the raw ungrouped card number, and the call
        // center comes from the login reply.
        assertEquals("6035123412345678", SessionStore.getInstance().getSessionId());
        assertEquals("08502220000", SessionStore.getInstance().getCallCenter());
        // The remembered card must not be kept as plain digits in the "Kullanici" preferences, so
        // the raw number must not appear in the stored text.
        String stored = app.getSharedPreferences("Kullanici", 0).getString("PlatinKartNo", "");
        assertFalse(stored.contains("6035123412345678"));

        // A second login screen reads the remembered card back, shown with a trailing space after
        // the last group.
        MenuLoginActivity next = Robolectric.buildActivity(MenuLoginActivity.class).setup().get();
        assertEquals("6035 1234 1234 5678 ", ((EditText) next.findViewById(R.id.loginKart)).getText().toString());
    }

    @Test
    public void wrongPasswordAndBlockedCardShowTheServiceMessage() {
        // The two cards get different refusals from the service, and neither must open the menu.
        loginScreen("6035123412345678", "000000").findViewById(R.id.girisBut).performClick();
        waitForToast("Kart numarası veya şifre hatalı.");
        loginScreen("6035111122223333", "111222").findViewById(R.id.girisBut).performClick();
        waitForToast("Kartınız kullanıma kapatılmıştır. Çağrı merkezimizi arayınız.");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shortCardOrPasswordIsRefusedWithoutAsking() {
        // Twelve digits or a five-digit password are rejected on the screen, so no client token is
        // ever requested from the service.
        loginScreen("603512341234", "123456").findViewById(R.id.girisBut).performClick();
        waitForToast("Lütfen 16 haneli PlatinCard numaranızı giriniz!");
        loginScreen("6035123412345678", "12345").findViewById(R.id.girisBut).performClick();
        waitForToast("Lütfen 6 haneli PlatinCard şifrenizi giriniz!");
        assertNull(service.lastClientToken());
    }

    @Test
    public void forgottenPasswordIsSentBySmsAndLogsIn() {
        // An empty password is enough for the forgotten-password button, which only needs the card
        // number.
        MenuLoginActivity login = loginScreen("6035876587658765", "");
        login.findViewById(R.id.sifreBut).performClick();
        // The dialog opens only once the service answers with the phone number, so the test waits
        // for its text view before reading it.
        waitFor(() -> inDialog(R.id.sifreutxt2) != null);
        // The registered phone is shown masked, with only the area code and the last two digits
        // visible.
        assertEquals("(555) *** **43", ((TextView) inDialog(R.id.sifreutxt2)).getText().toString());
        inDialog(R.id.sifreugonder).performClick();
        waitForToast("Yeni şifreniz kayıtlı telefonunuza SMS ile gönderildi.");
        // The newest service log entry is the SMS just sent; its last six characters are the new
        // password, which must then log in.
        List<String> log = service.log();
        String sms = log.get(log.size() - 1);
        assertTrue(sms.startsWith("SMS to 5559876543"));
        ((EditText) login.findViewById(R.id.loginSifre)).setText(sms.substring(sms.length() - 6));
        login.findViewById(R.id.girisBut).performClick();
        follow(LoggedActivity.class);
    }

    @Test
    public void forgottenPasswordOfUnknownCardOrShortPhoneIsRefused() {
        // An unknown card gets the lookup failure, while the blocked card's phone number is too
        // short to send to and asks the holder to update it.
        loginScreen("6035000000000000", "").findViewById(R.id.sifreBut).performClick();
        waitForToast("Bilgilerinize ulaşılamadı, Lütfen tekrar deneyin");
        loginScreen("6035111122223333", "").findViewById(R.id.sifreBut).performClick();
        waitForToast("Lütfen, telefon numaranızı güncelleyiniz!");
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        LoggedActivity menu = Robolectric.buildActivity(LoggedActivity.class).setup().get();
        // items and screens are parallel arrays: the menu row at index i must start the activity
        // at the same index.
        int[] items = {R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu5};
        Class<?>[] screens = {BakiyeActivity.class, EkstreActivity.class, TlYukleActivity.class,
                OtomatikTlActivity.class, AvantajlarActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.findViewById(items[i]).performClick();
            // nextStarted takes the started intents in order, so each click is checked against the
            // activity it alone started.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void exitRowBackPressesAndIdleTimeEndTheSession() {
        // The exit row and back presses are only meaningful with a session open, so an id is set
        // before each part.
        SessionStore.getInstance().setSessionId("6035123412345678");
        LoggedActivity menu = Robolectric.buildActivity(LoggedActivity.class).setup().get();
        menu.findViewById(R.id.cikisLayout).performClick();
        assertEquals(MenuLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Leaving through the exit row returns to login and clears the session id to an empty
        // string rather than null.
        assertEquals("", SessionStore.getInstance().getSessionId());

        SessionStore.getInstance().setSessionId("6035123412345678");
        // One back press only arms the exit: the session survives, and a second press sends the
        // user to the home screen and clears it.
        menu.onBackPressed();
        assertEquals("6035123412345678", SessionStore.getInstance().getSessionId());
        menu.onBackPressed();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("", SessionStore.getInstance().getSessionId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void touchAfterThreeIdleMinutesEndsTheSessionOnceOnEachScreen() throws Exception {
        // Each row pairs a screen with the name of its private field that records the last touch
        // time, read and rewound by reflection.
        Object[][] screens = {{LoggedActivity.class, "lastTouchTime"}, {BakiyeActivity.class, "lastInteractionTime"},
                {AvantajlarActivity.class, "lastInteractionTime"}, {InfoActivity.class, "lastTouch"}};
        for (Object[] screen : screens) {
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0]).setup().get();
            Field clock = ((Class<?>) screen[0]).getDeclaredField((String) screen[1]);
            clock.setAccessible(true);
            // Moving the recorded time back 181000 ms makes the last touch three minutes and one
            // second old, just past the three-minute idle limit.
            clock.setLong(activity, clock.getLong(activity) - 181000);
            // Activities started during setup are cleared so only starts caused by the touches are
            // counted.
            shadowOf(app).clearNextStartedActivities();
            SessionStore.getInstance().setSessionId("6035123412345678");
            // A down, move and up sequence fires three touches, yet exactly one restart may
            // result: the first starts MainActivity and the null check after it proves no second
            // start.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
            }
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            // The screen class is the failure message, so a failing row names the screen that
            // restarted twice.
            assertNull(screen[0].toString(), shadowOf(app).getNextStartedActivity());
            assertEquals("", SessionStore.getInstance().getSessionId());
        }
    }
}
