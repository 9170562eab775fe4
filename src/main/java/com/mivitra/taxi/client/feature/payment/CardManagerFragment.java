/*
 * When its view is created, it hides the tabs and sends a "getListCard" request. A
 * ListCardResponse with code "1" records whether cross-zone is on and reads the keys from the
 * response's stripe object. It then rebuilds the pager and sets the RenreRen entry's visibility.
 * Each page is a CardFragment: page 0 is home with publicKey, and page 1 is cross-zone with
 * publicKeyQUp. Tapping the RenreRen entry starts linking. The result comes back through
 * onActivityResult, and on success the token is stored, a card is added and the pager is rebuilt.
 */
package com.mivitra.taxi.client.feature.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renreren.sdk.v2.RenreRenSdk;
import com.renreren.sdk.v2.common.result.RenreRenLinkingResult;
import com.google.gson.JsonObject;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.response.ListCardResponse;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.util.Messages;
import com.squareup.otto.Subscribe;

/**
 * Hosts one card list page, or two pages, home and cross-zone, when the server reports cross-zone,
 * plus an entry for linking RenreRen.
 */
public class CardManagerFragment extends PsgFragment {

    @BindView(R.id.pager)
    public ViewPager mViewPager;
    @BindView(R.id.pagerTabStrip)
    public TabLayout mPagerTabStrip;
    @BindView(R.id.tv_air_pay)
    public TextView mTextViewRenreRen;
    @BindView(R.id.ll_air_pay)
    public View mViewRenreRen;

    /**
     * Set only from a successful ListCardResponse; it fixes the page count through getCount.
     */
    public boolean crossZone = false;
    /**
     * publicKey feeds page 0 and publicKeyQUp feeds page 1. Either one keeps its earlier value
     * when the response lacks it.
     */
    public String publicKey, publicKeyQUp;

    @OnClick(R.id.ll_air_pay)
    public void onRenreRenClick() {
        SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(getActivity());
        String phone = persistentStore.getFullPhone();
        // Every "+" is stripped before the phone is passed to RenreRen.
        if (phone.contains("+")) {
            phone = phone.replace("+", "");
        }
        // The payment method looked up here is the one whose presence updateRenreRenVisibility
        // requires before showing this entry.
        RenreRenSdk.linkToRenreRen(this, persistentStore.getPaymentMethods("renreren").getRenrerenAppId(), phone);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pager_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tabs stay hidden until setupViewPager finds two pages.
        mPagerTabStrip.setVisibility(View.GONE);
        setActionBarTitle(R.string.menu_card_manager);
        // The pager has no adapter until the response to this request arrives.
        requestCardList();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetListCardResponse(ListCardResponse response) {
        // Each CardFragment page also handles this response and reloads its own list.
        if ("1".equals(response.getCode())) {
            crossZone = response.isCrossZone();
            JsonObject jsonStripe = response.getStripe();
            // A missing or JSON-null stripe object leaves both keys unchanged.
            if (jsonStripe != null && !jsonStripe.isJsonNull()) {
                if (jsonStripe.has("publicKey")) {
                    publicKey = jsonStripe.get("publicKey").getAsString();
                }
                if (jsonStripe.has("publicKeyQUp")) {
                    publicKeyQUp = jsonStripe.get("publicKeyQUp").getAsString();
                }
            }
            setupViewPager();
            updateRenreRenVisibility();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the RenreRen parser, whatever its request code.
        onRenreRenLinkingResult(RenreRenSdk.parseLinkingResult(requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onRenreRenLinkingResult(RenreRenLinkingResult result) {
        if (result.isSuccess()) {
            mViewRenreRen.setVisibility(View.GONE);
            FragmentActivity activity = getActivity();
            SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(activity);
            // Stored as the user's RenreRen token, which hides the link entry on later loads, and
            // also as a card of type 11.
            persistentStore.addRenreRenToken(persistentStore.getUserId(), result.getLinkingToken());
            CreditCard creditCard = new CreditCard();
            creditCard.setCardType("renreren");
            creditCard.setType(11);
            creditCard.setLocalToken(result.getLinkingToken());
            persistentStore.addCreditCard(creditCard);
            setupViewPager();
            Messages.showMessage(activity, R.string.link_to_air_pay_success);
        } else {
            if (result.getErrorCode() != 5) {
                Messages.showMessage(getActivity(), R.string.link_to_air_pay_fail);
            }
        }
    }

    private void requestCardList() {
        RequestEvent requestEvent = new RequestEvent("getListCard");
        requestEvent.setMode(2);
        sendRequest(requestEvent);
    }

    private void setupViewPager() {
        CardFragmentPagerAdapter pagerAdapter = new CardFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // Old listeners are removed first so that repeated calls, one per response and one per
        // successful link, do not stack tab and page listeners.
        mPagerTabStrip.clearOnTabSelectedListeners();
        mViewPager.clearOnPageChangeListeners();
        // Builds one tab per page, using getPageTitle for the labels.
        mPagerTabStrip.setupWithViewPager(mViewPager);
        mPagerTabStrip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // when tab selected, change viewpager's item selected
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        // The tabs are only ever shown here, never hidden again, once two pages exist.
        if (pagerAdapter.getCount() >= 2) {
            mPagerTabStrip.setVisibility(View.VISIBLE);
        }
        // Keeps the selected tab in step when the user swipes between pages.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));
        mViewPager.setCurrentItem(0);
    }

    public class CardFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Maps each position to the tag of the fragment returned for it, so findFragmentAt can
         * look the fragment up again.
         */
        public SparseArray<String> fragmentTags;
        public FragmentManager fragmentManager;

        public CardFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            fragmentTags = new SparseArray<>();
        }

        @Override
        public int getCount() {
            // Read on each call, so a later change to crossZone takes effect when the adapter is
            // next queried.
            return crossZone ? 2 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            // For example, with crossZone true, position 0 yields a home page with publicKey and
            // position 1 yields a cross-zone page with publicKeyQUp.
            boolean isCrossZone = position == 1;
            // The outer instance's field must be named in full because the local variable hides
            // it.
            String publicKey = isCrossZone ? publicKeyQUp : CardManagerFragment.this.publicKey;
            return CardFragment.newInstance(isCrossZone, publicKey);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.card_home);
                case 1:
                    return getString(R.string.affiliation);
            }
            // Any other position falls back to the home title.
            return getString(R.string.card_home);
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held by the manager for this position,
            // or else one built by getItem.
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                String tag = ((Fragment) object).getTag();
                fragmentTags.put(position, tag);
            }
            return object;
        }

        public Fragment findFragmentAt(int index) {
            String tag = fragmentTags.get(index);
            // Positions that were never instantiated have no tag and give null.
            if (TextUtils.isEmpty(tag)) {
                return null;
            }
            return fragmentManager.findFragmentByTag(tag);
        }
    }

    private void updateRenreRenVisibility() {
        SqlPersistentStore persistentStore = SqlPersistentStore.getInstance(getActivity());
        PaymentMethod paymentMethod = persistentStore.getPaymentMethods("renreren");
        String renreRenToken = persistentStore.getRenreRenToken(persistentStore.getUserId());
        // Shown only when an "renreren" payment method exists and no RenreRen token is stored for the
        // user.
        mViewRenreRen.setVisibility(paymentMethod != null && TextUtils.isEmpty(renreRenToken) ? View.VISIBLE : View.GONE);
    }
}
