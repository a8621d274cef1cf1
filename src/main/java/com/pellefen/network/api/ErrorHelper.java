/*
 * Turns a failed Retrofit response's error body into an ErrorArray or an ErrorObject, using the
 * converter that the given Retrofit has registered. It returns an empty instance when conversion
 * throws IOException.
 */
package com.pellefen.network.api;

import android.util.Log;

import com.pellefen.network.model.error.ErrorArray;
import com.pellefen.network.model.error.ErrorObject;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Helpers for error parsing
 */
public class ErrorHelper {

    public static ErrorArray parseErrorArray(Response<?> r, Retrofit retrofit) {
        // Pass APIManager.getRetrofit() only after getAPI has run; for those clients the errors
        // interceptor has already emptied failed bodies, so the details sit in
        // APIManager.getLastError.
        Converter c = retrofit.responseBodyConverter(ErrorArray.class, new Annotation[0]);
        ErrorArray error;
        try {
            error = (ErrorArray) c.convert(r.errorBody());

        } catch (IOException e) {
            Log.e("Blink", "Could not parse error message");
            error = new ErrorArray();
        }
        return error;
    }

    public static ErrorObject parseErrorObject(Response<?> r, Retrofit retrofit) {
        Converter c = retrofit.responseBodyConverter(ErrorObject.class, new Annotation[0]);
        ErrorObject error;
        try {
            error = (ErrorObject) c.convert(r.errorBody());

        } catch (IOException e) {
            Log.e("Blink", "Could not parse error message");
            error = new ErrorObject();
        }
        return error;
    }

}
