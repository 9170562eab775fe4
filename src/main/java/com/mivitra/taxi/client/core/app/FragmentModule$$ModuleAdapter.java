/*
 * Tells Dagger 1 which fragments and one view may be member-injected from FragmentModule. Without
 * a getBindings override it adds no provider bindings of its own. Because newModule is overridden,
 * Dagger can create the FragmentModule itself through its no-argument constructor instead of
 * needing the caller to pass one in.
 */
package com.mivitra.taxi.client.core.app;

import dagger.internal.ModuleAdapter;

public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
  /**
   * Twelve member-injection keys; VehicleHorizontalScrollView is a view class listed alongside the
   * fragments.
   */
  public static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.intro.IntroFragment", "members/com.mivitra.taxi.client.feature.mybook.MyBookFragment", "members/com.mivitra.taxi.client.feature.location.SearchLocationFragment", "members/com.mivitra.taxi.client.feature.trip.NewBookFragment", "members/com.mivitra.taxi.client.feature.about.AboutFragment", "members/com.mivitra.taxi.client.feature.refer.ReferFragment", "members/com.mivitra.taxi.client.feature.profile.ProfileFragment", "members/com.mivitra.taxi.client.feature.receipt.ReceiptFragment", "members/com.mivitra.taxi.client.feature.payment.CardFragment", "members/com.mivitra.taxi.client.feature.payment.CardManagerFragment", "members/com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView", "members/com.mivitra.taxi.client.feature.promo.PromoFragment", };
  public static final Class<?>[] STATIC_INJECTIONS = { };
  public static final Class<?>[] INCLUDES = { };

  public FragmentModule$$ModuleAdapter() {
    super(FragmentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public FragmentModule newModule() {
    // Called by Dagger when the graph needs a FragmentModule that no caller supplied.
    return new FragmentModule();
  }
}
