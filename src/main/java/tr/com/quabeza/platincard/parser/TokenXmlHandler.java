/*
 * Exposes through getTokenResult the text of the Token_OlusturResult element, compared regardless
 * of case. The buffer is cleared by each start tag and extended by each characters call. When the
 * element is absent, callers get the empty string set by the constructor.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TokenXmlHandler extends DefaultHandler {

    private String tokenResult;
    private String currentText;

    public TokenXmlHandler() {
        tokenResult = "";
    }

    public String getTokenResult() {
        return tokenResult;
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
        if (qName.equalsIgnoreCase("Token_OlusturResult")) {
            tokenResult = currentText;
        }
    }
}
