/*
 * Fills the three view fields of a directory row holder from its inflated layout and sets them
 * back to null on unbind, as ButterKnife's Unbinder contract requires.
 */
package com.drateno.chat.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.FontTextView;

public class DirectoryAdapter$DirectoryViewHolder_ViewBinding implements Unbinder {
  private DirectoryAdapter.DirectoryViewHolder target;

  public DirectoryAdapter$DirectoryViewHolder_ViewBinding(DirectoryAdapter.DirectoryViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or if the view is of another type.
    target.rowDirectoryNameTV = Utils.findRequiredViewAsType(source, R.id.rowDirectoryNameTV, "field 'rowDirectoryNameTV'", FontTextView.class);
    target.rowDirectoryCallIV = Utils.findRequiredViewAsType(source, R.id.rowDirectoryCallIV, "field 'rowDirectoryCallIV'", ImageView.class);
    target.directoryRL = Utils.findRequiredViewAsType(source, R.id.directoryRL, "field 'directoryRL'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DirectoryAdapter.DirectoryViewHolder target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowDirectoryNameTV = null;
    target.rowDirectoryCallIV = null;
    target.directoryRL = null;
  }
}
