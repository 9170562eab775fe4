package com.mivitra.taxi.client.core.payment;

import android.text.TextWatcher;

/**
 * The card fields' watcher: they only act once the text has changed.
 */
abstract class AfterTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
