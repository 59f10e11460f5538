/*
 * The constructor inflates the layout, finds every view once, and routes both button clicks
 * through the protected onPositive and onNegative hooks. By default those hooks forward to the
 * MessageListener. Subclasses override the hooks or use the protected messageTV and inputET
 * directly. A listener must be set before a button is tapped, because the default hooks call it
 * unchecked.
 */
package com.drateno.chat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.digit.ping.R;

/**
 * A dialog with a title, a scrolling message and a positive button; the negative button shows
 * once it is given a text.
 */
public class MessageDlg extends Dialog {

    public interface MessageListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    protected final TextView messageTV;
    protected final EditText inputET;
    private final TextView titleTV;
    private final TextView positiveTV;
    private final TextView negativeTV;
    private MessageListener listener;

    public MessageDlg(Context context) {
        super(context);
        // The window feature has to be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        titleTV = findViewById(R.id.dialogTitleTV);
        messageTV = findViewById(R.id.dialogMessageTV);
        inputET = findViewById(R.id.dialogInputET);
        positiveTV = findViewById(R.id.dialogPositiveTV);
        negativeTV = findViewById(R.id.dialogNegativeTV);
        // The clicks call the hooks rather than the listener, so a subclass changes what a button
        // does by overriding onPositive or onNegative.
        positiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositive();
            }
        });
        negativeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegative();
            }
        });
    }

    protected void onPositive() {
        listener.onPositiveClick();
    }

    protected void onNegative() {
        listener.onNegativeClick();
    }

    @Override
    public void setTitle(int titleId) {
        titleTV.setText(titleId);
    }

    public void setMessage(CharSequence message) {
        messageTV.setText(message);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setPositiveButton(int textId) {
        positiveTV.setText(textId);
    }

    public void setNegativeButton(int textId) {
        negativeTV.setText(textId);
        negativeTV.setVisibility(View.VISIBLE);
    }

    /**
     * Subclasses that show a different view, such as the input field, override this to align that
     * view instead.
     */
    public void setTextGravity(int gravity) {
        messageTV.setGravity(gravity);
    }
}
