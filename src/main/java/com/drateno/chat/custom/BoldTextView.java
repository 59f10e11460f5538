/*
 * Shows text in bold, whatever family the layout gave it.
 */
package com.drateno.chat.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view drawn in the bold system typeface.
 */
public class BoldTextView extends TextView {

    public BoldTextView(Context context) {
        super(context);
        // Passing the current typeface keeps any family set by the layout and only adds the bold
        // style; Android fakes bold when the family lacks a bold face.
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
