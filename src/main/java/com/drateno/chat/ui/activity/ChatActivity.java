/*
 * Runs the conversation screen for one contact or group. It loads stored messages page by page
 * into a MessageAdapter and shows the header with name, status, typing, presence and last
 * location. It also sends text, attachments, typing status and read marks. Outgoing messages
 * appear at once under a local timestamp and are saved for a sync service, and the server's echo
 * or acknowledgement later matches that timestamp to fill in the real id. EventBus handlers run on
 * the posting thread, so they post UI work with runOnUiThread. contactId and chatType, where 1
 * marks a group, key every database call and request, and onNewIntent resets them to switch chats
 * inside the same instance.
 */
package com.drateno.chat.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.digit.ping.R;
import com.drateno.chat.adapters.MessageAdapter;
import com.drateno.chat.core.AppComponent;
import com.drateno.chat.core.ChatDao;
import com.drateno.chat.core.ContactParser;
import com.drateno.chat.core.JobQueue;
import com.drateno.chat.core.SocketConnection;
import com.drateno.chat.core.attachment.AttachmentHelper;
import com.drateno.chat.core.event.AcknowledgementEvent;
import com.drateno.chat.core.event.ChatMessageEvent;
import com.drateno.chat.core.event.ErrorEvent;
import com.drateno.chat.core.event.EventMessageEvent;
import com.drateno.chat.core.event.IqEvent;
import com.drateno.chat.core.event.OpenChatEvent;
import com.drateno.chat.core.event.PresenceEvent;
import com.drateno.chat.core.event.PromptEvent;
import com.drateno.chat.core.event.RefreshChatEvent;
import com.drateno.chat.core.event.RefreshListEvent;
import com.drateno.chat.core.event.WebSocketEvent;
import com.drateno.chat.core.model.AcknowledgementData;
import com.drateno.chat.core.model.Attachment;
import com.drateno.chat.core.model.ChatEvent;
import com.drateno.chat.core.model.ContactUpdateEvent;
import com.drateno.chat.core.model.DraftMessage;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.core.model.IqRequest;
import com.drateno.chat.core.model.MessageStatus;
import com.drateno.chat.core.model.OutgoingPacket;
import com.drateno.chat.core.model.PresenceInfo;
import com.drateno.chat.custom.BoldTextView;
import com.drateno.chat.custom.FontEditText;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.data.ContactsChangeListener;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.data.model.LocationInfo;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.image.ImageLoadListener;
import com.drateno.chat.image.ImageLoader;
import com.drateno.chat.service.SendMsgToServerJobService;
import com.drateno.chat.service.SendMsgToServerService;
import com.drateno.chat.service.UpdateReadStatusService;
import com.drateno.chat.tasks.chat.LoadChatEventsTask;
import com.drateno.chat.tasks.chat.LoadChatHistoryTask;
import com.drateno.chat.tasks.chat.LoadOlderHistoryTask;
import com.drateno.chat.tasks.chat.SendReadReceiptTask;
import com.drateno.chat.tasks.chat.SocketConnectTask;
import com.drateno.chat.tasks.chat.UnreadCountTask;
import com.drateno.chat.tasks.contact.NotifyEventTask;
import com.drateno.chat.tasks.group.CloseGroupTask;
import com.drateno.chat.tasks.group.GroupExitTask;
import com.drateno.chat.tasks.group.LoadGroupInfoTask;
import com.drateno.chat.tasks.sync.FetchChatHistoryTask;
import com.drateno.chat.ui.dialogs.ConfirmationDlg;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.KeyboardUtils;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.SessionUtils;
import com.drateno.chat.utils.UnreadCountRefresher;
import com.drateno.chat.utils.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ChatActivity extends CommonActivity implements FetchChatHistoryTask.ChatHistoryListener,
        SocketConnectTask.SocketConnectListener,
        LoadOlderHistoryTask.OlderHistoryListener,
        LoadChatHistoryTask.HistoryListener,
        SendReadReceiptTask.ReceiptListener,
        LoadChatEventsTask.ChatEventsListener,
        LoadGroupInfoTask.GroupInfoListener,
        GroupExitTask.GroupExitListener,
        CloseGroupTask.CloseGroupListener,
        NotifyEventTask.NotifyListener {

    private static final String TAG = "ChatActivity";
    /**
     * Holds the last value nextLocalTimestamp returned. Being static, it is shared by every
     * instance of this screen, so two open chats still never hand out the same local timestamp.
     */
    private static long lastLocalTimestamp;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.singleChatContactPhotoRL)
    RelativeLayout singleChatContactPhotoRL;
    @BindView(R.id.singleChatHeaderPhotoIV)
    ImageView singleChatHeaderPhotoIV;
    @BindView(R.id.singleChatHeaderPhotoInitialTV)
    FontTextView singleChatHeaderPhotoInitialTV;
    @BindView(R.id.singleChatHeaderContactNameTV)
    BoldTextView singleChatHeaderContactNameTV;
    @BindView(R.id.singleChatHeaderContactStatusNameTV)
    FontTextView singleChatHeaderContactStatusNameTV;
    @BindView(R.id.contactTypingPromptTV)
    FontTextView contactTypingPromptTV;
    @BindView(R.id.singleChatBacIV)
    ImageView singleChatBacIV;
    @BindView(R.id.singleChatInputET)
    FontEditText singleChatInputET;
    @BindView(R.id.singleChatSendActionIV)
    ImageView singleChatSendActionIV;
    @BindView(R.id.singleChatUploadAttachmentIV)
    ImageView singleChatUploadAttachmentIV;
    @BindView(R.id.singleChatMessagesLV)
    RecyclerView singleChatMessagesLV;
    @BindView(R.id.singleChatInputRL)
    RelativeLayout singleChatInputRL;
    @BindView(R.id.offlineStatusRL)
    RelativeLayout offlineStatusRL;
    @BindView(R.id.chatContactNameRL)
    RelativeLayout chatContactNameRL;
    @BindView(R.id.textSeperator)
    View textSeperator;
    @BindView(R.id.progressRL)
    RelativeLayout progressRL;
    @BindView(R.id.lastLocationRL)
    RelativeLayout lastLocationRL;
    @BindView(R.id.mapIV)
    ImageView mapIV;
    @BindView(R.id.lastLocationTV)
    FontTextView lastLocationTV;
    @BindView(R.id.lastLocationTimeTV)
    FontTextView lastLocationTimeTV;
    @BindView(R.id.errorMsg)
    FontTextView errorMsg;
    @BindView(R.id.replyText)
    FontTextView replyText;
    @BindView(R.id.attachmentReplyIV)
    ImageView attachmentReplyIV;
    @BindView(R.id.videoPlayReplyIV)
    ImageView videoPlayReplyIV;
    @BindView(R.id.thumbnailReplyIV)
    ImageView thumbnailReplyIV;
    @BindView(R.id.thumbnailReplyRL)
    RelativeLayout thumbnailReplyRL;
    @BindView(R.id.nonThumbnailReplyRL)
    RelativeLayout nonThumbnailReplyRL;
    @BindView(R.id.senderReplyTV)
    FontTextView senderReplyTV;
    @BindView(R.id.toolbarTitleTV)
    FontTextView toolbarTitleTV;
    @BindView(R.id.closeIV)
    ImageView closeIV;
    @BindView(R.id.replyToMsgLayout)
    View replyToMsgLayout;
    private WACApplication app;
    /**
     * Paging gate for older history. loadOlderMessages clears it before asking for a page, and
     * onChatHistoryLoaded or onChatHistoryFailed set it again, so repeated scroll callbacks at the
     * top start one load at a time.
     */
    private boolean loadRequestAllowed = true;
    /**
     * True between loadHistoryFromOffset and the next history callback; loadOlderMessages refuses
     * to start another page while it is set.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a history page comes back empty, which stops further paging; only
     * resetChatState sets it back for a new chat.
     */
    private boolean hasMoreHistory = true;
    private MessageAdapter adapter;
    private BroadcastReceiver connectivityReceiver = null;
    /**
     * False right after the receiver is registered. The first online broadcast only sets it, and
     * later online broadcasts use it to show the location row again.
     */
    private boolean receiverReady;
    private boolean isGroupAdmin;
    /**
     * Time of the last keystroke that sent typing status 9. TypingTimeoutTask sends status 10 once
     * it is more than 60000 ms old, and zero means nothing has been typed yet.
     */
    private long lastTypingTime = 0;
    /**
     * Number of messages added by history pages for this chat. Zero marks the next page as the
     * first: loadChatHistoryFromDb then starts from the newest message, and onChatHistoryLoaded
     * clears the list before adding it.
     */
    private int loadedMessageCount = 0;
    private int contactId = 0;
    private int chatType = 0;
    /**
     * Typing state carried in with the contact; bindContact and the GetUserInfo reply use it to
     * show the typing prompt instead of the status line.
     */
    private boolean isContactTyping = false;
    /**
     * Comes from the forward_from_pns extra. When true, onCreate fetches history from the server
     * instead of binding the passed contact to the header.
     */
    private boolean forwardFromPns = false;
    /**
     * Set by the connectivity receiver when the network goes away, so the next online broadcast
     * reconnects the socket if it is not connected.
     */
    private boolean wasOffline = false;
    /**
     * Set when a contact event names the open contact; onStatusChanged acts on NotifyEventTask's
     * answer only while this is true.
     */
    private boolean awaitingContactUpdate = false;
    /**
     * True after typing status 9 was sent until it is cleared. onPause, TypingTimeoutTask and the
     * group event handling send a closing status 10 only when it is set.
     */
    private boolean isTypingSent = false;
    private boolean spareFlag = false;
    /**
     * Set after the first history page is handled. Until then loadOlderMessages does nothing, and
     * only the first page may ask the server for older history.
     */
    private boolean initialLoadDone = false;
    private boolean eventProcessing = false;
    /**
     * Timer running TypingTimeoutTask. onPause cancels it and sets it to null, which is how
     * onResume knows to start another.
     */
    private Timer typingTimer;
    private String attachmentCaption = "";
    private String typingName;
    private String locationAddress;
    /**
     * Cache path of the reply target's thumbnail. showReplyPreview sets it for image and video
     * attachments, and closing the reply clears it.
     */
    private String replyThumbnailPath;
    /**
     * Group details for group chats; their membership and group status decide whether input is
     * locked and which group menu items appear.
     */
    private MessageStatus group;
    private Unbinder unbinder;
    private LocationInfo lastLocation;
    private ChatContact contact;
    /**
     * Latest state from the list's scroll listener; isAtBottom needs it to be idle.
     */
    private int scrollState;
    /**
     * Stays false until the list first reaches position 0 during a real scroll, so that first
     * arrival at the top does not load older messages.
     */
    private boolean scrollInitialized = false;
    /**
     * True while messages are selected and the toolbar shows the selection count. Presence,
     * contact and event updates skip menu changes meanwhile, so the selection actions stay
     * visible.
     */
    private boolean selectionActive;

    /**
     * Set from the forwarding result when the messages went to a different chat;
     * markLastMessageRead then marks nothing read.
     */
    private boolean forwardedToOtherChat;
    private Menu menu;
    /**
     * Message being replied to. Its id becomes the parent id of the next text message or draft,
     * and closeReplyToMessage clears it.
     */
    private ForwardMessage replyMessage;
    /**
     * Clone of replyMessage taken when attachments come back from the preview screen;
     * createAttachmentMessage attaches it as parent from the upload threads.
     */
    private ForwardMessage pendingReplyMessage;
    /**
     * Last call dialog shown; while it is showing, tapping the call item does not open another.
     */
    private Dialog callDialog;

    JobQueue jobQueue;

    SocketConnection socketConnection;

    AppComponent appComponent;

    ContactsChangeListener contactsChangeListener;

    ContactParser contactParser;

    AttachmentHelper attachmentHelper;

    ChatDao chatDao;

    /**
     * Sets up the toolbar
     */
    private void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The header views show the contact's name, so the action bar's own title is turned
            // off.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Binds current contact details to the header
     */
    private void refreshContact() {
        bindContact(contact);
    }

    /**
     * Start timer that clears a stale typing status
     */
    private void startPresenceTimer() {
        try {
            typingTimer = new Timer();
            // Timer works in milliseconds: the first TypingTimeoutTask run comes 10 s after start,
            // then one every 20 s. The task runs on the Timer's own thread rather than the UI
            // thread, and scheduling errors are ignored.
            typingTimer.schedule(new TypingTimeoutTask(), 10000, 20000);
        } catch (Exception e) {
        }
    }

    /**
     * Sends typing status and enables/disables attachment & send buttons.
     */
    private void setupTextWatcher() {
        singleChatInputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // method implementaion is not required
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is how many characters were just inserted. Typing a letter gives 1 and
                // sends typing status 9, while a deletion or clearing the field gives 0 and sends
                // status 10 through sendTypingStatus.
                sendTypingStatus(count);
                // The send button replaces the attachment button whenever the field holds text;
                // when sendTextMessage empties the field, the attachment button returns.
                if (s.length() > 0) {
                    singleChatUploadAttachmentIV.setVisibility(View.GONE);
                    singleChatSendActionIV.setVisibility(View.VISIBLE);
                } else {
                    singleChatUploadAttachmentIV.setVisibility(View.VISIBLE);
                    singleChatSendActionIV.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // method implementaion is not required
            }
        });
    }

    /**
     * Update status of group
     */
    private void updateContactHeader() {
        // Only a known group changes anything; for one-to-one chats group is null and nothing
        // happens.
        if (group != null) {
            singleChatHeaderContactNameTV.setText(group.getName());
            singleChatHeaderPhotoInitialTV.setText(ValidationUtils.getInitials(group.getName()));
            singleChatHeaderContactStatusNameTV.setVisibility(View.GONE);

            // Offline, the input area is left as it is. The locked or open state is settled by a
            // later call made while online, for example from the connectivity receiver.
            if (WACApplication.getInstance().isNetworkAvailable()) {
                // Membership status 2 or group status 2 make the chat read-only. The notice row
                // replaces the input (INVISIBLE keeps its space), and the reply, the stored draft
                // and the adapter's writable state are dropped. Group status 2 decides the notice
                // text when both hold.
                if (group.getMembershipStatus() == 2 || group.getGroupStatus() == 2) {
                    offlineStatusRL.setVisibility(View.VISIBLE);
                    singleChatInputRL.setVisibility(View.INVISIBLE);

                    if (group.getGroupStatus() == 2) {
                        errorMsg.setText(R.string.msg_closed_group);
                    } else {
                        errorMsg.setText(R.string.msg_no_participant);
                        singleChatHeaderContactStatusNameTV.setText("");
                    }

                    closeReplyToMessage();
                    chatDao.deleteDraft(contactId, chatType);
                    adapter.markReadOnly();
                } else {
                    offlineStatusRL.setVisibility(View.GONE);
                    singleChatInputRL.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Display last known location of contact
     */
    private void updateLastLocation() {
        // The row appears only for an active one-to-one contact that reports a location while the
        // device is online; in every other case it is hidden.
        if (isContactActive() && contact.hasLocation() && WACApplication.getInstance().isNetworkAvailable() &&
                contact.getLocation() != null) {
            lastLocation = contact.getLocation();
            lastLocationRL.setVisibility(View.VISIBLE);
            LocationInfo li = contact.getLocation();
            String locationTimeStamp = "";
            // A fix from today shows the time, e.g. "03:15 PM"; an older one shows day and month,
            // e.g. "07 Mar".
            if (li.getDaysAgo() == 0) {
                locationTimeStamp = ValidationUtils.formatDate(li.getTimestamp(), "hh:mm a");
            } else {
                locationTimeStamp = ValidationUtils.formatDate(li.getTimestamp(), "dd MMM");
            }
            if (locationTimeStamp != null) {
                lastLocationTimeTV.setText(locationTimeStamp);
            } else {
                lastLocationTimeTV.setText("");
            }
            // The address is the area, then the city, joined by ", " only when both exist. Area "
            // North " and city "Lakeside" give "North, Lakeside", the city alone gives "Lakeside",
            // and neither gives the unavailable text. The address is kept for the map click and
            // the connectivity receiver.
            locationAddress = "";
            if (li.getArea() != null) {
                locationAddress = locationAddress + li.getArea().trim();
            }
            if (li.getCity() != null) {
                if (locationAddress == null || locationAddress.isEmpty()) {
                    locationAddress = locationAddress + li.getCity().trim();
                } else {
                    locationAddress = locationAddress + ", " + li.getCity().trim();
                }
            }
            if (locationAddress != null && !locationAddress.isEmpty()) {
                lastLocationTV.setText(locationAddress);
            } else {
                lastLocationTV.setText(MessageUtils.getString(R.string.loc_unavaiable));
            }
        } else {
            lastLocationRL.setVisibility(View.GONE);
        }
    }

    /**
     * Starts refreshing chat messages from server
     */
    private void loadHistoryFromServer() {
        // executeOnExecutor on the thread pool lets this fetch run alongside other AsyncTasks
        // instead of waiting in the serial default queue.
        new FetchChatHistoryTask(this, contactId, chatType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens read report of the selected message
     */
    private void openReadReportScreen() {
        // The report screen needs the network, so offline only a toast is shown. The message comes
        // from the adapter's current selection, and nothing opens without one.
        if (!app.isNetworkAvailable()) {
            MessageUtils.showToast(this, R.string.error_internet);
            return;
        }

        ForwardMessage message = adapter.getSelectedMessage();
        if (message != null) {
            Intent intent = new Intent(this, ReadMessageReportActivity.class);
            intent.putExtra("CHAT_MESSAGE", message);
            intent.putExtra("contact_id", contactId);
            intent.putExtra("chat_type", chatType);
            startActivity(intent);
        }
    }

    /**
     * Update action menu items
     */
    private void updateMenu() {
        // Nothing happens until both the contact and the inflated menu exist. The contact's chat
        // type 0 picks the one-person menu; any other value picks the group menu.
        if (contact != null && menu != null) {
            if (contact.getChatType() == 0) {
                updateMenuForContact();
            } else {
                updateGroupMenu();
            }
        }
    }

    /**
     * Update presence icon and call menu of a contact
     */
    private void updateMenuForContact() {
        updatePresenceIcon();
        setupCallMenu(contact.getName(), contact.getStatus(), contact.getPhone(), contact.getMobile());
    }

    /**
     * Update presence icon for individual contact only.
     */
    private void updatePresenceIcon() {
        // Groups and inactive contacts leave the icon as it is. Presence 1 shows the desktop_white
        // icon and presence 2 the mobile_white icon; any other value, or no network, hides it.
        if (isContactActive()) {
            if (menu != null) {
                if (app.isNetworkAvailable()) {
                    if (contact.getPresence() == 1) {
                        menu.findItem(R.id.presenceMI).setVisible(true);
                        menu.findItem(R.id.presenceMI).setIcon(ContextCompat.getDrawable(ChatActivity.this, R.drawable.desktop_white));
                    } else if (contact.getPresence() == 2) {
                        menu.findItem(R.id.presenceMI).setVisible(true);
                        menu.findItem(R.id.presenceMI).setIcon(ContextCompat.getDrawable(ChatActivity.this, R.drawable.mobile_white));
                    } else {
                        menu.findItem(R.id.presenceMI).setVisible(false);
                    }
                } else {
                    menu.findItem(R.id.presenceMI).setVisible(false);
                }
            }
        }
    }

    /**
     * Update action menu items based on group details
     */
    private void updateGroupMenu() {
        // Without group details there is nothing to decide the items from, so they are left as
        // they are.
        if (group == null) {
            Logger.info(TAG, "Group object is null");
            return;
        }

        if (WACApplication.getInstance() != null && WACApplication.getInstance().getCurrentUser() != null) {
            WACApplication.getInstance().getCurrentUser().getUserId();
        }

        // Admin rights count only while the user is still a member: admin flag 1 together with
        // membership status 1.
        isGroupAdmin = group.getAdminFlag() == 1 && group.getMembershipStatus() == 1;
        // Every group item starts hidden and is shown again by role below; e.g. an admin of an
        // open group ends with close, edit and view participants.
        setGroupMenuVisible(false);
        // Groups of type 2 show only view participants, and only to members (membership status 1);
        // everyone else there sees no group items.
        if (group.getGroupType() == 2) {
            if (group.getMembershipStatus() != 1) {
                return;
            }
        } else if (isGroupAdmin) {
            if (group.getGroupStatus() == 2) {
                toolbar.getMenu().findItem(R.id.removeMI).setVisible(true);
            } else {
                toolbar.getMenu().findItem(R.id.closeMI).setVisible(true);
                toolbar.getMenu().findItem(R.id.editMI).setVisible(true);
            }
        } else if (group.getMembershipStatus() == 1) {
            if (group.getGroupStatus() == 2) {
                toolbar.getMenu().findItem(R.id.removeMI).setVisible(true);
            } else {
                toolbar.getMenu().findItem(R.id.removeMI).setVisible(true);
                toolbar.getMenu().findItem(R.id.leaveMI).setVisible(true);
            }
        } else if (group.getMembershipStatus() == 2) {
            toolbar.getMenu().findItem(R.id.removeMI).setVisible(true);
            toolbar.getMenu().findItem(R.id.viewParticipantMI).setVisible(false);
            return;
        } else {
            return;
        }

        // Reached by type-2 members, admins and plain members.
        toolbar.getMenu().findItem(R.id.viewParticipantMI).setVisible(true);
    }

    /**
     * Start replying to selected messages
     */
    private void startReply() {
        // Only the first selected item is replied to, and a selected attachment takes precedence
        // over selected text messages.
        replyMessage = null;
        if (adapter.selectedAttachments != null && !adapter.selectedAttachments.isEmpty()) {
            replyMessage = adapter.selectedAttachments.get(0);
        } else if (adapter.selectedMessages != null && !adapter.selectedMessages.isEmpty()) {
            replyMessage = adapter.selectedMessages.get(0);
        }
        // The preview is filled before its layout is shown. adapter.refresh redraws the list with
        // the new state, and focus plus keyboard go to the input.
        showReplyPreview();
        adapter.refresh();
        replyToMsgLayout.setVisibility(View.VISIBLE);
        singleChatInputET.requestFocus();
        closeIV.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(singleChatInputET);
    }

    /**
     * Handle back button press according to current state of chat screen
     */
    private void handleBack() {
        // With a selection, back clears it instead of leaving the screen.
        if (!adapter.hasSelection()) {
            finish();
        } else {
            clearSelection();
            adapter.refresh();
        }
    }

    /**
     * Restore last saved draft message
     */
    private void restoreDraft() {
        // Locked groups keep no draft: the same statuses that lock the input skip restoring one
        // here.
        if (1 == chatType && group != null && (group.getMembershipStatus() == 2 || group.getGroupStatus() == 2)) {
            return;
        }

        DraftMessage draft = chatDao.getDraft(contactId, chatType);
        Logger.debug(TAG, "Draft message: " + draft);

        if (draft != null) {
            setDraftText(draft);
            // A draft saved while replying keeps the parent id, and a positive id starts
            // sendReadReceipt with it.
            if (draft.getParentId() > 0) {
                sendReadReceipt(draft.getParentId());
            }
        }
    }

    /**
     * Save currently typed message as draft message
     */
    private void saveDraft() {
        // The draft is deleted only when the text is blank and there is no reply target with a
        // real id. For example, empty text with reply id 42 is still saved, so the reply survives
        // leaving the screen.
        if (ValidationUtils.isBlank(singleChatInputET.getText().toString()) && (replyMessage == null || replyMessage.getMessageId() == 0)) {
            chatDao.deleteDraft(contactId, chatType);
        } else {
            saveDraftMessage(contact.getContactId(), contact.getChatType(), singleChatInputET.getText().toString());
        }
    }

    /**
     * Requesting server for contact status
     */
    private void requestContactStatus() {
        // Asks only while online, connected and in a one-to-one chat. The GetUserInfo reply is
        // handled in iqMessageReceived, which fills status, presence and location; JSON errors
        // here are ignored.
        if (app.isNetworkAvailable()) {
            Logger.debug(TAG, "updateStatusForContact");
            if (socketConnection.isConnected() && chatType != 1) {
                try {
                    JSONObject jsObj = new JSONObject();
                    jsObj.put("id", contactId);
                    sendIqRequest("GetUserInfo", jsObj);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Resets last known location, presence and status of the contact.
     */
    private void clearLocationState() {
        // Clears the contact's location, presence and status and hides their views, so nothing
        // stale shows until a GetUserInfo reply arrives. The menu may not be inflated yet, so it
        // is checked first.
        contact.setLocation(null);
        contact.setPresence(0);
        contact.setStatus(null);
        if (menu != null) {
            menu.findItem(R.id.presenceMI).setVisible(false);
        }
        lastLocationRL.setVisibility(View.GONE);
        singleChatHeaderContactStatusNameTV.setVisibility(View.GONE);
    }

    /**
     * Validate if current contact is active
     *
     * @return true if current contact is active
     */
    private boolean isContactActive() {
        // Groups always count as inactive here, which keeps status, location and presence views
        // off in group chats.
        return 1 != chatType && contact.isActive();
    }

    /**
     * Verify contact status and open details screen
     */
    private void openContactProfile() {
        // No profile opens for groups, contacts of type 5 or inactive contacts; otherwise it needs
        // the network.
        if (contact.getChatType() == 1 || 5 == contact.getContactType() || !contact.isActive()) {
            return;
        }

        if (app.isNetworkAvailable()) {
            Intent intent = new Intent(this, ViewUserProfileActivity.class);
            intent.putExtra("contactid", contact.getContactId());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks last message of the list as read
     */
    private void markLastMessageRead() {
        ForwardMessage forwardMessage = null;
        // The newest list entry is the one marked, and nothing is marked when the list is empty or
        // the last forward went to another chat. The read date is stored even offline, while the
        // read mark and its sync need the network.
        if (adapter != null && adapter.messages != null && adapter.messages.size() > 0 && !forwardedToOtherChat) {
            forwardMessage = adapter.messages.get(adapter.messages.size() - 1);
            updateUserReadDate(forwardMessage);
        }

        if (app.isNetworkAvailable() && forwardMessage != null) {
            markChatMessageRead(forwardMessage.getMessageId());
        }
    }

    /**
     * Releases & resets all variables of the chat screen
     */
    private void resetChatState() {
        // Returns every per-chat field to its start value so onNewIntent can load another chat in
        // this instance, and the caller sets contactId and chatType again afterwards. The list is
        // emptied, and the input, reply and locked notice are reset.
        loadRequestAllowed = true;
        isLoading = false;
        hasMoreHistory = true;
        lastTypingTime = 0;
        loadedMessageCount = 0;
        contactId = 0;
        chatType = 0;
        isContactTyping = false;
        forwardFromPns = false;
        wasOffline = false;
        awaitingContactUpdate = false;
        isTypingSent = false;
        spareFlag = false;
        initialLoadDone = false;
        eventProcessing = false;
        scrollInitialized = false;
        forwardedToOtherChat = false;
        attachmentCaption = null;
        typingName = null;
        locationAddress = null;
        replyThumbnailPath = null;
        clearLocationState();
        setPresenceMenuVisible(false);
        setGroupMenuVisible(false);

        if (adapter != null) {
            adapter.clearMessages();
            adapter.notifyDataSetChanged();
        }
        singleChatInputET.setText("");
        closeReplyToMessage();
        offlineStatusRL.setVisibility(View.GONE);
        singleChatInputRL.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes on a fresh HandlerThread, whose looper is quit after the work so the thread ends.
     * deleteType is 1 for "delete for me" and 2 for "delete for everyone", as passed from
     * confirmDeleteMessages. Online, the sync service starts at once; offline, a queued job takes
     * over.
     */
    private void deleteChatHistory(final int userId, final int contactId, final int chatType, final List<ForwardMessage> messages, final int deleteType) {
        final HandlerThread handlerThread = new HandlerThread("deleteChatHistory");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    chatDao.deleteMessages(userId, contactId, chatType, messages, deleteType);

                    if (WACApplication.getInstance().isNetworkAvailable()) {
                        Intent intent = new Intent(ChatActivity.this, SendMsgToServerService.class);
                        startService(intent);
                    } else {
                        jobQueue.addJob(SendMsgToServerJobService.class, "JOB_SYNC_MSG_TO_SERVER", false, 2, false, null, 90, 120);
                    }
                    handlerThread.getLooper().quit();
                } catch (Exception e) {
                    Logger.warn(TAG, "delete chat history failed");
                }
            }
        });

        // The list update is posted to the UI thread separately from the database work and is
        // skipped when the screen is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    adapter.messages.removeAll(messages);
                    clearSelection();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Stores the outgoing message on its own HandlerThread. It then starts the sync service when
     * online or queues the sync job when offline, the same way deleteChatHistory does.
     */
    private void saveChatHistory(final int contactId, final ForwardMessage chatMessage) {
        final HandlerThread handlerThread = new HandlerThread("saveChatHistory");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    chatDao.saveMessage(contactId, 2, 1, chatMessage);
                    if (WACApplication.getInstance().isNetworkAvailable()) {
                        Intent intent = new Intent(ChatActivity.this, SendMsgToServerService.class);
                        startService(intent);
                    } else {
                        jobQueue.addJob(SendMsgToServerJobService.class, "JOB_SYNC_MSG_TO_SERVER", false, 2, false, null, 90, 120);
                    }
                    handlerThread.getLooper().quit();
                } catch (Exception e) {
                    Logger.warn(TAG, "saveChatHistoryAndCallUpSync failed");
                }
            }
        });
    }

    /**
     * A plain thread writes the draft. replyMessage is read when the thread runs, so the parent id
     * is the reply target at that moment.
     */
    private void saveDraftMessage(final long contactId, final int chatType, final String messageText) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DraftMessage draftMessage = new DraftMessage();
                draftMessage.setText(messageText);

                if (replyMessage != null) {
                    draftMessage.setParentId(replyMessage.getMessageId());
                }

                chatDao.saveDraft(contactId, chatType, draftMessage);
            }
        });
        thread.start();
    }

    /**
     * Subscribes to or unsubscribes from events of the current chat
     *
     * @param subscribe true to subscribe
     */
    private void requestChatEvents(final boolean subscribe) {
        // The socket request runs off the UI thread; onStart subscribes and onStop unsubscribes
        // for the current contactId and chatType.
        final HandlerThread handlerThread = new HandlerThread("RequestChatEvents");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(TAG, "Sending request for events");
                    contactParser.requestChatEvents(contactId, chatType, subscribe);
                    handlerThread.getLooper().quit();
                } catch (Exception e) {
                    Logger.error(TAG, "Exception in requestChatEvents", e);
                }
            }
        });
    }

    /**
     * Records now as the read time of the given message for this chat, on a HandlerThread of its
     * own.
     */
    private void updateUserReadDate(final ForwardMessage message) {
        final HandlerThread handlerThread = new HandlerThread("updateUserReadDateinDB");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    chatDao.updateUserReadDate(contactId, chatType, message.getMessageId(),
                            System.currentTimeMillis());
                    handlerThread.getLooper().quit();
                } catch (Exception e) {
                    Logger.error(TAG, "Exception in updateUserReadDateinDB", e);
                }
            }
        });
    }

    /**
     * Checks run in this order, and the first failure is shown as one toast: missing name or path,
     * empty file, unsupported type, name length outside 4 to 128, then a size of 52428800 bytes or
     * more. For example, a 60000000-byte file with a good name gets the size error. Each accepted
     * file is turned into a message on a new thread.
     */
    private void uploadAttachment(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            String msg;

            final String fileName = ValidationUtils.getFileName(this, uri);
            final String filePath = ValidationUtils.getFilePath(this, uri, fileName);

            if (fileName == null || fileName.isEmpty() || filePath == null || filePath.isEmpty()) {
                msg = MessageUtils.getFormattedString(R.string.err_file_upload_failed, fileName);
            } else {
                final long size = new File(filePath).length();
                final String mimeType = ValidationUtils.getMimeType(fileName);

                if (size > 0) {
                    if (ValidationUtils.isSupportedType(mimeType)) {
                        if (fileName.length() >= 4 && fileName.length() <= 128) {
                            if (size < 52428800L) {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createAttachmentMessage(fileName, filePath, size, mimeType, contactId);
                                    }
                                });
                                thread.start();
                                // The reply row is hidden once a file is accepted, while the reply
                                // itself stays in replyMessage.
                                replyToMsgLayout.setVisibility(View.GONE);
                                return;
                            } else {
                                msg = MessageUtils.getFormattedString(R.string.err_invalid_file_size, fileName);
                            }
                        } else {
                            msg = MessageUtils.getFormattedString(R.string.err_invalid_filename_lenght, fileName);
                        }
                    } else {
                        msg = MessageUtils.getFormattedString(R.string.err_file_upload_failed, fileName);
                    }
                } else {
                    msg = MessageUtils.getFormattedString(R.string.err_empty_file, fileName);
                }
            }

            MessageUtils.showToast(this, msg);
        } catch (Exception e) {
            Logger.error(TAG, "Error : ", e);
        }
    }

    /**
     * Reads the chat from the intent, builds the list and header, starts loading and registers for
     * events. Values from the KEY_CONTACT parcel override the contact_id and chat_type extras,
     * since they are applied last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wac_singlechat);
        unbinder = ButterKnife.bind(this);
        WACApplication.getInstance().getAppComponent().inject(this);
        app = (WACApplication) this.getApplicationContext();
        if (getIntent() != null && getIntent().hasExtra("KEY_CONTACT")) {
            contact = getIntent().getExtras().getParcelable("KEY_CONTACT");
        }

        if (getIntent() != null && getIntent().hasExtra("contact_id")) {
            contactId = getIntent().getExtras().getInt("contact_id");
        }
        chatType = 0;
        if (getIntent() != null && getIntent().hasExtra("chat_type")) {
            chatType = getIntent().getExtras().getInt("chat_type", 0);
        }

        if (contact != null) {
            contactId = (int) contact.getContactId();
            chatType = contact.getChatType();
            isContactTyping = contact.isTyping();
            typingName = contact.getTypingName();
            group = contact.getGroup();
            // Parcel values for location, presence and status are dropped, so the header waits for
            // fresh ones from the GetUserInfo reply.
            clearLocationState();
        }

        if (getIntent() != null && getIntent().hasExtra("forward_from_pns")) {
            forwardFromPns = getIntent().getExtras().getBoolean("forward_from_pns");
        }
        setupToolbar();
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setInitialPrefetchItemCount(4);
        // Stacking from the end keeps the newest messages at the bottom of the screen.
        mLayoutManager.setStackFromEnd(true);
        singleChatMessagesLV.setLayoutManager(mLayoutManager);
        adapter = new MessageAdapter(this, contactId, chatType);
        singleChatMessagesLV.setAdapter(adapter);
        // Without an item animator, the frequent full refreshes redraw without animations.
        singleChatMessagesLV.setItemAnimator(null);
        singleChatMessagesLV.setItemViewCacheSize(20);
        setupScrollListener(mLayoutManager);
        // The progress row stays until the first history callback hides it.
        progressRL.setVisibility(View.VISIBLE);
        textSeperator.setVisibility(View.GONE);
        setupTextWatcher();
        Logger.info(TAG, "On CREATE  " + contactId + " : " + chatType + " : " + forwardFromPns);

        // When opened from forward_from_pns, history is fetched from the server first; otherwise
        // the passed contact is bound to the header at once. Either way the local history, chat
        // events and presence timer start.
        if (forwardFromPns) {
            loadHistoryFromServer();
        } else {
            refreshContact();
        }
        loadChatHistoryFromDb();
        refreshChatEvents();
        startPresenceTimer();
        if (appComponent != null) {
            appComponent.notifyState(1);
            appComponent.notifyState(2);
        }

        textSeperator.bringToFront();

        // connectToChat also registers, and EventBus throws when a subscriber registers twice, so
        // both places check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Records scroll state of the message list & loads older history
     * when scrolled to top.
     *
     * @param mLayoutManager LinearLayoutManager
     */
    private void setupScrollListener(final LinearLayoutManager mLayoutManager) {
        singleChatMessagesLV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Calls with no movement come from layout passes, not from the user, and are
                // ignored.
                if (dx == 0 && dy == 0) {
                    return;
                }
                // At the top of the list, the first real scroll only arms scrollInitialized. Each
                // later one calls loadOlderMessages, whose own checks keep loading to one page at
                // a time.
                if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    if (scrollInitialized) {
                        loadOlderMessages();
                    } else {
                        scrollInitialized = true;
                    }
                }
            }
        });
    }

    /**
     * Inflates the chat menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Until this runs, menu is null and the menu update methods do nothing; setupMenu stores
        // it and applies the current contact or group state.
        Logger.info(TAG, "onCreateOptionsMenu : ");
        setupMenu(menu);
        return true;
    }

    private void setupMenu(Menu optionsMenu) {
        getMenuInflater().inflate(R.menu.chat_activity_menu, optionsMenu);
        menu = optionsMenu;
        updateMenu();
    }

    /**
     * Appends message to the adapter's list, one copy per attachment
     *
     * @param message           incoming or outgoing forward message
     * @param attachmentList message's attachment
     */
    private void addMessageToList(ForwardMessage message, List<Attachment> attachmentList, int chatMessageStatus) {
        // Direction-1 messages arriving while the chat is in the foreground also get now as their
        // read date, stored in the database too. A message with attachments becomes one list entry
        // per attachment: three attachments give three clones, each holding a single attachment.
        // Without attachments, the original object is added.
        message.setReadStatus(chatMessageStatus);
        if (1 == message.getDirection() && app.chatInForeground) {
            message.setReadDate(System.currentTimeMillis());
            updateUserReadDate(message);
        }
        if (attachmentList != null && attachmentList.size() > 0) {
            for (Attachment attachment : attachmentList) {
                ForwardMessage chatMessageClone = cloneMessage(message);
                List<Attachment> singleList = new ArrayList<Attachment>();
                singleList.add(0, attachment);
                chatMessageClone.setAttachments(singleList);
                adapter.messages.add(chatMessageClone);
            }
        } else {
            adapter.messages.add(message);
        }
    }

    /**
     * The cursor goes to the end of the restored text.
     */
    private void setDraftText(DraftMessage draftMessage) {
        singleChatInputET.setText(draftMessage.getText());
        if (draftMessage.getText() != null) {
            singleChatInputET.setSelection(draftMessage.getText().length());
        }
        singleChatInputET.requestFocus();
    }

    @OnClick(R.id.singleChatBacIV)
    public void onBackClicked() {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Mirrors onStart: unsubscribes chat events, saves or deletes the draft, clears the selection
     * and unregisters the connectivity receiver. The unread count is then refreshed through the
     * socket when connected, with the reply handled in iqMessageReceived, or through
     * UnreadCountTask otherwise.
     */
    @Override
    protected void onStop() {
        requestChatEvents(false);
        KeyboardUtils.setAutoHideEnabled(false);
        if (contact != null) {
            saveDraft();
        }
        clearSelection();
        adapter.refresh();
        try {
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error : ", e);
        }
        if (socketConnection.isConnected()) {
            sendIqRequest("GetUnreadMsgCount", null);
        } else {
            UnreadCountTask unreadCountTask = new UnreadCountTask(new UnreadCountTask.UnreadCountListener() {
                @Override
                public void onCountLoaded(Integer unreadCount) {
                    new UnreadCountRefresher().refresh();
                }

                @Override
                public void onCountFailed() {

                }
            });
            unreadCountTask.execute();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read by addMessageToList and processIncomingMessage to decide read dates, read marks and
        // notifications.
        app.chatInForeground = true;
        // onPause stopped the timer; onCreate and onNewIntent start one of their own.
        if (typingTimer == null) {
            startPresenceTimer();
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen cancels the presence timer. If typing status 9 is outstanding, status
        // 10 is sent so the other side's typing prompt ends.
        super.onPause();
        if (typingTimer != null) {
            typingTimer.cancel();
            typingTimer = null;
        }
        app.chatInForeground = false;
        if (isTypingSent) {
            isTypingSent = false;

            if (WACApplication.getInstance() != null && WACApplication.getInstance().getCurrentUser() != null) {
                sendStatusUpdate(10, chatType, WACApplication.getInstance().getCurrentUser().getUserId(), contactId);
            }
        }
    }

    @Override
    public void onStart() {
        // Pairs with onStop: subscribes chat events, asks for the contact's status, loads members
        // for groups, marks the newest message read and connects when online.
        super.onStart();
        requestChatEvents(true);
        requestContactStatus();
        KeyboardUtils.setAutoHideEnabled(true);
        if (chatType == 1) {
            loadGroupMembers();
        }
        markLastMessageRead();
        if (app.isNetworkAvailable()) {
            connectToChat();
        }

        // The receiver exists only between onStart and onStop. receiverReady is reset so the first
        // online broadcast after registering counts as the start.
        if (connectivityReceiver == null) {
            receiverReady = false;
            try {
                connectivityReceiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        // When online, status is asked again, the locked or open input is settled,
                        // and a socket lost while offline is reconnected.
                        if (WACApplication.getInstance().isNetworkAvailable()) {
                            Logger.info(TAG, "***** ONLINE ******");
                            requestContactStatus();

                            if (group != null) {
                                updateContactHeader();
                            } else if (contact != null && contact.isActive()) {
                                offlineStatusRL.setVisibility(View.GONE);
                                singleChatInputRL.setVisibility(View.VISIBLE);
                            }

                            if (wasOffline) {
                                wasOffline = false;
                                if (!socketConnection.isConnected()) {
                                    Logger.info(TAG, "Reconnecting ..............");
                                    connectToChat();
                                }
                            }

                            // The first online broadcast only arms receiverReady. Later ones show
                            // the location row again when updateLastLocation built an address.
                            if (receiverReady) {
                                if (locationAddress != null) {
                                    lastLocationRL.setVisibility(View.VISIBLE);
                                }
                            } else {
                                receiverReady = true;
                            }
                        } else {
                            // Offline hides location and presence and records wasOffline for the
                            // reconnect above.
                            Logger.info(TAG, "***** OFFLINE ******");
                            lastLocationRL.setVisibility(View.GONE);
                            if (menu != null) {
                                menu.findItem(R.id.presenceMI).setVisible(false);
                            }
                            wasOffline = true;
                        }
                    }
                };

                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(connectivityReceiver, filter);
            } catch (Exception e) {
                Logger.error(TAG, "Error : ", e);
            }
        }
    }

    @OnClick(R.id.singleChatSendActionIV)
    public void onSendButtonClicked() {
        // sendTextMessage has already copied the reply target as parent before the reply is closed
        // here.
        sendTextMessage();
        closeReplyToMessage();
    }

    @Override
    protected void onDestroy() {
        // Deletes the files directly inside the cache's download directory, since File.delete does
        // not remove non-empty subdirectories. It then unregisters the subscriber and drops the
        // adapter's list reference.
        super.onDestroy();
        File downloadDir = new File(WACApplication.getInstance().getCacheDir() + "/" + AppConstants.DOWNLOAD_DIR);
        if (downloadDir.exists()) {
            clearDirectory(downloadDir);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (adapter != null) {
            adapter.messages = null;
        }
    }

    /**
     * Handles selection of action menu items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch reports the item as handled, including unknown items. Group actions need
        // the network and show a toast offline.
        switch (item.getItemId()) {
            case R.id.forwardMI: {
                forwardMessages();
                return true;
            }

            case R.id.deleteMI: {
                confirmDeleteMessages();
                return true;
            }

            case R.id.replyMI: {
                startReply();
                return true;
            }

            // Opened with request code 1001; onActivityResult then passes RESULT_OK to this
            // screen's caller.
            case R.id.editMI: {
                Logger.debug(TAG, "Edit group menu item clicked");
                if (app.isNetworkAvailable()) {
                    Intent editGroupIntent = new Intent(this, EditGroupActivity.class);
                    editGroupIntent.putExtra("group_id", contactId);
                    editGroupIntent.putExtra("group_name", singleChatHeaderContactNameTV.getText().toString());
                    editGroupIntent.putExtra("KEY_IS_GROUP_ADMIN", true);
                    editGroupIntent.putExtra("KEY_GROUP_CREATOR_ID", group.getCreatorId());
                    startActivityForResult(editGroupIntent, 1001);
                } else {
                    MessageUtils.showToast(app, R.string.error_internet);
                }
                return true;
            }

            // Confirmed removal runs GroupExitTask with "exit", and onGroupActionDone then
            // finishes the screen.
            case R.id.removeMI: {
                if (app != null && !app.isNetworkAvailable()) {
                    MessageUtils.showToast(app, R.string.error_internet);
                    return true;
                }
                Logger.debug(TAG, "remove group :");
                ConfirmationDlg confirmationDlg = new ConfirmationDlg(ChatActivity.this);
                confirmationDlg.setTitle(R.string.menu_remove_group);
                confirmationDlg.setMessage(R.string.confirm_msg_remove_group);
                confirmationDlg.setListener(new ConfirmationDlg.ConfirmationListener() {
                    @Override
                    public void onPositiveClick() {
                        new GroupExitTask(ChatActivity.this, contactId, "exit").execute();
                    }

                    @Override
                    public void onNegativeClick() {
                        // method implementaion is not required
                    }

                    @Override
                    public void onDismiss() {
                    }
                });


                confirmationDlg.show();
                return true;
            }
            // Confirmed closing runs CloseGroupTask, and success arrives in onGroupClosed.
            case R.id.closeMI: {
                if (app != null && !app.isNetworkAvailable()) {
                    MessageUtils.showToast(app, R.string.error_internet);
                    return true;
                }
                Logger.debug(TAG, "close group :");
                ConfirmationDlg confirmationDlg = new ConfirmationDlg(ChatActivity.this);
                confirmationDlg.setTitle(R.string.menu_close_group);
                confirmationDlg.setMessage(R.string.confirm_msg_close_group);
                confirmationDlg.setListener(new ConfirmationDlg.ConfirmationListener() {
                    @Override
                    public void onPositiveClick() {
                        new CloseGroupTask(ChatActivity.this, contactId, "Closed").execute();
                    }

                    @Override
                    public void onNegativeClick() {
                        // method implementaion is not required
                    }

                    @Override
                    public void onDismiss() {
                    }
                });

                confirmationDlg.show();
                break;
            }

            // Confirmed leaving runs GroupExitTask with "leave"; onGroupActionDone then locks the
            // input but keeps the screen open.
            case R.id.leaveMI: {
                if (app != null && !app.isNetworkAvailable()) {
                    MessageUtils.showToast(app, R.string.error_internet);
                    return true;
                }
                Logger.debug(TAG, "leave group :");
                ConfirmationDlg confirmationDialog = new ConfirmationDlg(ChatActivity.this);
                confirmationDialog.setTitle(R.string.menu_leave_group);
                confirmationDialog.setMessage(R.string.confirm_msg_leave_group);
                confirmationDialog.setListener(new ConfirmationDlg.ConfirmationListener() {
                    @Override
                    public void onPositiveClick() {
                        new GroupExitTask(ChatActivity.this, contactId, "leave").execute();
                    }

                    @Override
                    public void onNegativeClick() {
                        // method implementaion is not required
                    }

                    @Override
                    public void onDismiss() {
                    }
                });

                confirmationDialog.show();
                return true;
            }

            // Opens the same group screen as the edit item, but without admin rights and without
            // waiting for a result.
            case R.id.viewParticipantMI: {
                Logger.debug(TAG, "view participants group :");
                if (app.isNetworkAvailable()) {
                    Intent groupIntent = new Intent(this, EditGroupActivity.class);
                    groupIntent.putExtra("group_id", contactId);
                    groupIntent.putExtra("group_name", singleChatHeaderContactNameTV.getText().toString());
                    groupIntent.putExtra("KEY_IS_GROUP_ADMIN", false);
                    groupIntent.putExtra("KEY_GROUP_CREATOR_ID", group.getCreatorId());
                    groupIntent.putExtra("KEY_GROUP_TYPE", group.getGroupType());
                    startActivity(groupIntent);
                } else {
                    MessageUtils.showToast(app, R.string.error_internet);
                }
                return true;
            }

            case R.id.groupReadInfoMI: {
                openReadReportScreen();
                return true;
            }

            default:
                break;
        }
        return true;
    }

    /**
     * Own messages echoed back for this chat either update the entry shown when they were sent or
     * are appended. Messages from the open chat are appended as received, and other messages may
     * go to appComponent. List changes are posted to the UI thread, since this runs on the event's
     * posting thread.
     */
    public void processIncomingMessage(final ForwardMessage chatMessageObject, boolean isOwnMessage, boolean isFromOpenChat) {
        final List<Attachment> attachmentList = chatMessageObject.getAttachments();
        // Own messages count only when sent to the open contactId.
        if (isOwnMessage && chatMessageObject.getReceiverId() == contactId) {
            if (adapter.messages.size() > 0) {
                int listSize = adapter.messages.size();
                boolean isDuplicate = false;
                // Echoes with delivery status 2 skip the search and are appended as new entries.
                if (2 != chatMessageObject.getDeliveryStatus()) {
                    // Searches from newest to oldest: with 4 entries, i = 1..4 visits positions 3,
                    // 2, 1, 0 and stops at the first match.
                    for (int i = 1; i <= listSize; i++) {
                        final int position = adapter.messages.size() - i;
                        final ForwardMessage ackMessage = adapter.messages.get(position);
                        // A match needs the current user as sender and the same local timestamp;
                        // nextLocalTimestamp keeps those unique per device, so one echo matches
                        // one entry.
                        if (ackMessage.getSenderId() == WACApplication.getInstance().getCurrentUser().getUserId() && chatMessageObject.getLocalTimestamp() == ackMessage.getLocalTimestamp()) {
                            isDuplicate = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The entry keeps its place and takes the server id, creation
                                    // time and sync status. Attachments are replaced only when the
                                    // echo carries a non-empty list.
                                    ackMessage.setMessageId(chatMessageObject.getMessageId());
                                    ackMessage.setCreatedOn(chatMessageObject.getCreatedOn());
                                    ackMessage.setSyncStatus(chatMessageObject.getSyncStatus());
                                    if (attachmentList != null && !attachmentList.isEmpty()) {
                                        ackMessage.setAttachments(attachmentList);
                                    }
                                    adapter.notifyItemChanged(position);
                                }
                            });
                            break;
                        }
                    }
                }

                // With no matching entry, the echo is added with read status 2 and the list
                // scrolls to the end.
                if (!isDuplicate) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addMessageToList(chatMessageObject, attachmentList, 2);
                            refreshMessageList();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addMessageToList(chatMessageObject, attachmentList, 2);
                        refreshMessageList();
                    }
                });
            }
        }

        // A message from the open chat is added with read status 1, and in one-to-one chats the
        // typing prompt gives way to the status line.
        if (isFromOpenChat) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addMessageToList(chatMessageObject, attachmentList, 1);
                    refreshMessageList();
                    contactTypingPromptTV.setVisibility(View.GONE);
                    if (chatType == 0) {
                        singleChatHeaderContactStatusNameTV.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // In the foreground, only messages that are neither own nor from the open chat go to
        // appComponent; in the background, every message that is not own does. For example, a
        // message from the open contact is passed on while the screen is paused, but not while it
        // is shown.
        if (app.chatInForeground ? !isOwnMessage && !isFromOpenChat && appComponent != null : !isOwnMessage && appComponent != null) {
            appComponent.refreshMessage(chatMessageObject, false);
        }
        // A message read on screen is marked read at once, and the chat events are reloaded.
        if (app.chatInForeground && !isOwnMessage && isFromOpenChat) {
            markChatMessageRead(chatMessageObject.getMessageId());
            refreshChatEvents();
        }
    }

    /**
     * A local timestamp that no other message of this device has: the echo and the upload answer
     * find the message's entry by it, and files picked together are made on threads of their own.
     */
    private static synchronized long nextLocalTimestamp() {
        // Two calls within the same millisecond 5000 return 5000 and 5001; if the clock then reads
        // 4990, the next value is still 5002.
        lastLocalTimestamp = Math.max(System.currentTimeMillis(), lastLocalTimestamp + 1);
        return lastLocalTimestamp;
    }

    /**
     * Blank input sends nothing and shows a toast; otherwise the trimmed text is sent.
     */
    public void sendTextMessage() {
        String inputText = singleChatInputET.getText().toString();
        if (inputText == null || inputText.trim().isEmpty()) {
            Toast.makeText(this, R.string.message_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String messageText = inputText.trim();
        // Clearing the field runs the text watcher with count 0, which sends typing status 10 and
        // swaps the send button back.
        singleChatInputET.setText("");
        // One value serves as local timestamp, creation time and provisional message id. The echo
        // in processIncomingMessage or the acknowledgement replaces the id later.
        long utcTime = nextLocalTimestamp();
        final ForwardMessage chatMsg = new ForwardMessage();
        chatMsg.setLocalTimestamp(utcTime);
        chatMsg.setReceiverId(contactId);
        chatMsg.setSenderId(WACApplication.getInstance().getCurrentUser().getUserId());
        chatMsg.setMessageType(1);
        chatMsg.setChatType(chatType);
        chatMsg.setDirection(1);
        chatMsg.setText(messageText);
        // The reply target becomes the parent; onSendButtonClicked clears it right after this
        // returns.
        if (replyMessage != null) {
            chatMsg.setParentId(replyMessage.getMessageId());
            chatMsg.setParentMessage(replyMessage);
        }
        chatMsg.setCreatedOn(Long.toString(utcTime));
        chatMsg.setMessageId(utcTime);
        chatMsg.setSyncStatus((byte) 1);
        // The list shows a copy at once, while saveChatHistory stores the message and starts the
        // sync.
        showSentMessage(chatMsg);
        saveChatHistory(contactId, chatMsg);
    }

    /**
     * Enters selection mode, where the contact header gives way to the selection count, e.g. "3".
     * Delete shows unless the "allow.delete.message" setting is false (default true). The multi
     * flag drives the reply item and the all flag the read info item through
     * setMessageMenuVisible.
     */
    public void showContactHeader(final int count, boolean multi, boolean all) {
        selectionActive = true;
        singleChatContactPhotoRL.setVisibility(View.GONE);
        chatContactNameRL.setVisibility(View.GONE);
        toolbarTitleTV.setVisibility(View.VISIBLE);
        toolbarTitleTV.setText(count + "");
        boolean deleteDisabled = !MessageStatus.getBoolean("allow.delete.message", true);
        setMessageMenuVisible(true, !deleteDisabled, multi, all);
        if (contact.getChatType() == 0) {
            setPresenceMenuVisible(false);
        } else {
            setGroupMenuVisible(false);
        }
    }

    public void markChatMessageRead(long messageId) {
        // The database call returns whether it marked the message. Only a true result while online
        // starts the read-status service to sync it.
        boolean markedRead = chatDao.markMessageRead(contactId, chatType, messageId);
        Logger.info(TAG, "updateChatMessageReadStatusToDB : " + markedRead);
        if (markedRead) {
            if (WACApplication.getInstance().isNetworkAvailable()) {
                Intent intent = new Intent(ChatActivity.this, UpdateReadStatusService.class);
                startService(intent);
            }
        }
    }

    /**
     * Sends IQ stanza to socket
     *
     * @param request IQ stanza object
     */
    public void sendIqMessage(OutgoingPacket request) {
        // Sends the packet with SocketConnectTask in mode 2, the same mode sendIqRequest uses;
        // failures reach only the logging callbacks.
        new SocketConnectTask(this, 2, request).execute();
    }

    /**
     * Builds an IQ request with the given action and optional data and sends it to socket
     */
    private void sendIqRequest(String action, JSONObject data) {
        // Builds an IQ packet of message type 4 with sender 0. The data stays unset when it is
        // null, as for GetUnreadMsgCount.
        IqRequest request = new IqRequest();
        request.setMessageType(4);
        request.setSenderId(0);
        request.setAction(action);
        if (data != null) {
            request.setData(data);
        }
        new SocketConnectTask(this, 2, request).execute();
    }

    /**
     * Stops with a toast when media is not allowed, and opens nothing when storage permission is
     * missing. Otherwise the download screen receives the attachment's id, name, local path, sync
     * state and the contact.
     */
    public void openAttachment(Attachment attachmentObject, byte upSyncPendingStatus) {
        ValidationUtils vu = new ValidationUtils();
        if (!vu.isMediaAllowed()) {
            Toast.makeText(this, R.string.msg_no_authorization, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ValidationUtils.checkStoragePermission(this, false)) {
            Intent intent = new Intent(this, DownloadAttachmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("attachmentId", attachmentObject.getAttachmentId());
            intent.putExtra("attachmentFileName", attachmentObject.getFileName());
            intent.putExtra("attachmentPhoneFilePath", attachmentObject.getPhoneFilePath());
            intent.putExtra("upSyncPendingStatus", upSyncPendingStatus);
            intent.putExtra("contact", contact);
            startActivity(intent);
        }
    }

    /**
     * Makes the loaded message the reply target and shows its preview, unless the screen is
     * finishing or nothing was loaded.
     */
    @Override
    public void onSingleChatLoaded(ForwardMessage chatMessage) {
        Logger.debug(TAG, "onLoadSingleChatHistoryFromDBSuccess");
        if (!isFinishing() && chatMessage != null) {
            replyMessage = chatMessage;
            showReplyPreview();
            replyToMsgLayout.setVisibility(View.VISIBLE);
            closeIV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSingleChatFailed(ApiError apiError) {
        Logger.debug(TAG, "onLoadSingleChatHistoryFromDBFailure");
    }

    @Override
    public boolean deleteSharedPreferences(String name) {
        return super.deleteSharedPreferences(name);
    }

    /**
     * Besides scrolling, this clears eventProcessing so the next group event can be handled.
     */
    public void scrollToMessage(int messageIndex) {
        if (singleChatMessagesLV != null) {
            singleChatMessagesLV.scrollToPosition(messageIndex);
        }
        eventProcessing = false;
    }

    @Override
    public void onAckError(ApiError error) {

    }

    @Override
    public void onAckFailure(ApiError error) {

    }

    @Override
    public void onSocketTaskFailure(int mode, ApiError error) {
        Logger.info(TAG, "onChatWSConnectionManagerTaskFailure");
    }

    @Override
    public void onSocketTaskSuccess(int mode, Object result) {
        Logger.info(TAG, "onChatWSConnectionManagerTaskSuccess");
    }

    /**
     * The loaded contact replaces the current one. Its group replaces the stored one only when
     * present, so a contact without a group keeps the earlier details. The menu is left alone
     * while messages are selected.
     */
    @Override
    public void onContactDetailsLoaded(ChatContact contactObject) {
        Logger.info(TAG, "onLoadContactDetailsTaskSuccess");
        if (!isFinishing()) {
            contact = contactObject;
            if (contactObject != null && contactObject.getGroup() != null) {
                group = contactObject.getGroup();
            }
            refreshContact();
            if (!selectionActive) {
                updateMenu();
            }
        }
    }

    /**
     * Shows contact details in the header and restores the chat state for the contact
     *
     * @param contactInfo contact to show
     */
    public void bindContact(ChatContact contactInfo) {
        // Shows name and initials, the typing or status line, location and photo, then restores
        // the draft and updates the menu. An inactive contact locks the input with the
        // deleted-contact notice and drops reply, draft and writable state, the same as a closed
        // group.
        Logger.debug(TAG, "Contact info :::: " + contactInfo);
        contact = contactInfo;
        if (contactInfo != null) {
            String name = contactInfo.getName();
            singleChatHeaderPhotoInitialTV.setText(ValidationUtils.getInitials(name));
            singleChatHeaderContactNameTV.setText(name);
            // One-to-one chats show the plain typing text; groups show the formatted name of
            // whoever was typing when the chat was opened.
            if (contactInfo.getChatType() != 1) {
                if (name != null && !name.isEmpty()) {
                    contactTypingPromptTV.setText(R.string.status_typing);
                }
            } else if (typingName != null && !typingName.isEmpty()) {
                contactTypingPromptTV.setText(ValidationUtils.formatStatus(typingName));
            }
            setContactStatus(contactInfo.getStatus());
            // A typing contact is also recorded in app.typingContacts, which the presence and
            // prompt handlers add to and remove from.
            if (isContactTyping) {
                app.typingContacts.add(contactId);
                contactTypingPromptTV.setVisibility(View.VISIBLE);
                singleChatHeaderContactStatusNameTV.setVisibility(View.GONE);
            } else {
                contactTypingPromptTV.setVisibility(View.GONE);
                if (contactInfo.getChatType() == 0 && !ValidationUtils.isBlank(contactInfo.getStatus())) {
                    singleChatHeaderContactStatusNameTV.setVisibility(View.VISIBLE);
                }
            }
            updateLastLocation();
            if (contactInfo.getPhotoUrl() != null && !contactInfo.getPhotoUrl().isEmpty()) {
                loadContactPhoto(contactInfo.getPhotoUrl());
            } else {
                singleChatHeaderPhotoIV.setVisibility(View.GONE);
                singleChatHeaderPhotoInitialTV.setVisibility(View.VISIBLE);
            }
            restoreDraft();
            if (!adapter.isSelectionMode()) {
                updateMenu();
            }
            if (!contactInfo.isActive()) {
                offlineStatusRL.setVisibility(View.VISIBLE);
                singleChatInputRL.setVisibility(View.INVISIBLE);
                errorMsg.setText(R.string.msg_deleted_contact);
                showDeletedContactError(contactInfo);
                singleChatHeaderContactStatusNameTV.setText("");
                singleChatHeaderContactStatusNameTV.setVisibility(View.GONE);
                closeReplyToMessage();
                adapter.markReadOnly();
                chatDao.deleteDraft(contactId, chatType);
            }
        }
    }

    @Override
    public void onContactDetailsFailed(ApiError error) {
        Logger.info(TAG, "onLoadContactDetailsTaskFailed" + error);
    }

    @Override
    public void onResultReady() {
        // Hands the current contact back as this screen's result.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("KEY_CONTACT", contact);
        setResult(RESULT_OK, returnIntent);
    }

    @Override
    public void onGroupInfoLoaded(MessageStatus group) {
        // Stored even when finishing; the header is redrawn only while the screen is alive.
        this.group = group;
        if (!isFinishing()) {
            updateContactHeader();
        }
    }

    @Override
    public void onLoadError(ApiError error) {}

    /**
     * A null error is passed as code 0 to MessageUtils, which builds the shown text.
     */
    @Override
    public void onGroupExitFailed(ApiError error) {
        if (!isFinishing()) {
            String message = MessageUtils.getErrorMessage("group", error != null ? error.getCode() : 0);
            MessageUtils.showToast(this, message);
        }
    }

    /**
     * Handled the same way as onGroupExitFailed.
     */
    @Override
    public void onCloseGroupFailed(ApiError error) {
        if (!isFinishing()) {
            String message = MessageUtils.getErrorMessage("group", error != null ? error.getCode() : 0);
            MessageUtils.showToast(this, message);
        }
    }

    /**
     * "leave" keeps the screen open, locks the input with the no-participant notice and ends any
     * outstanding typing status. Any other type, such as "exit" from the remove item, reports
     * success to the caller and closes the screen.
     */
    @Override
    public void onGroupActionDone(String type) {
        if (!isFinishing()) {
            closeReplyToMessage();
            chatDao.deleteDraft(contactId, chatType);

            if (type != null && type.equalsIgnoreCase("leave")) {
                MessageUtils.showToast(this, R.string.msg_user_leave_success);
                offlineStatusRL.setVisibility(View.VISIBLE);
                singleChatInputRL.setVisibility(View.INVISIBLE);
                singleChatInputET.setText("");
                errorMsg.setText(R.string.msg_no_participant);
                singleChatHeaderContactStatusNameTV.setVisibility(View.GONE);
                if (isTypingSent) {
                    isTypingSent = false;
                    if (socketConnection.isConnected()) {
                        sendStatusUpdate(10, chatType, WACApplication.getInstance().getCurrentUser().getUserId(), contactId);
                    }
                }
            } else {
                MessageUtils.showToast(this, R.string.msg_user_remove_success);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Locks the input with the closed-group notice after dropping the reply and draft.
     */
    @Override
    public void onGroupClosed() {
        if (!isFinishing()) {
            closeReplyToMessage();
            chatDao.deleteDraft(contactId, chatType);
            MessageUtils.showToast(this, R.string.msg_group_close_success);
            offlineStatusRL.setVisibility(View.VISIBLE);
            singleChatInputRL.setVisibility(View.INVISIBLE);
            errorMsg.setText(R.string.msg_closed_group);
        }
    }

    /**
     * Runs on an upload thread started by uploadAttachment. The file is copied into the storage's
     * download directory under a name made from the file name and the new attachment's id. The
     * message is built like a text message with one attachment, the caption as text and the
     * pending reply as parent.
     */
    public void createAttachmentMessage(String fileName, String filePath, long size, String mimeType, int receiverId) {
        Attachment attachment = new Attachment();
        attachment.setFileName(fileName);
        String uniqueFileName = ValidationUtils.generateFileName(fileName, attachment.getAttachmentId());
        String mirrorFile = SessionUtils.getStoragePath() + "/" + AppConstants.DOWNLOAD_DIR + "/" + uniqueFileName;
        File file = new File(SessionUtils.getStoragePath() + "/" + AppConstants.DOWNLOAD_DIR);
        // mkdir creates only the last directory level, so the storage path itself must already
        // exist.
        if (!file.exists()) {
            file.mkdir();
        }

        // The attachment points at the copy in the download directory when copyFile completes it,
        // otherwise at the picked file.
        attachment.setLocalPath(ValidationUtils.copyFile(filePath, mirrorFile) ? mirrorFile : filePath);
        attachment.setFileSize(ValidationUtils.formatSize(size));
        attachment.setContactId(receiverId);
        // Chat type 0 marks the attachment as belonging to a user chat; any other value marks it
        // as a group's.
        attachment.setSourceType((chatType == 0) ? "ChatUser" : "ChatGroup");
        attachment.setExtension(ValidationUtils.getFileExtension(attachment.getFileName()));
        attachment.setFileType(ValidationUtils.getFileType(attachment.getFileName()));
        long utcTime = nextLocalTimestamp();
        final ForwardMessage chatMsg = new ForwardMessage();
        chatMsg.setMessageType(1);
        chatMsg.setChatType(chatType);
        chatMsg.setDirection(1);
        chatMsg.setReceiverId(receiverId);
        chatMsg.setSenderId(WACApplication.getInstance().getCurrentUser().getUserId());
        chatMsg.setText(attachmentCaption);
        chatMsg.setLocalTimestamp(utcTime);
        chatMsg.setCreatedOn(Long.toString(utcTime));
        chatMsg.setMessageId(utcTime);
        chatMsg.setSyncStatus((byte) 1);
        List<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(0, attachment);
        chatMsg.setAttachments(attachments);
        if (pendingReplyMessage != null) {
            chatMsg.setParentId(pendingReplyMessage.getMessageId());
            chatMsg.setParentMessage(pendingReplyMessage);
        }

        // The list entry is added before saving, both on the UI thread with the refresh, since
        // this runs on the upload thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addMessageToList(chatMsg, attachments, 2);
                refreshMessageList();
                saveChatHistory(receiverId, chatMsg);
            }
        });
    }

    /**
     * The call item is hidden for inactive contacts or when both numbers are empty. Otherwise it
     * opens one call dialog with both numbers, and a tap while that dialog is showing does
     * nothing.
     */
    public void setupCallMenu(final String name, final String status, final String phoneNumber1, final String phoneNumber2) {
        boolean numberPresent1 = true;
        boolean numberPresent2 = true;
        if (phoneNumber1 == null || phoneNumber1.isEmpty()) {
            numberPresent1 = false;
        }
        if (phoneNumber2 == null || phoneNumber2.isEmpty()) {
            numberPresent2 = false;
        }

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.callMI);

        if (!contact.isActive() || (!numberPresent1 && !numberPresent2)) {
            menuItem.setVisible(false);
            return;
        }

        menuItem.setVisible(true);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callDialog != null && callDialog.isShowing()) {
                    return true;
                }
                callDialog = KeyboardUtils.showCallDialog(ChatActivity.this, contactId, name, phoneNumber1, phoneNumber2);
                return true;
            }
        });
    }

    /**
     * Empty or null results are ignored, so an empty answer here does not end paging; others are
     * handled like a database page.
     */
    @Override
    public void onHistoryLoaded(List<ForwardMessage> messageList) {
        if (messageList != null && messageList.size() > 0) {
            Logger.info(TAG, "onGetContactChatHistoryTaskSuccess: ");
            onChatHistoryLoaded(messageList);
        }
    }

    /**
     * Marks a load in progress; loadChatHistoryFromDb chooses the page from the oldest message in
     * the adapter.
     */
    public void loadHistoryFromOffset(int offset) {
        isLoading = true;
        loadChatHistoryFromDb();
    }

    /**
     * In a group, a message comes from the open chat when the chat type matches, it was sent to
     * this group and the sender is not the current user. In a one-to-one chat, it comes from the
     * open chat when the chat type matches and the sender is the open contact. A message is own
     * when the current user sent it in a chat of the same type.
     */
    @Subscribe
    public void chatMessageReceived(ChatMessageEvent chatMessageEvent) {
        ForwardMessage chatMessageObject = chatMessageEvent.getMessage();
        Logger.debug(TAG, "CHAT CALLED ......" + chatMessageObject);
        boolean isOwnMessage = false;
        boolean isFromOpenChat;
        if (1 == chatMessageObject.getChatType()) {
            isFromOpenChat = chatMessageObject.getChatType() == chatType && chatMessageObject.getReceiverId() == contactId
                    && chatMessageObject.getSenderId() != WACApplication.getInstance().getCurrentUser().getUserId();
        } else {
            isFromOpenChat = ((chatMessageObject.getChatType() == chatType) && (chatMessageObject.getSenderId() == contactId));
        }

        if (chatMessageObject.getSenderId() == WACApplication.getInstance().getCurrentUser().getUserId() &&
                chatMessageObject.getChatType() == chatType) {
            isOwnMessage = true;
        }
        if (!isFinishing()) {
            processIncomingMessage(chatMessageObject, isOwnMessage, isFromOpenChat);
        }
    }

    /**
     * Invalid acknowledgements are dropped. The chat is resolved from sender, receiver and chat
     * type, and only one for the open chat updates the adapter, which finds the entry by local
     * timestamp and gives it the server's message id.
     */
    @Subscribe
    public void acknowledgementEvent(AcknowledgementEvent acknowledgementEvent) {
        AcknowledgementData acknowledgement = acknowledgementEvent.getAcknowledgement();
        if (!ValidationUtils.isValidAcknowledgement(acknowledgement)) {
            return;
        }
        int ackContactId = ValidationUtils.resolveContactId(acknowledgement.getSenderId(), acknowledgement.getReceiverId(), acknowledgement.getChatType());
        if (ackContactId == contactId && acknowledgement.getChatType() == chatType) {
            adapter.updateAcknowledgement(acknowledgement.getLocalTimestamp(), acknowledgement.getMessageId());
        }
    }

    /**
     * Hides the reply row and forgets the target and its thumbnail path; also bound to the close
     * icon.
     */
    @OnClick(R.id.closeIV)
    public void closeReplyToMessage() {
        replyToMsgLayout.setVisibility(View.GONE);
        replyMessage = null;
        replyThumbnailPath = null;
    }

    @OnClick({R.id.singleChatContactPhotoRL, R.id.chatContactNameRL})
    public void openProfile() {
        openContactProfile();
    }

    @Override
    public void onLoadStarted() {

    }

    @OnClick(R.id.singleChatUploadAttachmentIV)
    public void singleChatUploadAttachmentIVClicked() {
        // The picker opens only when the storage permission check passes.
        if (ValidationUtils.checkStoragePermission(this, true)) {
            openFilePicker();
        }
    }

    public void openFilePicker() {
        // Accepts any type, several files, and only local, openable content; the result arrives in
        // onActivityResult with request code 7.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select file"), 7);
        } catch (ActivityNotFoundException ex) {
            Logger.info(TAG, "FILE CHOOSER ERROR :" + ex.getMessage());
        }
    }

    public void loadChatHistoryFromDb() {
        // The first page starts at Long.MAX_VALUE, which takes the newest messages. Later pages
        // start at the creation time of the oldest loaded message, e.g. "1700" gives 1700L, so
        // createdOn must parse as a number.
        Logger.info(TAG, "loadContactChatHistoryFromDB enters...");
        long timeStamp = Long.MAX_VALUE;
        if (loadedMessageCount != 0 && adapter.getOldestMessage() != null) {
            ForwardMessage oldestMessage = adapter.getOldestMessage();
            String createdOn = oldestMessage.getCreatedOn();
            timeStamp = Long.parseLong(createdOn);
        }
        new LoadChatHistoryTask(this, contactId, chatType, timeStamp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void connectToChat() {
        // Registers for events before connecting, so socket events reach this screen;
        // SocketConnectTask runs in mode 0.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        new SocketConnectTask(this, 0, null).execute();
    }

    /**
     * Acts only once a contact event for the open contact has set awaitingContactUpdate. Status 1
     * closes the screen with a removed-contact toast, and any other status reloads history from
     * the server.
     */
    @Override
    public void onStatusChanged(int eventContactId, int status) {
        if (!isFinishing() && awaitingContactUpdate) {
            if (status == 1) {
                MessageUtils.showToast(WACApplication.getInstance(), R.string.msg_contact_removed);
                finish();
            } else {
                loadHistoryFromServer();
            }
        }
    }

    /**
     * Being synchronized, two pages never add to the list at the same time. A first page
     * (loadedMessageCount 0) replaces the list and marks its last message read. Each page adds its
     * size to the count, and an empty page ends paging.
     */
    @Override
    public synchronized void onChatHistoryLoaded(List<ForwardMessage> messageList) {
        Logger.info(TAG, "onLoadChatHistoryFromDBSuccess: " + messageList.size());
        if (!isFinishing()) {
            isLoading = false;
            if (progressRL != null) {
                progressRL.setVisibility(View.GONE);
                textSeperator.setVisibility(View.VISIBLE);
            }
            if (loadedMessageCount == 0) {
                if (adapter.messages != null) {
                    adapter.clearMessages();
                }
                if (messageList.size() > 0) {
                    ForwardMessage lastForwardMessageObject = messageList.get(messageList.size() - 1);
                    updateUserReadDate(lastForwardMessageObject);
                    markChatMessageRead(lastForwardMessageObject.getMessageId());
                }
            }
            loadedMessageCount += messageList.size();

            if (messageList.size() > 0) {
                adapter.addMessages(messageList);
            } else {
                hasMoreHistory = false;
            }
            loadRequestAllowed = true;

            // Only the first page, while online and holding 1 to 14 messages, asks the server for
            // history older than its first message; 10 local messages trigger it, 15 do not.
            if (WACApplication.getInstance().isNetworkAvailable() && !messageList.isEmpty() &&
                    !initialLoadDone && messageList.size() < 15) {
                new LoadOlderHistoryTask(this, contactId, chatType, Long.parseLong(messageList.get(0).getCreatedOn())).execute();
            }
            initialLoadDone = true;
            refreshChatEvents();
        }
    }

    @Override
    public void onChatHistoryFailed(ApiError apiError) {
        Logger.info(TAG, "onLoadChatHistoryFromDBFailure: ");
        if (!isFinishing()) {
            isLoading = false;
            // Reopens paging, as a loaded page does, so the next scroll asks again.
            loadRequestAllowed = true;
            if (progressRL != null) {
                progressRL.setVisibility(View.GONE);
                textSeperator.setVisibility(View.VISIBLE);
            }
        }
    }

    public void loadOlderMessages() {
        // Refused when history is exhausted, a page is loading, the first page has not arrived
        // yet, or a request is already out.
        if (!hasMoreHistory || isLoading || !initialLoadDone || !loadRequestAllowed) {
            return;
        }
        loadRequestAllowed = false;
        loadHistoryFromOffset(loadedMessageCount);
    }

    public void sendTypingStatus(int count) {
        // Nothing is sent offline or without a socket. Count 0 sends 10, while a count above 0
        // sends 9 and records the time, so each edit sends one packet.
        if (app.isNetworkAvailable() && socketConnection.isConnected()) {
            int action = 10;
            if (count == 0) {
                if (isTypingSent) {
                    isTypingSent = false;
                }
            } else if (count > 0) {
                lastTypingTime = System.currentTimeMillis();
                isTypingSent = true;
                action = 9;
            }
            sendStatusUpdate(action, chatType, WACApplication.getInstance().getCurrentUser().getUserId(), contactId);
        }
    }

    /**
     * Sends typing status of a chat
     *
     * @param statusCode statusCode 9=typing, 10=gone
     * @param chatType   chatType
     * @param fromId     fromId
     * @param toId       toId
     */
    public void sendStatusUpdate(final int statusCode, final int chatType, final int fromId, final int toId) {
        // The status code travels as the message type of a bare message that has only chat type,
        // sender and receiver set.
        final ForwardMessage chatMessage = new ForwardMessage();
        chatMessage.setMessageType(statusCode);
        chatMessage.setChatType(chatType);
        chatMessage.setSenderId(fromId);
        chatMessage.setReceiverId(toId);
        sendIqMessage(chatMessage);
    }

    @Subscribe
    public void errorMessageReceived(ErrorEvent errorEvent) {
        // Error events are only logged, and only when they carry text.
        if (errorEvent.getError().getText() != null) {
            Logger.warn(TAG, "error event received. text: " + errorEvent.getError().getText());
        }
    }

    /**
     * For the open group, group events reload the group, redraw the header and may add the event's
     * message to the list. For other groups, type 9 and type 10 naming the current user go to
     * appComponent. Contact events about other users start NotifyEventTask, and the menu is
     * refreshed afterwards unless messages are selected.
     */
    @Subscribe
    public void eventMessageReceived(EventMessageEvent eventMessageEvent) {
        final ChatEvent chatEvent = eventMessageEvent.getEvent();
        Logger.debug(TAG, "Event message received....." + chatEvent.getEventType());
        if (isFinishing()) {
            return;
        }
        if (chatEvent.getGroupId() > 0) {
            if (chatEvent.getGroupId() == contactId) {
                // Group details come fresh from contactsChangeListener on the event's thread; the
                // header is redrawn on the UI thread.
                group = contactsChangeListener.getGroup(contactId);  // to update in action bar
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateContactHeader();
                    }
                });

                // Only one group event at a time is turned into a list entry. Events arriving
                // while one is in progress update only the header. Offline no entry is made; the
                // flag is cleared once the event's entry has been handled on the UI thread, or by
                // scrollToMessage.
                if (eventProcessing) {
                    return;
                }
                if (app.isNetworkAvailable()) {
                    eventProcessing = true;
                    // Type 10 events wait 500 ms on the posting thread before the message is read
                    // from the database.
                    if (chatEvent.getEventType() == 10) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            // do nothing
                        }
                    }
                    final int eventType = chatEvent.getEventType();
                    // Type 13 naming the current user as target closes the screen.
                    if (eventType == 13 && Integer.parseInt(chatEvent.getTargetId()) == WACApplication.getInstance().getCurrentUser().getUserId()) {
                        finish();
                        return;
                    }
                    // The event's message is read here, off the UI thread, and handed to the
                    // posted block.
                    final ForwardMessage eventMessage = chatDao.getMessage(chatEvent.getMessageId(), 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted after the wait, it may run once the screen has gone.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            if (eventMessage != null) {

                                // Skips a message already among the last five entries. With 8
                                // entries, indexes 7 down to 3 are checked; with 3 entries, all of
                                // 2 down to 0.
                                boolean addToList = true;
                                if (adapter.messages.size() > 0) {
                                    int checkCount = 5;

                                    if (adapter.messages.size() < 5) {
                                        checkCount = adapter.messages.size();
                                    }
                                    int startIndex = adapter.messages.size() - 1;
                                    int endIndex = adapter.messages.size() - checkCount;

                                    for (int i = startIndex; i >= endIndex; i--) {
                                        ForwardMessage listMessage = adapter.messages.get(i);
                                        if (listMessage.getMessageId() == eventMessage.getMessageId()) {
                                            addToList = false;
                                            break;
                                        }
                                    }
                                }
                                if (addToList) {
                                    adapter.messages.add(eventMessage);
                                }
                                refreshMessageList();
                            }
                            eventProcessing = false;

                            // Type 11 locks the input with the closed-group notice, drops reply
                            // and draft, and hides the keyboard.
                            if (eventType == 11) {
                                if (isFinishing()) {
                                    return;
                                }
                                offlineStatusRL.setVisibility(View.VISIBLE);
                                singleChatInputRL.setVisibility(View.INVISIBLE);
                                errorMsg.setText(R.string.msg_closed_group);

                                closeReplyToMessage();
                                chatDao.deleteDraft(contactId, chatType);
                                KeyboardUtils.hideKeyboard(singleChatInputET);

                                // Status 10 goes out below only when typing had been sent and the
                                // socket is connected.
                                if (!isTypingSent) {
                                    return;
                                }
                                isTypingSent = false;
                                if (!socketConnection.isConnected()) {
                                    return;
                                }
                            } else if (chatEvent.getEventType() == 10
                                    && Integer.parseInt(chatEvent.getTargetId()) == WACApplication.getInstance().getCurrentUser().getUserId()) {
                                if (isFinishing()) {
                                    return;
                                }
                                // For type 10 naming the current user, the input, reply and draft
                                // are cleared, but the input stays visible.
                                KeyboardUtils.hideKeyboard(singleChatInputET);
                                singleChatInputET.setText("");
                                closeReplyToMessage();
                                chatDao.deleteDraft(contactId, chatType);

                                if (!isTypingSent) {
                                    return;
                                }
                                isTypingSent = false;
                                if (!socketConnection.isConnected()) {
                                    return;
                                }
                            } else {
                                // Other event types need no further step.
                                return;
                            }

                            sendStatusUpdate(10, chatType, WACApplication.getInstance().getCurrentUser().getUserId(), contactId);
                        }
                    });
                }
            } else {
                // Events of other groups are passed on only for type 9, or for type 10 naming the
                // current user.
                if ((chatEvent.getEventType() == 9 ||
                        (chatEvent.getEventType() == 10 &&
                                Integer.parseInt(chatEvent.getTargetId()) == WACApplication.getInstance().getCurrentUser().getUserId())) && appComponent != null) {
                    appComponent.notifyEvent(chatEvent);
                }
            }
        } else if (chatEvent.getContactId() > 0 && chatEvent.getContactId() != WACApplication.getInstance().getCurrentUser().getUserId() && app.isNetworkAvailable()) {
            // awaitingContactUpdate is set when the event is about the open contact, which
            // onStatusChanged requires before acting on NotifyEventTask's answer.
            if (chatEvent.getContactId() == contactId) {
                awaitingContactUpdate = true;
            }
            new NotifyEventTask(this, chatEvent.getContactId(), chatEvent.getEventType()).execute();
        }
        // Menu items may depend on the updated group, so they are redrawn unless a selection is
        // showing.
        if (!selectionActive) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMenu();
                }
            });
        }
    }

    /**
     * Every change redraws the whole list and jumps to the newest entry.
     */
    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
        if (singleChatMessagesLV != null && adapter.getItemCount() > 0) {
            singleChatMessagesLV.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Runs on the Timer thread every 20 s. When typing was sent and the last keystroke is over
     * 60000 ms old, it sends status 10 once: a keystroke 65 s before a run ends the typing state,
     * one 30 s before does not.
     */
    private class TypingTimeoutTask extends TimerTask {
        @Override
        public void run() {
            if (lastTypingTime <= 0 || System.currentTimeMillis() - lastTypingTime <= 60000L || !isTypingSent) {
                return;
            }
            isTypingSent = false;
            if (socketConnection.isConnected()) {
                sendStatusUpdate(10, chatType,
                        WACApplication.getInstance().getCurrentUser().getUserId(), contactId);
            }
        }
    }

    /**
     * Display presence updates
     *
     * @param presenceObj presence object
     */
    @Subscribe
    public void presenceMessageReceived(PresenceEvent presenceObj) {
        // Only presence of the open contact in a one-to-one chat is applied. It removes the
        // contact from typingContacts, stores the new presence and updates the icon unless
        // messages are selected. Any presence other than 1 swaps the typing prompt for the status
        // line.
        if (isFinishing()) {
            return;
        }

        final PresenceInfo presence = presenceObj.getPresence();
        if (isFinishing() || presence.getContactId() != contactId) {
            return;
        }

        if (chatType == 1) {
            return;
        }

        app.typingContacts.remove(presence.getContactId());
        contact.setPresence(presence.getPresence());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!selectionActive) {
                    updatePresenceIcon();
                }

                if (presence.getPresence() != 1) {
                    contactTypingPromptTV.setVisibility(View.GONE);
                    singleChatHeaderContactStatusNameTV.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Show presence updates with prompt on chat screen
     *
     * @param promptMessageObject promptMessageObject
     */
    @Subscribe
    public void promptMessageReceived(PromptEvent promptMessageObject) {
        // Action 9 shows the typing prompt and action 10 hides it. One-to-one chats match the
        // sender against the open contact and show the plain typing text. Group chats match the
        // group id and show the formatted sender name, leaving the status line as it is.
        final ContactUpdateEvent update = promptMessageObject.getUpdate();
        if (isFinishing()) {
            return;
        }
        if (update.getChatType() == 0) {
            if (update.getSenderId() == contactId) {
                if (update.getAction() == 9) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactTypingPromptTV.setText(R.string.status_typing);
                            contactTypingPromptTV.setVisibility(View.VISIBLE);
                            singleChatHeaderContactStatusNameTV.setVisibility(View.GONE);
                            app.typingContacts.add(contactId);
                        }
                    });
                } else if (update.getAction() == 10) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactTypingPromptTV.setVisibility(View.GONE);
                            singleChatHeaderContactStatusNameTV.setVisibility(View.VISIBLE);
                            app.typingContacts.remove(contactId);
                            isContactTyping = false;
                        }
                    });
                }
            }
        } else if (update.getGroupId() == contactId) {
            if (update.getAction() == 9) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactTypingPromptTV.setText(ValidationUtils.formatStatus(update.getSenderName()));
                        contactTypingPromptTV.setVisibility(View.VISIBLE);
                        app.typingContacts.add(update.getSenderId());
                    }
                });
            } else if (update.getAction() == 10) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactTypingPromptTV.setVisibility(View.GONE);
                        app.typingContacts.remove(update.getSenderId());
                        isContactTyping = false;
                    }
                });
            }
        }
    }

    @OnClick(R.id.mapIV)
    public void onMapIconClick() {
        // Nothing opens without a location and an address. Without coordinates, the address opens
        // as text. Otherwise the map opens at the coordinates, and openMapFallback is used when no
        // app handles that request.
        if (lastLocation == null || ValidationUtils.isBlank(locationAddress)) {
            return;
        }
        if (lastLocation.getLatitude() == null || lastLocation.getLongitude() == null) {
            Logger.info(TAG, "lat long null found");
            try {
                ValidationUtils.openAddress(this, locationAddress);
            } catch (ActivityNotFoundException e) {
                Logger.warn(TAG, "Activity not found");
            }

        } else {
            try {
                ValidationUtils.openMap(this, lastLocation.getLatitude(), lastLocation.getLongitude(), locationAddress);
            } catch (ActivityNotFoundException e) {
                Logger.warn(TAG, "Activity not found");
                ValidationUtils.openMapFallback(this, lastLocation.getLatitude(), lastLocation.getLongitude(), locationAddress);
            }
        }
    }

    public void refreshChatEvents() {
        // Loads the events for the current contactId and chatType, and is started again after
        // history pages and after messages read on screen.
        LoadChatEventsTask task = new LoadChatEventsTask(this, contactId, chatType);
        task.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Arrives when this screen is opened again single-top, as openChatWithContact does. With a
        // contact, the previous chat's state is reset and the new chat is loaded the way onCreate
        // and onStart would.
        super.onNewIntent(intent);
        Logger.debug(TAG, "onNewIntent");
        if (intent != null) {
            setIntent(intent);
            contact = getIntent().getExtras().getParcelable("KEY_CONTACT");
            if (contact != null) {
                resetChatState();
                clearLocationState();

                contactId = (int) contact.getContactId();
                chatType = contact.getChatType();
                isContactTyping = contact.isTyping();
                typingName = contact.getTypingName();
                group = contact.getGroup();
                refreshContact();
                loadChatHistoryFromDb();
                refreshChatEvents();
                // onStart, which asks for the chat's events, does not run again for this chat.
                requestChatEvents(true);
                startPresenceTimer();
                requestContactStatus();
                markLastMessageRead();
            }
        }
    }

    public boolean isAtBottom() {
        // True only when the list is not moving and cannot scroll further down.
        return scrollState == RecyclerView.SCROLL_STATE_IDLE && !singleChatMessagesLV.canScrollVertically(1);
    }

    /**
     * Reloads chat messages
     *
     * @param event Refresh chat history event
     */
    @Subscribe
    public void refreshChatHistory(final RefreshChatEvent event) {
        // Reloads when the event names the open chat or the current user. Refresh type 1 reloads
        // only from the database, while other types also fetch from the server. The selection is
        // cleared either way.
        Logger.info(TAG, "refreshChatHistory : " + event.getContactId());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int eventContactId = event.getContactId();
                if (contactId == eventContactId || eventContactId == WACApplication.getInstance().getCurrentUser().getUserId()) {
                    reloadChatHistory();
                    if (event.getRefreshType() != 1) {
                        loadHistoryFromServer();
                    }
                    clearSelection();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Updates chat view
     *
     * @param event Refresh list event
     */
    @Subscribe
    public void refreshList(final RefreshListEvent event) {
        // Only type 2 reloads, and group chats also reload their members.
        Logger.info(TAG, "refreshList : " + event.getType());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getType() == 2) {
                    reloadChatHistory();
                    if (chatType == 1) {
                        loadGroupMembers();
                    }
                }
            }
        });
    }

    public void reloadChatHistory() {
        // Resetting the count makes the next page start from the newest message and replace the
        // list.
        loadedMessageCount = 0;
        loadChatHistoryFromDb();
    }

    public void loadGroupMembers() {
        // Runs through the thread pool executor, so it does not wait behind other AsyncTasks.
        LoadGroupInfoTask groupInfoTask = new LoadGroupInfoTask(this, contactId, false);
        groupInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getAttachmentPath() {
        // The path set by showReplyPreview for an image or video reply, or null.
        return replyThumbnailPath;
    }

    public void showReplyPreview() {
        // Own messages are labelled with the "you" text in orange. Others use the sender's name
        // and colour, and a message from the open contact first takes the contact's name.
        if (replyMessage == null) {
            return;
        }
        if (WACApplication.getInstance() != null && WACApplication.getInstance().getCurrentUser() != null && replyMessage.getSenderId() == WACApplication.getInstance().getCurrentUser().getUserId()) {
            senderReplyTV.setText(R.string.title_you);
            senderReplyTV.setTextColor(KeyboardUtils.getColor(R.color.orange_font));
        } else {
            if (replyMessage.getSenderId() == contact.getContactId()) {
                replyMessage.setSenderName(contact.getName());
            }

            senderReplyTV.setText(replyMessage.getSenderName());
            senderReplyTV.setTextColor(KeyboardUtils.getSenderColor(replyMessage.getSenderId(), 0));
        }

        // Text messages show up to three lines; non-media attachments replace the text with "name
        // (size)" in two lines.
        replyText.setMaxLines(3);
        replyText.setText(replyMessage.getText());
        replyText.setVisibility(View.VISIBLE);
        if (replyMessage.getAttachments() != null && !replyMessage.getAttachments().isEmpty()) {
            Attachment attachment = replyMessage.getAttachments().get(0);
            String attachmentType = attachment.getFileType();

            // Images and videos look for a cached thumbnail named from the file name and
            // attachment id. A file of 800 KB or more is decoded scaled: 921600 bytes gives 900 KB
            // and goes to decodeScaledBitmap. Without a thumbnail a default image or video icon
            // shows, and videos get the play overlay.
            if ("image".equalsIgnoreCase(attachmentType) || "video".equalsIgnoreCase(attachmentType)) {
                thumbnailReplyRL.setVisibility(View.VISIBLE);
                nonThumbnailReplyRL.setVisibility(View.GONE);
                replyThumbnailPath = WACApplication.getInstance().getCacheDir() + "/" + AppConstants.THUMBNAIL_DIR + "/" + ValidationUtils.generateFileName(attachment.getFileName(), attachment.getAttachmentId());
                if (ValidationUtils.fileExists(replyThumbnailPath)) {
                    Bitmap bitmap = null;
                    File file = new File(replyThumbnailPath);
                    long length = file.length();
                    int kb = (int) (length / 1024);
                    if (kb >= 800) {
                        bitmap = ValidationUtils.decodeScaledBitmap(file);
                    } else {
                        bitmap = ValidationUtils.decodeBitmap(file);
                    }
                    thumbnailReplyIV.setImageBitmap(bitmap);
                } else {
                    if ("video".equalsIgnoreCase(attachmentType)) {
                        thumbnailReplyIV.setImageDrawable(KeyboardUtils.getDrawable(R.drawable.default_video));
                    } else {
                        thumbnailReplyIV.setImageDrawable(KeyboardUtils.getDrawable(R.drawable.default_image));
                    }

                }

                if ("video".equalsIgnoreCase(attachmentType)) {
                    videoPlayReplyIV.setVisibility(View.VISIBLE);
                } else {
                    videoPlayReplyIV.setVisibility(View.GONE);
                }
            } else {
                thumbnailReplyRL.setVisibility(View.GONE);
                nonThumbnailReplyRL.setVisibility(View.VISIBLE);

                attachmentReplyIV.setImageDrawable(KeyboardUtils.getAttachmentIcon(this, attachmentType));
                attachmentReplyIV.setVisibility(View.VISIBLE);
                replyText.setMaxLines(2);
                replyText.setText(attachment.getFileName() + " (" + attachment.getFileSize() + ")");
            }
        } else {
            thumbnailReplyRL.setVisibility(View.GONE);
            nonThumbnailReplyRL.setVisibility(View.VISIBLE);
            attachmentReplyIV.setVisibility(View.GONE);
        }
    }

    public void forwardMessages() {
        // Selected text messages and attachments go in separate lists, and group chats add their
        // id. The result comes back with request code 1015.
        Intent intent = new Intent(app, ContactSelectionActivity.class);
        intent.setAction("com.drateno.chat.forward");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("KEY_FORWARD_MESSAGE_LIST", adapter.selectedMessages);
        bundle.putParcelableArrayList("KEY_FORWARD_ATTACHMENT_LIST", adapter.selectedAttachments);
        if (contact.getChatType() == 1) {
            bundle.putInt("KEY_GROUP_CONTACT_ID", contactId);
        }
        intent.putExtra("KEY_FORWARD_MESSAGE_BUNDLE", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1015);
    }

    /**
     * Both this handler and webSocketEvent receive every WebSocketEvent. This one acts only for
     * one-to-one chats: type 0 asks for the contact's presence, and the event is logged on the UI
     * thread.
     */
    @Subscribe
    public void webSocketClientEvent(final WebSocketEvent event) {
        if (!isFinishing()) {
            if (chatType != 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (event.getType() == 0) {
                            try {
                                JSONObject jsObj = new JSONObject();
                                jsObj.put("id", contactId);
                                sendIqRequest("GetPresence", jsObj);
                            } catch (Exception e) {
                            }
                        }
                        Logger.debug(TAG, "web socket event type " + event.getType() + "& data: " + event.getData());
                        if (event.getJson() != null) {
                            Logger.warn(TAG, "json data " + event.getJson().toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Type 5 asks for the contact's status again.
     */
    @Subscribe
    public void webSocketEvent(WebSocketEvent event) {
        if (event.getType() == 5) {
            requestContactStatus();
        }
    }

    /**
     * Delete message from chat
     */
    public void confirmDeleteMessages() {
        // Every selected message and attachment gets the same local timestamp, now. "Delete for
        // everyone" is offered only when the current user sent all of them: three selected where
        // one came from the contact leave only "delete for me". The attachment loop is skipped
        // once a message from someone else is found.
        final int userId = WACApplication.getInstance().getCurrentUser().getUserId();
        Boolean all = true;
        long currentTime = System.currentTimeMillis();
        for (ForwardMessage msg : adapter.selectedMessages) {
            msg.setLocalTimestamp(currentTime);
            if (userId != msg.getSenderId()) {
                all = false;
            }
        }
        if (all) {
            for (ForwardMessage msg : adapter.selectedAttachments) {
                msg.setLocalTimestamp(currentTime);
                if (userId != msg.getSenderId()) {
                    all = false;
                }
            }
        }

        // The copy keeps the list passed to deleteChatHistory intact when clearSelection empties
        // the adapter's selection lists.
        final List<ForwardMessage> toDeleteMessages = new ArrayList<>(adapter.selectedMessages);
        toDeleteMessages.addAll(adapter.selectedAttachments);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete message?");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                clearSelection();
                adapter.notifyDataSetChanged();
                dialog.cancel();
            }
        });

        if (all) {
            builder.setNeutralButton("DELETE FOR EVERYONE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        deleteChatHistory(userId, contactId, chatType, toDeleteMessages, 2);
                    } catch (Exception e) {
                        Toast.makeText(ChatActivity.this, "Delete message failed", Toast.LENGTH_SHORT).show();
                    }
                    dialog.cancel();
                }
            });
        }

        builder.setPositiveButton("DELETE FOR ME", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    deleteChatHistory(userId, contactId, chatType, toDeleteMessages, 1);
                } catch (Exception e) {
                    Toast.makeText(ChatActivity.this, "Delete message failed", Toast.LENGTH_SHORT).show();
                }
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Clears message selection and restores the contact header
     */
    public void clearSelection() {
        // Empties all selection lists and shows the contact header again. It hides the message
        // items, and updateMenu restores the contact or group items.
        adapter.selectionMode = false;
        adapter.selectedMessages.clear();
        adapter.selectedAttachments.clear();
        adapter.selectedItems.clear();
        selectionActive = false;
        singleChatContactPhotoRL.setVisibility(View.VISIBLE);
        chatContactNameRL.setVisibility(View.VISIBLE);
        toolbarTitleTV.setText("");
        toolbarTitleTV.setVisibility(View.GONE);
        setMessageMenuVisible(false, false, false, false);
        updateMenu();
    }

    private void setPresenceMenuVisible(boolean status) {
        // The call item is shown or hidden together with the presence icon; menu must already be
        // inflated.
        menu.findItem(R.id.presenceMI).setVisible(status);
        menu.findItem(R.id.callMI).setVisible(status);
    }

    private void setMessageMenuVisible(boolean forward, boolean canDelete, boolean reply, boolean readInfo) {
        // Reply stays hidden for locked groups (membership or group status 2) and for inactive
        // contacts, whatever the caller asks.
        if (menu == null)
            return;
        menu.findItem(R.id.forwardMI).setVisible(forward);
        menu.findItem(R.id.deleteMI).setVisible(canDelete);
        menu.findItem(R.id.replyMI).setVisible(reply);
        menu.findItem(R.id.groupReadInfoMI).setVisible(readInfo);

        if (1 == chatType) {
            if (group != null && (group.getMembershipStatus() == 2 || group.getGroupStatus() == 2)) {
                menu.findItem(R.id.replyMI).setVisible(false);
            }
        } else if (!contact.isActive()) {
            menu.findItem(R.id.replyMI).setVisible(false);
        }
    }

    private ForwardMessage cloneMessage(ForwardMessage originalObject) {
        // Returns null, after logging, when cloning is not supported.
        ForwardMessage clone = null;
        try {
            clone = originalObject.clone();
        } catch (CloneNotSupportedException e) {
            Logger.warn(TAG, "error while cloning " + e);
        }
        return clone;
    }

    private void sendReadReceipt(long messageId) {
        // Runs SendReadReceiptTask for the message id in the current chat type.
        SendReadReceiptTask receiptTask = new SendReadReceiptTask(this, messageId, chatType);
        receiptTask.execute();
    }

    private void loadContactPhoto(String photoPath) {
        // The initials stay visible until a bitmap arrives. A null bitmap keeps them and hides the
        // photo, and a recycled one changes nothing.
        if (photoPath != null && !photoPath.isEmpty()) {
            ImageLoader.loadImage(singleChatHeaderPhotoIV, photoPath, new ImageLoadListener() {
                @Override
                public void onImageLoaded(ImageView iv, Bitmap bitmap, String key, boolean isImmediate) {
                    try {
                        if (bitmap == null || ChatActivity.this == null) {
                            if (singleChatHeaderPhotoInitialTV != null) {
                                singleChatHeaderPhotoInitialTV.setVisibility(View.VISIBLE);
                            }
                            iv.setVisibility(View.GONE);
                        } else if (!bitmap.isRecycled()) {
                            if (singleChatHeaderPhotoInitialTV != null) {
                                singleChatHeaderPhotoInitialTV.setVisibility(View.GONE);
                            }
                            iv.setImageBitmap(bitmap);
                            iv.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "Error : ", e);
                    }
                }
            });
        }
    }

    private void setGroupMenuVisible(boolean status) {
        // menu must already be inflated; only the group items change.
        menu.findItem(R.id.editMI).setVisible(status);
        menu.findItem(R.id.leaveMI).setVisible(status);
        menu.findItem(R.id.removeMI).setVisible(status);
        menu.findItem(R.id.closeMI).setVisible(status);
        menu.findItem(R.id.viewParticipantMI).setVisible(status);
    }

    /**
     * Handles results of file picking, attachment preview, group editing and forwarding
     *
     * @param data intent data
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Request code 7 is the file picker, 1016 the preview screen, 1015 forwarding and 1001
        // group editing. Picked files go to the preview screen and return here as URIs for upload.
        switch (reqCode) {
            case 1016: {
                if (RESULT_OK == resultCode) {
                    handleAttachmentResult(data);
                }
                break;
            }
            case 7:
                if (RESULT_OK == resultCode) {
                    handlePickedFiles(data);
                }
                break;

            case 1015: {
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        // The chosen chat comes encoded as id times ten plus chat type, so 1231
                        // means chat 123 of type 1. Forwarding elsewhere stops markLastMessageRead
                        // from marking this chat read.
                        int forwardedId = data.getIntExtra("contact_id", 0);
                        if (forwardedId > 0) {
                            int forwardedChatType = forwardedId % 10;
                            forwardedId = forwardedId / 10;
                            forwardedToOtherChat = contactId != forwardedId || chatType != forwardedChatType;
                        }
                    }
                    if (adapter != null) {
                        MessageUtils.showToast(WACApplication.getInstance(), R.string.msg_forwarding_message);
                        adapter.refresh();
                    }
                }
                break;
            }

            case 1001:
                setResult(RESULT_OK);
                break;
        }
    }

    private void handleAttachmentResult(Intent data) {
        // The reply target is cloned into pendingReplyMessage before uploads start, since
        // createAttachmentMessage reads that field from its threads. With several files, an
        // exception from one file is logged and the rest still upload.
        if (data == null) {
            return;
        }
        ArrayList<Uri> uriList = data.getParcelableArrayListExtra("KEY_URI");
        pendingReplyMessage = null;

        if (replyMessage != null) {
            try {
                pendingReplyMessage = replyMessage.clone();
            } catch (CloneNotSupportedException e) {
                Logger.warn(TAG, " clone not supported for parent chat msg");
            }
        }

        if (uriList.size() > 1) {
            for (Uri uri : uriList) {
                try {
                    uploadAttachment(uri);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }
            }
        } else if (uriList.size() == 1) {
            uploadAttachment(uriList.get(0));
        }
    }

    private void handlePickedFiles(Intent data) {
        // At most five files are accepted; a larger ClipData gives one toast and nothing opens. A
        // single pick comes as the intent's data. The list and contact go to the preview screen,
        // whose answer returns with request code 1016.
        ArrayList<Uri> uriList = new ArrayList<Uri>();

        ClipData clipData = data.getClipData();

        if (clipData != null) {
            int fileCount = clipData.getItemCount();
            if (fileCount > 5) {
                String message = MessageUtils.getFormattedString(R.string.msg_upload_over_limit, 5);
                MessageUtils.showToast(WACApplication.getInstance(), message);
                return;
            }
            for (int index = 0; index < fileCount; index++) {
                try {
                    Uri uri = clipData.getItemAt(index).getUri();
                    uriList.add(uri);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }
            }
        } else {
            uriList.add(data.getData());
        }

        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putParcelableArrayListExtra("KEY_URI", uriList);
        intent.putExtra("KEY_CONTACT", contact);
        startActivityForResult(intent, 1016);
    }

    private void clearDirectory(File dir) {
        // Deletes only the directory's own entries; subdirectories that are not empty stay.
        File[] files = dir.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Shows a sent message in the chat screen
     *
     * @param chatMessageObject sent message
     */
    private void showSentMessage(final ForwardMessage chatMessageObject) {
        // Posted to the UI thread, where the copy is appended and the list scrolls to the end.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendMessage(chatMessageObject);
                refreshMessageList();
            }
        });
    }

    private void showDeletedContactError(ChatContact contact) {
        // User type 1 picks the notice by contact type: 6 gives the deleted-customer text, 5 the
        // deleted-guest text and others the deleted-contact text. User type 2 sees the rm text,
        // and other user types keep the text bindContact set.
        int userType = WACApplication.getInstance().getCurrentUser().getUserType();
        if (1 == userType) {
            if (6 == contact.getContactType()) {
                errorMsg.setText(R.string.msg_deleted_customer);
            } else if (5 == contact.getContactType()) {
                errorMsg.setText(R.string.msg_deleted_guest);
            } else {
                errorMsg.setText(R.string.msg_deleted_contact);
            }
        }
        else if (2 == userType) {
            errorMsg.setText(R.string.msg_deleted_rm);
        }
    }

    private void setContactStatus(String status) {
        // The text is updated whenever a status arrives, but the line shows only for a non-blank
        // status of an active one-to-one contact.
        if (status != null) {
            singleChatHeaderContactStatusNameTV.setText(status.trim());
        }
        if (!ValidationUtils.isBlank(status) && isContactActive()) {
            singleChatHeaderContactStatusNameTV.setVisibility(View.VISIBLE);
        } else {
            singleChatHeaderContactStatusNameTV.setVisibility(View.GONE);
        }
    }

    private void appendMessage(ForwardMessage forwardMessage) {
        // The list gets a new object built from the text, ids, timestamps, parent and sync status,
        // with read status 2 and direction 1.
        ForwardMessage chatMessageObject = new ForwardMessage();
        chatMessageObject.setCreatedOn("");
        chatMessageObject.setText(forwardMessage.getText());
        chatMessageObject.setSenderId(WACApplication.getInstance().getCurrentUser().getUserId());
        chatMessageObject.setReceiverId(contactId);
        chatMessageObject.setReadStatus(2);
        chatMessageObject.setDirection(1);
        chatMessageObject.setLocalTimestamp(forwardMessage.getLocalTimestamp());
        chatMessageObject.setParentId(forwardMessage.getParentId());
        chatMessageObject.setParentMessage(forwardMessage.getParentMessage());
        chatMessageObject.setCreatedOn(forwardMessage.getCreatedOn());
        chatMessageObject.setMessageId(forwardMessage.getMessageId());
        chatMessageObject.setSyncStatus(forwardMessage.getSyncStatus());

        adapter.messages.add(chatMessageObject);
    }

    @Subscribe
    public void openChatScreen(OpenChatEvent event) {
        // Ignored while finishing or when no contact is given.
        if (isFinishing()) {
            return;
        } else if (event == null || event.getContact() == null) {
            return;
        }

        openChatWithContact(event.getContact());
    }

    private void openChatWithContact(ChatContact contact) {
        // The result carries the chosen contact before the new chat starts, and single-top sends
        // it to onNewIntent when this screen is on top.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("KEY_CONTACT", contact);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("KEY_CONTACT", contact);
        setResult(RESULT_OK, returnIntent);
        startActivity(intent);
    }

    @Subscribe
    public void iqMessageReceived(IqEvent iqEvent) {
        // UpdateChatStatusReadV2 refreshes the unread count, by IQ when connected or by
        // UnreadCountTask otherwise. GetUserInfo replies fill the contact's location, presence and
        // status and redraw the header. GetUnreadMsgCount replies refresh the count.
        Logger.debug(TAG, "IQ CALLED ..................................................");
        final IqRequest iqRequest = iqEvent.getIq();
        if (isFinishing()) {
            return;
        }
        if ("UpdateChatStatusReadV2".equalsIgnoreCase(iqRequest.getAction())) {
            if (socketConnection.isConnected()) {
                sendIqRequest("GetUnreadMsgCount", null);
            } else {
                UnreadCountTask unreadCountTask = new UnreadCountTask(new UnreadCountTask.UnreadCountListener() {
                    @Override
                    public void onCountLoaded(Integer unreadCount) {
                        new UnreadCountRefresher().refresh();
                    }

                    @Override
                    public void onCountFailed() {

                    }
                });
                unreadCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if ("GetUserInfo".equalsIgnoreCase(iqRequest.getAction())) {
            // The "user-info" object is parsed on the event's thread, where the contact fields are
            // also set, and the views are updated on the UI thread. A presence of 0 there hides
            // the typing prompt.
            JSONObject child = iqRequest.getData().optJSONObject("user-info");
            final ChatContact userInfo = contactParser.parseContact(child.toString());
            if (userInfo != null) {
                contact.setLocation(userInfo.getLocation());
                contact.setPresence(userInfo.getPresence());
                contact.setStatus(userInfo.getStatus());
                contact.setHasLocation(userInfo.getLocation() != null);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (userInfo != null) {
                        setContactStatus(userInfo.getStatus());
                        if (isContactTyping) {
                            app.typingContacts.add(contactId);
                            contactTypingPromptTV.setVisibility(View.VISIBLE);
                            singleChatHeaderContactStatusNameTV.setVisibility(View.GONE);
                        } else {
                            contactTypingPromptTV.setVisibility(View.GONE);
                            setContactStatus(userInfo.getStatus());
                        }
                    }
                    updateLastLocation();
                    app.typingContacts.remove(contactId);

                    if (!selectionActive) {
                        updatePresenceIcon();
                    }

                    if (userInfo != null && userInfo.getPresence() == 0) {
                        contactTypingPromptTV.setVisibility(View.GONE);
                        setContactStatus(userInfo.getStatus());
                    }
                }
            });
        } else if ("GetUnreadMsgCount".equalsIgnoreCase(iqRequest.getAction())) {
            new UnreadCountRefresher().refresh();
        }

    }
}
