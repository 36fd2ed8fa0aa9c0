/*
 * Tests ConfigActivity and SettingsStore under Robolectric. The screen's CheckBox, ColorPickerView
 * and Switch start from the PREFERENCES shared preferences, or from defaults when nothing is
 * stored. Each change is saved through SettingsStore and is expected to send a WELMENIA_REFRESH
 * broadcast, which redraws placed widgets. The notification switch is expected to unsubscribe from
 * and resubscribe to the dynamics topic. refreshesSent counts the refresh broadcasts, so tests
 * compare counts before and after an action.
 */
package ru.welmenia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts every WELMENIA_REFRESH the application has sent so far, so callers take a baseline
     * before acting.
     */
    private int refreshesSent() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += "WELMENIA_REFRESH".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void opensWithTheStoredSettingsOrTheDefaults() {
        ConfigActivity screen = Robolectric.setupActivity(ConfigActivity.class);
        assertFalse(((CheckBox) screen.findViewById(R.id.chbBackground)).isChecked());
        // Defaults: no background, white content colour, notifications on.
        assertEquals(0xFFFFFFFF, ((ColorPickerView) screen.findViewById(R.id.cpContentColor)).getSelectedColor());
        assertTrue(((Switch) screen.findViewById(R.id.swNotification)).isChecked());

        context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit()
                .putBoolean("BACKGROUND", true).putInt("CONTENT_COLOR", 0xFF336699).putBoolean("NOTIFICATION", false).commit();
        screen = Robolectric.setupActivity(ConfigActivity.class);
        assertTrue(((CheckBox) screen.findViewById(R.id.chbBackground)).isChecked());
        assertEquals(0xFF336699, ((ColorPickerView) screen.findViewById(R.id.cpContentColor)).getSelectedColor());
        assertFalse(((Switch) screen.findViewById(R.id.swNotification)).isChecked());
    }

    @Test
    public void colourPickedByTouchReachesTheStoreAndTheWidget() throws Exception {
        // With no active network, placing the widget reaches no server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WidgetTest.storeSample(context, 0);
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the widget's fetch ends before the screen opens
        // The widget must exist before the screen opens, so the refresh caused by picking a colour
        // has a view to redraw.
        int id = launcher.createWidget(Widget.class, R.layout.activity_initial);
        ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
        ColorPickerView picker = controller.get().findViewById(R.id.cpContentColor);
        int before = refreshesSent();

        long now = SystemClock.uptimeMillis();
        // The touch point is derived from the laid-out size, so this check ensures the picker has
        // a real width before the touch is sent.
        assertTrue(picker.getWidth() > 0);
        float x = picker.getWidth() / 3f, y = picker.getHeight() * 0.8f;
        // A down and an up at the same point, 50 ms apart, make a tap. Idling then runs the
        // main-thread work the tap queued.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        int picked = picker.getSelectedColor();
        assertNotEquals(0xFFFFFFFF, picked);
        assertEquals(picked, SettingsStore.loadSettings(context).get("CONTENT_COLOR"));
        // The pick must cause exactly one refresh, and the widget's current temperature text must
        // now use the picked colour.
        assertEquals(before + 1, refreshesSent());
        TextView t = launcher.getViewFor(id).findViewById(R.id.txt_widget_now_t);
        assertEquals(picked, t.getCurrentTextColor());

        // Pausing and stopping the screen is expected to send one more refresh.
        controller.pause().stop();
        assertEquals(before + 2, refreshesSent());
    }

    @Test
    public void checkboxAndSwitchSaveAllThreeAndTheSwitchFollowsTheTopic() {
        ConfigActivity screen = Robolectric.setupActivity(ConfigActivity.class);
        ((CheckBox) screen.findViewById(R.id.chbBackground)).performClick();
        // Clicking only the checkbox still writes all three settings, with the colour and
        // notification at their defaults.
        Map<String, Object> saved = SettingsStore.loadSettings(context);
        assertEquals(true, saved.get("BACKGROUND"));
        assertEquals(0xFFFFFFFF, saved.get("CONTENT_COLOR"));
        assertEquals(true, saved.get("NOTIFICATION"));

        FirebaseMessaging.getInstance().subscribeToTopic("dynamics");
        // The log is cleared so the topic messages checked below come from the switch alone.
        ShadowLog.clear();
        Switch notification = screen.findViewById(R.id.swNotification);
        notification.performClick();
        assertEquals(false, SettingsStore.loadSettings(context).get("NOTIFICATION"));
        assertEquals(true, SettingsStore.loadSettings(context).get("BACKGROUND"));
        // Turning notifications off and back on must log an unsubscribe and then a subscribe as
        // the last two FirebaseMessaging messages. BACKGROUND stays true throughout, so each save
        // writes every key.
        notification.performClick();
        List<ShadowLog.LogItem> topics = ShadowLog.getLogsForTag("FirebaseMessaging");
        assertEquals("unsubscribed dynamics", topics.get(topics.size() - 2).msg);
        assertEquals("subscribed dynamics", topics.get(topics.size() - 1).msg);
    }

    @Test
    public void storeRefusesValuesOfTheWrongType() {
        // A string stored under an integer key makes loadSettings return null for the whole set.
        context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit().putString("CONTENT_COLOR", "red").commit();
        assertNull(SettingsStore.loadSettings(context));

        HashMap<String, Object> settings = new HashMap<>();
        settings.put("BACKGROUND", true);
        settings.put("CONTENT_COLOR", 0xFF000000);
        // saveSettings is refused without NOTIFICATION, with NOTIFICATION as a String, and without
        // ADV_CONTENT_COLOR. It succeeds once all four keys are present with the right types.
        assertFalse(SettingsStore.saveSettings(context, settings));
        settings.put("NOTIFICATION", "yes");
        assertFalse(SettingsStore.saveSettings(context, settings));
        settings.put("NOTIFICATION", false);
        assertFalse(SettingsStore.saveSettings(context, settings));
        settings.put("ADV_CONTENT_COLOR", 0xFF123456);
        assertTrue(SettingsStore.saveSettings(context, settings));
        assertEquals(0xFF123456, SettingsStore.loadSettings(context).get("ADV_CONTENT_COLOR"));
    }
}
