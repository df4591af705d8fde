/*
 * Pulls the body of the Sifremi_UnuttumResult element out of a SAX stream as a plain, untrimmed
 * string. Text between tags gathers in currentText and is copied only on that element's closing
 * tag. If that tag never closes, getPasswordResetResult returns the initial empty string.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PasswordResetXmlHandler extends DefaultHandler {

    private String passwordResetResult;
    private String currentText;

    public PasswordResetXmlHandler() {
        passwordResetResult = "";
    }

    public String getPasswordResetResult() {
        return passwordResetResult;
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
        if (qName.equalsIgnoreCase("Sifremi_UnuttumResult")) {
            passwordResetResult = currentText;
        }
    }
}
