/*
 * Exercises the automatic TL loading order form and the order list screen against the card
 * service. Every test runs with a session id set in setUp, and that id decides which orders the
 * service holds: the default card has one active order, while the card set in
 * noOrdersClosesTheList has none. fill prepares the form, order submits it, and row reads back the
 * texts of one list row so its fields can be checked by position.
 */
package tr.com.quabeza.platincard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tr.com.quabeza.platincard.helper.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class StandingOrderTest extends AppRun {

    /**
     * The form and the order list both talk to the service for the logged-in card, so a session id
     * must exist before any screen is built.
     */
    @Before
    public void loggedIn() {
        SessionStore.getInstance().setSessionId("6035123412345678");
    }

    /**
     * The expiry month is always "12", so only the year decides whether the card counts as
     * expired.
     */
    private OtomatikTlActivity fill(String creditCard, String year, String cvc, String minimum, String amount) {
        OtomatikTlActivity screen = Robolectric.buildActivity(OtomatikTlActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.otoEdit1)).setText("Ali Veli");
        // The credit card field goes through type so its on-the-fly formatting runs like real
        // typing.
        type(screen.findViewById(R.id.otoEdit2), creditCard);
        ((EditText) screen.findViewById(R.id.otoEdit3)).setText("12");
        ((EditText) screen.findViewById(R.id.otoEdit4)).setText(year);
        ((EditText) screen.findViewById(R.id.otoedit5)).setText(cvc);
        ((EditText) screen.findViewById(R.id.otoedit6)).setText(minimum);
        ((EditText) screen.findViewById(R.id.otoedit7)).setText(amount);
        return screen;
    }

    private void order(String creditCard, String year, String cvc, String minimum, String amount) {
        fill(creditCard, year, cvc, minimum, amount).findViewById(R.id.talimatVerBut).performClick();
    }

    /**
     * Inflates the adapter view for one position and collects its texts in layout order; the
     * values asserted sit at odd indices 3, 5, 7, 9 and 11.
     */
    private List<String> row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void wrongFieldsAreRefusedWithoutAsking() {
        // Checks run in a fixed order: an empty field first, then card length, then a usable
        // amount, then expiry year, then a three-digit CVC; each case breaks only one rule so its
        // own message shows.
        order("4111111111111111", "40", "123", "20", "");
        waitForToast("Lütfen Boş Bırakmayınız!");
        order("411111111111", "40", "123", "20", "100");
        waitForToast("Lütfen 16 haneli kart numaranızı giriniz!");
        // A lone "." is not empty, yet it is refused as an amount the form cannot read.
        order("4111111111111111", "40", "123", "20", ".");
        waitForToast("Lütfen yüklenecek tutarı giriniz!");
        order("4111111111111111", "20", "123", "20", "100");
        waitForToast("Son kullanma tarihinizi kontrol ediniz!");
        order("4111111111111111", "40", "12", "20", "100");
        waitForToast("Lütfen 3 haneli CVC kodunuzu giriniz!");
        // None of the refused forms may reach the service, so no client token is created.
        assertNull(service.lastClientToken());
    }

    @Test
    public void validOrderIsStoredClearsTheFormAndIsListed() {
        OtomatikTlActivity screen = fill("4111111111111111", "40", "123", "25", "150");
        ((Spinner) screen.findViewById(R.id.spinnerYuk)).setSelection(1);
        screen.findViewById(R.id.talimatVerBut).performClick();
        waitForToast("İşleminiz başarı ile gerçekleştirilmiştir.");
        // A stored order empties the form, shown by the credit card field being cleared.
        assertEquals("", ((EditText) screen.findViewById(R.id.otoEdit2)).getText().toString());

        screen.findViewById(R.id.talimatlarimBut).performClick();
        ListView list = follow(TalimatActivity.class).findViewById(R.id.talimatlistView);
        waitFor(() -> list.getAdapter() != null);
        // The list holds the card's existing order plus the one just added, so the new order is
        // row 1.
        assertEquals(2, list.getAdapter().getCount());
        List<String> added = row(list, 1);
        // The credit card is shown with its middle eight digits masked, and the plain minimum 25
        // and amount 150 come back as "25.00 TL" and "150.00 TL".
        assertEquals("4111********1111", added.get(3));
        assertEquals("25.00 TL", added.get(5));
        assertEquals("150.00 TL", added.get(7));
        assertTrue(added.get(9).contains("altına düşünce 150.00 TL yüklenir."));
        // The description built from the order keeps its text but no HTML tags.
        assertTrue(!added.get(9).contains("<"));
        // A new order is listed as passive, while the existing one starts active.
        assertEquals("Pasif", added.get(11));
    }

    @Test
    public void refusedOrderFails() {
        // This card number is one the service refuses, so a form that passes every local check
        // still ends in the failure message.
        order("4111111111111112", "40", "123", "20", "100");
        waitForToast("İşlem başarısız!");
    }

    @Test
    public void noOrdersClosesTheList() {
        // This card holds no orders, so the list screen shows its message and closes itself.
        SessionStore.getInstance().setSessionId("6035876587658765");
        TalimatActivity orders = Robolectric.buildActivity(TalimatActivity.class).setup().get();
        waitForToast("Otomatik TL Yükleme talimatınız bulunmamaktadır!");
        assertTrue(orders.isFinishing());
    }

    @Test
    public void tapSwitchesTheOrdersStatus() {
        ListView list = Robolectric.buildActivity(TalimatActivity.class).setup().get().findViewById(R.id.talimatlistView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Aktif", row(list, 0).get(11));
        // Tapping the row opens a dialog whose talimatdegis button asks the service to flip the
        // order's status; the list is reloaded, so the test waits for the adapter again before
        // reading it.
        list.performItemClick(null, 0, 0);
        inDialog(R.id.talimatdegis).performClick();
        waitForToast("İşleminiz başarı ile gerçekleştirilmiştir.");
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Pasif", row(list, 0).get(11));
    }
}
