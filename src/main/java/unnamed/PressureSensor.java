/*
 * Wraps the device's default barometric pressure sensor. The constructor looks up SensorManager
 * and the TYPE_PRESSURE sensor, and pressureSensorEnable records whether both exist.
 * sensorListener passes the first value of each reading to callback when one is set. The class
 * never registers sensorListener itself, so readings arrive only after a caller registers it with
 * sensorManager and assigns callback.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.huawei.secure.android.common.util.LogsUtil;


public final class PressureSensor implements WatermarkCallback
{
    public static final String TAG = "WM_" + PressureSensor.class.getSimpleName();
    
    public SensorManager sensorManager = null;
    
    public Sensor pressureSensor;
    
    public boolean pressureSensorEnable;
    
    public SensorService.PressureListener callback;
    
    public SensorEventListener sensorListener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // For TYPE_PRESSURE, values[0] is atmospheric pressure in hPa.
            float pressure = event.values[0];
            onPressureChange(pressure);
        }

        // Accuracy changes are ignored.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };
    
    public PressureSensor(Context context)
    {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // pressureSensor stays null on this path, so callers should check pressureSensorEnable
        // before they use it.
        if (null == sensorManager)
        {
            pressureSensorEnable = false;
            LogsUtil.i(TAG, "sensorManager is null");
        } else
        {
            pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if (null == pressureSensor)
            {
                LogsUtil.i(TAG, "pressureSensor is null");
                pressureSensorEnable = false;
            } else
            {
                pressureSensorEnable = true;
            }
        }
        LogsUtil.d(TAG, "isPressureSensorEnable:" + pressureSensorEnable);
    }

    private void onPressureChange(float pressure)
    {
        // Until callback is assigned, each reading is dropped.
        if (null != callback)
        {
            callback.onPressureChanged(pressure);
        }
    }
}
