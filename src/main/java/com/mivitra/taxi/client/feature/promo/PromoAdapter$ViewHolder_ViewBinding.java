/*
 * Wires the four text views of a PromoAdapter.ViewHolder to the matching views in a row layout,
 * and clears them again on unbind. The constructor looks up each id in the given source view.
 * Unbind may run only once, and afterwards the holder's fields are null.
 */
package com.mivitra.taxi.client.feature.promo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class PromoAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PromoAdapter.ViewHolder target;

  @UiThread
  public PromoAdapter$ViewHolder_ViewBinding(PromoAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is absent or the view
    // is not a TextView, so a row layout missing any of these ids fails at binding time.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.tvNote, "field 'tvNote'", TextView.class);
    target.tvValidFrom = Utils.findRequiredViewAsType(source, R.id.tvValidFrom, "field 'tvValidFrom'", TextView.class);
    target.tvValidTo = Utils.findRequiredViewAsType(source, R.id.tvValidTo, "field 'tvValidTo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromoAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvNote = null;
    target.tvValidFrom = null;
    target.tvValidTo = null;
  }
}
