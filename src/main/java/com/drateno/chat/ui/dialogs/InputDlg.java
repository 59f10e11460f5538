/*
 * Reuses MessageDlg's layout, swapping the message for the input field, and overrides the button
 * hooks so that they reach an InputListener instead of a MessageListener.
 */
package com.drateno.chat.ui.dialogs;

import android.content.Context;
import android.view.View;

/**
 * A dialog asking for a line of text; it closes itself once the text is submitted.
 */
public class InputDlg extends MessageDlg {

    public interface InputListener {
        void onCancel();

        void onSubmit(String text);
    }

    private InputListener inputListener;

    public InputDlg(Context context) {
        super(context);
        messageTV.setVisibility(View.GONE);
        inputET.setVisibility(View.VISIBLE);
    }

    public void setListener(InputListener listener) {
        inputListener = listener;
    }

    /**
     * The text is trimmed before onSubmit, so input of only spaces arrives as an empty string, and
     * the dialog closes even then.
     */
    @Override
    protected void onPositive() {
        inputListener.onSubmit(inputET.getText().toString().trim());
        dismiss();
    }

    @Override
    protected void onNegative() {
        // Unlike submit, cancel does not dismiss the dialog itself.
        inputListener.onCancel();
    }

    @Override
    public void setTextGravity(int gravity) {
        inputET.setGravity(gravity);
    }
}
