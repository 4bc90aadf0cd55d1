package com.torrorix.tpms.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stores the chosen language tag ("zh_CN", "ja", ...) and applies its locale to the resources.
 */
public class LanguageHelper {
    private static final String PREFS_NAME = "language";
    private static final String KEY_LANGUAGE = "language";
    private static final String DEFAULT_LANGUAGE = "en_US";

    /**
     * Insertion order matters to getSystemLanguage. When no country matches, the first tag of a
     * language wins, so "zh_CN" comes before "zh_HK".
     */
    private static final Map<String, Locale> LOCALES = new LinkedHashMap<>();

    static {
        // Keys are matched as exact strings, so a stored tag must equal one of them.
        // isTestLanguage still reads "tr" from this key.
        LOCALES.put("tr_rTR", new Locale("tr", "TR"));
        LOCALES.put("zh_CN", Locale.SIMPLIFIED_CHINESE);
        LOCALES.put("zh_HK", new Locale("zh", "HK"));
        // Locale.JAPAN is ja_JP, so "ja" carries the country JP.
        LOCALES.put("ja", Locale.JAPAN);
        LOCALES.put("en_US", Locale.US);
        LOCALES.put("ru_RU", new Locale("ru", "RU"));
        LOCALES.put("vi_VN", new Locale("vi", "VN"));
    }

    /**
     * Applies the tag's locale to the context's resources and to the application's.
     */
    public static void changeAppLanguage(Context context, String language) {
        Locale locale = getLocale(language);
        updateResources(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        // Skipped when the given context is the application context, so the same resources are not
        // updated twice.
        if (appContext != null && appContext != context) {
            updateResources(appContext.getResources(), locale);
        }
    }

    /**
     * The stored tag; when none is stored, the tag matching the system locale, else "en_US".
     */
    public static String getLanguageLocal(Context context) {
        // The null default tells "never set" apart from a stored tag. The system-derived tag is
        // not written back.
        String language = getPreferences(context).getString(KEY_LANGUAGE, null);
        if (language == null) {
            language = getSystemLanguage();
        }
        return language;
    }

    public static void setLanguageLocal(Context context, String language) {
        // apply() writes to disk asynchronously, but later reads see the new value at once.
        getPreferences(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * Locale of the current tag; "ja" gives ja_JP, so getCountry() is "JP".
     */
    public static Locale getCurentLocal(Context context) {
        return getLocale(getLanguageLocal(context));
    }

    /**
     * Whether the tag's language part equals the lower-case language, e.g. "zh_HK" and "zh".
     */
    public static boolean isTestLanguage(String tag, String language) {
        int index = tag.indexOf('_');
        String tagLanguage = index == -1 ? tag : tag.substring(0, index);
        // language must already be lower case. "ZH" never matches.
        return tagLanguage.toLowerCase(Locale.ROOT).equals(language);
    }

    private static Locale getLocale(String language) {
        Locale locale = LOCALES.get(language);
        // An unknown or null tag falls back to Locale.US.
        return locale != null ? locale : Locale.US;
    }

    /**
     * First tag with the system locale's language and country, else the first with its language.
     */
    private static String getSystemLanguage() {
        // Resources.getSystem() ignores the app's own locale override, so this follows the device
        // setting.
        Locale system = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        if (system == null) {
            return DEFAULT_LANGUAGE;
        }
        String language = system.getLanguage().toLowerCase(Locale.ROOT);
        String result = null;
        for (Map.Entry<String, Locale> entry : LOCALES.entrySet()) {
            if (!isTestLanguage(entry.getKey(), language)) {
                continue;
            }
            // Example: for system zh_TW, both zh tags match by language but neither has country
            // TW, so "zh_CN" is returned. System zh_HK returns "zh_HK".
            if (entry.getValue().getCountry().equals(system.getCountry())) {
                return entry.getKey();
            }
            if (result == null) {
                result = entry.getKey();
            }
        }
        return result != null ? result : DEFAULT_LANGUAGE;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void updateResources(Resources resources, Locale locale) {
        // Copied so the configuration returned by getConfiguration is not changed in place.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // This changes only this Resources object. Views already inflated keep their text until
        // they are recreated.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
