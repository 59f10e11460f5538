package com.drateno.chat.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the chat screens: an AppCompat activity, so a screen can use its own Toolbar as the
 * support action bar.
 */
public class CommonActivity extends AppCompatActivity {
}
