package com.mivitra.mapprovider.api;

/**
 * Sends the request again by the next route.
 */
public interface QUpImpl {
    void onReCall();
}
