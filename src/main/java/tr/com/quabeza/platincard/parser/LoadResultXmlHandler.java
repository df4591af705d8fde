/*
 * Extracts the text inside TL_Yukle_UCDResult into loadResult. Every opening tag restarts the
 * buffer, so a child element inside it would leave only the text from the last child's opening tag
 * onward. Without the element, the result stays the empty string.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LoadResultXmlHandler extends DefaultHandler {

    private String loadResult;
    private String currentText;

    public LoadResultXmlHandler() {
        this.loadResult = "";
    }

    public String getLoadResult() {
        return loadResult;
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
        if (qName.equalsIgnoreCase("TL_Yukle_UCDResult")) {
            loadResult = currentText;
        }
    }
}
