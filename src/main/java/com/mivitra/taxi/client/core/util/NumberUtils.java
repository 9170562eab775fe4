/*
 * Resolves currencies, compares dotted version strings, and rounds numbers for display.
 * roundNumber(String, double) relies on parseCurrency and formats with the currency format of
 * Constants.getSupportLocale.
 */
package com.mivitra.taxi.client.core.util;

import android.text.TextUtils;

import com.mivitra.taxi.client.core.constant.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class NumberUtils {
	
	/**
	 * A null or empty code becomes USD. A code that Currency rejects falls back to the currency of
	 * the support locale.
	 */
	public static Currency parseCurrency(String code)
	{
		if(TextUtils.isEmpty(code))
		{
			code = "USD";
		}
		try{
			return Currency.getInstance(code);
		}catch(Exception sException)
		{
			NumberFormat format = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
			return format.getCurrency();
		}

	}
	
	/**
	 * Compares part by part over the parts of api_version only. Missing or non-numeric client
	 * parts count as 0. The first part that differs decides, and an api part that is not a number
	 * throws NumberFormatException. For example, "2.1" against "2.0.9" is true at the second part,
	 * while "1.2" against "1.2.5" stops after two equal parts and returns false.
	 */
	public static boolean isOlderVersion(String api_version, String current_app_version)
    {
        String []arrValueOfapi = api_version.split("\\.");
        String []arrValueOfcl = current_app_version.split("\\.");

        int termIndex = 0;
        for(String numAPI: arrValueOfapi)
        {
            int numCL;
            try
            {
            	numCL = Integer.parseInt(arrValueOfcl[termIndex]);
            }
            catch(Exception e)
            {
            	numCL = 0;
            }
            
            if(Integer.parseInt(numAPI) > numCL)
            {
                return true;
            }
            if(Integer.parseInt(numAPI) < numCL)
            {
                return false;
            }
            termIndex++;
        }
        return false;
    }
	
	public static double round(double value, int places) {
	    // Negative places returns 0 instead of a rounded value.
	    if (places < 0) return 0;
	
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	
	public static String roundNumber(double value, int places)
	{
		// Scales by one extra digit, truncates, and lets that last digit round half up. For
		// example, 1.25 with places 1 gives a factor of 125 and a check of 5, so the factor goes
		// from 12 to 13 and the result is "1.3".
		long factor = (long)(value * Math.pow(10, places + 1));
		double temp = 0;
		int check = (int)(factor % 10);
		factor /= 10;
		if(check < 5)
		{
			temp = factor/Math.pow(10, places);
		}
		else
		{
			factor += 1;
			temp = factor/Math.pow(10, places);
		}
		
		String stringnumber;
		try
		{
			stringnumber = String.format(Locale.ENGLISH, "%." + places + "f", temp);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			stringnumber = "0.00";
		}
		return stringnumber;
	} 
	
	public static String roundNumber(String currency, double value)
	{			
		Currency parsedCurrency = parseCurrency(currency);
		NumberFormat format = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
		format.setCurrency(parsedCurrency);
		return format.format(value);
	} 

}
