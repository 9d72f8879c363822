package com.ixteto.baselibrary.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The app's language and unit defaults, taken from the device locale.
 *
 * Languages are given as the diagnosis library's two-letter codes: CN (simplified Chinese),
 * HK (traditional Chinese), DE, EN, ES, FR, IT, JP, KR, NL, PL, PT, RU and SE. Any other device
 * language is reported as EN, so every code has an entry in the library's charset table.
 */
public final class LocaleSettings {

    private static final LocaleSettings INSTANCE = new LocaleSettings();

    private volatile Context appContext;
    private volatile String language;
    private volatile Locale locale;

    private LocaleSettings() {
    }

    public static LocaleSettings getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context, which supplies the locale until updateLocale runs. */
    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Re-reads the locale from the context's configuration (call it again after a system language
     * change) and makes it the JVM default too.
     */
    public static void updateLocale(Context context) {
        Locale current = context.getResources().getConfiguration().locale;
        if (current == null) {
            current = Locale.getDefault();
        }
        Locale.setDefault(current);
        INSTANCE.locale = current;
        INSTANCE.language = codeFor(current);
    }

    /** The current language as the diagnosis library's code (see the class comment). */
    public static String getLanguage() {
        String code = INSTANCE.language;
        return code != null ? code : codeFor(currentLocale());
    }

    public static boolean isChinese() {
        String code = getLanguage();
        return "CN".equals(code) || "HK".equals(code);
    }

    public static boolean isEnglish() {
        return "EN".equals(getLanguage());
    }

    /** False only for the countries that use imperial units: the US, Liberia and Myanmar. */
    public static boolean usesMetricUnits() {
        String country = currentLocale().getCountry();
        return !("US".equals(country) || "LR".equals(country) || "MM".equals(country));
    }

    private static Locale currentLocale() {
        Locale current = INSTANCE.locale;
        if (current == null && INSTANCE.appContext != null) {
            current = INSTANCE.appContext.getResources().getConfiguration().locale;
        }
        return current != null ? current : Locale.getDefault();
    }

    private static String codeFor(Locale l) {
        String lang = l.getLanguage();
        if ("zh".equals(lang)) {
            String country = l.getCountry();
            boolean traditional = "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                    || l.toString().contains("Hant");
            return traditional ? "HK" : "CN";
        }
        if ("de".equals(lang)) {
            return "DE";
        }
        if ("es".equals(lang)) {
            return "ES";
        }
        if ("fr".equals(lang)) {
            return "FR";
        }
        if ("it".equals(lang)) {
            return "IT";
        }
        if ("ja".equals(lang)) {
            return "JP";
        }
        if ("ko".equals(lang)) {
            return "KR";
        }
        if ("nl".equals(lang)) {
            return "NL";
        }
        if ("pl".equals(lang)) {
            return "PL";
        }
        if ("pt".equals(lang)) {
            return "PT";
        }
        if ("ru".equals(lang)) {
            return "RU";
        }
        if ("sv".equals(lang)) {
            return "SE";
        }
        return "EN";
    }
}
