/*
 * Static helpers shared by the chat screens: text and email checks, date formatting, session and
 * trip handling, file picking, copying and typing, map and dialler intents, and bitmap decoding.
 * The helpers keep no state and reach app state through the WACApplication singleton and its
 * PreferenceStore. A refused trip and clearLocationData both remove the PREF_TRIP_MANAGER_STATUS
 * key. The file helpers chain together: getFileName names a picked Uri, getFilePath copies it into
 * the cache through copy, and getMimeType, isSupportedType and getFileType classify the file by
 * its extension.
 */
package com.drateno.chat.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.digit.ping.R;
import com.drateno.chat.api.tasks.PostTask;
import com.drateno.chat.core.model.AcknowledgementData;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.service.LocationTrackerService;
import com.drateno.chat.storage.PreferenceStore;
import com.drateno.chat.ui.activity.HomeActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ValidationUtils {

    public static boolean isNullOrEmpty(String value) {
        // Unlike isBlank, a text of only spaces such as "  " counts as not empty here.
        return value == null || value.isEmpty();
    }

    /**
     * True when the text is null, empty or only white space.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the text holds a markup tag, such as "<b>" or "</div>".
     */
    public static boolean containsHtml(String text) {
        // (?s) lets the dot cross line breaks, so a tag on any line counts. The '<' must be
        // followed by a letter, '/' or '!'. So "a < b > c" does not match, but "<!-- x -->" does.
        return text != null && text.matches("(?s).*<[a-zA-Z/!][^>]*>.*");
    }

    /**
     * True when every character of the text is ASCII.
     */
    public static boolean isAscii(String text) {
        // An empty text is ASCII, and a null text throws NullPointerException. Any char above 127
        // fails, e.g. 'é' (233); each half of a surrogate pair is also above 127.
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
        // The input is parsed with Locale.US so the fixed server pattern reads the same on every
        // device. The output uses the device locale, e.g. for month names. Both formats use the
        // device time zone, so the clock time is kept as is. Text that does not start with the
        // server pattern throws ParseException, and parse ignores anything after the seconds.
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
    }

    /**
     * A time in epoch milliseconds in the given SimpleDateFormat pattern; null for no time (0).
     */
    public static String formatDate(long millis, String pattern) {
        // A negative value also counts as no time.
        if (millis <= 0) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A time in epoch milliseconds as a short date and time, e.g. "12 Mar, 04:05 PM".
     */
    public static String formatTime(long millis) {
        // Unlike formatDate, 0 is formatted here: it shows as the epoch in the device time zone
        // rather than returning null. hh is the 12-hour clock, so 16:05 shows as 04:05 PM.
        return new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The server refused the session: ends it and goes back to the login screen.
     */
    public static void handleUnauthorized(Activity activity) {
        // The current user is cleared before the new screen starts, so that screen opens with no
        // user. NEW_TASK with CLEAR_TASK drops every screen in the task, so Back cannot return to
        // a signed-in screen.
        WACApplication.getInstance().setCurrentUser(null);
        activity.startActivity(new Intent(activity, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /**
     * Opens the dialler with the number; the request code is passed on as given (-1: no result).
     */
    public static void makeCall(Activity activity, int requestCode, String number) {
        // ACTION_DIAL only fills in the number; the person still places the call.
        activity.startActivityForResult(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)), requestCode);
    }

    /**
     * The server refused a trip's start or stop.
     */
    public static class TripRefusedEvent {
        /**
         * The server's error, for subscribers to act on.
         */
        public final ApiError error;

        TripRefusedEvent(ApiError error) {
            this.error = error;
        }
    }

    /**
     * Starts (tripAction 1) or stops (tripAction 2) a trip on the server, off the main thread;
     * locationDataType is the kind of location data the trip records, title the trip's name. A
     * refusal clears the kept trip status and posts a {@link TripRefusedEvent}.
     */
    public static void updateTripStatus(int tripAction, int locationDataType, String title) {
        // Any tripAction other than 1 takes the stop path, e.g. both 2 and 0 call /trips/stop.
        new PostTask(AppConstants.owbUrl + (tripAction == 1 ? "/trips/start" : "/trips/stop")) {
            {
                // The anonymous subclass's initializer runs at construction, so the body is
                // complete before execute sends it.
                body.put("title", title);
                body.put("locationDataType", locationDataType);
            }

            @Override
            protected void onPostExecute(ApiError error) {
                // Only a refusal is handled here; on success the kept trip status is left as it
                // is.
                if (error != null) {
                    Logger.error("ValidationUtils", "trip status refused", error);
                    // The status is removed before the event is posted, so subscribers already see
                    // the cleared state when they handle it.
                    WACApplication.getInstance().getAppComponent().getPreferenceStore().remove("PREF_TRIP_MANAGER_STATUS");
                    EventBus.getDefault().post(new TripRefusedEvent(error));
                }
            }
        }.execute();
    }

    /**
     * Forgets the location settings and the last location kept on this device.
     */
    public void clearLocationData() {
        // This is an instance method, unlike most helpers here. It removes the same
        // PREF_TRIP_MANAGER_STATUS key that a refused trip clears.
        PreferenceStore preferences = WACApplication.getInstance().getAppComponent().getPreferenceStore();
        preferences.remove("PREF_LOCATION_TRACKER_SETTING");
        preferences.remove("PREF_TRIP_MANAGER_STATUS");
        preferences.remove("PREF_LOCATION_DATA_TYPE");
        preferences.remove("PREF_GPS_LAST_LOCATION");
        // Stopping LocationTrackerService when it is not running has no effect.
        WACApplication.getInstance().stopService(new Intent(WACApplication.getInstance(), LocationTrackerService.class));
    }

    public static float toKilometers(long metres) {
        // Float division, e.g. 1500 gives 1.5 and 999 gives 0.999.
        return metres / 1000f;
    }

    /**
     * The upper-case first letters of the first and last words of a name.
     */
    public static String getInitials(String name) {
        // Trimming first stops a leading space from making an empty first word. An empty or
        // all-space name splits to [""], which the isEmpty check catches. Example: " mary  ann lee
        // " gives "ML", and "mary" gives "M".
        String[] words = name == null ? new String[0] : name.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return "";
        }
        String initials = words[0].substring(0, 1) + (words.length > 1 ? words[words.length - 1].substring(0, 1) : "");
        return initials.toUpperCase();
    }

    public static void shareText(String text, Context context) {
        // createChooser with a null title uses the system's default title and always shows the
        // chooser, even when a default app is set.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * The typing prompt of a group: who is typing.
     */
    public static String formatStatus(String name) {
        // The name fills the string's placeholder.
        return MessageUtils.getFormattedString(R.string.status_member_typing, name);
    }

    /**
     * Whether this user may open chat attachments (preference PREF_MEDIA_ALLOWED, allowed unless
     * set to false).
     */
    public boolean isMediaAllowed() {
        return WACApplication.getInstance().getAppComponent().getPreferenceStore().getBoolean("PREF_MEDIA_ALLOWED", true);
    }

    /**
     * Whether the app may write shared storage; from Android 10 on it needs no permission. Without
     * it, request asks the user (request code 1).
     */
    public static boolean checkStoragePermission(Activity activity, boolean request) {
        // Q is API 29; from there the permission check is skipped and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (request) {
            // The answer arrives in the activity's onRequestPermissionsResult with request code 1.
            // This call still returns false, so callers act again after the grant.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        return false;
    }

    /**
     * The display name of a picked file, else the last segment of its address.
     */
    public static String getFileName(Context context, Uri uri) {
        // try-with-resources closes the cursor and skips a null one. moveToFirst is false for an
        // empty result, and a null name column also falls back.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * A readable path of a picked file: its own for a file address, otherwise a copy in the cache
     * (cache/DOWNLOAD_DIR/fileName); null when it cannot be read.
     */
    public static String getFilePath(Context context, Uri uri, String fileName) {
        // A file: Uri already names a readable path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(context.getCacheDir(), AppConstants.DOWNLOAD_DIR);
        dir.mkdirs();
        // A second pick with the same fileName overwrites the earlier copy, because
        // FileOutputStream truncates the file.
        File copy = new File(dir, fileName);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A provider may return no stream; that case gives null, as a read failure does.
            if (in == null) {
                return null;
            }
            copy(in, copy);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            Logger.warn("ValidationUtils", "cannot read " + uri);
            return null;
        }
    }

    /**
     * The MIME type of a file, from its extension; null when unknown.
     */
    public static String getMimeType(String fileName) {
        // The extension is lower-cased, so "PHOTO.JPG" maps like "photo.jpg". A name with no dot
        // gives "", which MimeTypeMap does not know, so the result is null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(fileName).toLowerCase(Locale.US));
    }

    /**
     * Whether a file of this MIME type may be sent: images, videos, audio, text, PDF and office
     * documents.
     */
    public static boolean isSupportedType(String mime) {
        // application/vnd.ms- covers the older Excel and PowerPoint types, and the openxmlformats
        // prefix covers docx, xlsx and pptx. Anything else, e.g. application/zip, is refused.
        return mime != null && (mime.startsWith("image/") || mime.startsWith("video/") || mime.startsWith("audio/")
                || mime.startsWith("text/") || mime.equals("application/pdf") || mime.equals("application/msword")
                || mime.startsWith("application/vnd.ms-") || mime.startsWith("application/vnd.openxmlformats-officedocument."));
    }

    /**
     * The name of an attachment's file on the phone, unique by its id: "id_name".
     */
    public static String generateFileName(String fileName, long attachmentId) {
        // For example, id 42 and "a.pdf" give "42_a.pdf". The extension stays last, so getFileType
        // and getMimeType still work on the result.
        return attachmentId + "_" + fileName;
    }

    /**
     * Copies the file at src to dest; true when the copy is complete.
     */
    public static boolean copyFile(String src, String dest) {
        // copy opens and closes dest. A missing src throws FileNotFoundException, which is an
        // IOException, so the method returns false.
        try (InputStream in = new FileInputStream(src)) {
            copy(in, new File(dest));
            return true;
        } catch (IOException e) {
            Logger.warn("ValidationUtils", "cannot copy " + src);
            return false;
        }
    }

    /**
     * Creates or truncates dest and copies 8 KB at a time.
     */
    private static void copy(InputStream in, File dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns 0 only for an empty buffer, so the loop ends at end of stream (-1).
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * A file size for people: "512 B", "3.4 KB", "1.2 MB".
     */
    public static String formatSize(long size) {
        // The thresholds are binary: 1023 gives "1023 B", 1536 gives "1.5 KB", and 1048576 gives
        // "1.0 MB". Locale.US keeps the dot as the decimal separator. Larger sizes stay in MB,
        // e.g. 2 GiB shows as "2048.0 MB".
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
    }

    /**
     * The part of a file name after its last dot; empty when there is none.
     */
    public static String getFileExtension(String fileName) {
        // Only the last dot counts: "a.tar.gz" gives "gz", "photo." gives "", and ".bashrc" gives
        // "bashrc". A null name throws.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * The kind of a file, from its MIME type: "image", "video" or "document".
     */
    public static String getFileType(String fileName) {
        // Audio, PDF and unknown types all fall to "document".
        String mime = getMimeType(fileName);
        if (mime != null && mime.startsWith("image/")) {
            return "image";
        } else if (mime != null && mime.startsWith("video/")) {
            return "video";
        }
        return "document";
    }

    /**
     * An acknowledgement names the message both by its local time and by its server id.
     */
    public static boolean isValidAcknowledgement(AcknowledgementData acknowledgement) {
        // A null acknowledgement fails, and so does zero or a negative value in either field.
        return acknowledgement != null && acknowledgement.getLocalTimestamp() > 0 && acknowledgement.getMessageId() > 0;
    }

    /**
     * The chat a message belongs to, for this user: the group (receiver) for chat type 1, otherwise
     * the other person.
     */
    public static int resolveContactId(int senderId, int receiverId, int chatType) {
        // In a direct chat, a message the current user sent is keyed by its receiver, and a
        // received one by its sender. Example with current user 7: 7 to 9 gives 9, and 9 to 7
        // gives 9. Type 1 short-circuits before getCurrentUser, so only other types need a current
        // user.
        if (chatType == 1 || senderId == WACApplication.getInstance().getCurrentUser().getUserId()) {
            return receiverId;
        }
        return senderId;
    }

    /**
     * Opens a map app searching for the address.
     */
    public static void openAddress(Context context, String address) {
        // The geo:0,0?q= form asks the map app to search. Uri.encode escapes the spaces and commas
        // in the address. Like openMap, this throws when no app handles it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    /**
     * Opens a map app at the place, labelled; throws ActivityNotFoundException when there is none.
     */
    public static void openMap(Context context, Double latitude, Double longitude, String label) {
        // The point is both the centre and the query, so the map app drops a pin, and the label in
        // parentheses names it. Example: geo:52.5,13.4?q=52.5,13.4(Home).
        String point = latitude + "," + longitude;
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(label) + ")")));
    }

    /**
     * Opens the place on a web map in the browser, for phones without a map app.
     */
    public static void openMapFallback(Context context, Double latitude, Double longitude, String label) {
        // mlat and mlon place the marker, and the #map fragment centres the map at zoom 16 on the
        // same point.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.openstreetmap.org/?mlat=" + latitude
                + "&mlon=" + longitude + "#map=16/" + latitude + "/" + longitude)));
    }

    public static boolean fileExists(String path) {
        // A null path gives false rather than an exception.
        return path != null && new File(path).exists();
    }

    /**
     * Decodes an image at a reduced size, at most about 512 pixels a side, to save memory.
     */
    public static Bitmap decodeScaledBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // The sample doubles while halving once more still leaves a side of 512 or more. Example,
        // 3000x2000: the loop stops at sample 4 and decodes about 750x500. An image under 1024 on
        // both sides keeps sample 1.
        while (options.outWidth / (sampleSize * 2) >= 512 || options.outHeight / (sampleSize * 2) >= 512) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The loop only produces powers of two, which is what BitmapFactory expects for
        // inSampleSize.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap decodeBitmap(File file) {
        // Decodes at full size with no sampling, and returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
