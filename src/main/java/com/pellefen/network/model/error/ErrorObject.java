/*
 * Error body whose getEmailError reads the email message nested two levels down, through
 * errors.params.
 */
package com.pellefen.network.model.error;

public class ErrorObject {
    public Params errors;

    public String getEmailError() {
        return errors.params.email;
    }
}
