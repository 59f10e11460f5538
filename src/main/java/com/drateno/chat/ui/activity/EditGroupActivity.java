/*
 * Loads a group's members, and for admins the rest of the organisation's users, into one
 * ContactsAdapter, then sends the chosen members and admins to the server. Calls run in a chain.
 * onCreate starts GroupMembersTask; onMembersLoaded marks the ids and, in edit mode only, starts
 * LoadUsersTask; onUsersLoaded then appends the non-members. The adapter's selected and existing
 * id collections are the shared state: filled here from the members, changed by taps in the list,
 * and copied into UpdateGroupTask on save.
 */
package com.drateno.chat.ui.activity;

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
import com.drateno.chat.tasks.group.GroupMembersTask;
import com.drateno.chat.tasks.group.UpdateGroupTask;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's participants. Admins (edit mode) also see the organisation's other users: a tap adds or
 * removes a member, a long press makes an admin, and save stores it; the creator stays. Others
 * see the participants read-only.
 */
public class EditGroupActivity extends BaseActivity implements GroupMembersTask.GroupMembersListener,
        LoadUsersTask.UsersListener, UpdateGroupTask.UpdateGroupListener {

    private ContactsAdapter adapter;
    private int groupId;
    private boolean editMode;
    private int creatorId;
    private int groupType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Missing extras fall back to 0 for the ids, false for the admin flag and 1 for the group
        // type.
        groupId = getIntent().getIntExtra("group_id", 0);
        editMode = getIntent().getBooleanExtra("KEY_IS_GROUP_ADMIN", false);
        creatorId = getIntent().getIntExtra("KEY_GROUP_CREATOR_ID", 0);
        groupType = getIntent().getIntExtra("KEY_GROUP_TYPE", 1);
        findViewById(R.id.contactsBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.contactsTitleTV)).setText(editMode ? R.string.title_edit_group : R.string.title_participants);
        // The save button is set up only in edit mode, so read-only viewers have no way to start
        // UpdateGroupTask.
        if (editMode) {
            TextView hintTV = findViewById(R.id.contactsHintTV);
            hintTV.setText(R.string.hint_select_members);
            hintTV.setVisibility(View.VISIBLE);
            TextView saveBT = findViewById(R.id.contactsActionBT);
            saveBT.setText(R.string.action_save);
            saveBT.setVisibility(View.VISIBLE);
            saveBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two id collections are copied so that taps after pressing save do not
                    // change the request.
                    new UpdateGroupTask(EditGroupActivity.this, groupId, new ArrayList<>(adapter.getSelectedIds()),
                            new ArrayList<>(adapter.getExistingIds())).execute();
                }
            });
        }
        RecyclerView list = findViewById(R.id.contactsRV);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactsAdapter(this);
        list.setAdapter(adapter);
        new GroupMembersTask(this, groupId).execute();
    }

    /**
     * True for admins, who may change the members.
     */
    public boolean isEditMode() {
        return editMode;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public int getGroupType() {
        return groupType;
    }

    @Override
    public void onMembersLoaded(List<ChatContact> members) {
        // In edit mode every current member starts selected, so saving without any taps keeps the
        // membership. Members whose admin status is 1 go into the existing ids in either mode.
        for (ChatContact member : members) {
            if (editMode) {
                adapter.getSelectedIds().add((int) member.getId());
            }
            if (member.getAdminStatus() == 1) {
                adapter.getExistingIds().add((int) member.getId());
            }
        }
        // The ids are marked before the rows are added, so the adapter already holds them when it
        // receives the members.
        adapter.addContacts(members);
        if (editMode) {
            // Users are requested only after the members are listed, and onUsersLoaded relies on
            // that to tell members apart.
            new LoadUsersTask(this, false).execute();
        }
    }

    @Override
    public void onMembersFailed(ApiError error) {
        MessageUtils.showToast(this, MessageUtils.getErrorMessage("group", error != null ? error.getCode() : 0));
    }

    /**
     * The users who are not members yet, listed unselected after the members.
     */
    @Override
    public void onUsersLoaded(List<ChatContact> contacts) {
        // Compares each user with every listed row by id, so the cost is users times rows. For
        // example, 50 users against 10 members is up to 500 checks, and users already listed are
        // dropped rather than shown twice.
        List<ChatContact> others = new ArrayList<>();
        for (ChatContact user : contacts) {
            boolean member = false;
            for (ChatContact listed : adapter.getContacts()) {
                if (listed.getId() == user.getId()) {
                    member = true;
                    break;
                }
            }
            if (!member) {
                others.add(user);
            }
        }
        adapter.addContacts(others);
    }

    @Override
    public void onUsersFailed(ApiError error) {
        MessageUtils.showToast(this, MessageUtils.getErrorMessage("group", error != null ? error.getCode() : 0));
    }

    @Override
    public void onGroupUpdated() {
        // RESULT_OK tells the screen that started this one that the group changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUpdateGroupFailed(ApiError error) {
        MessageUtils.showToast(this, MessageUtils.getErrorMessage("group", error != null ? error.getCode() : 0));
    }
}
