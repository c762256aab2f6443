/*
 * Adapts an activity method to an RxJava Observable.OnSubscribe. The factory captures an activity
 * and a scheme string, and each subscription passes that string and the new subscriber to the
 * activity's prepareSchemeTask, so what the Observable emits is up to that method.
 */
package com.belmelix.colourmedia.ui.base;

import rx.Observable;
import rx.Subscriber;

final class ActivityCallback implements Observable.OnSubscribe {
    private final MainActivity activity;
    private final String schemeData;

    private ActivityCallback(MainActivity activity, String schemeData) {
        this.activity = activity;
        this.schemeData = schemeData;
    }

    public static Observable.OnSubscribe create(MainActivity activity, String schemeData) {
        return new ActivityCallback(activity, schemeData);
    }

    @Override
    public void call(Object subscriber) {
        // Passes the scheme data fixed at creation with each subscriber.
        activity.prepareSchemeTask(schemeData, (Subscriber) subscriber);
    }
}
