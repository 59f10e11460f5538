/*
 * onCreate titles the screen with the contact's name when one is given and lists one display name
 * per picked URI. The send button returns the same URI list it was given. The back arrow only
 * finishes, so no result is set and the caller sees the default canceled result.
 */
package com.drateno.chat.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.utils.ValidationUtils;
import com.drateno.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the picked files of the "KEY_URI" extra by name before they are sent to the chat of
 * "KEY_CONTACT"; "send" returns them, as "KEY_URI", with RESULT_OK.
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        findViewById(R.id.previewBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ChatContact contact = getIntent().getParcelableExtra("KEY_CONTACT");
        // Without a contact, the layout's own title stays.
        if (contact != null) {
            ((TextView) findViewById(R.id.previewTitleTV)).setText(getString(R.string.preview_title_send_to, contact.getName()));
        }
        final ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("KEY_URI");
        List<String> names = new ArrayList<>();
        // The "KEY_URI" extra must be present, because the loop iterates it directly; names keep
        // the order of the URIs, one row each.
        for (Uri uri : uris) {
            names.add(ValidationUtils.getFileName(this, uri));
        }
        ((ListView) findViewById(R.id.previewFilesLV)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.previewSendBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same list read from the intent is put back, not the names, so the caller
                // gets back the URIs it passed in.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("KEY_URI", uris));
                finish();
            }
        });
    }
}
