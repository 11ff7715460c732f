package com.torlaria.gymup.common.model;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.exercise.model.ThExerciseManager;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Class to manage language and units system
 */
public class LocaleManager {

    private final GymupApp mApp;
    private final Lingver mLingver;

    public static final String LANGUAGE_ENGLISH = "en";

    private static LocaleManager sLocaleManager;

    /**
     * Only these language codes are applied; anything else falls back to English.
     */
    private final Set<String> mSupportedLanguages = new HashSet<>(Arrays.asList("en", "az", "bg", "bn", "cs", "da",
            "de", "el", "es", "fi", "fr", "hi", "hy", "it", "ja", "kk", "ko", "ms", "nl", "no", "pl",
            "pt", "ro", "ru", "sr", "sv", "th", "tr", "uk", "vi", "zh"));

    /**
     * App languages whose users are treated as able to read Russian text in isUserUnderstandsLang.
     */
    private final Set<String> mRussianFriendlyLanguages = new HashSet<>(Arrays.asList("az", "hy", "kk", "ru", "uk"));
    private final Set<String> mUkrainianFriendlyLanguages = new HashSet<>(Arrays.asList("ru", "uk"));

    // system locales in order of preference
    private final List<Locale> mSysLocales = new ArrayList<>();

    private boolean mIsMetricSystem = true;

    /**
     * Each call replaces the instance. getInstance returns null until this has run.
     */
    public static LocaleManager init(GymupApp application) {
        sLocaleManager = new LocaleManager(application);
        return sLocaleManager;
    }

    public static LocaleManager getInstance() {
        return sLocaleManager;
    }

    public LocaleManager(GymupApp application) {
        mApp = application;
        // Lingver and the system locales must be set up before checkAll, because the "auto"
        // settings read both.
        mLingver = Lingver.init(application);
        storeSystemConfig(Resources.getSystem().getConfiguration());
        checkAll();
    }

    public Locale getSysPrimaryLocale() {
        // The user's most preferred system locale; storeSystemConfig must have run first.
        return mSysLocales.get(0);
    }

    public boolean isMetricSystem() {
        return mIsMetricSystem;
    }

    public Locale getAppLocale() {
        return mLingver.getLocale();
    }

    public String getAppLang() {
        return mLingver.getLanguage();
    }

    /**
     * Tells whether the user can understand the language in which the text was written.
     * <br><br>
     * Exact match: app language "en", text "en"
     * <br>Returns true.
     * <br><br>
     * Russian-friendly app languages: "az", "hy", "kk", "ru", "uk" for text "ru"
     * <br>Returns true.
     * <br><br>
     * Ukrainian-friendly app languages: "ru", "uk" for text "uk"
     * <br>Returns true.
     *
     * @param lang language of the text
     */
    public boolean isUserUnderstandsLang(String lang) {
        if (getAppLang().equals(lang))
            return true;
        if (lang.equals("ru") && mRussianFriendlyLanguages.contains(getAppLang()))
            return true;
        if (lang.equals("uk") && mUkrainianFriendlyLanguages.contains(getAppLang()))
            return true;
        return false;
    }

    public void storeSystemConfig(Configuration config) {
        // Repeated calls, such as after a configuration change, replace the list instead of
        // appending to it.
        mSysLocales.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = config.getLocales();
            for (int i = 0; i < localeList.size(); i++)
                mSysLocales.add(localeList.get(i));
        } else {
            Locale locale = config.locale;
            mSysLocales.add(locale);
        }
    }

    public void checkLang() {
        String lang = PrefManager.get().getString("language", "auto");
        updateLangByPref(lang);
    }

    /**
     * Update lang
     *
     * @param langPref one of values: auto/en/ru/uk/...
     */
    public void updateLangByPref(String langPref) {
        String newLang;

        // The first supported system language wins. For example, system list [ga, de, fr] gives
        // "de"; a list with no supported language gives "en".
        if (langPref.equals("auto")) {
            newLang = LANGUAGE_ENGLISH; // by default
            for (Locale locale : mSysLocales) {
                if (isLangSupported(locale.getLanguage())) {
                    newLang = locale.getLanguage(); // first match wins
                    break;
                }
            }
        } else {
            newLang = langPref;
        }

        // An explicit preference is validated too, so an unknown code becomes English.
        if (!isLangSupported(newLang))
            newLang = LANGUAGE_ENGLISH;

        // Skips setLocale and the cache reset when the language has not changed.
        if (newLang.equals(mLingver.getLanguage())) // when lang still the same
            return;

        mLingver.setLocale(mApp, newLang);

        // reset all cached strings below
        ThExerciseManager.INSTANCE.resetCachedStrings();
        mApp.getProgramRepo().resetCachedStrings();
    }

    private boolean isLangSupported(String lang) {
        return mSupportedLanguages.contains(lang);
    }

    public void checkUnitSystem() {
        String unitSystemPref = PrefManager.get().getString("unitSystem", "auto");
        updateUnitSystemByPref(unitSystemPref);
    }

    /**
     * Update unitSystem
     *
     * @param unitSystemPref one of value: auto/metric/imperial
     */
    public void updateUnitSystemByPref(String unitSystemPref) {
        if (unitSystemPref.equals("auto")) {
            // Only a US country code selects imperial: en-US gives imperial, en-GB gives metric.
            // Any non-"auto" value other than "metric" also means imperial.
            mIsMetricSystem = !getSysPrimaryLocale().getCountry().equalsIgnoreCase("us");
        } else {
            mIsMetricSystem = unitSystemPref.equals("metric");
        }
    }

    public void checkAll() {
        checkLang();
        checkUnitSystem();
    }
}
