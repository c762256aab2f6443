/*
 * Base screen that ties each activity to the event bus and to a list of Rx subscriptions, and
 * releases both in onDestroy. It stops location updates when the app as a whole leaves the
 * foreground. On an ActivityCloseEvent it closes itself according to the event's type and the
 * marker types the screen implements.
 */
package com.belmelix.common.base;

import android.os.Bundle;

import com.belmelix.common.event.ActivityCloseEvent;
import com.belmelix.common.location.LocationService;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.BusUtil;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends LifecycleActivity{

    private List<Subscription> subscriptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate, so events posted while the subclass sets
        // itself up already reach gameOver.
        BusUtil.register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location stops only when no activity remains started, meaning the whole app went to the
        // background and not just this screen.
        if (!ActivityLifecycleTracker.isInForeground()){
             LocationService.getInstance().stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusUtil.unregister(this);
        // Unsubscribes everything added through addSubscription, so pending work no longer
        // delivers to a destroyed screen.
        AppContext.unsubscribeAll(subscriptions);
    }
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameOver(ActivityCloseEvent event) {

        // RESUMED closes only the screen currently resumed. Under WEB_HOME_LOGIN_SURVIVE, a screen
        // survives if it is a WebPage, HomePage or LoginRequiredPage. HOME_SURVIVE and
        // LOGIN_SURVIVE each keep only their own marker type.
        switch (event.type) {
            case ALL:
                finish();
                break;
            case RESUMED:
                if (isActivityResumed())
                    finish();
                break;
            case DEATH_POOL:
                if (event.type.isInDeathPool(getClass()))
                    finish();
                break;
            case WEB_HOME_LOGIN_SURVIVE: {
                boolean shouldDeath = true;
                if (this instanceof WebPage) {
                    shouldDeath = false;
                }
                if (shouldDeath && this instanceof HomePage)
                    shouldDeath = false;

                if (shouldDeath && this instanceof LoginRequiredPage)
                    shouldDeath = false;

                if (shouldDeath)
                    finish();
                break;
            }
            case HOME_SURVIVE:
                if (!(this instanceof HomePage))
                    finish();
                break;
            case LOGIN_SURVIVE:
                if (!(this instanceof LoginRequiredPage))
                    finish();
            default:
                break;
        }
    }
}
