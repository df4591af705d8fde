/*
 * Converts signed bytes to unsigned Integer values and those into two lowercase hex digits each.
 */
package tr.com.quabeza.platincard.helper;

public class HexUtils {

    private final static char[] hexChars = "0123456789abcdef".toCharArray();

    public static String toHex(Integer[] bytes) {
        char[] chars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            chars[(i * 2)] = hexChars[((0xF0 & bytes[i]) >>> 4)];  // i.e. 0x45 -> '4'
            chars[(i * 2) + 1] = hexChars[(0x0F & bytes[i])];           // i.e. 0x45 -> '5'
        }

        return new String(chars);
    }

    public static Integer[] toIntegerArray(byte[] bytes) {
        Integer[] array = new Integer[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            array[i] = bytes[i] & 0xFF;
        return array;
    }
}
