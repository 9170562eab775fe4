/*
 * Shows one book's chat messages in a list with two row layouts. Sent messages use a layout with a
 * delivered icon and a retry icon, and received messages use a plain one. getItemViewType picks
 * the layout from isSender, so the list only hands back recycled rows of the same kind. getView
 * fills a ViewHolder kept in the row's tag. Tapping a retry icon hides it and passes the message
 * stored in its tag to the hosting MessagesActivity, so the adapter's context must be that
 * activity.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.Message;

public class MessageAdapter extends ArrayAdapter<Message> {
    public Context context;
    /**
     * Row views are looked up once, when the row is inflated. The retry and sent icons stay null
     * for received rows, and the null checks in getView rely on that.
     */
    public class ViewHolder {
        public TextView messageText;
        public TextView timeText;
        public ImageView retryImage;
        public ImageView sentImage;

        private ViewHolder() {}
    }
    public MessageAdapter(Context context){
        super(context,0);
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {

        // Must match the two values getItemViewType returns: 0 for sent and 1 for received.
        return 2;
    }

    @Override
    public int getItemViewType(int position){

        Message message = getItem(position);
        return message.isSender()?0:1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final Message message = getItem(position);


        ViewHolder holder ;
        if (convertView == null) {
            holder = new ViewHolder();
            // The context is cast to Activity to get its inflater, so an application context here
            // would throw ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            if(message.isSender()) {
                convertView = inflater.inflate(R.layout.message_item_send, parent, false);
                holder.retryImage = (ImageView) convertView.findViewById(R.id.imRetry);
                holder.messageText = (TextView) convertView.findViewById(R.id.tvMessageSend);
                holder.timeText = (TextView) convertView.findViewById(R.id.tvTimeSend);
                holder.sentImage = (ImageView) convertView.findViewById(R.id.iv_mess_sent);
                // The retry icon carries its own message, so the click listener needs no position
                // lookup.
                holder.retryImage.setTag(message);
                holder.retryImage.setOnClickListener(new ReSendClickListener());
            }else {
                convertView = inflater.inflate(R.layout.message_item_receiver, parent, false);
                holder.messageText = (TextView) convertView.findViewById(R.id.tvMessageReceiver);
                holder.timeText = (TextView) convertView.findViewById(R.id.tvTimeReceiver);

            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

            // A recycled sent row still holds the previous message in its tag. Rebinding here
            // makes retry resend the message now shown.
            if(holder.retryImage != null){
                holder.retryImage.setTag(message);
                holder.retryImage.setOnClickListener(new ReSendClickListener());
            }

        }

        holder.timeText.setText(message.getTime());
        holder.messageText.setText(message.getMessage());
        if(holder.sentImage != null) {
            // Status 1 shows the sent tick and status 2 shows neither icon; a freshly sent message
            // starts at 2. Any other value offers retry.
            if (message.getStatus() == 1) {
                holder.retryImage.setVisibility(View.GONE);
                holder.sentImage.setVisibility(View.VISIBLE);
            } else if (message.getStatus() == 2) {
                holder.retryImage.setVisibility(View.GONE);
                holder.sentImage.setVisibility(View.GONE);
            }else {
                holder.sentImage.setVisibility(View.GONE);
                holder.retryImage.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    public class ReSendClickListener implements View.OnClickListener{

        private ReSendClickListener() {}

        @Override
        public void onClick(View v) {
            // Hiding the icon at once keeps it from being tapped again until getView redraws the
            // row.
            v.setVisibility(View.GONE);
            Message message = (Message) v.getTag();
            ((MessagesActivity)context).reSendMessage(message);
        }
    }

}
