/*
 * Reports index 2 to the card listener after any edit that leaves exactly as many digits as the
 * current brand's CVV length. The brand starts as UNKNOWN, which means 3 digits, and changes only
 * when setCardType is called.
 */
package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * The security code field; its length follows the card's brand.
 */
public class CvvEditText extends AppCompatEditText {

    private CardType cardType = CardType.UNKNOWN;

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullTextListener(final CardListener listener) {
        addTextChangedListener(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isValid()) {
                    listener.onFullTextChange(2);
                }
            }
        });
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public boolean isValid() {
        // For AMEX, "1234" matches \d{4}, while "123" and "12a4" do not.
        return getText().toString().matches("\\d{" + cardType.cvvLength + "}");
    }
}
