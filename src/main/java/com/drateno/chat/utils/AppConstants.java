/*
 * Process-wide settings held as mutable static fields: service base addresses, a trace flag, the
 * login type, the release-info keyword and the product type, plus two fixed folder names.
 */
package com.drateno.chat.utils;

public class AppConstants {

    /* Server addresses; the release-info screen changes them at run time, so read them at call time. */
    public static String imsUrl = "https://ims.messenger.example/ims";
    public static String owbUrl = "https://owb.messenger.example/owb";
    public static String rmsUrl = "https://rms.messenger.example/rms";
    /**
     * Each address is a separate string, so changing rmsUrl leaves the WebSocket address
     * unchanged, and changing owbUrl leaves the photo base unchanged; each one must be set on its
     * own.
     */
    public static String wscUrl = "wss://rms.messenger.example/rms/chat";
    public static String photoBaseUrl = "https://owb.messenger.example/owb/attachments/photos/";

    /* Loaded from the PREF_DUMP_TRACE preference when the app starts. */
    public static boolean dumpTrace = false;

    /* "IMS" logins are e-mail addresses with an 8 to 20 character password. */
    public static String LOGIN_TYPE = "IMS";

    /* Typed as the user name, it shows the release-info link instead of logging in. */
    public static String RELEASE_INFO_KEY = "wacreleaseinfo";

    /* 6 shows the customer and employee login tabs; any other product the e-mail login. */
    public static int PRODUCT_TYPE = 6;

    /* Folders of chat attachments, under the storage path or the cache directory. */
    public static final String DOWNLOAD_DIR = "downloads";
    public static final String THUMBNAIL_DIR = "thumbnails";
}
