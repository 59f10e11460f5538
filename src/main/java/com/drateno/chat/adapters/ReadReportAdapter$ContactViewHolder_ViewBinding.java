/*
 * Fills the seven view fields of a read report row holder from its layout and sets them back to
 * null on unbind, as ButterKnife's Unbinder contract requires.
 */
package com.drateno.chat.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.custom.RoundedImageView;

public class ReadReportAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  private ReadReportAdapter.ContactViewHolder target;

  public ReadReportAdapter$ContactViewHolder_ViewBinding(ReadReportAdapter.ContactViewHolder target,
      View source) {
    this.target = target;

    // Each typed lookup throws when the id is missing from the layout or when the view is of
    // another class.
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.contactNameTV, "field 'nameTV'", FontTextView.class);
    target.timeTV = Utils.findRequiredViewAsType(source, R.id.timeTV, "field 'timeTV'", FontTextView.class);
    target.rowContactInitialTV = Utils.findRequiredViewAsType(source, R.id.rowContactInitialTV, "field 'rowContactInitialTV'", FontTextView.class);
    target.rowContactPhotoIV = Utils.findRequiredViewAsType(source, R.id.rowContactPhotoIV, "field 'rowContactPhotoIV'", RoundedImageView.class);
    target.selectedContactIV = Utils.findRequiredViewAsType(source, R.id.selectedContactIV, "field 'selectedContactIV'", ImageView.class);
    target.itemActiveRL = Utils.findRequiredViewAsType(source, R.id.itemActiveRL, "field 'itemActiveRL'", RelativeLayout.class);
    // sep is bound as a plain View, so this lookup checks only that the view is present.
    target.sep = Utils.findRequiredView(source, R.id.sep, "field 'sep'");
  }

  @Override
  public void unbind() {
    ReadReportAdapter.ContactViewHolder target = this.target;
    // Unbinding twice throws, because the first call sets target to null before it clears the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTV = null;
    target.timeTV = null;
    target.rowContactInitialTV = null;
    target.rowContactPhotoIV = null;
    target.selectedContactIV = null;
    target.itemActiveRL = null;
    target.sep = null;
  }
}
