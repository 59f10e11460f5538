/*
 * Callback with the whole current code string after every edit, the empty string included.
 */
package com.drateno.chat.custom;

/**
 * Told by OtpView about every edit of the one-time code.
 */
public interface OtpTextWatcher {

    void onOtpChanged(String otp);
}
