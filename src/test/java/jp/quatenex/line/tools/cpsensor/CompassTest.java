/*
 * Checks the compass module's magnetic and true headings against accelerometer and magnetometer
 * events sent through Robolectric's sensor manager, and the declination it adds from the last
 * known location. Setup adds both sensors before any CpsensorModule exists, and each test builds
 * its module afterwards, so the module's listeners register on them.
 */
package jp.quatenex.line.tools.cpsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import jp.quatenex.linetools.LinetoolsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private LocationManager locations;

	@Before
	public void openApp() {
		LinetoolsActivity activity = Robolectric.buildActivity(LinetoolsActivity.class).setup().get();
		sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Both sensors must exist before CpsensorModule is constructed, since the module is
		// expected to listen to them from the start.
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device lies flat; magnetic north is along the given x and y of the device. */
	private void lieFlat(float northX, float northY) {
		// Gravity along +z means the device lies face up; the magnetic reading's x and y give its
		// horizontal direction, and the -40 on z does not move the heading.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, 9.81f}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[] {northX, northY, -40}).build());
	}

	private static Location at(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/**
	 * Expected declination for a fix, at altitude 0 and the present time.
	 */
	private static float declination(Location location) {
		return new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), 0, System.currentTimeMillis()).getDeclination();
	}

	@Test
	public void headingFollowsTheSensorsAndStopsWithThem() {
		CpsensorModule compass = new CpsensorModule();
		assertTrue(sensors.hasListener(compass, accelerometer));
		assertTrue(sensors.hasListener(compass, magnetometer));

		// North along +y, the device's top, is heading 0; north along -x puts east at the top, 90;
		// north along +x gives 270.
		lieFlat(0, 20);
		assertEquals(0, compass.getMagneticHeading(), 0.5);
		lieFlat(-20, 0);
		assertEquals(90, compass.getMagneticHeading(), 0.5);
		lieFlat(20, 0);
		assertEquals(270, compass.getMagneticHeading(), 0.5);
		// With no location fix known, true heading equals magnetic heading.
		assertEquals(compass.getMagneticHeading(), compass.getTrueHeading(), 0);

		// enableSensor(false) must unregister the module from both sensors.
		compass.enableSensor(false);
		assertFalse(sensors.hasListener(compass));
	}

	@Test
	public void trueHeadingAddsTheDeclinationOfTheLastFix() {
		CpsensorModule compass = new CpsensorModule();
		Location network = at(LocationManager.NETWORK_PROVIDER, 64.1, -21.9);
		// The readings are sent after the fix is set; the true heading must be 90 plus that fix's
		// declination.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		lieFlat(-20, 0);
		assertEquals(90 + declination(network), compass.getTrueHeading(), 0.5);

		Location gps = at(LocationManager.GPS_PROVIDER, 35.7, 139.7);
		// Once a GPS fix is also known, its declination is the one expected, not the network
		// fix's.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		lieFlat(-20, 0);
		assertEquals(90 + declination(gps), compass.getTrueHeading(), 0.5);
	}
}
