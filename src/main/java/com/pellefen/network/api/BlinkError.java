/*
 * Common type for parsed error bodies, each reducing its own shape to one description string.
 */
package com.pellefen.network.api;

public interface BlinkError
{
    String getDescr();
}
