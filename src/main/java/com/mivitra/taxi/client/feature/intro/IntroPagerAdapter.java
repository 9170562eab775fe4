package com.mivitra.taxi.client.feature.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The seven intro pages; page i is an IntroFragment with its index under the key "IntroFragment".
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

	public IntroPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		IntroFragment fragment = new IntroFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("IntroFragment", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return 7;
	}
}
