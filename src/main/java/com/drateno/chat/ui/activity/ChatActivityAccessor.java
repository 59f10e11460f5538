/*
 * Lets code outside this package fill ChatActivity's dependency fields, which are package-private
 * and so assignable only from inside com.drateno.chat.ui.activity.
 */
package com.drateno.chat.ui.activity;

import com.drateno.chat.core.AppComponent;
import com.drateno.chat.core.ChatDao;
import com.drateno.chat.core.ContactParser;
import com.drateno.chat.core.JobQueue;
import com.drateno.chat.core.SocketConnection;
import com.drateno.chat.core.attachment.AttachmentHelper;
import com.drateno.chat.data.ContactsChangeListener;

public final class ChatActivityAccessor {
    /**
     * Assigns the app's single instances directly to the activity's package-private fields.
     */
    public static void setMembers(ChatActivity activity, JobQueue jobQueue, SocketConnection socketConnection,
                                  AppComponent appComponent, ContactsChangeListener contactsChangeListener,
                                  ContactParser contactParser, AttachmentHelper attachmentHelper, ChatDao chatDao) {
        // Each argument is assigned as given with no null check, so a null argument leaves that
        // field null. Nothing here calls into the activity, so this can run before the activity
        // first uses the fields.
        activity.jobQueue = jobQueue;
        activity.socketConnection = socketConnection;
        activity.appComponent = appComponent;
        activity.contactsChangeListener = contactsChangeListener;
        activity.contactParser = contactParser;
        activity.attachmentHelper = attachmentHelper;
        activity.chatDao = chatDao;
    }
}
