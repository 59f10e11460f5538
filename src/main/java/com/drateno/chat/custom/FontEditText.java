/*
 * Both constructors pass straight to EditText, so layout attributes and styles apply exactly as
 * they would to a plain EditText.
 */
package com.drateno.chat.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field of the app's screens. The app font is the system one, so it adds nothing to EditText.
 */
public class FontEditText extends EditText {

    public FontEditText(Context context) {
        super(context);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
