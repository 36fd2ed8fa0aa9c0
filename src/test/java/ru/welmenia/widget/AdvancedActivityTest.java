/*
 * Drives AdvancedActivity under Robolectric. Each test either seeds sample weather data with
 * WidgetTest.storeSample or leaves none, then opens the screen on one page by selecting a tab in
 * tabDots. Checks cover TextView texts, layout margins, started intents and FirebaseAnalytics log
 * lines. They also cover what ChartView and the wind rose draw onto a shadowed Canvas. Pages 0 to
 * 5 are tendency, temperature, pressure, humidity, wind and wind rose, matching the item ids
 * checked in the last test.
 */
package ru.welmenia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvancedActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the screen on the page whose tab dot is tapped. */
    private AdvancedActivity openPage(int page) {
        AdvancedActivity screen = Robolectric.setupActivity(AdvancedActivity.class);
        ((TabLayout) screen.findViewById(R.id.tabDots)).getTabAt(page).select();
        // Tab selection takes effect through main-thread tasks. Idling the looper runs them, so
        // the page's views are filled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(AdvancedActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Draws the view onto a Canvas over a Bitmap, as the screen would, and returns what was drawn. */
    private static ShadowCanvas draw(View view) {
        // The 400x300 bitmap gives the view a real drawing target. The shadow records the texts,
        // circles and paths drawn, so assertions can count them.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static List<String> texts(ShadowCanvas canvas) {
        List<String> texts = new ArrayList<>();
        // Returns every drawn text in drawing order, duplicates included, so contains and indexOf
        // work on the whole history.
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void tendencyPageShowsNowTodayAndForecasts() throws Exception {
        // With data 31 minutes old, the last-update text is expected in the text_advanced_marked
        // colour.
        WidgetTest.storeSample(context, 31);
        AdvancedActivity screen = openPage(0);

        long updated = new WeatherData(context).getUpdateTimestamp(context);
        // The expected time is formatted from the stored timestamp rather than the current clock,
        // so it matches whatever minute the sample was written in.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(updated)), text(screen, R.id.txt_adv1_lastupdate));
        assertEquals(context.getResources().getColor(R.color.text_advanced_marked),
                ((TextView) screen.findViewById(R.id.txt_adv1_lastupdate)).getCurrentTextColor());
        assertEquals("(v1.0)", text(screen, R.id.txt_adv_version));
        assertEquals("-3°C", text(screen, R.id.txt_adv1_now_t));
        assertEquals("rising", text(screen, R.id.txt_adv1_now_ptrend));
        assertEquals("(2)", text(screen, R.id.txt_adv1_now_pdiff));
        assertEquals("-8°C", text(screen, R.id.txt_adv1_t_sence_val));
        assertEquals("15:58", text(screen, R.id.txt_adv1_today_sunset));
        assertEquals("-00:01", text(screen, R.id.txt_adv1_today_daylongdiff));
        assertEquals("sample model (\u00b185%)", text(screen, R.id.txt_adv1_forecast_source));
        assertEquals("night", text(screen, R.id.txt_forecast2_daypart));
        assertEquals("2 m/s", text(screen, R.id.txt_forecast3_ws));
    }

    @Test
    public void ratingOpensTheMarketElseTheWebPage() throws Exception {
        WidgetTest.storeSample(context, 0);
        AdvancedActivity screen = openPage(0);
        screen.findViewById(R.id.la_adv_tendency_rating).performClick();
        // Before activity checks are switched on, the click is expected to start the market URI.
        // After checkActivities(true), only a browser resolves, and only for the web URI, so the
        // same click is expected to open the web page instead.
        assertEquals("market://details?id=ru.welmenia.widget", shadowOf(screen).getNextStartedActivity().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.welmenia.widget"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        screen.findViewById(R.id.la_adv_tendency_rating).performClick();
        assertEquals(web.getDataString(), shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutDataTheTendencyPageKeepsItsLayoutAndLogsItsEvent() {
        // No storeSample here, so the page opens without data. The temperature text stays empty,
        // but the page must still log its select_content item.
        AdvancedActivity screen = openPage(0);
        assertEquals("", text(screen, R.id.txt_adv1_now_t));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("item_id=AdvancedTendencyPage"));
    }

    @Test
    public void chartPagesDrawTheirDataWithLabelsPointsAndTrend() throws Exception {
        WidgetTest.storeSample(context, 0);
        // Each row holds the tab index, the daily chart id, the statistics chart id, and the label
        // string expected on the daily chart.
        int[][] pages = {{1, R.id.chart_adv_temperature_daily, R.id.chart_adv_temperature_statistics, R.string.labelDailyTemperature},
                {2, R.id.chart_adv_pressure_daily, R.id.chart_adv_pressure_statistics, R.string.labelDailyPressure},
                {3, R.id.chart_adv_humidity_daily, R.id.chart_adv_humidity_statistics, R.string.labelDailyHumidity},
                {4, R.id.chart_adv_wind_daily, R.id.chart_adv_wind_statistics, R.string.labelDailyWind}};
        for (int[] page : pages) {
            AdvancedActivity screen = openPage(page[0]);
            ShadowCanvas daily = draw(screen.findViewById(page[1]));
            List<String> texts = texts(daily);
            assertTrue(texts.contains(context.getString(page[3])));
            assertTrue(texts.contains("00:00"));
            assertTrue(texts.contains(context.getString(R.string.labelTime3h)));
            // Expects exactly twelve circles on each daily chart. The last path drawn must use a
            // DashPathEffect, which is the trend line named in the test.
            assertEquals(10, daily.getCirclePaintHistoryCount() - 2);
            assertTrue(daily.getDrawnPathPaint(daily.getPathPaintHistoryCount() - 1).getPathEffect() instanceof DashPathEffect);
            // The statistics chart must draw the text 16.12 from the sample data.
            assertTrue(texts(draw(screen.findViewById(page[2]))).contains("16.12"));
        }
    }

    @Test
    public void chartWithoutItsDataOrWithAnEmptySeriesStaysEmpty() throws Exception {
        WidgetTest.storeSample(context, 0);
        // First the JSON has no daily_temperature key at all, then the key holds an empty object.
        // Both cases must leave the temperature chart without any drawn text.
        for (String json : new String[]{"{}", "{\"daily_temperature\": {}}"}) {
            // commit writes synchronously, so the screen opened next reads this JSON instead of
            // the sample.
            context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("JSON", json).commit();
            AdvancedActivity screen = openPage(1);
            assertEquals(0, draw(screen.findViewById(R.id.chart_adv_temperature_daily)).getTextHistoryCount());
        }
    }

    @Test
    public void chartKeepsItsScaleFromTheFirstDrawAndPlacesASinglePoint() {
        // The ChartView is used directly, without any layout pass, so only setData and draw act on
        // it.
        ChartView chart = new ChartView(context);
        LinkedHashMap<String, Integer> data = new LinkedHashMap<>();
        data.put("00:00", 10);
        data.put("03:00", 47);
        chart.setData(data);
        // Two draws of the same data must produce identical texts, which shows the scale chosen on
        // the first draw is kept.
        assertEquals(texts(draw(chart)), texts(draw(chart)));

        // With only one point left, the last circle and the 00:00 label must still get real x
        // coordinates rather than NaN.
        data.remove("03:00");
        ShadowCanvas single = draw(chart);
        assertFalse(Float.isNaN(single.getDrawnCircle(single.getCirclePaintHistoryCount() - 1).centerX));
        assertFalse(Float.isNaN(single.getDrawnTextEvent(texts(single).indexOf("00:00")).x));
    }

    @Test
    public void pressurePageMovesItsMarkerWithTheTendencyWithinTheLimit() throws Exception {
        WidgetTest.storeSample(context, 0);
        AdvancedActivity screen = openPage(2);
        assertEquals("Barometric tendency: 1.5 (mmHg/3h)", text(screen, R.id.txt_adv_pressure_tendency_val));
        // The scale is 60% of the screen width. One tendency unit is scaleWidth / 11 pixels, with
        // the integer division done first. For a 320-pixel screen: scale 192, unit 17, so a
        // tendency of 1.5 gives a left margin of 25.
        int scaleWidth = (int) (screen.getResources().getDisplayMetrics().widthPixels * 0.6);
        LinearLayout.LayoutParams marker = (LinearLayout.LayoutParams) screen.findViewById(R.id.img_adv_pressure_tendency_marker).getLayoutParams();
        assertEquals((int) (1.5f * (scaleWidth / 11)), marker.leftMargin);
        assertEquals(0, marker.rightMargin);

        // A tendency of -40 lies far outside the scale. The marker is expected to stop at the
        // limit: left margin 0, right margin scaleWidth / 2 - scaleWidth / 16. For a scale of 192
        // that is 96 - 12 = 84.
        String json = new WeatherData(context).json.put("barometric_tendency", -40).toString();
        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("JSON", json).commit();
        screen = openPage(2);
        marker = (LinearLayout.LayoutParams) screen.findViewById(R.id.img_adv_pressure_tendency_marker).getLayoutParams();
        assertEquals(0, marker.leftMargin);
        assertEquals(scaleWidth / 2 - scaleWidth / 16, marker.rightMargin);
    }

    @Test
    public void windRosePageDrawsBothPeriodsAndShowsEachDirectionsShare() throws Exception {
        WidgetTest.storeSample(context, 0);
        AdvancedActivity screen = openPage(5);
        // Expected shares of the eight directions for the last and the previous period. The ids
        // are looked up by name because they follow the pattern txt_adv_wind_percentN_i.
        String[] last = {"38%", "13%", "0%", "0%", "0%", "0%", "0%", "50%"};
        String[] beforeLast = {"10%", "20%", "30%", "20%", "0%", "0%", "10%", "10%"};
        for (int i = 0; i < 8; i++) {
            assertEquals(last[i], text(screen, context.getResources().getIdentifier("txt_adv_wind_percent1_" + i, "id", context.getPackageName())));
            assertEquals(beforeLast[i], text(screen, context.getResources().getIdentifier("txt_adv_wind_percent2_" + i, "id", context.getPackageName())));
        }
        // Row percent0 holds the direction labels, starting with N.
        assertEquals("N", text(screen, R.id.txt_adv_wind_percent0_0));

        ShadowCanvas rose = draw(screen.findViewById(R.id.img_adv2_windrose));
        // Two paths are expected on the rose, one for each period.
        assertEquals(2, rose.getPathPaintHistoryCount());
        assertTrue(texts(rose).contains("2"));
        assertTrue(texts(rose).contains("NW"));
    }

    @Test
    public void everyPageLogsItsSelectContentEvent() throws Exception {
        WidgetTest.storeSample(context, 0);
        AdvancedActivity screen = openPage(0);
        // The screen opens on page 0, and pages 1 to 5 are then selected on the same screen, so
        // each page is shown exactly once.
        for (int page = 1; page < 6; page++) {
            ((TabLayout) screen.findViewById(R.id.tabDots)).getTabAt(page).select();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        for (String page : new String[]{"Tendency", "Temperature", "Pressure", "Humidity", "Wind", "WindRose"}) {
            assertTrue(page, logged.contains("item_id=Advanced" + page + "Page"));
        }
        assertFalse(logged.contains("item_id=null"));
        // Six select_content entries are expected, one per page. Splitting on the name yields one
        // more piece than there are occurrences, as long as the text does not end with the name.
        assertEquals(6, logged.split("select_content").length - 1);
    }
}
