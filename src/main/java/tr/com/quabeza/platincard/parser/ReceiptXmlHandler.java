/*
 * Reads eight receipt elements from a SAX stream into one Receipt. Text accumulates in currentText
 * between an opening tag and the next closing tag. Each closing tag whose name matches, ignoring
 * case, sends that text to its setter untrimmed.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tr.com.quabeza.platincard.model.Receipt;

/**
 * Maps receipt elements onto Receipt setters, and this pairing is what callers read back. For
 * example, Dekont_No is stored with setReceiptNo and Tarih with setDate.
 */
public class ReceiptXmlHandler extends DefaultHandler {

    private Receipt receipt;
    private String currentText;

    public ReceiptXmlHandler() {
        receipt = new Receipt();
    }

    public Receipt getReceipt() {
        return receipt;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) {
        // Resetting on every opening tag keeps one field's text from leaking into the next.
        // Without it, Tarih would also carry the receipt number read before it.
        currentText="";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        currentText+=new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Tahsilat_Tutar, Komisyon_Tutar and Odeme_Tutar are three separate amounts. They are
        // stored apart, with no arithmetic between them.
        if (qName.equalsIgnoreCase("Dekont_No")) {
            receipt.setReceiptNo(currentText);
        } else if (qName.equalsIgnoreCase("Tarih")) {
            receipt.setDate(currentText);
        } else if (qName.equalsIgnoreCase("Odeme_Alan_AdSoyad")) {
            receipt.setPayeeName(currentText);
        } else if (qName.equalsIgnoreCase("Odeme_Yapan_AdSoyad")) {
            receipt.setPayerName(currentText);
        } else if (qName.equalsIgnoreCase("Odeme_Yapan_Aciklama")) {
            receipt.setDescription(currentText);
        } else if (qName.equalsIgnoreCase("Tahsilat_Tutar")) {
            receipt.setAmount(currentText);
        } else if (qName.equalsIgnoreCase("Komisyon_Tutar")) {
            receipt.setCommission(currentText);
        } else if (qName.equalsIgnoreCase("Odeme_Tutar")) {
            receipt.setPaymentAmount(currentText);
        }
    }
}
