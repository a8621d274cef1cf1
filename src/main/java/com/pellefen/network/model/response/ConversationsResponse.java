/*
 * Response body for the conversation list, with counts of new conversations and new messages. The
 * Conversation, Message and User records come in separate lists.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.conversation.Conversation;
import com.pellefen.network.model.conversation.Message;
import com.pellefen.network.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConversationsResponse {
    /**
     * Hyphenated JSON keys cannot be Java field names, so SerializedName maps them. A missing key
     * leaves the int at 0.
     */
    @SerializedName("new-conversations")
	public int newConversations;

    @SerializedName("new-messages")
    public int newMessages;

    public List<Conversation> conversations;
    public List<Message> messages;
    public List<User> users;
}
