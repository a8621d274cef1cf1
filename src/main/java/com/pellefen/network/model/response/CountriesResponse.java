/*
 * Response body holding the list of Country entries.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.Country;

import java.util.List;

public class CountriesResponse {
    public List<Country> countries;
}
