/*
 * Error body whose errors value is a JSON array, joined into a single description.
 */
package com.pellefen.network.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class BlinkErrorArray implements BlinkError
{
    /**
     * Filled by Gson from the errors key, and null when the key is absent, which gives an empty
     * description.
     */
    ArrayList<JsonElement> errors;

    public String getDescr()
    {
        String result = "";
        if (errors != null && errors.size() > 0)
        {
            for (JsonElement e : errors)
            {
                String descr = "";
                // Objects contribute their details string, or an empty string without one; other
                // elements are read with getAsString.
                if (e.isJsonObject())
                {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has("details"))
                        descr = o.get("details").getAsString();

                    if (o.has("code") && o.get("code").getAsInt() == -1)
                    {
                        //we could have special actions for particular error codes
                    }
                } else
                {
                    descr = e.getAsString();
                }
                // Separator only between items: ["a", {"details":"b"}] gives "a. b".
                if (result.length() > 0)
                    result += ". ";
                result += descr;
            }
        }
        return result;
    }
}
