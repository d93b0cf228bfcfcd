/*
 * Declares Retrofit GET endpoints that all share one shape. The path is substituted unescaped
 * because encoded is true, so a value like a/b keeps its slash, and the map becomes query
 * parameters; each method emits a Group.
 */
package com.mirivex.groupchat.mvp.repository;

import com.mirivex.groupchat.mvp.data.Group;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface NetworkApi {

    @GET("{path}")
    Observable<Group> getUserGroups(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> fields);

    @GET("{path}")
    Observable<Group> updateUserRole(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> fields);

    @GET("{path}")
    Observable<Group> updateJoinRequest(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> fields);

}
