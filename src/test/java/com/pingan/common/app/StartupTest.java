/*
 * Checks in one test that starting the application sets up Realm and the image loader. It also
 * checks that the app's LocationManager saves locations from the device into preferences. The
 * first reading is stored under bd_lat and bd_lng; a later request with no reading clears the
 * stored address but keeps the last coordinates.
 */
package com.pingan.common.app;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingan.common.location.LocationManager;
import com.pingan.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import io.realm.Realm;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One method only: the location client is a per-process singleton bound to the first test's application. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void setsUpTheProcessAndSavesLocationFixes() {
        Application app = RuntimeEnvironment.getApplication();
        // Both are ready before the test does anything, which shows the application's startup set
        // them up.
        assertNotNull(Realm.getDefaultInstance());
        assertTrue(ImageLoader.getInstance().isInited());

        // The device's location service is driven through its Robolectric shadow: GPS is switched
        // on and given a last known location.
        ShadowLocationManager device = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(GPS_PROVIDER, true);
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(113.9345);
        device.setLastKnownLocation(GPS_PROVIDER, fix);
        LocationManager.getInstance().start();
        // Idling the main looper delivers the location result before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        PrefUtil prefs = PrefUtil.getInstance(app);
        // Coordinates are stored as strings with the same digits as the reading.
        assertEquals("22.5431", prefs.getString("bd_lat"));
        assertEquals("113.9345", prefs.getString("bd_lng"));

        prefs.putString("bdAddress", "南山区科技园");
        device.setLastKnownLocation(GPS_PROVIDER, null);
        LocationManager.getInstance().requestLocation();
        shadowOf(Looper.getMainLooper()).idle();

        // getString also returns "" for a missing key, so this holds whether the address was
        // removed or set to empty.
        assertEquals("", prefs.getString("bdAddress"));
        assertEquals("22.5431", prefs.getString("bd_lat"));
        assertEquals("113.9345", prefs.getString("bd_lng"));
    }
}
