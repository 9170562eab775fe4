/*
 * A layout that shows the vehicle choices for a trip request, lets the user pick one, and reports
 * each pick to an outer Listener. setVehicleNears chooses between two arrangements. In group mode
 * (Constants.TAXI_GROUP and not viewMode), a seek bar and label pick the type, and a per-type
 * horizontal scroll view lists the children of multi types. Otherwise radio groups serve multi
 * types and one shared scroll view lists every vehicle. Child widgets call back into selectVehicle
 * or updateSelectedVehicle, which store selectedVehicle and forward it. The view also swaps
 * between the request slider and the confirmation panel and shows a masked card number.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.constant.Constants;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.library.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three child-widget listener interfaces so that scroll views, radio groups and the
 * seek bar all report picks and arrow state back here.
 */
public class RequestView extends LinearLayout
        implements VehicleHorizontalScrollView.Listener, VehicleRadioGroup.Listener, VehSeekBar.Listener {

    public interface Listener {

        void backToHome();

        void onVehicleChanged(String vehicleId, boolean online);
    }

    /**
     * The last list passed to setVehicleNears. findVehicleNear and syncRadioGroups read it, so it
     * must be set before any selection callback arrives.
     */
    public List<VehicleNear> vehicleNears;
    /**
     * Type id of the current pick. In group mode it is reapplied to the seek bar when the list is
     * refreshed, and removeAllView clears it.
     */
    public String selectedVehicle;
    public Listener listener;
    public boolean confirmationView;

    @BindView(R.id.containerVehicleRadio)
    public HorizontalScrollView mContainerVehicleRadio;

    @BindView(R.id.vDivider)
    public View mDividerView;

    @BindView(R.id.containerSlider)
    public LinearLayout mContainerSlider;

    @BindView(R.id.containerConfirmation)
    public LinearLayout mContainerConfirmation;

    @BindView(R.id.vehicleRadioGroup)
    public LinearLayout mVehicleRadioGroup;

    @BindView(R.id.containerVHSV)
    public LinearLayout mContainerVehicleHorizontalScrollView;

    @BindView(R.id.vehicleLabel)
    public VehicleLabel mVehicleLabel;

    @BindView(R.id.vehSeekBar)
    public VehSeekBar mVehSeekBar;

    @BindView(R.id.tvCreditCard)
    public TextView mTextViewCreditCard;

    @BindView(R.id.containPromo)
    public View mContainPromo;

    @BindView(R.id.tvETAFare)
    public View mTVETAFare;

    /**
     * In non-group mode this is the single scroll view holding all vehicles. In group mode it is
     * the per-type scroll view now shown, or null when the chosen type has none. The arrow clicks
     * scroll whichever view it points to.
     */
    public VehicleHorizontalScrollView selectedHorizontalView;
    /**
     * Mode from the last setVehicleNears call; together with Constants.TAXI_GROUP it decides which
     * widgets carry the choices.
     */
    public boolean viewMode;

    public RequestView(Context context) {
        super(context);
    }

    public RequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setConfirmationView(boolean confirmationView) {
        this.confirmationView = confirmationView;
    }

    public boolean isConfirmationView() {
        return confirmationView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before the listener line below, since mVehSeekBar stays null until
        // bind fills it.
        ButterKnife.bind(this);

        mVehSeekBar.setListener(this);
    }

    @Override
    public void onHideNext(boolean isHide) {
        findViewById(R.id.imbNext).setVisibility(isHide ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onShowPre(boolean isShow) {
        findViewById(R.id.imbPre).setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    @OnClick(R.id.imbNext)
    public void onNextClick() {
        if(selectedHorizontalView == null) return;

        // pageScroll moves by one visible width, so each click steps one page of vehicles.
        selectedHorizontalView.pageScroll(View.FOCUS_RIGHT);
    }

    @OnClick(R.id.imbPre)
    public void onPreClick() {
        if(selectedHorizontalView == null) return;

        selectedHorizontalView.pageScroll(View.FOCUS_LEFT);
    }

    @Override
    public void backToHome() {
        if (listener != null) {
            listener.backToHome();
        }
    }

    @Override
    public void onVehicleNearChanged(final String vehicleType, boolean online) {
        selectVehicle(vehicleType, online);
    }

    @Override
    public void onVehicleNearHorizontalChanged(String vehicleType, boolean online) {
        // In group mode a pick inside a type's scroll view is a subtype, so it is only recorded
        // and reported and the shown widgets stay as they are. Otherwise the full selection runs
        // to show the matching radio group.
        if(Constants.TAXI_GROUP && !viewMode) {
            updateSelectedVehicle(vehicleType, online);
        } else {
            selectVehicle(vehicleType, online);
        }
    }

    @Override
    public void onVehicleViewOptionChanged(String vehicleType, boolean online) {
        updateSelectedVehicle(vehicleType, online);
    }

    public void setSelectedCard(int id) {
        mTextViewCreditCard.setText(id);
    }

    /**
     * Keeps only the last four characters after a "***" prefix, so "1234567890" becomes "***7890".
     * Null, empty, or four-character-or-shorter strings are shown unchanged.
     */
    public void setSelectedCard(String selectedCard) {
        String cardText;
        if (!TextUtils.isEmpty(selectedCard) && selectedCard.length() > 4) {
            cardText = "***" + selectedCard.substring(selectedCard.length() - 4, selectedCard.length());
        } else {
            cardText = selectedCard;
        }
        mTextViewCreditCard.setText(cardText);
    }

    /**
     * Drops both selection fields and all dynamic child views. The scroll view container is made
     * visible again because selectVehicle may have hidden it.
     */
    public void removeAllView() {
        selectedVehicle = null;
        selectedHorizontalView = null;
        if (mVehicleRadioGroup != null) {
            mVehicleRadioGroup.removeAllViews();
        }
        if (mContainerVehicleHorizontalScrollView != null) {
            mContainerVehicleHorizontalScrollView.setVisibility(View.VISIBLE);
            mContainerVehicleHorizontalScrollView.removeAllViews();
        }
    }

    public void setVehicleNears(final List<VehicleNear> vehicleNears, boolean viewMode) {
        this.vehicleNears = vehicleNears;
        // Children are cleared on a mode change because the container then holds a different
        // layout, one shared scroll view versus one per multi type. getVehicleHorizontalScrollView
        // casts every child, so the two layouts must not mix.
        if(this.viewMode != viewMode) {
            removeAllView();
        }
        this.viewMode = viewMode;
        // Group mode: the seek bar and label pick the type, per-type scroll views hold the
        // children of multi types, and the stored pick is pushed back to the seek bar after it
        // gets the new list.
        if(Constants.TAXI_GROUP && !viewMode) {
            mVehSeekBar.setVisibility(VISIBLE);
            mVehicleLabel.setVisibility(VISIBLE);
            mContainerVehicleRadio.setVisibility(GONE);

            syncHorizontalViews(vehicleNears);
            mVehicleLabel.setVehicleNears(vehicleNears);
            mVehSeekBar.setVehicleNears(vehicleNears);

            mVehSeekBar.setSelectedVehicle(selectedVehicle);
        } else {
            mVehSeekBar.setVisibility(GONE);
            mVehicleLabel.setVisibility(GONE);
            mContainerVehicleRadio.setVisibility(GONE);

            // Non-group mode: radio groups are synced for multi types, then one scroll view
            // listing every vehicle is reused, or created the first time.
            syncRadioGroups();
            if(selectedHorizontalView == null) {
                selectedHorizontalView = new VehicleHorizontalScrollView(getContext());
                mContainerVehicleHorizontalScrollView.removeAllViews();
                mContainerVehicleHorizontalScrollView.addView(selectedHorizontalView);
            }
            selectedHorizontalView.setListener(this);
            selectedHorizontalView.setVehicleNears(vehicleNears);

            // The next arrow shows only with more than three vehicles and when the scroll view is
            // not already at its end. For example, 5 vehicles at the start show the arrow, while 3
            // vehicles always leave it invisible.
            findViewById(R.id.imbNext).setVisibility(vehicleNears.size() > 3 && !selectedHorizontalView.isHideNext() ? VISIBLE : INVISIBLE);
            selectedHorizontalView.notifyDataSetChanged();
        }
    }

    public void showConfirmationView(boolean isPromotion) {
        setConfirmationView(true);
        // A promotion hides the promo container, and in either case the ETA/fare is shown and the
        // slider panel is swapped for the confirmation panel.
        mContainPromo.setVisibility(isPromotion ? GONE : VISIBLE);
        mTVETAFare.setVisibility(VISIBLE);
        mContainerSlider.setVisibility(GONE);
        mContainerConfirmation.setVisibility(VISIBLE);
    }

    public void showRequestView() {
        setConfirmationView(false);
        // Reverses only the panel swap; the promo and ETA views keep whatever visibility the
        // confirmation set.
        mContainerSlider.setVisibility(VISIBLE);
        mContainerConfirmation.setVisibility(GONE);
    }

    public void setListener(RequestView.Listener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the chosen type at any depth, hides every sub-choice widget, then shows only the
     * one bound to that type. When such a widget exists, the reported pick is that widget's own
     * vehicle id rather than vehicleType. Otherwise vehicleType itself is reported and the
     * sub-choice area and divider are hidden.
     */
    private void selectVehicle(final String vehicleType, boolean online) {
        final VehicleNear vehicleNear = findVehicleNear(vehicleType);
        if(Constants.TAXI_GROUP && !viewMode) {
            // hide all view
            List<VehicleHorizontalScrollView> horizontalScrollViews = getVehicleHorizontalScrollView();
            for (VehicleHorizontalScrollView viewHor : horizontalScrollViews) {
                viewHor.setVisibility(GONE);
            }
            selectedHorizontalView = findHorizontalView(horizontalScrollViews, vehicleNear);
            if (selectedHorizontalView != null) {
                mContainerVehicleHorizontalScrollView.setVisibility(VISIBLE);
                mDividerView.setVisibility(VISIBLE);
                selectedHorizontalView.setVisibility(VISIBLE);
                updateSelectedVehicle(selectedHorizontalView.getVehicleId(), online);
                // vehicleNear is non-null here because findHorizontalView matches nothing for
                // null. The arrows appear only when the type has more than three children: next
                // unless the view is at its end, previous only while the view can scroll back.
                findViewById(R.id.imbNext).setVisibility(vehicleNear.getChild() != null && vehicleNear.getChild().size() > 3 && !selectedHorizontalView.isHideNext() ? VISIBLE : INVISIBLE);
                findViewById(R.id.imbPre).setVisibility(vehicleNear.getChild() != null && vehicleNear.getChild().size() > 3 && selectedHorizontalView.isShowPre() ? VISIBLE : INVISIBLE);
            } else {
                updateSelectedVehicle(vehicleType, online);

                mContainerVehicleHorizontalScrollView.setVisibility(View.GONE);
                mDividerView.setVisibility(View.GONE);

                findViewById(R.id.imbNext).setVisibility(INVISIBLE);
                findViewById(R.id.imbPre).setVisibility(INVISIBLE);
            }
        } else {
            // find vehicle group
            List<VehicleRadioGroup> radioGroupList = getVehicleRadioGroups();
            for (VehicleRadioGroup group : radioGroupList) {
                group.setVisibility(GONE);
            }
            VehicleRadioGroup vehicleRadioGroup = findRadioGroup(radioGroupList, vehicleNear);
            if (vehicleRadioGroup != null) {
                mContainerVehicleRadio.setVisibility(VISIBLE);
                mDividerView.setVisibility(VISIBLE);
                vehicleRadioGroup.setVisibility(VISIBLE);
                updateSelectedVehicle(vehicleRadioGroup.getVehicleId(), online);
            } else {
                updateSelectedVehicle(vehicleType, online);
                mContainerVehicleRadio.setVisibility(View.GONE);
                mDividerView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The single place where selectedVehicle changes and the outer listener is told, so every
     * selection path goes through here.
     */
    private void updateSelectedVehicle(final String vehicleType, boolean online) {
        this.selectedVehicle = vehicleType;
        if (listener != null) {
            listener.onVehicleChanged(selectedVehicle, online);
        }
        Log.e("RequestView", "updateDriverNear - " + vehicleType);
    }

    private List<VehicleHorizontalScrollView> getVehicleHorizontalScrollView() {
        List<VehicleHorizontalScrollView> views = new ArrayList<VehicleHorizontalScrollView>();
        // Casts each child, which relies on the container holding only VehicleHorizontalScrollView
        // instances.
        int count = mContainerVehicleHorizontalScrollView.getChildCount();
        for(int i=0;i<count;i++) {
            views.add((VehicleHorizontalScrollView)mContainerVehicleHorizontalScrollView.getChildAt(i));
        }
        return views;
    }

    private List<VehicleRadioGroup> getVehicleRadioGroups() {
        List<VehicleRadioGroup> views = new ArrayList<VehicleRadioGroup>();
        int count = mVehicleRadioGroup.getChildCount();
        for(int i=0;i<count;i++) {
            views.add((VehicleRadioGroup)mVehicleRadioGroup.getChildAt(i));
        }
        return views;
    }

    private Predicate<VehicleNear> matchesVehicleType(String vehicleType) {
        return vehicleNear -> vehicleNear != null && vehicleNear.getVehicleType().equals(vehicleType);
    }

    /**
     * A non-multi type loses any scroll view it had, and a multi type gets one, created hidden,
     * then rebound to the fresh data. Views are matched by vehicle type, not by position.
     */
    private void syncHorizontalViews(final List<VehicleNear> vehicleNears) {
        List<VehicleHorizontalScrollView> list = getVehicleHorizontalScrollView();

        for (VehicleNear vehicleNear : vehicleNears) {
            VehicleHorizontalScrollView horizontalScrollView = findHorizontalView(list, vehicleNear);

            if (!vehicleNear.isMulti()) {
                if (horizontalScrollView != null) {
                    mContainerVehicleHorizontalScrollView.removeView(horizontalScrollView);
                }
            } else {
                if (horizontalScrollView == null) {
                    horizontalScrollView = new VehicleHorizontalScrollView(getContext());
                    horizontalScrollView.setVisibility(GONE);
                    mContainerVehicleHorizontalScrollView.addView(horizontalScrollView);
                }
                horizontalScrollView.setListener(this);
                horizontalScrollView.setVehicleNear(vehicleNear);
            }
        }
    }

    /**
     * Returns the first view whose bound VehicleNear has the same type as vehicleNear. Returns
     * null when none matches or when vehicleNear is null.
     */
    private VehicleHorizontalScrollView findHorizontalView(final List<VehicleHorizontalScrollView> scrollViews, final VehicleNear vehicleNear) {
        return Iterables.tryFind(scrollViews, new Predicate<VehicleHorizontalScrollView>() {
            @Override
            public boolean apply(VehicleHorizontalScrollView item) {
                return vehicleNear != null && item != null && item.getVehicleNear() != null && item.getVehicleNear().getVehicleType().equals(vehicleNear.getVehicleType());
            }
        }).orNull();
    }

    /**
     * Uses the same add, rebind and remove scheme as syncHorizontalViews, over vehicleNears.
     * Removed groups also drop this view as a listener, and new ones stay hidden until
     * selectVehicle shows one.
     */
    private void syncRadioGroups() {

        List<VehicleRadioGroup> radioGroupList = getVehicleRadioGroups();

        for (VehicleNear vehicleNear : vehicleNears) {

            VehicleRadioGroup vehicleRadioGroup = findRadioGroup(radioGroupList, vehicleNear);

            if (!vehicleNear.isMulti()) {
                if (vehicleRadioGroup != null) {
                    vehicleRadioGroup.removeListener(this);
                    mVehicleRadioGroup.removeView(vehicleRadioGroup);
                }
            } else {
                if (vehicleRadioGroup == null) {
                    vehicleRadioGroup = new VehicleRadioGroup(getContext());
                    vehicleRadioGroup.addListener(this);
                    vehicleRadioGroup.setVisibility(View.GONE);
                    mVehicleRadioGroup.addView(vehicleRadioGroup);
                }
                vehicleRadioGroup.bindVehicleNear(vehicleNear);
            }
        }
    }

    private VehicleRadioGroup findRadioGroup(final List<VehicleRadioGroup> radioGroups, final VehicleNear vehicleNear) {
        return Iterables.tryFind(radioGroups, new Predicate<VehicleRadioGroup>() {
            @Override
            public boolean apply(VehicleRadioGroup item) {
                return vehicleNear != null && item != null && item.getVehicleNear() != null && item.getVehicleNear().getVehicleType().equals(vehicleNear.getVehicleType());
            }
        }).orNull();
    }

    /**
     * Top-level entries are searched before any children, so a type present at both levels
     * resolves to the parent. Among children, the first parent in list order wins, and null is
     * returned when nothing matches.
     */
    private VehicleNear findVehicleNear(String vehicleType) {

        // find in parent
        VehicleNear vehicleNear = Iterables.tryFind(vehicleNears, matchesVehicleType(vehicleType))
                .orNull();
        if (vehicleNear != null) {
            return vehicleNear;
        }

        // find in children
        for (VehicleNear parent : vehicleNears) {
            if (parent.getChild() != null) {
                vehicleNear = Iterables.tryFind(parent.getChild(), matchesVehicleType(vehicleType)).orNull();
                if (vehicleNear != null) {
                    return vehicleNear;
                }
            }
        }

        // not found
        return null;
    }
}
