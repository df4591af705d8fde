/*
 * Covers the quick TL loading screen from form checks through payment, the 3-D Secure page and the
 * receipt, against the card service. setUp puts into SessionStore the virtual POS settings, the
 * minimum top-up and the logged-in card number that the screen reads. fill builds the screen,
 * optionally from a Bundle of extras, and fills every field; pay submits a ready form;
 * answer3dSecure plays the card holder on the bank page the app loads. The credit card number
 * chooses the path: one is taken at once, one is refused, and one needs 3-D Secure, and the amount
 * picks the plain, confirmed or over-limit path.
 */
package tr.com.quabeza.platincard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tr.com.quabeza.platincard.helper.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest extends AppRun {

    /**
     * Values the top-up screen needs from login are set directly, so no login is run before each
     * test.
     */
    @Before
    public void loggedIn() {
        SessionStore session = SessionStore.getInstance();
        session.setVirtualPosId("10008");
        session.setVirtualPosType("UCD");
        session.setMinTopUpAmount("10.00");
        session.setLoginCardNumber("6035 1234 1234 5678");
    }

    private TlYukleActivity fill(Bundle extras, String amount, String creditCard, String month, String year, String cvc) {
        // Without extras the screen starts as from the logged-in menu; with extras it starts from
        // the Intent carrying them.
        ActivityController<TlYukleActivity> controller = extras == null
                ? Robolectric.buildActivity(TlYukleActivity.class)
                : Robolectric.buildActivity(TlYukleActivity.class, new android.content.Intent().putExtras(extras));
        TlYukleActivity topUp = controller.setup().get();
        // When started with extras the PlatinCard number to load is typed in, because only then is
        // that field filled by the test.
        if (extras != null) {
            type(topUp.findViewById(R.id.hizliEdit1), "6035123412345678");
        }
        ((EditText) topUp.findViewById(R.id.hizliEdit2)).setText(amount);
        ((EditText) topUp.findViewById(R.id.hizliEdit3)).setText("Ali Veli");
        type(topUp.findViewById(R.id.hizliEdit4), creditCard);
        ((EditText) topUp.findViewById(R.id.hizliEdit5)).setText(month);
        ((EditText) topUp.findViewById(R.id.hizliEdit6)).setText(year);
        ((EditText) topUp.findViewById(R.id.hizliEdit7)).setText(cvc);
        return topUp;
    }

    private TlYukleActivity pay(String amount, String creditCard) {
        // Month "12", year "40" and CVC "123" pass every check, so only the amount and the card
        // number steer the result.
        TlYukleActivity topUp = fill(null, amount, creditCard, "12", "40", "123");
        topUp.findViewById(R.id.yuklemeBut).performClick();
        return topUp;
    }

    /**
     * Reads the whole response of an address as UTF-8 text, used to fetch and follow the 3-D
     * Secure page the way a browser would.
     */
    private static String get(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens the 3-D Secure page the app loaded and follows its link, as the card holder does. */
    private static void answer3dSecure(GuvenliOdemeActivity secure, String link) throws Exception {
        // The WebView's last loaded URL is the 3-D Secure page; the link whose text equals link,
        // such as "Onayla", is located by its href.
        String page = shadowOf((WebView) secure.findViewById(R.id.webView)).getLastLoadedUrl();
        Matcher href = Pattern.compile("href=\"([^\"]+)\">" + link).matcher(get(page));
        assertTrue(href.find());
        get(page.substring(0, page.indexOf("/3dsecure")) + href.group(1));
    }

    @Test
    public void wrongFieldsAreRefusedWithoutAskingAndASmallAmountIsRaised() {
        // The first screen is kept so its amount field can be tested after the refusals.
        TlYukleActivity topUp = fill(null, "", "4111111111111111", "12", "40", "123");
        topUp.findViewById(R.id.yuklemeBut).performClick();
        waitForToast("Lütfen Boş Bırakmayınız!");
        fill(null, "50", "411111111111", "12", "40", "123").findViewById(R.id.yuklemeBut).performClick();
        waitForToast("Lütfen 16 haneli kart numaranızı giriniz!");
        fill(null, "50", "4111111111111111", "12", "20", "123").findViewById(R.id.yuklemeBut).performClick();
        waitForToast("Son kullanma tarihinizi kontrol ediniz!");
        fill(null, "50", "4111111111111111", "12", "40", "12").findViewById(R.id.yuklemeBut).performClick();
        waitForToast("Lütfen 3 haneli CVC kodunuzu giriniz!");
        // All four refusals happen on the screen, so no client token is requested from the
        // service.
        assertNull(service.lastClientToken());

        EditText amount = topUp.findViewById(R.id.hizliEdit2);
        amount.setText("5");
        // Losing focus with "5" raises the amount to the 10.00 minimum set in setUp, and it is
        // written back as "10.0".
        amount.getOnFocusChangeListener().onFocusChange(amount, false);
        assertEquals("10.0", amount.getText().toString());
    }

    @Test
    public void paymentTakenAtOnceOpensTheReceiptAndLoadsTheCard() {
        // This card is charged without 3-D Secure, so the receipt opens straight away and the
        // top-up screen finishes.
        TlYukleActivity topUp = pay("50", "4111111111111111");
        DekontActivity receipt = follow(DekontActivity.class);
        waitFor(() -> ((TextView) receipt.findViewById(R.id.dekonttxt16)).length() > 0);
        assertEquals("50.00 TL", ((TextView) receipt.findViewById(R.id.dekonttxt16)).getText().toString());
        assertTrue(topUp.isFinishing());
        // A balance screen opened afterwards shows "350.00 TL", so the card was loaded on the
        // service side.
        BakiyeActivity balance = Robolectric.buildActivity(BakiyeActivity.class).setup().get();
        waitFor(() -> ((TextView) balance.findViewById(R.id.bakiyeYazi4)).length() > 0);
        assertEquals("350.00 TL", ((TextView) balance.findViewById(R.id.bakiyeYazi4)).getText().toString());
    }

    @Test
    public void largeAmountIsConfirmedBeforePayment() {
        // An amount of 600 needs confirmation first: the dialog states the amount as "600.00 TL"
        // and the payment only goes on after onayFrame is clicked.
        pay("600", "4111111111111111");
        waitFor(() -> inDialog(R.id.onayFrame) != null);
        assertEquals("Kartınıza 600.00 TL yüklenecektir. Onaylıyor musunuz?", ((TextView) inDialog(R.id.tlYazi2)).getText().toString());
        inDialog(R.id.onayFrame).performClick();
        follow(DekontActivity.class);
    }

    @Test
    public void amountOverTheCardLimitIsShownInTheInfoDialog() {
        pay("1900", "4111111111111111");
        // An amount of 1900 goes over the card limit, giving an info dialog with the message but
        // no onayFrame to confirm.
        waitFor(() -> inDialog(R.id.tlYazi2) != null && inDialog(R.id.onayFrame) == null);
        assertEquals("Kart limitiniz aşılıyor. En fazla 2000.00 TL bakiye tutabilirsiniz.",
                ((TextView) inDialog(R.id.tlYazi2)).getText().toString());
    }

    @Test
    public void refusedCardShowsTheServiceMessage() {
        // The service refuses this card, and its message is shown with no further screen started.
        pay("50", "4111111111111112");
        waitForToast("Kredi kartı numarası geçersiz.");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void confirmed3dSecurePaymentOpensTheReceiptAfterAShortOutage() throws Exception {
        pay("50", "5555555555554444");
        GuvenliOdemeActivity secure = follow(GuvenliOdemeActivity.class);
        // While the 3-D Secure page is open the app keeps asking the service for the payment
        // result, first reporting that the operation is still running.
        waitForToast("İşleminiz devam ediyor!Lütfen bekleyin..");
        // Making the service unreachable surfaces the connection message; pointing the service URL
        // property back lets the polling succeed after the bank page is confirmed.
        serviceUnreachable();
        waitForToast("Bağlantı kurulamadı, Lütfen tekrar deneyin");
        System.setProperty("platincard.service.url", service.url());
        answer3dSecure(secure, "Onayla");
        DekontActivity receipt = follow(DekontActivity.class);
        waitFor(() -> ((TextView) receipt.findViewById(R.id.dekonttxt16)).length() > 0);
        // The receipt shows the receipt number the app stored in SessionStore once the payment was
        // found.
        assertEquals(SessionStore.getInstance().getReceiptNo(), ((TextView) receipt.findViewById(R.id.dekonttxt2)).getText().toString());
        assertTrue(secure.isFinishing());
    }

    @Test
    public void backIconStopsAskingForThePayment() throws Exception {
        pay("50", "5555555555554444");
        GuvenliOdemeActivity secure = follow(GuvenliOdemeActivity.class);
        waitForToast("İşleminiz devam ediyor!Lütfen bekleyin..");
        // Pressing the back icon closes the page and stops the polling: even after the bank
        // confirms, 4000 ms of running time start no receipt.
        secure.findViewById(R.id.backIcon).performClick();
        assertTrue(secure.isFinishing());
        answer3dSecure(secure, "Onayla");
        runFor(4000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void declined3dSecurePaymentShowsTheFailurePanel() throws Exception {
        pay("50", "5555555555554444");
        GuvenliOdemeActivity secure = follow(GuvenliOdemeActivity.class);
        // Declining on the bank page shows the failure panel, with the message in yazi2, instead
        // of opening a receipt.
        answer3dSecure(secure, "Reddet");
        waitFor(() -> secure.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
        assertEquals("Ödemeniz bankanız tarafından onaylanmadı.", ((TextView) secure.findViewById(R.id.yazi2)).getText().toString());
    }

    @Test
    public void topUpFromTheLoginMenuKeepsItsExitRowHidden() throws Exception {
        Bundle fromMenu = new Bundle();
        // The "gelen" extra set to "0" marks the top-up as started from the login menu, before any
        // session exists.
        fromMenu.putString("gelen", "0");
        TlYukleActivity topUp = fill(fromMenu, "50", "5555555555554444", "12", "40", "123");
        // The exit row stays hidden on the top-up screen, the 3-D Secure page and the receipt
        // alike, so the flag must be carried from one screen to the next.
        assertEquals(View.GONE, topUp.findViewById(R.id.cikisLayout).getVisibility());
        topUp.findViewById(R.id.yuklemeBut).performClick();
        GuvenliOdemeActivity secure = follow(GuvenliOdemeActivity.class);
        assertEquals(View.GONE, secure.findViewById(R.id.cikisLayout).getVisibility());
        answer3dSecure(secure, "Onayla");
        DekontActivity receipt = follow(DekontActivity.class);
        assertEquals(View.GONE, receipt.findViewById(R.id.cikisLayout).getVisibility());
    }
}
