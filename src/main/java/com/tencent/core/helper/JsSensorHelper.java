/*
 * Bridges Android motion sensors to a web view's JavaScript. JavaScript-facing methods start, stop
 * or subscribe to the accelerometer, compass, orientation and gyroscope through the shared
 * SensorsManager, and report each outcome by calling a named JavaScript callback with either an
 * error JSON or a success JSON. One SensorEventListener receives readings, serializes them with
 * Gson into reusable beans and pushes them to the event callbacks stored in JsConstant. The bit
 * mask runningSensorFlag records which features this object has started. A sensor shared by two
 * features, such as the accelerometer used by its own feature and by the compass, is therefore
 * stopped only when neither still needs it. The compass has no sensor of its own; it combines the
 * latest accelerometer and magnetic-field readings.
 */
package com.tencent.core.helper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.gson.Gson;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsCreateCompassBean;
import com.tencent.core.bean.jsbean.JsCreateDeviceMotionBean;
import com.tencent.core.bean.jsbean.JsCreateXYZBean;
import com.tencent.core.jsapi.JsConstant;
import com.tencent.core.manager.SensorsManager;

import java.util.Locale;

public class JsSensorHelper {

    /**
     * Bit flags, one per feature, OR-ed into runningSensorFlag; for example accelerometer plus
     * compass gives 1 | 2 = 3.
     */
    public static final int FLAG_NONE = 0X00;
    public static final int FLAG_ACCELEROMETER = 1;
    public static final int FLAG_COMPASS = 1 << 1;
    public static final int FLAG_DEVICEMOTION = 1 << 2;
    public static final int FLAG_GYROSCOPE = 1 << 3;

    private int runningSensorFlag = FLAG_NONE;
    private BaseWebView webView;
    private SensorEventListener sensorListener;
    /**
     * Shared by accelerometer and gyroscope events; each writer fills and serializes it while
     * holding its lock, so one JSON string carries the three values of a single event.
     */
    private final JsCreateXYZBean xyzBean = new JsCreateXYZBean();
    private final JsCreateCompassBean compassBean = new JsCreateCompassBean();
    private final JsCreateDeviceMotionBean deviceMotionBean = new JsCreateDeviceMotionBean();
    private Gson gson;

    /**
     * Scratch buffers reused for each compass update: a 3x3 rotation matrix, and the azimuth,
     * pitch and roll that getOrientation writes into values.
     */
    private float[] rotationMatrix = new float[9];
    private float[] values = new float[3];
    /**
     * Latest accelerometer and magnetic-field readings; both must be non-null before a compass
     * heading is computed, and both are reset to null after each heading.
     */
    private float[] accelerometerValues = null;
    private float[] magneticFieldValues = null;

    public void clear() {
        // Destroys the shared SensorsManager singleton; the flag mask and the callbacks stored in
        // JsConstant are left as they are.
        SensorsManager.getInstance().destroy();
    }

