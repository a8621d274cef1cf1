package com.pellefen.network.api;

import com.pellefen.BlinkApplication;
import com.pellefen.network.model.user.Plan;
import com.pellefen.ui.activities.FeedActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Custom GSON converter
 */
public class BlinkGsonResponseBodyConverter<T> implements Converter<ResponseBody, T>
{
    private final Gson gson;
    private final Type type;

    /**
     * Only code in this package can build it, typically through its factory.
     */
    BlinkGsonResponseBodyConverter(Gson gson, Type type)
    {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException
    {
        // The body is parsed into a tree first, so global fields can be read before the typed
        // conversion.
        Reader reader = value.charStream();
        try
        {
            // here we process the response to discover global variables
            JsonElement element = gson.fromJson(reader, JsonElement.class);

            // Plan may be sent globally by the server; it contains information about the membership plan
            if (element != null && element.isJsonObject())
            {
                JsonObject obj = (JsonObject) element;
                // Only the first plan is kept; an empty array keeps the current plan. The field
                // is removed even when it is not an array.
                if (obj.has("plans"))
                {
                    JsonElement plans = obj.get("plans");
                    if (plans.isJsonArray() && plans.getAsJsonArray().size() > 0)
                        BlinkApplication.setPlan(gson.fromJson(plans.getAsJsonArray().get(0), Plan.class));
                    obj.remove("plans");
                }

                if (obj.has("new-messages"))
                {
                    JsonElement newMessages = obj.get("new-messages");
                    // Unread counts update the feed screen only while that screen exists; a JSON
                    // null leaves them as they are, and getAsInt throws on a non-number.
                    if (newMessages != null && !newMessages.isJsonNull() && FeedActivity.this_instance != null )
                        FeedActivity.this_instance.setConversationsCount(newMessages.getAsInt());
                }

                if (obj.has("new-requests"))
                {
                    JsonElement newRequests = obj.get("new-requests");
                    if (newRequests != null && !newRequests.isJsonNull() && FeedActivity.this_instance != null )
                        FeedActivity.this_instance.setRequestsCount(newRequests.getAsInt());
                }

            }

            // Returns null for an empty body.
            return gson.fromJson(element, type);
        } finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException e)
                {
                    // ignore
                }
            }
        }
    }
}
