/*
 * Fetches one user's trips from the server in TripsTask and shows them through showTrips, which
 * fills a total distance line and a list of rows. The user id and name come from the extras. The
 * name is shown at once and the rest after the request answers, with the progress bar hidden on
 * both success and failure.
 */
package com.drateno.chat.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.Trip;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.common.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The trips of the user of the "KEY_USER_ID" extra, newest first, with the distance of each and in all, under
 * a header with the "KEY_USER_NAME" extra. The map renderer of this screen is not rebuilt: the trips are shown as a
 * list.
 */
public class JourneyMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_map);
        findViewById(R.id.journeyMapBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.journeyMapUserTV)).setText(getIntent().getStringExtra("KEY_USER_NAME"));
        new TripsTask(getIntent().getIntExtra("KEY_USER_ID", 0)).execute();
    }

    private void showTrips(List<Trip> trips) {
        findViewById(R.id.journeyMapPB).setVisibility(View.GONE);
        // For example, trips of 1200 and 2500 sum to 3700, which is shown through
        // journey_total_distance as 3.7 after the division by 1000f.
        long distance = 0;
        for (Trip trip : trips) {
            distance += trip.getDistance();
        }
        ((TextView) findViewById(R.id.journeyMapDistanceTV)).setText(getString(R.string.journey_total_distance, distance / 1000f));
        // An empty list still shows a total of 0 and adds the no-trips message.
        if (trips.isEmpty()) {
            TextView messageTV = findViewById(R.id.journeyMapMessageTV);
            messageTV.setText(R.string.msg_no_trips);
            messageTV.setVisibility(View.VISIBLE);
        }
        ((ListView) findViewById(R.id.journeyMapLV)).setAdapter(new ArrayAdapter<Trip>(this, R.layout.row_trip, trips) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one and inflates row_trip only
                // otherwise.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.row_trip, parent, false);
                Trip trip = getItem(position);
                ((TextView) row.findViewById(R.id.tripNameTV)).setText(trip.getName());
                ((TextView) row.findViewById(R.id.tripDistanceTV)).setText(getString(R.string.trip_distance_km, trip.getDistance() / 1000f));
                ((TextView) row.findViewById(R.id.tripTimeTV)).setText(getString(R.string.trip_time_range, trip.getStart(), trip.getEnd()));
                return row;
            }
        });
    }

    private class TripsTask extends AsyncTask<Void, Void, List<Trip>> {
        /**
         * The int extra widens to long here; 0 is sent when the extra is missing.
         */
        private final long userId;
        /**
         * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private ApiError error;

        TripsTask(long userId) {
            this.userId = userId;
        }

        @Override
        protected List<Trip> doInBackground(Void... voids) {
            try {
                // The user id goes in the query string, and the answer is parsed as a list of Trip
                // through the TypeToken.
                return ApiClient.call("GET", AppConstants.owbUrl + "/trips?userId=" + userId, null,
                        new TypeToken<List<Trip>>() {
                        }.getType());
            } catch (ApiError e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Trip> trips) {
            // The answer is ignored once the screen is closing.
            if (isFinishing()) {
                return;
            }
            if (trips != null) {
                showTrips(trips);
            } else {
                findViewById(R.id.journeyMapPB).setVisibility(View.GONE);
                // A null list means the request failed, so the captured error's code chooses the
                // message.
                MessageUtils.showToast(JourneyMapActivity.this, MessageUtils.getErrorMessageRes("location", error.getCode()));
            }
        }
    }
}
