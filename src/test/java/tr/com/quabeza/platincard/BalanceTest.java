/*
 * Runs the balance, statement and receipt screens and the service client against the local card
 * service. open puts the card in SessionStore before each screen is built; the test then waits for
 * the reply and checks the shown texts, or checks the toast and the finishing screen for an
 * unknown card, an empty month or a lost connection.
 */
package tr.com.quabeza.platincard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.SessionStore;
import tr.com.quabeza.platincard.soap.PlatinCardService;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends AppRun {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the card as the session id before the activity is built, so the screen's request is
     * made for that card.
     */
    private <T extends Activity> T open(Class<T> screen, String card) {
        SessionStore.getInstance().setSessionId(card);
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void balanceShowsHolderCardAndAmounts() {
        BakiyeActivity balance = open(BakiyeActivity.class, "6035123412345678");
        // Waits on one amount field as a sign that the reply has been applied; the other fields
        // are then read without waiting.
        waitFor(() -> text(balance, R.id.bakiyeYazi4).length() > 0);
        assertEquals("Ayşe Yılmaz", text(balance, R.id.bakiyeYazi1));
        // The card number is shown in groups of four, each followed by a space, including a
        // trailing one.
        assertEquals("6035 1234 1234 5678 ", text(balance, R.id.bakiyeYazi2));
        // Each amount field shows the figure with two decimals followed by " TL".
        assertEquals("300.00 TL", text(balance, R.id.bakiyeYazi4));
        assertEquals("400.00 TL", text(balance, R.id.bakiyeYazi6));
        assertEquals("100.00 TL", text(balance, R.id.bakiyeYazi8));
    }

    @Test
    public void unknownCardOrNoConnectionClosesTheBalance() {
        // A card the seed does not know gets an error toast, and the screen closes.
        BakiyeActivity unknown = open(BakiyeActivity.class, "6035000000000000");
        waitForToast("Bilgilerinize erişilemedi!");
        assertTrue(unknown.isFinishing());
        // From here on every request fails, so the second screen shows the connection toast
        // instead.
        serviceUnreachable();
        BakiyeActivity offline = open(BakiyeActivity.class, "6035123412345678");
        waitForToast("Bağlantı kurulamadı, Lütfen tekrar deneyin");
        assertTrue(offline.isFinishing());
    }

    @Test
    public void oneServiceObjectSendsRequestsOneAfterAnotherAndThrowsWhenUnreachable() {
        // One PlatinCardService object answers two cards in turn, so a client can be reused across
        // calls.
        PlatinCardService cards = new PlatinCardService();
        assertEquals("Ayşe Yılmaz", cards.getCardBalance("6035123412345678").getHolderName());
        assertEquals("Mehmet Demir", cards.getCardBalance("6035876587658765").getHolderName());
        serviceUnreachable();
        // With the service unreachable, fetchWebsiteContent throws IllegalStateException.
        assertThrows(IllegalStateException.class, new PlatinCardService()::fetchWebsiteContent);
    }

    @Test
    public void statementListsThisMonthAndShowsDetail() {
        EkstreActivity statement = open(EkstreActivity.class, "6035123412345678");
        ListView list = statement.findViewById(R.id.ekstrelistView);
        // The adapter appears only once the statement reply has been handled.
        waitFor(() -> list.getAdapter() != null);
        // Two rows for this card in the current month, as seeded.
        assertEquals(2, list.getAdapter().getCount());
        // The expected date is computed at run time as the first day of the current month in
        // dd.MM.yyyy, so the test does not depend on when it runs.
        String day = LocalDate.now().withDayOfMonth(1).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        // A row's visible texts start with its date, followed by its signed amount.
        assertEquals(day, texts(list.getAdapter().getView(1, null, list)).get(0));
        assertEquals("-45.50 TL", texts(list.getAdapter().getView(1, null, list)).get(1));
        // Clicking row 1 opens a detail dialog that repeats the row's date and amount and adds two
        // more fields.
        list.performItemClick(null, 1, 1);
        assertEquals(day, ((TextView) inDialog(R.id.textView3)).getText().toString());
        assertEquals("-45.50 TL", ((TextView) inDialog(R.id.textView4)).getText().toString());
        assertEquals("Harcama", ((TextView) inDialog(R.id.textView7)).getText().toString());
        assertEquals("Kafeterya", ((TextView) inDialog(R.id.textView10)).getText().toString());
    }

    @Test
    public void monthWithoutTransactionsClosesTheStatement() {
        // The second seeded card has no transactions this month, so a toast shows and the screen
        // finishes.
        EkstreActivity statement = open(EkstreActivity.class, "6035876587658765");
        waitForToast("Bu döneme ait harcamanız bulunmamaktadır!");
        assertTrue(statement.isFinishing());
    }

    @Test
    public void receiptShowsTheSessionsReceiptAndClosesOnAnUnknownOne() {
        // A top-up through the client returns a reply whose second '#'-separated part is the new
        // receipt number, which the session then carries to the receipt screen. The last argument
        // is the Base64 of the card, the amount and other values joined by bars.
        String reply = new PlatinCardService().loadCardFunds("6035123412345678", "50.00", "10008", "UCD", "1",
                "Ali Veli", "4111111111111111", "12", "40", "123", "10.0.0.1",
                AppUtils.encodeBase64("6035123412345678|50.00|10008|1|10008"));
        SessionStore.getInstance().setReceiptNo(reply.split("#")[1]);
        DekontActivity receipt = open(DekontActivity.class, "6035123412345678");
        waitFor(() -> text(receipt, R.id.dekonttxt16).length() > 0);
        assertEquals(reply.split("#")[1], text(receipt, R.id.dekonttxt2));
        assertEquals("Ayşe Yılmaz", text(receipt, R.id.dekonttxt6));
        // The description names the card by its last four digits.
        assertEquals("5678 ile biten PlatinCard'a TL yükleme", text(receipt, R.id.dekonttxt10));
        assertEquals("50.00 TL", text(receipt, R.id.dekonttxt16));

        // An unknown receipt number gives an error toast and closes the screen.
        SessionStore.getInstance().setReceiptNo("999");
        DekontActivity unknown = open(DekontActivity.class, "6035123412345678");
        waitForToast("Dekont bilgilerine erişilemedi.");
        assertTrue(unknown.isFinishing());
    }
}
