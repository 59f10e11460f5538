/*
 * Builds the app-wide objects once and shares them: the chat store, the socket that writes into
 * it, the job queue, the contact parser, the contacts change listener and the attachment helper.
 * Screens and adapters call an inject overload, which passes the needed members in through an
 * accessor class, so every caller gets the same instances. One chat-list listener can be
 * registered at a time. notifyState, refreshMessage and notifyEvent forward to it when one is set
 * and do nothing otherwise.
 */
package com.drateno.chat.core;

import com.drateno.chat.adapters.ChatContactsAdapter;
import com.drateno.chat.adapters.ChatContactsAdapterAccessor;
import com.drateno.chat.adapters.ContactsAdapter;
import com.drateno.chat.adapters.ContactsAdapterAccessor;
import com.drateno.chat.data.manager.AdapterComponent;
import com.drateno.chat.core.attachment.AttachmentHelper;
import com.drateno.chat.core.model.ChatEvent;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.ContactsChangeListener;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.releaseinfo.OtherDetailsFragment;
import com.drateno.chat.releaseinfo.OtherDetailsFragmentAccessor;
import com.drateno.chat.storage.PreferenceStore;
import com.drateno.chat.ui.activity.ChatActivity;
import com.drateno.chat.ui.activity.ChatActivityAccessor;
import com.drateno.chat.ui.fragments.SettingsFragment;
import com.drateno.chat.ui.fragments.SettingsFragmentAccessor;

/**
 * Holds the app's single instances and hands them to the screens that ask for them.
 */
public class AppComponent {

    /**
     * The home screen's chat list: told what a chat screen saw. Calls come from the main thread
     * (notifyState) and from the socket's thread (refreshMessage, notifyEvent).
     */
    public interface ChatListListener {
        void notifyState(int state);

        void refreshMessage(ForwardMessage message, boolean refresh);

        void notifyEvent(ChatEvent event);
    }

    private final PreferenceStore preferenceStore;
    private final ChatDao chatDao;
    private final SocketConnection socketConnection;
    private final JobQueue jobQueue;
    private final ContactParser contactParser;
    private final ContactsChangeListener contactsChangeListener;
    private final AttachmentHelper attachmentHelper;
    /**
     * Volatile because it is set from the main thread and read from the socket's thread; each
     * reader copies it once, so a concurrent unregister cannot turn it null between the check and
     * the call.
     */
    private volatile ChatListListener chatListListener;

    /**
     * Built once by WACApplication.onCreate, after its instance is set.
     */
    public AppComponent(PreferenceStore preferenceStore) {
        this.preferenceStore = preferenceStore;
        WACApplication application = WACApplication.getInstance();
        // Created before the socket, which is given this store to save incoming messages into.
        chatDao = new ChatDao(application);
        socketConnection = new SocketConnection(chatDao);
        jobQueue = new JobQueue(application);
        contactParser = new ContactParser();
        contactsChangeListener = new ContactsChangeListener();
        attachmentHelper = new AttachmentHelper();
    }

    public PreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public SocketConnection getSocketConnection() {
        return socketConnection;
    }

    public ContactsChangeListener getContactsChangeListener() {
        return contactsChangeListener;
    }

    /**
     * The chat list registers itself here; null unregisters.
     */
    public void inject(ChatContactsAdapter adapter, AdapterComponent onDataChangeListener) {
        // Gives the chat list adapter its data-change listener; nothing about the adapter is kept
        // in this class.
        ChatContactsAdapterAccessor.setListener(adapter, onDataChangeListener);
    }

    /**
     * Replaces any earlier listener; passing null leaves the three forwarding methods silent.
     */
    public void setChatListListener(ChatListListener listener) {
        chatListListener = listener;
    }

    public void notifyState(int state) {
        // Calls made while no listener is registered are dropped, not queued for the next
        // listener.
        ChatListListener listener = chatListListener;
        if (listener != null) {
            listener.notifyState(state);
        }
    }

    public void refreshMessage(ForwardMessage message, boolean refresh) {
        ChatListListener listener = chatListListener;
        if (listener != null) {
            listener.refreshMessage(message, refresh);
        }
    }

    public void notifyEvent(ChatEvent event) {
        ChatListListener listener = chatListListener;
        if (listener != null) {
            listener.notifyEvent(event);
        }
    }

    public void inject(ChatActivity activity) {
        // The chat screen gets the shared job queue, socket, this component, contacts listener,
        // parser, attachment helper and store in one call, so what it saves and what the socket
        // stores go through the same ChatDao.
        ChatActivityAccessor.setMembers(activity, jobQueue, socketConnection, this, contactsChangeListener, contactParser,
                attachmentHelper, chatDao);
    }

    public void inject(ContactsAdapter adapter) {
        ContactsAdapterAccessor.setChangeListener(adapter, contactsChangeListener);
    }

    public void inject(OtherDetailsFragment fragment) {
        OtherDetailsFragmentAccessor.setPreferences(fragment, preferenceStore);
    }

    public void inject(SettingsFragment fragment) {
        SettingsFragmentAccessor.setPreferences(fragment, preferenceStore);
    }
}
