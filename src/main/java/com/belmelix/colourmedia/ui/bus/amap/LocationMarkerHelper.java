/*
 * Turns orientation-sensor readings into the rotation of a map marker. The activity supplies both
 * the sensor manager and the display rotation. registerSensor and unregisterSensor bracket when
 * readings arrive, and setMarker may be called at any time: each accepted reading updates the
 * stored angle even while no marker is bound. A reading is dropped if it comes within 100 ms of
 * the last accepted one or differs from the stored angle by less than 3 degrees.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import com.amap.api.maps.model.Marker;

/**
 * 监听方向传感器，把"我的位置"箭头marker旋转到手机朝向
 */
public class LocationMarkerHelper implements SensorEventListener {
    /**
     * 两次旋转之间的最小间隔，毫秒
     */
    private static final int SENSOR_INTERVAL = 100;
    private final Activity activity;
    private final SensorManager sensorManager;
    /**
     * Null on devices without an orientation sensor, so registerSensor then does nothing and the
     * marker keeps its angle.
     */
    private final Sensor sensor;
    /**
     * Time of the last accepted reading. Starting at 0 lets the first reading through.
     */
    private long lastTime = 0;
    /**
     * Last accepted heading, kept between -180 and 180. It is compared against each new reading
     * even when marker is null.
     */
    private float angle;
    private Marker marker;

    public LocationMarkerHelper(Activity activity) {
        this.activity = activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * 开始监听方向传感器；设备没有该传感器时箭头保持原方向
     */
    public void registerSensor() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterSensor() {
        sensorManager.unregisterListener(this);
    }

    /**
     * 要旋转的marker，传null解除绑定
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (System.currentTimeMillis() - lastTime < SENSOR_INTERVAL) {
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
            return;
        }
        // values[0] 是相对正北的方位角，再加上屏幕的旋转角度，换算到 -180 ~ 180
        float degree = event.values[0] + getScreenRotation();
        // Java's % keeps the sign, so the sum ends up between -360 and 360 before folding. For
        // example 350 + 90 = 440 becomes 80, 200 + 0 becomes -160, and 10 - 90 stays -80.
        degree %= 360.0F;
        if (degree > 180.0F) {
            degree -= 360.0F;
        } else if (degree < -180.0F) {
            degree += 360.0F;
        }
        // 变化小于3度不旋转，避免箭头抖动
        if (Math.abs(angle - degree) < 3.0F) {
            return;
        }
        // A NaN heading passes the 3-degree check, because any comparison with NaN is false, and
        // is stored as 0.
        angle = Float.isNaN(degree) ? 0 : degree;
        if (marker != null) {
            // 地图上的旋转角是逆时针的
            marker.setRotateAngle(360.0F - angle);
        }
        // Set only after a rotation is applied, so readings dropped by the 3-degree check do not
        // restart the interval.
        lastTime = System.currentTimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Returns how far the screen is turned. ROTATION_270 returns -90, which gives the same heading
     * as 270 after the modulo.
     */
    private int getScreenRotation() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
            default:
                return 0;
        }
    }
}
