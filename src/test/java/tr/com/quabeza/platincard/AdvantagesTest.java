/*
 * Drives the advantages screen against the local card service seeded from
 * stubs/service/seed.properties. It checks the pages the pager shows, the circle indicator under
 * it, and the toasts and screen closing when there are no advantages or the service cannot be
 * reached. The indicator is read by drawing it into a bitmap with native graphics and scanning one
 * pixel row.
 */
package tr.com.quabeza.platincard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.CardServiceStandIn;
import tr.com.quabeza.platincard.helper.LeftTextView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvantagesTest extends AppRun {

    /**
     * Finds a page by the text in its pageBaslik view, searching only the pager's current
     * children, so the page must already be laid out.
     */
    private static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.pageBaslik)).getText().toString().equals(title)) {
                return page;
            }
        }
        throw new AssertionError("no page " + title);
    }

    /** The indicator's circles along its middle row: a filled one as "*", an open one as "o". */
    private static String circles(View indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        StringBuilder row = new StringBuilder();
        int y = indicator.getHeight() / 2;
        // The loop runs one step past the width so that a run touching the right edge is still
        // closed and counted.
        for (int x = 0, run = 0; x <= bitmap.getWidth(); x++) {
            // A pixel counts as drawn when its alpha byte, the top 8 bits, is non-zero.
            if (x < bitmap.getWidth() && bitmap.getPixel(x, y) >>> 24 != 0) {
                run++;
            } else if (run > 0) {
                // Along the middle row a filled circle gives one run longer than a third of the
                // height, e.g. about 20 pixels against 13 at height 40. An outline gives two short
                // edge runs, each written as a bar, and the final replace turns each pair of bars
                // into an o.
                row.append(run > indicator.getHeight() / 3 ? "*" : "|");
                run = 0;
            }
        }
        return row.toString().replace("||", "o");
    }

    private AvantajlarActivity loaded() {
        AvantajlarActivity screen = Robolectric.buildActivity(AvantajlarActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Polls with the looper running instead of asserting at once, because the pager is not yet
        // filled when setup returns.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return screen;
    }

    @Test
    public void advantagesArePagedWithTitleContentAndImage() {
        ViewPager pager = loaded().findViewById(R.id.view_pager);
        // The three advantages in the seed file become three pages.
        assertEquals(3, pager.getAdapter().getCount());
        View first = page(pager, "Kafeteryada %10 İndirim");
        // The content goes through a LeftTextView, so the loaded HTML carries left alignment and
        // keeps the reply's markup as given.
        String content = shadowOf((LeftTextView) first.findViewById(R.id.avantajWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(content.contains("text-align:left"));
        assertTrue(content.contains("PlatinCard ile <b>%10</b> indirim."));
        ImageView image = first.findViewById(R.id.pageImage);
        // Waits until a bitmap 160 pixels wide is shown, which is the image loaded from the
        // entry's URL.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
        ImageView placeholder = page(pager, "Kırtasiye Kampanyası").findViewById(R.id.pageImage);
        // A page whose entry has no image shows the avantajapp drawable instead.
        assertEquals(R.drawable.avantajapp, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void indicatorFollowsThePager() {
        AvantajlarActivity screen = loaded();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        View indicator = screen.findViewById(R.id.indicator);
        // The first page is selected at start, so the first of the three circles is filled.
        assertEquals("*oo", circles(indicator));
        // The page that is not current is drawn at three quarters of its width.
        assertEquals(0.75f, page(pager, "Kırtasiye Kampanyası").getScaleX(), 0.01f);
        pager.setCurrentItem(1, false);
        // waitFor lets the redraw happen before the circles are read again.
        waitFor(() -> circles(indicator).equals("o*o"));
    }

    @Test
    public void noAdvantagesOrNoConnection() throws Exception {
        // Copies the seed file without its advantage. lines into a temporary file, so a second
        // service starts with no advantages.
        Path seed = Files.createTempFile("seed", ".properties");
        Files.write(seed, Files.readAllLines(Paths.get("stubs/service/seed.properties")).stream()
                .filter(line -> !line.startsWith("advantage.")).collect(Collectors.toList()), StandardCharsets.UTF_8);
        CardServiceStandIn empty = new CardServiceStandIn(seed.toString());
        empty.start();
        // Overrides the URL set in the base class's setup so that this activity talks to the empty
        // service.
        System.setProperty("platincard.service.url", empty.url());
        Robolectric.buildActivity(AvantajlarActivity.class).setup();
        waitForToast("Avantajlar yüklenemedi!");
        // Stopped here, because the base class's teardown stops only its own service.
        empty.stop();

        // With nothing listening on the port the request fails, the connection toast shows, and
        // the screen finishes itself.
        serviceUnreachable();
        AvantajlarActivity offline = Robolectric.buildActivity(AvantajlarActivity.class).setup().get();
        waitForToast("Bağlantı kurulamadı, Lütfen tekrar deneyin");
        assertTrue(offline.isFinishing());
    }
}
