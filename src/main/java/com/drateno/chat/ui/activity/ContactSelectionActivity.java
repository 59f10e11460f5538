/*
 * Forwards messages to contacts chosen on this screen. onCreate gathers the ForwardMessages from
 * the two parcelable lists in the intent bundle, shows the users from LoadUsersTask in
 * ContactsAdapter and wires the send button to forward. forward maps the adapter's selected keys
 * back to contacts and saves one copy of every message per contact through ChatDao with fresh
 * timestamps. It then starts SendMsgToServerService and returns RESULT_OK before finishing.
 */
package com.drateno.chat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.adapters.ContactsAdapter;
import com.drateno.chat.core.ChatDao;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.service.SendMsgToServerService;
import com.drateno.chat.tasks.contact.LoadUsersTask;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the messages and attachments ChatActivity passes in KEY_FORWARD_MESSAGE_BUNDLE to the
 * chats and users selected here; the result's "contact_id" is id * 10 + chat type of the first
 * selected chat.
 */
public class ContactSelectionActivity extends BaseActivity implements LoadUsersTask.UsersListener {

    private ContactsAdapter adapter;
    /**
     * Messages come first, then attachments, in bundle order; forward keeps that order when it
     * gives the copies increasing timestamps.
     */
    private final List<ForwardMessage> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        findViewById(R.id.contactsBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.contactsTitleTV)).setText(R.string.title_forward_to);
        TextView sendBT = findViewById(R.id.contactsActionBT);
        sendBT.setText(R.string.action_send);
        sendBT.setVisibility(View.VISIBLE);
        sendBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward();
            }
        });
        Bundle bundle = getIntent().getBundleExtra("KEY_FORWARD_MESSAGE_BUNDLE");
        // Without the bundle the list stays empty. forward then saves nothing but still starts the
        // service and returns a result once a contact is selected.
        if (bundle != null) {
            addAll(bundle.<ForwardMessage>getParcelableArrayList("KEY_FORWARD_MESSAGE_LIST"));
            addAll(bundle.<ForwardMessage>getParcelableArrayList("KEY_FORWARD_ATTACHMENT_LIST"));
        }
        RecyclerView list = findViewById(R.id.contactsRV);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactsAdapter(this);
        list.setAdapter(adapter);
        new LoadUsersTask(this, true).execute();
    }

    /**
     * Skips a missing list, so either key may be absent from the bundle.
     */
    private void addAll(List<ForwardMessage> list) {
        if (list != null) {
            messages.addAll(list);
        }
    }

    /**
     * Stores a copy of each message for each selected chat, as sent by the user and waiting for
     * upload, and starts the upload.
     */
    private void forward() {
        List<ChatContact> targets = new ArrayList<>();
        // Each selected key is compared with every loaded contact and the first match is taken; a
        // key that matches no loaded contact is dropped.
        for (Integer key : adapter.getSelectedIds()) {
            for (ChatContact contact : adapter.getContacts()) {
                // The key ContactsAdapter gives a row here: the id followed by the contact type.
                if (key.equals(Integer.valueOf(String.valueOf(contact.getId()) + String.valueOf(contact.getContactType())))) {
                    targets.add(contact);
                    break;
                }
            }
        }
        // Reached when nothing is selected or no selected key matched; the screen stays open with
        // a prompt.
        if (targets.isEmpty()) {
            MessageUtils.showToast(this, R.string.msg_select_contact);
            return;
        }
        ChatDao chatDao = WACApplication.getInstance().getAppComponent().getChatDao();
        int userId = WACApplication.getInstance().getCurrentUser().getUserId();
        // Each copy gets its own local timestamp, which the upload answer is matched by.
        long timestamp = System.currentTimeMillis();
        for (ChatContact target : targets) {
            for (ForwardMessage message : messages) {
                ForwardMessage copy;
                try {
                    // A message that cannot be cloned is skipped for this target, and the
                    // timestamp does not advance for it.
                    copy = message.clone();
                } catch (CloneNotSupportedException e) {
                    continue;
                }
                // Every field below is overwritten, so none of the original's addressing, reply
                // link or read state carries over to the copy.
                copy.setReceiverId((int) target.getContactId());
                copy.setChatType(target.getChatType());
                copy.setSenderId(userId);
                copy.setDirection(1);
                copy.setParentId(0);
                copy.setParentMessage(null);
                copy.setReadStatus(0);
                copy.setReadDate(0);
                copy.setLocalTimestamp(timestamp);
                // The same timestamp also serves as the message id and, as a decimal string, as
                // createdOn.
                copy.setMessageId(timestamp);
                copy.setCreatedOn(Long.toString(timestamp));
                copy.setSyncStatus((byte) 1);
                chatDao.saveMessage((int) target.getContactId(), 2, 1, copy);
                timestamp++;
            }
        }
        // Started once, after every copy has been saved.
        startService(new Intent(this, SendMsgToServerService.class));
        ChatContact first = targets.get(0);
        // Contact 57 with chat type 2 gives 572; dividing by 10 and taking the remainder recovers
        // both while the chat type is below 10.
        setResult(RESULT_OK, new Intent().putExtra("contact_id", (int) first.getContactId() * 10 + first.getChatType()));
        finish();
    }

    @Override
    public void onUsersLoaded(List<ChatContact> contacts) {
        adapter.addContacts(contacts);
    }

    @Override
    public void onUsersFailed(ApiError error) {
        // A null error is shown as code 0.
        MessageUtils.showToast(this, MessageUtils.getErrorMessage("group", error != null ? error.getCode() : 0));
    }
}
