/*
 * Turns accelerometer readings into shake callbacks. The constructor registers for game-rate
 * updates at once. Each event arriving at least 70 ms after the last accepted one is compared with
 * the previous reading, and a fast enough change calls the ShakeListener.
 */
package com.rennovex.andisplay.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	private Context context;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private float lastX;
	private float lastY;
	private float lastZ;
	/**
	 * Holds the time of the last accepted event, not the last shake. It starts at 0, so the first
	 * event always passes the 70 ms gate.
	 */
	private long lastShakeTime;
	private ShakeListener shakeListener;

	public interface ShakeListener {
		void onShake();
	}

	public ShakeDetector(Context context) {
		this.context=context;
		registerSensor();
	}

	public void registerSensor() {
		sensorManager=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager != null) {
			accelerometer=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if(accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** Stops the sensor events that registerSensor started; the owner calls it when it is done. */
	public void unregisterSensor() {
		if(sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime=System.currentTimeMillis();
		long timeDiff=currentTime-lastShakeTime;
		if(timeDiff < 70L){
			return;
		}else {
			lastShakeTime=currentTime;
			float x=event.values[0];
			float y=event.values[1];
			float z=event.values[2];
			float deltaX=x-lastX;
			float deltaY=y-lastY;
			float deltaZ=z-lastZ;
			lastX=x;
			lastY=y;
			lastZ=z;
			// Speed is the change magnitude per millisecond times 10000. A change of 30 m/s² over
			// 70 ms gives 30/70*10000 ≈ 4286, above the 4000 threshold.
			double speed=Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ *deltaZ)/
					timeDiff * 10000;
			if(4000 <= speed){
				// setShakeListener must have been called before a qualifying event arrives,
				// because onShake is called without a null check.
				shakeListener.onShake();
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setShakeListener(ShakeListener r) {
		shakeListener=r;
	}
}
