/*
 * Lets the user pick one of four server environments from a spinner, shows that environment's
 * URLs, and on save copies them into static AppConstants fields. Each environment is a subclass of
 * EnvironmentConfig whose constructor sets fixed URLs. onCreateView looks up every view and fills
 * the spinner, then calls bindListeners. Its selection listener rebuilds the display and its save
 * listener writes the values out. For Local the URLs appear in editable fields instead of labels,
 * so they can be changed before saving.
 */
package com.drateno.chat.releaseinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.digit.ping.R;
import com.drateno.chat.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentFragment extends Fragment {

    /**
     * Holds one environment's endpoints, and every field starts empty, so a subclass only sets
     * what it needs. It is an inner class, so instances need an enclosing fragment, which the
     * listeners below have.
     */
    public abstract class EnvironmentConfig {
        public String imsUrl = "";
        public String owbUrl = "";
        public String rmsUrl = "";
        public String wscUrl = "";
        public String photoBaseUrl = "";
        public String pushSenderId = "";
    }

    /**
     * Fixed production endpoints; the WebSocket URL sits under the same host and rms path as
     * rmsUrl.
     */
    public class ProductionEnvironmentConfig extends EnvironmentConfig {
        public ProductionEnvironmentConfig() {
            imsUrl = "https://ims.messenger.example/ims";
            owbUrl = "https://owb.messenger.example/owb";
            rmsUrl = "https://rms.messenger.example/rms";
            wscUrl ="wss://rms.messenger.example/rms/chat";
            photoBaseUrl = "https://owb.messenger.example/owb/attachments/photos/";
            pushSenderId = "PUSH_SENDER_ID_PRODUCTION";
        }
    }

    public class StageEnvironmentConfig extends EnvironmentConfig {
        public StageEnvironmentConfig() {
            imsUrl="https://stageims.messenger.example/ims";
            owbUrl = "https://stageowb.messenger.example/owb";
            rmsUrl = "https://stagerms.messenger.example/rms";
            wscUrl = "wss://stagerms.messenger.example/rms/chat";
            photoBaseUrl = "https://stageowb.messenger.example/owb/attachments/photos/";
            pushSenderId = "PUSH_SENDER_ID_NONPRODUCTION";
        }
    }

    public class DevEnvironmentConfig extends EnvironmentConfig {
        public DevEnvironmentConfig() {
            imsUrl="https://devims.messenger.example/ims";
            owbUrl = "https://devowb.messenger.example/owb";
            rmsUrl = "https://devrms.messenger.example/rms";
            wscUrl = "wss://devrms.messenger.example/rms/chat";
            photoBaseUrl = "https://devowb.messenger.example/owb/attachments/photos/";
            pushSenderId = "PUSH_SENDER_ID_NONPRODUCTION";
        }
    }

    /**
     * Unlike the others, ims and owb here use plain http. These are only starting values, since
     * selecting Local copies them into the edit fields where the user can change them.
     */
    public class LocalEnvironmentConfig extends EnvironmentConfig {
        public LocalEnvironmentConfig() {
            imsUrl="http://localhost.messenger.example/ims";
            owbUrl = "http://localhost.messenger.example/owb";
            rmsUrl = "https://localhost.messenger.example/rms";
            wscUrl = "wss://localhost.messenger.example/rms/chat";
            photoBaseUrl = "https://localhost.messenger.example/owb/attachments/photos/";
            pushSenderId = "0";
        }
    }

    /**
     * The views below are looked up once in onCreateView and read by both listeners. Each label
     * and its edit field are alternatives, and only one of the pair is visible at a time.
     */
    Spinner environmentSpinner;

    TextView imsUrlLabel;
    TextView owbUrlLabel;
    TextView rmsUrlLabel;
    TextView wscUrlLabel;
    TextView photoBaseUrlLabel;

    EditText imsUrlEdit;
    EditText owbUrlEdit;
    EditText rmsUrlEdit;
    EditText wscUrlEdit;
    EditText photoBaseUrlEdit;

    TextView saveEnvButton;


    public EnvironmentFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after every view field is set in onCreateView. It calls methods on the spinner and
     * the save view at once, and the listeners read the other fields when they fire.
     */
    private void bindListeners() {
        environmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The item text picks the config, so it must match the case strings below exactly;
                // the spinner's list comes from the same four literals in onCreateView.
                String environment = adapterView.getItemAtPosition(position).toString();
                EnvironmentConfig environmentConfig = null;

                /* Define visibility of Labels and Edittext */
                imsUrlLabel.setVisibility( View.VISIBLE );
                owbUrlLabel.setVisibility( View.VISIBLE );
                rmsUrlLabel.setVisibility( View.VISIBLE );
                wscUrlLabel.setVisibility( View.VISIBLE );
                photoBaseUrlLabel.setVisibility( View.VISIBLE );

                imsUrlEdit.setVisibility( View.GONE );
                owbUrlEdit.setVisibility( View.GONE );
                rmsUrlEdit.setVisibility( View.GONE );
                wscUrlEdit.setVisibility( View.GONE );
                photoBaseUrlEdit.setVisibility( View.GONE );
                saveEnvButton.setClickable( true );

                switch ( environment ) {
                    case "Production":
                        environmentConfig = new ProductionEnvironmentConfig();
                        break;
                    case "Stage":
                        environmentConfig = new StageEnvironmentConfig();
                        break;
                    case "Development":
                        environmentConfig = new DevEnvironmentConfig();
                        break;
                    case "Local":
                        environmentConfig = new LocalEnvironmentConfig();
                        // Local swaps the pair: labels are hidden, and the edit fields are shown
                        // and seeded with the local config, so the user edits the field text
                        // rather than the config object.
                        imsUrlLabel.setVisibility( View.GONE );
                        owbUrlLabel.setVisibility( View.GONE );
                        rmsUrlLabel.setVisibility( View.GONE );
                        wscUrlLabel.setVisibility( View.GONE );
                        photoBaseUrlLabel.setVisibility( View.GONE );

                        imsUrlEdit.setVisibility( View.VISIBLE );
                        owbUrlEdit.setVisibility( View.VISIBLE );
                        rmsUrlEdit.setVisibility( View.VISIBLE );
                        wscUrlEdit.setVisibility( View.VISIBLE );
                        photoBaseUrlEdit.setVisibility( View.VISIBLE );

                        imsUrlEdit.setText( environmentConfig.imsUrl );
                        owbUrlEdit.setText( environmentConfig.owbUrl );
                        rmsUrlEdit.setText( environmentConfig.rmsUrl );
                        wscUrlEdit.setText( environmentConfig.wscUrl );
                        photoBaseUrlEdit.setText( environmentConfig.photoBaseUrl );
                        break;
                    default:
                        // Reached only for an item text outside the four cases, which the current
                        // list never produces. It blanks the ims and owb fields and disables
                        // saving. environmentConfig stays null, so the labels are not refilled
                        // below.
                        imsUrlEdit.setText( "" );
                        owbUrlEdit.setText( "" );
                        imsUrlLabel.setText( "" );
                        owbUrlLabel.setText( "" );
                        saveEnvButton.setClickable( false );
                    break;
                }

                /* Show the selected environment's URLs in the labels */
                if ( environmentConfig != null ) {
                    imsUrlLabel.setText( environmentConfig.imsUrl );
                    owbUrlLabel.setText( environmentConfig.owbUrl );
                    rmsUrlLabel.setText( environmentConfig.rmsUrl );
                    wscUrlLabel.setText( environmentConfig.wscUrl );
                    photoBaseUrlLabel.setText( environmentConfig.photoBaseUrl );
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        saveEnvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values come from the label texts, which the selection listener fills from
                // the chosen config, or for Local from the edit fields the user may have changed.
                // Assigning them changes the shared static AppConstants fields.
                AppConstants.imsUrl = imsUrlLabel.getText().toString();
                AppConstants.owbUrl = owbUrlLabel.getText().toString();
                AppConstants.rmsUrl = rmsUrlLabel.getText().toString();
                AppConstants.wscUrl = wscUrlLabel.getText().toString();

                // Read from the spinner at click time, not tracked from the last selection.
                boolean local = "Local".equals( environmentSpinner.getSelectedItem().toString() );

                // The photo URL is derived rather than taken from its label: an owbUrl ending in
                // /owb gives a photo URL ending in /owb/attachments/photos/. It must follow the
                // owbUrl assignment above.
                AppConstants.photoBaseUrl = AppConstants.owbUrl + "/attachments/photos/";
                // For Local, the four label values and the derived photo URL are all overwritten
                // with the edit fields' text, so whatever the user typed is what gets saved.
                if ( local ) {
                    AppConstants.imsUrl = imsUrlEdit.getText().toString();
                    AppConstants.owbUrl = owbUrlEdit.getText().toString();
                    AppConstants.rmsUrl = rmsUrlEdit.getText().toString();
                    AppConstants.wscUrl = wscUrlEdit.getText().toString();
                    AppConstants.photoBaseUrl = photoBaseUrlEdit.getText().toString();
                }

                Toast.makeText(getActivity(), "Configuration Saved", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_environment_details, container, false);

        // The spinner's four entries are the exact strings the selection listener switches on. A
        // new entry needs a matching case, or it falls to the default branch.
        environmentSpinner = view.findViewById( R.id.environmentSpinner );
        List<String> environmentList = new ArrayList<>();
        environmentList.add( "Production" );
        environmentList.add( "Stage" );
        environmentList.add( "Development" );
        environmentList.add( "Local" );

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>( getActivity() , android.R.layout.simple_spinner_item, environmentList );
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        environmentSpinner.setAdapter(dataAdapter);
        // Position 0 is Production, which matches the production values prefilled into the labels
        // below.
        environmentSpinner.setSelection(0);

        imsUrlEdit = view.findViewById( R.id.imsUrlETV );
        owbUrlEdit = view.findViewById( R.id.owbUrlETV );
        rmsUrlEdit = view.findViewById( R.id.rmsUrlETV );
        wscUrlEdit = view.findViewById( R.id.wscUrlETV );
        photoBaseUrlEdit = view.findViewById( R.id.photoBaseUrlETV );

        imsUrlLabel = view.findViewById( R.id.imsUrlTV );
        owbUrlLabel = view.findViewById( R.id.owbUrlTV );
        rmsUrlLabel = view.findViewById( R.id.rmsUrlTV );
        wscUrlLabel = view.findViewById( R.id.wscUrlTV );
        photoBaseUrlLabel = view.findViewById( R.id.photoBaseUrlTV );
        saveEnvButton = view.findViewById( R.id.saveEnvInfoTV );

        // This initial state mirrors what the selection listener sets for a non-Local choice.
        imsUrlLabel.setVisibility( View.VISIBLE );
        owbUrlLabel.setVisibility( View.VISIBLE );
        rmsUrlLabel.setVisibility( View.VISIBLE );
        wscUrlLabel.setVisibility( View.VISIBLE );
        photoBaseUrlLabel.setVisibility( View.VISIBLE );

        imsUrlEdit.setVisibility( View.GONE );
        owbUrlEdit.setVisibility( View.GONE );
        rmsUrlEdit.setVisibility( View.GONE );
        wscUrlEdit.setVisibility( View.GONE );
        photoBaseUrlEdit.setVisibility( View.GONE );

        // Only the ims and owb labels are prefilled here; the remaining labels get text when the
        // selection listener handles a selected item.
        ProductionEnvironmentConfig environmentConfig = new ProductionEnvironmentConfig();
        imsUrlLabel.setText( environmentConfig.imsUrl );
        owbUrlLabel.setText( environmentConfig.owbUrl );

        /* Bind listeners to Fragment elements */
        bindListeners();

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
