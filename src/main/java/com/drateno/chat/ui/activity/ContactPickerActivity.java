/*
 * Lists users in a RecyclerView through ContactsAdapter, filled by a LoadUsersTask started in
 * onCreate. Tapping a contact opens ChatActivity with it in KEY_CONTACT and finishes the picker. A
 * load failure only shows a toast, and the list stays as it was.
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
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.tasks.contact.LoadUsersTask;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.common.BaseActivity;

import java.util.List;

/**
 * Picks a user of the organisation for a new chat and opens the chat with that user.
 */
public class ContactPickerActivity extends BaseActivity implements LoadUsersTask.UsersListener {

    private ContactsAdapter adapter;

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
        ((TextView) findViewById(R.id.contactsTitleTV)).setText(R.string.title_new_chat);
        RecyclerView list = findViewById(R.id.contactsRV);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactsAdapter(this);
        list.setAdapter(adapter);
        // Started after the adapter is attached, so the loaded users have a list to go into.
        new LoadUsersTask(this, false).execute();
    }

    /**
     * Called by ContactsAdapter when a row is tapped.
     */
    public void onContactSelected(ChatContact contact) {
        startActivity(new Intent(this, ChatActivity.class).putExtra("KEY_CONTACT", contact));
        // Finishing takes the picker off the back stack, so going back from the chat does not
        // return here.
        finish();
    }

    @Override
    public void onUsersLoaded(List<ChatContact> contacts) {
        adapter.addContacts(contacts);
    }

    @Override
    public void onUsersFailed(ApiError error) {
        // A null error is shown as code 0; the text comes from MessageUtils' "group" messages.
        MessageUtils.showToast(this, MessageUtils.getErrorMessage("group", error != null ? error.getCode() : 0));
    }
}
