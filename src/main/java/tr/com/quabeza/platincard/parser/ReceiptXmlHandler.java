package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tr.com.quabeza.platincard.model.AccountInfo;

/**
 * Maps receipt elements onto AccountInfo setters, and this pairing is what callers read back. For
 * example, Dekont_No is stored with setBranch and Tarih with setAccountNo.
 */
public class ReceiptXmlHandler extends DefaultHandler {

    private AccountInfo receipt;
    private String currentText;

    public ReceiptXmlHandler() {
        receipt = new AccountInfo();
    }

    public AccountInfo getReceipt() {
        return receipt;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) {
        // Reset on every start tag, so an empty element stores "" rather than earlier text.
        currentText="";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        currentText+=new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // A repeated element overwrites its field, so the last occurrence wins.
        if (qName.equalsIgnoreCase("Dekont_No")) {
            receipt.setBranch(currentText);
        } else if (qName.equalsIgnoreCase("Tarih")) {
            receipt.setAccountNo(currentText);
        } else if (qName.equalsIgnoreCase("Odeme_Alan_AdSoyad")) {
            receipt.setHolder(currentText);
        } else if (qName.equalsIgnoreCase("Odeme_Yapan_AdSoyad")) {
            receipt.setReference(currentText);
        } else if (qName.equalsIgnoreCase("Odeme_Yapan_Aciklama")) {
            receipt.setIban(currentText);
        } else if (qName.equalsIgnoreCase("Tahsilat_Tutar")) {
            receipt.setCurrency(currentText);
        } else if (qName.equalsIgnoreCase("Komisyon_Tutar")) {
            receipt.setRemarks(currentText);
        } else if (qName.equalsIgnoreCase("Odeme_Tutar")) {
            receipt.setNote(currentText);
        }
    }
}
