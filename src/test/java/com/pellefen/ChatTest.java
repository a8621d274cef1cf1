package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pellefen.network.model.user.User;
import com.pellefen.services.FBMessagingService;
import com.pellefen.services.InstanceIdService;
import com.pellefen.ui.activities.ComposeActivity;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.ui.fragments.ChatFragment;
import com.pellefen.ui.fragments.ConversationsFragment;
import com.pellefen.util.Preferences;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Conversations, chat, real-time events and push. */
public class ChatTest extends AppTest {

    @Test
    public void chatReadSendTypingAndIncoming() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_conversations);
        waitFor(() -> top(feed) instanceof ConversationsFragment && shows(top(feed).getView(), "Great, the harbour at two."));

        feed.addFragment(ChatFragment.newInstance("c1"));
        waitFor(() -> top(feed) instanceof ChatFragment && shows(top(feed).getView(), "Are you free on Friday?") && server.openConversationOf(ANA) != null);
        ChatFragment chat = (ChatFragment) top(feed);
        int requests = server.count("POST /api/v1/conversations/messages");
        chat.getView().findViewById(R.id.chat_send_button).performClick();
        idle();
        assertEquals(requests, server.count("POST /api/v1/conversations/messages"));

        ((EditText) chat.getView().findViewById(R.id.chat_text_input)).setText("On my way");
        chat.getView().findViewById(R.id.chat_send_button).performClick();
        waitFor(() -> server.messagesOf("c1").size() == 4);

        RecyclerView list = (RecyclerView) chat.getView().findViewById(R.id.chat_list);
        int rows = list.getAdapter().getItemCount();
        server.typing(BEN, "c1", true);
        waitFor(() -> list.getAdapter().getItemCount() == rows + 1);
        server.typing(BEN, "c1", false);
        server.sendMessage(BEN, "c1", "See you at the harbour");
        waitFor(() -> shows(chat.getView(), "See you at the harbour"));
    }

    @Test
    public void conversationsComePageByPage() {
        server.addConversations(25, BEN, ANA, CARLA);
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_conversations);
        waitFor(() -> top(feed) instanceof ConversationsFragment && top(feed).getView() != null && shows(top(feed).getView(), "Hello group 25"));
        RecyclerView list = (RecyclerView) top(feed).getView().findViewById(R.id.recycler_view);
        int first = list.getAdapter().getItemCount();
        list.scrollToPosition(first - 1);
        waitFor(() -> server.count("GET /api/v1/conversations/list") == 2 && list.getAdapter().getItemCount() >= 26);
        assertTrue(first < 26);
    }

    @Test
    public void composeStartsANewConversation() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_conversations);
        waitFor(() -> top(feed) instanceof ConversationsFragment && top(feed).getView() != null);
        ConversationsFragment conversations = (ConversationsFragment) top(feed);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class).setup().get();
        waitFor(() -> shows(compose.getWindow().getDecorView(), "Carla Rossi"));
        ArrayList<User> picked = new ArrayList<>();
        RecyclerView list = (RecyclerView) compose.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "Carla Rossi")) list.getChildAt(i).findViewById(R.id.checkable_checkbox).performClick();
        }
        compose.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_accept));
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        conversations.onActivityResult(ConversationsFragment.COMPOSE_MESSAGE, Activity.RESULT_OK, shadowOf(compose).getResultIntent());
        waitFor(() -> top(feed) instanceof ChatFragment && top(feed).getView() != null);
        ChatFragment chat = (ChatFragment) top(feed);
        ((EditText) chat.getView().findViewById(R.id.chat_text_input)).setText("Hello Carla");
        chat.getView().findViewById(R.id.chat_send_button).performClick();
        waitFor(() -> server.openConversationOf(ANA) != null && !server.messagesOf(server.conversationWith(ANA, CARLA)).isEmpty());
        assertEquals(1, server.messagesOf(server.conversationWith(ANA, CARLA)).size());
    }

    @Test
    public void pushBecomesANotificationAndTokenIsKept() {
        openFeed("ana@example.com", "secret1");
        feedController.pause().stop();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FBMessagingService.class)
                .putExtra("type", "0").putExtra("id", "r9").putExtra("message", "Dan wants to connect")
                .putExtra("extra", "{\"user\":{\"id\":\"" + DAN + "\",\"fname\":\"Dan\",\"lname\":\"Weiss\",\"tags\":[]},\"request\":{\"id\":\"r9\",\"usr\":\"" + DAN + "\",\"rsn\":\"Hi\"}}");
        Robolectric.buildService(FBMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(2, n.actions.length);

        Intent token = new Intent().putExtra(FirebaseInstanceIdService.EXTRA_TOKEN, "token-2");
        Robolectric.buildService(InstanceIdService.class, token).create().startCommand(0, 1);
        assertEquals("token-2", Preferences.getDeviceId());
    }
}
