/*
 * Shows a switch that turns dump tracing on or off, storing the choice both in preferences and in
 * AppConstants.dumpTrace. It also shows a control that exports the database on a background
 * thread. A click makes the export layout visible and starts a new DatabaseExportTask. The task
 * runs the export off the main thread, then, back on it, hides the layout and reports the outcome
 * in a toast.
 */
package com.drateno.chat.releaseinfo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.digit.ping.R;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.storage.PreferenceStore;
import com.drateno.chat.storage.database.DatabaseExporter;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.Logger;

public class OtherDetailsFragment extends Fragment {

    /**
     * Shared with the task so its result handler can hide it after the export.
     */
    LinearLayout exportDbLayout;
    PreferenceStore preferences;

    public OtherDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * An inner class, so it uses the fragment's exportDbLayout and the activity that getActivity()
     * returns when the task is constructed.
     */
    public class DatabaseExportTask extends AsyncTask<Void,Void,Boolean> {
        DatabaseExporter exporter;

        public DatabaseExportTask() {
            exporter = new DatabaseExporter( getActivity() );
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return exportDatabase( voids );
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onExportResult( result );
        }

        /**
         * Any exception from the export is logged and turned into false, so onPostExecute always
         * receives a non-null result to unbox.
         */
        protected Boolean exportDatabase(Void... voids) {
            boolean isSuccess = false;
            try {
                exporter.exportDatabase();
                isSuccess = true;
            } catch (Exception e) {
                Logger.error( "OtherDetails", "error :", e);
                isSuccess = false;
            }

            return isSuccess;
        }

        protected void onExportResult(Boolean result) {
            super.onPostExecute(result);
            // This hides the layout made visible when the export was started, whether or not the
            // export succeeded. The toast uses the application, since the user may have left the
            // screen meanwhile.
            exportDbLayout.setVisibility( View.GONE );
            if (result)
                Toast.makeText(WACApplication.getInstance(), "Database exported successfully", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(WACApplication.getInstance(), "Error occurred while exporting database", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_other_build_details, container, false);
        Switch dumpSwitch = ( view.findViewById( R.id.dumpSwitch) );
        TextView saveDumpDatabaseView = view.findViewById( R.id.saveDumpDatabaseTV );
        exportDbLayout =  view.findViewById( R.id.exportDbLL );

        // The switch is set from the current flag before its listener is attached, so restoring
        // the state does not write the preference again.
        dumpSwitch.setChecked( AppConstants.dumpTrace );
        exportDbLayout.setVisibility( View.GONE );

        // Supplies the preferences field
        WACApplication.getInstance().getAppComponent().inject( this );

        dumpSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the stored preference and the in-memory flag together, so the setting
                // applies at once as well as being saved under that key.
                preferences.putBoolean( "PREF_DUMP_TRACE", isChecked );
                AppConstants.dumpTrace = isChecked;
            }
        });

        saveDumpDatabaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportDbLayout.setVisibility( View.VISIBLE );
                // A fresh task per click, since an AsyncTask instance can execute only once;
                // repeated clicks each start another export.
                DatabaseExportTask exportTask = new DatabaseExportTask();
                exportTask.execute();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
