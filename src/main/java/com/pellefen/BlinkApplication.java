package com.pellefen;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.pellefen.db.DBHelper;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.api.BlinkAPI;
import com.pellefen.network.api.VimeoAPI;
import com.pellefen.network.model.response.PlansResponse;
import com.pellefen.network.model.response.TokenWebResponse;
import com.pellefen.network.model.user.Plan;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.services.GPSService;
import com.pellefen.ui.activities.BaseDrawerActivity;
import com.pellefen.ui.activities.LoginActivity;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.util.Preferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application: holds the session (user, location, plan), the local DB, the API clients and
 * the GPS service, and tracks the activity in front.
 */
public class BlinkApplication extends Application
{
    public static final LifeCycleHandler handlerLifeCycle = new LifeCycleHandler();

    private static BlinkApplication instance;
    private static User user;
    private static UserLocation userLocation;
    private static Plan plan;
    private static DBHelper db;

    private GPSService gps;

    private final ServiceConnection gpsConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            gps = service instanceof GPSService.GPSBinder ? ((GPSService.GPSBinder) service).getService() : null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            gps = null;
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        db = null;
        user = null;
        userLocation = null;
        plan = null;
        registerActivityLifecycleCallbacks(handlerLifeCycle);
        bindService(new Intent(this, GPSService.class), gpsConnection, Context.BIND_AUTO_CREATE);
    }

    public static BlinkApplication app()
    {
        return instance;
    }

    public static BlinkAPI getApi()
    {
        return APIManager.getAPI();
    }

    public static VimeoAPI getVimeoApi()
    {
        return APIManager.getVimeoAPI();
    }

    public static synchronized DBHelper getDB()
    {
        if (db == null)
        {
            db = new DBHelper(instance);
        }
        return db;
    }

    /**
     * A session lasts while a refresh token is stored; the auth token itself is cleared while it is
     * being refreshed.
     */
    public static boolean userIsLoggedIn()
    {
        return !TextUtils.isEmpty(Preferences.getRefreshToken());
    }

    public static User getCurrentUser()
    {
        return user;
    }

    public static void setUser(User newUser)
    {
        user = newUser;
    }

    public static UserLocation getUserLocation()
    {
        return userLocation;
    }

    public static void setUserLocation(UserLocation location)
    {
        userLocation = location;
    }

    public static Plan getPlan()
    {
        return plan;
    }

    public static void setPlan(Plan newPlan)
    {
        plan = newPlan;
    }

    /**
     * Keeps the plan that a plan() call brings back.
     */
    public static final Callback<PlansResponse> keepPlan = new Callback<PlansResponse>()
    {
        @Override
        public void onResponse(Call<PlansResponse> call, Response<PlansResponse> response)
        {
            if (response.isSuccessful() && response.body().plan != null)
                setPlan(response.body().plan);
        }

        @Override
        public void onFailure(Call<PlansResponse> call, Throwable t) {}
    };

    public GPSService getGPS()
    {
        return gps;
    }

    public void setBadge(int count)
    {
        Preferences.storeInt("badge", count);
    }

    /**
     * Ends the session and shows the login screen; expired tells that the server refused it.
     */
    public void logout(boolean expired)
    {
        if (BaseDrawerActivity.this_instance != null && BaseDrawerActivity.this_instance.getWebsocket() != null)
            BaseDrawerActivity.this_instance.getWebsocket().close();
        Preferences.deleteLoginData();
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra(LoginActivity.EXTRA_EXPIRED, expired);
        startActivity(i);
    }

    public void upgrade(Context context, ButtonWithLoading button)
    {
        goToAppUrl(context, APIManager.UPGRADE_PLAN, button, null);
    }

    /**
     * Opens a page of the web app, signed in with a one-time web token; onFailure runs when the
     * token can't be had.
     */
    public void goToAppUrl(final Context context, final String path, final ButtonWithLoading button, final Runnable onFailure)
    {
        if (button != null) button.startLoading();
        getApi().webToken().enqueue(new Callback<TokenWebResponse>()
        {
            @Override
            public void onResponse(Call<TokenWebResponse> call, Response<TokenWebResponse> response)
            {
                if (button != null) button.stopLoading();
                if (response.isSuccessful() && response.body() != null)
                {
                    Uri uri = Uri.parse(APIManager.LIVE_BLINK_LA).buildUpon().encodedPath(path)
                            .appendQueryParameter("tkn", response.body().tkn).build();
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    if (!(context instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else if (onFailure != null)
                {
                    onFailure.run();
                }
            }

            @Override
            public void onFailure(Call<TokenWebResponse> call, Throwable t)
            {
                if (button != null) button.stopLoading();
                if (onFailure != null) onFailure.run();
            }
        });
    }

    /**
     * Keeps the activity in front.
     */
    public static class LifeCycleHandler implements ActivityLifecycleCallbacks
    {
        private Activity currentActivity;

        public Activity getCurrentActivity()
        {
            return currentActivity;
        }

        public void setCurrentActivity(Activity activity)
        {
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            if (currentActivity == activity) currentActivity = null;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
