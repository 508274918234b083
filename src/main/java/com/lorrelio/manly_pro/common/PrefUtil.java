/*
 * Thin helpers over SharedPreferences from ResUtil.getPrefs. String values go to a file the caller
 * names, while int, boolean and long values all go to the "setting" file, including whether the
 * face file was copied and when feedback was last shown.
 */
package com.lorrelio.manly_pro.common;

import android.content.SharedPreferences;

/**
 * Preferences: named files, and the default "setting" file for the plain keys.
 */
public class PrefUtil {
    private static final String DEFAULT = "setting";
    private static final String KEY_FACE_FILE_COPIED = "key_face_file_copied";
    private static final String KEY_FEEDBACK_LAST_SHOW_TIME = "key_feedback_last_show_time";

    private static SharedPreferences prefs(String file) {
        return ResUtil.getPrefs(file);
    }

    public static void saveString(String file, String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        prefs(file).edit().putString(key, value).apply();
    }

    public static String getString(String file, String key) {
        // Returns null when the key was never saved.
        return prefs(file).getString(key, null);
    }

    public static void saveInt(String key, int value) {
        prefs(DEFAULT).edit().putInt(key, value).apply();
    }

    public static void saveBoolean(String key, boolean value) {
        prefs(DEFAULT).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs(DEFAULT).getBoolean(key, defValue);
    }

    public static boolean isFaceFileCopied() {
        return getBoolean(KEY_FACE_FILE_COPIED, false);
    }

    public static void setFaceFileCopied(boolean copied) {
        saveBoolean(KEY_FACE_FILE_COPIED, copied);
    }

    public static void setFeedbackLastShowTime(long time) {
        prefs(DEFAULT).edit().putLong(KEY_FEEDBACK_LAST_SHOW_TIME, time).apply();
    }
}
