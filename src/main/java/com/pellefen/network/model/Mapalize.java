package com.pellefen.network.model;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the object in a map keyed by its name:
 * {objectName, object}
 */
public abstract class Mapalize<T> {

    @Expose
    protected String k_name = "";

    public Map<String, T> mapalize() {
        return mapalize(k_name.isEmpty() ? getClass().getName() : k_name);
    }

    public Map<String, T> mapalize(String key) {
        Map<String, T> map = new HashMap<>();
        // Unchecked cast; it holds only when T is the subclass itself, as Brief and Invite
        // declare.
        map.put(key, (T) this);
        return map;
    }
}
