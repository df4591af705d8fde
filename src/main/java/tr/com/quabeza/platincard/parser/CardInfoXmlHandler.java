/*
 * Fills one CardDetails from a SAX event stream by pairing twenty element names with its setters.
 * Each opening tag clears currentText, characters adds text chunks to it, and the closing tag
 * passes whatever has gathered to the matching setter. The object exists from construction, so
 * getCardInfo returns it even after a parse that matched nothing.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tr.com.quabeza.platincard.model.CardDetails;

public class CardInfoXmlHandler extends DefaultHandler {

    private CardDetails cardInfo;
    private String currentText;

    public CardInfoXmlHandler() {
        cardInfo = new CardDetails();
    }

    public CardDetails getCardInfo() {
        return cardInfo;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) {
        // Clearing here rather than at endElement means a parent element keeps only the text after
        // its last child opened. For <Kisi_Info><Kart_No>12</Kart_No>x</Kisi_Info>, the card
        // number becomes 12 and the person info becomes 12x.
        currentText="";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The parser may split one element's text across several calls, so the chunks are joined:
        // A then B yields AB.
        currentText+=new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Names are compared whole, so Kart_No and Kart_No_Mask reach different setters. An
        // unmatched name leaves cardInfo unchanged.
        if (qName.equalsIgnoreCase("Uygulama_Aktif")) {
            cardInfo.setAppActive(currentText);
        } else if (qName.equalsIgnoreCase("Giris_Izni")) {
            cardInfo.setLoginPermission(currentText);
        } else if (qName.equalsIgnoreCase("Kisi_AdSoyad")) {
            cardInfo.setHolderName(currentText);
        } else if (qName.equalsIgnoreCase("Kart_No")) {
            cardInfo.setCardNumber(currentText);
        } else if (qName.equalsIgnoreCase("Kart_Tip")) {
            cardInfo.setCardType(currentText);
        } else if (qName.equalsIgnoreCase("Kisi_Gsm")) {
            cardInfo.setPhoneNumber(currentText);
        } else if (qName.equalsIgnoreCase("Kisi_EPosta")) {
            cardInfo.setEmail(currentText);
        } else if (qName.equalsIgnoreCase("Cagri_Merkezi")) {
            cardInfo.setCallCenter(currentText);
        } else if (qName.equalsIgnoreCase("Min_TL_Yukleme")) {
            cardInfo.setMinTopUpAmount(currentText);
        } else if (qName.equalsIgnoreCase("SanalPOS_ID")) {
            cardInfo.setVirtualPosId(currentText);
        } else if (qName.equalsIgnoreCase("SanalPOS_Tip")) {
            cardInfo.setVirtualPosType(currentText);
        } else if (qName.equalsIgnoreCase("Kart_Bakiye")) {
            cardInfo.setBalance(currentText);
        } else if (qName.equalsIgnoreCase("Kart_Harcanan")) {
            cardInfo.setSpentAmount(currentText);
        } else if (qName.equalsIgnoreCase("Kart_Yuklenen")) {
            cardInfo.setLoadedAmount(currentText);
        } else if (qName.equalsIgnoreCase("Kart_Kazanc")) {
            cardInfo.setEarnedAmount(currentText);
        } else if (qName.equalsIgnoreCase("Kart_Kredi")) {
            cardInfo.setCreditAmount(currentText);
        } else if (qName.equalsIgnoreCase("Son_Basarili_Giris")) {
            cardInfo.setLastLogin(currentText);
        } else if (qName.equalsIgnoreCase("Hesap_Ekstre_Donemler")) {
            cardInfo.setStatementPeriods(currentText);
        } else if (qName.equalsIgnoreCase("Kisi_Info")) {
            // Kisi_Info is also read by CardBalanceXmlHandler, but here it goes to setPersonInfo.
            cardInfo.setPersonInfo(currentText);
        } else if (qName.equalsIgnoreCase("Kart_No_Mask")) {
            cardInfo.setMaskedCardNumber(currentText);
        }
    }
}
