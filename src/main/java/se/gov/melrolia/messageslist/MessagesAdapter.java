/*
 * Fills Android's two-line list row from each Message. The base ArrayAdapter inflates or recycles
 * the row and puts the item's toString into text1, then getView overwrites both lines from the
 * message fields: the subject on top, and the sender with an optional date below.
 */
package se.gov.melrolia.messageslist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import se.gov.melrolia.services.MessagesRestService.Message;

/**
 * Shows each message's subject, bold while unread, over its sender and date.
 */
class MessagesAdapter extends ArrayAdapter<Message> {

    /**
     * Formats to day precision only, so a message that arrived at 2014-05-29T13:45:00 shows as
     * 2014-05-29.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    MessagesAdapter(Context context, List<Message> messages) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Message message = getItem(position);
        TextView subject = (TextView) view.findViewById(android.R.id.text1);
        TextView sender = (TextView) view.findViewById(android.R.id.text2);
        subject.setText(message.getSubject());
        // The typeface is set on both branches because a recycled row would otherwise keep the
        // bold style of the row it showed before.
        subject.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        // Without an arrival date the second line is the sender name alone, with no trailing
        // comma.
        sender.setText(message.getSenderName() + (message.getArrived() != null ? ", " + dateFormat.format(message.getArrived()) : ""));
        return view;
    }
}
