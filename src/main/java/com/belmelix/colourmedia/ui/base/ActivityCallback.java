package com.belmelix.colourmedia.ui.base;

import rx.Observable;
import rx.Subscriber;

final class ActivityCallback implements Observable.OnSubscribe {
    private final MainActivity activity;
    private final String key;

    private ActivityCallback(MainActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public static Observable.OnSubscribe create(MainActivity activity, String key) {
        return new ActivityCallback(activity, key);
    }

    @Override
    public void call(Object event) {
        // Passes the key fixed at creation with each event. A non-null event of another type
        // throws ClassCastException.
        activity.prepareSchemeTask(key, (Subscriber) event);
    }
}
