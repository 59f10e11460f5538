package com.drateno.common;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens that need nothing beyond AppCompat.
 */
public class BaseActivity extends AppCompatActivity {
}
