/*
 * Shows a dialog in which the user picks one of several attendance locations and marks attendance
 * there. It starts in a loading state until showAddresses, called from outside, fills the shared
 * attendanceList through the inner adapter and switches to the list. Tapping a row stores its
 * index in selectedPosition, and the OK handler reads that index. A location with an office name
 * goes straight to RegisterAttendanceTask, while one without opens a name dialog first. The task
 * reports back through the two callbacks, which clear the submitting flag and then either confirm
 * and dismiss or show an error toast, and the list and selection are saved to and restored from
 * the instance state bundle.
 */
package com.drateno.chat.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.digit.ping.R;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.AttendanceLocation;
import com.drateno.chat.tasks.attendance.RegisterAttendanceTask;
import com.drateno.chat.ui.dialogs.AddressNameDlgFragment;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class AttendanceAddressPickerFragment extends DialogFragment implements DialogInterface.OnKeyListener, RegisterAttendanceTask.AttendanceCallback {


    @BindView(R.id.attendanceDialogTimeTV)
    FontTextView attendanceDialogTimeTV;
    @BindView(R.id.attendanceDialogRecyclerViewRV)
    RecyclerView attendanceDialogRecyclerViewRV;
    @BindView(R.id.attendanceDialogErrorMessageLL)
    LinearLayout attendanceDialogErrorMessageLL;
    @BindView(R.id.dialogCancelTV)
    FontTextView dialogCancelTV;
    @BindView(R.id.dialogOKTV)
    FontTextView dialogOKTV;
    @BindView(R.id.attendanceDialogLoadingErrorTV)
    FontTextView attendanceDialogLoadingErrorTV;
    @BindView(R.id.attendanceDialogLoadingProgressPB)
    ProgressBar attendanceDialogLoadingProgressPB;
    @BindView(R.id.dialogContentsLL)
    LinearLayout dialogContentsLL;
    @BindView(R.id.attendanceDialogAccuracyTV)
    FontTextView attendanceDialogAccuracyTV;

    /**
     * One list shared by the fragment and the adapter: the adapter constructor assigns it back to
     * this field and setAddresses edits it in place, so the OK handler and onSaveInstanceState see
     * the rows currently shown.
     */
    private ArrayList<AttendanceLocation> attendanceList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private AttendanceAddressAdapter adapter;
    /**
     * Index of the tapped row in attendanceList; -1 means nothing is chosen, which the OK handler
     * rejects with a toast.
     */
    private int selectedPosition = -1;
    private AddressNameDlgFragment addressNameDialog;
    /**
     * Set once a RegisterAttendanceTask is started and cleared in either callback; while it is
     * set, OK taps return at once so the same attendance is not sent twice.
     */
    private boolean submitting;
    /**
     * Static, so a value set through setHideAccuracy applies to every instance; showAddresses
     * reads it to show or hide the accuracy text.
     */
    private static boolean hideAccuracy = true;

    public static AttendanceAddressPickerFragment newInstance() {
        AttendanceAddressPickerFragment fragment = new AttendanceAddressPickerFragment();

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View attendanceDialogView = inflater.inflate(R.layout.fragment_attendance_dialog, container, false);
        // Retaining the instance keeps attendanceList and selectedPosition across configuration
        // changes, so the bundle restore below only matters when the list is still empty.
        setRetainInstance(true);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ButterKnife.bind(this, attendanceDialogView);


        // The adapter is built on attendanceList itself, so its rows and the fragment's selection
        // logic work on one list.
        adapter = new AttendanceAddressAdapter(attendanceList);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        attendanceDialogRecyclerViewRV.setLayoutManager(layoutManager);
        attendanceDialogRecyclerViewRV.setItemAnimator(new DefaultItemAnimator());
        attendanceDialogRecyclerViewRV.setAdapter(adapter);

        // Restores from the bundle only when there is saved state and the list is empty; a
        // retained instance that still holds data skips this.
        if ((attendanceList == null || attendanceList.isEmpty()) && savedInstanceState != null) {
            ArrayList<AttendanceLocation> addressList = savedInstanceState.getParcelableArrayList("KEY_ATTENDANCE_LIST");
            selectedPosition = savedInstanceState.getInt("KEY_ATTENDANCE_POSITION");
            if (addressList != null && !addressList.isEmpty()) {
                // The header time is taken from the first entry only.
                attendanceDialogTimeTV.setText(formatTime(addressList.get(0).getLocationDetails().getTime()));
            }
            savedInstanceState.remove("KEY_ATTENDANCE_LIST");
            savedInstanceState.remove("KEY_ATTENDANCE_POSITION");
            if (addressList != null && !addressList.isEmpty()) {
                adapter.setAddresses(addressList);
            } else {
                // A restored state without any addresses leaves nothing to pick from, so the
                // dialog closes.
                dismiss();
            }
        }


        // Routes key presses to onKey, which closes the dialog on Back.
        getDialog().setOnKeyListener(this);


        // Only a fresh dialog shows the loading text and spinner; showAddresses later replaces
        // them with the list.
        if (savedInstanceState == null) {
            showLoadingState(MessageUtils.getString(R.string.loading), true);
        }

        return attendanceDialogView;
    }

    /**
     * Hides the list area and shows the message area; despite the parameter name it is also used
     * for the plain loading text. A null message keeps the current text, and displayProgress
     * chooses between a spinner and a still message.
     */
    private void showLoadingState(String errorMsg, boolean displayProgress) {

        dialogContentsLL.setVisibility(View.GONE);
        attendanceDialogErrorMessageLL.setVisibility(View.VISIBLE);
        attendanceDialogLoadingErrorTV.setVisibility(View.VISIBLE);
        if (errorMsg != null) {
            attendanceDialogLoadingErrorTV.setText(errorMsg);
        }
        if (displayProgress) {
            attendanceDialogLoadingProgressPB.setVisibility(View.VISIBLE);
        } else {
            attendanceDialogLoadingProgressPB.setVisibility(View.GONE);
        }

    }

    /**
     * If the activity is still alive, clears the submitting flag, shows a confirmation toast
     * through the application context and closes the dialog; if the activity is gone or finishing,
     * nothing happens, not even the flag reset.
     */
    @Override
    public void onRegisterAttendanceTaskSuccess(AttendanceLocation response) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            submitting = false;
            Logger.debug(AttendanceAddressPickerFragment.class.getSimpleName(), "onRegisterAttendanceTaskSuccess");
            Toast.makeText(WACApplication.getInstance(), R.string.attendance_marked_success, Toast.LENGTH_SHORT).show();
            dismiss();

        }


    }

    /**
     * Without an error object the generic error_message text is shown; otherwise the error code is
     * mapped to a text in the attendance group by MessageUtils. The dialog stays open and
     * submitting is cleared, so the user can press OK again.
     */
    @Override
    public void onRegisterAttendanceTaskFailure(ApiError error) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            submitting = false;
            Logger.debug(AttendanceAddressPickerFragment.class.getSimpleName(), "onRegisterAttendanceTaskFailure");
            int errorResourceId = R.string.error_message;
            Toast toast;
            if (error != null) {
                int apiErrorId = error.getCode();

                errorResourceId = MessageUtils.getErrorMessageRes("attendance", apiErrorId);
                toast = Toast.makeText(WACApplication.getInstance(), errorResourceId, Toast.LENGTH_SHORT);

            } else {
                toast = Toast.makeText(WACApplication.getInstance(), errorResourceId, Toast.LENGTH_SHORT);
            }

            toast.show();
        }
    }


    /**
     * Switches from the loading state to the list, sets the header time when the first entry has
     * one, and applies the static hideAccuracy setting; a null list only switches the view.
     */
    public void showAddresses(List<AttendanceLocation> addressesList) {

        showContentView();

        if (addressesList != null) {
            if (!ValidationUtils.isNullOrEmpty(addressesList.get(0).getLocationDetails().getTime())) {
                attendanceDialogTimeTV.setVisibility(View.VISIBLE);
                attendanceDialogTimeTV.setText(formatTime(addressesList.get(0).getLocationDetails().getTime()));
            }
            if (hideAccuracy == false) {
                attendanceDialogAccuracyTV.setVisibility(View.VISIBLE);
            } else {
                attendanceDialogAccuracyTV.setVisibility(View.GONE);
            }

            // Refills the shared list and redraws all rows; selectedPosition is left unchanged by
            // this call.
            adapter.setAddresses(addressesList);
        }
    }

    private void showContentView() {
        attendanceDialogErrorMessageLL.setVisibility(View.GONE);
        dialogContentsLL.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the header as "Time: <dd MMM yyyy> (<E>) - <hh:mm a>" from three formatDate calls on
     * the same input. Any exception is logged and null is returned, and callers pass that straight
     * to setText.
     */
    private static String formatTime(String timeStr) {
        String timeStamp = null;
        try {
            String timeString = ValidationUtils.formatDate(timeStr, "hh:mm a");
            timeStamp = "Time: " + ValidationUtils.formatDate(timeStr, "dd MMM yyyy") + " ("
                    + ValidationUtils.formatDate(timeStr, "E") + ")" + " - "
                    + timeString;
        } catch (Exception e) {
            Logger.debug("AttendanceAddressPickerFragment", "ERROR: unable to convert into date" + e.getMessage());
        }

        return timeStamp;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the list and selection under the same keys that onCreateView reads back.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("KEY_ATTENDANCE_LIST", attendanceList);
        outState.putInt("KEY_ATTENDANCE_POSITION", selectedPosition);

    }

    /**
     * Consumes the Back key and closes the dialog; every other key returns false so default
     * handling still applies.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
            dismiss();
            return true;
        }
        return false;
    }

    @OnClick(R.id.dialogCancelTV)
    public void onNegativeButtonClick() {
        dismiss();
    }

    /**
     * Does nothing while a submission is running or unless a target fragment is set and added.
     * With no row chosen it shows a toast; otherwise the chosen location is submitted at once if
     * it has an office name, or handed to a name-input dialog first.
     */
    @OnClick(R.id.dialogOKTV)
    public void onPositiveButtonClick() {
        if (submitting) {
            return;
        }
        if (getTargetFragment() != null && getTargetFragment().isAdded()) {
            if (selectedPosition == -1) {

                //Display select location error.
                Toast.makeText(WACApplication.getInstance(), R.string.msg_select_address, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!ValidationUtils.isNullOrEmpty(attendanceList.get(selectedPosition).getOfficeName())) {
                submitAttendance(attendanceList.get(selectedPosition));
            } else {
                // The name dialog is shown through the activity's fragment manager with this
                // fragment as its target, and setCancelable(false) stops Back or an outside touch
                // from closing it.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                addressNameDialog = AddressNameDlgFragment.newInstance();
                addressNameDialog.setCancelable(false);
                addressNameDialog.setHeading(R.string.heading_add_location_name);
                addressNameDialog.setPositiveButtonText(R.string.mark);
                addressNameDialog.setNegativeButtonText(R.string.btn_cancel);
                addressNameDialog.setAttendanceLocation(attendanceList.get(selectedPosition));
                addressNameDialog.setHint(R.string.hint_location_name);
                addressNameDialog.setTargetFragment(this, 0);

                addressNameDialog.show(transaction, "DialogInput");
            }


        }
    }

    /**
     * When the activity is alive and a network is available, starts the registration in the
     * background and marks submitting; with no network it shows a toast and closes the dialog
     * instead.
     */
    private void submitAttendance(AttendanceLocation address) {

        if (getActivity() != null && !getActivity().isFinishing()) {
            if (WACApplication.getInstance().isNetworkAvailable()) {

                new RegisterAttendanceTask(this).execute(address);
                submitting = true;


            } else {
                Toast.makeText(WACApplication.getInstance(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }

    }

    /**
     * Changes the static flag for all instances; it takes effect the next time showAddresses runs.
     */
    public static void setHideAccuracy(boolean hideAccuracy) {
        AttendanceAddressPickerFragment.hideAccuracy = hideAccuracy;
    }


    /**
     * Inner adapter over the fragment's attendanceList that reads and writes the fragment's
     * selectedPosition directly.
     */
    public class AttendanceAddressAdapter extends RecyclerView.Adapter {

        /**
         * Points the fragment's field at the given list; onCreateView passes attendanceList
         * itself, so the field keeps the same object.
         */
        public AttendanceAddressAdapter(ArrayList<AttendanceLocation> addresses) {
            attendanceList = addresses;
        }

        @Override
        public int getItemCount() {
            return attendanceList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAddressRow((AddressViewHolder) holder, position);
        }

        /**
         * Shows the address and the office name only when each is non-empty, and the check icon
         * only on the selected row; INVISIBLE rather than GONE keeps the icon's space in the row.
         */
        public void bindAddressRow(AddressViewHolder holder, final int position) {

            final AttendanceLocation address = attendanceList.get(position);

            if (!ValidationUtils.isNullOrEmpty(address.getLocationDetails().getAddress())) {
                holder.addressText.setVisibility(View.VISIBLE);
                holder.addressText.setText(address.getLocationDetails().getAddress());
            } else {
                holder.addressText.setVisibility(View.GONE);

            }

            if (!ValidationUtils.isNullOrEmpty(address.getOfficeName())) {
                holder.officeText.setVisibility(View.VISIBLE);
                holder.officeText.setText(address.getOfficeName());
            } else {
                holder.officeText.setVisibility(View.GONE);
            }
            if (selectedPosition == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the old selected row to clear its check, then the new one to show
                    // it; for example, with selectedPosition 2, a tap on row 5 refreshes row 2,
                    // stores 5 and refreshes row 5.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                }

            });

        }

        /**
         * Clears and refills the list in place instead of replacing it, so the fragment's
         * reference stays the same object.
         */
        public void setAddresses(List<AttendanceLocation> addresses) {

            attendanceList.clear();
            attendanceList.addAll(addresses);
            notifyDataSetChanged();
        }


        public AddressViewHolder inflateRow(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View row = inflater
                    .inflate(R.layout.row_attendance_address, parent, false);
            return new AddressViewHolder(row);
        }


        /**
         * Holds the three row views, which are looked up once for each inflated row.
         */
        public class AddressViewHolder extends RecyclerView.ViewHolder {

            private TextView addressText;
            private ImageView checkIcon;
            private TextView officeText;

            public AddressViewHolder(View view) {
                super(view);
                addressText = (TextView) view.findViewById(R.id.addressTV);
                checkIcon = (ImageView) view.findViewById(R.id.checkIV);
                officeText = (TextView) view.findViewById(R.id.officeTV);
            }
        }
    }
}
