/*
 * Registers one shared SensorEventListener with the system SensorManager and fans each event out
 * to the listeners stored for that event's sensor type. Callers add listeners per type with
 * addListener, then call startSensor to register that type with the system; startingSensors
 * records which types registered successfully. stopSensor unregisters one type but keeps its
 * listeners. destroy unregisters every type, empties both collections and drops the singleton, so
 * the next getInstance builds a new manager.
 */
package com.tencent.core.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;

import com.tencent.core.util.ApplicationUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 传感器
 */
public class SensorsManager {

	/**
	 * Initial capacity for both the listener map and the set of started types.
	 */
	private static final int DEFAULT_SENSOR_COUNT = 4;
	private static volatile SensorsManager      instance;
	/**
	 * Obtained once when the manager is constructed, so the ApplicationUtils context must be
	 * available before the first getInstance call.
	 */
	private                 SensorManager       sensorManager = (SensorManager) ApplicationUtils.getContext()
	                                                                                            .getSystemService(Context.SENSOR_SERVICE);
	/**
	 * Keyed by the sensor type constant; each value is a LinkedList that delivers events in the
	 * order listeners were added.
	 */
	private SparseArray<Collection<SensorEventListener>> sensorMap      =
		                                                     new SparseArray<Collection<SensorEventListener>>(
			                                                     DEFAULT_SENSOR_COUNT);
	private Set<Integer>                                 startingSensors =
		                                                     new HashSet<Integer>(DEFAULT_SENSOR_COUNT);

	/**
	 * The single object registered with the system; it looks up the event's sensor type and
	 * ignores types that have no entry in sensorMap.
	 */
	private SensorEventListener sensorListener    = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			Integer sensorType = sensor.getType();
			Collection<SensorEventListener> listeners = sensorMap.get(sensorType);
			if (listeners == null) {
				return;
			}

			for (SensorEventListener listener : listeners) {
				if (listener != null) {
					listener.onAccuracyChanged(sensor, accuracy);
				}
			}
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			Integer sensorType = event.sensor.getType();
			Collection<SensorEventListener> listeners = sensorMap.get(sensorType);
			if (listeners == null) {
				return;
			}

			for (SensorEventListener listener : listeners) {
				if (listener != null) {
					listener.onSensorChanged(event);
				}
			}
		}
	};

	private SensorsManager() {

	}

	/**
	 * Double-checked locking on the volatile field, so concurrent first calls create only one
	 * manager.
	 */
	public static SensorsManager getInstance() {
		if (instance == null) {
			synchronized (SensorsManager.class) {
				if (instance == null) {
					instance = new SensorsManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The list is created for the type even when listener is null, leaving an empty entry in the
	 * map.
	 */
	public void addListener(int sensorType, SensorEventListener listener) {

		Collection<SensorEventListener> listeners = sensorMap.get(sensorType);
		if (listeners == null) {
			listeners = new LinkedList<SensorEventListener>();
			sensorMap.put(sensorType, listeners);
		}

		if (listener != null) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Code still holding the old reference keeps an object with empty collections, while
	 * getInstance returns a fresh manager afterwards.
	 */
	public void destroy() {
		synchronized (SensorsManager.class) {
			sensorMap.clear();
			startingSensors.clear();
			// Unregisters the shared listener from all sensors at once.
			sensorManager.unregisterListener(sensorListener);
			instance = null;
		}
	}

	public boolean hasStartingSensors() {
		return !startingSensors.isEmpty();
	}

	/**
	 * True only between a successful startSensor and the next stopSensor or destroy for that type.
	 */
	public boolean isStarting(int sensorType) {
		return startingSensors.contains(sensorType);
	}

	/**
	 * A type counts as supported when the device lists at least one sensor of it.
	 */
	public boolean isSupport(int sensorType) {
		List<Sensor> sensors = sensorManager.getSensorList(sensorType);
		return !sensors.isEmpty();
	}

	/**
	 * Passing null removes every listener for the type; neither branch unregisters the sensor from
	 * the system.
	 */
	public void removeListener(int sensorType, SensorEventListener listener) {
		if (listener == null) {
			sensorMap.remove(sensorType);
		} else {
			Collection<SensorEventListener> listeners = sensorMap.get(sensorType);
			if (listeners != null) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * The system's return value decides whether the type is recorded as started; starting the same
	 * type twice leaves one entry in the set.
	 */
	public boolean startSensor(int sensorType, int samplingPeriod) {
		boolean registered = sensorManager.registerListener(sensorListener,
		                                                    sensorManager.getDefaultSensor(sensorType), samplingPeriod);
		if (registered) {
			startingSensors.add(sensorType);
		}
		return registered;
	}

	/**
	 * Listeners for the type stay in sensorMap, so a later startSensor resumes delivery to them.
	 */
	public void stopSensor(int sensorType) {
		startingSensors.remove(sensorType);

		sensorManager.unregisterListener(sensorListener, sensorManager.getDefaultSensor(sensorType));
	}
}
