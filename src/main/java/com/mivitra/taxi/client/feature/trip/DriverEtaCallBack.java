/*
 * Passes the result of a map-provider distance request back into the booking fragment. A
 * successful response is read as a distance-matrix result, and its duration is handed to
 * NewBookFragment.displayEtaFor. Auth, server and network failures are shown as toasts instead. An
 * auth error also asks the host activity for a new map token and clears the fragment's
 * mapProvider.
 */
package com.mivitra.taxi.client.feature.trip;

import android.support.v4.app.FragmentActivity;

import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.util.Messages;

public class DriverEtaCallBack implements MapProviderCallBack {

  public DriverEtaCallBack(NewBookFragment fragment) {
    this.fragment = fragment;
  }

  public final NewBookFragment fragment;

  @Override
  public void onAuthError() {
    FragmentActivity activity = fragment.getActivity();
    Messages.showToast(activity, fragment.getString(R.string.server_unavailable), false);
    ((QUpMainActivity) activity).getMapToken();
    fragment.mapProvider = null;
  }

  @Override
  public void onResponse(MapProviderResponse result) {
    // The cast expects this callback to receive only distance-matrix results.
    DistanceMatrixResponse distanceResponse = (DistanceMatrixResponse)result;
    NewBookFragment.displayEtaFor(fragment, Long.valueOf(distanceResponse.getDuration()));
  }

  @Override
  public void onFailure(String mess) {
    Messages.showToast(fragment.getActivity(), fragment.getString(R.string.server_unavailable) + " Error Code: " + mess, false);
  }

  @Override
  public void onNetworkError() {
    Messages.showToast(fragment.getActivity(), R.string.no_connection, false);
  }

}
