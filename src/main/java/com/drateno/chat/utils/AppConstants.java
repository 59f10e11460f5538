package com.drateno.chat.utils;

public class AppConstants {

    /* Server addresses; the release-info screen changes them at run time, so read them at call time. */
    public static String imsUrl = "https://ims.messenger.example/ims";
    public static String owbUrl = "https://owb.messenger.example/owb";
    public static String rmsUrl = "https://rms.messenger.example/rms";
    public static String wscUrl = "wss://rms.messenger.example/rms/chat";
    public static String photoBaseUrl = "https://owb.messenger.example/owb/attachments/photos/";

    /* Loaded from the PREF_DUMP_TRACE preference when the app starts. */
    public static boolean dumpTrace = false;
}
