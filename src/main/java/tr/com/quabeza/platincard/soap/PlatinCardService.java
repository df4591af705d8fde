/*
 * Wraps each remote card operation as one SOAP call through a single shared SoapClient. The
 * constructor sets the security block once; it rides on every later request. Each public method
 * then sets the operation element name and the SOAPAction, and appends its field names and values
 * to two lists. It hands those lists to the client and calls send. Because send empties the lists,
 * calls on one instance must run one at a time and each must end in send. Some methods return the
 * raw response text; the rest pass it to an XmlParser method.
 */
package tr.com.quabeza.platincard.soap;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import tr.com.quabeza.platincard.model.CardBalance;
import tr.com.quabeza.platincard.model.CardDetails;
import tr.com.quabeza.platincard.model.PersonInfo;
import tr.com.quabeza.platincard.model.AppInfo;
import tr.com.quabeza.platincard.model.Receipt;
import tr.com.quabeza.platincard.helper.SessionStore;
import tr.com.quabeza.platincard.parser.XmlParser;

public class PlatinCardService {
	/**
	 * One client serves every method of this instance, so the operation name, SOAPAction and field
	 * lists left by one call stay until the next call replaces them.
	 */
	private SoapClient client;
	/**
	 * Both lists are passed to the client by reference and emptied by each send, so every method
	 * starts with empty lists.
	 */
	private ArrayList<String> headerNames;
	private ArrayList<String> headerValues;

	public PlatinCardService() {
		// The first URL is the XML namespace for the SOAP elements and the second is the endpoint,
		// which the system property platincard.service.url may point elsewhere.
		// The SOAPAction and the operation name stay empty until a method sets them.
		client = new SoapClient("https://service.example/",
				System.getProperty("platincard.service.url", "https://gateway.example/mobile.xml/service.asmx"), "", "");
		headerNames = new ArrayList<String>();
		headerValues = new ArrayList<String>();
		// The method name becomes the element inside soap:Header. The names and values set just
		// below fill that element, and send never clears them, so they go out with every request.
		client.setMethodName("ServiceSecuritySoapHeader");
		// Names and values pair by index, four each, so securityHeaderNames and
		// securityHeaderValues must keep the same order.
		client.setBodyNames(securityHeaderNames());
		// CLIENT_TOKEN is read from SessionStore only once, here. This instance does not see later
		// changes to the client token.
		client.setBodyValues(securityHeaderValues());
	}

	/**
	 * web sitesinden json içerigi al
	 * 
	 * @return servisten donen json
	 */
	public String fetchWebsiteContent() {
		// The header namespace is the name of the operation element inside soap:Body. It is set
		// together with the matching SOAPAction at the start of every method.
		client.setHeaderNamespace("WebSite_Icerik_JSON");
		client.setSoapAction("https://service.example/WebSite_Icerik_JSON");
		// header parametreleri post edilir
		headerNames.add("Host");
		headerNames.add("Uygulama_Tip");
		headerValues.add("www.portal.example");
		headerValues.add("Android");
		client.setHeaders(headerNames, headerValues);
		// servisten donen json doner
		return client.send();
	}

	/**
	 * Kart Bakiye Bilgisi
	 * 
	 * @param cardNo
	 * @return
	 */
	public CardBalance getCardBalance(String cardNo) {
		client.setHeaderNamespace("Kart_Bakiye_Bilgi");
		client.setSoapAction("https://service.example/Kart_Bakiye_Bilgi");
		// The k-th name pairs with the k-th value. Here Uygulama_Tip is "Android" and Kart_No is
		// cardNo, and elements appear in the XML in the order they are added.
		headerNames.add("Uygulama_Tip");
		headerNames.add("Kart_No");
		headerValues.add("Android");
		headerValues.add(cardNo);
		client.setHeaders(headerNames, headerValues);
		// Network or protocol errors surface as IllegalStateException from send. The field lists
		// are already empty by then, because send clears them before it posts.
		String response = client.send();
		// The response string is turned back into bytes with the platform default charset for the
		// parser.
		CardBalance cardBalance = XmlParser.parseBalance(new ByteArrayInputStream(response
				.getBytes()));
		return cardBalance;
	}

