/*
 * Connects ChatActivity's view fields and click handlers to the views of an inflated layout, and
 * later disconnects them. The constructor first looks up every field view under the given source,
 * then attaches ButterKnife DebouncingOnClickListeners that call the activity's methods. unbind
 * reverses both steps. Each clicked view is also kept in a field of its own, so unbind can still
 * remove its listener after the activity's fields are cleared. The binding must be built once the
 * layout exists, and unbind may run at most once.
 */
package com.drateno.chat.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.digit.ping.R;
import com.drateno.chat.custom.BoldTextView;
import com.drateno.chat.custom.FontEditText;
import com.drateno.chat.custom.FontTextView;

/**
 * Binds ChatActivity's 32 fields and six click handlers; the contact photo and the name area
 * both open the profile. A missing id or wrong view type throws during construction.
 */
public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, and that null is how a second unbind is
   * detected.
   */
  private ChatActivity target;

  /**
   * These seven click views are held apart from the target's fields because unbind nulls those
   * fields before it removes listeners. Each is the same view as one bound field, for example
   * backView and singleChatBacIV.
   */
  private View backView;

  private View sendView;

  private View closeView;

  private View photoView;

  private View nameView;

  private View attachView;

  private View mapView;

  /**
   * Every lookup goes through source, so every id used below must exist in the tree under it when
   * the constructor runs.
   */
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    // Reused for each click view below; its value is copied into that view's own field before the
    // listener is attached.
    View view;
    // The description string only names the member in the exception Utils throws when the id is
    // missing or the view has another class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.singleChatContactPhotoRL = Utils.findRequiredViewAsType(source, R.id.singleChatContactPhotoRL, "field 'singleChatContactPhotoRL'", RelativeLayout.class);
    target.singleChatHeaderPhotoIV = Utils.findRequiredViewAsType(source, R.id.singleChatHeaderPhotoIV, "field 'singleChatHeaderPhotoIV'", ImageView.class);
    // FontTextView, BoldTextView and FontEditText are checked with a class cast, so the layout
    // must declare these classes or subclasses of them.
    target.singleChatHeaderPhotoInitialTV = Utils.findRequiredViewAsType(source, R.id.singleChatHeaderPhotoInitialTV, "field 'singleChatHeaderPhotoInitialTV'", FontTextView.class);
    target.singleChatHeaderContactNameTV = Utils.findRequiredViewAsType(source, R.id.singleChatHeaderContactNameTV, "field 'singleChatHeaderContactNameTV'", BoldTextView.class);
    target.singleChatHeaderContactStatusNameTV = Utils.findRequiredViewAsType(source, R.id.singleChatHeaderContactStatusNameTV, "field 'singleChatHeaderContactStatusNameTV'", FontTextView.class);
    target.contactTypingPromptTV = Utils.findRequiredViewAsType(source, R.id.contactTypingPromptTV, "field 'contactTypingPromptTV'", FontTextView.class);
    target.singleChatBacIV = Utils.findRequiredViewAsType(source, R.id.singleChatBacIV, "field 'singleChatBacIV'", ImageView.class);
    target.singleChatInputET = Utils.findRequiredViewAsType(source, R.id.singleChatInputET, "field 'singleChatInputET'", FontEditText.class);
    target.singleChatSendActionIV = Utils.findRequiredViewAsType(source, R.id.singleChatSendActionIV, "field 'singleChatSendActionIV'", ImageView.class);
    target.singleChatUploadAttachmentIV = Utils.findRequiredViewAsType(source, R.id.singleChatUploadAttachmentIV, "field 'singleChatUploadAttachmentIV'", ImageView.class);
    target.singleChatMessagesLV = Utils.findRequiredViewAsType(source, R.id.singleChatMessagesLV, "field 'singleChatMessagesLV'", RecyclerView.class);
    target.singleChatInputRL = Utils.findRequiredViewAsType(source, R.id.singleChatInputRL, "field 'singleChatInputRL'", RelativeLayout.class);
    target.offlineStatusRL = Utils.findRequiredViewAsType(source, R.id.offlineStatusRL, "field 'offlineStatusRL'", RelativeLayout.class);
    target.chatContactNameRL = Utils.findRequiredViewAsType(source, R.id.chatContactNameRL, "field 'chatContactNameRL'", RelativeLayout.class);
    // textSeperator and replyToMsgLayout are typed as plain View, so any view class in the layout
    // is accepted for them.
    target.textSeperator = Utils.findRequiredViewAsType(source, R.id.textSeperator, "field 'textSeperator'", View.class);
    target.progressRL = Utils.findRequiredViewAsType(source, R.id.progressRL, "field 'progressRL'", RelativeLayout.class);
    target.lastLocationRL = Utils.findRequiredViewAsType(source, R.id.lastLocationRL, "field 'lastLocationRL'", RelativeLayout.class);
    target.mapIV = Utils.findRequiredViewAsType(source, R.id.mapIV, "field 'mapIV'", ImageView.class);
    target.lastLocationTV = Utils.findRequiredViewAsType(source, R.id.lastLocationTV, "field 'lastLocationTV'", FontTextView.class);
    target.lastLocationTimeTV = Utils.findRequiredViewAsType(source, R.id.lastLocationTimeTV, "field 'lastLocationTimeTV'", FontTextView.class);
    target.errorMsg = Utils.findRequiredViewAsType(source, R.id.errorMsg, "field 'errorMsg'", FontTextView.class);
    target.replyText = Utils.findRequiredViewAsType(source, R.id.replyText, "field 'replyText'", FontTextView.class);
    target.attachmentReplyIV = Utils.findRequiredViewAsType(source, R.id.attachmentReplyIV, "field 'attachmentReplyIV'", ImageView.class);
    target.videoPlayReplyIV = Utils.findRequiredViewAsType(source, R.id.videoPlayReplyIV, "field 'videoPlayReplyIV'", ImageView.class);
    target.thumbnailReplyIV = Utils.findRequiredViewAsType(source, R.id.thumbnailReplyIV, "field 'thumbnailReplyIV'", ImageView.class);
    target.thumbnailReplyRL = Utils.findRequiredViewAsType(source, R.id.thumbnailReplyRL, "field 'thumbnailReplyRL'", RelativeLayout.class);
    target.nonThumbnailReplyRL = Utils.findRequiredViewAsType(source, R.id.nonThumbnailReplyRL, "field 'nonThumbnailReplyRL'", RelativeLayout.class);
    target.senderReplyTV = Utils.findRequiredViewAsType(source, R.id.senderReplyTV, "field 'senderReplyTV'", FontTextView.class);
    target.toolbarTitleTV = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTV, "field 'toolbarTitleTV'", FontTextView.class);
    target.closeIV = Utils.findRequiredViewAsType(source, R.id.closeIV, "field 'closeIV'", ImageView.class);
    target.replyToMsgLayout = Utils.findRequiredViewAsType(source, R.id.replyToMsgLayout, "field 'replyToMsgLayout'", View.class);
    // Looking up singleChatBacIV again by id returns the same view already stored in
    // target.singleChatBacIV.
    view = Utils.findRequiredView(source, R.id.singleChatBacIV, "method 'onBackClicked'");
    backView = view;
    // ButterKnife's DebouncingOnClickListener shares one enabled flag across all its instances and
    // sets it back with a post to the main thread. Clicks that arrive before that post runs, on
    // this or any other bound view, are dropped, so a fast double tap calls onBackClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.singleChatSendActionIV, "method 'onSendButtonClicked'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeIV, "method 'closeReplyToMessage'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeReplyToMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.singleChatContactPhotoRL, "method 'openProfile'");
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfile();
      }
    });
    // Binding openProfile to a second view needs its own listener and its own field, nameView, so
    // unbind can clear both views.
    view = Utils.findRequiredView(source, R.id.chatContactNameRL, "method 'openProfile'");
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.singleChatUploadAttachmentIV, "method 'singleChatUploadAttachmentIVClicked'");
    attachView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.singleChatUploadAttachmentIVClicked();
      }
    });
    // Last of the seven listeners; unbind removes them in the same order they are set here.
    view = Utils.findRequiredView(source, R.id.mapIV, "method 'onMapIconClick'");
    mapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapIconClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is cleared, so the activity's fields can still be nulled
    // through it.
    ChatActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any ChatActivity code that reads these fields sees null, so the activity must
    // not touch its views once it is unbound.
    target.toolbar = null;
    target.singleChatContactPhotoRL = null;
    target.singleChatHeaderPhotoIV = null;
    target.singleChatHeaderPhotoInitialTV = null;
    target.singleChatHeaderContactNameTV = null;
    target.singleChatHeaderContactStatusNameTV = null;
    target.contactTypingPromptTV = null;
    target.singleChatBacIV = null;
    target.singleChatInputET = null;
    target.singleChatSendActionIV = null;
    target.singleChatUploadAttachmentIV = null;
    target.singleChatMessagesLV = null;
    target.singleChatInputRL = null;
    target.offlineStatusRL = null;
    target.chatContactNameRL = null;
    target.textSeperator = null;
    target.progressRL = null;
    target.lastLocationRL = null;
    target.mapIV = null;
    target.lastLocationTV = null;
    target.lastLocationTimeTV = null;
    target.errorMsg = null;
    target.replyText = null;
    target.attachmentReplyIV = null;
    target.videoPlayReplyIV = null;
    target.thumbnailReplyIV = null;
    target.thumbnailReplyRL = null;
    target.nonThumbnailReplyRL = null;
    target.senderReplyTV = null;
    target.toolbarTitleTV = null;
    target.closeIV = null;
    target.replyToMsgLayout = null;

    // Removing each listener lets the view drop the anonymous listener, which captures the target
    // activity.
    backView.setOnClickListener(null);
    backView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    photoView.setOnClickListener(null);
    photoView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    attachView.setOnClickListener(null);
    attachView = null;
    mapView.setOnClickListener(null);
    mapView = null;
  }
}
