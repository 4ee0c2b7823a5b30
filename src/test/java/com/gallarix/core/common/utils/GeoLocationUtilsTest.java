package com.gallarix.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.gallarix.core.injection.CoreGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The location sent with the network data: the most precise fix still inside the configured window. */
@RunWith(RobolectricTestRunner.class)
public class GeoLocationUtilsTest {
    private final CoreGraph graph = new CoreGraph();
    private final LocationManager locations = graph.app.locationManager();
    private final GeoLocationUtils geo = new GeoLocationUtils(graph.context, locations, graph.settings);

    private void fix(String provider, float accuracy, long ageMillis) {
        Location location = new Location(provider);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMillis);
        shadowOf(locations).setProviderEnabled(provider, true);
        shadowOf(locations).setLastKnownLocation(provider, location);
    }

    @Test
    public void theMostPreciseFreshFixIsChosen() {
        fix(LocationManager.NETWORK_PROVIDER, 50f, TimeUnit.MINUTES.toMillis(1));
        fix(LocationManager.GPS_PROVIDER, 5f, TimeUnit.MINUTES.toMillis(30));
        fix(LocationManager.PASSIVE_PROVIDER, 20f, TimeUnit.MINUTES.toMillis(2));
        assertNull("no location without the permission", geo.getBestLocation());

        shadowOf((Application) graph.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(LocationManager.PASSIVE_PROVIDER, geo.getBestLocation().getProvider());

        graph.settings.setGeoLocationValidTimeMin(60);
        assertEquals(LocationManager.GPS_PROVIDER, geo.getBestLocation().getProvider());
    }
}
