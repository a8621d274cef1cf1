/*
 * Login response carrying the issued Token objects as a list.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.Token;

import java.util.ArrayList;

public class LoginResponse {
    public ArrayList<Token> tokens;
}
