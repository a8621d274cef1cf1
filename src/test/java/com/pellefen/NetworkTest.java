/*
 * Calls the app's Retrofit API through APIManager against the test server to check how a session
 * is carried, refreshed and reported. The login helper stores the returned tokens and user id in
 * Preferences, where later calls read them. Other tests go through the feed screen and the web
 * socket. Errors parsed from response bodies are read back through APIManager.getLastError.
 */
package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pellefen.network.api.APIManager;
import com.pellefen.network.model.response.LoginResponse;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import retrofit2.Response;

/** The app's own network classes against the stand-in server. */
public class NetworkTest extends AppTest {

    /**
     * Sends {"login": {"user", "pass", "cli"}}. Only on success does it keep the first token as
     * the auth token, the second as the refresh token, and the first token's usr as the user id. A
     * failed login leaves Preferences untouched and returns the response for its code.
     */
    private Response<LoginResponse> login(String email, String password) throws Exception {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("user", email);
        credentials.put("pass", password);
        credentials.put("cli", "YOUR_CLIENT_ID");
        Map<String, Map<String, String>> body = new HashMap<>();
        body.put("login", credentials);
        Response<LoginResponse> response = APIManager.getAPI().login(body).execute();
        if (response.isSuccessful()) {
            Preferences.storeAuthToken(response.body().tokens.get(0).tok);
            Preferences.storeRefreshToken(response.body().tokens.get(1).tok);
            Preferences.storeUserId(response.body().tokens.get(0).usr);
        }
        return response;
    }

    @Test
    public void loggedInCallCarriesTheSession() throws Exception {
        login("ben@example.com", "secret2");
        Response<UsersResponse> me = APIManager.getAPI().myInfo().execute();
        assertEquals(BEN, me.body().user.id);
        // After login and myInfo, the plan held by the application has type "free".
        assertEquals("free", BlinkApplication.getPlan().type);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        login("ana@example.com", "secret1");
        String before = Preferences.getAuthToken();
        // Once the server expires every token, the same call must still return 200 for ANA and the
        // stored auth token must have changed, so the client refreshed and retried without the
        // caller seeing it.
        server.expireTokens();
        Response<UsersResponse> me = APIManager.getAPI().myInfo().execute();
        assertEquals(200, me.code());
        assertEquals(ANA, me.body().user.id);
        assertNotEquals(before, Preferences.getAuthToken());
    }

    @Test
    public void serverErrorBodyBecomesTheLastError() throws Exception {
        // A wrong password gives 400, and the description from the error body becomes the last
        // error.
        assertEquals(400, login("ana@example.com", "wrong").code());
        assertEquals("Wrong e-mail or password", APIManager.getLastError().getDescr());
        // Logged out, a 401 comes back to the caller as it is.
        assertEquals(401, APIManager.getAPI().myInfo().execute().code());
        assertEquals("Your session has expired", APIManager.getLastError().getDescr());
    }

    @Test
    public void answersWithoutAPlanOrCountsStillConvert() throws Exception {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, logIn("ana@example.com", "secret1")).setup().get();
        waitFor(() -> BlinkApplication.getCurrentUser() != null && feed.getConversationsCount() == 1);
        com.pellefen.network.model.user.Plan plan = BlinkApplication.getPlan();
        retrofit2.Converter<okhttp3.ResponseBody, ?> converter = com.pellefen.network.api.BlinkGsonConverterFactory.create()
                .responseBodyConverter(UsersResponse.class, new java.lang.annotation.Annotation[0], APIManager.getRetrofit());
        // An answer with an empty plans list and null counts converts without error. It leaves the
        // application's plan as the same object and the drawer's conversation count at 1, so
        // absent parts don't overwrite earlier state.
        UsersResponse answer = (UsersResponse) converter.convert(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("application/json"),
                "{\"plans\":[],\"new-messages\":null,\"new-requests\":null,\"user\":{\"id\":\"" + BEN + "\"}}"));
        assertEquals(BEN, answer.user.id);
        assertSame(plan, BlinkApplication.getPlan());
        assertEquals(1, feed.getConversationsCount());
    }

    @Test
    public void webSocketEventReachesTheDrawer() {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, logIn("ana@example.com", "secret1")).setup().get();
        waitFor(() -> server.hasSocket(ANA) && BlinkApplication.getCurrentUser() != null);
        int before = feed.getConversationsCount();
        // A message pushed over ANA's socket must raise the drawer's conversation count by one.
        server.sendMessage(BEN, ANA_BEN_CHAT, "See you there");
        waitFor(() -> feed.getConversationsCount() == before + 1);

        // A socket that the server closed is opened again by the next screen.
        server.closeSocket(ANA);
        // runFor(300) lets the client notice the close before the next screen opens.
        runFor(300);
        FeedActivity next = Robolectric.buildActivity(FeedActivity.class).setup().get();
        waitFor(() -> server.hasSocket(ANA));
        server.sendMessage(BEN, ANA_BEN_CHAT, "Still there?");
        waitFor(() -> next.getConversationsCount() == before + 2);
    }

    @Test
    public void socketThatFailsIsOpenedAgainWithoutLeavingThreads() {
        // Retry threads are named WEBSOCKET_HANDLER, and those already alive form the baseline.
        Set<Thread> earlier = retryThreads();
        Intent feed = logIn("ana@example.com", "secret1");
        // Expiring the tokens before the screen opens makes the first socket attempt fail, so a
        // retry gets scheduled.
        server.expireTokens();
        Robolectric.buildActivity(FeedActivity.class, feed).setup();
        waitFor(() -> server.hasSocket(ANA));
        // Each retry still waiting runs within 3 s of the test's clock, and then its thread ends.
        waitFor(() -> {
            // Each check advances the main looper by one second so pending retries come due. The
            // wait ends once no retry thread beyond the baseline is alive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return earlier.containsAll(retryThreads());
        });
    }

    private static Set<Thread> retryThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("WEBSOCKET_HANDLER")).collect(Collectors.toSet());
    }
}
