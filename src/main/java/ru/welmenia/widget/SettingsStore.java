/*
 * Keeps four widget settings in the private preferences file "PREFERENCES" and exchanges them as a
 * map whose keys match the preference keys; loading falls back to defaults for keys never saved.
 */
package ru.welmenia.widget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SettingsStore {

    public static HashMap<String,Object> loadSettings(final Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

        HashMap<String,Object> settings = new HashMap<>();

        try {

            settings.put("BACKGROUND", prefs.getBoolean("BACKGROUND", false));

            settings.put("CONTENT_COLOR", prefs.getInt("CONTENT_COLOR", 0xFFFFFFFF));

            settings.put("ADV_CONTENT_COLOR", prefs.getInt("ADV_CONTENT_COLOR", 0xFF333333));

            settings.put("NOTIFICATION", prefs.getBoolean("NOTIFICATION", true));
        } catch(Exception ex) {

            // A stored value of another type under one of these keys makes its getter throw, so
            // callers get null, not a partial map.
            return null;
        }

        return settings;
    }

    public static boolean saveSettings(final Context context, final HashMap<String, Object> settings) {

        final SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

        final SharedPreferences.Editor prefsEditor = prefs.edit();

        try {
            // Each put is applied at once, so when a later key is missing or of another type,
            // earlier writes stay saved even though false is returned.
            prefsEditor.putBoolean("BACKGROUND", (Boolean)settings.get("BACKGROUND")).apply();

            prefsEditor.putInt("CONTENT_COLOR", (int)settings.get("CONTENT_COLOR")).apply();

            prefsEditor.putBoolean("NOTIFICATION", (Boolean)settings.get("NOTIFICATION")).apply();

            prefsEditor.putInt("ADV_CONTENT_COLOR", (int)settings.get("ADV_CONTENT_COLOR")).apply();
        } catch(Exception ex) {

            return false;
        }

        return true;
    }

}
