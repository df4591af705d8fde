/*
 * Checks that a card number survives encodeBase64, insertRandomChars, removeRandomChars and
 * decodeBase64 applied in that order, and that the stored form differs from the number.
 */
package tr.com.quabeza.platincard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.quabeza.platincard.helper.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void cardNumberObfuscationRoundTrip() {
        String card = "6035123412345678";
        String stored = AppUtils.insertRandomChars(AppUtils.encodeBase64(card));
        // The 16-character number encodes to 24 Base64 characters, and insertRandomChars adds
        // exactly three to them.
        assertEquals(AppUtils.encodeBase64(card).length() + 3, stored.length());
        assertNotEquals(card, stored);
        assertEquals(card, AppUtils.decodeBase64(AppUtils.removeRandomChars(stored)));
    }
}
