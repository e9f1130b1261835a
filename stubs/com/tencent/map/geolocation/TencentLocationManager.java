// Stand-in for the Tencent location device: reports the location set in system properties, or an error when none is set.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * The device's position comes from the system properties location.lat and location.lng (degrees),
 * with location.address, location.city, location.district, location.street and
 * location.streetNo as its place names ("" when unset), read when updates are requested. Each
 * request delivers one fix to the listener on the main looper, unless removeUpdates comes first;
 * without location.lat and location.lng the listener gets ERROR_UNKNOWN instead.
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Set<TencentLocationListener> listeners = new HashSet<TencentLocationListener>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /** 0: the listener is registered (1 and 2, no device or no service, never happen here). */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        final Fix fix = Fix.read(request.getRequestLevel());
        synchronized (listeners) {
            listeners.add(listener);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                if (fix == null) {
                    listener.onLocationChanged(new Fix(), TencentLocation.ERROR_UNKNOWN,
                            "no location fix: location.lat and location.lng are not set");
                } else {
                    listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private static class Fix implements TencentLocation {
        double latitude;
        double longitude;
        String address = "";
        String city = "";
        String district = "";
        String street = "";
        String streetNo = "";

        /** The fix from the system properties at the given request level, or null when unset. */
        static Fix read(int level) {
            String lat = System.getProperty("location.lat");
            String lng = System.getProperty("location.lng");
            if (lat == null || lng == null || lat.trim().isEmpty() || lng.trim().isEmpty()) {
                return null;
            }
            Fix fix = new Fix();
            fix.latitude = Double.parseDouble(lat.trim());
            fix.longitude = Double.parseDouble(lng.trim());
            if (level >= TencentLocationRequest.REQUEST_LEVEL_NAME) {
                fix.address = System.getProperty("location.address", "");
            }
            if (level >= TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA) {
                fix.city = System.getProperty("location.city", "");
                fix.district = System.getProperty("location.district", "");
                fix.street = System.getProperty("location.street", "");
                fix.streetNo = System.getProperty("location.streetNo", "");
            }
            return fix;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public String getDistrict() {
            return district;
        }

        @Override
        public String getStreet() {
            return street;
        }

        @Override
        public String getStreetNo() {
            return streetNo;
        }
    }
}
