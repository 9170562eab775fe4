/*
 * Adds no checks or listener of its own; only the constructor that takes layout attributes is
 * defined.
 */
package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The card holder's name field.
 */
public class CardHolderEditText extends AppCompatEditText {

    public CardHolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
