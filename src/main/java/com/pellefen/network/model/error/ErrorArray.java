/*
 * Error body holding a list of messages. getFirstError returns the first message, or an empty
 * string when the list is null or empty.
 */
package com.pellefen.network.model.error;

import java.util.List;

public class ErrorArray {
    public List<String> errors;
    public String getFirstError() {
        return errors != null && !errors.isEmpty() ? errors.get(0) : "";
    }
}
