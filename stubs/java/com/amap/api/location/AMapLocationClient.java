// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location), written for
// this app: no registry serves the SDK here, and the real one needs AMap's positioning service.
// This one is the location device: while started it reports, every interval, the newest last
// known position of Android's LocationManager, with city, address and city code from Android's
// Geocoder. Only the members LocationUtil calls.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    /** AMap's code for a failed positioning. */
    private static final int ERROR_NO_FIX = 6;
    /** AMap's code for a missing location permission. */
    private static final int ERROR_NO_PERMISSION = 12;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };

    private final LocationManager locationManager;
    /** One per client, so that a test in this package can give its Robolectric shadow addresses. */
    final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Posted before the report, so a listener that stops the client also ends the cycle.
            handler.postDelayed(this, option.interval);
            report();
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    /** The device needs no key; the call is accepted for the caller's sake. */
    public static void setApiKey(String key) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** The first report follows at once on the main looper, then one every interval. */
    public void startLocation() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopLocation() {
        handler.removeCallbacks(tick);
    }

    private void report() {
        if (listener == null) {
            return;
        }
        AMapLocation result;
        try {
            Location fix = newestFix();
            if (fix == null) {
                result = new AMapLocation(ERROR_NO_FIX, "定位失败：设备没有可用的位置");
            } else {
                result = fromFix(fix);
            }
        } catch (SecurityException e) {
            result = new AMapLocation(ERROR_NO_PERMISSION, "缺少定位权限");
        }
        listener.onLocationChanged(result);
    }

    private Location newestFix() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location fix = locationManager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    private AMapLocation fromFix(Location fix) {
        AMapLocation location = new AMapLocation(0, "success");
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        if (option.needAddress) {
            try {
                List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.city = orEmpty(address.getLocality());
                    location.address = orEmpty(address.getAddressLine(0));
                    location.cityCode = orEmpty(address.getPostalCode());
                }
            } catch (IOException e) {
                // No geocoding service: the fix is reported with empty address fields.
            }
        }
        return location;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
