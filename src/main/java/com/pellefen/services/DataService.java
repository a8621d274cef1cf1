/*
 * Bound service that hands clients itself through ServiceBinder, so they can call getTags, which
 * fetches the tags and logs the response code and tag count. The API and executor are assigned
 * only in onStartCommand, so the service must be started, not only bound, before getTags or
 * onDestroy run.
 */
package com.pellefen.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pellefen.BlinkApplication;
import com.pellefen.network.api.BlinkAPI;
import com.pellefen.network.api.ThreadPool;
import com.pellefen.network.model.response.TagsResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class DataService extends Service {
    
    private BlinkAPI api;

    private ThreadPool executor;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d ("LOG", "Service bound");
        return new ServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executor = new ThreadPool();
        api = BlinkApplication.getApi();

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow returns the queued tasks that never began; only their count is logged.
        Log.d ("LOG", "Shutting down service. Tasks left: " + executor.shutdownNow().size());
    }


    public void getTags () {
        Call<TagsResponse> call = api.tags();
        Log.d ("LOG", "getTags executed");

        try {
            // Blocks the calling thread until the server answers or an IOException ends the call.
            Response<TagsResponse> response = call.execute();
            // The body is read only for a successful response, so the tag count is appended just
            // then.
            Log.d ("LOG", "Got Response: " + response.code() + (response.isSuccessful() ? " / " + response.body().tags.size() : ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public class ServiceBinder extends Binder {

        public DataService getService() {
            // Return this instance so clients can call its public methods
            return DataService.this;
        }
    }
}
