/*
 * Response body with one string field, tkn.
 */
package com.pellefen.network.model.response;

public class TokenWebResponse {
    public String tkn;
}
