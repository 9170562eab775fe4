/*
 * Pairs a status code with a result object; creating one with the error code and a non-null model
 * reports that model through ReportManager at construction.
 */
package com.mivitra.taxi.client.core.model.response;

import com.mivitra.analytics.ReportManager;

import java.io.Serializable;

public class AppResponse implements Serializable {

    public static final int SUCCESS = 1;
    public static final int ERROR = -1;

    public final int code;
    public final Object model;

    public AppResponse(int code, Object model) {
        this.code = code;
        this.model = model;
        // The model is cast to Throwable here, so an ERROR response with a model that is not a
        // Throwable throws ClassCastException; error() avoids this by taking a Throwable.
        if (code == ERROR && model != null) {
            ReportManager.writeEventReport((Throwable) model);
        }
    }

    public static AppResponse success(Object model) {
        return new AppResponse(SUCCESS, model);
    }

    public static AppResponse error(Throwable throwable) {
        return new AppResponse(ERROR, throwable);
    }

    public Object getModel() {
        return model;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
