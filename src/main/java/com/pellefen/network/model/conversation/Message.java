/*
 * Model for one message in a conversation, named "message" through the inherited k_name. It offers
 * a Calendar view of its timestamp and a comparator that orders messages by ts.
 */
package com.pellefen.network.model.conversation;

import com.pellefen.network.model.Mapalize;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

public class Message extends Mapalize<Message> implements Serializable {

    public static final int CONTENT_TEXT = 0;
    public static final String NEW_CONVERSATION = "new";

    public String id;
    public String conv;
    public String user;
    public long ts;
    public String sender;
    public Integer type;
    public String content;

    public Message() {
        super();
        k_name = "message";
    }

    public Calendar getTimestamp() {
        Calendar date = Calendar.getInstance();
        // setTimeInMillis reads ts as milliseconds since the epoch.
        date.setTimeInMillis(ts);
        return date;
    }

    public static class MessageComparator implements Comparator<Message>
    {
        public int compare(Message left, Message right)
        {
            // Compares the long values directly rather than subtracting them, so a large gap
            // cannot overflow an int. For example, ts 5 against 9 gives -1, so the older message
            // sorts first.
            return (left.ts > right.ts) ? 1 : (left.ts < right.ts) ? -1 : 0;
        }

        @Override
        public boolean equals(Object object)
        {
            return false;
        }
    }

}