	/**
	 * Account Statement
	 * 
	 * @param cardNo
	 * @param period
	 * @return
	 */
	public String getAccountStatement(String cardNo, String period) {
		// Three fields go out in order: Uygulama_Tip, Kart_No, then Donem carrying the period
		// string as given.
		client.setHeaderNamespace("Hesap_Ekstre_JSON");
		client.setSoapAction("https://service.example/Hesap_Ekstre_JSON");
		headerNames.add("Uygulama_Tip");
		headerNames.add("Kart_No");
		headerNames.add("Donem");
		headerValues.add("Android");
		headerValues.add(cardNo);
		headerValues.add(period);
		client.setHeaders(headerNames, headerValues);
		return client.send();
	}

	/**
	 * Limit Uygunlugu
	 * 
	 * @param cardNo
	 * @param amount
	 * @param ipAddress
	 * @return
	 */
	public String getLimitInfo(String cardNo, String amount, String ipAddress) {
		client.setHeaderNamespace("Limit_Bilgi");
		client.setSoapAction("https://service.example/Limit_Bilgi");
		// Element order differs from other methods, because the XML follows the add order here:
		// Kart_No, Tutar, IPAdr, Uygulama_Tip.
		headerNames.add("Kart_No");
		headerNames.add("Tutar");
		headerNames.add("IPAdr");
		headerNames.add("Uygulama_Tip");
		headerValues.add(cardNo);
		headerValues.add(amount);
		headerValues.add(ipAddress);
		headerValues.add("Android");
		client.setHeaders(headerNames, headerValues);
		String response = client.send();
		// The parsed result comes back as a String, not a model object.
		return XmlParser.parseLimitInfo(new ByteArrayInputStream(response
				.getBytes()));
	}

	/**
	 * Card Login
	 * 
	 * @param cardNo
	 * @param password
	 * @return
	 */
	public CardDetails login(String cardNo, String password) {
		client.setHeaderNamespace("Islem_Login_PC");
		client.setSoapAction("https://service.example/Islem_Login_PC");
		// The password is sent as the Sifre element, and escapeXml in the client turns characters
		// such as & or < into entities.
		headerNames.add("Uygulama_Tip");
		headerNames.add("Kart_No");
		headerNames.add("Sifre");
		headerValues.add("Android");
		headerValues.add(cardNo);
		headerValues.add(password);
		client.setHeaders(headerNames, headerValues);
		String response = client.send();
		CardDetails cardInfo = XmlParser.parseCardInfo(new ByteArrayInputStream(response
				.getBytes()));
		return cardInfo;
	}

	/**
	 * Dekont Bilgisi
	 * 
	 * @param cardNo
	 * @param receiptNo
	 * @return
	 */
	public Receipt getReceipt(String cardNo, String receiptNo) {
		client.setHeaderNamespace("Dekont_Bilgisi");
		client.setSoapAction("https://service.example/Dekont_Bilgisi");
		// Both values are passed in as given; a null becomes the text "null" inside its element
		// when the envelope is built.
		headerNames.add("Kart_No");
		headerNames.add("Dekont_No");
		headerNames.add("Uygulama_Tip");
		headerValues.add(cardNo);
		headerValues.add(receiptNo);
		headerValues.add("Android");
		client.setHeaders(headerNames, headerValues);
		String response = client.send();
		Receipt receipt = XmlParser.parseReceipt(new ByteArrayInputStream(response
				.getBytes()));
		return receipt;
	}

	/**
	 * Odeme islemi sorgulama
	 * 
	 * @param paymentId
	 * @return
	 */
	public String getPaymentStatus(String paymentId) {
		client.setHeaderNamespace("ETS_Islem_Odeme_Sor");
		client.setSoapAction("https://service.example/ETS_Islem_Odeme_Sor");
		headerNames.add("Kart_No");
		headerNames.add("Islem_ID");
		headerNames.add("Uygulama_Tip");
		// Kart_No is filled from the SessionStore session id, not from a parameter, so a session
		// must exist before this call.
		headerValues.add(SessionStore.getInstance().getSessionId());
		headerValues.add(paymentId);
		headerValues.add("Android");
		client.setHeaders(headerNames, headerValues);
		String response = client.send();

		String result = XmlParser.parsePaymentResult(new ByteArrayInputStream(response
				.getBytes()));
		return result;
	}

	/**
	 * List Payment Orders
	 * 
	 * @param cardId
	 * @return
	 */
	public String listAutoPayments(String cardId) {
		// Returns the raw list response without parsing.
		client.setHeaderNamespace("Otomatik_Odeme_Talimat_Liste");
		client.setSoapAction("https://service.example/Otomatik_Odeme_Talimat_Liste");
		headerNames.add("Uygulama_Tip");
		headerNames.add("Kart_No");
		headerValues.add("Android");
		headerValues.add(cardId);
		client.setHeaders(headerNames, headerValues);
		return client.send();
	}

