package com.mivitra.taxi.client.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.response.ListCardResponse;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.feature.AccountTest;
import com.renreren.sdk.v2.activity.RenreRenInstallationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests run in ascending method-name order, the same order on every run.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardsTest extends AccountTest {

    CardManagerFragment manager;

    /**
     * Returns the first page of the manager's pager. It waits until the pager has an adapter, then
     * lets the main looper settle so the child fragments exist.
     */
    CardFragment openCards() throws Exception {
        connected();
        manager = openMenu(1);
        waitFor("pages", () -> manager.mViewPager.getAdapter() != null);
        idle();
        return (CardFragment) manager.getChildFragmentManager().getFragments().get(0);
    }

    /**
     * The editor is the activity the add button starts; the one-second host run lets it finish
     * creating before its fields are set.
     */
    CardEditActivity addCard() throws Exception {
        click(openCards().btnAddPersonalCard);
        CardEditActivity edit = (CardEditActivity) host.launch(nextActivity()).get();
        host.run(1000);
        return edit;
    }

    /**
     * Only the four card fields vary between calls; the billing address is filled with valid
     * values each time, so address checks pass unless a test clears one afterwards.
     */
    static void fill(CardEditActivity edit, String holder, String number, String expiry, String cvv) {
        edit.mHolderEt.setText(holder);
        edit.mCardEt.setText(number);
        edit.mMonthYearEt.setText(expiry);
        edit.mCvvEt.setText(cvv);
        edit.mAddressEt.setText("1 Main St");
        edit.mCityEt.setText("Springfield");
        edit.mZipEt.setText("12345");
        edit.mCountrySpin.setText("United States");
    }

    /**
     * Submits as the button would, without a view, and returns the toast the editor showed for
     * that attempt.
     */
    String submit(CardEditActivity edit) {
        edit.onSubmitClick(null);
        return toast();
    }

    List<CreditCard> stored() {
        return SqlPersistentStore.getInstance(host.app).getCreditCards(false);
    }

    boolean stored(String lastDigits) {
        // A stored card is matched by its mask: twelve X characters followed by the last four
        // digits, sixteen characters in all.
        return stored().stream().anyMatch(card -> ("XXXXXXXXXXXX" + lastDigits).equals(card.getCardMask()));
    }

    @Test
    public void addRefusesEachMissingFieldThenStoresTheDefaultCard() throws Exception {
        CardEditActivity edit = addCard();
        // Each row holds holder, number, expiry, CVV and the name of the expected string resource,
        // and each row breaks one field, for example month 13 in 13/30 or a two-digit CVV.
        String[][] cases = {
                {"", "4111111111111111", "12/30", "123", "error_input_cardholder"},
                {"Ann Lee", "", "12/30", "123", "error_input_card_number"},
                {"Ann Lee", "4111111111111112", "12/30", "123", "error_card_number_invalid"},
                {"Ann Lee", "4111111111111111", "", "123", "error_input_exp_date"},
                {"Ann Lee", "4111111111111111", "13/30", "123", "error_exp_date_invalid_format"},
                {"Ann Lee", "4111111111111111", "12/30", "", "error_input_security_code"},
                {"Ann Lee", "4111111111111111", "12/30", "12", "cvv_invalid"},
        };
        for (String[] c : cases) {
            fill(edit, c[0], c[1], c[2], c[3]);
            // The expected text is looked up by resource name, and that name is the assertion's
            // message, so a failure says which case broke.
            int id = host.app.getResources().getIdentifier(c[4], "string", host.app.getPackageName());
            assertEquals(c[4], host.app.getString(id), submit(edit));
        }
        // With every card field valid, clearing the city shows that the address fields are checked
        // as well.
        fill(edit, "Ann Lee", "4111111111111111", "12/30", "123");
        edit.mCityEt.setText("");
        assertEquals(host.app.getString(R.string.error_input_city), submit(edit));

        // Spaces inside the number are accepted, and the short expiry 12/30 reaches the server as
        // 12/2030.
        fill(edit, "Ann Lee", "4111 1111 1111 1111", "12/30", "123");
        edit.onSubmitClick(null);
        waitFor("stored", () -> stored("1111"));
        assertEquals("12/2030", dispatch.lastRequest("createCreditToken").path("expiredDate").asText());
        waitFor("finished", edit::isFinishing);
    }

    @Test
    public void threeDSecureResultIsSubmittedAgain() throws Exception {
        CardEditActivity edit = addCard();
        fill(edit, "Ann Lee", "5555555555554444", "12/30", "123");
        edit.onSubmitClick(null);
        // This card number makes the server ask for 3-D Secure, which the editor shows as a
        // CardDialog holding a web page.
        waitFor("3-D Secure page", () -> ShadowDialog.getLatestDialog() instanceof CardDialog);
        CardDialog page = (CardDialog) ShadowDialog.getLatestDialog();
        WebView web = findWebView(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        // The ref parameter of the loaded page is handed back as data3ds on the URL the web client
        // sees finish, the way a bank's return page carries it. The second token request must then
        // contain it.
        String ref = android.net.Uri.parse(url).getQueryParameter("ref");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://bank.example/return?data3ds=" + ref);
        waitFor("stored", () -> stored("4444"));
        assertEquals(ref, dispatch.lastRequest("createCreditToken").path("data3ds").asText());
    }

    /**
     * Searches the view tree depth first and returns the first WebView found, or null when there
     * is none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void smsCodeIsAskedForAndSubmitted() throws Exception {
        CardEditActivity edit = addCard();
        fill(edit, "Ann Lee", "6200000000000005", "12/30", "123");
        edit.onSubmitClick(null);
        // The first submit is refused because the credit code field is empty, and this happens
        // before any SMS step.
        assertEquals(host.app.getString(R.string.null_credit_code), toast());
        edit.edtCreditCode.setText("A1234567");
        edit.onSubmitClick(null);
        waitFor("SMS dialog", () -> edit.smsDialog != null && edit.smsDialog.isShowing());
        EditText code = edit.smsDialog.findViewById(R.id.edtSMSCode);
        // Picks whichever of two codes differs from the one the server last issued, so this first
        // answer is always wrong.
        code.setText("0000".equals(dispatch.getLastCode()) ? "1111" : "0000");
        edit.smsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("wrong code", () -> host.app.getString(R.string.sms_code_wrong).equals(toast()));
        // Enters the code the server actually issued, which completes the step and lets the card
        // be stored.
        code.setText(dispatch.getLastCode());
        edit.smsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("stored", () -> stored("0005"));
    }

    @Test
    public void listShowsServerCardsOnceAndDeleteMovesTheDefault() throws Exception {
        // Two cards are created on the server before the page opens, so the list the page receives
        // includes them.
        emit("createCreditToken", new JSONObject().put("cardNumber", "4012888888881881"));
        emit("createCreditToken", new JSONObject().put("cardNumber", "4000056655665556"));
        CardFragment page = openCards();
        int before = page.cardAdapter.getCount();
        // another list reply while the page is open replaces the rows instead of adding them
        manager.bus.post(new Gson().fromJson("{code:'1', data:[]}", ListCardResponse.class));
        idle();
        assertEquals(before, page.cardAdapter.getCount());
        assertTrue(before >= 2);
        // the cash row, which has no mask, is labelled
        List<String> labels = new ArrayList<>();
        // Renders each row through the adapter to read the text shown in its mask view.
        for (int i = 0; i < before; i++) {
            labels.add(((TextView) page.cardAdapter.getView(i, null, page.mListViewCard).findViewById(R.id.tvCardMask)).getText().toString());
        }
        assertTrue(labels.toString(), labels.contains(host.app.getString(R.string.cash)));
        CreditCard first = page.cardAdapter.getItem(0);
        // The row to delete is marked default, so deleting it must pass the default to whichever
        // row becomes first.
        first.setDefault(true);
        page.mListViewCard.setItemChecked(0, true);
        // Checking an item starts the list's action mode, which AbsListView keeps in a private
        // field. Reflection fetches it so the delete item can be triggered as a menu tap would.
        ActionMode mode = ReflectionHelpers.getField(page.mListViewCard, "mChoiceActionMode");
        page.onActionItemClicked(mode, mode.getMenu().findItem(R.id.actionDelete));
        idle();
        waitFor("deleted", () -> page.cardAdapter.getCount() == before - 1);
        assertTrue(page.cardAdapter.getItem(0).isDefault());
        String id = page.cardAdapter.getItem(0).getId();
        // Waits for a setCardDefault request naming the new first card, not just any such request.
        waitFor("default sent", () -> dispatch.lastRequest("setCardDefault") != null
                && id.equals(dispatch.lastRequest("setCardDefault").path("cardId").asText()));
    }

    @Test
    public void walletRowOpensTheInstallationScreen() throws Exception {
        openCards();
        // The wallet row must be on screen, and tapping it must start the installation activity.
        assertEquals(View.VISIBLE, manager.mViewRenreRen.getVisibility());
        click(manager.mViewRenreRen);
        Intent started = nextActivity();
        assertNotNull(started);
        assertEquals(RenreRenInstallationActivity.class.getName(), component(started));
    }
}
