package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tr.com.quabeza.platincard.model.LoginData;

/**
 * Fills LoginData from four elements. SanalPOS_ID goes to setPassword, SanalPOS_Tip to setPin, and
 * Cagri_Merkezi to setUsername.
 */
public class VirtualPosXmlHandler extends DefaultHandler {

    private LoginData virtualPos;
    private String currentText;

    public VirtualPosXmlHandler() {
        virtualPos = new LoginData();
    }

    public LoginData getVirtualPos() {
        return virtualPos;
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
        // Names must match in full, so Min_TL_Yukleme_Tutar here is not the Min_TL_Yukleme element
        // read by CardInfoXmlHandler.
        if (qName.equalsIgnoreCase("SanalPOS_ID")) {
            virtualPos.setPassword(currentText);
        } else if (qName.equalsIgnoreCase("SanalPOS_Tip")) {
            virtualPos.setPin(currentText);
        } else if (qName.equalsIgnoreCase("Cagri_Merkezi")) {
            virtualPos.setUsername(currentText);
        } else if (qName.equalsIgnoreCase("Min_TL_Yukleme_Tutar")) {
            virtualPos.setDeviceId(currentText);
        }
    }
}