	/**
	 * set payment order
	 * 
	 * @param cardId
	 * @return
	 */
	public String submitAutoPaymentOrder(String cardId, String holder,
			String cardNo, String month, String year, String cvc,
			String minPayment, String loadAmount, String active, String ip) {
		client.setHeaderNamespace("Otomatik_Odeme_Talimat_Islem");
		client.setSoapAction("https://service.example/Otomatik_Odeme_Talimat_Islem");
		headerNames.add("Uygulama_Tip");
		// Talimat_ID is sent as the fixed string "0" on every call of this method.
		headerNames.add("Talimat_ID");
		headerNames.add("Kart_No");
		headerNames.add("KK_Sahibi");
		headerNames.add("KK_No");
		headerNames.add("KK_SK_Ay");
		headerNames.add("KK_SK_Yil");
		headerNames.add("KK_CVC");
		headerNames.add("Asgari_Tutar");
		headerNames.add("Yukleme_Tutar");
		headerNames.add("Aktif");
		headerNames.add("Ip_Adr");
		// Twelve values follow in the same order as the twelve names above. A missing value would
		// shift every later element, for example putting cvc under KK_SK_Yil.
		headerValues.add("Android");
		headerValues.add("0");
		headerValues.add(cardId);
		headerValues.add(holder);
		headerValues.add(cardNo);
		headerValues.add(month);
		headerValues.add(year);
		headerValues.add(cvc);
		headerValues.add(minPayment);
		headerValues.add(loadAmount);
		headerValues.add(active);
		headerValues.add(ip);
		client.setHeaders(headerNames, headerValues);
		return client.send();
	}

	/**
	 * Sends card number and IP, then returns what XmlParser.parsePasswordReset extracts from the
	 * reply.
	 */
	public String forgotPassword(String cardNo, String ip) {
		client.setHeaderNamespace("Sifremi_Unuttum");
		client.setSoapAction("https://service.example/Sifremi_Unuttum");
		headerNames.add("Kart_No");
		headerNames.add("IP_Adr");
		headerNames.add("Uygulama_Tip");
		headerValues.add(cardNo);
		headerValues.add(ip);
		headerValues.add("Android");
		client.setHeaders(headerNames, headerValues);
		String response = client.send();
		String result = XmlParser.parsePasswordReset(new ByteArrayInputStream(response
				.getBytes()));
		return result;
	}

	/**
	 * @param version
	 * @param guid
	 * @return
	 */
	public String checkVersion(String version, String guid) {
		client.setHeaderNamespace("Surum_Kontrol");
		client.setSoapAction("https://service.example/Surum_Kontrol");
		headerNames.add("Surum");
		headerNames.add("Uygulama_Tip");
		headerNames.add("Kod");
		headerValues.add(version);
		headerValues.add(guid);
		headerValues.add("BYS");
		client.setHeaders(headerNames, headerValues);
		String response = client.send();
		String result = XmlParser.parseVersionCheck(new ByteArrayInputStream(response
				.getBytes()));
		return result;
	}

	/**
	 * Ödeme Siparişi Durumunu Güncelleme
	 * 
	 * @param cardId
	 * @param id
	 * @param status
	 * @param ip
	 * @return
	 */
	public String updateAutoPaymentStatus(String cardId, String id,
			String status, String ip) {
		client.setHeaderNamespace("Otomatik_Odeme_Talimat_Durum");
		client.setSoapAction("https://service.example/Otomatik_Odeme_Talimat_Durum");
		headerNames.add("Uygulama_Tip");
		headerNames.add("Kart_No");
		headerNames.add("Talimat_ID");
		// The status string is sent unchanged as Talimat_Durum beside the order id.
		headerNames.add("Talimat_Durum");
		headerNames.add("IPAdr");
		headerValues.add("Android");
		headerValues.add(cardId);
		headerValues.add(id);
		headerValues.add(status);
		headerValues.add(ip);
		client.setHeaders(headerNames, headerValues);
		return client.send();
	}

