/*
 * Reads the text of the ETS_Islem_Odeme_SorResult element, compared without regard to case, into
 * paymentResult. All other tags are passed over, and whitespace inside the element is kept as is.
 * A response without that element leaves the result at the empty string set by the constructor.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PaymentQueryXmlHandler extends DefaultHandler {

    private String paymentResult;
    private String currentText;

    public PaymentQueryXmlHandler() {
        paymentResult = "";
    }

    public String getPaymentResult() {
        return paymentResult;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) {
        currentText="";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        currentText+=new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("ETS_Islem_Odeme_SorResult")) {
            paymentResult = currentText;
        }
    }
}
