/*
 * Chat screen for one book. It takes the book id from the saved state or the launching intent,
 * loads the stored messages into a MessageAdapter and sends new ones to the driver over the
 * socket. A sent message is added to the list and stored before its request goes out.
 * updateMessage, called through the event bus, later changes that message's status or appends
 * received messages for this book. Retries from the adapter come back through reSendMessage, which
 * reuses the stored message id.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONObject;

public class MessagesActivity extends PsgActivity {

    @BindView(R.id.edtContentMessage)
    public EditText edtContentMessage;
    @BindView(R.id.btnSendMessage)
    public ImageButton btnSendMessage;
    @BindView(R.id.lvMessage)
    public ListView mListViewMessage;

    @Inject
    public ActionBar mActionBar;

    @Inject
    public NotificationManager notificationManager;

    /**
     * Created afresh by loadMessages; onSendClick and updateMessage assume it already exists.
     */
    public MessageAdapter mMessageAdapter;
    public Book mBook;

    private void loadMessages()
    {

        try
        {
            mMessageAdapter = new MessageAdapter(this);
            // Any exception here, such as a failing store read, is only printed and can leave the
            // list without this adapter.
            ArrayList<Message> messageArrayList = SqlPersistentStore.getInstance(this).getMessages(mBook.getBookId());
            if(messageArrayList != null) mMessageAdapter.addAll(messageArrayList);
            mListViewMessage.setAdapter(mMessageAdapter);
            mMessageAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // With no calling activity, the main screen is brought back with startActivityClearTop
        // before this one finishes.
        if(getCallingActivity() == null){
            startActivityClearTop(QUpMainActivity.class);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        startServiceIfNeeded();
        String bookId = null;


        // A restored instance reads the id that onSaveInstanceState saved under the same "book"
        // key, not the intent's.
        if (savedInstanceState != null) {
            Log.d(logTag, "savedInstanceState != null");
            bookId = savedInstanceState.getString("book");

        } else {
            Intent intent = getIntent();
            bookId = intent.getStringExtra("book");
        }

        Log.d(logTag, "bookId : " + bookId);
        mBook = SqlPersistentStore.getInstance(this).getBook(bookId);
        if (mBook == null) {
            // An unknown book closes the screen. The return keeps loadMessages and the action bar
            // from reading a null book.
            onBackPressed();
            return;
        }

        loadMessages();

        mActionBar.setTitle(mBook.getDriverFirstName());
        // Cancels the notification with tag "direct_tag" whose number is the book id. The id must
        // parse as an int or parseInt throws.
        notificationManager.cancel("direct_tag", Integer.parseInt(mBook.getBookId()));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.messages_activity;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @OnTextChanged(R.id.edtContentMessage)
    public void onTextChanged(CharSequence s)
    {
        // Only the send icon's look changes here; onSendClick separately ignores empty text.
        if(TextUtils.isEmpty(s))
        {
            btnSendMessage.setImageResource(R.drawable.ic_action_un_send);
        }
        else
        {
            btnSendMessage.setImageResource(R.drawable.ic_action_send);
        }
    }

    @OnClick(R.id.btnSendMessage)
    public synchronized void onSendClick()
    {
        String mess = edtContentMessage.getText().toString();
        if(!TextUtils.isEmpty(mess))
        {
            String time = DateUtils.formatDate(DateUtils.formatDatePickUpTime(new Date()),this);
            // For book 42 at 123456 ms this gives "chat-42-123456". The same id goes to the store
            // and into the request.
            String messId = "chat-" + mBook.getBookId() + "-" + (System.currentTimeMillis());
            // Created as sent by this user with status 2, which MessageAdapter draws with neither
            // the tick nor the retry icon.
            Message newMessage = new Message(messId,true,mess,time, 2);
            mMessageAdapter.add(newMessage);
            mMessageAdapter.notifyDataSetChanged();
            Log.d(logTag, "onSendClick: " + newMessage.getId());
            SqlPersistentStore.getInstance(this).addMessageSend(newMessage, mBook.getBookId());

            JSONObject params = ServiceUtils.getJSONSendMessage(
                    mBook.getDriverUserId(),mBook.getFleetId(),
                    mBook.getBookId(),mBook.getDriverPhone(),
                    mess,messId);

            RequestEvent event = new RequestEvent(params,"chat");
            event.setMode(1);
            callSocket(event);
            edtContentMessage.getText().clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated activity finds the same book in onCreate.
        outState.putString("book", mBook.getBookId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (getCallingActivity() == null) {
                startActivityClearTop(QUpMainActivity.class);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the message again with its original id and adds no new row; failures are only printed.
     */
    public void reSendMessage(Message message){

        try
        {
            JSONObject params = ServiceUtils.getJSONSendMessage(
                    mBook.getDriverUserId(),mBook.getFleetId(),
                    mBook.getBookId(),mBook.getDriverPhone(),
                    message.getMessage(),message.getId());
            RequestEvent event = new RequestEvent(params,"chat");
            event.setMode(1);
            callSocket(event);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    @Subscribe
    public void updateMessage(Message message){
        Log.d(logTag, "updateMessage: " + message.getId() + "  - size:" + mMessageAdapter.getCount());
        // Updates for sent messages only change the status of a row already in the list, found
        // through getPosition and so through Message equality. Updates for unknown messages are
        // dropped.
        if(message.isSender()) {
            if (mMessageAdapter.getPosition(message) != -1) {
                mMessageAdapter.getItem(mMessageAdapter.getPosition(message)).setStatus(message.getStatus());
            }
        }else {
            // Received messages are appended only when they belong to the book on screen; messages
            // for other books are ignored.
            if(message.getBookId().equals(mBook.getBookId()))
                mMessageAdapter.add(message);
        }
        mMessageAdapter.notifyDataSetChanged();
    }

}