	/**
	 * Kisi bigilerinin cekilmesi
	 * 
	 * @param cardNo
	 * @param deviceId
	 * @return
	 */
	public PersonInfo getPersonInfo(String cardNo, String deviceId) {
		// Device_ID carries the caller's device id alongside the card number.
		client.setHeaderNamespace("Kisi_Bilgi");
		client.setSoapAction("https://service.example/Kisi_Bilgi");
		headerNames.add("Kart_No");
		headerNames.add("Device_ID");
		headerNames.add("Uygulama_Tip");
		headerValues.add(cardNo);
		headerValues.add(deviceId);
		headerValues.add("Android");
		client.setHeaders(headerNames, headerValues);
		String response = client.send();
		// The reply is read by XmlParser.parsePhone into a PersonInfo.
		PersonInfo person = XmlParser.parsePhone(new ByteArrayInputStream(response
				.getBytes()));
		return person;
	}

	/**
	 * Token olusturma
	 * 
	 * @return
	 */
	public String createToken() {
		client.setHeaderNamespace("Token_Olustur");
		client.setSoapAction("https://service.example/Token_Olustur");
		// No fields are added, and the previous send left the lists empty, so the operation
		// element goes out empty apart from the security block in soap:Header.
		client.setHeaders(headerNames, headerValues);
		String response = client.send();
		return XmlParser.parseTokenResult(new ByteArrayInputStream(response.getBytes()));
	}

	/**
	 * Uygulama bilgisi
	 * 
	 * @return
	 */
	public AppInfo getAppInfo() {
		client.setHeaderNamespace("Uygulama_Bilgi");
		client.setSoapAction("https://service.example/Uygulama_Bilgi");
		// Mobil_Tip is "Android" and Uygulama_Tip is "BYS PlatinCard".
		headerNames.add("Mobil_Tip");
		headerNames.add("Uygulama_Tip");
		headerValues.add("Android");
		headerValues.add("BYS PlatinCard");
		client.setHeaders(headerNames, headerValues);
		String response = client.send();
		AppInfo appInfo = XmlParser.parseVirtualPos(new ByteArrayInputStream(response
				.getBytes()));
		return appInfo;
	}

	/**
	 * Fourteen name and value pairs are built, including Odeme_Imza from payId. The parsed load
	 * result is returned as a String.
	 */
	public String loadCardFunds(String cardId, String amount, String vPosId,
			String cardType, String insPeriod, String holder, String cardNo, String month, String year, String cvc, String ip, String payId) {
		client.setHeaderNamespace("TL_Yukle_UCD");
		client.setSoapAction("https://service.example/TL_Yukle_UCD");
		headerNames.add("Uygulama_Tip");
		headerNames.add("Uygulama_Adi");
		headerNames.add("Kart_No");
		headerNames.add("Tutar");
		headerNames.add("SanalPOS_ID");
		headerNames.add("SanalPOS_Tip");
		headerNames.add("SanalPOS_Taksit");
		headerNames.add("KK_Sahibi");
		headerNames.add("KK_No");
		headerNames.add("KK_SK_Ay");
		headerNames.add("KK_SK_Yil");
		headerNames.add("KK_CVC");
		headerNames.add("Ip_Adr");
		headerNames.add("Odeme_Imza");

		headerValues.add("Android");
		headerValues.add("PlatinCard");
		headerValues.add(cardId);
		headerValues.add(amount);
		headerValues.add(vPosId);
		headerValues.add(cardType);
		headerValues.add(insPeriod);
		headerValues.add(holder);
		headerValues.add(cardNo);
		headerValues.add(month);
		headerValues.add(year);
		headerValues.add(cvc);
		headerValues.add(ip);
		headerValues.add(payId);
		client.setHeaders(headerNames, headerValues);

		final String response = client.send();
		String result = XmlParser.parseLoadResult(new ByteArrayInputStream(response.getBytes()));
		return result;
	}

	/**
	 * Builds a fresh list each call; the constructor is its only caller here.
	 */
	private ArrayList<String> securityHeaderNames() {
		ArrayList<String> names = new ArrayList<String>();
		names.add("CLIENT_CODE");
		names.add("CLIENT_USERNAME");
		names.add("CLIENT_PASSWORD");
		names.add("CLIENT_TOKEN");
		return names;
	}

	/**
	 * Values line up by index with securityHeaderNames: code, username, password, token.
	 */
	private ArrayList<String> securityHeaderValues() {
		ArrayList<String> values = new ArrayList<String>();
		values.add("YOUR_CLIENT_CODE");
		values.add("Android");
		values.add("YOUR_CLIENT_PASSWORD");
		values.add(SessionStore.getInstance().getClientToken());
		return values;
	}
}
