package com.pellefen.network.api;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson converters whose responses go through BlinkGsonResponseBodyConverter, which reads the
 * global fields first.
 */
public final class BlinkGsonConverterFactory extends Converter.Factory
{
    private final Gson gson;

    public static BlinkGsonConverterFactory create()
    {
        return new BlinkGsonConverterFactory(new Gson());
    }

    private BlinkGsonConverterFactory(Gson gson)
    {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit)
    {
        return new BlinkGsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit)
    {
        return GsonConverterFactory.create(gson).requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
