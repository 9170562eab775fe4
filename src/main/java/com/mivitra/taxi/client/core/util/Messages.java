/*
 * Keeps at most one dialog in a static field. Every dialog path ends in show, which dismisses the
 * current dialog and then creates and shows the next. Each dialog's dismiss listener clears the
 * field only while it is still the current one. The overloads resolve string resources and fill in
 * the platform's Cancel and OK labels before reaching the few builders.
 */
package com.mivitra.taxi.client.core.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mivitra.taxi.client.core.app.event.Action0;

/**
 * Toasts, the progress dialog and the message and confirm dialogs of the app. One dialog shows at a
 * time: a new one closes the previous one, and closeMessage closes it. They may be called from any
 * thread; the views are handled on the main thread.
 */
public class Messages {

    /**
     * Read and written only on the main thread, since every access runs inside onMain or a dismiss
     * listener.
     */
    private static Dialog dialog;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void onMain(Runnable runnable) {
        // On the main thread the work runs at once, so later lines of the same call already see
        // the dialog. From other threads it is queued, and the call returns before anything shows.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void showToast(Context context, @StringRes int message, boolean isLong) {
        // The resource is resolved on the calling thread, before the hop to the main thread.
        showToast(context, context.getString(message), isLong);
    }

    public static void showToast(Context context, String message, boolean isLong) {
        onMain(() -> Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static void showProgress(Context context) {
        onMain(() -> {
            ProgressBar progressBar = new ProgressBar(context);
            // back cancels it: some callers end without closing it (a refused e-mail, a failed save)
            show(getBuilder(context).setView(progressBar).setCancelable(true));
            // dialog is the one show has just stored, since both steps run in the same main-thread
            // task.
            dialog.setCanceledOnTouchOutside(false);
        });
    }

    public static void closeMessage() {
        onMain(() -> {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                        // its window is already gone with its activity
                    }
                }
                // Cleared at once. The dismiss listener, when it runs, then finds the field
                // changed and leaves it alone.
                dialog = null;
            }
        });
    }

    public static void showMessage(Context context, @StringRes int message) {
        showMessage(context, context.getString(message), null);
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }

    public static void showMessage(Context context, @StringRes int message, Action0 callback) {
        showMessage(context, context.getString(message), callback);
    }

    /**
     * A message with one OK button; the callback, if any, runs when it is pressed.
     */
    public static void showMessage(Context context, String message, Action0 callback) {
        // Not cancelable, so back and outside touches leave it open and the OK button is the only
        // way out.
        onMain(() -> show(getBuilder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) -> call(callback))));
    }

    public static void showMessageConfirm(Context context, @StringRes int message, @StringRes int negative,
                                          @StringRes int positive, Action0 negativeCallback, Action0 positiveCallback) {
        // A null callback makes its button only close the dialog, since call skips it.
        onMain(() -> show(getBuilder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negative, (d, which) -> call(negativeCallback))
                .setPositiveButton(positive, (d, which) -> call(positiveCallback))));
    }

    public static void showMessageConfirm(Context context, @StringRes int message, @StringRes int negative,
                                          @StringRes int positive, Action0 positiveCallback) {
        // Passes no negative callback, so the negative button only closes the dialog.
        showMessageConfirm(context, message, negative, positive, null, positiveCallback);
    }

    public static void showMessageConfirm(Context context, String message, @StringRes int negative,
                                          @StringRes int positive, Action0 positiveCallback) {
        // The negative button has no listener and simply closes the dialog.
        onMain(() -> show(getBuilder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negative, null)
                .setPositiveButton(positive, (d, which) -> call(positiveCallback))));
    }

    public static void showMessageConfirm(Context context, String message, Action0 positiveCallback) {
        // Uses the platform's Cancel and OK labels.
        showMessageConfirm(context, message, android.R.string.cancel, android.R.string.ok, positiveCallback);
    }

    /**
     * A dialog showing the given view, such as a form to fill in.
     */
    public static void showMessageConfirm(Context context, View view, @StringRes int negative,
                                          @StringRes int positive, Action0 positiveCallback) {
        // The builder puts the view inside the dialog, so it must not already have a parent.
        onMain(() -> show(getBuilder(context)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(negative, null)
                .setPositiveButton(positive, (d, which) -> call(positiveCallback))));
    }

    public static void showMessageConfirm(Context context, EditText editText, Action0 positiveCallback) {
        // The callback gets no text, so it reads the EditText itself.
        showMessageConfirm(context, editText, android.R.string.cancel, android.R.string.ok, positiveCallback);
    }

    private static void call(Action0 callback) {
        // Lets every caller pass null for a button that should only close the dialog.
        if (callback != null) {
            callback.call();
        }
    }

    private static void show(AlertDialog.Builder builder) {
        // Only a showing dialog is dismissed; one already hidden or dismissed is just replaced in
        // the field.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its window is already gone with its activity
            }
        }
        // Replaces the field before showing, so the old dialog's dismiss listener, running later,
        // finds a different dialog in the field.
        dialog = builder.create();
        dialog.setOnDismissListener(d -> {
            // Without this check, the old dialog's late dismiss would clear the field, and
            // closeMessage could no longer close the new dialog.
            if (dialog == d) {
                dialog = null;
            }
        });
        dialog.show();
    }
}
