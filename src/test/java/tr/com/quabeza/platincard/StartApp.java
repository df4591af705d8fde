package tr.com.quabeza.platincard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches the app as a phone does, against the card service stand-in, and
 * prints what the login screen shows. Not one of the tests the test command runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppRun {

    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        MenuLoginActivity login = follow(MenuLoginActivity.class);
        System.out.println("Login screen (" + login.getClass().getSimpleName() + "):");
        for (String text : texts(login.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
