// Part of the device that hosts the app (see AppHost): where the device is. "location LAT LNG [ACCURACY
// [ALTITUDE [SPEED]]]" (degrees WGS-84, metres, m/s) is a fix of the GPS provider at this moment, through Robolectric's
// LocationManager shadow: the provider's last known location, handed to its listeners. The clock then moves on by
// the app's update interval (3 s), so that the fix reaches each request that listens.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

final class DeviceLocation {
    private DeviceLocation() {
    }

    static void set(String rest) {
        String[] fields = rest.trim().split("\\s+");
        if (fields.length < 2) {
            throw new IllegalArgumentException("location LAT LNG [ACCURACY [ALTITUDE [SPEED]]]");
        }
        double latitude = Double.parseDouble(fields[0]), longitude = Double.parseDouble(fields[1]);
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw new IllegalArgumentException("no such place: " + rest);
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(fields.length > 2 ? Float.parseFloat(fields[2]) : 10);
        if (fields.length > 3) {
            fix.setAltitude(Double.parseDouble(fields[3]));
        }
        if (fields.length > 4) {
            fix.setSpeed(Float.parseFloat(fields[4]));
        }
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager device = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("location: " + fix);
    }
}
