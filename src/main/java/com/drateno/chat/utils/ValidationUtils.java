package com.drateno.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.storage.PreferenceStore;
import com.drateno.chat.ui.activity.HomeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ValidationUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the text holds a markup tag, such as "<b>" or "</div>".
     */
    public static boolean containsHtml(String text) {
        return text != null && text.matches("(?s).*<[a-zA-Z/!][^>]*>.*");
    }

    /**
     * True when every character of the text is ASCII.
     */
    public static boolean isAscii(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 127) {
                return false;
            }
        }
        return true;
    }

    /**
     * A server time ("yyyy-MM-dd HH:mm:ss") in the given SimpleDateFormat pattern.
     */
    public static String formatDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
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

    /**
     * Opens the dialler with the number; the request code is passed on as given (-1: no result).
     */
    public static void makeCall(Activity activity, int requestCode, String number) {
        activity.startActivityForResult(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)), requestCode);
    }

    /**
     * Starts (key 1) or stops (key 2) a trip on the server, off the main thread; value is the kind
     * of location data the trip records, title the trip's name.
     */
    public static void updateTripStatus(int key, int value, String title) {
        final String path = key == 1 ? "/trips/start" : "/trips/stop";
        final Map<String, Object> body = new HashMap<>();
        body.put("title", title);
        body.put("locationDataType", value);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.post(AppConstants.owbUrl + path, body, Object.class);
                } catch (ApiError e) {
                    Logger.error("ValidationUtils", "trip status not sent", e);
                }
            }
        }).start();
    }

    /**
     * Forgets the location settings and the last location kept on this device.
     */
    public void clearLocationData() {
        PreferenceStore preferences = WACApplication.getInstance().getAppComponent().getPreferenceStore();
        preferences.remove("PREF_LOCATION_TRACKER_SETTING");
        preferences.remove("PREF_TRIP_MANAGER_STATUS");
        preferences.remove("PREF_LOCATION_DATA_TYPE");
        preferences.remove("PREF_GPS_LAST_LOCATION");
    }

    public static float toKilometers(long metres) {
        return metres / 1000f;
    }

    /**
     * The upper-case first letters of the first and last words of a name.
     */
    public static String getInitials(String name) {
        String[] words = name == null ? new String[0] : name.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return "";
        }
        String initials = words[0].substring(0, 1) + (words.length > 1 ? words[words.length - 1].substring(0, 1) : "");
        return initials.toUpperCase();
    }

    public static void shareText(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
