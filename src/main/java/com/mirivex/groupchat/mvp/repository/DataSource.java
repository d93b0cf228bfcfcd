/*
 * Fetches group data over Retrofit and stores it in GroupDB. The constructor builds an OkHttp
 * client with two-minute read, connect and write timeouts, header, logging and offline-cache
 * interceptors, a network cache interceptor and a response cache. It wraps that client in a
 * Retrofit service whose base URL joins two string resources with a trailing slash. getUserGroups
 * stores qualifying leaders and members under Constants.GroupUID and signals only whether the
 * database now holds groups, so callers read the data from GroupDB rather than from the emitted
 * value. updateUserRoleOrJoinRequest instead passes the server response through, keyed on its rc
 * code.
 */
package com.mirivex.groupchat.mvp.repository;

import android.content.res.Resources;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.mirivex.groupchat.exceptions.DataNotFoundException;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataSource {
    private NetworkApi mNetworkApi;
    private GroupDB database = GroupDB.getInstance();

    public DataSource() {
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(2, TimeUnit.MINUTES).connectTimeout(2, TimeUnit.MINUTES).writeTimeout(
                2, TimeUnit.MINUTES).addInterceptor(InterceptorProviders.provideHeaderInterceptor()).
                addInterceptor(InterceptorProviders.provideHttpLoggingInterceptor()).
        addInterceptor(InterceptorProviders.provideOfflineCacheInterceptor()).addNetworkInterceptor(InterceptorProviders
                .provideCacheInterceptor()).cache(InterceptorProviders.provideCache()).build();

        Resources resources = ApplicationController.getContext().getResources();
        // The trailing slash matters: Retrofit rejects a base URL that does not end in a slash,
        // and relative paths from NetworkApi resolve under the version segment only because of it.
        mNetworkApi = new Retrofit.Builder().baseUrl((resources.getString(R.string.baseGroupsFeedUrl) + resources.getString(R.string
                .groupsfeedVersion) + "/")).client(httpClient).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory
                (RxJava2CallAdapterFactory.create()).build().create(NetworkApi.class);
    }

    // Get User Groups Data
    public Single<?> getUserGroups(String url, Map<String, String> args) {
        // Single.create runs this body once per subscriber, so each subscription issues its own
        // network call.
        return Single.create(new SingleOnSubscribe<Group>() {
            @Override
            public void subscribe(final SingleEmitter<Group> emitter) throws Exception {
                mNetworkApi.getUserGroups(url, args).subscribe(new Consumer<Group>() {
                    @Override
                    public void accept(Group response) throws Exception {
                        // A null response or a nonzero rc skips storing, but the availability
                        // check below still runs, so groups saved by an earlier call still yield
                        // success.
                        if (response != null && response.getRc() == 0) {
                            if (response.getLeaders() != null && !response.getLeaders().isEmpty()) {
                                for (GroupMember group : response.getLeaders()) {
                                    // Leaders are stored only when their inactive flag is "0"; a
                                    // null flag throws here, and RxJava routes that throw to the
                                    // error consumer, which fails the Single.
                                    if (group.getInactive().equalsIgnoreCase("0")) {
                                        // add group to database
                                        database.addGroup(Constants.GroupUID, group);
                                    }
                                }
                            }
                            if (response.getMembers() != null && !response.getMembers().isEmpty()) {
                                for (GroupMember group : response.getMembers()) {
                                    if (group.getInactive().equalsIgnoreCase("0")) {
                                        // add group to database
                                        database.addGroup(Constants.GroupUID, group);
                                    } else if (group.getInactive().equalsIgnoreCase("1") && group.getEasyMemberStatus() == 1) {
                                        // add group to database
                                        database.addGroup(Constants.GroupUID, group);
                                    }
                                }
                            }
                        }
                        if (database.isGroupsAvailable(Constants.GroupUID)) {
                            // The emitted Group is empty; success means only that GroupDB has data
                            // for Constants.GroupUID.
                            emitter.onSuccess(new Group());
                        } else {
                            emitter.onError(new DataNotFoundException("No data found"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        emitter.onError(throwable);
                    }
                });
            }
        });
    }

    // Update User Role or Join Request
    public Single<?> updateUserRoleOrJoinRequest(String url, Map<String, String> args) {
        return Single.create(new SingleOnSubscribe<Group>() {
            @Override
            public void subscribe(final SingleEmitter<Group> emitter) throws Exception {
                mNetworkApi.getUserGroups(url, args).subscribe(new Consumer<Group>() {
                    @Override
                    public void accept(Group response) throws Exception {
                        // rc 0 succeeds with the full response, rc 1 fails with the server message
                        // from getRm, and any other rc or a null response fails with a generic
                        // message; for example rc 2 gives "Something went wrong.".
                        if (response != null && response.getRc() == 0) {
                            emitter.onSuccess(response);
                        } else if (response != null && response.getRc() == 1) {
                            emitter.onError(new Exception(response.getRm()));
                        } else {
                            emitter.onError(new Exception("Something went wrong."));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        emitter.onError(throwable);
                    }
                });
            }
        });
    }


}
