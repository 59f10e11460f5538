/*
 * The constructor walks the fragment's views in a fixed order. Each view is found in the source
 * hierarchy by id, cast to the field's declared type and assigned to the target. The twelve
 * clickable ones also get a debouncing click listener that calls a handler method on the fragment,
 * and they are kept in private fields of this class. unbind undoes all of it, nulling the
 * twenty-nine target fields and detaching the twelve listeners. Create it once the layout is
 * inflated and call unbind exactly once when that view goes away; a second call throws.
 */
package com.drateno.chat.ui.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.BoldTextView;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.custom.RoundedImageView;
import com.drateno.chat.custom.SemiBoldTextView;

/**
 * Binds SettingsFragment's fields and click handlers from an inflated layout. Every lookup is
 * required, so a missing id or a view of the wrong type throws while this constructor runs.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; it is null only after unbind, which is how unbind tells that it has
   * already run.
   */
  private SettingsFragment target;

  /**
   * These twelve fields keep the clickable views themselves, because unbind clears the target's
   * fields first and still needs the views to remove their listeners.
   */
  private View settingAttendanceRegisterHelpIVView;

  private View settingAttendanceRegisterIVView;

  private View settingAttendanceRegisterMarkTVView;

  private View settingInfoRLView;

  private View settingJourneyMapIVView;

  private View settingLocationTrackerHelpIVView;

  private View settingLocationTrackerSCView;

  private View settingTripManagerHelpIVView;

  private View settingTripManagerSCView;

  private View settingTripManagerShareLinkTVView;

  private View settingTripManagerStartTVView;

  private View shareAttendanceSCView;

  /**
   * If a lookup throws, the fields assigned before it stay set, the later ones stay unassigned,
   * and no binding object is returned that could be unbound.
   */
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    // Scratch slot reused for every view that needs both a field assignment and a click listener;
    // each such step overwrites it.
    View view;
    // The description names both the field and the handler, and it appears only in the exception
    // thrown when the id is absent from the source.
    view = Utils.findRequiredView(source, R.id.settingAttendanceRegisterHelpIV, "field 'settingAttendanceRegisterHelpIV' and method 'settingAttendanceRegisterHelpIV'");
    // castView checks the found view against the class given, so changing a view's type in the
    // layout without changing the class here fails at bind time rather than at first use.
    target.settingAttendanceRegisterHelpIV = Utils.castView(view, R.id.settingAttendanceRegisterHelpIV, "field 'settingAttendanceRegisterHelpIV'", ImageView.class);
    settingAttendanceRegisterHelpIVView = view;
    // ButterKnife's debouncing listener lets one click through and then ignores clicks on any
    // debounced view until the main thread returns to its queue, so a fast double tap runs the
    // handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target here is the final constructor parameter, not the field, so this call still
        // reaches the fragment after unbind nulls this.target, for as long as the listener stays
        // attached.
        target.settingAttendanceRegisterHelpIV();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingAttendanceRegisterIV, "field 'settingAttendanceRegisterIV' and method 'settingAttendanceRegisterIVHandler'");
    // The same find, cast and listener steps repeat for each clickable view; only the id, the
    // class and the handler change.
    target.settingAttendanceRegisterIV = Utils.castView(view, R.id.settingAttendanceRegisterIV, "field 'settingAttendanceRegisterIV'", FontTextView.class);
    settingAttendanceRegisterIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingAttendanceRegisterIVHandler();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingAttendanceRegisterMarkTV, "field 'settingAttendanceRegisterMarkTV' and method 'settingAttendanceRegisterMark'");
    target.settingAttendanceRegisterMarkTV = Utils.castView(view, R.id.settingAttendanceRegisterMarkTV, "field 'settingAttendanceRegisterMarkTV'", FontTextView.class);
    settingAttendanceRegisterMarkTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingAttendanceRegisterMark();
      }
    });
    // Display-only views go through findRequiredViewAsType, which does the find and the cast in
    // one call; they get no listener and no field of their own in this class.
    target.settingDistanceTravelledFTV = Utils.findRequiredViewAsType(source, R.id.settingDistanceTravelledFTV, "field 'settingDistanceTravelledFTV'", FontTextView.class);
    target.settingErrorLL = Utils.findRequiredViewAsType(source, R.id.settingErrorLL, "field 'settingErrorLL'", LinearLayout.class);
    target.settingErrorMessageTV = Utils.findRequiredViewAsType(source, R.id.settingErrorMessageTV, "field 'settingErrorMessageTV'", FontTextView.class);
    // The whole row is the click target, so a tap anywhere inside the RelativeLayout reaches
    // settingInfoRLClickHandler unless a child view consumes it.
    view = Utils.findRequiredView(source, R.id.settingInfoRL, "field 'settingInfoRL' and method 'settingInfoRLClickHandler'");
    target.settingInfoRL = Utils.castView(view, R.id.settingInfoRL, "field 'settingInfoRL'", RelativeLayout.class);
    settingInfoRLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingInfoRLClickHandler();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingJourneyMapIV, "field 'settingJourneyMapIV' and method 'settingJourneyMapIV'");
    target.settingJourneyMapIV = Utils.castView(view, R.id.settingJourneyMapIV, "field 'settingJourneyMapIV'", FontTextView.class);
    settingJourneyMapIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingJourneyMapIV();
      }
    });
    target.settingLoadingPB = Utils.findRequiredViewAsType(source, R.id.settingLoadingPB, "field 'settingLoadingPB'", ProgressBar.class);
    target.settingLocationTrackerFTV = Utils.findRequiredViewAsType(source, R.id.settingLocationTrackerFTV, "field 'settingLocationTrackerFTV'", FontTextView.class);
    target.settingLocationTrackerHeadingFTV = Utils.findRequiredViewAsType(source, R.id.settingLocationTrackerHeadingFTV, "field 'settingLocationTrackerHeadingFTV'", SemiBoldTextView.class);
    view = Utils.findRequiredView(source, R.id.settingLocationTrackerHelpIV, "field 'settingLocationTrackerHelpIV' and method 'settingLocationTrackerHelpIVHandler'");
    target.settingLocationTrackerHelpIV = Utils.castView(view, R.id.settingLocationTrackerHelpIV, "field 'settingLocationTrackerHelpIV'", ImageView.class);
    settingLocationTrackerHelpIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingLocationTrackerHelpIVHandler();
      }
    });
    // A SwitchCompat flips its checked state before its click listener runs, so
    // changeLocationTrackerstatus sees the new state; because this is a click listener and not a
    // checked-change listener, setChecked called from code does not reach it.
    view = Utils.findRequiredView(source, R.id.settingLocationTrackerSC, "field 'settingLocationTrackerSC' and method 'changeLocationTrackerstatus'");
    target.settingLocationTrackerSC = Utils.castView(view, R.id.settingLocationTrackerSC, "field 'settingLocationTrackerSC'", SwitchCompat.class);
    settingLocationTrackerSCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeLocationTrackerstatus();
      }
    });
    target.settingOffFTV = Utils.findRequiredViewAsType(source, R.id.settingOffFTV, "field 'settingOffFTV'", FontTextView.class);
    target.settingOffRL = Utils.findRequiredViewAsType(source, R.id.settingOffRL, "field 'settingOffRL'", RelativeLayout.class);
    target.settingRL = Utils.findRequiredViewAsType(source, R.id.settingRL, "field 'settingRL'", RelativeLayout.class);
    // Bound as a plain View with no cast, so any view type in the layout is accepted for this id.
    target.settingSeperater2V = Utils.findRequiredView(source, R.id.settingSeperater2V, "field 'settingSeperater2V'");
    target.settingSubdivisionRL = Utils.findRequiredViewAsType(source, R.id.settingSubdivisionRL, "field 'settingSubdivisionRL'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.settingTripManagerHelpIV, "field 'settingTripManagerHelpIV' and method 'settingTripManagerHelpIV'");
    target.settingTripManagerHelpIV = Utils.castView(view, R.id.settingTripManagerHelpIV, "field 'settingTripManagerHelpIV'", ImageView.class);
    settingTripManagerHelpIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingTripManagerHelpIV();
      }
    });
    // The same order applies here: the switch has already flipped when shareTripManager runs, and
    // only a user's click calls it.
    view = Utils.findRequiredView(source, R.id.settingTripManagerSC, "field 'settingTripManagerSC' and method 'shareTripManager'");
    target.settingTripManagerSC = Utils.castView(view, R.id.settingTripManagerSC, "field 'settingTripManagerSC'", SwitchCompat.class);
    settingTripManagerSCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareTripManager();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingTripManagerShareLinkTV, "field 'settingTripManagerShareLinkTV' and method 'settingTripManagerShareLinkTVHandler'");
    target.settingTripManagerShareLinkTV = Utils.castView(view, R.id.settingTripManagerShareLinkTV, "field 'settingTripManagerShareLinkTV'", FontTextView.class);
    settingTripManagerShareLinkTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingTripManagerShareLinkTVHandler();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingTripManagerStartTV, "field 'settingTripManagerStartTV' and method 'settingTripManagerStartTVHandler'");
    target.settingTripManagerStartTV = Utils.castView(view, R.id.settingTripManagerStartTV, "field 'settingTripManagerStartTV'", FontTextView.class);
    settingTripManagerStartTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingTripManagerStartTVHandler();
      }
    });
    target.settingUserDesignationTV = Utils.findRequiredViewAsType(source, R.id.settingUserDesignationTV, "field 'settingUserDesignationTV'", FontTextView.class);
    target.settingUserIV = Utils.findRequiredViewAsType(source, R.id.settingUserIV, "field 'settingUserIV'", RoundedImageView.class);
    target.settingUserInitialRL = Utils.findRequiredViewAsType(source, R.id.settingUserInitialRL, "field 'settingUserInitialRL'", RelativeLayout.class);
    target.settingUserInitialTV = Utils.findRequiredViewAsType(source, R.id.settingUserInitialTV, "field 'settingUserInitialTV'", FontTextView.class);
    target.settingUserNameTV = Utils.findRequiredViewAsType(source, R.id.settingUserNameTV, "field 'settingUserNameTV'", BoldTextView.class);
    // shareAttendanceRegister likewise runs after the switch has flipped, and only for clicks, not
    // for setChecked calls made by code.
    view = Utils.findRequiredView(source, R.id.shareAttendanceSC, "field 'shareAttendanceSC' and method 'shareAttendanceRegister'");
    target.shareAttendanceSC = Utils.castView(view, R.id.shareAttendanceSC, "field 'shareAttendanceSC'", SwitchCompat.class);
    shareAttendanceSCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareAttendanceRegister();
      }
    });
    // progressRL is bound last, so it is left unassigned if any earlier lookup fails.
    target.progressRL = Utils.findRequiredViewAsType(source, R.id.progressRL, "field 'progressRL'", RelativeLayout.class);
  }

  /**
   * Valid only after the constructor has completed, because every click view field must be set;
   * the required call order is construct once, then unbind once.
   */
  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // Reading target into a local and clearing the field before anything else makes every later
    // call fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing these references keeps the fragment from holding on to a view hierarchy that has
    // been torn down.
    target.settingAttendanceRegisterHelpIV = null;
    target.settingAttendanceRegisterIV = null;
    target.settingAttendanceRegisterMarkTV = null;
    target.settingDistanceTravelledFTV = null;
    target.settingErrorLL = null;
    target.settingErrorMessageTV = null;
    target.settingInfoRL = null;
    target.settingJourneyMapIV = null;
    target.settingLoadingPB = null;
    target.settingLocationTrackerFTV = null;
    target.settingLocationTrackerHeadingFTV = null;
    target.settingLocationTrackerHelpIV = null;
    target.settingLocationTrackerSC = null;
    target.settingOffFTV = null;
    target.settingOffRL = null;
    target.settingRL = null;
    target.settingSeperater2V = null;
    target.settingSubdivisionRL = null;
    target.settingTripManagerHelpIV = null;
    target.settingTripManagerSC = null;
    target.settingTripManagerShareLinkTV = null;
    target.settingTripManagerStartTV = null;
    target.settingUserDesignationTV = null;
    target.settingUserIV = null;
    target.settingUserInitialRL = null;
    target.settingUserInitialTV = null;
    target.settingUserNameTV = null;
    target.shareAttendanceSC = null;
    target.progressRL = null;

    // Detaching matters because each listener captures the fragment; left attached, it would keep
    // the fragment reachable from the views and still run its handlers on a click.
    settingAttendanceRegisterHelpIVView.setOnClickListener(null);
    settingAttendanceRegisterHelpIVView = null;
    settingAttendanceRegisterIVView.setOnClickListener(null);
    settingAttendanceRegisterIVView = null;
    settingAttendanceRegisterMarkTVView.setOnClickListener(null);
    settingAttendanceRegisterMarkTVView = null;
    settingInfoRLView.setOnClickListener(null);
    settingInfoRLView = null;
    settingJourneyMapIVView.setOnClickListener(null);
    settingJourneyMapIVView = null;
    settingLocationTrackerHelpIVView.setOnClickListener(null);
    settingLocationTrackerHelpIVView = null;
    settingLocationTrackerSCView.setOnClickListener(null);
    settingLocationTrackerSCView = null;
    settingTripManagerHelpIVView.setOnClickListener(null);
    settingTripManagerHelpIVView = null;
    settingTripManagerSCView.setOnClickListener(null);
    settingTripManagerSCView = null;
    settingTripManagerShareLinkTVView.setOnClickListener(null);
    settingTripManagerShareLinkTVView = null;
    settingTripManagerStartTVView.setOnClickListener(null);
    settingTripManagerStartTVView = null;
    shareAttendanceSCView.setOnClickListener(null);
    shareAttendanceSCView = null;
  }
}
