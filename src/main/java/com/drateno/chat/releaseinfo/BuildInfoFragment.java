/*
 * Inflates the build-information screen and fills its text views with values written into the code
 * as literals, so each build shows the identifiers it was stamped with. The build id, revision and
 * build type rows are filled only when their value is present. The build number, version number
 * and version name are always set.
 */
package com.drateno.chat.releaseinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.digit.ping.R;

public class BuildInfoFragment extends Fragment {

    public BuildInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_build_info, container, false);

        // Build values are stamped in at build time
        if ( !"".equalsIgnoreCase( "2019-05-23_10-23-37 " ) ) {
            TextView buildIdTV = (TextView) view.findViewById(R.id.buildIdTV);
            buildIdTV.setText( "2019-05-23_10-23-37 " );
        }

        TextView buildNumberTV = (TextView) view.findViewById(R.id.buildNumberTV);
        buildNumberTV.setText( String.valueOf( 618 ) );

        // Boxed so the null check below can apply. With 40025 the test passes (non-null and above
        // zero), so the revision row shows "40025". A zero or negative value would leave the
        // layout's own text in place.
        Integer svnRevisionNumber = 40025;
        if ( svnRevisionNumber != null && svnRevisionNumber > 0 ) {
            TextView svnRevisionNumberTV = (TextView) view.findViewById(R.id.svnRevisionNumberTV);
            svnRevisionNumberTV.setText( String.valueOf( svnRevisionNumber ) );
        }

        TextView versionNumberTV = (TextView) view.findViewById(R.id.versionNumberTV);
        // Shows the same number as the revision above.
        versionNumberTV.setText( String.valueOf(  40025 ) );

        String versionName = String.valueOf( "2.3" );
        TextView versionNameTV = (TextView) view.findViewById(R.id.versionNameTV);
        versionNameTV.setText( versionName );

        // The build type row keeps its layout text when the stamped type is empty.
        if ( !"release".isEmpty() ) {
            TextView buildTypeTV = (TextView) view.findViewById(R.id.buildTypeTV);
            buildTypeTV.setText( "release" );
        }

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
