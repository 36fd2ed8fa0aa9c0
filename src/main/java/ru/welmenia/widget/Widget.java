/*
 * Draws cached weather data into every placed instance of this app widget and handles the taps and
 * alarms that come back to it as its own broadcasts. onReceive maps each custom action to one of
 * three things: a redraw of all instances in a given state (data, options or waiting), the start
 * of an activity, or a data refresh. A refresh first redraws in the waiting state, then arms a
 * one-minute WELMENIA_UPDATE alarm as a retry, then starts WidgetDataTask. Every redraw builds its
 * layouts from scratch. It uses the initial layout while WeatherData has no JSON; otherwise it
 * uses the full widget with tinted icons and forecasts that depend on width.
 */
package ru.welmenia.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;

import io.fabric.sdk.android.Fabric;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class Widget extends AppWidgetProvider {

    // get layout
    private RemoteViews buildViews(Context context, Bundle options, int state) {
        // The layout depends only on whether WeatherData holds JSON; the state argument matters
        // only for the full widget layout.
        RemoteViews views = null;
        // A new WeatherData is built on every call, so each redraw reads whatever it provides at
        // that moment.
        WeatherData weatherData = new WeatherData(context);

        // Debug logging only. Each SettingsStore.loadSettings call here is a separate call, apart
        // from the ones made later in buildWidgetViews.
        Log.d("### ", "-------------");
        Log.d("### OPACITY", String.valueOf(WidgetUtils.getFadeAlpha(context)));
        Log.d("### BACKGROUND", String.valueOf(SettingsStore.loadSettings(context).get("BACKGROUND")));
        Log.d("### CONTENT_COLOR", String.valueOf(SettingsStore.loadSettings(context).get("CONTENT_COLOR")));
        Log.d("### UPDATE_TIMESTAMP", (new Date(weatherData.getUpdateTimestamp(context))).toString());

        // initial layout
        views = new RemoteViews(context.getPackageName(), R.layout.activity_initial);
        // No cached data yet: tapping the initial layout sends WELMENIA_UPDATE so the user can
        // retry the fetch.
        if (weatherData.json == null) {
            // The initial layout shows the error text whenever no data is present; there is no
            // separate loading message.
            views.setTextViewText(R.id.txt_init_info, context.getResources().getString(R.string.initMsgError));
            setBroadcastOnView(context, R.layout.activity_initial, R.id.la_init, "WELMENIA_UPDATE");
            // The per-instance update that follows replaces that copy, so it carries the tap too.
            views.setOnClickPendingIntent(R.id.la_init, PendingIntent.getBroadcast(context, 0, new Intent(context, getClass()).setAction("WELMENIA_UPDATE"), 0));
        } else {
            // With data present, the state, options and tap targets all take effect only through
            // the full layout.
            views = buildWidgetViews(context, weatherData, options, state);
        }

        return views;
    }

    // build main widget layout
    private RemoteViews buildWidgetViews(Context context, WeatherData weatherData, Bundle options, int state) {
        // Starts from a fresh layout, so each redraw sets every value and visibility that differs
        // from the layout's own.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.activity_widget);
        // BACKGROUND must be stored as a Boolean, because the cast unboxes it. Resource id 0
        // removes the background instead of drawing bg.
        views.setInt(R.id.la_widget, "setBackgroundResource", ((boolean) SettingsStore.loadSettings(context).get("BACKGROUND")) ? R.drawable.bg : 0);

        // Sets the visibility of the three panels before the content is filled in. A state that
        // matches no branch, such as 3, leaves the panels as the layout defines them.
        setStateVisibility(views, state);

        // fadeAlpha and contentColor are read once and applied to every tinted bitmap below.
        int fadeAlpha = WidgetUtils.getFadeAlpha(context);
        // CONTENT_COLOR must be stored as an Integer, because the cast unboxes it.
        int contentColor = (int) SettingsStore.loadSettings(context).get("CONTENT_COLOR");

        // now
        views.setTextViewText(R.id.txt_widget_now_t, weatherData.getNowT() + context.getResources().getString(R.string.Tdim));
        // Each reading is shown as the WeatherData value followed by its unit string resource.
        views.setTextViewText(R.id.txt_widget_now_p, weatherData.getNowP() + context.getResources().getString(R.string.Pdim));
        views.setTextViewText(R.id.txt_widget_now_h, weatherData.getNowH() + context.getResources().getString(R.string.Hdim));
        views.setTextViewText(R.id.txt_widget_now_ws, weatherData.getNowWs() + context.getResources().getString(R.string.WSdim));

        // The drawable name is built as a prefix plus a WeatherData value, for example
        // "condition_" followed by getNowCondition(). In state 3 the icon_progress drawable
        // replaces the condition icon.
        views.setImageViewBitmap(R.id.img_widget_now_condition,
                WidgetUtils.tintBitmap(state != 3
                        ? WeatherData.loadDrawable(context, "condition_" + weatherData.getNowCondition()) :
                        WeatherData.loadDrawable(context, "icon_progress"),
                        contentColor, fadeAlpha));
        // The wind direction arrow is chosen by name in the same way, from "wind_direction_" plus
        // getNowWd().
        views.setImageViewBitmap(R.id.img_widget_now_wd,
                WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "wind_direction_" + weatherData.getNowWd()), contentColor, fadeAlpha));

        // forecast1
        views.setTextViewText(R.id.txt_widget_forecast1_daypart, weatherData.getForecastDayPart((byte) 1));
        // The forecast slots are addressed by the byte indexes 1, 2 and 3, and each slot repeats
        // the same pattern of day part, temperature and icon.
        views.setTextViewText(R.id.txt_widget_forecast1_t, weatherData.getForecastT((byte) 1) + context.getResources().getString(R.string.Tdim));
        views.setImageViewBitmap(R.id.img_widget_forecast1_condition,
                WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "condition_" + weatherData.getForecastCondition((byte) 1)), contentColor, fadeAlpha));

        // forecast2
        views.setTextViewText(R.id.txt_widget_forecast2_daypart, weatherData.getForecastDayPart((byte) 2));
        views.setTextViewText(R.id.txt_widget_forecast2_t, weatherData.getForecastT((byte) 2) + context.getResources().getString(R.string.Tdim));
        views.setImageViewBitmap(R.id.img_widget_forecast2_condition,
                WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "condition_" + weatherData.getForecastCondition((byte) 2)), contentColor, fadeAlpha));

        // forecast3
        views.setTextViewText(R.id.txt_widget_forecast3_daypart, weatherData.getForecastDayPart((byte) 3));
        views.setTextViewText(R.id.txt_widget_forecast3_t, weatherData.getForecastT((byte) 3) + context.getResources().getString(R.string.Tdim));
        views.setImageViewBitmap(R.id.img_widget_forecast3_condition,
                WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "condition_" + weatherData.getForecastCondition((byte) 3)), contentColor, fadeAlpha));

        // Applies the text colour to the layout's text views, using the same fadeAlpha as the
        // icons.
        WidgetUtils.applyTextColor(context, views, fadeAlpha);
        // Options can be null. In that case the width rule is skipped and the forecast columns
        // keep the layout's default visibility.
        if (options != null) {
            Log.d("### RESIZE", String.valueOf(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)));
            applyWidthLayout(views, options);
        }
        // The control icons and the four waiting frames are tinted on every redraw, even when
        // their panel is hidden, so a later state change only has to switch visibility.
        views.setImageViewBitmap(R.id.img_widget_back, WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "icon_back"), contentColor, fadeAlpha));
        views.setImageViewBitmap(R.id.img_widget_update, WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "icon_update"), contentColor, fadeAlpha));
        views.setImageViewBitmap(R.id.img_widget_advanced, WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "icon_advanced"), contentColor, fadeAlpha));
        views.setImageViewBitmap(R.id.img_widget_config, WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "icon_config"), contentColor, fadeAlpha));
        views.setImageViewBitmap(R.id.img_widget_waiting0, WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "icon_progress_0"), contentColor, fadeAlpha));
        views.setImageViewBitmap(R.id.img_widget_waiting1, WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "icon_progress_1"), contentColor, fadeAlpha));
        views.setImageViewBitmap(R.id.img_widget_waiting2, WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "icon_progress_2"), contentColor, fadeAlpha));
        views.setImageViewBitmap(R.id.img_widget_waiting3, WidgetUtils.tintBitmap(WeatherData.loadDrawable(context, "icon_progress_3"), contentColor, fadeAlpha));
        return views;
    }

    // widget state: data (0), options (1) or waiting (2)
    private void setStateVisibility(RemoteViews views, int status) {
        // Exactly one panel stays visible for states 0 to 2; the other two are set to GONE.
        if (status == 0) {
            views.setViewVisibility(R.id.la_widget_options, GONE);
            views.setViewVisibility(R.id.la_widget_waiting, GONE);
            views.setViewVisibility(R.id.la_widget_data, VISIBLE);
        } else if (status == 1) {
            views.setViewVisibility(R.id.la_widget_data, GONE);
            views.setViewVisibility(R.id.la_widget_waiting, GONE);
            views.setViewVisibility(R.id.la_widget_options, VISIBLE);
        } else if (status == 2) {
            views.setViewVisibility(R.id.la_widget_data, GONE);
            views.setViewVisibility(R.id.la_widget_options, GONE);
            views.setViewVisibility(R.id.la_widget_waiting, VISIBLE);
        }
    }

    // forecasts visualisation on resize event
    private void applyWidthLayout(RemoteViews views, Bundle newOptions) {
        // OPTION_APPWIDGET_MIN_WIDTH is in dp. For example, a min width of 150 hides all three
        // forecast columns, while 180 or more shows them.
        int visibility = (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) < 180) ? GONE : VISIBLE;

        views.setViewVisibility(R.id.la_widget_f1, visibility);
        views.setViewVisibility(R.id.la_widget_f2, visibility);
        views.setViewVisibility(R.id.la_widget_f3, visibility);
    }

    // get data from API and set update-timer
    private void refreshData(Context context) {
        // Every instance switches to the waiting panel before the fetch starts.
        refreshWidgets(context, 2);
        // The fetch runs off the main thread and its finish schedules the next update. Until then
        // a retry stands in 1 minute, so a fetch that never ends is retried too.
        scheduleUpdateAlarm(context, 1); // 1мин
        new WidgetDataTask().execute(context);
    }

    // refresh widget
    private void refreshWidgets(Context context, int status) {
        RemoteViews views;
        // Redraws every instance of this provider, not only the ids that came with a broadcast.
        AppWidgetManager allWidgets = AppWidgetManager.getInstance(context);
        int[] allWidgetsId = allWidgets.getAppWidgetIds(new ComponentName(context, Widget.class));
        for (int widgetId : allWidgetsId) {
            // Five broadcasts differ only in their action. Because the Intent action takes part in
            // PendingIntent matching, they stay distinct even though all use request code 0. With
            // flags 0, an existing PendingIntent is reused.
            Intent optionsIntent = new Intent(context, getClass());
            optionsIntent.setAction("WELMENIA_OPTIONS");
            PendingIntent optionsPendingIntent = PendingIntent.getBroadcast(context, 0, optionsIntent, 0);

            Intent backIntent = new Intent(context, getClass());
            backIntent.setAction("WELMENIA_BACK");
            PendingIntent backPendingIntent = PendingIntent.getBroadcast(context, 0, backIntent, 0);

            Intent updateIntent = new Intent(context, getClass());
            updateIntent.setAction("WELMENIA_UPDATE");
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);

            Intent advancedIntent = new Intent(context, getClass());
            advancedIntent.setAction("WELMENIA_ADVANCED");
            PendingIntent advancedPendingIntent = PendingIntent.getBroadcast(context, 0, advancedIntent, 0);

            Intent configIntent = new Intent(context, getClass());
            configIntent.setAction("WELMENIA_CONFIG");
            PendingIntent configPendingIntent = PendingIntent.getBroadcast(context, 0, configIntent, 0);

            // Passes the options of each instance, so the width rule is applied per widget.
            views = buildViews(context, allWidgets.getAppWidgetOptions(widgetId), status);
            // A tap anywhere on the data panel sends WELMENIA_OPTIONS, which switches to the
            // options panel.
            views.setOnClickPendingIntent(R.id.la_widget_data, optionsPendingIntent);
            views.setOnClickPendingIntent(R.id.img_widget_back, backPendingIntent);
            views.setOnClickPendingIntent(R.id.img_widget_update, updatePendingIntent);
            views.setOnClickPendingIntent(R.id.img_widget_advanced, advancedPendingIntent);
            views.setOnClickPendingIntent(R.id.img_widget_config, configPendingIntent);

            // A failure is reported to Crashlytics and shown as a toast, and the loop goes on to
            // the remaining instances.
            try {
                allWidgets.updateAppWidget(widgetId, views);
            } catch (Exception e) {
                Crashlytics.logException(e);

                Toast.makeText(context, context.getResources().getString(R.string.labelError), Toast.LENGTH_LONG).show();
            }
        }
    }

    // cancel timer to update weather data
    public void cancelUpdateAlarm(Context context) {
        // The PendingIntent here matches the one from scheduleUpdateAlarm (same component, action
        // and request code 0), which is why cancel reaches that pending alarm.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent fetch_intent = new Intent(context, Widget.class);
        fetch_intent.setAction("WELMENIA_UPDATE");
        PendingIntent fetch_pintent = PendingIntent.getBroadcast(context,
                0, fetch_intent, 0);
        alarmManager.cancel(fetch_pintent);
    }

    // set timer to update weather data in minutes
    public void scheduleUpdateAlarm(Context context, int minute) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent fetch_intent = new Intent(context, Widget.class);
        fetch_intent.setAction("WELMENIA_UPDATE");
        final PendingIntent fetch_pintent = PendingIntent.getBroadcast(context,
                0, fetch_intent, 0);
        // The alarm uses ELAPSED_REALTIME, which does not wake the device. Setting an alarm with
        // the same PendingIntent replaces the earlier one. For example, minute 1 gives now + 60000
        // ms. The arithmetic is int, so it fits up to 35791 minutes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                        + minute * 60 * 1000,
                fetch_pintent);
    }

    // Broadcast, установленный на layout
    protected void setBroadcastOnView(Context context, int layoutId, int viewId, String broadcastName) {
        // Pushes a bare layout that carries only this one click to every instance through the
        // ComponentName overload.
        ComponentName thisWidget = new ComponentName(context, Widget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Intent intent = new Intent(context, getClass());
        RemoteViews rview = new RemoteViews(context.getPackageName(), layoutId);
        intent.setAction(broadcastName);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
        rview.setOnClickPendingIntent(viewId, pending);
        appWidgetManager.updateAppWidget(thisWidget, rview);
    }

    //region widget
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Ignores appWidgetIds; all instances are redrawn.
        Log.d("### onUpdate", "+++++++++++++");

        WeatherData weatherData = new WeatherData(context);
        // Cached data is shown first in the data state; refreshData then switches to the waiting
        // panel and starts a fetch.
        if (weatherData.json != null) refreshWidgets(context, 0);
        refreshData(context);
    }

    @Override
    public void onDisabled(Context context) {
        // The platform calls onDisabled when the last instance is removed, so the pending update
        // alarm is dropped with it.
        cancelUpdateAlarm(context);
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first, so the standard widget broadcasts still reach onUpdate, onDisabled and
        // the other callbacks before the custom actions are checked.
        super.onReceive(context, intent);

        Log.d("### RECEIVE", intent.getAction());
        // Actions are compared ignoring case. The checks are separate ifs, but each action string
        // matches at most one of them.
        if (intent.getAction().equalsIgnoreCase("WELMENIA_REFRESH")) {
            Log.d("### RECEIVE", "Got REFRESH");
            // WELMENIA_REFRESH only redraws from the current data and starts no fetch.
            refreshWidgets(context, 0);
        }

        if (intent.getAction().equalsIgnoreCase("WELMENIA_OPTIONS")) {
            Log.d("### ", "******************************************************************");
            Log.d("### RECEIVE", "Got CLICK");
            refreshWidgets(context, 1);
        }

        if (intent.getAction().equalsIgnoreCase("WELMENIA_BACK")) {
            Log.d("### RECEIVE", "Got BACK");
            refreshWidgets(context, 0);
        }

        if (intent.getAction().equalsIgnoreCase("WELMENIA_ADVANCED")) {
            Log.d("### RECEIVE", "Got ADVANCED");
            // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK. The
            // widget then returns to the data state behind it.
            Intent intentNew = new Intent(context, AdvancedActivity.class);
            intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentNew);
            refreshWidgets(context, 0);
        }

        if (intent.getAction().equalsIgnoreCase("WELMENIA_CONFIG")) {
            Log.d("### RECEIVE", "Got CONFIG");
            Intent intentNew = new Intent(context, ConfigActivity.class);
            intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentNew);
            refreshWidgets(context, 0);
        }

        if (intent.getAction().equalsIgnoreCase("WELMENIA_UPDATE")) {
            Log.d("### ", "******************************************************************");
            Log.d("### RECEIVE", "Got UPDATE");
            refreshData(context);
        }

        // Runs for every broadcast received, whatever its action. The "dynamics" topic is
        // subscribed only while NOTIFICATION is true, and "manual" always.
        if ((boolean) SettingsStore.loadSettings(context).get("NOTIFICATION")) {
            // Subscribe topic
            FirebaseMessaging.getInstance().subscribeToTopic("dynamics");
        }
        FirebaseMessaging.getInstance().subscribeToTopic("manual");
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("### onEnabled", "+++++++++++++");
        super.onEnabled(context);
        // Crashlytics is set up here, when the first instance is added.
        Fabric.with(context, new Crashlytics());
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("### Resize", "+++++++++++++");
        // Resize always redraws in the data state (0), with the taps, and applies the width rule
        // from the new options, which the manager already holds.
        refreshWidgets(context, 0);
    }
    //endregion
}
