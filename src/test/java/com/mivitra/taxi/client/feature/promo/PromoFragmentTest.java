/*
 * Checks the promotions page opened from the menu. It must list the passenger's one existing promo
 * with formatted validity dates, refuse an unknown code with a toast, and add a valid code as a
 * second row. The add helper taps the add button, types into the dialog and confirms it.
 */
package com.mivitra.taxi.client.feature.promo;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.feature.AccountTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoFragmentTest extends AccountTest {

    void add(PromoFragment promos, String code) {
        click(promos.getView().findViewById(R.id.btnAddPromo));
        ((EditText) dialog().findViewById(R.id.edtPromo)).setText(code);
        positive();
    }

    @Test
    public void listsPromosAndAddsOnlyAValidCode() throws Exception {
        connected();
        PromoFragment promos = openMenu(9);
        waitFor("list", () -> promos.adapter.getCount() == 1);
        assertEquals("WELCOME10", promos.adapter.getItem(0).getPromotionCode());
        PromoAdapter.ViewHolder row = (PromoAdapter.ViewHolder) promos.adapter.getView(0, null, promos.mPromoList).getTag();
        assertEquals("Valid from: Jan 01, 2020", row.tvValidFrom.getText().toString());
        assertEquals("Valid to: Dec 31, 2099", row.tvValidTo.getText().toString());

        // A refused code leaves the list at its single row.
        add(promos, "nope");
        waitFor("refused", () -> promos.getString(R.string.promo_invalid).equals(toast()));
        assertEquals(1, promos.adapter.getCount());

        // The code is typed in lower case, yet the added row shows it as SAVE5.
        add(promos, "save5");
        waitFor("added", () -> promos.adapter.getCount() == 2);
        assertEquals("SAVE5", promos.adapter.getItem(1).getPromotionCode());
    }
}
