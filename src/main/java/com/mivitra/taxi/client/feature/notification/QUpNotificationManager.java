/*
 * Turns server events into app updates and system notifications. Each push method posts Otto
 * events so that subscribers can refresh, builds an Intent for the screen that matches the event,
 * and hands it to showNotification. showNotification wraps the intent in a PendingIntent and posts
 * one notification, keyed in most cases by the booking ID. getContext prefers the activity context
 * held by PsgApplication, which lets checks such as instanceof MessagesActivity match.
 * pushNotificationReceiptComplete also stores the receipt, deletes the booking locally, and may
 * open the payment screen directly instead of notifying.
 */
package com.mivitra.taxi.client.feature.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.AndroidRuntimeException;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateReceiptEvent;
import com.mivitra.taxi.library.util.DeviceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;

import org.json.JSONException;
import org.json.JSONObject;

public class QUpNotificationManager {

    /**
     * Serves as the notification tag and, with a suffix, as the log tag. notify pairs it with the
     * ID, so each booking ID gets its own slot.
     */
    public static final String TAG = "direct_tag";
    /**
     * Extra added to every intent that goes through showNotification, so the opened screen can
     * tell it came from a notification.
     */
    public static final String IS_FROM_NOTIFICATION = "is_from_notification";
    /**
     * Static, so it is shared by all instances. Only pushNotificationReceiptComplete writes it,
     * and only for calls where isBackground is false.
     */
    public static Intent currentIntent;
    public Context context;
    public android.app.NotificationManager notificationManager;
    public Bus bus;

    public QUpNotificationManager(Context context, android.app.NotificationManager notificationManager, Bus bus) {
        this.bus = bus;
        this.notificationManager = notificationManager;
        this.context = context;
    }

    private void showNotification(int id, String msg, Intent intent) {
        // This changes the caller's intent in place before it is wrapped.
        intent.putExtra(IS_FROM_NOTIFICATION, true);
        Context mContext = getContext();
        // Every notification uses request code 0. FLAG_CANCEL_CURRENT cancels any matching
        // existing PendingIntent, so the new extras are delivered instead of stale ones.
        PendingIntent contentIntent =
                PendingIntent.getActivity(mContext, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String title = mContext.getString(R.string.app_name);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().setBigContentTitle(title)
                .bigText(msg);
        // The pattern waits 1000 ms, then vibrates and pauses for 1000 ms each, twice. The LED
        // blinks red for 3000 ms on and 3000 ms off.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "channel_01")
                .setTicker(msg)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setSound(defaultSoundUri)
                .setStyle(style)
                .setContentIntent(contentIntent);
        // Clears every notification this app has shown, so only the newest one remains visible.
        notificationManager.cancelAll();
        notificationManager.notify(TAG, id, mBuilder.build());
        Log.d(TAG + " notification", String.valueOf(id));
    }

    public void pushNotificationBook(Book book, String msg) {
        Intent intent = new Intent();
        bus.post(new UpdateBookEvent(book));
        intent.setClass(getContext(), MyBookDetailActivity.class);
        //book ID
        intent.putExtra("book", book.getBookId());
        // The booking ID doubles as the notification ID and must parse as an int. A non-numeric ID
        // throws NumberFormatException after UpdateBookEvent has already been posted.
        showNotification(Integer.parseInt(book.getBookId()),msg,intent);
    }

    public void pushNotificationMessage(String bk, String message) {

        Context ctx = getContext();
        // Skips the notification only when the current context is a MessagesActivity and the app
        // is visible. Any other case notifies.
        if(!(ctx instanceof MessagesActivity) || (!DeviceUtils.isAppVisible(ctx)))
        {
            Intent intent = new Intent(ctx, MessagesActivity.class);
            intent.putExtra("book", bk);
            showNotification(Integer.parseInt(bk), message, intent);
        }
    }

    public void pushNotificationReceipt(Receipt receipt, String msg) {
        Book book = new Book(receipt.getBookId());
        // A Book holding only the ID, marked with update status -1, is posted as the
        // UpdateBookEvent. pushNotificationReceiptComplete and pushNotificationToHome use the same
        // marker.
        book.setUpdateStatus(-1);
        bus.post(new UpdateBookEvent(book));
        bus.post(new UpdateReceiptEvent(receipt,msg));
        //show notification
        Intent intent = new Intent(getContext(), ReceiptDetailActivity.class).putExtra("receipt", receipt);
        showNotification(Integer.parseInt(receipt.getBookId()),msg,intent);
    }

    public void pushNotificationReceiptComplete(String msg, boolean isBackground, JSONObject data) {
        String bookId = null;
        try {
            // If "bookId" is absent, the exception is only printed and bookId stays null for every
            // step below.
            bookId = data.getString("bookId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context ctx = getContext();

        // save the receipt
        SqlPersistentStore.getInstance(ctx).addReceipt(new Gson().fromJson(data.toString(), Receipt.class));

        SqlPersistentStore.getInstance(ctx).deleteBooking(bookId);

        Book book = new Book(bookId);
        book.setUpdateStatus(-1);
        bus.post(new UpdateBookEvent(book));
        Intent intent = new Intent(ctx, PaymentCompletedActivity.class);
        intent.putExtra("bookId", bookId);
        try {
            // Notifies when the splash screen is current or the app is hidden. Otherwise it opens
            // PaymentCompletedActivity at once.
            if(ctx instanceof SplashActivity || !DeviceUtils.isAppVisible(ctx)) {
                if(!isBackground) currentIntent = intent;
                showNotification(Integer.parseInt(bookId), msg, intent);
            } else {
                // NEW_TASK lets startActivity work when ctx is the application context rather than
                // an activity. CLEAR_TOP closes any activities above an existing
                // PaymentCompletedActivity instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ctx.startActivity(intent);
            }
        } catch (AndroidRuntimeException ex) {
            // starting the activity failed, fall back to a notification
            if(!isBackground) currentIntent = intent;
            // Same as the first branch, including storing currentIntent only for foreground calls.
            showNotification(Integer.parseInt(bookId), msg, intent);
            ex.printStackTrace();
        }
    }

    public void pushNotificationToHome(Book book, String msg) {
        Intent intent = new Intent();
        book.setUpdateStatus(-1);
        bus.post(new UpdateBookEvent(book));
        // FinishEvent carries the booking ID to its subscribers, and the notification then opens
        // QUpMainActivity.
        bus.post(new FinishEvent(book.getBookId()));
        intent.setClass(getContext(), QUpMainActivity.class);
        showNotification(Integer.parseInt(book.getBookId()),msg,intent);
    }


    /**
     * Returns PsgApplication's activity context when one is set, and the stored context otherwise.
     * A context that is not a PsgApplication is returned unchanged.
     */
    public Context getContext() {
        Context mContext = context;
        if (mContext instanceof PsgApplication) {
            PsgApplication app = (PsgApplication) mContext;
            Context activityContext = app.getContext();
            if (activityContext != null)
                return activityContext;
            return mContext;
        }
        return mContext;
    }

    public void pushNotificationNewInbox(Inbox inbox, String msg) {
        bus.post(new InboxEvent());
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        // The inbox travels to QUpMainActivity inside a FragmentEvent stored as an intent extra.
        FragmentEvent infoInbox = new FragmentEvent(6,inbox);
        intent.putExtra("event", infoInbox);
        // There is no booking ID here, so the current time, truncated to its low 32 bits, serves
        // as the notification ID and differs between calls.
        showNotification((int)System.currentTimeMillis(),msg,intent);
    }
}
