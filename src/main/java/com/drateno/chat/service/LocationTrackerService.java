/*
 * Registers itself for GPS updates on each start and removes them on destroy. Each fix goes to a
 * background task that adds the geocoded street and city, overwrites the stored value and then
 * posts the event; AsyncTask runs such tasks one after another, so writes land in fix order.
 */
package com.drateno.chat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.Logger;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;

/**
 * Runs while the location tracker is on: keeps each location of the device, with the address and city the host's
 * Geocoder gives for it, as PREF_GPS_LAST_LOCATION, then posts a {@link LocationEvent} on the main thread. The caller
 * has checked the location permission.
 */
public class LocationTrackerService extends Service implements LocationListener {

    /**
     * A new PREF_GPS_LAST_LOCATION is kept.
     */
    public static class LocationEvent {
    }

    private Geocoder geocoder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Made once and shared by every task; it is used only from their background work.
        geocoder = new Geocoder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 50, this);
        // Updates come at most about every 60000 ms and after 50 m of movement; sticky, so the
        // system restarts the service after a kill and the request is made again.
        return START_STICKY;
    }

    /**
     * Removing the listener stops fixes from reaching a destroyed service.
     */
    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called on the main looper, since the updates were requested from onStartCommand; the
        // geocoder lookup is moved off it.
        new KeepLocationTask().execute(location);
    }

    /**
     * Required by LocationListener; status and provider changes need no action.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private class KeepLocationTask extends AsyncTask<Location, Void, Void> {
        @Override
        protected Void doInBackground(Location... locations) {
            JsonObject info = new JsonObject();
            // Keys match LocationInfo's latitude, longitude, address and city; area, daysAgo and
            // timestamp are never written here.
            info.addProperty("latitude", locations[0].getLatitude());
            info.addProperty("longitude", locations[0].getLongitude());
            try {
                // Asks for at most one result; with none, or on IOException, only the coordinates
                // are kept, e.g. {"latitude":12.5,"longitude":77.25}.
                List<Address> addresses = geocoder.getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // Either part can be null for a place without a street or town name.
                    info.addProperty("address", addresses.get(0).getThoroughfare());
                    info.addProperty("city", addresses.get(0).getLocality());
                }
            } catch (IOException e) {
                Logger.error("LocationTrackerService", "no address for the location", e);
            }
            // Overwrites the previous value; only the latest fix is kept.
            WACApplication.getInstance().getAppComponent().getPreferenceStore().putString("PREF_GPS_LAST_LOCATION", info.toString());
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // Posted only after the write has returned.
            EventBus.getDefault().post(new LocationEvent());
        }
    }
}
