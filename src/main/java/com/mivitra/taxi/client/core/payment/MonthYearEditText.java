package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * The expiry field, typed as MM/YY.
 */
public class MonthYearEditText extends AppCompatEditText {

    public MonthYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullTextListener(final CardListener listener) {
        addTextChangedListener(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isValid()) {
                    listener.onFullTextChange(1);
                }
            }
        });
    }

    /**
     * Month at [0] and the full year at [1]; {0, 0} when the field holds no MM/YY.
     */
    public int[] getExpDate() {
        String digits = getText().toString().replaceAll("\\D", "");
        if (digits.length() != 4) {
            return new int[]{0, 0};
        }
        return new int[]{Integer.parseInt(digits.substring(0, 2)), 2000 + Integer.parseInt(digits.substring(2))};
    }

    /**
     * MM/YYYY, as the server takes it.
     */
    public String getExpDateYear() {
        int[] date = getExpDate();
        return String.format(java.util.Locale.US, "%02d/%d", date[0], date[1]);
    }

    /**
     * A month from 1 to 12, not before the current month.
     */
    public boolean isValid() {
        int[] date = getExpDate();
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        return date[0] >= 1 && date[0] <= 12 && date[1] * 12 + date[0] >= current;
    }
}
