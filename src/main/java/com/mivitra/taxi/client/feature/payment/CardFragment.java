/*
 * Shows the stored credit cards for one zone, home or cross-zone, chosen by the crossZone
 * argument. It lets the user add a card or multi-select cards and delete them. loadCards fills the
 * list from SqlPersistentStore. A ListCardResponse on the bus triggers a reload, and CreditCard
 * events on the bus add rows. Deletion takes two steps: the modal selection collects cards in
 * selectedCards, deleteSelectedCards sends one "deleteListCreditToken" request, and
 * onDeleteResponse later removes that same selection from the list and the store. selectedCards
 * must therefore stay intact between the request and its response.
 */
package com.mivitra.taxi.client.feature.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.response.DeleteCardResponse;
import com.mivitra.taxi.client.core.model.response.ListCardResponse;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself receives the list's multi-select action-mode callbacks.
 */
public class CardFragment extends PsgFragment implements AbsListView.MultiChoiceModeListener {

    @BindView(R.id.lvCard)
    public ListView mListViewCard;
    @Inject
    public ActionBar actionBar;
    @BindView(R.id.btn_add_personal_card)
    public Button btnAddPersonalCard;

    public CardAdapter cardAdapter;
    /**
     * Keyed by list position and holding the card found there when it was checked. It is null
     * before a selection starts and after a successful delete.
     */
    public SparseArray<CreditCard> selectedCards;
    /**
     * Chooses which stored cards loadCards reads and which CreditCard events settingCreditCard
     * accepts.
     */
    public boolean crossZone = false;
    /**
     * Passed on to CardEditActivity when the user adds a card.
     */
    public String publicKey;
    public static final String CARD = "card";
    public static final String CROSS_ZONE = "crossZone";
    public static final String PUBLIC_KEY = "publicKey";


    @Override
    public int getLayoutId() {
        return R.layout.card_activity;
    }

    @OnClick(R.id.btn_add_personal_card)
    public void onAddCardClick() {
        startActivity(CardEditActivity.getIntent(getActivity(), crossZone, publicKey));
    }

