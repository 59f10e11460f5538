/*
 * Both constructors pass straight to TextView, so layout attributes and styles apply exactly as
 * they would to a plain TextView.
 */
package com.drateno.chat.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the app's screens. The app font is the system one, so it adds nothing to TextView.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
