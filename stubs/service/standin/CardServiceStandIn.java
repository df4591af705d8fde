/*
 * Answers SOAP posts by parsing the body with a namespace-aware DOM parser, flattening the
 * operation element's children into a name-to-text map, and dispatching on the operation's local
 * name inside a lock on this object. Operations ending in _JSON or starting with
 * Otomatik_Odeme_Talimat get their reply raw as JSON, and all others get it wrapped in a SOAP
 * envelope; any exception gives a 500 reply. Balances are recomputed from the transaction list on
 * every call. A top-up whose card number starts with a configured prefix stays pending at status
 * -1 until its confirm or decline link is opened.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the PlatinCard card service, which can't be reached here. It answers the sixteen
 * SOAP operations the app sends on a loopback port, keeping cards, transactions, receipts,
 * standing orders, payments and tokens in memory, seeded from stubs/service/seed.properties.
 * Every reply is computed from the request and that state. What a real service would send to a
 * person (an SMS, a 3-D Secure page) is written to its log, and the 3-D Secure page is served on
 * the same port. Advantage images are served over HTTPS on a second port with the certificate in
 * stubs/service/loopback.p12.
 */
public class CardServiceStandIn {

    private static final String NS = "https://service.example/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    /** The seed's settings; a run may change one before the app asks for it. */
    public final Properties settings = new Properties();

    private final Map<String, Map<String, String>> cards = new LinkedHashMap<>();
    private final List<String[]> transactions = new ArrayList<>();
    private final Map<String, Map<String, String>> receipts = new HashMap<>();
    private final List<String[]> orders = new ArrayList<>();
    private final List<String[]> advantages = new ArrayList<>();
    private final Map<String, String[]> payments = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private String lastClientToken;
    private int nextReceipt = 1000;
    private HttpServer http;
    private HttpsServer https;

