/*
 * Builds the dialog the booking screen uses to pick one promotion and apply it. The constructor
 * inflates promo_dialog, fills a PromoSelectionAdapter and preselects the first item. Tapping a
 * row moves the selection, Apply passes the selected Promo to NewBookFragment.callSocketPromo, and
 * the add-promo view calls showAddPromo on that fragment. isShowing can report true only after
 * this class's show() has stored the created AlertDialog. add, addAll and setDefaults let the
 * fragment change the list while the dialog exists.
 */
package com.mivitra.taxi.client.feature.promo;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Promo;
import com.mivitra.taxi.client.core.model.response.ListPromoResponse;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;

import java.util.List;

public class PromoDialog extends AlertDialog.Builder {

	public AlertDialog dialog;
	public PromoSelectionAdapter adapter;
	public NewBookFragment fragment;

	public PromoDialog(@NonNull NewBookFragment fragment,
					   ListPromoResponse listPromoResponse,
					   String currencyISO) {
		super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
		FragmentActivity activity = fragment.getActivity();
		View view = LayoutInflater.from(activity).inflate(R.layout.promo_dialog, null, false);
		setView(view);
		// Attaches onAddPromoClick to tvAddPromo through PromoDialog_ViewBinding. The handler
		// reads fragment only when clicked, so assigning fragment on the next line is early
		// enough.
		ButterKnife.bind(this, view);
		this.fragment = fragment;

		ListView lvPromo = ButterKnife.findById(view, R.id.lvPromo);
		adapter = new PromoSelectionAdapter(activity, currencyISO);

		List<Promo> promoList = listPromoResponse.getList();
		if (promoList != null && !promoList.isEmpty()) {
			adapter.addAll(promoList);
			// Preselecting index 0 gives Apply something to send. With a null or empty list,
			// selectedPosition stays -1 and Apply sends nothing.
			adapter.selectPosition(0);
		}

		lvPromo.setAdapter(adapter);
		lvPromo.setOnItemClickListener((parent, view1, position, l) -> adapter.selectPosition(position));

		setPositiveButton(R.string.apply, (dialog, which) -> {
			// The no-argument getItem returns the selected promo, or null when the selection is
			// -1.
			Promo promo = adapter.getItem();
			if (promo != null) {
				fragment.callSocketPromo(promo);
			}
		});
		setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
	}

	@Override
	public AlertDialog show() {
		dialog = super.show();
		return dialog;
	}

	@OnClick(R.id.tvAddPromo)
	public void onAddPromoClick() {
		fragment.showAddPromo();
	}

	/**
	 * Null is ignored. The selected index is not changed, so an added promo appears unselected.
	 */
	public void add(Promo promo) {
		if (promo != null) {
			adapter.add(promo);
		}
	}

	public void addAll(List<Promo> promoList) {
		if (promoList != null && !promoList.isEmpty()) {
			adapter.addAll(promoList);
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Builds a Promo that holds only the code and looks up its position. ArrayAdapter.getPosition
	 * matches through Promo.equals. When nothing matches it returns -1, which clears the
	 * selection.
	 */
	public void setDefaults(String code) {
		Promo promoCode = new Promo();
		promoCode.setPromoCode(code);
		adapter.selectPosition(adapter.getPosition(promoCode));
	}
}
