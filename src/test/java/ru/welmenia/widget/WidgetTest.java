/*
 * Tests the home-screen Widget under Robolectric. Each test places a widget through
 * ShadowAppWidgetManager, with the AsyncTask executor replaced so a fetch runs only when
 * background.runAll is called. Tests then read the widget's view, the DATA preferences that
 * WeatherData reads, and the next scheduled alarm. The network is either cut with noNetwork or
 * served by StandInServer. Taps, broadcasts and option changes are followed by draining the main
 * looper so their updates are visible. storeSample is shared with the other screen tests to seed
 * data.
 */
package ru.welmenia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.firebase.messaging.FirebaseMessaging;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * A path relative to the working directory, read both by storeSample and by the server
     * process.
     */
    static final String SAMPLE = "stubs/server/sample.json";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final PausedExecutorService background = new PausedExecutorService();

    {
        // Set in an instance initializer so the override is in place before any test places a
        // widget. Background tasks then wait until runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Stores the sample data as a fetch would, aged by the given minutes. */
    static void storeSample(Context context, int minutesOld) throws Exception {
        // commit is synchronous, so the data is readable at once. Subtracting minutesOld * 60000
        // ms ages the data, so 31 minutes moves the timestamp back by 1,860,000 ms. The long
        // literal keeps the product from overflowing int.
        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("JSON", new String(Files.readAllBytes(Path.of(SAMPLE))))
                .putLong("UPDATE_TIMESTAMP", System.currentTimeMillis() - minutesOld * 60000L).commit();
    }

    private void noNetwork() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Places a widget and lets its fetch, which may not hold up the main thread, run to its end. */
    private int place() {
        int id = launcher.createWidget(Widget.class, R.layout.activity_initial);
        background.runAll();
        idle();
        return id;
    }

    private void send(String action) {
        context.sendBroadcast(new Intent(context, Widget.class).setAction(action));
        idle();
    }

    private long minutesOfNextUpdate() {
        // The integer division truncates, so only whole minutes until the alarm count.
        return (alarms.getNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime()) / 60000;
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static boolean shown(View widget, int id) {
        return widget.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void placedWithoutNetworkShowsInitialTextAndRetriesInOneMinute() {
        noNetwork();

        // Without network the fetch fails. The initial layout must show the error text, nothing
        // may be stored, and the retry alarm must be one minute away.
        View view = launcher.getViewFor(place());

        assertEquals(context.getString(R.string.initMsgError), text(view, R.id.txt_init_info));
        assertNull(new WeatherData(context).json);
        assertEquals(1, minutesOfNextUpdate());
        // Tapping the initial layout must make WELMENIA_UPDATE the latest broadcast.
        view.findViewById(R.id.la_init).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("WELMENIA_UPDATE", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void placedFetchesStoresAndShowsTheData() throws Exception {
        int id;
        // The server lives only while the widget is placed. Once the try block closes it, the
        // assertions rely only on stored data and the drawn view.
        try (StandInServer server = new StandInServer(SAMPLE)) {
            id = place();
        }

        WeatherData stored = new WeatherData(context);
        assertEquals("752", stored.json.getString("now_p"));
        assertTrue(System.currentTimeMillis() - stored.getUpdateTimestamp(context) < 60000);
        // A successful fetch schedules the next alarm in 15 minutes, against 1 minute after a
        // failure.
        assertEquals(15, minutesOfNextUpdate());
        View view = launcher.getViewFor(id);
        assertEquals("-3°C", text(view, R.id.txt_widget_now_t));
        assertEquals("752 mmHg", text(view, R.id.txt_widget_now_p));
        assertEquals("81%", text(view, R.id.txt_widget_now_h));
        assertEquals("4 m/s", text(view, R.id.txt_widget_now_ws));
        assertEquals("night", text(view, R.id.txt_widget_forecast2_daypart));
        assertEquals("-6°C", text(view, R.id.txt_widget_forecast3_t));
        assertTrue(shown(view, R.id.la_widget_data));
    }

    @Test
    public void failedFetchStoresNothingAndRetriesInOneMinute() throws Exception {
        // The sample minus ws_statistics: the server answers, but the response is expected to be
        // rejected as a whole, leaving no JSON, a timestamp of 0 and a retry in one minute.
        JSONObject incomplete = new JSONObject(new String(Files.readAllBytes(Path.of(SAMPLE))));
        incomplete.remove("ws_statistics");
        File file = File.createTempFile("incomplete", ".json");
        Files.write(file.toPath(), incomplete.toString().getBytes());
        try (StandInServer server = new StandInServer(file.getPath())) {
            place();
        }

        assertNull(new WeatherData(context).json);
        assertEquals(0, new WeatherData(context).getUpdateTimestamp(context));
        assertEquals(1, minutesOfNextUpdate());
    }

    @Test
    public void tapsSwitchPanelsFetchAndOpenScreens() throws Exception {
        storeSample(context, 0);
        noNetwork();
        int id = place();

        // Tapping the data panel switches to the options panel, and the back image switches back.
        launcher.getViewFor(id).findViewById(R.id.la_widget_data).performClick();
        idle();
        assertTrue(shown(launcher.getViewFor(id), R.id.la_widget_options));
        assertFalse(shown(launcher.getViewFor(id), R.id.la_widget_data));

        launcher.getViewFor(id).findViewById(R.id.img_widget_back).performClick();
        idle();
        assertTrue(shown(launcher.getViewFor(id), R.id.la_widget_data));

        launcher.getViewFor(id).findViewById(R.id.img_widget_update).performClick();
        // runOneTask runs only the first queued main-thread task. That catches the waiting panel
        // and the one-minute alarm before later tasks change them, and the idle below then drains
        // the rest.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shown(launcher.getViewFor(id), R.id.la_widget_waiting));
        assertFalse(shown(launcher.getViewFor(id), R.id.la_widget_data));
        assertEquals(1, minutesOfNextUpdate());
        idle();

        launcher.getViewFor(id).findViewById(R.id.img_widget_advanced).performClick();
        idle();
        assertEquals(AdvancedActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        launcher.getViewFor(id).findViewById(R.id.img_widget_config).performClick();
        idle();
        assertEquals(ConfigActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void narrowWidgetHidesTheForecastColumnsAndKeepsItsTaps() throws Exception {
        // Each update recreates the view from scratch, so only the latest update's visibility
        // settings show.
        launcher.setAlwaysRecreateViewsDuringUpdate(true);
        storeSample(context, 0);
        noNetwork();
        int id = place();

        // 179 and 180 dp bracket the threshold. All three forecast columns must be hidden below
        // 180 and shown at 180, and the panel taps must keep working after each options change.
        for (int width : new int[]{179, 180}) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
            AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, options);
            launcher.getViewFor(id).findViewById(R.id.la_widget_data).performClick();
            idle();
            assertTrue(shown(launcher.getViewFor(id), R.id.la_widget_options));
            send("WELMENIA_BACK");
            for (int column : new int[]{R.id.la_widget_f1, R.id.la_widget_f2, R.id.la_widget_f3}) {
                assertEquals(width >= 180, shown(launcher.getViewFor(id), column));
            }
        }
    }

    @Test
    public void storedDataWithoutAKeyShowsItsDefaultText() throws Exception {
        noNetwork();
        storeSample(context, 0);
        JSONObject json = new WeatherData(context).json;
        json.remove("now_t");
        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("JSON", json.toString()).commit();
        // Without now_t, the current temperature falls back to "--°C".
        assertEquals("--°C", text(launcher.getViewFor(place()), R.id.txt_widget_now_t));
    }

    @Test
    public void contentColourFadesWithAgeAndBackgroundFollowsTheSetting() throws Exception {
        noNetwork();
        context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit()
                .putInt("CONTENT_COLOR", 0xFF336699).putBoolean("BACKGROUND", true).commit();
        storeSample(context, 0);
        int id = place();
        assertNotNull(launcher.getViewFor(id).findViewById(R.id.la_widget).getBackground());

        // Data age in minutes paired with the expected alpha. Fresh data is opaque, and at 31, 61
        // and 91 minutes alpha drops to 150, 100 and 50. The alpha goes in the top byte over RGB
        // 0x336699, so 150 gives 0x96336699.
        int[][] alphaByAge = {{0, 255}, {31, 150}, {61, 100}, {91, 50}};
        for (int[] ageAlpha : alphaByAge) {
            storeSample(context, ageAlpha[0]);
            send("WELMENIA_REFRESH");
            TextView t = launcher.getViewFor(id).findViewById(R.id.txt_widget_forecast1_t);
            assertEquals(ageAlpha[1] << 24 | 0x336699, t.getCurrentTextColor());
        }

        context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("BACKGROUND", false).commit();
        send("WELMENIA_REFRESH");
        // Once BACKGROUND is false, a refresh must remove the widget's background.
        assertNull(launcher.getViewFor(id).findViewById(R.id.la_widget).getBackground());
    }

    @Test
    public void lastRemovedCancelsTheAlarmAndFirstAddedStartsCrashReporting() {
        noNetwork();
        place();
        // Disabling after the only widget must leave no scheduled alarm.
        send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        // Enabling is expected to log under the Crashlytics tag.
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }

    @Test
    public void everyBroadcastSubscribesManualAndDynamicsOnlyWithNotifications() {
        noNetwork();
        FirebaseMessaging.getInstance().unsubscribeFromTopic("manual");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("dynamics");
        context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("NOTIFICATION", false).commit();
        // Both topics start unsubscribed with notifications off. Clearing the log matters because
        // "subscribed manual" also matches "unsubscribed manual", so only this broadcast's lines
        // may remain.
        ShadowLog.clear();
        send("WELMENIA_BACK");
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").toString().contains("subscribed manual"));
        // This check also fails on any "unsubscribed dynamics" line, so with notifications off the
        // broadcast must not touch the dynamics topic at all.
        assertFalse(ShadowLog.getLogsForTag("FirebaseMessaging").toString().contains("subscribed dynamics"));

        context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("NOTIFICATION", true).commit();
        send("WELMENIA_BACK");
        // With NOTIFICATION true, the same broadcast must subscribe to dynamics as well.
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").toString().contains("subscribed dynamics"));
    }
}
