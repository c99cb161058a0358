/*
 * Takes one ambient light reading for its owner activity. The first light event unregisters the
 * listener and passes the lux value to the owner's theme update. Accuracy changes are only logged.
 */
package pl.mirotro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

class SensorListener implements SensorEventListener {

    final BaseActivity owner;

    SensorListener(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if ((sensor != null) && (sensor.getType() == Sensor.TYPE_LIGHT))
            Log.d(owner.getPackageName(), "Ambient light accuracy: " + accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if ((event != null) && (event.sensor != null) && (event.sensor.getType() == Sensor.TYPE_LIGHT)) {
            try {
                // Unregistering first stops further readings. A failure here is printed, and the
                // theme update still runs.
                owner.sensorManager.unregisterListener(owner.sensorListener);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            owner.updateThemeFromLight(event.values[0]);
        }
    }
}
