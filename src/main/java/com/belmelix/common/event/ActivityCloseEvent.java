/*
 * Event that asks open activities to close. The enum constant in type selects which activities
 * close.
 */
package com.belmelix.common.event;

import java.util.HashSet;
import java.util.Set;

/**
 * 关闭Activity的事件，type 决定哪些Activity结束（见 BaseActivity.gameOver）。
 */
public class ActivityCloseEvent {

    public final HomeAction type;

    public ActivityCloseEvent(HomeAction type) {
        this.type = type;
    }

    public enum HomeAction {
        /**
         * Each constant is a single shared instance, so anything added to its deathPool stays
         * there for the life of the process.
         */
        ALL, RESUMED, DEATH_POOL, WEB_HOME_LOGIN_SURVIVE, HOME_SURVIVE, LOGIN_SURVIVE;

        /** DEATH_POOL 时要结束的Activity类 */
        public final Set<Class<?>> deathPool = new HashSet<>();

        /**
         * Checks for the exact class only. Subclasses of a pooled class do not match.
         */
        public boolean isInDeathPool(Class<?> activityClass) {
            return deathPool.contains(activityClass);
        }
    }
}
