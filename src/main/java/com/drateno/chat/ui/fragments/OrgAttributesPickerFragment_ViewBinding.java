/*
 * Connects OrgAttributesPickerFragment's annotated view fields and click handlers to an inflated
 * layout, and undoes that on unbind. The constructor looks up each required view by id, casts it
 * to the field type and assigns it to the fragment. It also keeps the two clickable views so their
 * listeners can be detached later. Clicks pass through DebouncingOnClickListener before reaching
 * fragmentOfficeRLClicked or officePickerReloadIVClicked. unbind may run only once.
 */
package com.drateno.chat.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.FontTextView;

public class OrgAttributesPickerFragment_ViewBinding implements Unbinder {
    private OrgAttributesPickerFragment target;
    private View viewFragmentOfficeRL;
    private View viewOfficePickerReloadIV;

    public OrgAttributesPickerFragment_ViewBinding(final OrgAttributesPickerFragment target, View source) {
        this.target = target;

        View view;
        // The description text names the field and the method; it goes into the error raised when
        // the layout has no view with this id.
        view = Utils.findRequiredView(source, R.id.fragmentOfficeRL, "field 'fragmentOfficeRL' and method 'fragmentOfficeRLClicked'");
        target.fragmentOfficeRL = Utils.castView(view, R.id.fragmentOfficeRL, "field 'fragmentOfficeRL'", RelativeLayout.class);
        viewFragmentOfficeRL = view;
        // Debouncing drops a repeated click that arrives before the earlier one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fragmentOfficeRLClicked();
            }
        });
        // These views have no click handler and are only assigned to the fragment's fields.
        target.officePickerRL = Utils.findRequiredViewAsType(source, R.id.officePickerRL, "field 'officePickerRL'", RelativeLayout.class);
        target.officePickerLV = Utils.findRequiredViewAsType(source, R.id.officePickerLV, "field 'officePickerLV'", ListView.class);
        target.officePickerErrorMessageLL = Utils.findRequiredViewAsType(source, R.id.officePickerErrorMessageLL, "field 'officePickerErrorMessageLL'", LinearLayout.class);
        target.officePickerEmptyTV = Utils.findRequiredViewAsType(source, R.id.officePickerEmptyTV, "field 'officePickerEmptyTV'", FontTextView.class);
        target.officePickerProgressPB = Utils.findRequiredViewAsType(source, R.id.officePickerProgressPB, "field 'officePickerProgressPB'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.officePickerReloadIV, "field 'officePickerReloadIV' and method 'officePickerReloadIVClicked'");
        target.officePickerReloadIV = Utils.castView(view, R.id.officePickerReloadIV, "field 'officePickerReloadIV'", ImageView.class);
        viewOfficePickerReloadIV = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.officePickerReloadIVClicked();
            }
        });
        target.officePickerHeaderTV = Utils.findRequiredViewAsType(source, R.id.officePickerHeaderTV, "field 'officePickerHeaderTV'", FontTextView.class);
    }

    @Override public void unbind() {
        OrgAttributesPickerFragment target = this.target;
        // target is cleared below, so a second unbind throws here instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the destroyed view tree.
        target.fragmentOfficeRL = null;
        target.officePickerRL = null;
        target.officePickerLV = null;
        target.officePickerErrorMessageLL = null;
        target.officePickerEmptyTV = null;
        target.officePickerProgressPB = null;
        target.officePickerReloadIV = null;
        target.officePickerHeaderTV = null;

        // Listeners are removed so the views no longer hold the click handlers that call back into
        // the fragment.
        viewFragmentOfficeRL.setOnClickListener(null);
        viewFragmentOfficeRL = null;
        viewOfficePickerReloadIV.setOnClickListener(null);
        viewOfficePickerReloadIV = null;
    }
}
