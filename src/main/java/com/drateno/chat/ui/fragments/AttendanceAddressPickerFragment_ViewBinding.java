/*
 * Connects the picker fragment's annotated fields to views in its inflated layout and wires the
 * Cancel and OK texts to their click handlers; ButterKnife.bind creates this object, and unbind
 * undoes all of it. Every lookup uses the required form, so a layout that lacks any of these ids
 * fails during binding instead of leaving a field null.
 */
package com.drateno.chat.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.FontTextView;

public class AttendanceAddressPickerFragment_ViewBinding implements Unbinder {
    private AttendanceAddressPickerFragment target;

    private View dialogCancelView;
    private View dialogOkView;

    public AttendanceAddressPickerFragment_ViewBinding(final AttendanceAddressPickerFragment target, View source) {
        this.target = target;

        View view;
        target.attendanceDialogTimeTV = Utils.findRequiredViewAsType(source, R.id.attendanceDialogTimeTV, "field 'attendanceDialogTimeTV'", FontTextView.class);
        target.attendanceDialogRecyclerViewRV = Utils.findRequiredViewAsType(source, R.id.attendanceDialogRecyclerViewRV, "field 'attendanceDialogRecyclerViewRV'", RecyclerView.class);
        target.attendanceDialogErrorMessageLL = Utils.findRequiredViewAsType(source, R.id.attendanceDialogErrorMessageLL, "field 'attendanceDialogErrorMessageLL'", LinearLayout.class);
        // The cancel view is both a bound field and a click source, so it is also kept in
        // dialogCancelView, letting unbind remove its listener.
        view = Utils.findRequiredView(source, R.id.dialogCancelTV, "field 'dialogCancelTV' and method 'onNegativeButtonClick'");
        target.dialogCancelTV = Utils.castView(view, R.id.dialogCancelTV, "field 'dialogCancelTV'", FontTextView.class);
        dialogCancelView = view;
        // DebouncingOnClickListener ignores a further click that arrives before the previous one
        // has been handled, so a quick double tap reaches onNegativeButtonClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNegativeButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.dialogOKTV, "field 'dialogOKTV' and method 'onPositiveButtonClick'");
        target.dialogOKTV = Utils.castView(view, R.id.dialogOKTV, "field 'dialogOKTV'", FontTextView.class);
        dialogOkView = view;
        // The same debounce guards OK; together with the fragment's submitting flag it keeps fast
        // repeated taps from starting a second registration.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPositiveButtonClick();
            }
        });
        target.attendanceDialogLoadingErrorTV = Utils.findRequiredViewAsType(source, R.id.attendanceDialogLoadingErrorTV, "field 'attendanceDialogLoadingErrorTV'", FontTextView.class);
        target.attendanceDialogLoadingProgressPB = Utils.findRequiredViewAsType(source, R.id.attendanceDialogLoadingProgressPB, "field 'attendanceDialogLoadingProgressPB'", ProgressBar.class);
        target.dialogContentsLL = Utils.findRequiredViewAsType(source, R.id.dialogContentsLL, "field 'dialogContentsLL'", LinearLayout.class);
        target.attendanceDialogAccuracyTV = Utils.findRequiredViewAsType(source, R.id.attendanceDialogAccuracyTV, "field 'attendanceDialogAccuracyTV'", FontTextView.class);
    }

    /**
     * Nulls every bound field and removes both listeners so the fragment stops holding the old
     * views; target is cleared first, so a second call throws IllegalStateException.
     */
    @Override
    public void unbind() {
        AttendanceAddressPickerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.attendanceDialogTimeTV = null;
        target.attendanceDialogRecyclerViewRV = null;
        target.attendanceDialogErrorMessageLL = null;
        target.dialogCancelTV = null;
        target.dialogOKTV = null;
        target.attendanceDialogLoadingErrorTV = null;
        target.attendanceDialogLoadingProgressPB = null;
        target.dialogContentsLL = null;
        target.attendanceDialogAccuracyTV = null;

        dialogCancelView.setOnClickListener(null);
        dialogCancelView = null;
        dialogOkView.setOnClickListener(null);
        dialogOkView = null;
    }
}
