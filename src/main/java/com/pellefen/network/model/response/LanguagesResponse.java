/*
 * Response body holding the list of Language entries.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.Language;

import java.util.List;

public class LanguagesResponse {
    public List<Language> languages;
}
