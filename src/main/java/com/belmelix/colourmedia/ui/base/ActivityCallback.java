package com.belmelix.colourmedia.ui.base;

import f.g_2;
import f.n;

final class ActivityCallback implements g_2.a_2 {
    private final MainActivity activity;
    private final String key;

    private ActivityCallback(MainActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public static g_2.a_2 create(MainActivity activity, String key) {
        return new ActivityCallback(activity, key);
    }

    @Override
    public void call(Object event) {
        // Passes the key fixed at creation with each event. A non-null event of another type
        // throws ClassCastException.
        activity.prepareSchemeTask(key, (n) event);
    }
}
