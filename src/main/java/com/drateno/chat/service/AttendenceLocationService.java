/*
 * Started once per request: onStartCommand takes the last known fix, GPS before network, and
 * either posts an empty event and stops or hands the fix to a background task. The task asks the
 * server, keeps any ApiError in its own field, and posts the result on the main thread before
 * stopping.
 */
package com.drateno.chat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.IBinder;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.AttendanceLocation;
import com.drateno.chat.utils.AppConstants;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Finds the places near the device's last known location where attendance can be marked, posts them to EventBus on
 * the main thread as a {@link LocationsEvent}, then stops. The caller has checked the location permission.
 */
public class AttendenceLocationService extends Service {

    /**
     * The places found, nearest first; or the error of the request. Both null: the device knows no location.
     */
    public static class LocationsEvent {
        public final List<AttendanceLocation> locations;
        public final ApiError error;

        public LocationsEvent(List<AttendanceLocation> locations, ApiError error) {
            this.locations = locations;
            this.error = error;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only a cached fix is read, never a fresh one; the network provider is tried when GPS has
        // none.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            EventBus.getDefault().post(new LocationsEvent(null, null));
            // With this startId the service stops only if no later start is still pending.
            stopSelf(startId);
        } else {
            new NearbyLocationsTask(startId).execute(location);
        }
        // Not restarted after the process is killed; a lost request must be started again.
        return START_NOT_STICKY;
    }

    private class NearbyLocationsTask extends AsyncTask<Location, Void, List<AttendanceLocation>> {
        private final int startId;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible
         * on the main thread.
         */
        private ApiError error;

        NearbyLocationsTask(int startId) {
            this.startId = startId;
        }

        @Override
        protected List<AttendanceLocation> doInBackground(Location... locations) {
            try {
                // For latitude 12.5 and longitude 77.25 the path ends in
                // ?latitude=12.5&longitude=77.25; the GET sends no body, and the TypeToken keeps
                // the element type for parsing.
                return ApiClient.call("GET", AppConstants.owbUrl + "/attendance/locations?latitude="
                                + locations[0].getLatitude() + "&longitude=" + locations[0].getLongitude(), null,
                        new TypeToken<List<AttendanceLocation>>() {
                        }.getType());
            } catch (ApiError e) {
                error = e;
                // A null list with the error set tells subscribers the request failed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<AttendanceLocation> attendanceLocations) {
            // Runs on the main thread, so subscribers with the posting thread mode get the event
            // there.
            EventBus.getDefault().post(new LocationsEvent(attendanceLocations, error));
            stopSelf(startId);
        }
    }
}
