/*
 * The caller creates the dialog with newInstance, fills the texts and the AttendanceLocation
 * through the setters, and sets a target fragment before showing it. onCreateView then reads the
 * four text fields as string resource ids. The positive button checks the typed name, stores it in
 * the location, hands the location to a RegisterAttendanceTask bound to the target fragment, and
 * closes the dialog without waiting for the outcome.
 */
package com.drateno.chat.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.data.model.AttendanceLocation;
import com.drateno.chat.tasks.attendance.RegisterAttendanceTask;
import com.drateno.chat.tasks.attendance.RegisterAttendanceTask.AttendanceCallback;
import com.drateno.chat.utils.ValidationUtils;

/**
 * Asks a name for a place without an office, then marks attendance there. The target fragment is the
 * {@link AttendanceCallback} that hears how the marking went.
 */
public class AddressNameDlgFragment extends DialogFragment {

    /**
     * String resource ids for the texts. All four start at 0, so each setter must be given a valid
     * id before the dialog is shown, because setText and setHint look them up.
     */
    private int heading;
    private int positiveButtonText;
    private int negativeButtonText;
    private int hint;
    /**
     * Filled by the caller; the positive button writes the typed name into it and sends it to the
     * task.
     */
    private AttendanceLocation attendanceLocation;

    public static AddressNameDlgFragment newInstance() {
        return new AddressNameDlgFragment();
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public void setPositiveButtonText(int positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public void setNegativeButtonText(int negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public void setAttendanceLocation(AttendanceLocation attendanceLocation) {
        this.attendanceLocation = attendanceLocation;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_address_name, container, false);
        // Removes the dialog's title bar so that only the layout shows; a window feature has to be
        // requested before the dialog's content is attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final EditText nameET = view.findViewById(R.id.addressNameET);
        ((TextView) view.findViewById(R.id.addressNameHeadingTV)).setText(heading);
        nameET.setHint(hint);
        TextView negativeTV = view.findViewById(R.id.addressNameNegativeTV);
        negativeTV.setText(negativeButtonText);
        negativeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView positiveTV = view.findViewById(R.id.addressNamePositiveTV);
        positiveTV.setText(positiveButtonText);
        positiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces count as empty, which keeps the dialog open
                // with an error on the field.
                String name = nameET.getText().toString().trim();
                if (ValidationUtils.isNullOrEmpty(name)) {
                    nameET.setError(getString(R.string.msg_enter_location_name));
                    return;
                }
                attendanceLocation.setOfficeName(name);
                // The target fragment must implement AttendanceCallback, or this cast throws
                // ClassCastException; the task reports to that fragment.
                new RegisterAttendanceTask((AttendanceCallback) getTargetFragment()).execute(attendanceLocation);
                // The dialog closes right away, so only the callback learns whether marking
                // attendance succeeded.
                dismiss();
            }
        });
        return view;
    }
}
