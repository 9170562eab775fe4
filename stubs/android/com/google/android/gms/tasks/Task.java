// Stand-in for Google Play services' Task: a result that arrives later. Listeners run on the main
// thread, whether they are added before or after the task completes.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        successListeners.add(listener);
        if (complete) {
            dispatch();
        }
        return this;
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (complete) {
            dispatch();
        }
        return this;
    }

    synchronized void complete(TResult result, Exception exception) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.result = result;
        this.exception = exception;
        complete = true;
        dispatch();
    }

    // Each listener is called once; listeners added later are dispatched when they are added.
    private void dispatch() {
        final List<OnSuccessListener<? super TResult>> successes = new ArrayList<>(successListeners);
        final List<OnFailureListener> failures = new ArrayList<>(failureListeners);
        successListeners.clear();
        failureListeners.clear();
        handler.post(() -> {
            if (exception == null) {
                for (OnSuccessListener<? super TResult> listener : successes) {
                    listener.onSuccess(result);
                }
            } else {
                for (OnFailureListener listener : failures) {
                    listener.onFailure(exception);
                }
            }
        });
    }
}
