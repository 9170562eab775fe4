/*
 * Connects SearchLocationFragment's view fields and handlers to the views under a given root, and
 * undoes the connection in unbind. Each clickable view is found once, cast, stored on the
 * fragment, and also kept in a field here so its listener can be removed later. Row clicks reach
 * onItemClick with only the position. The other clicks go through DebouncingOnClickListener, which
 * ignores a repeat click arriving in quick succession.
 */
package com.mivitra.taxi.client.feature.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class SearchLocationFragment_ViewBinding implements Unbinder {
  public SearchLocationFragment target;

  /**
   * These view references exist only so unbind can detach their listeners.
   */
  public View lvLocationView;
  public View btnRemoveAddressView;
  public View tvAddressFrequentSavedView;
  public View tvAddressHomeSavedView;
  public View imvHomeSavedView;
  public View imvFrequentSavedView;

  @UiThread
  public SearchLocationFragment_ViewBinding(final SearchLocationFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.lvLocation, "field 'mListViewLocation' and method 'onItemClick'");
    target.mListViewLocation = Utils.castView(view, R.id.lvLocation, "field 'mListViewLocation'", ListView.class);
    lvLocationView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is passed on; the fragment reads the item from whichever adapter the
        // list holds at tap time.
        target.onItemClick(p2);
      }
    });
    target.llHomeAddress = Utils.findRequiredViewAsType(source, R.id.llHomeAddress, "field 'llHomeAddress'", LinearLayout.class);
    target.tvHistory = Utils.findRequiredViewAsType(source, R.id.tvHistory, "field 'tvHistory'", TextView.class);
    // btnRemoveAddress names both a field and a method on the fragment. The field receives the
    // Button and the listener calls the method.
    view = Utils.findRequiredView(source, R.id.btn_remove_address, "field 'btnRemoveAddress' and method 'btnRemoveAddress'");
    target.btnRemoveAddress = Utils.castView(view, R.id.btn_remove_address, "field 'btnRemoveAddress'", Button.class);
    btnRemoveAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRemoveAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAddressFrequentSaved, "field 'tvAddressFrequentSaved' and method 'onAddressFrequentClick'");
    target.tvAddressFrequentSaved = Utils.castView(view, R.id.tvAddressFrequentSaved, "field 'tvAddressFrequentSaved'", TextView.class);
    tvAddressFrequentSavedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressFrequentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAddressHomeSaved, "field 'tvAddressHomeSaved' and method 'onAddressHomeClick'");
    target.tvAddressHomeSaved = Utils.castView(view, R.id.tvAddressHomeSaved, "field 'tvAddressHomeSaved'", TextView.class);
    tvAddressHomeSavedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressHomeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvHomeSaved, "field 'imvHomeSaved' and method 'onEditHomeAddress'");
    target.imvHomeSaved = Utils.castView(view, R.id.imvHomeSaved, "field 'imvHomeSaved'", ImageView.class);
    imvHomeSavedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditHomeAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvFrequentSaved, "field 'imvFrequentSaved' and method 'onEditFrequentAddress'");
    target.imvFrequentSaved = Utils.castView(view, R.id.imvFrequentSaved, "field 'imvFrequentSaved'", ImageView.class);
    imvFrequentSavedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditFrequentAddress();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLocationFragment target = this.target;
    // unbind may run once; afterwards target is null and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the fragment's view fields, so any fragment code that touches these views after
    // unbind finds null.
    target.mListViewLocation = null;
    target.llHomeAddress = null;
    target.tvHistory = null;
    target.btnRemoveAddress = null;
    target.tvAddressFrequentSaved = null;
    target.tvAddressHomeSaved = null;
    target.imvHomeSaved = null;
    target.imvFrequentSaved = null;

    ((AdapterView<?>) lvLocationView).setOnItemClickListener(null);
    lvLocationView = null;
    // Each listener is detached before its view reference is dropped, so the views keep no handler
    // that points at the fragment.
    btnRemoveAddressView.setOnClickListener(null);
    btnRemoveAddressView = null;
    tvAddressFrequentSavedView.setOnClickListener(null);
    tvAddressFrequentSavedView = null;
    tvAddressHomeSavedView.setOnClickListener(null);
    tvAddressHomeSavedView = null;
    imvHomeSavedView.setOnClickListener(null);
    imvHomeSavedView = null;
    imvFrequentSavedView.setOnClickListener(null);
    imvFrequentSavedView = null;
  }
}
