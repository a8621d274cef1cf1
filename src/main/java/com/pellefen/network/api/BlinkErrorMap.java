/*
 * Error body whose errors value is a JSON object, rendered as one key-prefixed sentence per entry.
 */
package com.pellefen.network.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

public class BlinkErrorMap implements BlinkError
{
    JsonObject errors;

    public String getDescr()
    {
        String result = "";
        if (errors != null && errors.size() > 0)
        {
            Set<Map.Entry<String, JsonElement>> entrySet = errors.entrySet();
            for (Map.Entry entry : entrySet)
            {
                String descr = "";
                descr += entry.getKey() + ": ";
                if (((JsonElement) entry.getValue()).isJsonObject())
                {
                    JsonObject o = ((JsonElement) entry.getValue()).getAsJsonObject();
                    // Only the first entry of a nested object is used, so {"pw":{"min":"6"}} gives
                    // "pw: min: 6. ".
                    Map.Entry e = o.entrySet().iterator().next();
                    descr += (String) e.getKey() + ": ";
                    descr += ((JsonElement) e.getValue()).getAsString() + ". ";
                } else if (((JsonElement) entry.getValue()).isJsonArray())
                {
                    JsonArray a = ((JsonElement) entry.getValue()).getAsJsonArray();
                    // Array items keep their JSON form through toString, so
                    // {"email":["taken","bad"]} gives email: "taken", "bad". with the quotes.
                    for (int i = 0; i < a.size(); i ++)
                    {
                        JsonElement e = a.get(i);
                        if (i > 0)
                            descr += ", ";
                        descr += e.toString();
                    }
                    descr += ". ";
                } else
                {
                    // Other values use getAsString, so the number 5 under key n gives "n: 5. ".
                    descr += ((JsonElement) entry.getValue()).getAsString() + ". ";
                }
                result += descr;
            }
        }
        return result;
    }
}
