/*
 * Screen that lists the user's promotions and lets them add a code. When the view is created it
 * attaches a PromoAdapter and posts a listPromos request. The reply arrives as a ListPromoResponse
 * event and fills the list. The add button opens a confirm dialog, and Apply sends a
 * checkPromotion request behind a progress indicator. The PromoResponse event then closes the
 * indicator and either shows the error or adds the new promo. Both replies come in through Otto
 * @Subscribe handlers.
 */
package com.mivitra.taxi.client.feature.promo;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.model.Promo;
import com.mivitra.taxi.client.core.model.response.ListPromoResponse;
import com.mivitra.taxi.client.core.model.response.PromoResponse;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONObject;

public class PromoFragment extends PsgFragment {

	@BindView(R.id.lvPromo) public ListView mPromoList;

	public PromoAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.promo_fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setActionBarTitle(R.string.menu_promo);

		// The adapter exists before the request is sent, so the response handlers always have a
		// list to fill.
		adapter = new PromoAdapter(getActivity());
		mPromoList.setAdapter(adapter);
		requestPromoList();

		setupAds();
	}

	private void requestPromoList() {
		sendRequest(new RequestEvent("listPromos"));
	}

	@Subscribe
	public void onListPromoResponse(ListPromoResponse response) {
		// A null or empty list leaves the adapter unchanged. Items are appended to whatever is
		// already shown, not swapped in.
		List<Promo> promoList = response.getList();
		if (promoList != null && !promoList.isEmpty()) {
			adapter.addAll(promoList);
		}
	}

	@Subscribe
	public void onPromoResponse(PromoResponse response) {
		// Closes the progress indicator opened by requestPromoCheck, whatever the outcome.
		Messages.closeMessage();

		// Any return code other than 1 shows the response's message code as a toast and changes
		// nothing in the list.
		if (response.getReturnCode() != 1) {
			Messages.showToast(getActivity(), response.getMessageCode(), false);
		} else {
			// When rows are already shown, Gson parses the response body into a Promo and appends
			// it. When the list is empty, the full list is requested again instead.
			if (!adapter.isEmpty()) {
				Gson gson = new Gson();
				Promo promoCode = gson.fromJson(response.getResponse().toString(), Promo.class);
				adapter.add(promoCode);
				adapter.notifyDataSetChanged();
			} else {
				requestPromoList();
			}
		}
	}

	@OnClick(R.id.btnAddPromo)
	public void onAddPromoClick() {
		final Activity activity = getActivity();

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_promo, null, false);

		EditText edtCode = view.findViewById(R.id.edtPromo);
		ImageView btnClearCode = view.findViewById(R.id.imvClearCode);
		// The clear icon empties the code field.
		btnClearCode.setOnClickListener(v -> edtCode.setText(""));

		Messages.showMessageConfirm(activity, view, R.string.cancel, R.string.apply, () -> {
			// The code is trimmed, and requestPromoCheck ignores an empty string. Confirming a
			// blank or whitespace-only field sends no request and shows no progress.
			String code = edtCode.getText().toString().trim();
			requestPromoCheck(code);
		});
	}

	private void requestPromoCheck(String code) {
		if (!TextUtils.isEmpty(code)) {
			Messages.showProgress(getActivity());
			JSONObject jsonObject = ServiceUtils.getJSONPromotionCode(code);
			sendRequest(new RequestEvent(jsonObject, "checkPromotion"));
		}
	}
}
