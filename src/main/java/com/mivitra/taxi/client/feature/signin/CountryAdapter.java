/*
 * Shows each Country as a country_item row with flag, name and calling code, reusing recycled
 * views.
 */
package com.mivitra.taxi.client.feature.signin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Country;

/**
 * Rows of the sign-in country list: flag, name and calling code.
 */
public class CountryAdapter extends ArrayAdapter<Country> {

	public CountryAdapter(@NonNull Context context) {
		// The layout given to super is the same one getView inflates itself.
		super(context, R.layout.country_item);
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.country_item, parent, false);
		}
		Country country = getItem(position);
		// Country resolves its flag drawable id from the app resources, and the flag view shows it
		// as its background.
		convertView.findViewById(R.id.tvItemFlag).setBackgroundResource(country.getResId(getContext().getResources()));
		((TextView) convertView.findViewById(R.id.tvItemName)).setText(country.getName());
		((TextView) convertView.findViewById(R.id.tvItemCode)).setText(country.getCountryCodeStr());
		return convertView;
	}
}