    public JsSensorHelper(BaseWebView webView, Gson gson) {
        this.webView = webView;
        this.gson = gson;
        // One listener instance serves every sensor type and is handed to SensorsManager by each
        // setOn method.
        this.sensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                switch (event.sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        // Stored even when no accelerometer callback is set, because the compass
                        // step after the switch needs it.
                        accelerometerValues = event.values;

                        if (JsConstant.onAccelerometerChange != null && isRunningFlag(FLAG_ACCELEROMETER)) {
                            String json = null;
                            synchronized (xyzBean) {
                                // Each axis is multiplied by -0.1, which scales it down and flips
                                // its sign, so 9.81 along z is sent as about -0.981.
                                xyzBean.x = -0.1f * event.values[0];
                                xyzBean.y = -0.1f * event.values[1];
                                xyzBean.z = -0.1f * event.values[2];
                                json = gson.toJson(xyzBean);
                            }
                            webView.loadJs(JsConstant.onAccelerometerChange, "null", json);
                        }
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        magneticFieldValues = event.values;
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        // Forwarded whenever a gyroscope callback is set; FLAG_GYROSCOPE is not
                        // consulted here.
                        if (JsConstant.onGyroscopeChange != null) {
                            String json = null;
                            synchronized (xyzBean) {
                                xyzBean.x = event.values[0];
                                xyzBean.y = event.values[1];
                                xyzBean.z = event.values[2];
                                json = gson.toJson(xyzBean);
                            }
                            webView.loadJs(JsConstant.onGyroscopeChange, "null", json);
                        }
                        break;
                    case Sensor.TYPE_ORIENTATION:
                        // Orientation values are passed through unchanged as alpha, beta and
                        // gamma.
                        if (JsConstant.onDeviceMotionChange != null) {
                            String json = null;
                            synchronized (deviceMotionBean) {
                                deviceMotionBean.alpha = event.values[0];
                                deviceMotionBean.beta = event.values[1];
                                deviceMotionBean.gamma = event.values[2];
                                json = gson.toJson(deviceMotionBean);
                            }
                            webView.loadJs(JsConstant.onDeviceMotionChange, "null", json);
                        }
                        break;
                }

                // Runs after every event of any type, but only produces output once both latest
                // readings exist and the compass flag is set.
                if (JsConstant.onCompassChange != null && isRunningFlag(FLAG_COMPASS)) {
                    if (accelerometerValues != null && magneticFieldValues != null) {
                        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticFieldValues);
                        SensorManager.getOrientation(rotationMatrix, values);
                        String json = null;
                        synchronized (compassBean) {
                            // getOrientation puts the azimuth in radians at index 0, and toDegrees
                            // turns 1.5708, for example, into about 90. The accuracy comes from
                            // whichever event triggered this pass.
                            compassBean.direction = (float) Math.toDegrees(values[0]);
                            compassBean.accuracy = getAccuracyString(event.accuracy);
                            json = gson.toJson(compassBean);
                        }
                        // Clearing both readings makes the next heading wait for a fresh value
                        // from each sensor.
                        accelerometerValues = null;
                        magneticFieldValues = null;
                        webView.loadJs(JsConstant.onCompassChange, "null", json);
                    }

                }
            }
        };


    }

    public boolean hasRunningFlag() {
        // Returns true only when no feature flag is set, that is, when the mask is 0.
        return runningSensorFlag == 0;
    }

    private boolean isRunningFlag(int flag) {
        return (runningSensorFlag & flag) != 0;
    }


    private void removeRunningFlag(int flag) {
        // Clears only the given bit: with mask 3, removing 1 gives ~1 & 3 = 2.
        runningSensorFlag = (~flag) & runningSensorFlag;
    }

    private void addRunningFlag(int flag) {
        runningSensorFlag = flag | runningSensorFlag;
    }

    public void startAccelerometer(String interval, String callback) {
        // Goes through startSensor when this feature already holds its flag or the sensor is off;
        // startSensorAndCallback then either reports "sensor started" or starts the sensor.
        // Otherwise the sensor is already running for the compass, so only the flag is taken and
        // success is reported without restarting.
        if (isRunningFlag(FLAG_ACCELEROMETER) || !isStarting(Sensor.TYPE_ACCELEROMETER)) {
            startSensor(FLAG_ACCELEROMETER, Sensor.TYPE_ACCELEROMETER, parseSamplingPeriod(interval), callback);
        } else {
            // 主要需要调用回调方法
            addRunningFlag(FLAG_ACCELEROMETER);
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

    public void setOnAccelerometerChange(String callback) {
        SensorsManager sensorManager = SensorsManager.getInstance();
        if (!sensorManager.isSupport(Sensor.TYPE_ACCELEROMETER)) {
            return;
        }
        // Stored before the null check, so passing null stops accelerometer events even if the
        // sensor keeps running.
        JsConstant.onAccelerometerChange = callback;
        if (callback == null) {
            // The accelerometer listener stays in place while the compass still needs its
            // readings.
            if (!isRunningFlag(FLAG_COMPASS))
                sensorManager.removeListener(Sensor.TYPE_ACCELEROMETER, null);
        } else {
            sensorManager.addListener(Sensor.TYPE_ACCELEROMETER, sensorListener);
            // If the sensor already runs, setting the flag is enough; otherwise it is started at
            // the normal rate with no start callback.
            if (sensorManager.isStarting(Sensor.TYPE_ACCELEROMETER)) {
                addRunningFlag(FLAG_ACCELEROMETER);
            } else {
                startSensor(FLAG_ACCELEROMETER, Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_NORMAL, null);
            }
        }
    }

    public void stopAccelerometer(String callback) {
        // The flag is cleared before the compass check, and the stop reply is still sent when the
        // sensor has to stay on.
        removeRunningFlag(FLAG_ACCELEROMETER);
        String callbackJs = BaseApiManager.getCallback(callback);
        if (isRunningFlag(FLAG_COMPASS)) {
            // 传感器还在运行，罗盘还有监听，不能停止传感器
            webView.loadJs(callbackJs, "null", "{\"success\":true}");
        } else {
            // 罗盘没有监听，不需要运行传感器
            stopSensorAndCallback(Sensor.TYPE_ACCELEROMETER, callbackJs);
        }
    }

    /**
     * @brief 启动罗盘
     */
    public void startCompass(String callback) {
        this.startCompass(parseSamplingPeriod("normal"), callback);
    }

    /**
     * @brief 监听罗盘数据变化事件。事件建议用 {@link wx.startCompass} 接口开启。
     */
    public void setOnCompassChange(String callback) {
        SensorsManager sensorManager = SensorsManager.getInstance();

        // The compass needs both sensors; if either is missing, the call is ignored and the
        // callback is not stored.
        if (!sensorManager.isSupport(Sensor.TYPE_ACCELEROMETER) || !sensorManager.isSupport(Sensor.TYPE_MAGNETIC_FIELD)) {
            return;
        }

        JsConstant.onCompassChange = callback;
        if (callback == null) {
            sensorManager.removeListener(Sensor.TYPE_MAGNETIC_FIELD, null);
            // 停止磁场传感器
            if (!isRunningFlag(FLAG_ACCELEROMETER)) {
                sensorManager.removeListener(Sensor.TYPE_ACCELEROMETER, null);
                // 停止加速度传感器
            }
        } else {
            sensorManager.addListener(Sensor.TYPE_MAGNETIC_FIELD, sensorListener);
            sensorManager.addListener(Sensor.TYPE_ACCELEROMETER, sensorListener);
            // Both sensors running means the compass can read immediately; otherwise whichever is
            // off is started at the normal rate with no reply callback.
            if (isStarting(Sensor.TYPE_MAGNETIC_FIELD) && isStarting(Sensor.TYPE_ACCELEROMETER)) {
                addRunningFlag(FLAG_COMPASS);
            } else {
                this.startCompass(SensorManager.SENSOR_DELAY_NORMAL, null);
            }
        }
    }

    /**
     * @brief 停止罗盘
     */
    public void stopCompass(String callback) {
        // 罗盘没有监听，不需要运行传感器
        removeRunningFlag(FLAG_COMPASS);
        String callbackJs = BaseApiManager.getCallback(callback);
        // The accelerometer is stopped, with no reply, only when its own feature no longer runs;
        // the magnetic-field stop carries the caller's reply.
        if (!isRunningFlag(FLAG_ACCELEROMETER)) {
            stopSensorAndCallback(Sensor.TYPE_ACCELEROMETER, null);
        }
        stopSensorAndCallback(Sensor.TYPE_MAGNETIC_FIELD, callbackJs);
    }

    private void startCompass(int sensorDelay, String callback) {
        // Both checks receive the callback, so an unsupported sensor produces a "not support"
        // reply followed by "start failed".
        if (!(checkAndCallbackSensor(Sensor.TYPE_MAGNETIC_FIELD, callback) && checkAndCallbackSensor(Sensor.TYPE_ACCELEROMETER, callback))) {
            // 传感器不支持
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "start failed"), "null");
            return;
        }
        // okCount counts sensors already running and startCount counts those started here. If both
        // were already on, okCount is 2 and a "sensor started" error is sent. If one was on and
        // the other was newly started, the sum is 2 and the call succeeds. Any failed start leaves
        // the sum below 2.
        int okCount = 0, startCount = 0;
        if (isStarting(Sensor.TYPE_MAGNETIC_FIELD)) {
            // 传感器已经开启
            okCount += 1;
        } else {
            if (startSensorAndCallback(Sensor.TYPE_MAGNETIC_FIELD, sensorDelay, null)) {
                startCount += 1;
            }
        }

        if (isStarting(Sensor.TYPE_ACCELEROMETER)) {
            // 传感器已经开启
            okCount += 1;
        } else {
            if (startSensorAndCallback(Sensor.TYPE_ACCELEROMETER, sensorDelay, null)) {
                startCount += 1;
            }
        }

        if (okCount == 2) {
            // 已经开启
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "sensor started"), "null");
            return;
        }

        if (okCount + startCount == 2) {
            addRunningFlag(FLAG_COMPASS);
            webView.loadJs(callback, "null", "{\"success\":true}");
            return;
        }

        // 有一个传感器开启失败的情况
        webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "start failed"), "null");
    }

    /**
     * @brief 监听设备方向变化事件。事件建议用 {@link wx.startDeviceMotionListening} 接口开启。
     */
    public void setOnDeviceMotionChange(String callback) {
        SensorsManager sensorManager = SensorsManager.getInstance();
        if (!sensorManager.isSupport(Sensor.TYPE_ORIENTATION)) {
            return;
        }

        // Only registers or removes the listener; starting the orientation sensor is left to
        // startDeviceMotionListening.
        JsConstant.onDeviceMotionChange = callback;
        if (callback == null) {
            sensorManager.removeListener(Sensor.TYPE_ORIENTATION, null);
        } else {
            sensorManager.addListener(Sensor.TYPE_ORIENTATION, sensorListener);
        }
    }

    /**
     * @brief 启动监听设备方向的变化
     */
    public void startDeviceMotionListening(String interval, String callback) {
        startSensor(FLAG_DEVICEMOTION, Sensor.TYPE_ORIENTATION, parseSamplingPeriod(interval), callback);
    }

    public void stopDeviceMotionListening(String callback) {
        // The flag is cleared unconditionally, since no other feature in this class uses the
        // orientation sensor.
        removeRunningFlag(FLAG_DEVICEMOTION);
        String callbackJs = BaseApiManager.getCallback(callback);
        stopSensorAndCallback(Sensor.TYPE_ORIENTATION, callbackJs);
    }

    private void startSensor(int flag, int type, int interval, String callback) {
        // The flag is set only when the sensor was actually started here, not when it was already
        // running or is unsupported.
        if (startSensorAndCallback(type, interval, callback)) {
            addRunningFlag(flag);
        }
    }


    private boolean startSensorAndCallback(int type, int interval, String callback) {
        if (!checkAndCallbackSensor(type, callback)) {
            return false;
        }

        // Starting a sensor that is already running is reported as an error and returns false,
        // which is why startCompass checks isStarting first.
        if (isStarting(type)) {
            String callbackJsError = BaseApiManager.getErrorJson(-1, "sensor started");
            webView.loadJs(callback, callbackJsError, "null");
            return false;
        }
        SensorsManager sensorManager = SensorsManager.getInstance();
        boolean result = sensorManager.startSensor(type, interval);
        if (result) {
            webView.loadJs(callback, "null", "{\"success\":true}");
        } else {
            String callbackJs = BaseApiManager.getErrorJson(-1, "start failed");
            webView.loadJs(callback, callbackJs, "null");
        }
        return result;
    }

    private void stopSensorAndCallback(int type, String callback) {
        if (!checkAndCallbackSensor(type, callback)) {
            return;
        }

        // Stopping a sensor that is not running replies with error code 8 and leaves
        // SensorsManager untouched.
        if (!isStarting(type)) {
            String callbackJsError = BaseApiManager.getErrorJson(8, "sensor not started");
            webView.loadJs(callback, callbackJsError, "null");
            return;
        }
        SensorsManager sensorManager = SensorsManager.getInstance();
        sensorManager.stopSensor(type);
        webView.loadJs(callback, "null", "{\"success\":true}");
    }

    private boolean isStarting(int type) {
        SensorsManager sensorManager = SensorsManager.getInstance();
        return sensorManager.isStarting(type);
    }

    /**
     * Returns whether the sensor type exists, and on failure also sends the "not support" error,
     * so callers only need to return.
     */
    private boolean checkAndCallbackSensor(int type, String callback) {
        SensorsManager sensorManager = SensorsManager.getInstance();
        if (sensorManager.isSupport(type)) {
            return true;
        } else {
            // 传感器不支持
            webView.loadJs(callback, BaseApiManager.getErrorJson(8, "not support"), "null");
            return false;
        }
    }

    /**
     * @brief 监听陀螺仪数据变化事件。可使用 {@link wx.stopGyroscope} 停止监听。
     */
    public void setOnGyroscopeChange(String callback) {
        // If the gyroscope is unsupported, the stored callback is left unchanged.
        if (!SensorsManager.getInstance().isSupport(Sensor.TYPE_GYROSCOPE)) {
            return;
        }
        JsConstant.onGyroscopeChange = callback;
        if (callback == null) {
            SensorsManager.getInstance().removeListener(Sensor.TYPE_GYROSCOPE, null);
        } else {
            SensorsManager.getInstance().addListener(Sensor.TYPE_GYROSCOPE, sensorListener);
        }
    }

    /**
     * @brief 停止监听陀螺仪数据
     */
    public void stopGyroscope(String callback) {
        removeRunningFlag(FLAG_GYROSCOPE);
        stopSensorAndCallback(Sensor.TYPE_GYROSCOPE, callback);
    }

    /**
     * @brief 监听陀螺仪数据。使用 {@link wx.setOnGyroscopeChange} 监听陀螺仪数据变化事件
     */
    public void startGyroscope(String interval, String callback) {
        startSensor(FLAG_GYROSCOPE, Sensor.TYPE_GYROSCOPE, parseSamplingPeriod(interval), callback);
    }

    private int parseSamplingPeriod(String interval) {
        int result;
        // Only "ui" and "game", in any case, change the rate; "normal", "fastest", null or
        // anything else yields SENSOR_DELAY_NORMAL, because equalsIgnoreCase returns false for a
        // null argument.
        if ("ui".equalsIgnoreCase(interval)) {
            result = SensorManager.SENSOR_DELAY_UI;
        } else if ("game".equalsIgnoreCase(interval)) {
            result = SensorManager.SENSOR_DELAY_GAME;
        } else {
            // "normal" "fastest"
            result = SensorManager.SENSOR_DELAY_NORMAL;
        }
        return result;
    }


    private String getAccuracyString(int accuracy) {
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                return "high";
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                return "low";
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                return "medium";
            case SensorManager.SENSOR_STATUS_NO_CONTACT:
                return "no-contact";
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                return "unreliable";
            default:
                // Unlisted codes are spelled out with their number; for example 7 becomes
                // unknow{value:7}.
                return String.format(Locale.getDefault(), "unknow{value:%d}", accuracy);
        }
    }

}
