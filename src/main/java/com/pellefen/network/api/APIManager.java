/*
 * Builds three Retrofit clients on first request and caches each in a static field: the main
 * client, the same service without token handling, and a Vimeo client. In the main client, a
 * request first passes the headers interceptor, which adds the user agent and, when logged in, the
 * token header. It then passes the errors interceptor, which checks connectivity and stores parsed
 * error bodies in lastError. A 401 reaches the authenticator, which refreshes the tokens through
 * the no-auth client and retries, or logs the user out. getRetrofit returns a value only after
 * getAPI has run once.
 */
package com.pellefen.network.api;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pellefen.BlinkApplication;
import com.pellefen.network.model.Token;
import com.pellefen.network.model.response.LoginResponse;
import com.pellefen.ui.BaseActivity;
import com.pellefen.ui.activities.BaseDrawerActivity;
import com.pellefen.util.ConnectivityHelper;
import com.pellefen.util.Constants;
import com.pellefen.util.Hosts;
import com.pellefen.util.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Manager of the Blink API clients.
 */
public final class APIManager
{
    private static HttpLoggingInterceptor logIntercept;
    /**
     * Assigned only in getAPI, so callers that pass getRetrofit() to ErrorHelper need getAPI to
     * have been called first, or they pass null.
     */
    private static Retrofit retrofit;
    private static BlinkAPI api, noAuthApi;
    private static VimeoAPI vimeoApi;
    public static final String LOGIN = "auth/login";

    public static final String   LIVE_BLINK_LA = Hosts.at("https://live.service.example/");
    public static final String   STAGING_BLINK_LA = "https://staging.service.example/";

    public static final String VIMEO = Hosts.at("http://vimeo.com/api/v2/");
    public static final String UPGRADE_PLAN = "/my-membership/upgrade";
    /**
     * One instance is shared by every refresh: it is the monitor that serializes token refreshes
     * across threads, and it is also the payload whose fields are overwritten before each refresh
     * call.
     */
    private static Token newToken = new Token();

    /**
     * Static and shared by all calls: the errors interceptor clears it on every response it lets
     * through and sets it when a failed body parses, so it describes only the most recent such
     * response, from any thread.
     */
    private static BlinkError lastError;

    public static Retrofit getRetrofit()
    {
        return retrofit;
    }

    /**
     * Get the  last API error
     *
     * @return last error
     */
    public static BlinkError getLastError()
    {
        return lastError;
    }

