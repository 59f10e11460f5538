/*
 * Renders text in the medium-weight sans-serif family.
 */
package com.drateno.chat.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text in the medium weight of the system font.
 */
public class SemiBoldTextView extends TextView {

    public SemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it replaces any typeface the layout attributes applied.
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
