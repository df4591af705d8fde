/*
 * Splits a string into blocks of four, each followed by a space, e.g. "12345678" becomes "1234
 * 5678 ".
 */
package tr.com.quabeza.platincard.helper;

public class CardNumberFormatter {
    public static String groupByFour(String number) {
        String out = "";
        // Length must be a multiple of four, or substring throws.
        for (int i = 0; i < number.length(); i += 4) {
            out += number.substring(i, i+4);
            out += " ";
        }
        return out;
    }
}