    /**
     * Get the Blink API
     *
     * @return Blink API
     */
    public static BlinkAPI getAPI()
    {
        if (api == null)
        {
	        Interceptor headersInterceptor = getHeadersInterceptor();
            // Interceptors run in the order added, so the token header is already on the request
            // when the errors interceptor sends it; OkHttp calls the authenticator when the server
            // answers 401 and sends the request it returns as a retry.
            OkHttpClient.Builder builder = new OkHttpClient.Builder().authenticator(getAuthenticator()).addInterceptor(headersInterceptor);
            builder.addInterceptor(getErrorsInterceptor());
            // Read and connect timeouts are each 300 seconds, so a stalled call can hold its
            // thread for up to five minutes per phase.
            builder.readTimeout(300, TimeUnit.SECONDS);
            builder.connectTimeout(300, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            // Only this client uses BlinkGsonConverterFactory; the no-auth and Vimeo clients use
            // the plain Gson converter.
            retrofit = new Retrofit.Builder()
                    .baseUrl(LIVE_BLINK_LA)
                    .addConverterFactory(BlinkGsonConverterFactory.create())
                    .client(client)
                    .build();
            api = retrofit.create(BlinkAPI.class);
        }

        return api;
    }

    /**
     * Get the Blink API without Auth Interceptor
     *
     * @return Blink API
     */
    public static BlinkAPI getNoAuthAPI()
    {
        // No authenticator and no headers interceptor: requests carry neither the user agent nor
        // the token, and a 401 comes back as-is, so the authenticator can refresh through this
        // client without re-entering itself.
        if (noAuthApi == null)
        {
	        OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(300, TimeUnit.SECONDS);
            builder.connectTimeout(300, TimeUnit.SECONDS);
	        Interceptor headers = new Interceptor()
	        {
		        @Override
		        public Response intercept(Chain chain) throws IOException
		        {
			        Request.Builder builder = chain.request().newBuilder();
			        return chain.proceed(builder.build());
		        }
	        };
            // The errors interceptor is the only one installed, so the offline check and lastError
            // still apply to refresh calls.
            builder.addInterceptor(getErrorsInterceptor());
            OkHttpClient client = builder.build();

            noAuthApi = new Retrofit.Builder()
                    .baseUrl(LIVE_BLINK_LA)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
                    .create(BlinkAPI.class);
        }

        return noAuthApi;
    }

    /**
     * Get the Vimeo API
     *
     * @return Vimeo API
     */
    public static VimeoAPI getVimeoAPI()
    {
        if (vimeoApi == null)
        {
	        // Default client with no interceptors, authenticator or custom timeouts, so Vimeo
	        // calls neither check connectivity nor touch lastError.
	        OkHttpClient client = new OkHttpClient.Builder()
			        .build();
	        vimeoApi = new Retrofit.Builder()
			        .baseUrl(VIMEO)
			        .addConverterFactory(GsonConverterFactory.create())
			        .client(client)
			        .build()
			        .create(VimeoAPI.class);
        }

        return vimeoApi;
    }


	private static Interceptor getHeadersInterceptor()
	{
		Interceptor headers = new Interceptor()
		{
			@Override
			public Response intercept(Chain chain) throws IOException
			{
				Request.Builder builder = chain.request().newBuilder();
				// Float.parseFloat(VERSION) yields 13.0, so the header reads "BlinkV2/13.0 Android".
				String userAgent = "BlinkV2/" + Float.parseFloat(Constants.VERSION) + " Android";
				builder.addHeader("User-Agent", userAgent);
				// The header value is the client prefix, one space and the stored auth token; the
				// authenticator compares a failed request's header against exactly this string.
				if (BlinkApplication.userIsLoggedIn())
				{
					builder.addHeader(Constants.HEADERS.TOKEN, "YOUR_CLIENT_ID" + " " + Preferences.getAuthToken());
				}
				return chain.proceed(builder.build());
			}
		};
		return headers;
	}

    private static Interceptor getErrorsInterceptor()
    {
        Interceptor errors = new Interceptor()
        {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                // Offline requests fail before reaching the network: the current activity, if any,
                // is cast to BaseActivity to show error 0, and NoConnectionException, being an
                // IOException, fails the call.
                if (!ConnectivityHelper.isNetworkAvailable())
                {
                    if (BlinkApplication.handlerLifeCycle.getCurrentActivity() != null)
                    {
                        ((BaseActivity) BlinkApplication.handlerLifeCycle.getCurrentActivity()).showError(0);
                    }
                    throw new NoConnectionException();
                } else
                {
                    Response response = chain.proceed(chain.request());
                    // Cleared before the response is inspected, so a success also wipes any
                    // earlier error.
                    lastError = null;
                    // A body stream can be read once, so it is read into a string here, logged,
                    // then parsed.
                    if (!response.isSuccessful() && response.body() != null)
                    {
                        Gson gson = new Gson();
                        String errorResponse = response.body().string();
                        Log.d("API Error", errorResponse);

                        try
                        {
                            // Tries errors as an array, then as an object, then as a string,
                            // moving on whenever Gson throws JsonSyntaxException. A body without
                            // an errors key parses here with a null list, giving an empty
                            // description; an empty body makes fromJson return null, so lastError
                            // stays null, as it does when all three attempts throw.
                            BlinkErrorArray errorArray = gson.fromJson(errorResponse, BlinkErrorArray.class);
                            if (errorArray != null)
                                lastError = errorArray;
                        } catch (JsonSyntaxException jse)
                        {
                            try
                            {
                                BlinkErrorMap errorMap = gson.fromJson(errorResponse, BlinkErrorMap.class);
                                if (errorMap != null)
                                    lastError = errorMap;
                            } catch (JsonSyntaxException jse2)
                            {
                                try
                                {
                                    BlinkErrorString errorString = gson.fromJson(errorResponse, BlinkErrorString.class);
                                    if (errorString != null)
                                        lastError = errorString;
                                } catch (JsonSyntaxException jse3)
                                {
                                }
                            }
                        }
                        // we clear the body data
                        response = response.newBuilder()
                                .body(ResponseBody.create(MediaType.parse("text/html"), ""))
                                .build();
                    }
                    return response;
                }
            }
        };
        return errors;
    }

