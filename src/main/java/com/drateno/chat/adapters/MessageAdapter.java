/*
 * Holds a flat list of entries sorted by createdOn; a message with several attachments becomes
 * several entries, each a clone with one attachment. History pages come in through addMessages,
 * which splits them and drops duplicates by message id and attachment id. updateAcknowledgement
 * later gives own entries their server id. toggleSelection changes the three selection lists
 * together, and they drive row highlighting; every change is reported to the activity through
 * showContactHeader or clearSelection. readOnly is read only by the long-press handler.
 */
package com.drateno.chat.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.core.model.Attachment;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.ui.activity.ChatActivity;
import com.drateno.chat.utils.KeyboardUtils;
import com.drateno.chat.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The messages of the chat screen, oldest first: own messages (direction 1) on the right, received
 * ones on the left, one entry per attachment. A long press starts selecting; while selecting, a
 * tap adds or removes an entry, otherwise a tap on an attachment opens it. The selection is kept
 * in the public lists, which ChatActivity reads and clears.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * View types returned by getItemViewType; they choose between the sent and the received row
     * layouts.
     */
    private static final int TYPE_SENT = 1;
    private static final int TYPE_RECEIVED = 2;

    /**
     * Compares createdOn parsed as a decimal long, so every entry needs a numeric createdOn; a
     * non-numeric one makes the sort and getOldestMessage throw NumberFormatException. Equal
     * values compare as equal, and Collections.sort is stable, so tied entries keep their existing
     * order.
     */
    private static final Comparator<ForwardMessage> BY_CREATED_ON = new Comparator<ForwardMessage>() {
        @Override
        public int compare(ForwardMessage first, ForwardMessage second) {
            return Long.compare(Long.parseLong(first.getCreatedOn()), Long.parseLong(second.getCreatedOn()));
        }
    };

    public List<ForwardMessage> messages = new ArrayList<>();

    /* Selected entries without an attachment. */
    public ArrayList<ForwardMessage> selectedMessages = new ArrayList<>();

    /* Selected entries with an attachment. */
    public ArrayList<ForwardMessage> selectedAttachments = new ArrayList<>();

    /* Every selected entry, in the order of selection. */
    public List<ForwardMessage> selectedItems = new ArrayList<>();

    /**
     * Set true by the first selection in toggleSelection; while it is true, taps toggle entries
     * instead of opening attachments. This class never sets it back to false.
     */
    public boolean selectionMode;

    private final ChatActivity activity;
    /**
     * Set once by markReadOnly and never cleared here.
     */
    private boolean readOnly;

    public MessageAdapter(ChatActivity activity, int contactId, int chatType) {
        this.activity = activity;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean hasSelection() {
        return !selectedItems.isEmpty();
    }

    /**
     * The selected entry when exactly one is selected, else null.
     */
    public ForwardMessage getSelectedMessage() {
        // Two or more selected entries give null, just as none does.
        return selectedItems.size() == 1 ? selectedItems.get(0) : null;
    }

    /**
     * Ends any selection; nothing can be selected from now on.
     */
    public void markReadOnly() {
        readOnly = true;
        // Asks the activity to clear only when there is something to clear; the redraw that
        // follows removes any highlight left on the rows.
        if (selectionMode || hasSelection()) {
            activity.clearSelection();
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Empties the list without a redraw, so rows on screen stay stale until refresh or addMessages
     * redraws them.
     */
    public void clearMessages() {
        messages.clear();
    }

    /**
     * The entry with the smallest createdOn, or null when there is none.
     */
    public ForwardMessage getOldestMessage() {
        // Scans every entry instead of taking the first one, so the result does not depend on the
        // list being sorted; on ties the earlier entry wins, because only a strictly smaller value
        // replaces it.
        ForwardMessage oldest = null;
        for (ForwardMessage message : messages) {
            if (oldest == null || BY_CREATED_ON.compare(message, oldest) < 0) {
                oldest = message;
            }
        }
        return oldest;
    }

    /**
     * Adds a page of history, splitting messages with several attachments into one entry each and
     * skipping entries already shown; the list stays in createdOn order, so an older page goes
     * before the entries there.
     */
    public void addMessages(List<ForwardMessage> page) {
        for (ForwardMessage message : page) {
            // Each entry is checked against the list as it grows, so duplicates within the same
            // page are skipped too; for example, a message with attachments A and B, where A is
            // already shown, adds only the B entry.
            for (ForwardMessage entry : perAttachment(message)) {
                if (!isShown(entry)) {
                    messages.add(entry);
                }
            }
        }
        // Sorting the whole list after adding puts an older page before the current entries and a
        // newer one after them; each page costs a full sort and a full redraw.
        Collections.sort(messages, BY_CREATED_ON);
        notifyDataSetChanged();
    }

    /**
     * The server stored an own message: its entries take the server id. May be called on any
     * thread; the change is made on the main thread.
     */
    public void updateAcknowledgement(final long localTimestamp, final long messageId) {
        // Posting to the UI thread makes the list change and notifyItemChanged run on the thread
        // RecyclerView draws from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messages == null) {
                    return;
                }
                for (int i = 0; i < messages.size(); i++) {
                    ForwardMessage message = messages.get(i);
                    // Only own entries match; a message split into several entries gives every
                    // copy the same local timestamp, so each copy gets the id and each row is
                    // redrawn.
                    if (message.getDirection() == 1 && message.getLocalTimestamp() == localTimestamp) {
                        message.setMessageId(messageId);
                        message.setSyncStatus((byte) 0);
                        notifyItemChanged(i);
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getDirection() == 1 ? TYPE_SENT : TYPE_RECEIVED;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SENT ? R.layout.row_message_sent : R.layout.row_message_received;
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final ForwardMessage message = messages.get(position);
        final Attachment attachment = getAttachment(message);
        // Uses contains, so ForwardMessage equality decides which rows look selected.
        holder.itemView.setBackgroundResource(selectedItems.contains(message) ? R.color.chat_bubble_selected
                : android.R.color.transparent);

        // Received group messages name their sender.
        if (message.getDirection() != 1 && message.getChatType() == 1 && !ValidationUtils.isNullOrEmpty(message.getSenderName())) {
            holder.senderTV.setText(message.getSenderName());
            holder.senderTV.setTextColor(KeyboardUtils.getSenderColor(message.getSenderId(), 0));
            holder.senderTV.setVisibility(View.VISIBLE);
        } else {
            holder.senderTV.setVisibility(View.GONE);
        }

        ForwardMessage parent = getParent(message);
        if (parent != null) {
            // The quoted sender reads as the title_you string when the current user sent the
            // parent, else as the parent's sender name.
            holder.replySenderTV.setText(parent.getSenderId() == WACApplication.getInstance().getCurrentUser().getUserId()
                    ? activity.getString(R.string.title_you) : parent.getSenderName());
            Attachment parentAttachment = getAttachment(parent);
            // A parent with no text but an attachment is quoted by its file name; otherwise its
            // text is shown.
            holder.replyTextTV.setText(ValidationUtils.isNullOrEmpty(parent.getText()) && parentAttachment != null
                    ? parentAttachment.getFileName() : parent.getText());
            holder.replyLL.setVisibility(View.VISIBLE);
        } else {
            holder.replyLL.setVisibility(View.GONE);
        }

        if (attachment != null) {
            holder.attachmentIV.setImageDrawable(KeyboardUtils.getAttachmentIcon(activity, attachment.getFileType()));
            // With a size the label reads name (size), for example report.pdf (2 MB); without one
            // it is just the name.
            holder.attachmentNameTV.setText(attachment.getFileSize() != null
                    ? attachment.getFileName() + " (" + attachment.getFileSize() + ")" : attachment.getFileName());
            holder.attachmentLL.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentLL.setVisibility(View.GONE);
        }

        if (ValidationUtils.isNullOrEmpty(message.getText())) {
            holder.textTV.setVisibility(View.GONE);
        } else {
            holder.textTV.setText(message.getText());
            holder.textTV.setVisibility(View.VISIBLE);
        }
        // Formats createdOn as a 12-hour time with AM or PM; a null result shows an empty time.
        String time = ValidationUtils.formatDate(Long.parseLong(message.getCreatedOn()), "hh:mm a");
        holder.timeTV.setText(time != null ? time : "");

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unhandled, so in read-only mode a long
                // press selects nothing.
                if (readOnly) {
                    return false;
                }
                toggleSelection(message);
                return true;
            }
        };
        holder.itemView.setOnLongClickListener(longClickListener);
        // The attachment block has its own click listener and so takes touches itself; it needs
        // the same long-press listener to start selecting.
        holder.attachmentLL.setOnLongClickListener(longClickListener);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside selection mode, a tap on the row body does nothing.
                if (selectionMode) {
                    toggleSelection(message);
                }
            }
        });
        holder.attachmentLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    toggleSelection(message);
                } else {
                    // Opening is left to the activity, which receives the entry's sync status
                    // along with the attachment.
                    activity.openAttachment(attachment, message.getSyncStatus());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Adds the entry to the selection or removes it. The screen shows the count; reply needs a
     * single entry, and the read report a single own one. An empty selection ends selecting.
     */
    private void toggleSelection(ForwardMessage message) {
        // The entry goes to selectedAttachments or selectedMessages depending on whether it has an
        // attachment, and always to selectedItems as well, so the two kind lists together hold the
        // same entries as selectedItems.
        List<ForwardMessage> kind = getAttachment(message) != null ? selectedAttachments : selectedMessages;
        if (selectedItems.remove(message)) {
            kind.remove(message);
        } else {
            selectedItems.add(message);
            kind.add(message);
        }
        // Removing the last entry hands over to the activity's clearSelection; otherwise the
        // header gets the count, whether exactly one entry is selected, and whether that one is an
        // own message.
        if (selectedItems.isEmpty()) {
            activity.clearSelection();
        } else {
            selectionMode = true;
            ForwardMessage single = getSelectedMessage();
            activity.showContactHeader(selectedItems.size(), single != null, single != null && single.getDirection() == 1);
        }
        // A full redraw, because the highlight of any row may have changed.
        notifyDataSetChanged();
    }

    /**
     * The message this one replies to: the one it carries, else the shown entry with its parent id.
     */
    private ForwardMessage getParent(ForwardMessage message) {
        // A carried parent is returned as it is; a parent id of zero or less also returns the
        // carried value, which is then null.
        if (message.getParentMessage() != null || message.getParentId() <= 0) {
            return message.getParentMessage();
        }
        // Only loaded entries are searched, so a parent outside the loaded history gives null and
        // the reply block stays hidden; among split entries the first match is used.
        for (ForwardMessage entry : messages) {
            if (entry.getMessageId() == message.getParentId()) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Two entries match when their message ids are equal and either neither has an attachment or
     * both have one with the same attachment id.
     */
    private boolean isShown(ForwardMessage entry) {
        Attachment attachment = getAttachment(entry);
        for (ForwardMessage message : messages) {
            Attachment shown = getAttachment(message);
            if (message.getMessageId() == entry.getMessageId() && (attachment == null ? shown == null
                    : shown != null && shown.getAttachmentId() == attachment.getAttachmentId())) {
                return true;
            }
        }
        return false;
    }

    private static Attachment getAttachment(ForwardMessage message) {
        List<Attachment> attachments = message.getAttachments();
        // A null list and an empty list both mean no attachment; otherwise only the first
        // attachment counts.
        return attachments != null && !attachments.isEmpty() ? attachments.get(0) : null;
    }

    /**
     * The message as list entries: itself, or a copy per attachment when it has several.
     */
    private static List<ForwardMessage> perAttachment(ForwardMessage message) {
        List<ForwardMessage> entries = new ArrayList<>();
        // Zero or one attachment keeps the message itself, not a copy.
        if (message.getAttachments() == null || message.getAttachments().size() < 2) {
            entries.add(message);
            return entries;
        }
        for (Attachment attachment : message.getAttachments()) {
            try {
                // Each copy takes the message's other fields through clone and gets a fresh
                // one-element attachment list.
                ForwardMessage entry = message.clone();
                List<Attachment> single = new ArrayList<>();
                single.add(attachment);
                entry.setAttachments(single);
                entries.add(entry);
            } catch (CloneNotSupportedException e) {
                // Rethrown unchecked, which ends addMessages before it sorts and redraws.
                throw new IllegalStateException(e);
            }
        }
        return entries;
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView senderTV;
        final View replyLL;
        final TextView replySenderTV;
        final TextView replyTextTV;
        final View attachmentLL;
        final ImageView attachmentIV;
        final TextView attachmentNameTV;
        final TextView textTV;
        final TextView timeTV;

        MessageViewHolder(View view) {
            super(view);
            senderTV = view.findViewById(R.id.messageSenderTV);
            replyLL = view.findViewById(R.id.messageReplyLL);
            replySenderTV = view.findViewById(R.id.messageReplySenderTV);
            replyTextTV = view.findViewById(R.id.messageReplyTextTV);
            attachmentLL = view.findViewById(R.id.messageAttachmentLL);
            attachmentIV = view.findViewById(R.id.messageAttachmentIV);
            attachmentNameTV = view.findViewById(R.id.messageAttachmentNameTV);
            textTV = view.findViewById(R.id.messageTextTV);
            timeTV = view.findViewById(R.id.messageTimeTV);
        }
    }
}
