package ru.welmenia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));

    private int place() {
        int id = launcher.createWidget(Widget.class, R.layout.activity_initial);
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private long minutesOfNextUpdate() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        return (alarms.getNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime()) / 60000;
    }

    @Test
    public void placedWithoutNetworkShowsInitialTextAndRetriesInOneMinute() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        View view = launcher.getViewFor(place());

        assertEquals(context.getString(R.string.initMsgError), ((TextView) view.findViewById(R.id.txt_init_info)).getText().toString());
        assertNull(new WeatherData(context).json);
        assertEquals(1, minutesOfNextUpdate());
    }
}
