/*
 * Gathers app-wide settings: a fixed group flag, map service base URLs and the list of locales the
 * app supports. It also builds a sorted list of country names from the JDK's ISO country codes,
 * using the nested Country holder and a collator-based comparator. It picks the locale to run in
 * by matching the device's default language against the supported list, falling back to US
 * English.
 */
package com.mivitra.taxi.client.core.constant;

import android.content.Context;

import com.mivitra.taxi.library.util.DeviceUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Constants {
    /**
     * Set once when the class loads, from isTaxiGroup, which returns true.
     */
    public static final boolean TAXI_GROUP = isTaxiGroup();

    public static final String GOOGLE_CN_URL = "http://maps.google.cn";
    public static final String GOOGLE_URL = "https://maps.googleapis.com";
    /**
     * Only the language part of each entry is compared when choosing a locale, so entries that
     * share a language, such as the two English or the two Chinese ones, match alike.
     */
    public static final Locale[] SUPPORTED_LOCALES = {
            Locale.US, new Locale("es", "ES"), new Locale("en", "GR"),
            new Locale("pt", "BR"), Locale.FRANCE, new Locale("in", "ID"),
            Locale.GERMANY, new Locale("vi", "VN"), new Locale("el", "GR"),
            new Locale("ar", ""), new Locale("ru", ""), new Locale("zh", "CN"),
            new Locale("zh", "TW")};

    public static boolean isTaxiGroup() {
        return true;
    }

    public static class Country {
        public String iso3Code;
        public String countryCode;
        public String displayName;

        public Country(String iso3Code, String countryCode, String displayName) {
            super();
            this.iso3Code = iso3Code;
            this.countryCode = countryCode;
            this.displayName = displayName;
        }

        public static String getDisplayName(Country obj) {
            return obj.displayName;
        }

        @Override
        public String toString() {
            return iso3Code + " - " + countryCode + " - " + displayName;
        }

    }

    public static class CountryComparator implements Comparator<Country> {
        /**
         * Collator for the default locale, so names sort in that locale's alphabetical order
         * rather than by raw character codes.
         */
        public Comparator collator = Collator.getInstance();

        @Override
        public int compare(Country o1, Country o2) {
            return collator.compare(Country.getDisplayName(o1),
                    Country.getDisplayName(o2));
        }

    }

    /**
     * Walks every two-letter ISO country code, wraps it in an English-language Locale, and keeps
     * only codes whose three-letter code, country and display name are all non-empty.
     * getDisplayCountry with no argument gives the name in the default display locale, not in
     * English. The result holds display names only, sorted by the collator.
     */
    public static List<String> getCountries() {
        List<String> listCountry = new ArrayList<String>();
        List<Country> listCountries = new ArrayList<Country>();
        String[] countryCodes = Locale.getISOCountries();

        for (String countryCode : countryCodes) {
            Locale obj = new Locale("en", countryCode);
            String iso3Code = obj.getISO3Country();
            String country = obj.getCountry();
            String displayName = obj.getDisplayCountry();
            if (!"".equals(iso3Code) && !"".equals(country)
                    && !"".equals(displayName)) {
                listCountries.add(new Country(iso3Code, country, displayName));
            }

        }
        Collections.sort(listCountries, new CountryComparator());
        for (Country obj : listCountries) {
            listCountry.add(Country.getDisplayName(obj));
        }
        return listCountry;
    }

    /**
     * Returns the default locale itself, country included, when its language is in the list: a
     * default of fr_CA yields fr_CA, not France, while a default of ja_JP yields Locale.US.
     */
    public static Locale getSupportLocale() {
        for (Locale locale : SUPPORTED_LOCALES) {
            if (locale.getLanguage().equals(Locale.getDefault().getLanguage()))
                return Locale.getDefault();
        }
        return Locale.US;
    }

    public static Locale getSupportLocale(Context context) {
        for (Locale locale : SUPPORTED_LOCALES) {
            // This test does not depend on the loop entry, so it is settled on the first pass: an
            // English default with device country GR returns en_GR before any other match.
            if (Locale.getDefault().getLanguage().equals("en")
                    && "GR".equals(DeviceUtils.getCountry(context)))
                return new Locale("en", "GR");
            if (locale.getLanguage().equals(Locale.getDefault().getLanguage()))
                return Locale.getDefault();
        }
        return Locale.US;
    }
}
