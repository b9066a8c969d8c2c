package israel14.androidradio.tools;

import android.os.Build;

/**
 * Describes the device for the server: the User-Agent header and the device name of a QR login.
 */
public class Utility {

    /**
     * Device and system, e.g. "Xiaomi MiBOX3 (Android 9; SDK 28)". Safe as a header value.
     */
    public static String getDeviceInfo() {
        return printable(getDeviceName() + " (Android " + Build.VERSION.RELEASE + "; SDK " + Build.VERSION.SDK_INT + ")");
    }

    /**
     * Manufacturer and model, e.g. "Xiaomi MiBOX3"; the model alone when it already starts with
     * the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = String.valueOf(Build.MANUFACTURER);
        String model = String.valueOf(Build.MODEL);
        String name;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            name = capitalize(model);
        } else {
            name = capitalize(manufacturer) + " " + model;
        }
        return printable(name);
    }

    private static String capitalize(String s) {
        if (s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Replaces every character outside printable ASCII with '?'.
     */
    private static String printable(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(c >= 0x20 && c < 0x7f ? c : '?');
        }
        return sb.toString();
    }
}
