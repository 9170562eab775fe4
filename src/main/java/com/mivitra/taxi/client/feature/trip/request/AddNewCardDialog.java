/*
 * Builds a dialog listing the stored credit cards, of the normal or cross kind chosen by the cross
 * flag, with the default card preselected. Tapping a row moves the selection. Confirming hands the
 * chosen card to the parent NewBookFragment, saves it as the default in the local store and passes
 * its id to callSocketSetDefaultCard. The add-card link opens CardEditActivity and closes the
 * dialog, which needs this class's show() to have stored the dialog first.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.SelectionCardAdapter;

import java.util.List;

public class AddNewCardDialog extends AlertDialog.Builder {
    

    public Context context;
    @BindView(R.id.lvCards)
    public ListView lvCards;
    @BindView(R.id.tvAddNewCard)
    public View tvAddNewCard;

    public boolean cross;
    public String publicKey;
    /**
     * Set only by show(); onAddCardClick cancels the dialog through it.
     */
    public AlertDialog dialog;

    public AddNewCardDialog(NewBookFragment parent, boolean cross, String publicKey) {
        super(parent.getActivity(), R.style.AppCompat_AlertDialog);
        this.context = parent.getContext();
        this.cross = cross;
        this.publicKey = publicKey;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_card_management, null, false);
        // Binding must come before the adapter setup below, because lvCards and tvAddNewCard stay
        // null until it runs.
        ButterKnife.bind(this, layout);
        setView(layout);
        SqlPersistentStore database = SqlPersistentStore.getInstance(context);
        List<CreditCard> cards = database.getCreditCards(cross);
        final SelectionCardAdapter adapter = new SelectionCardAdapter(context);
        int defaultIndex = 0;
        CreditCard defaultCard = database.getCreditCardDefault(cross);
        if (defaultCard != null && cards != null) {
            // indexOf gives -1 when the default card is not in the list by CreditCard equality,
            // and max turns that into 0. A default at position 2 selects row 2, and a missing
            // default selects row 0.
            defaultIndex = Math.max(cards.indexOf(defaultCard), 0);
        }
        // getCreditCards gives null when no card is stored; the list then stays empty.
        if (cards != null) {
            adapter.addAll(cards);
        }
        adapter.setSelectedIndex(defaultIndex);
        lvCards.setAdapter(adapter);
        lvCards.setOnItemClickListener((parent1, view, position, id) -> adapter.setSelectedIndex(position));

        setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            // With no cards there is nothing to choose, so confirming just closes the dialog.
            if (adapter.isEmpty()) {
                return;
            }
            CreditCard card = adapter.getItem();
            parent.setSelectedCard(card);
            // The cross flag picks which token and which default store are updated, matching the
            // list loaded above.
            if (!cross) {
                database.updateCreditCardDefault(card.getLocalToken());
            }
            else {
                database.updateCreditCardDefaultCross(card.getCrossToken());
            }
            parent.callSocketSetDefaultCard(card.getId());
        });

        setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.cancel());
        // The add-card link shows only when the store reports credit-card booking as required.
        if (!database.isRequireCreditCardBooking()) {
            tvAddNewCard.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.tvAddNewCard)
    public void onAddCardClick() {
        context.startActivity(CardEditActivity.getIntent(context, cross, publicKey));
        // dialog is null unless this builder's show() ran, so this click works only on a dialog
        // opened that way.
        dialog.cancel();
    }

    @Override
    public AlertDialog show() {
        dialog = super.show();
        if (dialog.getWindow() != null) {
            // AlertDialog can set these flags, which stop the window from taking focus and the
            // soft keyboard from showing; clearing them lets text input work.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        }
        return dialog;
    }

}
