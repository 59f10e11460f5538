/*
 * Fills a read-only detail screen straight from the Intent extras in onCreate; nothing is loaded
 * or changed afterwards.
 */
package com.drateno.chat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.common.BaseActivity;

/**
 * Shows the directory entry passed in the extras: name, type and number, description, contact
 * person and e-mail.
 */
public class DirectoryDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_details);
        findViewById(R.id.directoryDetailsBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Missing string extras leave their fields blank. A missing "directory_id" is shown as 0
        // inside the dir_type_and_id text, next to the entity type.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.directoryDetailsNameTV)).setText(intent.getStringExtra("directory_name"));
        ((TextView) findViewById(R.id.directoryDetailsTypeTV)).setText(getString(R.string.dir_type_and_id,
                intent.getStringExtra("KEY_DIRECTORY_ENTITY_TYPE"), intent.getIntExtra("directory_id", 0)));
        ((TextView) findViewById(R.id.directoryDetailsDescTV)).setText(intent.getStringExtra("directory_desc"));
        ((TextView) findViewById(R.id.directoryDetailsPersonTV)).setText(intent.getStringExtra("dir_contact_person"));
        ((TextView) findViewById(R.id.directoryDetailsEmailTV)).setText(intent.getStringExtra("dir_contact_email"));
    }
}
