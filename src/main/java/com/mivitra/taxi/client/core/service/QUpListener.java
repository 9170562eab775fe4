package com.mivitra.taxi.client.core.service;

import com.mivitra.taxi.client.core.model.response.AppResponse;

/**
 * Receives the reply, or the error, of one socket request.
 */
public interface QUpListener {
    void onSocketResponse(String action, AppResponse response);
}
