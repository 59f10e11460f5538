/*
 * setListener gives the listener to MessageDlg for the two buttons. It also hooks the message's
 * clicks and the dialog's dismissal to the same listener, so one object hears all four events.
 * setMessage and setMessageColor take resource ids, and the color is resolved against the dialog's
 * context.
 */
package com.drateno.chat.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * A message dialog whose message can be tapped, with a listener for each of its answers.
 */
public class ConfirmationDlg extends MessageDlg {

    /**
     * Each caller overrides only the answers it needs.
     */
    public abstract static class ConfirmationListener implements MessageListener {
        @Override
        public void onPositiveClick() {
        }

        @Override
        public void onNegativeClick() {
        }

        public void onMessageClick() {
        }

        public void onDismiss() {
        }
    }

    public ConfirmationDlg(Context context) {
        super(context);
    }

    /**
     * Until this runs, tapping the message or dismissing the dialog reaches no listener; calling
     * it again replaces all three hooks.
     */
    public void setListener(final ConfirmationListener listener) {
        super.setListener(listener);
        messageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageClick();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }

    public void setMessage(int messageId) {
        messageTV.setText(messageId);
    }

    public void setMessageColor(int colorId) {
        messageTV.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }
}
