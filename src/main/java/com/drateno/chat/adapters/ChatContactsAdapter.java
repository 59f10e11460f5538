/*
 * Keeps its own copy of the contact list, which setContacts replaces as a whole, and binds each
 * row from that copy. After every replacement it reports the new size to the assigned
 * AdapterComponent. A row click hands the bound ChatContact back through the Listener given at
 * construction.
 */
package com.drateno.chat.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.data.manager.AdapterComponent;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list: a row a contact or group, with its last message and unread count.
 */
public class ChatContactsAdapter extends RecyclerView.Adapter<ChatContactsAdapter.ChatViewHolder> {

    /**
     * Called from a row click on the main thread, with the contact bound to that row when it was
     * last bound.
     */
    public interface Listener {
        void onChatClicked(ChatContact contact);
    }

    /**
     * Package-private so ChatContactsAdapterAccessor can assign it.
     */
    AdapterComponent component;

    private final List<ChatContact> contacts = new ArrayList<>();
    private final Listener listener;

    public ChatContactsAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setContacts(List<ChatContact> list) {
        // Copies the given list instead of keeping it, so later changes to the caller's list reach
        // the rows only through another setContacts call; an empty list clears every row.
        contacts.clear();
        contacts.addAll(list);
        notifyDataSetChanged();
        // Runs after the redraw is requested and receives the new row count, so zero tells the
        // component the list is now empty; component has to be assigned before the first call.
        component.onDataChanged(contacts.size());
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        final ChatContact contact = contacts.get(position);
        holder.initialTV.setText(ValidationUtils.getInitials(contact.getName()));
        holder.nameTV.setText(contact.getName());
        holder.lastMessageTV.setText(contact.getLastMessage());
        holder.unreadTV.setText(String.valueOf(contact.getUnreadCount()));
        // The badge is hidden for a count of zero or less, so the number set just above shows only
        // when something is unread.
        holder.unreadTV.setVisibility(contact.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChatClicked(contact);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        final TextView initialTV;
        final TextView nameTV;
        final TextView lastMessageTV;
        final TextView unreadTV;

        ChatViewHolder(View view) {
            super(view);
            initialTV = view.findViewById(R.id.rowChatInitialTV);
            nameTV = view.findViewById(R.id.rowChatNameTV);
            lastMessageTV = view.findViewById(R.id.rowChatLastMessageTV);
            unreadTV = view.findViewById(R.id.rowChatUnreadTV);
        }
    }
}
