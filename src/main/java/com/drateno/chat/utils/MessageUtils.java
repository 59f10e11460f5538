/*
 * Turns resource ids and server error codes into user-facing text and short toasts. Strings are
 * read through the WACApplication singleton, so callers need no Context. getErrorMessageRes maps
 * an area and a status code to a string resource, and getErrorMessage resolves that id through
 * getString.
 */
package com.drateno.chat.utils;

import android.content.Context;
import android.widget.Toast;

import com.digit.ping.R;
import com.drateno.chat.entities.WACApplication;

public class MessageUtils {

    public static String getString(int resId) {
        return WACApplication.getInstance().getString(resId);
    }

    /**
     * The message of a server error code in the given area; error_message for any code it doesn't know.
     */
    public static int getErrorMessageRes(String category, int code) {
        // The key joins area and code, e.g. ("profile", 403) gives "profile:403". An area not
        // listed, such as "chat:403", falls to the default even though 403 is listed under other
        // areas.
        switch (category + ":" + code) {
            case "login:401":
                return R.string.invalid_credentials;
            case "login:404":
                return R.string.err_not_registered;
            case "location:403":
                return R.string.err_location_services_off;
            case "profile:400":
                return R.string.err_invalid_status;
            case "profile:403":
                return R.string.err_profile_not_own;
            case "profile:404":
                return R.string.err_profile_not_found;
            default:
                return R.string.error_message;
        }
    }

    /**
     * The text of getErrorMessageRes.
     */
    public static String getErrorMessage(String category, int code) {
        return getString(getErrorMessageRes(category, code));
    }

    /**
     * The args fill the resource's format placeholders in order.
     */
    public static String getFormattedString(int resId, Object... args) {
        return WACApplication.getInstance().getString(resId, args);
    }

    /**
     * Both overloads use LENGTH_SHORT; the context only needs to be able to show a toast.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
