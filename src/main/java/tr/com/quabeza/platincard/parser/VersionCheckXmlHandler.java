/*
 * Collects the text of Surum_KontrolResult into versionCheckResult, which begins as the empty
 * string. Tags are matched regardless of case on the full qualified name, and other tags only
 * reset the buffer. The text is returned exactly as the parser delivered it, whitespace included.
 */
package tr.com.quabeza.platincard.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class VersionCheckXmlHandler extends DefaultHandler {

    private String versionCheckResult;
    private String currentText;

    public VersionCheckXmlHandler() {
        this.versionCheckResult = "";
    }

    public String getVersionCheckResult() {
        return versionCheckResult;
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
        if (qName.equalsIgnoreCase("Surum_KontrolResult")) {
            versionCheckResult = currentText;
        }
    }
}
