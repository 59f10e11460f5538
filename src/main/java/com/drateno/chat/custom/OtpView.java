/*
 * Builds the code entry in code: one numeric EditText, capped at six characters, added as the only
 * child and filling the width. Every change runs afterTextChanged, which hands the full text to
 * the OtpTextWatcher and, when the field has become empty, also calls Listener.onOtpCleared. Both
 * listeners are optional and may be set or replaced at any time; edits made before they are set
 * are not replayed.
 */
package com.drateno.chat.custom;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input for a 6-digit one-time code: one number field (child 0) that reports each edit to the
 * OtpTextWatcher and an emptied field to the Listener.
 */
public class OtpView extends LinearLayout {

    private static final int OTP_LENGTH = 6;

    public interface Listener {
        void onOtpCleared();
    }

    private final EditText otpET;
    private Listener listener;
    private OtpTextWatcher textChangedListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        otpET = new EditText(context);
        otpET.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter cuts inserted text so the field never holds more than six characters;
        // pasting eight digits keeps only as many as fit.
        otpET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(OTP_LENGTH)});
        otpET.setGravity(Gravity.CENTER);
        // Size in sp, the default unit of setTextSize(float).
        otpET.setTextSize(24);
        otpET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String otp = s.toString();
                if (textChangedListener != null) {
                    textChangedListener.onOtpChanged(otp);
                }
                // The watcher has already run, so when the field is cleared it sees the empty
                // string before onOtpCleared fires.
                if (otp.isEmpty() && listener != null) {
                    listener.onOtpCleared();
                }
            }
        });
        addView(otpET, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTextChangedListener(OtpTextWatcher textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    /**
     * The digits typed so far.
     */
    public String getOTP() {
        return otpET.getText().toString();
    }
}
