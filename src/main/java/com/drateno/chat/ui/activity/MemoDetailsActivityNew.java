/*
 * onCreate wires the back arrow and starts a MemoTask with both extras. The task calls the server
 * off the main thread, and its onPostExecute either hands the memo to showMemo or hides the
 * progress bar and shows an error toast. The read flag chooses both the HTTP method and the path,
 * so for an unread memo the same call that marks it read also returns the memo that is shown.
 */
package com.drateno.chat.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.Memo;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.common.BaseActivity;

/**
 * Shows the memo of the "memo_id" extra; an unread memo ("memo_read_flag" false) is marked read.
 */
public class MemoDetailsActivityNew extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_details);
        findViewById(R.id.memoDetailsBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing "memo_id" becomes 0 and a missing flag becomes false, and false takes the
        // marking path.
        new MemoTask(getIntent().getIntExtra("memo_id", 0), getIntent().getBooleanExtra("memo_read_flag", false)).execute();
    }

    private void showMemo(Memo memo) {
        // The progress bar is hidden here and in the error branch of onPostExecute, so it goes
        // away whichever way the task ends.
        findViewById(R.id.memoDetailsPB).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.memoDetailsTitleTV)).setText(memo.getTitle());
        ((TextView) findViewById(R.id.memoDetailsSenderTV)).setText(memo.getSender() + " · " + memo.getDate());
        ((TextView) findViewById(R.id.memoDetailsMessageTV)).setText(memo.getMessage());
    }

    private class MemoTask extends AsyncTask<Void, Void, Memo> {
        private final int memoId;
        private final boolean read;
        private ApiError error;

        MemoTask(int memoId, boolean read) {
            this.memoId = memoId;
            this.read = read;
        }

        @Override
        protected Memo doInBackground(Void... voids) {
            try {
                // Example with memoId 7: a true flag sends GET to owbUrl + "/memo?memoId=7", and a
                // false flag sends POST to owbUrl + "/memo/read?memoId=7".
                return ApiClient.call(read ? "GET" : "POST",
                        AppConstants.owbUrl + (read ? "/memo?memoId=" : "/memo/read?memoId=") + memoId, null, Memo.class);
            } catch (ApiError e) {
                // Kept for onPostExecute, which reads its code whenever the result is null.
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Memo memo) {
            // A finishing activity gets no view updates and no toast.
            if (isFinishing()) {
                return;
            }
            if (memo != null) {
                showMemo(memo);
            } else {
                findViewById(R.id.memoDetailsPB).setVisibility(View.GONE);
                MessageUtils.showToast(MemoDetailsActivityNew.this, MessageUtils.getErrorMessageRes("memo", error.getCode()));
            }
        }
    }
}
