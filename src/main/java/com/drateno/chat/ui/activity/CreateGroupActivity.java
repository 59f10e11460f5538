/*
 * Builds a new group from a name and chosen users. onCreate reuses the contacts layout, reveals
 * its name field, hint and action button, and starts LoadUsersTask, whose onUsersLoaded fills
 * ContactsAdapter. The adapter keeps the selected and admin ids as the user taps. createGroup
 * checks them and hands copies to CreateGroupTask, whose callbacks either open the new group's
 * chat or show a toast.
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
import com.drateno.chat.tasks.group.CreateGroupTask;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a group: a name and members from the organisation's users (a tap selects, a long press
 * makes an admin); then opens the group's chat.
 */
public class CreateGroupActivity extends BaseActivity implements LoadUsersTask.UsersListener,
        CreateGroupTask.CreateGroupListener {

    private ContactsAdapter adapter;
    private TextView nameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_contacts is also used by EditGroupActivity, so the views this screen needs are
        // switched to visible below.
        setContentView(R.layout.activity_contacts);
        findViewById(R.id.contactsBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.contactsTitleTV)).setText(R.string.title_new_group);
        nameET = findViewById(R.id.contactsGroupNameET);
        nameET.setVisibility(View.VISIBLE);
        TextView hintTV = findViewById(R.id.contactsHintTV);
        hintTV.setText(R.string.hint_select_members);
        hintTV.setVisibility(View.VISIBLE);
        TextView createBT = findViewById(R.id.contactsActionBT);
        createBT.setText(R.string.action_create);
        createBT.setVisibility(View.VISIBLE);
        createBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
        RecyclerView list = findViewById(R.id.contactsRV);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactsAdapter(this);
        list.setAdapter(adapter);
        // The list starts empty; rows appear only when onUsersLoaded passes the users to the
        // adapter.
        new LoadUsersTask(this, false).execute();
    }

    /**
     * Checks run in order, name first and then members. Each failure shows one toast and sends
     * nothing; a name of only spaces counts as empty after the trim.
     */
    private void createGroup() {
        String name = nameET.getText().toString().trim();
        if (name.isEmpty()) {
            MessageUtils.showToast(this, R.string.msg_group_name_empty);
            return;
        }
        if (adapter.getSelectedIds().isEmpty()) {
            MessageUtils.showToast(this, R.string.msg_select_members);
            return;
        }
        // Both id collections are copied so that taps made while the task runs do not change what
        // it sends.
        new CreateGroupTask(this, name, new ArrayList<>(adapter.getSelectedIds()),
                new ArrayList<>(adapter.getExistingIds())).execute();
    }

    @Override
    public void onGroupCreated(ChatContact group) {
        // Finishing after starting the chat means Back from the chat skips this form.
        startActivity(new Intent(this, ChatActivity.class).putExtra("KEY_CONTACT", group));
        finish();
    }

    @Override
    public void onCreateGroupFailed(ApiError error) {
        // A null error becomes code 0 before the message lookup, here and in onUsersFailed.
        MessageUtils.showToast(this, MessageUtils.getErrorMessage("group", error != null ? error.getCode() : 0));
    }

    @Override
    public void onUsersLoaded(List<ChatContact> contacts) {
        adapter.addContacts(contacts);
    }

    @Override
    public void onUsersFailed(ApiError error) {
        MessageUtils.showToast(this, MessageUtils.getErrorMessage("group", error != null ? error.getCode() : 0));
    }
}
