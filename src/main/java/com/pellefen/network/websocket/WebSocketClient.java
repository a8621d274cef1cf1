/*
 * Keeps a single OkHttp WebSocket connection to the messaging host, authenticated by the stored
 * session token in the query string. Incoming text frames that parse as JSON objects go to the
 * current drawer activity's handleWebSocket. Outgoing frames are JSON objects carrying action,
 * plus id when a conversation is set and data when given. After a failure, ws is cleared and a
 * reopen is requested from the activity three seconds later. getInstance builds a new instance
 * whenever ws is null, and close clears the singleton.
 */
package com.pellefen.network.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.pellefen.BlinkApplication;
import com.pellefen.ui.activities.BaseDrawerActivity;
import com.pellefen.util.Constants;
import com.pellefen.util.Hosts;
import com.pellefen.util.Preferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.net.URISyntaxException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebSocketClient extends WebSocketListener {

    /**
     * Scheme, host and port come from the same URL; HttpUrl reports 443 for https when no port is
     * written, and the Origin header uses only the host.
     */
    private static final String BLINK_WEBSOCKET_HOST    = HttpUrl.parse(Hosts.at("https://ws.messenger.example/")).host();
    private static final String BLINK_WEBSOCKET_SCHEME  = HttpUrl.parse(Hosts.at("https://ws.messenger.example/")).scheme();
    private static final String BLINK_PROTOCOL          = "blink-protocol";
    private static final String BLINK_WEBSOCKET_SESSION_PARAM = "session";
    private static final int BLINK_WEBSOCKET_PORT = HttpUrl.parse(Hosts.at("https://ws.messenger.example/")).port();
    private static final String BLINK_WEBSOCKET_ORIGIN = BLINK_WEBSOCKET_HOST;
    /**
     * Description of the internal Blink websocket protocol
     */
    public static final String BLINK_PROTOCOL_ACTION_TYPING             = "typing";
    public static final String BLINK_PROTOCOL_ACTION_NEW_INFO           = "ninfo";
    public static final String BLINK_PROTOCOL_ACTION_NEW_MESSAGE        = "nmsg";
    public static final String BLINK_PROTOCOL_ACTION_NEW_CONVERSATION   = "ncnv";
    public static final String BLINK_PROTOCOL_ACTION_NEW_REQUEST        = "nrqt";
    public static final String BLINK_PROTOCOL_ACTION_NEW_CONV           = "newconv";
    public static final String BLINK_PROTOCOL_ACTION                    = "action";
    public static final String BLINK_PROTOCOL_DATA                      = "data";
    public static final String BLINK_PROTOCOL_DATA_USER                 = "usr";
    public static final String BLINK_PROTOCOL_ID                        = "id";

    public static final int BLINK_WEBSOCKET_INFO_BLINK = 0;
    public static final int BLINK_WEBSOCKET_INFO_REQUEST_RESPONDED = 1;
    public static final int BLINK_WEBSOCKET_INFO_REQUEST_ACCEPTED = 2;
    public static final int BLINK_WEBSOCKET_INFO_REVOKED = 3;
    public static final int BLINK_WEBSOCKET_INFO_RECOMMENDATION = 4;
    public static final int BLINK_WEBSOCKET_INFO_BRIEF_SHARED = 5;
    public static final int BLINK_WEBSOCKET_INFO_APPROVED_DENIED = 6;
    public static final int BLINK_WEBSOCKET_INFO_INSTANT_CONNECTED = 7;
    public static final int BLINK_WEBSOCKET_INFO_PLAN_UPDATED = 8;

    /**
     * Replaced by getInstance when a new connection is needed and cleared by close.
     */
    private static WebSocketClient this_instance;

    /**
     * Set to true once the socket opens and to false on closing or failure.
     */
    private boolean canSend;
    private OkHttpClient client;
    private WebSocket ws;
    /**
     * The conversation currently announced to the server; every outgoing message carries it as id.
     */
    private String convId;


    /**
     * A new client, and so a new connection, is made whenever no instance exists or the last one
     * failed or was closed by the server (ws is null). If the constructor throws, the old
     * instance, possibly null, is returned.
     */
    public static WebSocketClient getInstance() {

        boolean create = this_instance == null;
        if (!create) {
            create = this_instance.ws == null;
        }
        if (create) {
            try {
                this_instance = new WebSocketClient();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return this_instance;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        canSend = true;

        // Announces a conversation that was set before the connection finished opening.
        if (!TextUtils.isEmpty(convId)) {
            send(BLINK_PROTOCOL_ACTION_NEW_CONV, this.convId);
        }
    }

    /**
     * Binary frames are ignored.
     */
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {

    }

    /**
     * Malformed JSON, non-object JSON, and messages arriving while no drawer activity exists are
     * all dropped.
     */
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(text);
            if (el.isJsonObject()) {
                JsonObject obj = el.getAsJsonObject();
                if (BaseDrawerActivity.this_instance != null) {
                    BaseDrawerActivity.this_instance.handleWebSocket(obj);
                }
            }
        } catch (JsonSyntaxException e) {
        }
    }

    /**
     * Clearing ws makes getInstance build a fresh connection on its next call, and send report
     * that nothing was sent.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        canSend = false;
        ws = null;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {

    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        canSend = false;
        ws = null;

        // A new thread is started on each failure, and its looper quits once the retry has run.
        if (BaseDrawerActivity.this_instance != null && BlinkApplication.handlerLifeCycle.getCurrentActivity() != null) {

            // re-open socket in 3sec via handler
            final HandlerThread handlerThread = new HandlerThread("WEBSOCKET_HANDLER");
            handlerThread.start();

            new Handler(handlerThread.getLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Checked again because the activity may be gone by the end of the
                    // three-second delay.
                    if (BaseDrawerActivity.this_instance != null && BlinkApplication.handlerLifeCycle.getCurrentActivity() != null) {
                        BaseDrawerActivity.this_instance.reopenWebsocket();
                    }
                    handlerThread.quit();
                }
            }, 3000);

        }
    }

    // constructeur avec connexion Blink
    private WebSocketClient() throws URISyntaxException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        this.canSend = false;

        this.client = builder.build();

        // The session token travels as a query parameter. OkHttp expects http or https here and
        // performs the WebSocket upgrade itself.
        HttpUrl url = new HttpUrl.Builder()
                .scheme(BLINK_WEBSOCKET_SCHEME)
                .host(BLINK_WEBSOCKET_HOST)
                .port(BLINK_WEBSOCKET_PORT)
                .addQueryParameter(BLINK_WEBSOCKET_SESSION_PARAM, Preferences.getAuthToken())
                .addQueryParameter("nop", "/")
                .build();

        Request httpReq = new Request.Builder()
                .url(url)
                .addHeader("Origin", BLINK_WEBSOCKET_ORIGIN)
                .addHeader("Sec-WebSocket-Protocol", BLINK_PROTOCOL)
                .addHeader("User-Agent", "BlinkV2/" + Float.parseFloat(Constants.VERSION) + " Android")
                .build();

        // Connecting is asynchronous, and the results arrive in this object's callbacks on
        // OkHttp's threads.
        this.ws = this.client.newWebSocket(httpReq, this);
    }

    /**
     * Passing null clears the conversation without sending anything; otherwise a newconv message
     * is sent with the id as both id and data.
     */
    public void setConvId(String convId) {
        this.convId = convId;

        if (convId != null) {
            send(BLINK_PROTOCOL_ACTION_NEW_CONV, convId);
        }
    }

    public boolean send(String action) {
        return send(action, null);
    }

    /**
     * Returns true once the message is handed to the socket, which does not confirm delivery. For
     * example, typing with conversation c1 gives {"action":"typing","id":"c1"}.
     */
    public boolean send(String action, String data) {
        boolean sent = false;
        if (this.ws != null) {
            JsonObject msg = new JsonObject();
            msg.addProperty(BLINK_PROTOCOL_ACTION, action);

            if (this.convId != null) {
                msg.addProperty(BLINK_PROTOCOL_ID, this.convId);
            }

            if (data != null) {
                msg.addProperty(BLINK_PROTOCOL_DATA, data);
            }

            this.ws.send(msg.toString());
            sent = true;
        }
        return sent;
    }

    /**
     * Sends the normal-closure code 1000 and shuts down the client's dispatcher threads. It also
     * clears the singleton so the next getInstance call opens a fresh connection.
     */
    public void close() {
        if (this.ws != null) {
            this.ws.close(1000, null);
            this.client.dispatcher().executorService().shutdown();

            this_instance = null;
        }
    }

}