    private static HttpLoggingInterceptor getLoggingInterceptor()
    {
        if(logIntercept == null)
        {
            logIntercept = new HttpLoggingInterceptor();
            logIntercept.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        return logIntercept;
    }

	private static Authenticator getAuthenticator()
	{
		Authenticator refreshTokenAuthenticator = new Authenticator()
		{
			@Override
			public Request authenticate(final Route route, final Response response) throws IOException
			{
				Request result = null;
				if (BlinkApplication.userIsLoggedIn())
				{
					Log.d("LOG","TRYING TO GET NEW TOKEN SYNCHRONICALLY");
					// Threads that hit a 401 queue on newToken, so one refresh runs at a time and
					// later threads see its outcome.
					synchronized (newToken)
					{
						boolean needToLogin = true;
						String token = Preferences.getAuthToken();
						// Skips the refresh when a token is stored and the failed request carried
						// a different header, meaning another thread already refreshed. For
						// example, sent with A while the store holds B, the request is retried
						// with B. A missing header, an empty store or a matching header all lead
						// to a refresh.
						if (!TextUtils.isEmpty(token))
						{
							String prevToken = response.request().header(Constants.HEADERS.TOKEN);
							if (prevToken != null && !prevToken.equals("YOUR_CLIENT_ID" + " " + token))
							{
								needToLogin = false;
							}
						}

						if (!needToLogin)
						// Another thread has already refreshed the token
						{
							Request.Builder builder = response.request().newBuilder();
							String rightToken = "YOUR_CLIENT_ID" + " " + Preferences.getAuthToken();
							builder.removeHeader(Constants.HEADERS.TOKEN);
							builder.addHeader(Constants.HEADERS.TOKEN, rightToken);
							result = builder.build();
						} else
						// We need to update the token
						{
							// Cleared first, so if this refresh fails, threads waiting on the lock
							// find an empty store and run their own refresh.
							Preferences.storeAuthToken(null);
							String refreshToken = Preferences.getRefreshToken();
							if (refreshToken != null)
							{
								newToken.tok = refreshToken;
								newToken.cli = "YOUR_CLIENT_ID";
								newToken.usr = Preferences.getUserId();
								newToken.ts = System.currentTimeMillis() / 1000L;
								Call<LoginResponse> call = APIManager.getNoAuthAPI().refreshToken(newToken.mapalize());
								try
								{
									retrofit2.Response<LoginResponse> refreshResponse = call.execute();
									// Accepted only on HTTP 200 with exactly two tokens: index 0
									// becomes the auth token and index 1 the refresh token. Any
									// other response, or an IOException from execute, leaves
									// result null.
									if (refreshResponse.code() == 200 && refreshResponse.body() != null && refreshResponse.body().tokens != null && refreshResponse.body().tokens.size() == 2)
									{
										// save the new tokens to reuse into all api calls
										SharedPreferences.Editor editor = Preferences.getEditor();
										editor.putString(Constants.AUTH_TOKEN, refreshResponse.body().tokens.get(0).tok);
										editor.putString(Constants.REFRESH_TOKEN, refreshResponse.body().tokens.get(1).tok);
										// commit writes synchronously, before the retry is built
										// from the stored token below.
										editor.commit();
										Request.Builder builder = response.request().newBuilder();
										String rightToken = "YOUR_CLIENT_ID" + " " + Preferences.getAuthToken();
										builder.removeHeader(Constants.HEADERS.TOKEN);
										builder.addHeader(Constants.HEADERS.TOKEN, rightToken);
										result = builder.build();
									}
								} catch (IOException e)
								{

								}
							}
						}
					}
					// A failed refresh, or no stored refresh token, calls finishAffinity on the
					// current activity and on the drawer activity instance, then logs out;
					// returning null makes OkHttp hand the 401 to the caller.
					if (result == null)
					{
						if(BlinkApplication.handlerLifeCycle.getCurrentActivity() != null )
						{
							BlinkApplication.handlerLifeCycle.getCurrentActivity().finishAffinity();
						}
						if ( BaseDrawerActivity.this_instance != null)
						{
							BaseDrawerActivity.this_instance.finishAffinity();
						}
						BlinkApplication.app().logout(true);
					}

				} else
				{
					// When logged out there is no token to refresh: null hands the 401 back to the
					// caller.
					result = null;

				}
				return result;
			}

			// Counts this response plus each prior response in its chain; a response reached after
			// two earlier attempts gives 3.
			private int loginTries(Response response)
			{
				int result = 1;
				while ((response = response.priorResponse()) != null)
				{
					result++;
					Log.d("LOG", "try: " + result);
				}
				return result;
			}
		};

		return refreshTokenAuthenticator;
	}
}
