package com.drateno.chat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.drateno.chat.data.model.PhoneNumber;
import com.drateno.chat.entities.WACApplication;

public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The number for display: country code, area code (when there is one) and the local number in
     * two halves, joined by dashes, e.g. "+91-80-4123-4567".
     */
    public static String formatNumber(PhoneNumber phoneNumber) {
        StringBuilder text = new StringBuilder("+").append(phoneNumber.getCountryCode());
        if (!ValidationUtils.isNullOrEmpty(phoneNumber.getAreaCode())) {
            text.append('-').append(phoneNumber.getAreaCode());
        }
        String local = phoneNumber.getNumber();
        int half = (local.length() + 1) / 2;
        return text.append('-').append(local, 0, half).append('-').append(local.substring(half)).toString();
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(WACApplication.getInstance(), resId);
    }

    /**
     * The items of a string array as a bulleted list, one item a line.
     */
    public static CharSequence buildListText(int gapWidth, int arrayRes, int lineGap, Context context) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (String item : context.getResources().getStringArray(arrayRes)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            int start = text.length();
            text.append(item);
            text.setSpan(new BulletSpan(gapWidth), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
