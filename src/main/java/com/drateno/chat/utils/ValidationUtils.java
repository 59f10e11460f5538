package com.drateno.chat.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Patterns;

import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.ui.activity.HomeActivity;

public class ValidationUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The server refused the session: ends it and goes back to the login screen.
     */
    public static void handleUnauthorized(Activity activity) {
        WACApplication.getInstance().setCurrentUser(null);
        activity.startActivity(new Intent(activity, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
