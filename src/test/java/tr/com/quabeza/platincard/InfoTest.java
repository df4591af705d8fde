package tr.com.quabeza.platincard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import java.time.Year;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppRun {

    @Test
    public void infoIconOpensAboutTextCopyrightVersionAndLogos() {
        Robolectric.buildActivity(MenuLoginActivity.class).setup().get().findViewById(R.id.info).performClick();
        InfoActivity info = follow(InfoActivity.class);
        // The text view is a WebView, so its content is read from the last HTML it loaded.
        String page = shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("text-align:justify"));
        assertTrue(page.contains("ön ödemeli akıllı karttır"));
        assertTrue(page.contains("color:#333333"));
        // The year is read at run time so that the check holds in any year.
        assertEquals("\u00a9 " + Year.now() + " Nova Kart", ((TextView) info.findViewById(R.id.copy)).getText().toString());
        assertEquals("v1.0.0", ((TextView) info.findViewById(R.id.copy3)).getText().toString());
        info.findViewById(R.id.infoturuncu).performClick();
        assertEquals("http://www.group-one.example/", nextStarted().getDataString());
        info.findViewById(R.id.infoteknoform).performClick();
        assertEquals("http://www.software-partner.example/", nextStarted().getDataString());
    }
}
