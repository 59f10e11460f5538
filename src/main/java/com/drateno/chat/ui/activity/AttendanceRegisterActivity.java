/*
 * Shows a user's attendance records in a ListView. onCreate fills the header from the intent and
 * starts RecordsTask, which GETs the records for that user id from the owb attendance endpoint. On
 * success showRecords hides the progress bar and binds each record's date, time and place to a
 * row, with a message when there are none. On failure the progress bar is hidden and a toast
 * chosen by the error code is shown. The inner task is non-static, so it reaches the activity's
 * views directly.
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
import com.drateno.chat.data.model.AttendanceRecord;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.common.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The attendance marked by the user of the "KEY_USER_ID" extra, newest first, under a header with the
 * "KEY_USER_NAME" extra.
 */
public class AttendanceRegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_register);
        findViewById(R.id.attendanceRegisterBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.attendanceRegisterUserTV)).setText(getIntent().getStringExtra("KEY_USER_NAME"));
        // A missing KEY_USER_ID extra gives 0, which is still requested; the int widens to the
        // task's long field.
        new RecordsTask(getIntent().getIntExtra("KEY_USER_ID", 0)).execute();
    }

    /**
     * Called only from onPostExecute with a non-null list, so it runs on the main thread.
     */
    private void showRecords(List<AttendanceRecord> records) {
        findViewById(R.id.attendanceRegisterPB).setVisibility(View.GONE);
        // The adapter below is still set for an empty list, leaving the list blank under the
        // message.
        if (records.isEmpty()) {
            TextView messageTV = findViewById(R.id.attendanceRegisterMessageTV);
            messageTV.setText(R.string.msg_no_attendance_records);
            messageTV.setVisibility(View.VISIBLE);
        }
        ((ListView) findViewById(R.id.attendanceRegisterLV)).setAdapter(
                new ArrayAdapter<AttendanceRecord>(this, R.layout.row_attendance_record, records) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Inflates a row only when the ListView passes no row to recycle.
                        View row = convertView != null ? convertView
                                : getLayoutInflater().inflate(R.layout.row_attendance_record, parent, false);
                        AttendanceRecord record = getItem(position);
                        ((TextView) row.findViewById(R.id.recordDateTV)).setText(record.getDate());
                        ((TextView) row.findViewById(R.id.recordTimeTV)).setText(record.getTime());
                        ((TextView) row.findViewById(R.id.recordPlaceTV)).setText(record.getPlace());
                        return row;
                    }
                });
    }

    /**
     * Being an inner class, it holds a reference to the activity until it completes.
     */
    private class RecordsTask extends AsyncTask<Void, Void, List<AttendanceRecord>> {
        private final long userId;
        private ApiError error;

        RecordsTask(long userId) {
            this.userId = userId;
        }

        @Override
        protected List<AttendanceRecord> doInBackground(Void... voids) {
            try {
                return ApiClient.call("GET", AppConstants.owbUrl + "/attendance/records?userId=" + userId, null,
                        new TypeToken<List<AttendanceRecord>>() {
                        }.getType());
            } catch (ApiError e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<AttendanceRecord> records) {
            // Does no view work once the activity is finishing, because the result can arrive
            // after the user has left the screen.
            if (isFinishing()) {
                return;
            }
            if (records != null) {
                showRecords(records);
            } else {
                findViewById(R.id.attendanceRegisterPB).setVisibility(View.GONE);
                // MessageUtils picks the message resource from the "attendance" area and the error
                // code.
                MessageUtils.showToast(AttendanceRegisterActivity.this, MessageUtils.getErrorMessageRes("attendance", error.getCode()));
            }
        }
    }
}
