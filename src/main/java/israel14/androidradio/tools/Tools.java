package israel14.androidradio.tools;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import israel14.androidradio.R;

/**
 * Small helpers for text, sizes and lists shared by the screens.
 */
public class Tools {

    /**
     * Turns server text that may hold HTML entities or tags into plain text (entities decoded,
     * tags dropped). Null stays null.
     */
    public static String getTextHtml(String text) {
        if (text == null) {
            return null;
        }
        return Html.fromHtml(text).toString();
    }

    /**
     * Colours every case-insensitive occurrence of searchText in text, as the search screen
     * colours its matches.
     */
    public static SpannableString highlightSearchText(Context context, String searchText, String text) {
        SpannableString spannableString = new SpannableString(text == null ? "" : text);
        if (searchText == null || searchText.isEmpty()) {
            return spannableString;
        }
        Matcher matcher = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE).matcher(spannableString);
        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_search)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Sets the view's width and height in pixels. A value of 0 or less leaves that side as it is
     * (the presenters pass -1 for "height unchanged", and cards that were given no size have 0).
     */
    public static void changeSize(View view, float width, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width > 0) {
            params.width = (int) width;
        }
        if (height > 0) {
            params.height = (int) height;
        }
        view.setLayoutParams(params);
    }

    /**
     * dp to pixels for this device's density, e.g. 206 dp at density 2.0 is 412 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Splits list into consecutive rows of size items (the last row may be shorter). Each row is
     * a new ArrayList. size must be positive.
     */
    public static <T> List<List<T>> chopped(List<T> list, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("size must be positive: " + size);
        }
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }
}