    /**
     * The two arguments are read back in onViewCreated under the same keys.
     */
    public static CardFragment newInstance(boolean crossZone, String publicKey) {
        CardFragment fragment = new CardFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(CROSS_ZONE, crossZone);
        bundle.putString(PUBLIC_KEY, publicKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            crossZone = getArguments().getBoolean(CROSS_ZONE);
            publicKey = getArguments().getString(PUBLIC_KEY);
        }
        // When saved state exists, it overrides the arguments, because it is read second.
        if (savedInstanceState != null) {
            crossZone = savedInstanceState.getBoolean(CROSS_ZONE);
            publicKey = savedInstanceState.getString(PUBLIC_KEY);
        }
        setHasOptionsMenu(true);
        // The adapter must be set before loadCards, which casts mListViewCard.getAdapter() to
        // CardAdapter.
        cardAdapter = new CardAdapter(getActivity(), bus);
        mListViewCard.setAdapter(cardAdapter);
        // In modal multi-choice mode a long press starts the action mode, and each check change
        // reaches onItemCheckedStateChanged.
        mListViewCard.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListViewCard.setMultiChoiceModeListener(this);
        loadCards();
        setupAds();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(CROSS_ZONE, crossZone);
        outState.putString(PUBLIC_KEY, publicKey);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetListCardResponse(ListCardResponse response) {
        // Only code "1" reloads; loadCards replaces the rows with the stored cards.
        if ("1".equals(response.getCode())) {
            loadCards();
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                          boolean checked) {
        // Created lazily because onCreateActionMode resets it to null.
        if (selectedCards == null) {
            selectedCards = new SparseArray<>();
        }
        // For example, checking positions 0 and 2 stores two entries keyed 0 and 2; unchecking 0
        // then removes only key 0.
        CreditCard creditCard = (CreditCard) mListViewCard.getAdapter().getItem(position);
        if (checked) {
            selectedCards.put(position, creditCard);
        } else selectedCards.remove(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.action_delete, menu);
        // Each selection mode starts with no cards checked.
        selectedCards = null;
        // Hidden while the selection bar is shown; onDestroyActionMode shows it again.
        actionBar.hide();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False means the menu needs no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionDelete:
                // This only sends the request. Finishing the mode next does not clear
                // selectedCards, because onDestroyActionMode only shows the action bar, so the
                // selection is still there when onDeleteResponse arrives.
                deleteSelectedCards();
                mode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionBar.show();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDeleteResponse(DeleteCardResponse response) {
        // The progress shown by deleteSelectedCards is closed whatever the outcome.
        Messages.closeMessage();
        // On any code other than 200, nothing is removed and selectedCards is kept until the next
        // action mode resets it.
        if (response.getReturnCode() != 200) {
            Messages.showToast(getActivity(), R.string.error_connection, false);
        } else {
            if (selectedCards == null || selectedCards.size() == 0) {
                //wrong, not selected any card
                return;
            }
            int count = selectedCards.size();
            CardAdapter adapter;
            for (int i = 0; i < count; i++) {
                adapter = (CardAdapter) mListViewCard.getAdapter();
                CreditCard creditCard = selectedCards.valueAt(i);
                adapter.remove(creditCard);
                adapter.notifyDataSetChanged();
                // When the removed card was the default and rows remain, the row now at index 0
                // becomes the default. Its local token goes to the store delete, it is flagged
                // default, and a setCardDefault request is sent. For example, deleting default A
                // from [A, B] makes B the default.
                if (!adapter.isEmpty() && creditCard.isDefault()) {
                    //delete card and update new default card
                    SqlPersistentStore.getInstance(getActivity()).deleteCreditCard(creditCard, ((CreditCard) adapter.getItem(0)).getLocalToken());
                    ((CreditCard) adapter.getItem(0)).setDefault(true);
                    callSocketSetDefaultCard(((CreditCard) adapter.getItem(0)).getId());
                } else {
                    SqlPersistentStore.getInstance(getActivity()).deleteCreditCard(creditCard, null);
                }
                // settingCreditCard has no case for action 2, so when it gets this post it only
                // refreshes the list.
                creditCard.setAction(2);
                bus.post(creditCard);
            }
            // Cleared so that a repeated response cannot delete the same cards again.
            selectedCards = null;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void settingCreditCard(CreditCard creditCard) {
        // Drops cards of the other zone, since a home page and a cross-zone page can both be
        // subscribed.
        if (crossZone == creditCard.isCrossZone()) {
            CardAdapter cardAdapter = (CardAdapter) mListViewCard.getAdapter();
            if (cardAdapter != null) {
                switch (creditCard.getAction()) {
                    case 0: // add
                        cardAdapter.add(creditCard);
                        break;
                    case 3: // updated
                        // An updated card is added only to an empty list; CardEditActivity has
                        // already told the server the new default.
                        if (cardAdapter.isEmpty()) {
                            cardAdapter.add(creditCard);
                        }
                        break;
                }
                // Runs for every action of a matching card, including actions the switch ignores.
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadCards() {
        FragmentActivity activity = getActivity();
        // Returns when the fragment is detached, because the store needs a context.
        if (activity == null) {
            return;
        }
        List<CreditCard> creditCards = SqlPersistentStore.getInstance(activity).getCreditCards(crossZone);
        // A null result leaves the adapter untouched.
        if (creditCards != null) {
            CardAdapter adapter = (CardAdapter) mListViewCard.getAdapter();
            adapter.clear();
            adapter.addAll(creditCards);
            adapter.notifyDataSetChanged();
        }
        boolean isRequireCC = SqlPersistentStore.getInstance(activity).isRequireCreditCardBooking();
        // The button is only ever made visible here, never hidden, so its starting state comes
        // from the layout.
        if (isRequireCC || crossZone) {
            btnAddPersonalCard.setVisibility(View.VISIBLE);
        }
    }

    private void deleteSelectedCards() {
        if (selectedCards == null || selectedCards.size() == 0) {
            //wrong, not selected any card
            return;
        }
        FragmentActivity context = getActivity();
        PaymentMethod paymentMethod = SqlPersistentStore.getInstance(context).getPaymentMethods("credit");
        // Used when no "credit" payment method is stored.
        String gateway = "Braintree";
        if (paymentMethod != null) {
            gateway = paymentMethod.getGateway();
        }
        JSONArray crossTokens = new JSONArray();
        int count = selectedCards.size();
        for (int i = 0; i < count; i++) {
            CreditCard creditCard = selectedCards.valueAt(i);
            JSONObject jsonObject = new JSONObject();
            // A JSONException skips only that card; the other cards are still sent.
            try {
                jsonObject.put("gateway", gateway);
                jsonObject.put("localToken", creditCard.getLocalToken());
                jsonObject.put("crossToken", creditCard.getCrossToken());
                crossTokens.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stays on screen until onDeleteResponse closes it.
        Messages.showProgress(context);
        JSONObject jData = ServiceUtils.getJSONDeleteCard(crossTokens);
        sendRequest(new RequestEvent(jData, "deleteListCreditToken"));
    }

    private void callSocketSetDefaultCard(String cardId) {
        // A null or empty id sends nothing.
        if (!TextUtils.isEmpty(cardId)) {
            JSONObject jData = new JSONObject();
            try {
                jData.put("cardId", cardId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestEvent requestEvent = new RequestEvent(jData, "setCardDefault");
            requestEvent.setMode(2);
            sendRequest(requestEvent);
        }
    }
}
