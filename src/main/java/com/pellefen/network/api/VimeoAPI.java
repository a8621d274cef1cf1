package com.pellefen.network.api;

import com.pellefen.network.model.VimeoVideo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Connects to and gets the response from the Vimeo API
 */
public interface VimeoAPI {

    /**
     * Retrofit fills {id} from vimeoId; the response is a JSON array of videos.
     */
    @GET("video/{id}.json")
    Call<List<VimeoVideo>> videoInfo(@Path("id") String vimeoId);

}
