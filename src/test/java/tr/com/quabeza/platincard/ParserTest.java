/*
 * Checks the SOAP XML and JSON reply parsers against hand-built replies, one test per family of
 * parsers. XML replies are wrapped by reply in the envelope the service sends, with the operation
 * name choosing the Response and Result element names, so a parser is fed exactly the nesting it
 * reads. The tests also pin down what each parser returns for malformed XML, a missing element, an
 * empty JSON array or a JSON row missing a field.
 */
package tr.com.quabeza.platincard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.com.quabeza.platincard.model.Receipt;
import tr.com.quabeza.platincard.model.CardBalance;
import tr.com.quabeza.platincard.model.CardDetails;
import tr.com.quabeza.platincard.model.CardItemList;
import tr.com.quabeza.platincard.model.InstructionResponse;
import tr.com.quabeza.platincard.model.AppInfo;
import tr.com.quabeza.platincard.model.TransactionList;
import tr.com.quabeza.platincard.parser.AdvantageParser;
import tr.com.quabeza.platincard.parser.StandingOrderJsonParser;
import tr.com.quabeza.platincard.parser.TransactionJsonParser;
import tr.com.quabeza.platincard.parser.XmlParser;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * Wraps content in a soap:Body whose opResponse element holds an opResult element, for example
     * op "Surum_Kontrol" gives Surum_KontrolResponse and Surum_KontrolResult around the content.
     */
    private static InputStream reply(String op, String content) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + op + "Response xmlns=\"https://service.example/\"><" + op + "Result>" + content
                + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
        // The bytes are UTF-8 to match the XML declaration, so the Turkish letters written
        // directly in test strings survive parsing.
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loginReplyFillsCardDetails() {
        // Login permission and app flags keep their text after the first # unsplit, and numeric
        // character references such as &#351; are decoded into the holder name.
        CardDetails card = XmlParser.parseCardInfo(reply("Islem_Login_PC",
                "<Uygulama_Aktif>1#</Uygulama_Aktif><Giris_Izni>0#Şifre hatalı</Giris_Izni><Kisi_AdSoyad>Ay&#351;e Yılmaz</Kisi_AdSoyad>"
                        + "<Kart_No>6035123412345678</Kart_No><Cagri_Merkezi>08502220000</Cagri_Merkezi>"
                        + "<SanalPOS_ID>10008</SanalPOS_ID><SanalPOS_Tip>UCD</SanalPOS_Tip><Kart_No_Mask>6035 **** 5678</Kart_No_Mask>"));
        assertEquals("1#", card.getAppActive());
        assertEquals("0#Şifre hatalı", card.getLoginPermission());
        assertEquals("Ayşe Yılmaz", card.getHolderName());
        assertEquals("6035123412345678", card.getCardNumber());
        assertEquals("08502220000", card.getCallCenter());
        assertEquals("10008", card.getVirtualPosId());
        assertEquals("UCD", card.getVirtualPosType());
        assertEquals("6035 **** 5678", card.getMaskedCardNumber());
    }

    @Test
    public void balanceReplyFillsCardBalance() {
        CardBalance balance = XmlParser.parseBalance(reply("Kart_Bakiye_Bilgi",
                "<Bakiye>200.00</Bakiye><Yuklenen>300.00</Yuklenen><Harcanan>100.00</Harcanan><Kazanc>0.00</Kazanc>"
                        + "<Kisi_Info>x</Kisi_Info><Kart_No>6035123412345678</Kart_No><Kisi_AdiSoyadi>Ay&#351;e Yılmaz</Kisi_AdiSoyadi>"));
        // Bakiye maps to the available balance, Yuklenen to the total balance and Harcanan to the
        // pending balance; Kazanc and Kisi_Info are not asserted.
        assertEquals("200.00", balance.getAvailableBalance());
        assertEquals("300.00", balance.getTotalBalance());
        assertEquals("100.00", balance.getPendingBalance());
        assertEquals("6035123412345678", balance.getCardNumber());
        assertEquals("Ayşe Yılmaz", balance.getHolderName());
        // Input that is not XML makes parseBalance return null rather than throw.
        assertNull(XmlParser.parseBalance(new ByteArrayInputStream("not xml".getBytes())));
    }

    @Test
    public void receiptSettingsAndPhoneRepliesFillTheirHolders() {
        Receipt receipt = XmlParser.parseReceipt(reply("Dekont_Bilgisi",
                "<Dekont_No>1000</Dekont_No><Tarih>01.12.2026 10:00</Tarih><Odeme_Alan_AdSoyad>Ayşe</Odeme_Alan_AdSoyad>"
                        + "<Odeme_Yapan_AdSoyad>Ali</Odeme_Yapan_AdSoyad><Odeme_Yapan_Aciklama>TL y&#252;kleme</Odeme_Yapan_Aciklama>"
                        + "<Tahsilat_Tutar>50.00</Tahsilat_Tutar>"));
        assertEquals("1000", receipt.getReceiptNo());
        assertEquals("01.12.2026 10:00", receipt.getDate());
        assertEquals("Ayşe", receipt.getPayeeName());
        assertEquals("TL yükleme", receipt.getDescription());
        assertEquals("50.00", receipt.getAmount());

        AppInfo settings = XmlParser.parseVirtualPos(reply("Uygulama_Bilgi",
                "<SanalPOS_ID>10008</SanalPOS_ID><SanalPOS_Tip>UCD</SanalPOS_Tip><Cagri_Merkezi>0850</Cagri_Merkezi>"
                        + "<Min_TL_Yukleme_Tutar>10.00</Min_TL_Yukleme_Tutar>"));
        assertEquals("10008", settings.getVirtualPosId());
        assertEquals("UCD", settings.getVirtualPosType());
        assertEquals("0850", settings.getCallCenter());
        assertEquals("10.00", settings.getMinTopUpAmount());

        assertEquals("5321234567", XmlParser.parsePhone(reply("Kisi_Bilgi", "<Kisi_GSM>5321234567</Kisi_GSM>")).getPhone());
        // An empty Result still yields a phone holder, but its phone is null when Kisi_GSM is
        // missing.
        assertNull(XmlParser.parsePhone(reply("Kisi_Bilgi", "")).getPhone());
    }

    @Test
    public void singleResultRepliesGiveTheirTextOrEmpty() {
        assertEquals("1#ok", XmlParser.parseVersionCheck(reply("Surum_Kontrol", "1#ok")));
        // Escaped entities such as &gt; and &amp; come back decoded in single-result replies, so
        // URLs and messages reach callers with their real characters.
        assertEquals("0#Tutar > 500 TL. Onay?", XmlParser.parseLimitInfo(reply("Limit_Bilgi", "0#Tutar &gt; 500 TL. Onay?")));
        assertEquals("1#sid#http://x/?a=1&b=2", XmlParser.parseLoadResult(reply("TL_Yukle_UCD", "1#sid#http://x/?a=1&amp;b=2")));
        assertEquals("-1#Banka & kart bekleniyor", XmlParser.parsePaymentResult(reply("ETS_Islem_Odeme_Sor", "-1#Banka &amp; kart bekleniyor")));
        assertEquals("1#gönderildi", XmlParser.parsePasswordReset(reply("Sifremi_Unuttum", "1#g&#246;nderildi")));
        assertEquals("abc&123", XmlParser.parseTokenResult(reply("Token_Olustur", "abc&amp;123")));
        // parseTokenResult looks for its own operation's Result element, so a reply for another
        // operation gives an empty string instead of a wrong value.
        assertEquals("", XmlParser.parseTokenResult(reply("Surum_Kontrol", "1#ok")));
        // Truncated XML also gives an empty string from parseLimitInfo, unlike parseBalance which
        // gives null.
        assertEquals("", XmlParser.parseLimitInfo(new ByteArrayInputStream("<broken".getBytes())));
    }

    @Test
    public void jsonRepliesKeepTheirOrder() throws JSONException {
        // Amounts stay strings with their comma decimal and sign, such as "-45,50", with no number
        // conversion.
        TransactionList statement = TransactionJsonParser.parse(new JSONObject("{\"data\":[{\"ID\":\"1\",\"Tip\":\"Harcama\","
                + "\"Tarih\":\"01.12.2026\",\"Aciklama\":\"Kafeterya\",\"Tutar\":\"-45,50\"}]}"));
        assertEquals("Harcama", statement.getTransactions().get(0).getType());
        assertEquals("01.12.2026", statement.getTransactions().get(0).getDate());
        assertEquals("Kafeterya", statement.getTransactions().get(0).getDescription());
        assertEquals("-45,50", statement.getTransactions().get(0).getAmount());

        // Talimat_Bilgi keeps its HTML markup as the description; stripping it is left to the
        // screen that lists the orders.
        InstructionResponse orders = StandingOrderJsonParser.parse(new JSONObject("{\"data\":[{\"Talimat_ID\":\"7\",\"Tarih\":\"01.12.2026\","
                + "\"Kredi_Kart_Bilgi\":\"4543****1234\",\"Tutar_Asgari\":\"20,00\",\"Tutar_Yukle\":\"100,00\",\"Talimat_Bilgi\":\"<p>x</p>\",\"Aktif\":\"1\"}]}"));
        InstructionResponse.Instruction order = orders.getItems().get(0);
        assertEquals("7", order.getInstructionId());
        assertEquals("01.12.2026", order.getDate());
        assertEquals("4543****1234", order.getCardInfo());
        assertEquals("20,00", order.getMinAmount());
        assertEquals("100,00", order.getLoadAmount());
        assertEquals("<p>x</p>", order.getDescription());
        assertEquals("1", order.getStatus());

        // A transaction row holding only an ID makes the parser throw JSONException, so every
        // field it reads is required.
        assertThrows(JSONException.class, () -> TransactionJsonParser.parse(new JSONObject("{\"data\":[{\"ID\":\"1\"}]}")));
    }

    @Test
    public void advantagesWithAndWithoutImage() throws JSONException {
        // Resim is optional: the first item keeps its image address as given, with no scheme
        // added, and the second, lacking the key, gets a null image URL.
        CardItemList advantages = AdvantageParser.parse(new JSONObject("{\"data\":[{\"Baslik\":\"A\",\"Icerik\":\"<p>a</p>\","
                + "\"Resim\":\"127.0.0.1:1/avantaj/1.png\"},{\"Baslik\":\"B\",\"Icerik\":\"<p>b</p>\"}]}"));
        assertEquals(2, advantages.getItems().size());
        assertEquals("A", advantages.getItems().get(0).getTitle());
        assertEquals("<p>a</p>", advantages.getItems().get(0).getContent());
        assertEquals("127.0.0.1:1/avantaj/1.png", advantages.getItems().get(0).getImageUrl());
        assertNull(advantages.getItems().get(1).getImageUrl());
        // An empty data array gives an empty list rather than null.
        assertEquals(0, AdvantageParser.parse(new JSONObject("{\"data\":[]}")).getItems().size());
    }
}
