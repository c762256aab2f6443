package com.belmelix.common.net;

import c.y;

import com.belmelix.common.base.AppConfig;
import com.belmelix.common.utils.JsonUtils;

import e.m;

import f.g_2;

import java.util.concurrent.TimeUnit;

public class RxTransformers {

    /**
     * Both fields are volatile so the double-checked locking below hands other threads only a
     * fully built instance.
     */
    private static volatile m retrofit;
    private static volatile m gsonRetrofit;

    /**
     * Lazily builds the instance kept in retrofit; its client gets 3 minutes on each of the three
     * builder settings. Later calls return the same instance.
     */
    protected static m getGsonRetrofit() {
        if (retrofit == null) {
            synchronized (RxTransformers.class) {
                if (retrofit == null) {
                    y.a_2 httpClientBuilder = new y.a_2();
                    httpClientBuilder.a(3, TimeUnit.MINUTES);
                    httpClientBuilder.b(3, TimeUnit.MINUTES);
                    httpClientBuilder.c(3, TimeUnit.MINUTES);
                    httpClientBuilder.a(new RequestParamInterceptor());
                    y httpClient = httpClientBuilder.c();
                    retrofit = new m.a_2().a(AppConfig.appName).a(httpClient).a(GsonConverterFactory.create(JsonUtils.GSON)).a(e.a.a.e_2.a()).a();
                }
            }
        }
        return retrofit;
    }

    /**
     * Same pattern, but stores into gsonRetrofit and leaves the client builder at its defaults
     * apart from the interceptor.
     */
    protected static m getRetrofit() {
        if (gsonRetrofit == null) {
            // Shares the class lock with the method above, so the two never build at the same
            // time.
            synchronized (RxTransformers.class) {
                if (gsonRetrofit == null) {
                    y.a_2 httpClientBuilder = new y.a_2();
                    httpClientBuilder.a(new RequestParamInterceptor());
                    y httpClient = httpClientBuilder.c();
                    gsonRetrofit = new m.a_2().a(AppConfig.appName).a(httpClient).a(GsonConverterFactory.create(JsonUtils.GSON)).a(e.a.a.e_2.a()).a();
                }
            }
        }
        return gsonRetrofit;
    }

    public static <T> g_2.c_2<T, T> ioToMainTransformer() {
        return transformer -> transformer.d(f.i.c_2.e()).a(f.a.b.a_2.a());
    }

    public static <T> g_2.c_2<T, T> ioToIoTransformer() {
        return transformer -> transformer.d(f.i.c_2.e()).a(f.i.c_2.e());
    }

    public static <T> g_2.c_2<T, T> mainTransformer() {
        return transformer -> transformer.d(f.a.b.a_2.a()).a(f.a.b.a_2.a());
    }
}