    public CardServiceStandIn(String seedFile) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        for (int i = 1; settings.containsKey("card." + i + ".no"); i++) {
            Map<String, String> card = new HashMap<>();
            for (String field : new String[]{"no", "password", "holder", "phone", "email", "tag", "active"}) {
                card.put(field, settings.getProperty("card." + i + "." + field));
            }
            cards.put(card.get("no"), card);
        }
        for (int i = 1; settings.containsKey("tx." + i); i++) {
            String[] f = settings.getProperty("tx." + i).split("\\|");
            LocalDate month = LocalDate.now().minusMonths(Integer.parseInt(f[1]));
            LocalDate date = month.withDayOfMonth(Math.min(Integer.parseInt(f[2]), month.lengthOfMonth()));
            addTransaction(f[0], date, f[3], f[4], new BigDecimal(f[5]));
        }
        for (int i = 1; settings.containsKey("order." + i); i++) {
            String[] f = settings.getProperty("order." + i).split("\\|", -1);
            orders.add(new String[]{String.valueOf(i), f[0], LocalDate.now().format(DAY), f[1], f[2], f[3], f[4], f[5]});
        }
        for (int i = 1; settings.containsKey("advantage." + i); i++) {
            advantages.add(settings.getProperty("advantage." + i).split("\\|", -1));
        }
    }

    /** Starts both servers on free loopback ports and returns the service's port. */
    public int start() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/service.asmx", this::service);
        http.createContext("/3dsecure", this::secure3d);
        http.start();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "platincard".toCharArray();
        try (FileInputStream in = new FileInputStream(settings.getProperty("keystore", "stubs/service/loopback.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/avantaj", this::image);
        https.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The address the app's service setting takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/service.asmx";
    }

    /** What the service would have sent to people (SMS, 3-D Secure pages), in order. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    /** The CLIENT_TOKEN of the last request. */
    public synchronized String lastClientToken() {
        return lastClientToken;
    }

    private void write(String line) {
        log.add(line);
        System.out.println("[card service] " + line);
    }

    private void service(HttpExchange exchange) throws IOException {
        String reply;
        boolean json;
        try {
            Document document = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            Element header = child(document.getDocumentElement(), "Header");
            Element operation = firstElement(child(document.getDocumentElement(), "Body"));
            Map<String, String> request = fields(operation);
            String op = operation.getLocalName();
            System.out.println("[card service] " + op + " " + request.keySet());
            synchronized (this) {
                lastClientToken = header == null ? null : fields(firstElement(header)).get("CLIENT_TOKEN");
                json = op.endsWith("_JSON") || op.startsWith("Otomatik_Odeme_Talimat");
                reply = answer(op, request);
            }
            if (!json) {
                reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<soap:Body><" + op + "Response xmlns=\"" + NS + "\">" + reply + "</" + op + "Response>"
                        + "</soap:Body></soap:Envelope>";
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", ("Bad request: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, json ? "application/json; charset=utf-8" : "text/xml; charset=utf-8",
                reply.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String op, Map<String, String> r) {
        Map<String, String> card = cards.get(r.get("Kart_No"));
        switch (op) {
            case "Surum_Kontrol":
                return result(op, versionOk(r.get("Surum")) ? "1#Güncel sürüm"
                        : "0#Uygulamanın yeni sürümünü yükleyiniz.");
            case "Uygulama_Bilgi":
                return result(op, element("SanalPOS_ID", settings.getProperty("pos.id"))
                        + element("SanalPOS_Tip", settings.getProperty("pos.type"))
                        + element("Cagri_Merkezi", settings.getProperty("call.center"))
                        + element("Min_TL_Yukleme_Tutar", settings.getProperty("min.topup")));
            case "Islem_Login_PC":
                return login(card, r.get("Sifre"));
            case "Kisi_Bilgi":
                return result(op, card == null ? "" : element("Kisi_GSM", card.get("phone")));
            case "Sifremi_Unuttum":
                if (card == null) {
                    return result(op, "0#Kart bilgisi bulunamadı.");
                }
                card.put("password", String.format("%06d", random.nextInt(1000000)));
                write("SMS to " + card.get("phone") + ": PlatinCard yeni şifreniz " + card.get("password"));
                return result(op, "1#Yeni şifreniz kayıtlı telefonunuza SMS ile gönderildi.");
            case "Token_Olustur":
                return result(op, Long.toHexString(random.nextLong()));
            case "Kart_Bakiye_Bilgi":
                return balance(r.get("Kart_No"));
            case "Hesap_Ekstre_JSON":
                return statement(r.get("Kart_No"), r.get("Donem"));
            case "Limit_Bilgi":
                return result(op, limit(card, r.get("Tutar")));
            case "TL_Yukle_UCD":
                return result(op, topUp(card, r));
            case "ETS_Islem_Odeme_Sor":
                return result(op, paymentStatus(r.get("Islem_ID")));
            case "Dekont_Bilgisi":
                return receipt(r.get("Kart_No"), r.get("Dekont_No"));
            case "WebSite_Icerik_JSON":
                return advantagesJson();
            case "Otomatik_Odeme_Talimat_Liste":
                return ordersJson(r.get("Kart_No"));
            case "Otomatik_Odeme_Talimat_Islem":
                return "[{\"Sonuc\":\"" + newOrder(card, r) + "\"}]";
            case "Otomatik_Odeme_Talimat_Durum":
                return "[{\"Sonuc\":\"" + orderStatus(r.get("Kart_No"), r.get("Talimat_ID"), r.get("Talimat_Durum")) + "\"}]";
            default:
                throw new IllegalArgumentException("unknown operation " + op);
        }
    }

    private boolean versionOk(String version) {
        if (version == null || !version.matches("\\d+(\\.\\d+)*")) {
            return false;
        }
        String[] have = version.split("\\.");
        String[] lowest = settings.getProperty("lowest.version").split("\\.");
        for (int i = 0; i < Math.max(have.length, lowest.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i]) : 0;
            int b = i < lowest.length ? Integer.parseInt(lowest[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }

    private String login(Map<String, String> card, String password) {
        String permission;
        if (card == null || !card.get("password").equals(password)) {
            permission = "0#Kart numarası veya şifre hatalı.";
        } else {
            permission = "1#";
        }
        String active = card == null || "1".equals(card.get("active")) ? "1#"
                : "0#Kartınız kullanıma kapatılmıştır. Çağrı merkezimizi arayınız.";
        String number = card == null ? "" : card.get("no");
        BigDecimal[] totals = totals(number);
        return result("Islem_Login_PC", element("Uygulama_Aktif", active)
                + element("Giris_Izni", permission)
                + element("Kisi_AdSoyad", card == null ? "" : card.get("holder"))
                + element("Kart_No", number)
                + element("Kart_Tip", "PlatinCard")
                + element("Kisi_Gsm", card == null ? "" : card.get("phone"))
                + element("Kisi_EPosta", card == null ? "" : card.get("email"))
                + element("Cagri_Merkezi", settings.getProperty("call.center"))
                + element("Min_TL_Yukleme", settings.getProperty("min.topup"))
                + element("SanalPOS_ID", settings.getProperty("pos.id"))
                + element("SanalPOS_Tip", settings.getProperty("pos.type"))
                + element("Kart_Bakiye", amount(totals[0].subtract(totals[1])))
                + element("Kart_Harcanan", amount(totals[1]))
                + element("Kart_Yuklenen", amount(totals[0]))
                + element("Kart_Kazanc", amount(BigDecimal.ZERO))
                + element("Kart_Kredi", settings.getProperty("card.limit"))
                + element("Son_Basarili_Giris", LocalDateTime.now().format(MINUTE))
                + element("Hesap_Ekstre_Donemler", YearMonth.now().toString())
                + element("Kisi_Info", card == null ? "" : card.get("holder"))
                + element("Kart_No_Mask", number.length() == 16 ? number.substring(0, 4) + " **** **** " + number.substring(12) : ""));
    }

    private Map<String, String> cardByNumberOrTag(String key) {
        for (Map<String, String> card : cards.values()) {
            if (card.get("no").equals(key) || card.get("tag").equalsIgnoreCase(key == null ? "" : key)) {
                return card;
            }
        }
        return null;
    }

    /** Loaded and spent totals of a card's transactions. */
    private BigDecimal[] totals(String number) {
        BigDecimal loaded = BigDecimal.ZERO;
        BigDecimal spent = BigDecimal.ZERO;
        for (String[] t : transactions) {
            if (t[1].equals(number)) {
                BigDecimal value = new BigDecimal(t[5]);
                if (value.signum() > 0) {
                    loaded = loaded.add(value);
                } else {
                    spent = spent.subtract(value);
                }
            }
        }
        return new BigDecimal[]{loaded, spent};
    }

    private String balance(String key) {
        Map<String, String> card = cardByNumberOrTag(key);
        if (card == null) {
            return result("Kart_Bakiye_Bilgi", element("Kart_No", key));
        }
        BigDecimal[] totals = totals(card.get("no"));
        return result("Kart_Bakiye_Bilgi", element("Bakiye", amount(totals[0].subtract(totals[1])))
                + element("Yuklenen", amount(totals[0]))
                + element("Harcanan", amount(totals[1]))
                + element("Kazanc", amount(BigDecimal.ZERO))
                + element("Kisi_Info", card.get("email"))
                + element("Kart_No", card.get("no"))
                + element("Kisi_AdiSoyadi", card.get("holder")));
    }

    private String statement(String number, String period) {
        List<String> rows = new ArrayList<>();
        for (String[] t : transactions) {
            LocalDate date = LocalDate.parse(t[2], DAY);
            if (t[1].equals(number) && YearMonth.from(date).toString().equals(period)) {
                rows.add(object("ID", t[0], "Tip", t[3], "Tarih", t[2], "Aciklama", t[4], "Tutar", t[5].replace('.', ',')));
            }
        }
        return "[" + String.join(",", rows) + "]";
    }

    private String limit(Map<String, String> card, String value) {
        BigDecimal amount = parse(value);
        if (card == null) {
            return "2#Kart bilgisi bulunamadı.";
        }
        if (amount == null || amount.compareTo(new BigDecimal(settings.getProperty("min.topup"))) < 0) {
            return "2#En az " + settings.getProperty("min.topup") + " TL yükleyebilirsiniz.";
        }
        BigDecimal[] totals = totals(card.get("no"));
        BigDecimal after = totals[0].subtract(totals[1]).add(amount);
        if (after.compareTo(new BigDecimal(settings.getProperty("card.limit"))) > 0) {
            return "3#Kart limitiniz aşılıyor. En fazla " + settings.getProperty("card.limit") + " TL bakiye tutabilirsiniz.";
        }
        if (amount.compareTo(new BigDecimal(settings.getProperty("confirm.above"))) > 0) {
            return "0#Kartınıza " + amount(amount) + " TL yüklenecektir. Onaylıyor musunuz?";
        }
        return "1#";
    }

    private String topUp(Map<String, String> card, Map<String, String> r) {
        String signature = r.get("Kart_No") + "|" + r.get("Tutar") + "|" + r.get("SanalPOS_ID") + "|1|10008";
        if (!Base64.getEncoder().encodeToString(signature.getBytes(StandardCharsets.UTF_8)).equals(r.get("Odeme_Imza"))) {
            return "-1#0#Ödeme imzası geçersiz.";
        }
        String limit = limit(card, r.get("Tutar"));
        if (!limit.startsWith("0#") && !limit.startsWith("1#")) {
            return "-1#0#" + limit.substring(2);
        }
        String problem = creditCardProblem(r.get("KK_Sahibi"), r.get("KK_No"), r.get("KK_SK_Ay"), r.get("KK_SK_Yil"), r.get("KK_CVC"));
        if (problem != null) {
            return "-1#0#" + problem;
        }
        for (String prefix : settings.getProperty("secure3d.prefixes").split(",")) {
            if (r.get("KK_No").startsWith(prefix)) {
                String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                payments.put(sid, new String[]{card.get("no"), r.get("Tutar"), r.get("KK_Sahibi"), "-1", ""});
                String page = "http://127.0.0.1:" + http.getAddress().getPort() + "/3dsecure?lang=tr";
                write("3-D Secure page for payment " + sid + " of " + r.get("Tutar") + " TL: " + page + "&SID=" + sid);
                return "1#" + sid + "#" + page;
            }
        }
        String receipt = load(card, r.get("Tutar"), r.get("KK_Sahibi"));
        return "0#" + receipt + "#Yükleme işleminiz başarıyla gerçekleşti.";
    }

    /** Adds the amount to the card and writes its receipt; returns the receipt number. */
    private String load(Map<String, String> card, String value, String payer) {
        BigDecimal amount = parse(value);
        addTransaction(card.get("no"), LocalDate.now(), "Yükleme", "Kredi kartı ile yükleme", amount);
        String number = String.valueOf(nextReceipt++);
        Map<String, String> receipt = new HashMap<>();
        receipt.put("card", card.get("no"));
        receipt.put("Dekont_No", number);
        receipt.put("Tarih", LocalDateTime.now().format(MINUTE));
        receipt.put("Odeme_Alan_AdSoyad", card.get("holder"));
        receipt.put("Odeme_Yapan_AdSoyad", payer);
        receipt.put("Odeme_Yapan_Aciklama", card.get("no").substring(12) + " ile biten PlatinCard'a TL yükleme");
        receipt.put("Tahsilat_Tutar", amount(amount));
        receipt.put("Komisyon_Tutar", amount(BigDecimal.ZERO));
        receipt.put("Odeme_Tutar", amount(amount));
        receipts.put(number, receipt);
        return number;
    }

    private String creditCardProblem(String holder, String number, String month, String year, String cvc) {
        if (holder == null || holder.trim().isEmpty()) {
            return "Kart sahibinin adını giriniz.";
        }
        if (number == null || !number.matches("\\d{16}") || !luhn(number)) {
            return "Kredi kartı numarası geçersiz.";
        }
        if (month == null || year == null || !month.matches("\\d{1,2}") || !year.matches("\\d{2}")
                || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12
                || YearMonth.of(2000 + Integer.parseInt(year), Integer.parseInt(month)).isBefore(YearMonth.now())) {
            return "Kredi kartının son kullanma tarihi geçersiz.";
        }
        if (cvc == null || !cvc.matches("\\d{3,4}")) {
            return "CVC kodu geçersiz.";
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private String paymentStatus(String sid) {
        String[] payment = payments.get(sid);
        if (payment == null) {
            return "3#Ödeme işlemi bulunamadı.";
        }
        switch (payment[3]) {
            case "-1":
                return "-1#Ödemeniz bekleniyor.";
            case "1":
                return "1#Ödemeniz alındı, kartınıza yükleme yapıldı.#" + payment[4];
            default:
                return "2#Ödemeniz bankanız tarafından onaylanmadı.";
        }
    }

    private String receipt(String number, String receiptNo) {
        Map<String, String> receipt = receipts.get(receiptNo);
        if (receipt == null || !receipt.get("card").equals(number)) {
            return result("Dekont_Bilgisi", "");
        }
        StringBuilder xml = new StringBuilder();
        for (String name : new String[]{"Dekont_No", "Tarih", "Odeme_Alan_AdSoyad", "Odeme_Yapan_AdSoyad",
                "Odeme_Yapan_Aciklama", "Tahsilat_Tutar", "Komisyon_Tutar", "Odeme_Tutar"}) {
            xml.append(element(name, receipt.get(name)));
        }
        return result("Dekont_Bilgisi", xml.toString());
    }

    private String advantagesJson() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < advantages.size(); i++) {
            String[] a = advantages.get(i);
            rows.add(a[2].isEmpty() ? object("Baslik", a[0], "Icerik", a[1])
                    : object("Baslik", a[0], "Icerik", a[1], "Resim", "127.0.0.1:" + https.getAddress().getPort() + "/avantaj/" + (i + 1) + ".png"));
        }
        return "[" + String.join(",", rows) + "]";
    }

    private String ordersJson(String number) {
        List<String> rows = new ArrayList<>();
        for (String[] o : orders) {
            if (o[1].equals(number)) {
                rows.add(object("Talimat_ID", o[0], "Tarih", o[2], "Kredi_Kart_Bilgi", o[3], "Tutar_Asgari", o[4],
                        "Tutar_Yukle", o[5], "Talimat_Bilgi", o[6], "Aktif", o[7]));
            }
        }
        return "[" + String.join(",", rows) + "]";
    }

    private String newOrder(Map<String, String> card, Map<String, String> r) {
        BigDecimal minimum = parse(r.get("Asgari_Tutar"));
        BigDecimal amount = parse(r.get("Yukleme_Tutar"));
        if (card == null || minimum == null || amount == null || amount.signum() <= 0
                || creditCardProblem(r.get("KK_Sahibi"), r.get("KK_No"), r.get("KK_SK_Ay"), r.get("KK_SK_Yil"), r.get("KK_CVC")) != null) {
            return "0";
        }
        String id = String.valueOf(orders.size() + 1);
        String masked = r.get("KK_No").substring(0, 4) + "********" + r.get("KK_No").substring(12);
        orders.add(new String[]{id, card.get("no"), LocalDate.now().format(DAY), masked, amount(minimum).replace('.', ','),
                amount(amount).replace('.', ','), "<p>Bakiyeniz <b>" + amount(minimum) + " TL</b> altına düşünce "
                + amount(amount) + " TL yüklenir.</p>", "1".equals(r.get("Aktif")) ? "1" : "0"});
        return id;
    }

    private String orderStatus(String number, String id, String status) {
        for (String[] o : orders) {
            if (o[0].equals(id) && o[1].equals(number) && ("0".equals(status) || "1".equals(status))) {
                o[7] = status;
                return id;
            }
        }
        return "0";
    }

    private void addTransaction(String card, LocalDate date, String type, String description, BigDecimal amount) {
        transactions.add(new String[]{String.valueOf(transactions.size() + 1), card, date.format(DAY), type, description, amount(amount)});
    }

    /** The 3-D Secure page a bank would show, with its confirm and decline links. */
    private void secure3d(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        String sid = query.replaceAll(".*SID=([0-9a-f]+).*", "$1");
        String page;
        synchronized (this) {
            String[] payment = payments.get(sid);
            if (payment == null) {
                page = "<p>Ödeme bulunamadı.</p>";
            } else if (uri.getPath().endsWith("/confirm") && payment[3].equals("-1")) {
                payment[4] = load(cards.get(payment[0]), payment[1], payment[2]);
                payment[3] = "1";
                page = "<p>Ödeme onaylandı.</p>";
                write("3-D Secure payment " + sid + " confirmed, receipt " + payment[4]);
            } else if (uri.getPath().endsWith("/decline") && payment[3].equals("-1")) {
                payment[3] = "2";
                page = "<p>Ödeme reddedildi.</p>";
                write("3-D Secure payment " + sid + " declined");
            } else {
                page = "<p>" + payment[1] + " TL ödeme için 3-D Secure doğrulaması</p>"
                        + "<a href=\"/3dsecure/confirm?SID=" + sid + "\">Onayla</a> "
                        + "<a href=\"/3dsecure/decline?SID=" + sid + "\">Reddet</a>";
            }
        }
        send(exchange, 200, "text/html; charset=utf-8",
                ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** An advantage's picture: a plain coloured image a page. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll(".*/(\\d+)\\.png$", "$1");
        if (!name.matches("\\d+") || Integer.parseInt(name) > advantages.size()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage picture = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor(Integer.parseInt(name) * 0.27f, 0.7f, 0.9f));
        g.fillRect(0, 0, 160, 80);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no operation in " + parent.getLocalName());
    }

    private static Map<String, String> fields(Element parent) {
        Map<String, String> fields = new HashMap<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && fields.put(n.getLocalName(), n.getTextContent()) != null) {
                throw new IllegalArgumentException("field given twice: " + n.getLocalName());
            }
        }
        return fields;
    }

    private static BigDecimal parse(String value) {
        try {
            return new BigDecimal(value.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String amount(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String result(String op, String content) {
        return "<" + op + "Result>" + (content.startsWith("<") || content.isEmpty() ? content : escape(content)) + "</" + op + "Result>";
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + escape(value == null ? "" : value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String object(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i > 0 ? "," : "").append('"').append(keysAndValues[i]).append("\":\"")
                    .append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append("}").toString();
    }

    /** Runs the stand-in on its own: port of the service on standard output, until stopped. */
    public static void main(String[] args) throws Exception {
        CardServiceStandIn standIn = new CardServiceStandIn(args.length > 0 ? args[0] : "stubs/service/seed.properties");
        standIn.start();
        System.out.println("Card service stand-in at " + standIn.url());
    }
}
