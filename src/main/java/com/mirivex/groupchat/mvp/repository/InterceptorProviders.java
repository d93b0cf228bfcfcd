/*
 * Factory methods that each return a new OkHttp interceptor or the response cache. One forces a
 * JSON Accept header, one logs method, URL and status, one lets offline requests accept stale
 * cache entries, and one rewrites responses so they can be cached.
 */
package com.mirivex.groupchat.mvp.repository;

import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * OkHttp interceptors and response cache of the Retrofit client in DataSource.
 */
public class InterceptorProviders {

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes of disk for cached responses.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    public static Interceptor provideHeaderInterceptor() {
        // header replaces any Accept value already on the request instead of adding a second one.
        return chain -> chain.proceed(chain.request().newBuilder()
                .header("Accept", "application/json").build());
    }

    public static Interceptor provideHttpLoggingInterceptor() {
        return chain -> {
            Request request = chain.request();
            Response response = chain.proceed(request);
            // Logged after proceed, so the response code is known.
            Timber.d("%s %s -> %d", request.method(), request.url(), response.code());
            return response;
        };
    }

    /** Offline: answer from the cache, even if stale (up to 7 days). */
    public static Interceptor provideOfflineCacheInterceptor() {
        return chain -> {
            Request request = chain.request();
            if (!Constants.isInternetAvailable()) {
                request = request.newBuilder().cacheControl(new CacheControl.Builder()
                        .maxStale(7, TimeUnit.DAYS).build()).build();
            }
            return chain.proceed(request);
        };
    }

    /** Network responses may be reused from the cache for 2 minutes. */
    public static Interceptor provideCacheInterceptor() {
        return chain -> chain.proceed(chain.request()).newBuilder()
                .header("Cache-Control", new CacheControl.Builder().maxAge(2, TimeUnit.MINUTES).build().toString())
                .removeHeader("Pragma").build();
    }

    public static Cache provideCache() {
        return new Cache(new File(ApplicationController.getContext().getCacheDir(), "http-cache"), CACHE_SIZE);
    }
}
