// Stand-in for the AdWords conversion tracking SDK (a remote ad service): conversions are only
// logged.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    private static final String TAG = "AdWordsConversion";

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        Log.d(TAG, conversionId + " " + label + " " + value + " repeatable=" + isRepeatable);
    }
}
