package com.mivitra.mapprovider.api;

import com.mivitra.mapprovider.model.MapProviderResponse;

/**
 * Result of one MapProvider request, as routed by QUpCallBack.
 */
public interface MapProviderCallBack {

    void onResponse(MapProviderResponse response);

    /**
     * @param message the reply's status (e.g. "ZERO_RESULTS") or the HTTP code
     */
    void onFailure(String message);

    /**
     * HTTP 401: the map token is no longer valid.
     */
    void onAuthError();

    void onNetworkError();
}
