package tr.com.quabeza.platincard;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CardServiceStandIn;
import tr.com.quabeza.platincard.helper.SessionStore;

/**
 * Runs the app under Robolectric against the card service stand-in, as a phone would: a fresh
 * stand-in and session per run, a device that is not rooted, and the Bluetooth permission given.
 */
public abstract class AppRun {

    protected CardServiceStandIn service;
    protected Application app;

    @Before
    public void startService() throws Exception {
        service = new CardServiceStandIn("stubs/service/seed.properties");
        service.start();
        System.setProperty("platincard.service.url", service.url());
        Field instance = SessionStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Lets the main looper's clock and the background tasks run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Points the app at a loopback port where nothing listens, so every request fails. */
    public static void serviceUnreachable() {
        System.setProperty("platincard.service.url", "http://127.0.0.1:1/service.asmx");
    }

    /** Lets the app run for this much real time, as waitFor does. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the next activity the app starts and hands back its intent. */
    public Intent nextStarted() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts, checks its class and brings it up. */
    public <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the text a key at a time, as a person does. */
    public static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** A view of the dialog shown last. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V inDialog(int id) {
        return (V) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Waits until a toast with this text has been shown. */
    public static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The texts of the visible text views under the view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
