/*
 * Shows one chat conversation and sends the user's messages. One of three factories stores a mode
 * in the arguments, and onCreateView reads it to do one of two things: load an existing
 * conversation from the API, looking it up by conversation id or by user, or build a local
 * multi-user conversation that is created on the server at the first send. The shared messages
 * list feeds ChatAdapter together with users and areTyping. Every adapter position adds one when
 * hasPrevious is set, for the extra row at position 0 whose button onLoadMore stops. Sending
 * appends a temporary message and posts it, then replaces it with the server's copy or removes it
 * on failure; addNewMessage, getNewMessages and isTyping apply updates from outside, and
 * onLoadMore prepends older pages.
 */
package com.pellefen.ui.fragments;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.interfaces.IOnLoadMoreListener;
import com.pellefen.network.model.conversation.Conversation;
import com.pellefen.network.model.conversation.Message;
import com.pellefen.network.model.response.ConversationsResponse;
import com.pellefen.network.model.user.User;
import com.pellefen.network.websocket.WebSocketClient;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.adapters.ChatAdapter;
import com.pellefen.ui.fragments.dialogs.ConfirmDialog;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CustomFontEditText;
import com.pellefen.util.Constants;
import com.pellefen.util.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends BaseFragment implements IOnLoadMoreListener {
    /**
     * Mode values stored under Constants.TYPE; SEND_MESSAGE becomes GET_CONVERSATION once the
     * conversation for a user has been found.
     */
    public static final int SEND_MESSAGE = 1;
    public static final int GET_CONVERSATION = 4;
    public static final int CREATE_CONVERSATION = 5;

    /**
     * A reply with fewer messages than this means no older messages remain, so hasPrevious is
     * cleared.
     */
    private static final int MESSAGES_PAGE_SIZE = 20;

    private LinearLayoutManager layoutManager;
    private LinearLayout layout;
    /**
     * Given to ChatAdapter at creation and changed from network callbacks, so most changes lock on
     * the list itself.
     */
    private List<Message> messages = new ArrayList<>();
    private List<User> users = new ArrayList<>();
    /**
     * Ids of subscribers currently typing, locked on itself in isTyping; its size sets the number
     * of typing rows after the messages.
     */
    private ArrayList<String> areTyping = new ArrayList<>();
    /**
     * When true, the adapter shows one extra leading row, so message index i is adapter position i
     * + 1.
     */
    private boolean hasPrevious;
    private View.OnClickListener goToProfile;


    @BindView(R.id.chat_send_button)
    ImageView send_button;
    @BindView(R.id.chat_text_input)
    CustomFontEditText messageBox;
    @BindView(R.id.chat_list)
    RecyclerView msgList;
    @BindView(R.id.progress_overlay)
    RelativeLayout loading;
    @BindView(R.id.input_bar)
    LinearLayout ibar;

    /**
     * updated holds the id of the last-read message from the stored conversation, which
     * getConversation scrolls to; id is the conversation id from the arguments.
     */
    private String updated, id;
    private Conversation conversation;
    private User usr;
    private ChatAdapter adapter;
    private int type;
    /**
     * True while the conversation exists only locally; the first send then calls createConv before
     * sending the message.
     */
    private boolean newConversation;
    /**
     * Remembers that typing "1" was sent and not yet cleared, so textChange sends at most one
     * signal per state change.
     */
    private boolean typingSent;
    private float prevY;
    /**
     * Touch tracking for msgList: prevY is the raw Y at ACTION_DOWN, and scrolling turns true
     * after more than 10 px of vertical movement.
     */
    private boolean scrolling;
    /**
     * Set by onLongClick and read when the copy dialog returns in onActivityResult.
     */
    private Message selectedMsg;

    /* FACTORIES */
    public static ChatFragment newInstance(ArrayList<User> users) {
        // The users are stored serialized; onCreateView casts them back to ArrayList<User> and
        // builds the conversation locally.
        Bundle args = new Bundle();
        args.putSerializable(Constants.USERS, users);
        args.putInt(Constants.TYPE, CREATE_CONVERSATION);

        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ChatFragment newInstance(User user) {
        // Looks up the conversation with this user by user id; a reply without a conversation
        // leads to a local dummy one.
        Bundle args = new Bundle();
        args.putSerializable(Constants.USER, user);
        args.putInt(Constants.TYPE, SEND_MESSAGE);

        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ChatFragment newInstance(String id) {
        // Loads an existing conversation by its id.
        Bundle args = new Bundle();
        args.putString(Constants.CONVERSATION, id);
        args.putInt(Constants.TYPE, GET_CONVERSATION);

        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_chat, container, false);
        ButterKnife.bind(this, layout);
        // Opens the profile of the first user; it is attached to the title only for one-to-one
        // conversations.
        goToProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.addFragment(ProfileFragment.newInstance(users.get(0), null), null);
            }
        };

        setHasOptionsMenu(true);

        /* GET DATA FROM ARGUMENTS */
        type = getArguments().getInt(Constants.TYPE);
        User me;
        // The two loading modes call getConversation, which sets hasPrevious to true before
        // returning. The adapter built below therefore starts with the extra row, while
        // CREATE_CONVERSATION leaves hasPrevious false.
        switch (type) {
            case GET_CONVERSATION:
                id = getArguments().getString(Constants.CONVERSATION);
                newConversation = false;
                getConversation(id);
                break;
            case SEND_MESSAGE:
                usr = (User) getArguments().getSerializable(Constants.USER);
                newConversation = false;
                // usr.id goes in as the key, and getConversation uses conversationByUser because
                // type is still SEND_MESSAGE.
                getConversation(usr.id);
                break;
            case CREATE_CONVERSATION:
                me = BlinkApplication.getCurrentUser();
                newConversation = true;

                conversation = new Conversation();
                // Client-side random id; createConv's reply replaces this whole conversation
                // object on the first send.
                conversation.id = UUID.randomUUID().toString();
                conversation.multi = true;
                conversation.ts = System.currentTimeMillis();
                conversation.active = true;
                conversation.topic = me.fname;
                // Only the chosen users go into subscribers; the current user is recorded as owner
                // instead.
                conversation.owner = me.id;

                users = (ArrayList<User>) getArguments().getSerializable(Constants.USERS);
                conversation.subscribers = new ArrayList<>();
                for (User u : users) {
                    conversation.subscribers.add(u.id);
                    // The topic starts with the current user's first name, so users "Bo" and "Cy"
                    // with current user "Ann" give "Ann, Bo, Cy".
                    conversation.topic += ", " + u.fname;
                }
                // setTitle writes into the activity's toolbar views; here it runs on the UI thread
                // 100 ms after the view is created.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTitle();
                            }
                        });
                    }
                }, 100);
                break;
        }

        adapter = new ChatAdapter(messages, users, areTyping, hasPrevious, activity, this, this);
        msgList.setAdapter(adapter);
        msgList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        msgList.setLayoutManager(layoutManager);

        // A touch counts as a tap when ACTION_UP comes without more than 10 px of vertical travel;
        // for example, down at y=500 and up at 508 counts, 512 does not. A tap hides the keyboard
        // and consumes the event, while other events return false so the list still scrolls.
        msgList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP && !scrolling) {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                    return true;
                }
                else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        scrolling = false;
                        prevY = event.getRawY();
                    }
                    if (event.getAction() ==  MotionEvent.ACTION_MOVE && Math.abs(event.getRawY() - prevY) > 10)
                        scrolling = true;
                }
                return false;
            }
        });

        // Keeps the list pinned to the bottom when the input box changes layout, but only when the
        // second-to-last message row is laid out. With 10 messages and hasPrevious it checks
        // position 9 and scrolls to position 10, the last message.
        messageBox.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (messages.size() > 2) {
                    if (msgList.findViewHolderForLayoutPosition(messages.size() + (hasPrevious ? 1 : 0) - 2) != null)
                        layoutManager.scrollToPositionWithOffset(messages.size() + (hasPrevious ? 1 : 0) - 1, 0);
                }
            }
        });

        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes all items already in the menu, so this screen shows no options items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // An empty id tells the websocket no conversation is open; getConversation sets the real
        // id after a successful load.
        if (activity.getWebsocket() != null)
            activity.getWebsocket().setConvId("");
    }

    /**
     * Applies one incoming message: copies updated and ts from c, empties new_messages as read,
     * appends m, saves to the DB, then marks the conversation read on the server. conversation
     * must be non-null. pos is the size after the append, so the scroll target pos - 1 (+1 with
     * hasPrevious) is the new message; the UI work goes through runOnUiThread.
     */
    public void addNewMessage(Conversation c, final Message m) {
        final int pos;
        synchronized (messages) {
            conversation.updated = c.updated;
            if (conversation.new_messages == null)
                conversation.new_messages = new ArrayList<>();
            else
                conversation.new_messages.clear();
            conversation.ts = c.ts;
            messages.add(m);
            BlinkApplication.getDB().addConversation(conversation);
            pos = messages.size();
        }
        api.markConvAsRead(conversation.id).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> resp) {
                // A successful mark-as-read refreshes both the conversation lists and the feeds.
                refreshConversationFragments(true);
            }
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("LOG", "ERROR " + t.getMessage());
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                layoutManager.scrollToPosition(pos + (hasPrevious ? 1 : 0) - 1);
            }
        });
    }

    /**
     * Fetches messages after the newest one shown. The list must be non-empty, or get(size - 1)
     * throws.
     */
    public void getNewMessages() {
        String lastId;
        synchronized (messages) {
            lastId = messages.get(messages.size() - 1).id;
        }
        api.messagesFollowing(conversation.id, lastId).enqueue(new Callback<ConversationsResponse>() {
            @Override
            public void onResponse(Call<ConversationsResponse> call, Response<ConversationsResponse> resp) {
                if (resp.isSuccessful()) {
                    ConversationsResponse cr = resp.body();
                    // Only a reply with exactly one conversation is applied; any other shape is
                    // ignored silently.
                    if (cr.conversations.size() == 1) {
                        int startIndex;
                        synchronized (messages) {
                            Conversation c = cr.conversations.get(0);
                            conversation.updated = c.updated;
                            conversation.new_messages = c.new_messages;
                            conversation.ts = c.ts;
                            // startIndex is the index of the message that was last before the
                            // append, and the list is scrolled to it afterwards.
                            startIndex = messages.size() - 1;

                            messages.addAll(cr.messages);
                            BlinkApplication.getDB().addConversation(conversation);
                        }
                        adapter.notifyDataSetChanged();
                        layoutManager.scrollToPositionWithOffset(startIndex, 0);
                    }
                }
                else
                    Log.d("LOG", "Error sending message");
            }
            @Override
            public void onFailure(Call<ConversationsResponse> call, Throwable t) {
                Log.d("LOG", "ERROR " + t.getMessage());
            }
        });
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Reloads every ConversationsFragment on the activity, and every FeedFragment as well when
     * alsoFeed is true.
     */
    private void refreshConversationFragments(boolean alsoFeed) {
        for (final BaseFragment b : activity.getFragmentsOfType(ConversationsFragment.class))
            ((ConversationsFragment) b).reload();

        if (alsoFeed) {
            for (final BaseFragment b : activity.getFragmentsOfType(FeedFragment.class))
                ((FeedFragment) b).reload();
        }
    }

    /**
     * convId is a user id in SEND_MESSAGE mode and a conversation id otherwise. The list stays
     * hidden behind the loading overlay until the reply arrives. updated and hasPrevious are reset
     * before the request, so a reload does not reuse the previous read position.
     */
    private void getConversation(String convId) {
        activity.showLoading();
        msgList.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        Call<ConversationsResponse> call;
        if (type == SEND_MESSAGE)
            call = api.conversationByUser(convId);
        else {
            call = api.conversationById(convId);
            // Only a lookup by id clears that conversation's notification.
            activity.clearNotification(convId);
        }

        updated = null;
        hasPrevious = true;

        call.enqueue(new Callback<ConversationsResponse>() {
            @Override
            public void onResponse(Call<ConversationsResponse> call, Response<ConversationsResponse> resp) {
                if (resp.isSuccessful()) {
                    ConversationsResponse cr = resp.body();
                    final int pos;
                    if (cr.conversations.size() == 1) {
                        conversation = cr.conversations.get(0);
                        // A by-user lookup only finds the conversation; the mode switches and the
                        // call repeats by id. It returns before touching messages, so loading
                        // stays visible until the second reply.
                        if (type == SEND_MESSAGE) {
                            type = GET_CONVERSATION;
                            getConversation(conversation.id);
                            return;
                        }

                        synchronized (messages) {
                            messages.addAll(cr.messages);
                            users.addAll(cr.users);

                            // check stored conversation
                            Conversation c = BlinkApplication.getDB().getConversation(conversation.id);
                            if (c != null) {
                                updated = c.updated;
                                // A stored conversation that has no first_msg has not yet reached
                                // its oldest message, so older pages may still exist.
                                hasPrevious = c.first_msg == null;
                            }

                            if (messages.size() < MESSAGES_PAGE_SIZE) {
                                hasPrevious = false;
                                // With fewer than a full page, the first message is the oldest
                                // one. A conversation without messages has none yet.
                                if (!messages.isEmpty())
                                    conversation.first_msg = messages.get(0).id;
                            }

                            BlinkApplication.getDB().addConversation(conversation);
                            // Without a stored read position, the scroll target is the last
                            // message.
                            pos = messages.size() - 1;
                        }
                    }
                    else {
                        // No conversation exists with this user, so a dummy with the
                        // NEW_CONVERSATION id and usr as its only subscriber is built. Setting
                        // newConversation makes the first send create it on the server.
                        hasPrevious = false;
                        newConversation = true;

                        // create dummy conversation
                        conversation = new Conversation();
                        conversation.id = Message.NEW_CONVERSATION;
                        conversation.multi = false;
                        conversation.subscribers = new ArrayList<>();
                        conversation.subscribers.add(usr.id);
                        users = new ArrayList<>();
                        users.add(usr);

                        synchronized (messages) {
                            pos = messages.size() - 1;
                        }
                    }

                    adapter.setHasPrevious(hasPrevious);
                    // Sorted with Message.MessageComparator after the merge and before the adapter
                    // refresh.
                    Collections.sort(messages, new Message.MessageComparator());
                    adapter.notifyDataSetChanged();
                    // The default target is pos, replaced by the index of the message whose id
                    // equals updated. For example, with ids a, b, c, d and updated "b", the list
                    // scrolls to position 1.
                    int lastReadMsgPos = pos;
                    if (updated != null) {
                        synchronized (messages) {
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i).id.equals(updated)) {
                                    lastReadMsgPos = i;
                                    break;
                                }
                            }
                        }
                    }
                    layoutManager.scrollToPositionWithOffset(lastReadMsgPos, 0);

					setTitle();

                    activity.hideLoading();
                    msgList.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);

                    // Tells the websocket which conversation is open; onDestroyView clears it
                    // again.
                    if (activity.getWebsocket() != null)
                        activity.getWebsocket().setConvId(conversation.id);

                    ibar.setVisibility(View.VISIBLE);

                    refreshConversationFragments(true);
                } else {
                    // On an error status the input bar is hidden so nothing can be sent, and
                    // showError replaces the title with the error text.
                    Log.d("LOG", "error ");
                    hasPrevious = false;
                    adapter.setHasPrevious(hasPrevious);
                    activity.hideLoading();
                    msgList.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    ibar.setVisibility(View.GONE);
                    showError(true);
                }
            }

            @Override
            public void onFailure(Call<ConversationsResponse> call, Throwable t) {
                Log.d("LOG", "ERROR " + t.getMessage());
                hasPrevious = false;
                adapter.setHasPrevious(hasPrevious);
                activity.hideLoading();
                msgList.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                ibar.setVisibility(View.GONE);
                showError(true);
            }
        });
    }

    /**
     * Synchronized on the fragment, so taps are handled one at a time. Text made only of
     * whitespace is ignored. Clearing the box with setText(null) also runs textChange, which
     * resets typingSent.
     */
    @OnClick(R.id.chat_send_button)
    synchronized void sendMessage() {
    // call retrofit to send the message and get the ID of the sent item
        Editable e = messageBox.getText();
        if (!TextUtils.isEmpty(e) && TextUtils.getTrimmedLength(e) > 0) {
            final String content = messageBox.getText().toString().trim();
            if (activity.getWebsocket() != null)
                activity.getWebsocket().send(WebSocketClient.BLINK_PROTOCOL_ACTION_TYPING, "0");
            messageBox.setText(null);

            final Message newmsg = new Message();
            // The random suffix makes the id unique, so the send callbacks can find this exact
            // entry to replace or remove it.
            newmsg.id = ChatAdapter.SENDING_MSG_ID + UUID.randomUUID().toString();
            newmsg.conv = conversation.id;
            newmsg.ts = System.currentTimeMillis();
            newmsg.content = content;
            newmsg.sender = Preferences.getUserId();
            newmsg.type = 0;
            // The user field is only set when the conversation is not yet on the server, and then
            // it is the first subscriber.
            if (newConversation) // only send to one user via this method
                newmsg.user = conversation.subscribers.get(0);

            // put the message in the list before sending
            int sz = messages.size();
            try {
                synchronized (messages) {
                    messages.add(newmsg);
                    sz = messages.size();
                }
                // sz is the count after the append; with 3 messages and hasPrevious, sz is 4, so
                // position 3 is refreshed and position 4 is inserted.
                if (sz > 1) // update previous message
                    adapter.notifyItemChanged(sz + (hasPrevious ? 1 : 0) - 2);
                adapter.notifyItemInserted(sz + (hasPrevious ? 1 : 0) - 1);
            }
            catch (NullPointerException ne) {
                // datasource is not initialized
            }
            msgList.scrollToPosition(sz + (hasPrevious ? 1 : 0) - 1);

            // The server's conversation replaces the local one, and newmsg.conv is rewritten to
            // its id before the message is sent.
            if (newConversation) {
                // create new conversation and then send message
                api.createConv(conversation.mapalize()).enqueue(new Callback<ConversationsResponse>() {
                    @Override
                    public void onResponse(Call<ConversationsResponse> call, Response<ConversationsResponse> resp) {
                        if (resp.isSuccessful()) {
                            conversation = resp.body().conversations.get(0);
                            newmsg.conv = conversation.id;
                            newConversation = false;
                            sendMessageRequest(newmsg);
                        } else {
                            Log.d("LOG", "Error sending message");
                            showError(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ConversationsResponse> call, Throwable t) {
                        Log.d("LOG", "ERROR " + t.getMessage());
                        showError(false);
                    }
                });
            } else {
                sendMessageRequest(newmsg);
            }
        }
    }

    /**
     * Posts the message and reconciles the temporary entry with the reply. newmsgId is captured up
     * front because entries are matched by that temporary id.
     */
    private void sendMessageRequest(final Message newmsg) {
        final String newmsgId = newmsg.id;
        new Thread(new Runnable() {
            @Override
            public void run() {
                api.sendMessage(newmsg.mapalize()).enqueue(new Callback<ConversationsResponse>() {
                    @Override
                    public void onResponse(Call<ConversationsResponse> call, Response<ConversationsResponse> resp) {
                        if (resp.isSuccessful()) {
                            int pos = -1;
                            try {
                                ConversationsResponse cr = resp.body();
                                Message m;
                                // Only while attached is the temporary entry swapped for the
                                // server's message. The search runs from the end because the entry
                                // was appended last.
                                if (isAdded()) {
                                    // fragment attached to some parent
                                    m = cr.messages.get(0);
                                    synchronized (messages) {
                                        for (int i = messages.size() - 1; i >= 0; i--) {
                                            if (messages.get(i).id.equals(newmsgId)) {
                                                messages.set(i, m);
                                                pos = i + (hasPrevious ? 1 : 0);
                                                break;
                                            }
                                        }
                                    }
                                }

                                // handle updated conversation
                                conversation = cr.conversations.get(0);
                                BlinkApplication.getDB().addConversation(conversation);

                                if (isAdded() && pos > -1) {
                                    final int fnotify = pos;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemChanged(fnotify);
                                            refreshConversationFragments(false);
                                        }
                                    });
                                }
                            } catch (NullPointerException npe) {
                                // datasource or response data is null
                                showError(false);
                            }
                        } else {
                            // An error status fails the send as onFailure does: the temporary
                            // message is removed.
                            onFailure(call, new IOException("Error sending message: HTTP " + resp.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ConversationsResponse> call, Throwable t) {
                        // Removes the temporary entry and tells the adapter. The row above is
                        // refreshed only when the removed position is above 1, so a removal at
                        // position 3 refreshes 2, and at position 1 it refreshes nothing.
                        Log.d("LOG", "ERROR " + t.getMessage());
                        showError(false);

                        int pos = -1;
                        synchronized (messages) {
                            for (int i = messages.size() - 1; i >= 0; i--) {
                                if (messages.get(i).id.equals(newmsgId)) {
                                    messages.remove(i);
                                    pos = i + (hasPrevious ? 1 : 0);
                                    break;
                                }
                            }
                        }
                        if (isAdded() && pos > -1) {
                            final int fnotify = pos;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRemoved(fnotify);
                                    if (fnotify - 1 > 0)
                                        adapter.notifyItemChanged(fnotify - 1);
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns without effect while conversation is null, as in the loading modes before the reply
     * arrives. A one-to-one conversation needs at least one entry in users, because the first one
     * supplies the name and position.
     */
    private void setTitle() {
        if (this.conversation == null)
            return;

        TextView title = (TextView) this.activity.findViewById(R.id.toolbar_title);
        TextView subtitle = (TextView) this.activity.findViewById(R.id.toolbar_subtitle);

        if(conversation.multi) {
            title.setText(conversation.topic);
            subtitle.setVisibility(View.GONE);
        }
        else {
            User sub = users.get(0);
            title.setText(sub.getFullName());
            subtitle.setText(sub.getPositionOrg());
            subtitle.setVisibility(View.VISIBLE);

            title.setOnClickListener(goToProfile);
            subtitle.setOnClickListener(goToProfile);
        }
    }

    @Override
    public String getTitle() {
        // Shows a loading placeholder; setTitle writes the real title into the toolbar later.
        return this.getString(R.string.loading);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean keyboardListener() {
        return true;
    }

    @Override
    public void onShowKeyboard(int height) {
        // Scrolls to the last message row when the keyboard opens.
        msgList.scrollToPosition(messages.size() - 1 + (hasPrevious ? 1 : 0));
    }

    @Override
    public void onFragmentResume() {
        // setTitle writes directly into the activity's toolbar views, so it runs again whenever
        // this fragment resumes.
        setTitle();
    }

    @Override
    public void onLoadMore() {
        // With no messages there is no oldest id to page back from.
        if (messages.size() == 0)
            return;

        Call<ConversationsResponse> call = api.messagesPrevious(conversation.id, messages.get(0).id);
        call.enqueue(new Callback<ConversationsResponse>() {
            @Override
            public void onResponse(Call<ConversationsResponse> call, Response<ConversationsResponse> resp) {
                if (resp.isSuccessful()) {
                    ConversationsResponse cr = resp.body();
                    // Each message is inserted at index 0 in turn, which reverses the reply's
                    // order, so a reply x, y, z ends up as z, y, x at the front.
                    for (Message m : cr.messages)
                        messages.add(0, m);

                    // A short page means the oldest message is now loaded, so the extra row goes
                    // away and first_msg records it.
                    if (cr.messages.size() < MESSAGES_PAGE_SIZE) {
                        hasPrevious = false;
                        adapter.setHasPrevious(hasPrevious);
                        conversation.first_msg = messages.get(0).id;
                    }

                    // The loading button sits in the row at position 0, if that row is on screen.
                    LinearLayout ll = (LinearLayout) layoutManager.findViewByPosition(0);
                    if (ll != null) {
                        ButtonWithLoading btn = (ButtonWithLoading) ll.findViewById(R.id.previous);
                        if (btn != null)
                            btn.stopLoading();
                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls to the position equal to the number of messages received, so the
                    // view stays near the messages that were on screen before the prepend.
                    layoutManager.scrollToPositionWithOffset(cr.messages.size(), 0);
                }
                else {
                    Log.d("LOG", "error ");
                    showError(false);
                }
            }
            @Override
            public void onFailure(Call<ConversationsResponse> call, Throwable t) {
                Log.d("LOG", "ERROR " + t.getMessage());
                showError(false);
            }
        });
    }

    /**
     * Does nothing once the fragment is detached. It hides the keyboard and moves focus to the
     * content root; cannotLoadConv also replaces the toolbar title with an error.
     */
    private void showError(boolean cannotLoadConv) {
        if (!isAdded())
            return;

        InputMethodManager inputAndroid = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputAndroid.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        activity.findViewById(android.R.id.content).requestFocus();

        if (cannotLoadConv) {
            TextView title = (TextView) this.activity.findViewById(R.id.toolbar_title);
            TextView subtitle = (TextView) this.activity.findViewById(R.id.toolbar_subtitle);
            title.setText(R.string.err_conversation);
            subtitle.setVisibility(View.GONE);
        }
    }

    public void isTyping(String userId, boolean isTyping) {
        // Signals from users who are not subscribers are ignored.
        if (!conversation.hasSubscriber(userId))
            return;

        // change is +1 for a new typist, -1 for one who stopped, and 0 when the state is
        // unchanged, in which case nothing is redrawn.
        int change = 0;
        synchronized (areTyping) {
            boolean containsId = areTyping.contains(userId);
            if (isTyping && !containsId) {
                change = 1;
                areTyping.add(userId);
            } else if (!isTyping && containsId) {
                change = -1;
                areTyping.remove(userId);
            }
        }

        if (change != 0) {
            final int change_ = change;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Conversations with more than one subscriber are redrawn fully; for a single
                    // one the exact row changes. With 5 messages and hasPrevious, adding the
                    // typist inserts at 5 + 1 + 1 - 1 = 6, and removing it removes at 5 + 0 + 1 =
                    // 6.
                    if (conversation.subscribers.size() > 1)
                        adapter.notifyDataSetChanged();
                    else {
                        // The typing row comes last: after an insert it is the last item, and the
                        // removed one was at the new item count.
                        if (change_ == 1)
                            adapter.notifyItemInserted(messages.size() + areTyping.size() + (hasPrevious ? 1 : 0) - 1);
                        else
                            adapter.notifyItemRemoved(messages.size() + areTyping.size() + (hasPrevious ? 1 : 0));
                    }
                    // Only a new typing row is scrolled into view.
                    if (change_ == 1)
                        layoutManager.scrollToPosition(messages.size() + (hasPrevious ? 1 : 0) + areTyping.size() - 1);
                }
            });
        }
    }

    @OnTextChanged(R.id.chat_text_input)
    public void textChange(CharSequence s, int start, int before, int count) {
        // Sends one typing "1" when the box becomes non-empty and one "0" when it empties; for
        // example, typing "hi" sends one "1", and deleting both letters sends one "0".
        if (messageBox.length() > 0) {
            if (!typingSent) {
                if (activity.getWebsocket() != null)
                    activity.getWebsocket().send(WebSocketClient.BLINK_PROTOCOL_ACTION_TYPING, "1");
                typingSent = true;
            }
        }
        else if (typingSent) {
            if (activity.getWebsocket() != null)
                activity.getWebsocket().send(WebSocketClient.BLINK_PROTOCOL_ACTION_TYPING, "0");
            typingSent = false;
        }
    }

    public void onLongClick(View item) {

        // The message is taken from the view's tag and kept for the dialog's result.
        selectedMsg = (Message) item.getTag();

        ConfirmDialog cd = ConfirmDialog.newInstance(getResources().getString(R.string.messagemenu), getResources().getString(R.string.copytoclipboard), R.string.copy, -1);
        // Targeting this fragment makes the dialog's result come back through onActivityResult
        // with request code 0.
        cd.setTargetFragment(ChatFragment.this, 0);
        cd.show(getFragmentManager(), "fragment_chat");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ACCEPTED means the dialog's copy button was chosen.
        switch (resultCode) {
            case ConfirmDialog.ACCEPTED:
                // copy text to clipboard
                if (selectedMsg != null) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(selectedMsg.content);

                }
                break;
        }
    }

}
