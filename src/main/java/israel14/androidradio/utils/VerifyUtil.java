package israel14.androidradio.utils;

import android.text.InputFilter;

/**
 * Input filters for the login fields.
 */
public class VerifyUtil {

    /**
     * Drops every whitespace character typed or pasted into the field.
     */
    public static InputFilter spaceInputFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isWhitespace(c)) {
                    kept.append(c);
                }
            }
            // null keeps the input unchanged.
            return kept.length() == end - start ? null : kept.toString();
        };
    }
}
