/*
 * Builds an AppInfo from a SAX stream, keeping four values and ignoring every other element. Each
 * opening tag empties currentText and text chunks are appended to it. The closing tag routes the
 * gathered text to the setter whose name it matches, regardless of case.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tr.com.quabeza.platincard.model.AppInfo;

/**
 * Fills AppInfo from four elements. SanalPOS_ID goes to setVirtualPosId, SanalPOS_Tip to
 * setVirtualPosType, and Cagri_Merkezi to setCallCenter.
 */
public class VirtualPosXmlHandler extends DefaultHandler {

    private AppInfo virtualPos;
    private String currentText;

    public VirtualPosXmlHandler() {
        virtualPos = new AppInfo();
    }

    public AppInfo getVirtualPos() {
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
        if (qName.equalsIgnoreCase("SanalPOS_ID")) {
            virtualPos.setVirtualPosId(currentText);
        } else if (qName.equalsIgnoreCase("SanalPOS_Tip")) {
            virtualPos.setVirtualPosType(currentText);
        } else if (qName.equalsIgnoreCase("Cagri_Merkezi")) {
            virtualPos.setCallCenter(currentText);
        } else if (qName.equalsIgnoreCase("Min_TL_Yukleme_Tutar")) {
            virtualPos.setMinTopUpAmount(currentText);
        }
    }
}
