package israel14.androidradio.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's interface language, kept in its own preferences so that logging out keeps it.
 */
public class SettingManager {

    /**
     * en is English; uuu means "use the default language", i.e. the app's default (Hebrew)
     * resources, since no resources are qualified for it.
     */
    public enum Language {
        en, uuu
    }

    private static final String PREFS = "settings";
    private static final String KEY_LANGUAGE = "language";

    private final SharedPreferences preferences;

    public SettingManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Language getLanguageEnum() {
        String value = preferences.getString(KEY_LANGUAGE, Language.uuu.name());
        return Language.en.name().equals(value) ? Language.en : Language.uuu;
    }

    /**
     * The language code for MyContextWrapper: "en" or "uuu". Never null.
     */
    public String getLanguage() {
        return getLanguageEnum().name();
    }

    public void setLanguage(Language language) {
        preferences.edit().putString(KEY_LANGUAGE, language.name()).commit();
    }

    public boolean isEn() {
        return getLanguageEnum() == Language.en;
    }

    public boolean isHeb() {
        return !isEn();
    }
}
