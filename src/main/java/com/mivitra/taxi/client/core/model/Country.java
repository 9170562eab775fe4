package com.mivitra.taxi.client.core.model;

import android.content.res.Resources;

import com.mivitra.taxi.R;

import java.util.Locale;

/**
 * A country of the phone country list, built from one line "Name,ISO,callingCode[,priority]" of
 * countries.dat. Priority 0 marks the preferred country of a calling code shared by several.
 */
public class Country {

    public String name;
    public String countryISO;
    public int countryCode;
    public int priority;
    public int num;

    public Country(String line, int num) {
        String[] parts = line.split(",");
        this.name = parts[0];
        this.countryISO = parts[1];
        this.countryCode = Integer.parseInt(parts[2].trim());
        this.priority = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 0;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getCountryCodeStr() {
        return "+" + countryCode;
    }

    public int getNum() {
        return num;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The flag drawable "flag_<iso>", or the generic "flag" when the country has none.
     */
    public int getResId(Resources resources) {
        String packageName = R.class.getPackage().getName();
        int resId = resources.getIdentifier("flag_" + countryISO.toLowerCase(Locale.US), "drawable", packageName);
        return resId != 0 ? resId : resources.getIdentifier("flag", "drawable", packageName);
    }
}
