/*
 * Static registry of open AppCompatActivity instances, plus helpers that launch activities. push
 * appends, so the last element is treated as the top. The removal and finish helpers match entries
 * by class name rather than by instance, so any activity of the same class matches. Launch helpers
 * send non-Activity contexts through the current activity, or add FLAG_ACTIVITY_NEW_TASK when
 * there is none.
 */
package com.belmelix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.belmelix.common.base.LifecycleActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity栈管理器
 */
public class ActivityStack {

    /**
     * Entries are kept in push order, oldest first; nothing here removes an entry automatically
     * when an activity ends.
     */
    public static List<AppCompatActivity> activities = new ArrayList<AppCompatActivity>();

    public static void startActivity(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        startActivityIntent(context, intent);
    }

    /**
     * Extra key under which the Serializable payload is stored; receivers read it back with the
     * same key.
     */
    public static final String EXTRA_DATA = "data";


    public static void startActivityWithData(Context context, Class<? extends Activity> activityClass,
                                             Serializable data) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_DATA, data);
        startActivityIntent(context, intent);
    }

    public static void startActivityForResultWithData(Activity context,
                                                      Class<? extends Activity> activityClass, int requestCode, Serializable data) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_DATA, data);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 添加判断Context类型
     */
    public static void startActivityIntent(Context context, Intent intent) {
        // Android needs NEW_TASK to start an activity from a non-Activity context. Using the
        // current activity avoids that flag, so the new screen joins its task. setFlags replaces
        // any flags already set on the intent.
        if (!(context instanceof Activity)) {
            if (LifecycleActivity.getCurrentActivity() != null) {
                //如果当前Activity不为空，则采用当前Activity的context来启动
                context = LifecycleActivity.getCurrentActivity();
            } else {
                //否则，沿用原context，并附加FLAG_ACTIVITY_NEW_TASK
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(intent);
    }

    public static void push(AppCompatActivity activity) {
        activities.add(activity);
    }

    /**
     * Removes the first entry of the same class, which may be a different instance than the
     * argument. The break right after removal ends the for-each before the changed list is walked
     * again.
     */
    public static void remove(AppCompatActivity activity) {
        if (activities.size() > 0) {
            for (AppCompatActivity item : activities) {
                if (isSameClass(item, activity)) {
                    activities.remove(item);
                    break;
                }
            }
        }
    }

    public static void finishAndRemove(AppCompatActivity activity) {
        if (activities.size() > 0) {
            for (AppCompatActivity item : activities) {
                if (isSameClass(item, activity)) {
                    item.finish();
                    activities.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * 结束顶部的Activity
     */
    public static void finishTop() {
        // index > 0 requires at least two entries, so the last remaining activity is never
        // finished here. With three entries, entry 2 is finished and removed.
        int index = activities.size() - 1;
        if (index > 0) {
            AppCompatActivity item = activities.get(index);
            item.finish();
            activities.remove(index);
        }
    }

    /**
     * 结束所有与之同类的Activity
     */
    public static void finishAllOf(AppCompatActivity activity) {
        if (activities.size() > 0) {
            // Iterator.remove allows removal during the loop, so every matching entry goes, not
            // just the first.
            Iterator<AppCompatActivity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                AppCompatActivity item = iterator.next();
                if (isSameClass(item, activity)) {
                    item.finish();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Compares class names. A null on either side never matches.
     */
    public static boolean isSameClass(AppCompatActivity activity1, AppCompatActivity activity2) {
        if (activity1 == null || activity2 == null)
            return false;
        return activity1.getClass().getName().equals(activity2.getClass().getName());
    }
}
