/*
 * Keeps only the text of the Limit_BilgiResult element, matched regardless of case. Other elements
 * still reset and collect text, but nothing from them is stored. limitInfo starts as the empty
 * string, so a response without that element yields the empty string, and a repeated element keeps
 * its last text.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LimitInfoXmlHandler extends DefaultHandler {

    private String limitInfo;
    private String currentText;

    public LimitInfoXmlHandler() {
        limitInfo = "";
    }

    public String getLimitInfo() {
        return limitInfo;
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
        if (qName.equalsIgnoreCase("Limit_BilgiResult")) {
            limitInfo = currentText;
        }
    }
}
