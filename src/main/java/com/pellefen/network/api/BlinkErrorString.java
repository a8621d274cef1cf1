/*
 * Error body whose errors value is a plain string, returned unchanged.
 */
package com.pellefen.network.api;

public class BlinkErrorString implements BlinkError
{
    String errors;

    public String getDescr()
    {
        return errors;
    }
}
