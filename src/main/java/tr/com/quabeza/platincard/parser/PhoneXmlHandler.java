/*
 * Wraps one value, the text of the phone element, in a PersonInfo created along with the handler.
 * currentText restarts at each opening tag and grows with each text chunk. Other elements are
 * parsed and ignored.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tr.com.quabeza.platincard.model.PersonInfo;

/**
 * Reads only Kisi_GSM and stores it through setPhone on a new PersonInfo.
 */
public class PhoneXmlHandler extends DefaultHandler {

    private PersonInfo phone;
    private String currentText;

    public PhoneXmlHandler() {
        phone = new PersonInfo();
    }

    public PersonInfo getPhone() {
        return phone;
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
        // Because equalsIgnoreCase is used, Kisi_Gsm, the spelling CardInfoXmlHandler checks, also
        // matches here.
        if (qName.equalsIgnoreCase("Kisi_GSM")) {
            phone.setPhone(currentText);
        }
    }
}
