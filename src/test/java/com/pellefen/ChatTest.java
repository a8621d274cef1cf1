/*
 * Robolectric tests drive the app's chat flows end to end against the server field of the base
 * class. That server answers requests, plays the other users by sending typing events and
 * messages, slows or refuses named requests, and counts them. Each test signs in through openFeed
 * and reaches a screen with goTo, addFragment or an activity started for result. It then lets the
 * main looper and network run with waitFor, runFor or idle until a condition holds. Push and token
 * handling are tested by starting the messaging services directly with built intents.
 */
package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

/** Conversations, chat, real-time events and push. */
public class ChatTest extends AppTest {

    @Test
    public void chatReadSendTypingAndIncoming() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_conversations);
        // The conversations screen must show the last message of Ana and Ben's chat before its row
        // can be tapped.
        waitFor(() -> top(feed) instanceof ConversationsFragment && shows(top(feed).getView(), "Great, the harbour at two."));
        row(feed, "Ben Okafor").performClick();
        // Waits for the chat's earlier message and for the server to report an open conversation
        // for Ana, so later events reach a chat that is already registered.
        waitFor(() -> top(feed) instanceof ChatFragment && shows(top(feed).getView(), "Are you free on Friday?") && server.openConversationOf(ANA) != null);
        assertEquals("Ben Okafor", ((TextView) feed.findViewById(R.id.toolbar_title)).getText().toString());
        ChatFragment chat = (ChatFragment) top(feed);
        // The request count is taken before the tap so that a send with an empty input can be
        // shown to post nothing.
        int requests = server.count("POST /api/v1/conversations/messages");
        chat.getView().findViewById(R.id.chat_send_button).performClick();
        idle();
        assertEquals(requests, server.count("POST /api/v1/conversations/messages"));

        ((EditText) chat.getView().findViewById(R.id.chat_text_input)).setText("On my way");
        chat.getView().findViewById(R.id.chat_send_button).performClick();
        // Four messages on the server for this chat means the typed text was posted and stored.
        waitFor(() -> server.messagesOf(ANA_BEN_CHAT).size() == 4);

        RecyclerView list = (RecyclerView) chat.getView().findViewById(R.id.chat_list);
        // The row count is read before the typing event so the extra row it adds can be detected
        // as rows + 1.
        int rows = list.getAdapter().getItemCount();
        server.typing(BEN, ANA_BEN_CHAT, true);
        waitFor(() -> list.getAdapter().getItemCount() == rows + 1);
        // Typing stops before Ben's message arrives; the test passes once that message's text is
        // on screen.
        server.typing(BEN, ANA_BEN_CHAT, false);
        server.sendMessage(BEN, ANA_BEN_CHAT, "See you at the harbour");
        waitFor(() -> shows(chat.getView(), "See you at the harbour"));
    }

    private static User carla() {
        // Builds a bare User from single-quoted JSON, which Gson's default lenient parsing
        // accepts; only the id, names and an empty tag list are set.
        return new com.google.gson.Gson().fromJson("{'id':'" + CARLA + "','fname':'Carla','lname':'Rossi','tags':[]}", User.class);
    }

    @Test
    public void firstMessageThatFailsIsTakenBackAndTheEmptyConversationOpens() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.addFragment(ChatFragment.newInstance(carla()));
        waitFor(() -> top(feed) instanceof ChatFragment && top(feed).getView().findViewById(R.id.chat_send_button).isShown());
        ChatFragment chat = (ChatFragment) top(feed);
        // Makes the next message post fail, so the first message of a new chat meets an error.
        server.refuseNext("POST /api/v1/conversations/messages");
        ((EditText) chat.getView().findViewById(R.id.chat_text_input)).setText("Hello Carla");
        chat.getView().findViewById(R.id.chat_send_button).performClick();
        // Exactly one post was tried and the failed text is no longer shown, so the message was
        // taken back rather than left in the list.
        waitFor(() -> server.count("POST /api/v1/conversations/messages") == 1 && !shows(chat.getView(), "Hello Carla"));

        // The server still holds a conversation between Ana and Carla, but it has no messages.
        String empty = server.conversationWith(ANA, CARLA);
        assertTrue(server.messagesOf(empty).isEmpty());
        feed.addFragment(ChatFragment.newInstance(empty));
        // top(feed) != chat makes sure a second fragment was opened, and its visible send button
        // shows that the empty conversation loaded.
        waitFor(() -> top(feed) != chat && top(feed).getView() != null && top(feed).getView().findViewById(R.id.chat_send_button).isShown());
    }

    @Test
    public void messageForAnotherChatWhileAChatLoadsIsCounted() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        // The socket must be up before Ben's message is sent, and the starting count of one gives
        // the baseline for the final check.
        waitFor(() -> server.hasSocket(ANA) && feed.getConversationsCount() == 1);
        // The conversation search is delayed by 3000 ms, so the chat for Carla is still loading
        // when Ben's message arrives.
        server.slow("GET /api/v1/conversations/search", 3000);
        feed.addFragment(ChatFragment.newInstance(carla()));
        waitFor(() -> top(feed) instanceof ChatFragment && server.count("GET /api/v1/conversations/search") == 1);
        server.sendMessage(BEN, ANA_BEN_CHAT, "Are you there?");
        // After 1000 ms, less than the 3000 ms delay, the search has not answered. The chat
        // therefore still has no conversation, yet Ben's message raised the feed's count from 1 to
        // 2.
        runFor(1000);
        assertNull(((ChatFragment) top(feed)).getConversation());
        assertEquals(2, feed.getConversationsCount());
    }

    @Test
    public void conversationsComePageByPage() {
        // Adds 25 conversations with Ben, Ana and Carla, so the list no longer fits in one page.
        server.addConversations(25, BEN, ANA, CARLA);
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        feed.goTo(R.id.menu_conversations);
        waitFor(() -> top(feed) instanceof ConversationsFragment && top(feed).getView() != null && shows(top(feed).getView(), "Hello group 25"));
        RecyclerView list = (RecyclerView) top(feed).getView().findViewById(R.id.recycler_view);
        // The first page is counted before scrolling. Scrolling to its last row must bring a
        // second list request and at least 26 rows, and the first page must have held fewer than
        // 26.
        int first = list.getAdapter().getItemCount();
        list.scrollToPosition(first - 1);
        waitFor(() -> server.count("GET /api/v1/conversations/list") == 2 && list.getAdapter().getItemCount() >= 26);
        assertTrue(first < 26);
    }

    /** Taps the new conversation button of the conversations screen; returns the intent of the screen it opens. */
    private static Intent compose(FeedActivity feed) {
        feed.goTo(R.id.menu_conversations);
        waitFor(() -> top(feed) instanceof ConversationsFragment && top(feed).getView() != null);
        // The new conversation button is taken as the last child of the refresh layout, not looked
        // up by id.
        ViewGroup refresh = (ViewGroup) top(feed).getView().findViewById(R.id.refresh_layout);
        refresh.getChildAt(refresh.getChildCount() - 1).performClick();
        // Robolectric does not start the next activity, so the intent is read from the feed's
        // shadow and the caller builds the compose screen from it.
        return shadowOf(feed).getNextStartedActivityForResult().intent;
    }

    @Test
    public void composeStartsANewConversationWithOneMessage() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        Intent composing = compose(feed);
        // setup runs the compose screen through create, start, resume and visible, so its search
        // loads as it would on a device.
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, composing).setup().get();
        waitFor(() -> shows(compose.getWindow().getDecorView(), "Carla Rossi"));
        row((RecyclerView) compose.findViewById(R.id.recycler_view), "Carla Rossi").findViewById(R.id.checkable_checkbox).performClick();
        shadowOf(compose).clickMenuItem(R.id.action_accept);
        // The compose result is handed back to the feed by hand as RESULT_OK, because Robolectric
        // does not route results between activities.
        shadowOf(feed).receiveResult(composing, Activity.RESULT_OK, shadowOf(compose).getResultIntent());
        waitFor(() -> top(feed) instanceof ChatFragment && top(feed).getView() != null && shows(feed.findViewById(R.id.toolbar), "Carla Rossi"));
        ChatFragment chat = (ChatFragment) top(feed);
        ((EditText) chat.getView().findViewById(R.id.chat_text_input)).setText("Hello Carla");
        chat.getView().findViewById(R.id.chat_send_button).performClick();
        waitFor(() -> server.conversationWith(ANA, CARLA) != null && !server.messagesOf(server.conversationWith(ANA, CARLA)).isEmpty());
        // The extra 500 ms gives a second post time to appear, so the counts below prove that the
        // message was sent only once.
        runFor(500);
        assertEquals(1, server.count("POST /api/v1/conversations/messages"));
        assertEquals(1, server.messagesOf(server.conversationWith(ANA, CARLA)).size());
        assertTrue(shows(chat.getView(), "Hello Carla"));
    }

    @Test
    public void composeSearchKeepsItsLoadingAndTheChoice() {
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, compose(feed)).setup().get();
        RecyclerView list = (RecyclerView) compose.findViewById(R.id.recycler_view);
        waitFor(() -> shows(compose.getWindow().getDecorView(), "Carla Rossi"));
        row(list, "Carla Rossi").findViewById(R.id.checkable_checkbox).performClick();
        EditText bar = (EditText) compose.findViewById(R.id.search_bar);
        // Choosing Carla puts two characters in the search bar; the later delete of the first two
        // characters takes them out.
        waitFor(() -> bar.getText().length() == 2);

        // A search typed on while the one before still loads replaces it; the list keeps loading.
        String first = "GET /api/v1/users/search/contacts/text/Ca/sort/ql";
        // The "Ca" search answers after 3000 ms and the "Car" search after 1500 ms. At 1200 ms
        // after "r" is typed, neither has answered, so the overlay must still be shown.
        server.slow(first, 3000);
        server.slow("GET /api/v1/users/search/contacts/text/Car/sort/ql", 1500);
        bar.append("Ca");
        waitFor(() -> server.count(first) == 1);
        bar.append("r");
        runFor(1200);
        assertTrue(compose.findViewById(R.id.progress_overlay).isShown());
        // The overlay hides only once the newer search answers, and Ben's row must then be absent
        // from its results.
        waitFor(() -> !compose.findViewById(R.id.progress_overlay).isShown() && !shows(list, "Ben Okafor"));

        // The chip taken out clears the choice in the new results.
        assertTrue(((com.pellefen.ui.views.CheckableItemView) row(list, "Carla Rossi")).isChecked());
        bar.getText().delete(0, 2);
        idle();
        assertFalse(((com.pellefen.ui.views.CheckableItemView) row(list, "Carla Rossi")).isChecked());
    }

    @Test
    public void composePagesOnAfterALostConnection() {
        // Sixty extra contacts make the compose list span several pages.
        server.addContacts(ANA, 60);
        FeedActivity feed = openFeed("ana@example.com", "secret1");
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, compose(feed)).setup().get();
        RecyclerView list = (RecyclerView) compose.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 9);
        // Lets the first page settle before its size is taken as the baseline.
        runFor(1000);
        int shown = list.getAdapter().getItemCount();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) compose.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection, so scrolling to the last row must
        // load nothing within 500 ms.
        shadowOf(network).setActiveNetworkInfo(null);
        list.scrollToPosition(shown - 1);
        runFor(500);
        assertEquals(shown, list.getAdapter().getItemCount());
        shadowOf(network).setActiveNetworkInfo(online);
        // After the network is restored, a small scroll up and back down makes the list report
        // scrolling again at its end, which must load the next page.
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        waitFor(() -> list.getAdapter().getItemCount() > shown);
    }

    @Test
    public void pushedMessageBecomesANotificationThatOpensTheChat() throws Exception {
        openFeed("ana@example.com", "secret1");
        // The feed is paused and stopped so the push arrives while the app is in the background.
        feedController.pause().stop();
        String conv = "{\"id\":\"" + ANA_BEN_CHAT + "\",\"multi\":false,\"subscribers\":[\"" + ANA + "\",\"" + BEN + "\"]}";
        String message = "{\"id\":\"m9\",\"conv\":\"" + ANA_BEN_CHAT + "\",\"sender\":\"" + BEN + "\",\"content\":\"Running late\"}";
        // The push carries type "1", the conversation id, and an extra JSON holding both the
        // message and its conversation. The service is created and started directly with it.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FBMessagingService.class)
                .putExtra("type", "1").putExtra("id", ANA_BEN_CHAT).putExtra("extra", "{\"message\":" + message + ",\"conv\":" + conv + "}");
        Robolectric.buildService(FBMessagingService.class, push).create().startCommand(0, 1);
        waitFor(() -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        // The notification title comes from the sender; here Ben is resolved to his full name.
        assertEquals("Ben Okafor", n.extras.getString(Notification.EXTRA_TITLE));

        feedController.start().resume();
        // Firing the content intent once the feed is resumed must open the chat and show its
        // earlier messages.
        fire(n.contentIntent);
        waitFor(() -> top(feedController.get()) instanceof ChatFragment && shows(top(feedController.get()).getView(), "Great, the harbour at two."));

        // A sender whom the server can't find is shown under the app's name.
        String stranger = "55555555-5555-5555-5555-555555555555";
        String other = "{\"id\":\"c9\",\"multi\":false,\"subscribers\":[\"" + ANA + "\",\"" + stranger + "\"]}";
        String hello = "{\"id\":\"m10\",\"conv\":\"c9\",\"sender\":\"" + stranger + "\",\"content\":\"Hello\"}";
        feedController.pause().stop();
        // The same push intent is reused, with its id and extra replaced by a conversation whose
        // sender the server doesn't know.
        push.putExtra("id", "c9").putExtra("extra", "{\"message\":" + hello + ",\"conv\":" + other + "}");
        Robolectric.buildService(FBMessagingService.class, push).create().startCommand(0, 1);
        waitFor(() -> notifications().stream().anyMatch(shown -> "Pellefen".equals(shown.extras.getString(Notification.EXTRA_TITLE))));
    }

    @Test
    public void tokenRefreshIsKept() {
        Intent token = new Intent().putExtra(FirebaseInstanceIdService.EXTRA_TOKEN, "token-2");
        // The refreshed token is passed to the id service as the FirebaseInstanceIdService token
        // extra, and the test expects it stored as the device id.
        Robolectric.buildService(InstanceIdService.class, token).create().startCommand(0, 1);
        assertEquals("token-2", Preferences.getDeviceId());
    }
}
