/*
 * Static and instance helpers used across the app: two-decimal amount text with a dot separator,
 * Base64 text in UTF-8, phone dialing, service and network checks, and a reversible scramble that
 * puts three random characters into a key. buildDeviceInfo gathers Wi-Fi, model, OS version and
 * Android ID into one delimited string, building the name and model through getDeviceName,
 * getDeviceModel and capitalizeWords. Those device methods are instance methods, so callers need
 * an AppUtils object.
 */
package tr.com.quabeza.platincard.helper;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class AppUtils {

    public static String formatAmount(Double amount) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // DecimalFormat follows the default locale, so a comma decimal separator is swapped for a
        // dot; the pattern has no grouping, so the decimal separator is the only comma, e.g.
        // 1234.5 gives "1234.50".
        String formatted = df.format((double) amount).replaceAll("\\,", "\\.");
        return formatted;
    }

    public static String decodeBase64(String base64String) {
        // Line breaks are stripped before decoding so wrapped input, like the 76-character lines
        // Base64.DEFAULT produces, decodes as one block.
        byte[] decodeBytes = Base64.decode(base64String.replaceAll("\n", "").trim(), Base64.DEFAULT);
        String decodeString = null;

        try {
            decodeString = new String(decodeBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeString.trim();
    }

    public static void callPhone(Context context, String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            // ACTION_CALL needs CALL_PHONE; without it the method returns quietly and nothing is
            // dialed or shown.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(context, "Arama yapılamadı", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Upper-cases the first letter after the start or after whitespace and leaves every other
     * character as it is, e.g. "(maker x1" gives "(Maker X1"; null or empty input comes back
     * unchanged.
     */
    private static String capitalizeWords(String phrase) {
        if (TextUtils.isEmpty(phrase))
            return phrase;

        final char[] chars = phrase.toCharArray();
        final StringBuilder sb = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : chars) {
            // Non-letter, non-whitespace characters keep capitalizeNext set, so the next letter is
            // still upper-cased.
            if (capitalizeNext && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c))
                capitalizeNext = true;

            sb.append(c);
        }

        return sb.toString();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name against each running service's component
        // class.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True whenever an active network is reported; its connection state is not consulted.
        if (netInfo == null)
            return false;
        return true;
    }

    // Inserts a random character before index 0, 7 and 12 of the key
    public static String insertRandomChars(String key) {

        Random random = new Random();
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        char a,b,c;
        a = chars.charAt(random.nextInt(chars.length()));
        b = chars.charAt(random.nextInt(chars.length()));
        c = chars.charAt(random.nextInt(chars.length()));

        // The key needs at least 12 characters or substring throws. With key "12345678901234" and
        // random X, Y, Z the result is "X1234567Y89012Z34", with the inserted characters at
        // indices 0, 8 and 14.
        key = String.valueOf(a) + key.substring(0, 7) + String.valueOf(b) + key.substring(7, 12) + String.valueOf(c) + key.substring(12);

        return key;
    }

    // Removes the characters added by insertRandomChars
    public static String removeRandomChars(String key) {

        // Drops indices 0, 8 and 14, so "X1234567Y89012Z34" gives back "12345678901234"; input
        // shorter than 15 characters throws.
        key = key.substring(1,8) + key.substring(9, 14) + key.substring(15);

        return key;
    }

    public static String encodeBase64(String plainText) {
        byte[] data = new byte[0];
        try {
            data = plainText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps output into lines, so newlines are removed to return a single-line
        // string.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT).replaceAll("\n", "").trim();
        return base64;
    }

    public String buildDeviceInfo(Context context) {

        ArrayList<String> infoList = new ArrayList<String>();


        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wManager.getConnectionInfo();

        String devInfo = "", bssID = "", ssid = "";

        // A null BSSID means no Wi-Fi connection, and both Wi-Fi fields then get the same
        // placeholder text.
        if (wInfo.getBSSID() != null) {
            bssID = wInfo.getBSSID();
            ssid = wInfo.getSSID();
        } else {
            bssID = "WifiBaglantisiYok";
            ssid = "WifiBaglantisiYok";
        }

        String devName, devModel, devVersion, devID;

        devName = getDeviceName();
        devModel = getDeviceModel();
        devVersion = Build.VERSION.RELEASE;
        devID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        infoList.add("CihazAdi = " + devName);
        infoList.add("CihazModel = " + devModel);
        infoList.add("CihazVersion = " + devVersion);
        infoList.add("CihazWifiSSID = " + ssid);
        infoList.add("CihazWifiBSSID = " + bssID);

        // Result has the form "Android|<Android ID>|CihazAdi = ...,CihazModel = ...,CihazVersion =
        // ...,CihazWifiSSID = ...,CihazWifiBSSID = ...", with the five labelled entries in list
        // order.
        devInfo = "Android|" + devID + "|" + infoList.get(0) + "," + infoList.get(1) + "," + infoList.get(2) + "," + infoList.get(3) + "," + infoList.get(4);

        return devInfo;
    }

    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: manufacturer "maker" with model "maker x1" gives
        // "Maker X1", while "Maker" with "maker x1" gives "Maker maker x1".
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    public String getDeviceName() {

        // Uses the model text as the name when a Bluetooth adapter exists, otherwise an empty
        // string.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            return getDeviceModel();
        } else {
            return "";
        }
    }
}
