/*
 * Turns each map provider response or error into a MapProviderCallBack call, or asks qupImpl to
 * call again while retries remain; the retry flags are fixed for each attempt.
 */
package com.mivitra.mapprovider.api;

import com.mivitra.mapprovider.model.MapProviderResponse;

import io.reactivex.functions.Consumer;

import retrofit2.HttpException;
import retrofit2.Response;

public class QUpCallBack<T> {
    public MapProviderCallBack callBack;
    public boolean isLastAttempt;
    public QUpImpl qupImpl;
    public boolean canRetry;

    public QUpCallBack(QUpImpl qupImpl, MapProviderCallBack callBack, boolean canRetry, boolean isLastAttempt) {
        this.qupImpl = qupImpl;
        this.callBack = callBack;
        this.canRetry = canRetry;
        this.isLastAttempt = isLastAttempt;
    }

    /**
     * T must be MapProviderResponse. A status other than "OK" is retried unless this is the last
     * attempt, whatever canRetry says; on the last attempt the status text goes to onFailure.
     */
    public Consumer<T> onNext = o -> {
        MapProviderResponse response = (MapProviderResponse) o;
        if (response.getStatus().equals("OK")) {
            callBack.onResponse(response);
        } else {
            if (!isLastAttempt) {
                qupImpl.onReCall();
            } else {
                callBack.onFailure(response.getStatus());
            }
        }
    };

    /**
     * A 401 always reaches onAuthError. Other HTTP codes retry only if canRetry is set and this is
     * not the last attempt; otherwise the code is reported as text, e.g. "500". Any non-HTTP error
     * is reported as a network error.
     */
    public Consumer<Throwable> onError = e -> {
        if (e instanceof HttpException) {
            Response<?> response = ((HttpException) e).response();
            if (response.code() == 401) {
                callBack.onAuthError();
            } else {
                if (canRetry && !isLastAttempt) {
                    qupImpl.onReCall();
                } else {
                    callBack.onFailure(String.valueOf(response.code()));
                }
            }
        } else {
            callBack.onNetworkError();
        }
    };
}
