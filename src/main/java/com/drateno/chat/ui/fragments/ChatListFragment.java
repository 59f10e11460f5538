/*
 * onCreateView builds the list, injects the adapter through the AppComponent, and registers this
 * fragment both as the chat-list listener and on the EventBus; onDestroyView undoes both
 * registrations. Every trigger, whether onResume, an EventBus event or an AppComponent callback,
 * funnels into reload, which starts a fresh ChatsTask. That task connects the socket, loads the
 * contacts off the main thread and hands them to the adapter, whose onDataChanged callback toggles
 * the empty-state text. Several reloads can run at once, and the last one to finish sets the list.
 */
package com.drateno.chat.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.digit.ping.R;
import com.drateno.chat.adapters.ChatContactsAdapter;
import com.drateno.chat.core.AppComponent;
import com.drateno.chat.core.event.ChatMessageEvent;
import com.drateno.chat.core.event.EventMessageEvent;
import com.drateno.chat.core.event.RefreshListEvent;
import com.drateno.chat.core.model.ChatEvent;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.manager.AdapterComponent;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.ui.activity.ChatActivity;
import com.drateno.chat.ui.activity.ContactPickerActivity;
import com.drateno.chat.ui.activity.CreateGroupActivity;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * The home screen's chat list: the user's chats from the server; what the open chat screen sees
 * in other chats, and what arrives over the chat socket, reloads it.
 */
public class ChatListFragment extends Fragment implements ChatContactsAdapter.Listener, AdapterComponent,
        AppComponent.ChatListListener {

    /**
     * Created in onCreateView; every ChatsTask result is passed to it.
     */
    private ChatContactsAdapter adapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        emptyView = view.findViewById(R.id.chatListEmptyTV);
        RecyclerView list = view.findViewById(R.id.chatListRV);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ChatContactsAdapter(this);
        AppComponent appComponent = WACApplication.getInstance().getAppComponent();
        appComponent.inject(adapter, this);
        appComponent.setChatListListener(this);
        // Paired with the unregister in onDestroyView, so events reach the fragment only while its
        // view exists; EventBus throws if the same subscriber registers twice without
        // unregistering.
        EventBus.getDefault().register(this);
        list.setAdapter(adapter);
        view.findViewById(R.id.chatListNewChatBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ContactPickerActivity.class));
            }
        });
        view.findViewById(R.id.chatListNewGroupBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CreateGroupActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Clearing the listener stops callbacks from the chat socket from reloading a fragment
        // whose view is gone.
        WACApplication.getInstance().getAppComponent().setChatListListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while another screen, such as an opened
        // chat, was on top.
        reload();
    }

    public void reload() {
        // THREAD_POOL_EXECUTOR lets the blocking connect and load run beside other AsyncTasks
        // instead of queuing behind them on the default serial executor.
        new ChatsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onChatClicked(ChatContact contact) {
        startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("KEY_CONTACT", contact));
    }

    /**
     * The adapter reports its new item count here; zero shows the empty-state text.
     */
    @Override
    public void onDataChanged(int itemCount) {
        emptyView.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyState(int state) {
        // This and the next two callbacks ignore their arguments, and any of them triggers a full
        // reload.
        reload();
    }

    @Override
    public void refreshMessage(ForwardMessage message, boolean refresh) {
        reload();
    }

    @Override
    public void notifyEvent(ChatEvent event) {
        reload();
    }

    @Subscribe
    public void onRefreshList(RefreshListEvent event) {
        // Only refresh events of type 1 reload this list; other types are ignored here.
        if (event.getType() == 1) {
            reload();
        }
    }

    @Subscribe
    public void onChatMessage(ChatMessageEvent event) {
        reload();
    }

    @Subscribe
    public void onChatEvent(EventMessageEvent event) {
        reload();
    }

    /**
     * Opens the chat socket, so that what arrives reloads the list, then loads the chats.
     */
    private class ChatsTask extends AsyncTask<Void, Void, List<ChatContact>> {
        private ApiError error;

        @Override
        protected List<ChatContact> doInBackground(Void... voids) {
            AppComponent appComponent = WACApplication.getInstance().getAppComponent();
            // The socket is connected on every load, from this background thread, before the
            // contacts are fetched.
            appComponent.getSocketConnection().connect();
            try {
                return appComponent.getContactsChangeListener().load();
            } catch (ApiError e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ChatContact> contacts) {
            // A result that arrives after the fragment is detached is dropped, because getActivity
            // would then return null.
            if (!isAdded()) {
                return;
            }
            if (contacts != null) {
                adapter.setContacts(contacts);
            } else if (HttpURLConnection.HTTP_UNAUTHORIZED == error.getCode()) {
                ValidationUtils.handleUnauthorized(getActivity());
            } else {
                MessageUtils.showToast(getActivity(), MessageUtils.getErrorMessageRes("chat", error.getCode()));
            }
        }
    }
}
