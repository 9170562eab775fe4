/*
 * Makes a booking, has it accepted, then opens the chat screen and checks three message states
 * through the adapter and the rendered rows. A sent message is acked by the server and gets status
 * 1 with the sent tick. An incoming message is shown and acked back by the app. A message sent
 * with the socket disconnected falls to status 0 and shows the retry icon.
 */
package com.mivitra.taxi.client.feature.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivitra.taxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat with the driver of a booking: a sent message is marked by the server's ack or offered for
 * retry without one, and the driver's messages come in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest extends SignedInRun {

    MessagesActivity activity;

    /**
     * Builds a fresh row view from the adapter, so visibility is checked on what getView renders
     * now rather than on a recycled view.
     */
    View row(int position) {
        return activity.mMessageAdapter.getView(position, null, activity.mListViewMessage);
    }

    void send(String text) {
        activity.edtContentMessage.setText(text);
        click(activity.btnSendMessage);
    }

    @Test
    public void sentAckedUnackedRetriedAndIncoming() throws Exception {
        String bookId = book("Now");
        // The accept push is queued before connect(), so the app first sees the booking already
        // accepted.
        dispatch.push("accept", "{\"bookId\":\"" + bookId + "\"}");
        connect();
        waitFor("stored", () -> store.getBook(bookId) != null);
        activity = host.launch(MessagesActivity.class, new Intent(host.app, MessagesActivity.class).putExtra("book", bookId)).get();
        host.run(300);

        send("At the gate");
        assertEquals("At the gate", dispatch.lastRequest("chat").path("body").asText());
        assertEquals("d1", dispatch.lastRequest("chat").path("userId").asText());
        waitFor("acked", () -> activity.mMessageAdapter.getItem(0).getStatus() == 1);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_mess_sent).getVisibility());
        assertEquals(1, store.getMessages(bookId).get(0).getStatus());

        // push returns the id of the pushed event, which isAcked later uses to prove the app
        // acknowledged it.
        String id = dispatch.push("chat", "{\"bookId\":\"" + bookId + "\", \"body\":\"Coming\"}");
        waitFor("incoming", () -> activity.mMessageAdapter.getCount() == 2);
        assertEquals("Coming", ((TextView) row(1).findViewById(R.id.tvMessageReceiver)).getText().toString());
        waitFor("acked by the app", () -> dispatch.isAcked(id));

        // With the connection lost no ack comes: the message is offered for retry.
        host.socketService().socket.disconnect();
        send("Where are you?");
        // Status 0 is set only after the ack wait times out, so the test polls instead of
        // asserting at once.
        waitFor("timed out", () -> activity.mMessageAdapter.getItem(2).getStatus() == 0);
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.imRetry).getVisibility());
        assertTrue(row(2).findViewById(R.id.iv_mess_sent).getVisibility() != View.VISIBLE);
    }
}
