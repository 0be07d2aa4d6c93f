/*
 * Computes a compass heading from the accelerometer and magnetometer and offers it as a magnetic
 * and a true bearing in degrees. The constructor looks up both sensors and the location service
 * from the current activity and registers for updates at once. Each sensor event stores the latest
 * reading for its type. Once both kinds have arrived, every event recomputes the magnetic heading
 * and then the true heading from it. The getters only return the last stored values, which stay 0
 * until both sensors have reported. enableSensor(false) stops the updates, after which the values
 * no longer change.
 */
package jp.quatenex.line.tools.cpsensor;

import android.app.Activity;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

public class CpsensorModule extends KrollModule implements SensorEventListener {

    private static final String LCAT = "CpsensorModule";
    private static final boolean DBG = TiConfig.LOGD;

    private SensorManager mSensorManager ;
    private Sensor mAccelerometer ;
    private Sensor mMagnetometer ;
    /**
     * Latest readings, null until that sensor's first event, and cloned so that later events
     * cannot change them.
     */
    private float[] mAccData ;
    private float[] mMagData ;
    private float mMagneticHeading = 0.0f ;
    private float mTrueHeading = 0.0f ;
    /**
     * Scratch buffers reused on every event: the 3x3 rotation matrix and the azimuth, pitch and
     * roll results.
     */
    private float[] mRotation = new float[9] ;
    private float[] mResultData = new float[3] ;
    private LocationManager mLocationManager ;

    public static void onAppCreate(TiApplication app) {
    }

    public CpsensorModule() {
        Activity activity = TiApplication.getAppCurrentActivity() ;
        mSensorManager = (SensorManager)activity.getSystemService(TiApplication.SENSOR_SERVICE) ;
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ;
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) ;
        mLocationManager = (LocationManager)activity.getSystemService(TiApplication.LOCATION_SERVICE) ;
        enableSensor(true) ;
    }

    public float getMagneticHeading() {
        return mMagneticHeading ;
    }

    public float getTrueHeading() {
        return mTrueHeading ;
    }

    public void enableSensor(boolean enable) {
        if (enable) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL) ;
            mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL) ;
        } else {
            mSensorManager.unregisterListener(this) ;
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ){
            mAccData = event.values.clone() ;
        } else if( event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ){
            mMagData = event.values.clone() ;
        }

        // The rotation matrix needs both readings, so no heading is computed until each sensor has
        // reported once.
        if( (null == mAccData) || (null == mMagData) ) {
            return ;
        }

        calcMagneticHeading() ;
        // The order matters, because the true heading is built on the magnetic heading just
        // computed.
        calcTrueHeading() ;
    }

    private void calcMagneticHeading() {
        // On failure the previous magnetic heading is kept.
        boolean ret = SensorManager.getRotationMatrix(mRotation, null, mAccData, mMagData) ;
        if( false == ret ) {
            Log.v(LCAT,"FAIL : getRotationMatrix()") ;
            return ;
        }
        SensorManager.getOrientation(mRotation, mResultData) ;
        // The azimuth comes in radians from -π to π; for example, -0.5 rad is about -28.6°, which
        // is shifted to 331.4°.
        mResultData[0] = (float)Math.toDegrees(mResultData[0]) ;
        if( mResultData[0] < 0 ){
            mResultData[0] += 360 ;
        }
        mMagneticHeading = mResultData[0] ;
    }

    private void calcTrueHeading() {
        float declination = 0.0f ;
        // A GPS fix is preferred, then a network fix; with neither, the true heading simply copies
        // the magnetic heading.
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) ;
        if (location == null) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) ;
            if (location == null) {
                mTrueHeading = mMagneticHeading ;
                return ;
            }
        }
        
        declination = getDeclination(location) ;
        // The sum is wrapped into 0–360, so 355 + 8 gives 3.
        mTrueHeading = declination + mMagneticHeading ;
        if( mTrueHeading >= 360 ){
            mTrueHeading -= 360 ;
        } else if( mTrueHeading < 0 ){
            mTrueHeading += 360 ;
        }
    }

    /**
     * Declination depends on position and date, so the current time is passed along with latitude,
     * longitude and altitude.
     */
    private float getDeclination(Location location) {
        GeomagneticField gmf = new GeomagneticField(
                (float)location.getLatitude(),
                (float)location.getLongitude(),
                (float)location.getAltitude(),
                System.currentTimeMillis()) ;
        return gmf.getDeclination() ;
    }

}
