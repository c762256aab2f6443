/*
 * Creates the Retrofit service interfaces as static finals when the class loads, and gives callers
 * named scheduler transformers. Six of the nine transformer methods return the same io-to-main
 * transformer under different names. getIoScheduler keeps the whole chain on io, and the two input
 * methods stay on the main thread.
 */
package com.belmelix.colourmedia.common.bus;

import com.belmelix.colourmedia.common.api.BusApi;
import com.belmelix.colourmedia.common.api.CityApi;
import com.belmelix.colourmedia.common.api.MainApi;
import com.belmelix.common.net.RxTransformers;

import rx.Observable;

/**
 * 服务器接口的持有者，以及各调用方用的线程切换。
 * 类加载时就创建 Retrofit 服务，所以第一次用到它之前必须设置好 AppConfig.appName（服务器根地址，以 "/" 结尾）。
 */
public class ServiceHolder extends RxTransformers {

    /**
     * 公交接口，三个名字是同一个实例
     */
    public static final BusApi mainService = getRetrofit().create(BusApi.class);
    /**
     * These are aliases, not new services: each refers to the instance created just above.
     */
    public static final BusApi busService = mainService;
    public static final BusApi busApi = mainService;

    /**
     * 用户、头条、金币等接口，两个名字是同一个实例
     */
    public static final MainApi deviceService = getRetrofit().create(MainApi.class);
    /**
     * An alias for deviceService, so both names share one instance.
     */
    public static final MainApi appService = deviceService;

    /**
     * 城市线路列表，数据较大，用超时较长的那个 Retrofit
     */
    public static final CityApi legacyService = getGsonRetrofit().create(CityApi.class);

    /**
     * 网络请求：io 线程请求，主线程回调
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        // Identical to the other io-to-main methods below; the separate names only let each caller
        // pick one.
        return ioToMainTransformer();
    }

    public static <T> Observable.Transformer<T, T> applyJsonSchedulers() {
        return ioToMainTransformer();
    }

    public static <T> Observable.Transformer<T, T> networkScheduling() {
        return ioToMainTransformer();
    }

    public static <T> Observable.Transformer<T, T> requestTransformer() {
        return ioToMainTransformer();
    }

    public static <T> Observable.Transformer<T, T> transformer() {
        return ioToMainTransformer();
    }

    /**
     * 金币页的请求，回调里要更新界面，所以也回到主线程
     */
    public static <T> Observable.Transformer<T, T> ioScheduler() {
        return ioToMainTransformer();
    }

    /**
     * 回调自己切回主线程的任务：全程在 io 线程
     */
    public static <T> Observable.Transformer<T, T> getIoScheduler() {
        // Subscribers here receive results off the main thread, so they must switch threads
        // themselves before touching views.
        return ioToIoTransformer();
    }

    /**
     * 输入框文字变化：后面的过滤要操作界面，所以留在主线程
     */
    public static <T> Observable.Transformer<T, T> textInputTransformer() {
        return mainTransformer();
    }

    public static <T> Observable.Transformer<T, T> inputScheduling() {
        return mainTransformer();
    }
}
