/*
 * List adapter for choosing one payment card from a list of CreditCard items, with a single row
 * marked as selected. getView reuses row holders and fills each row's label, icon and masked
 * number according to the card type. It also binds the client-id and charge-code inputs so that
 * edits are written back into that row's CreditCard. These inputs are shown only on the selected
 * row, and only for types 1, 3 and 5. setSelectedIndex moves the selection and redraws the list,
 * and getItem() returns the card at the selected index.
 */
package com.mivitra.taxi.client.feature.trip;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.user.CreditCard;

import java.util.Locale;

public class SelectionCardAdapter extends ArrayAdapter<CreditCard> {

	public Context context;
	/**
	 * Starts at 0, so the first card is selected by default; neither getItem() nor
	 * setSelectedIndex checks this value against the list size.
	 */
	public int selectedIndex = 0;

	public SelectionCardAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0);
		this.context = context;
	}

	/**
	 * On an empty adapter, or when selectedIndex is past the end, ArrayAdapter throws
	 * IndexOutOfBoundsException here.
	 */
	public CreditCard getItem() {
		return super.getItem(selectedIndex);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		final ViewHolder holder;
		View row = convertView;

		if (convertView == null) {
			holder = new ViewHolder();
			// The context must be an Activity; any other context fails this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.card_selection_item, parent, false);

			holder.defaultCheck = (RadioButton) row.findViewById(R.id.cbDefault);
			holder.cardHolder = (TextView) row.findViewById(R.id.tvCardHolder);
			holder.cardNumber = (TextView) row.findViewById(R.id.tvCardNumber);
			holder.cardImage = (ImageView) row.findViewById(R.id.imCardImage);
			holder.clientEdit = (EditText) row.findViewById(R.id.edtClient);
			holder.chargeEdit = (EditText) row.findViewById(R.id.edtCharge);
			holder.clientContainer = row.findViewById(R.id.containClient);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CreditCard card = getItem(position);
		// Locale.US keeps the lower-casing from depending on the device locale, so types such as
		// "VISA" still match the lower-case cases below.
		String cardType = card.getCardType().toLowerCase(Locale.US);
		int drawableId = getCardIcon(cardType);

		// The old watchers are removed before setText. On a recycled row they would otherwise fire
		// with this card's text and overwrite the previous card's client id and charge code.
		holder.clientEdit.removeTextChangedListener(holder.clientWatcher);
		holder.chargeEdit.removeTextChangedListener(holder.chargeWatcher);
		holder.clientEdit.setText(card.getClientId());
		holder.chargeEdit.setText(card.getChargeCode());
		// The watcher captures this position's card, so typing updates that CreditCard directly.
		holder.clientWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				card.setClientId(s.toString());
			}
		};
		holder.clientEdit.addTextChangedListener(holder.clientWatcher);

		holder.chargeWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				card.setChargeCode(s.toString());
			}
		};
		holder.chargeEdit.addTextChangedListener(holder.chargeWatcher);

		Drawable d = ContextCompat.getDrawable(context, drawableId);
		int paymentType;
		// For example, "FleetCard" becomes "fleetcard" and maps to 2, which shows the fleet-card
		// label. "visa" matches no case and maps to -1, so the label comes from card.getType()
		// instead.
		switch (cardType) {
			case "fleetcard":
				paymentType = 2;
				break;
			case "prepaid":
				paymentType = 3;
				break;
			case "cash":
				paymentType = 0;
				break;
			case "directbilling":
				paymentType = 1;
				break;
			default:
				paymentType = -1;
				break;
		}
		switch (paymentType) {
			case 0: // cash
				holder.cardHolder.setText(R.string.cash);
				break;
			case 1: // direct billing
				holder.cardHolder.setText(R.string.direct_billing);
				break;
			case 2:
				holder.cardHolder.setText(R.string.fleet_card);
				break;
			case 3:
				holder.cardHolder.setText(R.string.corp_pre_paid);
				break;

			default:
				// Here the numeric type picks the label: 0 personal, 1 corporate, 11 air pay. Any
				// other value leaves the label empty.
				switch (card.getType()) {
					case 0:
						holder.cardHolder.setText(R.string.personal_card);
						break;
					case 1:
						holder.cardHolder.setText(R.string.corporate_card);
						break;
					case 11:
						holder.cardHolder.setText(R.string.air_pay);
						break;
					default:
						holder.cardHolder.setText("");
						break;
				}

				break;
		}

		holder.cardImage.setImageDrawable(d);
		if (!TextUtils.isEmpty(card.getCardMask())) {
			String number = card.getCardMask();
			// For type 1 only, a mask longer than 4 characters is shortened to the holder name and
			// the last four digits. For example, holder "Corp" with mask "************4242" shows
			// "Corp *4242", while a 4-character mask is shown as it is.
			if (card.getType() == 1 && number.length() > 4) {
				number = String.format(Locale.US, "%s *%s", card.getCardHolder(), number.substring(number.length() - 4, number.length()));
			}
			holder.cardNumber.setVisibility(View.VISIBLE);
			holder.cardNumber.setText(number);
		} else {
			holder.cardNumber.setVisibility(View.GONE);
		}

		if (selectedIndex == position) {
			//show the client and charge code inputs for these card types
			switch (card.getType()) {
				// Type 1 falls through to 3 and 5, so all three show the client and charge-code
				// inputs.
				case 1:
					//corp
				case 3:
				case 5:
					holder.clientContainer.setVisibility(View.VISIBLE);
					break;

				default:
					holder.clientContainer.setVisibility(View.GONE);
					break;
			}
			holder.defaultCheck.setChecked(true);
		} else {
			holder.clientContainer.setVisibility(View.GONE);
			holder.defaultCheck.setChecked(false);
		}

		return row;
	}

	/**
	 * notifyDataSetChanged redraws every row, so the previously selected row unchecks its radio
	 * button and hides its inputs.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	public final class ViewHolder {
		public EditText chargeEdit;
		public EditText clientEdit;
		public TextView cardHolder;
		public TextView cardNumber;
		public ImageView cardImage;
		public RadioButton defaultCheck;
		public View clientContainer;
		public TextWatcher clientWatcher;
		public TextWatcher chargeWatcher;

		private ViewHolder() {
		}
	}

	/**
	 * The icon of a card type given in lower case, shared by the card lists.
	 */
	public static int getCardIcon(String cardType) {
		int drawableId;
		switch (cardType) {
			case "fleetcard":
				drawableId = R.drawable.ic_fleet_card;
				break;
			case "prepaid":
				drawableId = R.drawable.ic_pre_paid;
				break;
			case "visa":
				drawableId = R.drawable.ic_visa;
				break;
			case "jcb":
				drawableId = R.drawable.ic_jcb;
				break;
			case "discover":
				drawableId = R.drawable.ic_discover;
				break;
			case "mastercard":
				drawableId = R.drawable.ic_mastercard;
				break;
			case "american express":
				drawableId = R.drawable.ic_amex;
				break;
			case "cash":
				drawableId = R.drawable.ic_cash;
				break;
			case "renreren":
				drawableId = R.drawable.ic_renreren;
				break;
			case "directbilling":
				drawableId = R.drawable.ic_direct;
				break;
			default:
				drawableId = R.drawable.ic_visa;
				break;
		}
		return drawableId;
	}
}
