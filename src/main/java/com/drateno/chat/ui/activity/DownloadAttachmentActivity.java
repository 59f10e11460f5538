/*
 * Resolves one chat attachment to a local file and hands it to another app for viewing. onCreate
 * picks the source in a fixed order: the phone path from the extras, then a cached copy, and only
 * then the background DownloadTask. Every route ends in openFile, or in a toast plus finish, so
 * the screen never stays open after the attempt.
 */
package com.drateno.chat.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.api.ApiClient;
import com.drateno.chat.core.model.Attachment;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.SessionUtils;
import com.drateno.chat.utils.ValidationUtils;
import com.drateno.common.BaseActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * Opens a chat attachment ("attachmentId", "attachmentFileName", "attachmentPhoneFilePath") in a
 * viewer app: the file on the phone when there is one, else its copy in the app's storage,
 * downloaded first when missing. Finishes once the viewer is started.
 */
public class DownloadAttachmentActivity extends BaseActivity {

    private static final String TAG = "DownloadAttachment";

    /**
     * Used for the MIME type and the messages; set once in onCreate before any other use.
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_attachment);
        long attachmentId = getIntent().getLongExtra("attachmentId", 0);
        fileName = getIntent().getStringExtra("attachmentFileName");
        ((TextView) findViewById(R.id.downloadFileNameTV)).setText(getString(R.string.download_opening, fileName));
        String phoneFilePath = getIntent().getStringExtra("attachmentPhoneFilePath");
        // Cached copies live under the session's storage path in AppConstants.DOWNLOAD_DIR. Their
        // name comes from ValidationUtils.generateFileName given both the file name and the
        // attachment id.
        File file = new File(SessionUtils.getStoragePath() + "/" + AppConstants.DOWNLOAD_DIR,
                ValidationUtils.generateFileName(fileName, attachmentId));
        if (ValidationUtils.fileExists(phoneFilePath)) {
            openFile(new File(phoneFilePath));
        } else if (file.exists()) {
            openFile(file);
        } else {
            new DownloadTask(attachmentId, file).execute();
        }
    }

    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The content URI goes through FileProvider with the authority package name plus
        // ".fileprovider". The read-grant flag below lets the viewer app open that URI.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                ValidationUtils.getMimeType(fileName));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MessageUtils.showToast(this, getString(R.string.download_no_app, fileName));
        }
        // Runs even when no viewer was found, so the user goes back to the previous screen with
        // the toast.
        finish();
    }

    /* Fetches the attachment from its address on the server (the stored message's attachment) into the file. */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        private final long attachmentId;
        private final File file;

        DownloadTask(long attachmentId, File file) {
            this.attachmentId = attachmentId;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on the worker thread, keeping the database read and the network call off the UI
            // thread. A missing attachment or address means failure without any request.
            Attachment attachment = WACApplication.getInstance().getAppComponent().getChatDao().getAttachment(attachmentId);
            if (attachment == null || attachment.getUrl() == null) {
                return false;
            }
            try {
                // The stored address is resolved against AppConstants.rmsUrl: a relative one is
                // joined to that base, and an absolute one replaces it.
                String url = new URL(new URL(AppConstants.rmsUrl), attachment.getUrl()).toString();
                JsonObject answer = ApiClient.call("GET", url, null, JsonObject.class);
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // The answer's "data" field holds the file as Base64 text, which is decoded
                    // whole in memory and written in one go.
                    out.write(Base64.decode(answer.get("data").getAsString(), Base64.DEFAULT));
                }
                return true;
            } catch (ApiError | IOException e) {
                Logger.warn(TAG, "download failed: " + e.getMessage());
                // Deleting a partly written file keeps onCreate from treating it as a cached copy
                // next time.
                file.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // The user may have left during the download; then neither the viewer nor a toast is
            // shown.
            if (isFinishing()) {
                return;
            }
            if (done) {
                openFile(file);
            } else {
                MessageUtils.showToast(DownloadAttachmentActivity.this, getString(R.string.download_failed, fileName));
                finish();
            }
        }
    }
}
