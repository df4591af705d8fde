/*
 * Builds a CardBalance from a SAX event stream. startElement empties currentText, characters
 * appends each chunk of text to it, and endElement passes the gathered text to the setter whose
 * tag name matches, ignoring case. Elements with other names are read but dropped. A tag that
 * occurs twice keeps its last value, and values are passed on untrimmed.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tr.com.quabeza.platincard.model.CardBalance;

public class CardBalanceXmlHandler extends DefaultHandler {

    private CardBalance result;
    /**
     * Holds the text seen since the most recent opening tag. It is first assigned in startElement,
     * which runs before any characters call can append to it.
     */
    private String currentText;

    public CardBalanceXmlHandler() {
        result=new CardBalance();
    }

    public CardBalance getResult() {
        return result;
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
        if (qName.equalsIgnoreCase("Bakiye")) {
            result.setBalance(currentText);
        } else if (qName.equalsIgnoreCase("Harcanan")) {
            result.setSpent(currentText);
        } else if (qName.equalsIgnoreCase("Yuklenen")) {
            result.setLoaded(currentText);
        } else if (qName.equalsIgnoreCase("Kazanc")) {
            result.setEarned(currentText);
        } else if (qName.equalsIgnoreCase("Kisi_Info")) {
            result.setPersonInfo(currentText);
        } else if (qName.equalsIgnoreCase("Kart_No")) {
            result.setCardNo(currentText);
        } else if (qName.equalsIgnoreCase("Kisi_AdiSoyadi")) {
            result.setPersonName(currentText);
        }
    }
}
