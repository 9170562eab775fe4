/*
 * Turns each CreditCard into a card_item row, reusing recycled views. The row's label is chosen in
 * order: card type 11 shows the air_pay string, a "cash" card type shows the cash string, and any
 * other card shows its mask.
 */
package com.mivitra.taxi.client.feature.payment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.feature.trip.SelectionCardAdapter;
import com.squareup.otto.Bus;

import java.util.Locale;

/**
 * Rows of the card list: the card's icon, its mask and a mark on the default card.
 */
public class CardAdapter extends ArrayAdapter<CreditCard> {
    public Bus bus;

    public CardAdapter(Context context, Bus bus) {
        // Resource 0 goes to ArrayAdapter because getView inflates card_item itself.
        super(context, 0);
        this.bus = bus;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_item, parent, false);
        }
        CreditCard card = getItem(position);
        // Lower-casing with Locale.US makes the "cash" match and the icon lookup independent of
        // the device language; a null card type becomes "".
        String cardType = card.getCardType() == null ? "" : card.getCardType().toLowerCase(Locale.US);
        ((ImageView) convertView.findViewById(R.id.imCardIcon)).setImageResource(SelectionCardAdapter.getCardIcon(cardType));
        // cash has no mask: labelled as the booking's card picker labels it
        ((TextView) convertView.findViewById(R.id.tvCardMask)).setText(card.getType() == 11 ? getContext().getString(R.string.air_pay)
                : "cash".equals(cardType) ? getContext().getString(R.string.cash) : card.getCardMask());
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout is the same for
        // default and other cards.
        convertView.findViewById(R.id.imDefaultCard).setVisibility(card.isDefault() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
