/*
 * Provides lazily built, process-wide Retrofit instances and Rx scheduler transformers. Both
 * Retrofit getters use double-checked locking on the class with volatile fields, so concurrent
 * first calls build only one instance. Each instance gets its own OkHttpClient with a
 * RequestParamInterceptor, Gson converters using JsonUtils.GSON, and the RxJava call adapter. The
 * base URL is read from AppConfig.appName only at first build, so it must be set before the first
 * call, and later changes to it are ignored.
 */
package com.belmelix.common.net;

import okhttp3.OkHttpClient;

import com.belmelix.common.base.AppConfig;
import com.belmelix.common.utils.JsonUtils;

import retrofit2.Retrofit;

import rx.Observable;

import java.util.concurrent.TimeUnit;

public class RxTransformers {

    private static volatile Retrofit gsonRetrofit;
    private static volatile Retrofit retrofit;

    /**
     * Lazily builds the instance kept in gsonRetrofit; its client gets 3 minutes on each of the
     * three builder settings. Later calls return the same instance.
     */
    protected static Retrofit getGsonRetrofit() {
        if (gsonRetrofit == null) {
            synchronized (RxTransformers.class) {
                if (gsonRetrofit == null) {
                    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                    httpClientBuilder.connectTimeout(3, TimeUnit.MINUTES);
                    httpClientBuilder.readTimeout(3, TimeUnit.MINUTES);
                    httpClientBuilder.writeTimeout(3, TimeUnit.MINUTES);
                    httpClientBuilder.addInterceptor(new RequestParamInterceptor());
                    OkHttpClient httpClient = httpClientBuilder.build();
                    // If AppConfig.appName is still null or is not a valid base URL, the Retrofit
                    // builder throws here and the field stays null, so the next call tries again.
                    gsonRetrofit = new Retrofit.Builder().baseUrl(AppConfig.appName).client(httpClient).addConverterFactory(GsonConverterFactory.create(JsonUtils.GSON)).addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create()).build();
                }
            }
        }
        return gsonRetrofit;
    }

    /**
     * Same pattern, but stores into retrofit and leaves the client builder at its defaults
     * apart from the interceptor.
     */
    protected static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (RxTransformers.class) {
                if (retrofit == null) {
                    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                    httpClientBuilder.addInterceptor(new RequestParamInterceptor());
                    OkHttpClient httpClient = httpClientBuilder.build();
                    retrofit = new Retrofit.Builder().baseUrl(AppConfig.appName).client(httpClient).addConverterFactory(GsonConverterFactory.create(JsonUtils.GSON)).addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create()).build();
                }
            }
        }
        return retrofit;
    }

    public static <T> Observable.Transformer<T, T> ioToMainTransformer() {
        // Work subscribes on the IO pool and results are delivered on the Android main thread.
        return observable -> observable.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static <T> Observable.Transformer<T, T> ioToIoTransformer() {
        // Both subscription and delivery stay on IO threads, for chains whose results must not
        // touch views.
        return observable -> observable.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io());
    }

    public static <T> Observable.Transformer<T, T> mainTransformer() {
        // Both subscription and delivery run on the main thread.
        return observable -> observable.subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
