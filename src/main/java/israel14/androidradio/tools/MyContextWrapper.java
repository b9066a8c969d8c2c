package israel14.androidradio.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use a given language, for an activity's attachBaseContext.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * Wraps context with its configuration set to the locale of language (e.g. "en") and that
     * locale's layout direction. A code no resources are qualified for, such as "uuu", gives the
     * default resources.
     */
    public static ContextWrapper wrap(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
