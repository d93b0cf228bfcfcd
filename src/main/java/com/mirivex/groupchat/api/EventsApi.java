/*
 * Retrofit interface with one GET call whose relative path and query parameters come entirely from
 * the caller, returning the raw response body as an RxJava Observable.
 */
package com.mirivex.groupchat.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface EventsApi {
    @GET("{path}")
    Observable<ResponseBody> share(@Path(value = "path", encoded = true) String path,
                                   @QueryMap Map<String, String> params);
}
