/*
 * Model for one conversation, filled through its public fields. The constructor sets the inherited
 * k_name to "conversation". hasSubscriber checks whether a user id is in the subscriber list.
 */
package com.pellefen.network.model.conversation;

import com.pellefen.network.model.Mapalize;

import java.util.List;

public class Conversation extends Mapalize<Conversation> {
    public String topic;
    public String id;
    public Long ts;
    public String updated;
    public List<String> subscribers;
    public List<String> new_messages;
    public String owner;
    public Boolean multi;
    public String last_delivered;
    public String first_msg;
    public Boolean active;

    public Conversation() {
        super();
        k_name = "conversation";
    }

    public boolean hasSubscriber(String userId) {
        // A null subscriber list counts as having no subscribers, so the result is false instead
        // of an exception.
        return subscribers != null ? subscribers.contains(userId) : false;
    }
}
