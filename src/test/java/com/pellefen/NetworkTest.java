package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pellefen.network.api.APIManager;
import com.pellefen.network.model.response.LoginResponse;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/** The app's own network classes against the stand-in server. */
public class NetworkTest extends AppTest {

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
        assertEquals("free", BlinkApplication.getPlan().type);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        login("ana@example.com", "secret1");
        String before = Preferences.getAuthToken();
        server.expireTokens();
        Response<UsersResponse> me = APIManager.getAPI().myInfo().execute();
        assertEquals(200, me.code());
        assertEquals(ANA, me.body().user.id);
        assertNotEquals(before, Preferences.getAuthToken());
    }

    @Test
    public void serverErrorBodyBecomesTheLastError() throws Exception {
        assertEquals(400, login("ana@example.com", "wrong").code());
        assertEquals("Wrong e-mail or password", APIManager.getLastError().getDescr());
    }

    @Test
    public void webSocketEventReachesTheDrawer() {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, logIn("ana@example.com", "secret1")).setup().get();
        waitFor(() -> server.hasSocket(ANA) && BlinkApplication.getUser_2() != null);
        int before = feed.getConversationsCount();
        server.sendMessage(BEN, ANA_BEN_CHAT, "See you there");
        waitFor(() -> feed.getConversationsCount() == before + 1);
    }
}
