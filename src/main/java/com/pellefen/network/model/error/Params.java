/*
 * Wrapper that ErrorObject walks through. params holds an inner Email object that carries one
 * email message.
 */
package com.pellefen.network.model.error;

public class Params {
    public Email params;

    public class Email {
        public String email;
    }
}
