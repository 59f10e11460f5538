package com.drateno.chat.ui.activity;

import com.drateno.common.BaseActivity;

// Started by ChatActivity; issue 8 fills this screen.
public class ContactSelectionActivity extends BaseActivity {
}
