/*
 * Model pairing a language id with its display name.
 */
package com.pellefen.network.model;

public class Language {

    public String id;
    public String name;
}
