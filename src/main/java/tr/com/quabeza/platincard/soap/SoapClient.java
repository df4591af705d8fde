/*
 * Builds a SOAP 1.1 envelope as a string and posts it over HTTP with Apache HttpClient, returning
 * the reply body decoded to text. Callers set the operation and security element names, the
 * SOAPAction and two name/value list pairs, then call send. Send turns the fields into XML, clears
 * the per-request lists and posts with fixed timeouts. It wraps any failure in
 * IllegalStateException. The security lists persist across sends; the per-request lists do not.
 */
package tr.com.quabeza.platincard.soap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import tr.com.quabeza.platincard.helper.AppLogger;

public class SoapClient {

	/**
	 * Used as the xmlns of both the soap:Header element and the soap:Body operation element.
	 */
	private String namespace;
	private String endPointUrl;
	private String soapAction;
	/**
	 * Names the element inside soap:Body that wraps the headerNames and headerValues pairs.
	 */
	private String headerNamespace;
	/**
	 * Names the element inside soap:Header that wraps the bodyNames and bodyValues pairs.
	 */
	private String methodName;

	private String requestXml;
	private String responseXml;

	/**
	 * Despite the names, these pairs are written into soap:Body and the body pairs into
	 * soap:Header.
	 */
	private List<String> headerNames;
	private List<String> headerValues;

	private List<String> bodyNames;
	private List<String> bodyValues;

	/**
	 * This charset appears in the XML declaration, encodes the request entity and is the fallback
	 * for decoding replies. contentType repeats it, so the two must change together.
	 */
	private String encoding = "iso-8859-9";
	private String xmlVersion = "1.0";
	private String contentType = "text/xml; charset=iso-8859-9";
	private boolean soapHeaderEnabled = true;

	/**
	 * Both timeouts are in milliseconds and are applied to the shared client on every send.
	 */
	private int connectTimeout = 10000;
	private int socketTimeout = 15000;

	/**
	 * One HttpClient is reused for every send of this instance.
	 */
	final DefaultHttpClient httpClient = new DefaultHttpClient();

	public SoapClient(String namespace, String endPointUrl, String soapAction,
			String headerNamespace) {
		super();
		this.namespace = namespace;
		this.endPointUrl = endPointUrl;
		this.soapAction = soapAction;
		this.headerNamespace = headerNamespace;
		headerNames = new ArrayList<String>();
		headerValues = new ArrayList<String>();
		bodyNames = new ArrayList<String>();
		bodyValues = new ArrayList<String>();
	}

	private void buildRequestXml() {
		String headerTags = "";
		String headerXmls = "";
		String bodyTags = "";
		String bodyXmls = "";
		String tempXmls = "";

		requestXml = "";

		// The loop runs over the names, so values must be at least as long. For example, Kart_No
		// with "12&3" yields <Kart_No>12&amp;3</Kart_No>. Names are inserted unescaped, and a null
		// value prints as "null".
		for (int row = 0; row < headerNames.size(); row++) {
			headerTags += String.format("<%s>%s</%s>", headerNames.get(row),
					escapeXml(headerValues.get(row)), headerNames.get(row));
		}

		for (int row = 0; row < bodyNames.size(); row++) {
			bodyTags += String.format("<%s>%s</%s>", bodyNames.get(row),
					escapeXml(bodyValues.get(row)), bodyNames.get(row));
		}

		String envelopBegin;

		if (soapHeaderEnabled == true) {
			envelopBegin = "<?xml version=\"%s\" encoding=\"%s\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
					+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";

			// soap:Header methodName ve body etiketlerini, soap:Body headerNamespace ve header etiketlerini tasir
			tempXmls = "<soap:Header><%s xmlns=\"%s\">%s</%s></soap:Header>";
			// The security pairs go into the Header element named by methodName.
			headerXmls = String.format(tempXmls, this.methodName,
					this.namespace, bodyTags, this.methodName);

			tempXmls = "<soap:Body><%s xmlns=\"%s\">%s</%s></soap:Body></soap:Envelope>";
			bodyXmls = String.format(tempXmls, this.headerNamespace,
					this.namespace, headerTags, this.headerNamespace);

			requestXml = String.format(envelopBegin, this.xmlVersion,
					this.encoding)
					+ headerXmls + bodyXmls;
		} else {
			// Without the header, bodyNames and bodyValues are left out of the request entirely.
			envelopBegin = "<?xml version=\"%s\" encoding=\"%s\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
					+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";

			tempXmls = "<soap:Body><%s xmlns=\"%s\">%s</%s></soap:Body></soap:Envelope>";

			bodyXmls = String.format(tempXmls, this.headerNamespace,
					this.namespace, headerTags, this.headerNamespace);

			requestXml = String.format(envelopBegin, this.xmlVersion,
					this.encoding)
					+ bodyXmls;
		}
	}

	private static String escapeXml(String value) {
		if (value == null) {
			// Returning null lets String.format print "null" rather than throwing.
			return null;
		}
		// The & is replaced first so that entities made by the later replacements are not escaped
		// again. For example, "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public String send() {
		// The envelope is rebuilt on every send from the current field values. The header lists
		// then start empty again, so the next request carries only the fields added for it.
		buildRequestXml();
		headerNames.clear();
		headerValues.clear();

		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
		// The parameter is set on the client's own params, so it holds for all later sends too.
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

		HttpPost httpPost = new HttpPost(endPointUrl);
		httpPost.setHeader("SOAPAction", this.soapAction);
		httpPost.setHeader("Content-Type", this.contentType);
		
		try {
			// StringEntity encodes the XML in the same charset that the declaration and the
			// Content-Type name.
			httpPost.setEntity(new StringEntity(requestXml, encoding));
			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

				@Override
				public String handleResponse(HttpResponse response)
						throws IOException {
					HttpEntity httpEntity = response.getEntity();
					response.getStatusLine();
					StringBuffer response_data = new StringBuffer();
					byte[] tmp = EntityUtils.toByteArray(httpEntity);

					// Response bytes are decoded with the charset the reply declares, else with the
					// charset of the request.
					String charset = EntityUtils.getContentCharSet(httpEntity);
					response_data.append(new String(tmp, 0, tmp.length, charset != null ? charset : encoding));
					return response_data.toString();
				}
			};
			// The handler returns the body whatever the HTTP status code, so error pages reach the
			// caller as text.
			responseXml = httpClient.execute(httpPost, responseHandler);
		} catch (Exception e) {
			AppLogger.log("Soap Service Exception:" + e.toString());
			// Both the log entry and the unchecked exception keep the original cause.
			throw new IllegalStateException(e);
		}

		// Only the idle connection closes, so a later send on this client still works.
		httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
		return responseXml;
	}

	public void setMethodName(String method) {
		this.methodName = method;
	}

	/**
	 * Stored by reference and never cleared by send, so the same security fields repeat on every
	 * request.
	 */
	public void setBodyNames(List<String> names) {
		bodyNames = names;
	}

	public void setBodyValues(List<String> values) {
		bodyValues = values;
	}

	public void setHeaderNamespace(String headerNamespace) {
		this.headerNamespace = headerNamespace;
	}

	/**
	 * Both lists are kept by reference, read on the next send and emptied by it.
	 */
	public void setHeaders(ArrayList<String> names, ArrayList<String> values) {
		headerNames = names;
		headerValues = values;
	}

	public void setSoapAction(String soapActionUrl) {
		this.soapAction = soapActionUrl;
	}

}
