/*
 * Fragment showing the user's bookings on two tabs, current bookings and reservations, with a
 * MyBookFragment on each page. The pager adapter remembers the tag of every page the pager creates
 * or restores. That lets book updates from the event bus and tab selections reach the live pages
 * through the child fragment manager. The starting tab comes from the TYPE argument, and
 * selectedPosition holds the current tab for newly built pages and for the tab listener.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.squareup.otto.Subscribe;

public class MyBookActivity extends PsgFragment {
    /**
     * Argument key for the tab to open first; 0 is the current-bookings tab.
     */
    public static final String TYPE = "type";

    @BindView(R.id.pager) public ViewPager mViewPager;
    @BindView(R.id.pagerTabStrip) public TabLayout mPagerTabStrip;
    public int selectedPosition;
    public class PagerAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;
        /**
         * Maps page position to fragment tag; a position whose page was never instantiated has no
         * entry.
         */
        public SparseArray<String> fragmentTags;
        public PagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            fragmentTags = new SparseArray<>();
        }
        public Fragment getFragment(int position) {
            String tag = fragmentTags.get(position);
            // Returns null for a page the pager has not built yet, or when the manager no longer
            // holds that tag; callers skip null.
            if (TextUtils.isEmpty(tag)) {
                return null;
            }
            return fragmentManager.findFragmentByTag(tag);
        }
        @Override
        public Fragment getItem(int position) {
            // Called only when the manager has no fragment for this position. Each page gets its
            // own position and the tab that was selected when it was built.
            Fragment f = new MyBookFragment();
            Bundle b = new Bundle();
            b.putInt("MyBookFragment", position);
            b.putInt("mSelectedPosition", selectedPosition);
            f.setArguments(b);
            return f;
        }
        @Override
        public int getCount() {
            // Fixed at two pages: getPageTitle maps 0 to the current tab and any other position to
            // reservations.
            return 2;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.now);
                default:
                    return getString(R.string.my_book_reservation);
            }
        }
        @Override
        public Object instantiateItem(ViewGroup vg, int position) {
            // FragmentPagerAdapter may return a fragment the manager restored instead of calling
            // getItem. Both paths pass through here, so the tag is recorded here.
            Object o = super.instantiateItem(vg, position);
            if (o instanceof Fragment) {
                String tag = ((Fragment)o).getTag();
                fragmentTags.put(position, tag);
            }
            return o;
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.pager_view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Subscribe
    public void onUpdateBook(UpdateBookEvent event) {
        // Each live page gets the updated book and decides for itself what to do with it. Before
        // an adapter is set, the event is ignored.
        PagerAdapter adapter = (PagerAdapter) mViewPager.getAdapter();
        if (adapter != null)
            for (int position = 0; position < adapter.getCount(); position++) {
                MyBookFragment f = (MyBookFragment) adapter.getFragment(position);
                if (f != null) {
                    f.updateBook(event.getBook());
                }
            }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.menu_my_book);
        Bundle bundle = getArguments();
        // getArguments must not be null here, or this line throws; a missing TYPE opens tab 0.
        selectedPosition = bundle.getInt(TYPE, 0);
        initPager();
    }
    private void initPager() {
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from getPageTitle.
        mPagerTabStrip.setupWithViewPager(mViewPager);
        // A tab selection records the position, tells the pages, and moves the pager.
        mPagerTabStrip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                PagerAdapter adapter = (PagerAdapter) mViewPager.getAdapter();
                if (adapter != null) {
                    selectedPosition = tab.getPosition();
                    // Every live page learns the new tab, so the page left behind stops taking
                    // the list replies meant for this one.
                    for (int position = 0; position < adapter.getCount(); position++) {
                        MyBookFragment fragment = (MyBookFragment) adapter.getFragment(position);
                        if (fragment != null) {
                            fragment.setSelectedPosition(selectedPosition);
                        }
                    }
                    mViewPager.setCurrentItem(selectedPosition);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.setAdapter(adapter);
        // Keeps the tab strip in step when the user swipes between pages.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));
        // Opens the tab named by the TYPE argument.
        mViewPager.setCurrentItem(selectedPosition);
    }
}
