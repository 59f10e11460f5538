/*
 * onCreate shows a label for the message, attaches an empty ReadReportAdapter and starts a
 * ReadReportTask. The task fetches the report off the main thread. Its onPostExecute adds the
 * entries to the adapter and toggles the empty-state text, or shows an error toast. The adapter
 * field is the state shared between onCreate, which creates it, and the task, which fills it
 * later.
 */
package com.drateno.chat.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.adapters.ReadReportAdapter;
import com.drateno.chat.api.ApiClient;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.ReadReportEntry;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;
import com.drateno.common.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The read report of the group message of the "CHAT_MESSAGE" extra: the members who have read it,
 * with when, as the server knows them.
 */
public class ReadMessageReportActivity extends BaseActivity {

    private ReadReportAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_message_report);
        findViewById(R.id.readReportBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The "CHAT_MESSAGE" extra is required, because it is dereferenced right away.
        ForwardMessage message = getIntent().getParcelableExtra("CHAT_MESSAGE");
        String text = message.getText();
        // A message with no text but with attachments is labelled with its first attachment's file
        // name; with neither, the text is set as it is.
        if (ValidationUtils.isNullOrEmpty(text) && message.getAttachments() != null && !message.getAttachments().isEmpty()) {
            text = message.getAttachments().get(0).getFileName();
        }
        ((TextView) findViewById(R.id.readReportMessageTV)).setText(text);
        RecyclerView readers = findViewById(R.id.readReportRV);
        readers.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReadReportAdapter();
        readers.setAdapter(adapter);
        // The task starts only after the adapter exists, because onPostExecute adds the entries to
        // it.
        new ReadReportTask(message.getMessageId()).execute();
    }

    private class ReadReportTask extends AsyncTask<Void, Void, List<ReadReportEntry>> {
        private final long messageId;
        private ApiError error;

        ReadReportTask(long messageId) {
            this.messageId = messageId;
        }

        @Override
        protected List<ReadReportEntry> doInBackground(Void... voids) {
            try {
                // Gson's TypeToken carries the generic type List<ReadReportEntry>, which a plain
                // class literal cannot express, so the reply is parsed into a list of entries.
                return ApiClient.call("GET", AppConstants.rmsUrl + "/readreport?messageId=" + messageId, null,
                        new TypeToken<List<ReadReportEntry>>() {
                        }.getType());
            } catch (ApiError e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ReadReportEntry> entries) {
            if (isFinishing()) {
                return;
            }
            // Hidden before the branch, so the progress bar goes away on success and on error
            // alike.
            findViewById(R.id.readReportPB).setVisibility(View.GONE);
            if (entries != null) {
                adapter.addItems(entries);
                // An empty list is a valid answer: it shows the empty-state text, while a
                // non-empty list hides it.
                findViewById(R.id.readReportEmptyTV).setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                MessageUtils.showToast(ReadMessageReportActivity.this, MessageUtils.getErrorMessageRes("chat", error.getCode()));
            }
        }
    }
}
