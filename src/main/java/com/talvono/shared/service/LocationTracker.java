/*
 * Tracks device location through the system LocationManager of the given context. The constructor
 * runs checkIfLocationAvailable, which, when fine-location permission is granted and the network
 * or GPS provider is enabled, asks each enabled provider for updates to this object and seeds the
 * current fix from its last known location. Each update stores the fix and coordinates and then
 * calls every registered ILocationListener, which reads the new values back through getLocation,
 * getLatitude or getLongitude. stopUsingLocation ends the updates, and getCountryRegion
 * reverse-geocodes the stored coordinates.
 */
package com.talvono.shared.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.widget.Toast;

import com.talvono.shared.utils.ContextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationTracker extends Service implements LocationListener {

    /**
     * Passed to requestLocationUpdates: at least 1000 ms and 1 metre between updates.
     */
    private static final long MIN_TIME_FOR_UPDATES = 1000;
    private static final long MIN_DISTANCE_TO_REQUEST_LOCATION = 1;
    boolean isGPSOn = false;
    boolean isNetWorkEnabled = false;
    boolean isLocationEnabled = false;

    Location location;
    /**
     * Hold 0.0 until a fix has been read.
     */
    double latitude;
    double longitude;
    LocationManager locationManager;

    private final Context con;
    /**
     * A plain list, so a listener added twice is called twice and remove takes out one entry.
     */
    private List<ILocationListener> mLocationListerers;

    /**
     * Updates are requested here already, with no further call, when permission and a provider
     * allow it.
     */
    public LocationTracker(Context con) {
        mLocationListerers = new ArrayList<>();
        this.con = con;
        checkIfLocationAvailable();
    }

    /**
     * Returns the current fix, which can be null when location is disabled or no provider has a
     * last known one; any exception is swallowed and the fix held so far is returned.
     */
    public Location checkIfLocationAvailable() {
        try {
            locationManager = (LocationManager) con
                    .getSystemService(LOCATION_SERVICE);

            isGPSOn = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetWorkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            boolean fineLocationPermissionGranted = (con.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

            // Without fine-location permission no updates can be requested, so location is
            // reported as disabled.
            if (!fineLocationPermissionGranted) {
                isLocationEnabled = false;
            } else if (!isGPSOn && !isNetWorkEnabled) {
                isLocationEnabled = false;
                // The toast is shown only when ContextUtils judges the context valid.
                if (ContextUtils.isContextValid(con, null)) {
                    Toast t = Toast.makeText(con, "No Location Provider is Available", Toast.LENGTH_SHORT);
                    t.show();
                }
            } else{

                isLocationEnabled = true;

                // First get location from Network Provider
                if (isNetWorkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_FOR_UPDATES,
                            MIN_DISTANCE_TO_REQUEST_LOCATION,
                            this);

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                // if GPS Enabled get latitude/longitude using GPS Services
                if (isGPSOn) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_FOR_UPDATES,
                            MIN_DISTANCE_TO_REQUEST_LOCATION,
                            this);

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // ignore the exception.
        }
        return location;
    }

    /**
     * Removes this listener from every provider it was registered with, network and GPS alike.
     */
    public void stopUsingLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Refreshes from the current fix when there is one; otherwise returns the last stored value,
     * 0.0 before any fix.
     */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    /**
     * Uses the stored fields rather than the getters, so before any fix it queries coordinates
     * 0.0, 0.0; returns the first address's country code, or null on no result or IOException.
     */
    public String getCountryRegion(){
        String country = null;
        Geocoder gcd = new Geocoder(con, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
                country = addresses.get(0).getCountryCode();
        } catch (IOException e) {
            // ignore the exception.
        }

        return country;
    }

    public boolean isLocationEnabled() {
        return isLocationEnabled;
    }

    public void registerListener(ILocationListener listener){
        mLocationListerers.add(listener);
    }

    public void unregisterListener(ILocationListener listener){
        mLocationListerers.remove(listener);
    }

    public Location getLocation(){
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        for(ILocationListener listener: mLocationListerers){
            try {
                listener.onLocationChanged();
            } catch (RemoteException e) {
                // ignore the exception
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Binding is not offered, so clients use the object directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void askToOnLocation() {
        // Opens the system location settings through the context given to the constructor.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        con.startActivity(intent);
    }
}
