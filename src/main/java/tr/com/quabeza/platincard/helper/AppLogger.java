/*
 * Writes a debug log line under one fixed tag, logging a placeholder when the message is null.
 */
package tr.com.quabeza.platincard.helper;

import android.util.Log;

public class AppLogger {
    public static void log(String mesaj) {
        Log.d("PlatinCard", mesaj == null ? "null döndü" : mesaj);

    }
}
